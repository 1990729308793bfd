/*
 * Time-based transport title whose carga and recarga are each a BalanceValidity with its own
 * dates; it can be built empty or from an existing TransportTitle.
 */
package es.eltara.metroandroid.modelo.ttp;

public class TemporalLatTitle extends TransportTitle {

    BalanceValidity carga;
    BalanceValidity recarga;

    public TemporalLatTitle(){

    }

    public BalanceValidity getCarga() {
        return carga;
    }

    public BalanceValidity getRecarga() {
        return recarga;
    }

    public void setCarga(BalanceValidity carga) {
        this.carga = carga;
    }

    public void setRecarga(BalanceValidity recarga) {
        this.recarga = recarga;
    }

    @Override
    public String toString() {
        return "TituloTemporalLat{" +
                "carga=" + carga +
                ", recarga=" + recarga +
                '}';
    }

    // Crea un TemporalLatTitle a partir de la información contenida en titulo.
    public TemporalLatTitle(TransportTitle titulo){
        // Copies only the general data from titulo, through clone(). carga and recarga stay null
        // until their setters are called, so callers must check them before reading dates.
        if (titulo != null && titulo.getDatosGenerales() != null){
            this.datosGenerales = titulo.getDatosGenerales().clone();
        }
    }
}
