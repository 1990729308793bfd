/*
 * Carries the fields of one ticket purchase: an otp string, the ticket code, a birth date, a
 * purchase count and an amount. Values are stored exactly as set, with no checks, and no toString,
 * equals or hashCode is defined.
 */
package es.eltara.metroandroid.modelo.ttp;

public class DatosCompra {

    protected String otp;
    protected String codigoTitulo;
    /**
     * The birth date is kept as an unparsed string.
     */
    protected String fechaNacimiento;
    protected int numCompras;
    protected double importe;

    public String getCodigoTitulo() {
        return codigoTitulo;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public double getImporte() {
        return importe;
    }

    public int getNumCompras() {
        return numCompras;
    }

    public String getOtp() {
        return otp;
    }

    public void setCodigoTitulo(String codigoTitulo) {
        this.codigoTitulo = codigoTitulo;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public void setImporte(double importe) {
        this.importe = importe;
    }

    public void setNumCompras(int numCompras) {
        this.numCompras = numCompras;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
