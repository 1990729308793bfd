package es.eltara.metroandroid.modelo.estadisticasOcupacion;

import java.util.List;

/**
 * Modela los datos relativos a una respuesta de ocupación por intervalos, incluyendo:
 * <ul>
 * <li>Los elementos asociados a la consulta</li>
 * <li>La lista de intervalos de ocupación resultantes</li>
 * </ul>
 */
public class OccupancyIntervalsResponse {

    /**
     * Elementos empleados en la consulta.
     */
    OccupancyQuery datosConsultaEstadisticasOcupacion;
    /**
     * Lista de intervalos a los cuales se refiere la consulta.
     */
    List<OccupancyInterval> listaIntervalos;

    /**
     * Acceso al contenido de la consulta estadística asociados a la estación bajo consulta.
     * @return contenido de la consulta estadística asociados a la estación bajo consulta.
     */
    public OccupancyQuery getDatosConsultaEstadisticasOcupacion() {
        // This is null until setDatosConsultaEstadisticasOcupacion is called, since there is no
        // default.
        return datosConsultaEstadisticasOcupacion;
    }

    /**
     * Acceso a la lista de intervalos a los cuales se refiere la consulta.
     * @return La lista de intervalos a los cuales se refiere la consulta.
     */
    public List<OccupancyInterval> getListaIntervalos() {
        // Returns the stored list itself, or null if no list was set, so changes made through it
        // alter this response.
        return listaIntervalos;
    }

    /**
     * Actualiza el contenido de la consulta estadística asociados a la estación bajo consulta.
     * @param datosConsultaEstadisticasOcupacion nuevo elemento  consulta estadística asociados a la estación bajo consulta.
     */
    public void setDatosConsultaEstadisticasOcupacion(OccupancyQuery datosConsultaEstadisticasOcupacion) {
        this.datosConsultaEstadisticasOcupacion = datosConsultaEstadisticasOcupacion;
    }

    /**
     * Actualiza la lista de intervalos a los cuales se refiere la consulta.
     * @param listaIntervalos nueva lista de intervalos.
     */
    public void setListaIntervalos(List<OccupancyInterval> listaIntervalos) {
        // Keeps the caller's list by reference, so later edits to it show through
        // getListaIntervalos.
        this.listaIntervalos = listaIntervalos;
    }
}
