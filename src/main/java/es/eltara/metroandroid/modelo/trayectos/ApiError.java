package es.eltara.metroandroid.modelo.trayectos;

/**
 * Error devuelto por el servicio de cálculo de rutas (objeto "error" de la respuesta).
 */
public class ApiError {

    /** Código del error; 400 indica que no se encontró ruta. */
    private int code;

    /** Texto del error enviado por el servicio. */
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
