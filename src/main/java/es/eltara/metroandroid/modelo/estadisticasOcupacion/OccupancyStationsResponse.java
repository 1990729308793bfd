package es.eltara.metroandroid.modelo.estadisticasOcupacion;

import java.util.List;

/**
 * Modela los datos relativos a una respuesta de ocupación por estación, incluyendo:
 * <ul>
 * <li>Los elementos asociados a la consulta</li>
 * <li>La lista de ocupaciones de estación resultantes</li>
 * </ul>
 */
public class OccupancyStationsResponse {

    /**
     * Elementos asociados a la consulta de ocupaciones estadísticas en estaciones.
     */
    OccupancyQuery datosConsultaEstadisticasOcupacion;
    /**
     * Resultado de los datos de ocupación en las estaciones consultadas
     */
    List<OccupancyStationRank> listaEstaciones;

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
     * Acceso a los datos de ocupación en las estaciones consultadas
     * @return datos de ocupación en las estaciones consultadas
     */
    public List<OccupancyStationRank> getListaEstaciones() {
        // Returns the stored list itself, or null if no list was set, so changes made through it
        // alter this response.
        return listaEstaciones;
    }

    /**
     *  Actualiza la información de contenido de la consulta estadística asociados a la estación bajo consulta.
     * @param datosConsultaEstadisticasOcupacion nueva consulta estadística asociados a la estación bajo consulta.
     */
    public void setDatosConsultaEstadisticasOcupacion(OccupancyQuery datosConsultaEstadisticasOcupacion) {
        this.datosConsultaEstadisticasOcupacion = datosConsultaEstadisticasOcupacion;
    }

    /**
     * Actualiza los datos de ocupación de las estaciones interrogadas.
     * @param listaEstaciones nuevos datos de ocupación de las estaciones interrogadas.
     */
    public void setListaEstaciones(List<OccupancyStationRank> listaEstaciones) {
        // Keeps the caller's list by reference, not a copy, so later edits to it show here.
        this.listaEstaciones = listaEstaciones;
    }
}
