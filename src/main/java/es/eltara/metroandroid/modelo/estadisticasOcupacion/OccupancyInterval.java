package es.eltara.metroandroid.modelo.estadisticasOcupacion;

/**
 * Modela los datos relativos a un intervalo de ocupación, incluyendo:
 * <ul>
 * <li>La estimación sobre su nivel de ocupación.</li>
 * <li>Las horas de comienzo y finalización del intervalo</li>
 * </ul>
 */
public class OccupancyInterval {

    /**
     * Estimación sobre el nivel de ocupación de una línea, intertramo o estación en un un intervalo determinado.
     */
    String clasificacionDensidad;
    /**
     * Instante de fin del intervalo bajo consulta.
     */
    String horaFin;
    /**
     * Instante de inicio del intervalo bajo consulta.
     */
    String horaInicio;
    /**
     * Milisegundos desde comienzo del día con la hora comienzo.
     */
    int milisegHoraInicio;

    /**
     * Instancia la información asociada a un intervalo de ocupación.
     * @param clasificacionDensidad estimación sobre el nivel de ocupación de una línea, intertramo o estación.
     * @param milisegHoraInicio     milisegundos desde comienzo del día con la hora comienzo.
     * @param horaInicio            instante de inicio del intervalo bajo consulta
     * @param horaFin               instante de fin del intervalo bajo consulta.
     */
    public OccupancyInterval(String horaInicio, int milisegHoraInicio, String horaFin, String clasificacionDensidad) {
        // The parameter order is horaInicio, milisegHoraInicio, horaFin, clasificacionDensidad,
        // which differs from the Javadoc order. Three of them are Strings, so swapping them still
        // compiles.
        this.horaInicio = horaInicio;
        // A full day is 86,400,000 ms, which fits in an int. For example, 08:30 gives 8*3,600,000
        // + 30*60,000 = 30,600,000.
        this.milisegHoraInicio = milisegHoraInicio;
        this.horaFin = horaFin;
        this.clasificacionDensidad = clasificacionDensidad;
    }

    /**
     * Acceso a la estimación sobre su nivel de ocupación de una línea, intertramo o estación bajo consulta estadística.
     * @return  estimación sobre su nivel de ocupación de una línea, intertramo o estación bajo consulta estadística.
     */
    public String getClasificacionDensidad() {
        return clasificacionDensidad;
    }

    /**
     * Acceso al instante de fin de consulta estadística
     * @return  instante de fin de consulta estadística.
     */
    public String getHoraFin() {
        return horaFin;
    }

    /**
     * Instante de inicio de intervalo bajo consulta estadística.
     * @return instante de inicio de intervalo bajo consulta estadística.
     */
    public String getHoraInicio() {
        return horaInicio;
    }

    /**
     * Milisegundos desde comienzo del día hasta el inicio actual(comienzo de intervalo).
     * @return milisegundos desde comienzo del día hasta el inicio actual(comienzo de intervalo).
     */
    public int getMilisegHoraInicio() {
        // Nothing here ties this value to horaInicio, so the two can disagree after either setter
        // is used.
        return milisegHoraInicio;
    }

    /**
     * Actualiza la estimación sobre el nivel de ocupación de una línea, intertramo o estación en un un intervalo determinado.
     * @param clasificacionDensidad estimación sobre el nivel de ocupación de una línea, intertramo o estación en un intervalo determinado.
     */
    public void setClasificacionDensidad(String clasificacionDensidad) {
        this.clasificacionDensidad = clasificacionDensidad;
    }

    /**
     * Actualiza el instante de fin del intervalo bajo consulta.
     * @param horaFin nuevo instante de fin del intervalo bajo consulta.
     */
    public void setHoraFin(String horaFin) {
        this.horaFin = horaFin;
    }

    /**
     * Actualiza el instante de inicio del intervalo bajo consulta.
     * @param horaInicio nuevo instante de inicio del intervalo bajo consulta.
     */
    public void setHoraInicio(String horaInicio) {
        // Changing horaInicio leaves milisegHoraInicio unchanged, so update both together.
        this.horaInicio = horaInicio;
    }

    /**
     * Actualiza los milisegundos desde comienzo del día hasta el inicio actual(comienzo de intervalo).
     * @param milisegHoraInicio nuevos milisegundos desde comienzo del día hasta el inicio actual(comienzo de intervalo).
     */
    public void setMilisegHoraInicio(int milisegHoraInicio) {
        this.milisegHoraInicio = milisegHoraInicio;
    }
}
