package es.eltara.metroandroid.modelo.alertas;

/**
 * Clase especializada de la clase MensajeAlerta para un Aviso en concreto.
 * Almacena el número del aviso (numAviso)
 */
public class AlertaAviso extends MensajeAlerta {

    /**
     * numAviso stays null with this constructor until setNumAviso is called.
     */
    public AlertaAviso( TipoAlerta especial) {
        super(especial);
    }
    /**
     * Número del aviso
     */
    protected String numAviso;

    public String getNumAviso() {
        return numAviso;
    }

    public void setNumAviso(String numAviso) {
        this.numAviso = numAviso;
    }

    public AlertaAviso(TipoAlerta especial, String numAviso) {
        super(especial);
        this.numAviso = numAviso;
    }
}
