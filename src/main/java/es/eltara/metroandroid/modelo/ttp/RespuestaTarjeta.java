/*
 * Extends the query result with the card it read, a TtpCard that stays null until setTarjetaTTP is
 * called.
 */
package es.eltara.metroandroid.modelo.ttp;

public class RespuestaTarjeta extends Respuesta {

    protected TtpCard tarjetaTTP;

    public RespuestaTarjeta(TipoResultado tipoResultado) {
        super(tipoResultado);
    }

    public RespuestaTarjeta() {
    }


    public TtpCard getTarjetaTTP() {
        return tarjetaTTP;
    }

    public void setTarjetaTTP(TtpCard tarjetaTTP) {
        this.tarjetaTTP = tarjetaTTP;
    }



}
