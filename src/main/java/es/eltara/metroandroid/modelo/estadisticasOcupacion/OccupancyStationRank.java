package es.eltara.metroandroid.modelo.estadisticasOcupacion;

/**
 * Modela la representación de la clasificación (ordenación) de una estación en función de su grado de ocupación.
 * La información de clasificación comprende:
 * <ul>
 * <li>La estación referida</li>
 * <li>Su posición respecto a otras estaciones según la medida de ocupación.</li>
 * <li>La clasificación de densidad de ocupación correspondiente.</li>
 * </ul>
 */
public class OccupancyStationRank {

    /**
     * Identifica la posición relativa de una estación en el cálculo de su ocupación frente al resto de estaciones del ámbito.
     */
    int orden;
    /**
     * Identifica el nombre de la estación para la cual se calcula su posición relativa de una estación en el cálculo de su ocupación
     * frente al resto de estaciones del ámbito.
     */
    String nombreEstacion;
    /**
     * La clasificación de densidad de ocupación de la estación.
     */
    String clasificacionDensidad;

    /**
     * Crea una representación de la clasificación (ordenación) de una estación en función de su grado de ocupación.
     * @param orden                 Posición relativa de la ocupación de la estación frente a otras estaciones.
     * @param nombreEstacion        el nombre de la estación para la cual se calcula la priorización
     * @param clasificacionDensidad clasificación de densidad de ocupación de la estación
     */
    public OccupancyStationRank(int orden, String nombreEstacion, String clasificacionDensidad) {
        // Stores the three values without checks. orden may be any int, and the Strings may be
        // null.
        this.orden = orden;
        this.nombreEstacion = nombreEstacion;
        this.clasificacionDensidad = clasificacionDensidad;
    }

    /**
     * Acceso a la clasificación por densidad de ocupación de la estación, respecto al resto de estaciones.
     *
     * @return clasificación por densidad de ocupación de la estación.
     */
    public String getClasificacionDensidad() {
        // The density classification is a free String, and nothing here limits it to a known set
        // of values.
        return clasificacionDensidad;
    }

    /**
     * Acceso al nombre de la estación cuya ocupación es calculada
     * @return  nombre de la estación cuya ocupación es calculada.
     */
    public String getNombreEstacion() {
        return nombreEstacion;
    }

    /**
     * Acceso a la ocupación relativa de una estación respecto a las demás
     * @return ocupación relativa de una estación respecto a las demás
     */
    public int getOrden() {
        // orden is only this station's position. Nothing here keeps positions unique or contiguous
        // across several ranks.
        return orden;
    }

    /**
     * Actualiza la clasificación por densidad de ocupación de la estación bajo consulta.
     * @param clasificacionDensidad nueva clasificación por densidad de ocupación de la estación bajo consulta.
     */
    public void setClasificacionDensidad(String clasificacionDensidad) {
        this.clasificacionDensidad = clasificacionDensidad;
    }

    /**
     * Actualiza el nombre de la estación bajo consulta.
     * @param nombreEstacion nuevo nombre de la estación bajo consulta.
     */
    public void setNombreEstacion(String nombreEstacion) {
        this.nombreEstacion = nombreEstacion;
    }

    /**
     * Actualiza la clasificación en cuanto a orden en la ocupación de la estación bajo consulta.
     * @param orden nueva clasificación en cuanto a orden en la ocupación de la estación bajo consulta.
     */
    public void setOrden(int orden) {
        // Changing the position does not reorder any list that holds this rank, so the caller must
        // keep the order consistent.
        this.orden = orden;
    }
}
