/*
 * Base result of a query: which source was asked, CRTM or LAT, the outcome as a TipoResultado, and
 * how many milliseconds the operation took. TipoResultado pairs each outcome with a two-digit code
 * and a message template, and setParam fills the template's %s to produce the message.
 * RespuestaTarjeta extends this class with card data.
 */
package es.eltara.metroandroid.modelo.ttp;

public class Respuesta {

    public enum TipoConsulta {
        CRTM, LAT
    }
    protected TipoConsulta tipoConsulta;
    protected TipoResultado tipoResultado;
    protected long milisegOperacion;

    public Respuesta() {
    }

    public long getMilisegOperacion() {
        return milisegOperacion;
    }

    public TipoConsulta getTipoConsulta() {
        return tipoConsulta;
    }

    public TipoResultado getTipoResultado() {
        return tipoResultado;
    }

    public void setMilisegOperacion(long milisegOperacion) {
        this.milisegOperacion = milisegOperacion;
    }

    public void setTipoConsulta(TipoConsulta tipoConsulta) {
        this.tipoConsulta = tipoConsulta;
    }

    public void setTipoResultado(TipoResultado tipoResultado) {
        this.tipoResultado = tipoResultado;
    }

    /**
     * Leaves tipoConsulta as null and milisegOperacion as 0.
     */
    public Respuesta(TipoResultado tipoResultado) {
        this.tipoResultado = tipoResultado;
    }

    public Respuesta(String mensajeRespuesta) {
        // Always yields INDETERMINADO, code "13", with the given text as its message.
        tipoResultado = TipoResultado.INDETERMINADO;
        tipoResultado.mensaje = mensajeRespuesta;
    }

    public enum TipoResultado {

        OK("00", "OK"),
        ERROR_CONEXION_TARJETA("01", "Error conectando con la tarjeta"),
        ERROR_PARSEO_RESPUESTA_LAT("02", "Error parseando respuesta del LAT (%s)"),
        ERROR_NO_STATUS_EN_RESPUESTA("03", "No se ha encontrado la variable STATUS en la respuesta del LAT"),
        ERROR_STATUS_NO_HEXADECIMAL("04", "El codigo contenido en la variable STATUS, no es un valor hexadecimal"),
        ERROR_LAT("05", "El LAT devolvio durante la lectura el error: STATUS=%s"),
        ERROR_URL("06", "Error interno, No se pudo componer la URL %s"),
        ERROR_GET_SALDO("09", "Error recuperando saldo de la tarjeta"),

        ERROR_CONEXION("10", "Error conexión con url: %s"),
        ERROR_PARSEO_RESPUESTA_CRTM("11", "Error parseo respuesta CRTM"),
        ERROR_OPERACION("12", ""),

        INDETERMINADO("13", "");

        public String codigo;
        public String mensaje;
        /**
         * Keeps the original format so that setParam always starts from it, even after mensaje has
         * been overwritten.
         */
        private final String plantilla;
        TipoResultado(String codigo, String mensaje) {
            this.codigo = codigo;
            this.mensaje = mensaje;
            this.plantilla = mensaje;
        }

        public void setParam(String param){

            // Formats the stored template, so repeated calls replace the message rather than nest:
            // ERROR_CONEXION with "x" and then "y" ends as "Error conexión con url: y". A template
            // with no %s, such as OK, ignores the argument.
            this.mensaje = String.format(this.plantilla, param);
        }
    }

}
