package es.eltara.metroandroid.modelo.alertas;

/**
 * Clase que define un mensaje de alerta:
 * Contiene un tipo de mensaje de alerta (tipoAlerta) y el texto asociado al mensaje
 */
public class MensajeAlerta {

    /**
     * Enum que especifica el tipo de alerta para el texto mostrado por pantalla
     */
    public enum TipoAlerta {
        /**
         * lookup matches labels against these constant names, so renaming a constant changes which
         * labels are recognised.
         */
        incidencia,
        noticia,
        aviso_registrado,
        aviso_resuelto,
        aviso_no_procede,
        general;

        /**
         * Matches the label against constant names without regard to case, so "AVISO_REGISTRADO"
         * gives aviso_registrado. An unknown label gives null.
         */
        public static TipoAlerta lookup(String label) {
            TipoAlerta retorno = null;
            for (TipoAlerta tipoAlerta : TipoAlerta.values()) {
                if (tipoAlerta.toString().equalsIgnoreCase(label.toLowerCase())) {
                    retorno = tipoAlerta;
                    break;
                }
            }
            return retorno;
        }
    }

    /**
     * Tipo de alerta
     */
    protected TipoAlerta tipo;

    /**
     * Texto asociado al mensaje de alerta
     */
    protected String texto;

    public String getTexto() {
        return texto;
    }

    public TipoAlerta getTipo() {
        return tipo;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public void setTipo(TipoAlerta especial) {
        this.tipo = especial;
    }

    public MensajeAlerta(TipoAlerta especial) {
        this.tipo = especial ;
    }

    public MensajeAlerta(TipoAlerta especial,String texto) {
        this.tipo = especial ;
        this.texto= texto;
    }

    /**
     * Leaves tipo and texto null.
     */
    public MensajeAlerta() {
    }
}
