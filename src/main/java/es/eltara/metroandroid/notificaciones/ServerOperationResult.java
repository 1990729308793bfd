/*
 * Maps server responses to named outcomes. Each ResultCode is identified by the triple of
 * operation category, success flag and numeric code, and carries a string resource for a user
 * message, where 0 means none. Numeric codes repeat across categories, for example 12 under
 * escritura, disturb and dispositivo, so a lookup needs all three values. findResult resolves a
 * triple to a constant, falling back to the category's default success. ServerOperationResult
 * wraps the resolved code with the request action, a detail text and a user id.
 */
package es.eltara.metroandroid.notificaciones;

import es.eltara.metroandroid.R;

import java.util.Arrays;

public class ServerOperationResult {

    public enum OperationType {
        escritura, lectura, disturb, dispositivo
    }

    /**
     * Constants are listed by category. Within a category, success 1 marks the *_OK entries and 0
     * the error entries, although PRERREGISTRO_YA_EXISTE also uses 0 and is still treated as
     * acceptable by the registration task.
     */
    public enum ResultCode {
        ALTA_ALERTA_OK(OperationType.escritura, 1,0,  R.string.register_ok),
        ALTA_NOTICIAS_OK(OperationType.escritura,1,5,0),
        CAMBIO_IDIOMA_OK(OperationType.escritura,1,3,0),
        ACTUALIZAR_TOKEN_OK(OperationType.escritura,1,4,0),
        ACTUALIZACION_DATOS_DISPOSITIVO_OK(OperationType.dispositivo, 1,0,0),
        ERROR_ALTA(OperationType.escritura,0,0, R.string.message_server_error_register),
        ERROR_HORA_INICIO_MAYOR_HORA_FIN(OperationType.escritura,0,2, R.string.message_server_error_register_end_before_start),
        ERROR_HORA_INICIO_IGUAL_HORA_FIN(OperationType.escritura,0,3, R.string.message_server_error_register_same_start_end),
        ERROR_PARAMETROS(OperationType.escritura,0,4,0),
        ERROR_TIPO(OperationType.escritura,0,5,0),
        ERROR_IDIOMA(OperationType.escritura,0,6,0),
        ERROR_ACCION_NULA(OperationType.escritura,0,7,0),
        ERROR_LINEA(OperationType.escritura,0,8,0),
        ERROR_DIA(OperationType.escritura,0,9,0),
        ERROR_HORA_FROM(OperationType.escritura,0,10,0),
        ERROR_HORA_TO(OperationType.escritura,0,11,0),

        BAJA_ALERTA_OK(OperationType.escritura,1,1, R.string.register_baja_ok),
        BAJA_ALERTAS_Y_USUARIO_OK(OperationType.escritura,1,2, R.string.register_baja_ok),
        BAJA_NOTICIAS_OK(OperationType.escritura,1,6,0),
        ERROR_BAJA(OperationType.escritura,0,1, R.string.message_server_error_unregister),

        //CODIGOS PARA CONSULTA
        LISTADO_NOTICIAS(OperationType.lectura,1,0,0),
        ERROR_CONSULTA_PARAMETROS_ENTRADA(OperationType.lectura,0,1,0),
        ERROR_CONSULTA_PARAMETRO_IDIOMA(OperationType.lectura,0,3,0),
        ERROR_CONSULTA_QUERY(OperationType.lectura,0,4,0),
        ERROR_CONSULTA_NUMERO_ELEMENTOS(OperationType.lectura,0,5,0),

        //CODIGOS PARA 'no molestar'
        NOT_DISTURB_OK(OperationType.disturb, 1, 6,0),
        ERROR_DISTURB_TIPO(OperationType.disturb,0,5, R.string.message_server_error_disturb),
        ERROR_DISTURB_GENERAL(OperationType.disturb,0,0, R.string.message_server_error_disturb),

