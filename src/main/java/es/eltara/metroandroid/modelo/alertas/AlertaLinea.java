/*
 * Incident message that names the affected line by an id string; both constructors fix the type to
 * incidencia, though the inherited setTipo can still change it.
 */
package es.eltara.metroandroid.modelo.alertas;

public class AlertaLinea extends MensajeAlerta {
    /**
     * Identificador de la línea notificada
     */
    protected String idLinea;

    public AlertaLinea(){
        super(TipoAlerta.incidencia);
    }

    public String getIdLinea() {
        return idLinea;
    }

    public void setIdLinea(String idLinea) {
        this.idLinea = idLinea;
    }

    public AlertaLinea(String idLinea) {
        super(TipoAlerta.incidencia);
        this.idLinea = idLinea;
    }
}
