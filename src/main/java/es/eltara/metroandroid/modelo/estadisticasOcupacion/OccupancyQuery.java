package es.eltara.metroandroid.modelo.estadisticasOcupacion;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

/**
 * Elementos asociados a la consulta de datos estadísticos sobre ocupación:
 * <ul>
 * <li>Nodo a consultar(Estación o intertramo)</li>
 * <li>La línea</li>
 * <li>El sentido</li>
 * <li>Los datos de inicio y final de intervalo de consulta</li>
 * </ul>
 */
public class OccupancyQuery {

    /**
     * Representa la estación para la cual se solicita la información de ocupación.
     */
    Estacion estacion;
    /**
     * Representa la línea para la cual se solicita la información de ocupación.
     */
    Linea linea;
    /**
     * Número de la vía para la cual se solicita la información de ocupación.
     */
    int via;
    /**
     * Representa la dirección (sentido) para la cual se solicita la información de ocupación.
     */
    String direccion;
    /**
     * Instante de inicio del intervalo de información de ocupación solicitada.
     */
    String horaInicioIntervalo;
    /**
     * Instante de fin del intervalo de información de ocupación solicitada.
     */
    String horaFinIntervalo;

    /**
     * Acceso a la dirección (sentido) de la consulta de datos estadísticos
     * @return  el sentido de la consulta de datos estadísticos
     */
    public String getDireccion() {
        // The direction is a free String, and nothing here checks it against a fixed set of
        // values.
        return direccion;
    }

    /**
     * Acceso a la estación bajo consulta estadística
     * @return estación bajo consulta estadística.
     */
    public Estacion getEstacion() {
        return estacion;
    }

    /**
     * Acceso al fin de intervalo bajo consulta estadística
     * @return fin de intervalo bajo consulta estadística.
     */
    public String getHoraFinIntervalo() {
        // The interval bounds are kept as Strings with no format check. Nothing here enforces that
        // the end comes after the start.
        return horaFinIntervalo;
    }

    /**
     * Acceso al inicio de intervalo bajo consulta estadística
     * @return inicio de intervalo bajo consulta estadística.
     */
    public String getHoraInicioIntervalo() {
        return horaInicioIntervalo;
    }

    /**
     * Acceso a la línea bajo consulta estadística
     * @return  línea bajo consulta estadística.
     */
    public Linea getLinea() {
        return linea;
    }

    /**
     * Acceso a la vía bajo consulta estadística
     * @return  vía bajo consulta estadística.
     */
    public int getVia() {
        // Returns 0 when via was never set.
        return via;
    }

    /**
     * Actualiza el sentido bajo consulta estadística.
     * @param direccion dirección bajo consulta estadística.
     */
    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    /**
     * Actualiza la estación bajo consulta estadística.
     * @param estacion estación bajo consulta estadística
     */
    public void setEstacion(Estacion estacion) {
        this.estacion = estacion;
    }

    /**
     * Actualiza la fin de intervalo bajo consulta estadística.
     * @param horaFinIntervalo fin de intervalo bajo consulta estadística
     */
    public void setHoraFinIntervalo(String horaFinIntervalo) {
        this.horaFinIntervalo = horaFinIntervalo;
    }

    /**
     * Actualiza la inicio de intervalo bajo consulta estadística.
     * @param horaInicioIntervalo inicio de intervalo bajo consulta estadística
     */
    public void setHoraInicioIntervalo(String horaInicioIntervalo) {
        this.horaInicioIntervalo = horaInicioIntervalo;
    }

    /**
     * Actualiza la línea bajo consulta estadística.
     * @param linea línea bajo consulta estadística
     */
    public void setLinea(Linea linea) {
        this.linea = linea;
    }

    /**
     * Actualiza la vía bajo consulta estadística.
     * @param via vía bajo consulta estadística.
     */
    public void setVia(int via) {
        this.via = via;
    }

    @Override
    public String toString() {
        // The label is DatosConsultaEstadisticasOcupacion, not the class name, so searching logs
        // for "OccupancyQuery" finds nothing.
        return "DatosConsultaEstadisticasOcupacion{" +
                "estacion=" + estacion +
                ", linea=" + linea +
                ", via=" + via +
                ", direccion='" + direccion + '\'' +
                ", horaInicioIntervalo='" + horaInicioIntervalo + '\'' +
                ", horaFinIntervalo='" + horaFinIntervalo + '\'' +
                '}';
    }

    /**
     * Leaves every reference null and via at 0 until the setters are called.
     */
    public OccupancyQuery() {
    }

    /**
     * Assigns all six values exactly as given, with no checks, so null arguments are stored.
     */
    public OccupancyQuery(Estacion estacion, Linea linea, int via, String direccion, String horaInicioIntervalo, String horaFinIntervalo) {
        this.estacion = estacion;
        this.linea = linea;
        this.via = via;
        this.direccion = direccion;
        this.horaInicioIntervalo = horaInicioIntervalo;
        this.horaFinIntervalo = horaFinIntervalo;
    }
}