        PRERREGISTRO_OK(OperationType.escritura,1,7,0),
        PRERREGISTRO_YA_EXISTE(OperationType.escritura,0,20,0),
        ERROR_RG_MODIFICACION(OperationType.escritura,0,12, R.string.message_server_error_disturb),
        ERROR_USUARIO_INEXISTENTE_DESHABILITAR(OperationType.disturb, 0, 12, R.string.message_server_error_disturb),
        ERROR_USUARIO_INEXISTENTE_DISPOSITIVO(OperationType.dispositivo, 0, 12, R.string.message_server_error_disturb),
        ERROR_USUARIO_INEXISTENTE_ALTA(OperationType.escritura,0, 12, R.string.message_server_error_disturb),

        //METRO EN LINEA
        METRO_EN_LINEA_OK(OperationType.escritura, 1, 5, 0);
        ;

        /**
         * Category, success and code together form the lookup key used by findResult.
         */
        public OperationType category;
        public int success;
        public int code;
        /**
         * String resource shown to the user; 0 when the constant has no message.
         */
        public int messageId;

        /**
         * Every constant's code in ascending order, so Arrays.binarySearch can be applied to it.
         * The static block runs after all enum constants exist, so values() is complete here.
         */
        private static int[] sortedCodes;
        static {
            ResultCode[] all = ResultCode.values();
            sortedCodes = new int[all.length];
            for (int i = 0; i < all.length; i++)
                sortedCodes[i] = all[i].code;
            Arrays.sort(sortedCodes);
        }

        public static boolean isKnownCode(int code) {
            int index = Arrays.binarySearch(sortedCodes, code);
            return index > 0;
        }

        /**
         * Linear scan in declaration order; when two constants share a triple, the one declared
         * first is returned. For unmatched triples the result is never null: (lectura,1,9) yields
         * LISTADO_NOTICIAS, and any other category, e.g. (disturb,1,99), yields ALTA_ALERTA_OK.
         */
        public static ResultCode findResult (OperationType category, int success, int code) {
            ResultCode result = null;
            boolean finded = false;
            for (ResultCode codes : ResultCode.values()) {
                if (codes.category == category && codes.success == success && codes.code == code) {
                    result = codes;
                    finded = true;
                    break;
                }
            }
            //Si no se encuentra, se devuelve el resultado correcto por defecto de la categoria
            if (!finded) {
                if (category == OperationType.lectura) result = ResultCode.LISTADO_NOTICIAS;
                else result = ResultCode.ALTA_ALERTA_OK;
            }
            return result;
        }

        ResultCode (OperationType category, int success, int code, int messageId) {
            this.category = category;
            this.success = success;
            this.code = code;
            this.messageId = messageId;
        }
    }

    protected ResultCode tipoResultado;
    protected ServerRequestSender.RequestType accion;
    protected String detalle;
    protected String idUsuario;

    /**
     * Leaves tipoResultado null, which callers such as the pre-registration check treat as
     * failure.
     */
    public ServerOperationResult() {
        tipoResultado = null;
    }

    /**
     * accion is not set here; it stays null until setAccion is called.
     */
    public ServerOperationResult(ResultCode resultCode, String detalle, String idUsuario) {
        tipoResultado = resultCode;
        this.detalle = detalle;
        this.idUsuario = idUsuario;
    }

    public ServerRequestSender.RequestType getAccion() {
        return accion;
    }

    public String getDetalle() {
        return detalle;
    }

    public ResultCode getTipoResultado() {
        return tipoResultado;
    }

    public void setAccion(ServerRequestSender.RequestType accion) {
        this.accion = accion;
    }

    @Override
    public String toString() {
        return "ResultadoOperacionServidorNotifi{" +
                "tipoResultado=" + tipoResultado +
                ", accion=" + accion +
                ", detalle='" + detalle + '\'' +
                ", idUsuario='" + idUsuario + '\'' +
                '}';
    }
}
