/*
 * Time-based transport title that pairs two SaldoCrtm values, one under carga and one under
 * recarga, each set and read through its own accessors; toString prints both through their own
 * toString.
 */
package es.eltara.metroandroid.modelo.ttp;

public class TemporalCrtmTitle extends TransportTitle {

    SaldoCrtm carga;
    SaldoCrtm recarga;

    public SaldoCrtm getCarga() {
        return carga;
    }

    public SaldoCrtm getRecarga() {
        return recarga;
    }

    public void setCarga(SaldoCrtm carga) {
        this.carga = carga;
    }

    public void setRecarga(SaldoCrtm recarga) {
        this.recarga = recarga;
    }

    @Override
    public String toString() {
        return "TituloTemporalCrtm{" +
                "carga=" + carga +
                ", recarga=" + recarga +
                '}';
    }


}
