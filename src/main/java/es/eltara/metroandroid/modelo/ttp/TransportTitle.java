/*
 * Base model for a transport title on a card: general data, a fare text, purchase limits, trips
 * per purchase, a birth date and a batch count. getImporte derives a price from the fare text.
 * Subclasses add their own balance data and can copy datosGenerales from an existing instance.
 */
package es.eltara.metroandroid.modelo.ttp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TransportTitle {
    /**
     * Starts as a new instance, so getDatosGenerales never returns null unless
     * setDatosGenerales(null) is called.
     */
    protected DatosGeneralesTitulo datosGenerales = new DatosGeneralesTitulo();
    protected String tarifa;
    protected int maxCompras;
    protected int numViajesCompra;
    protected String fechaNacimiento;
    protected int numLotes;


    public DatosGeneralesTitulo getDatosGenerales() {
        return datosGenerales;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    /**
     * Extracts the first amount written before " Euros" in tarifa, turns the decimal comma into a
     * point and parses it as a float; tarifa must not be null, since Pattern.matcher throws on
     * null. Example: "Abono 54,60 Euros" gives 54.6, and with numLotes 2 and maxCompras 1 the
     * result is about 109.2 (float precision carries into the double). If maxCompras is 0, the
     * batch count is ignored. Text with no match gives 0.
     */
    public double getImporte() {
        Pattern findEurosPattern = Pattern.compile("(\\d*,?\\d\\d?) Euros");
        Matcher matcher = findEurosPattern.matcher(tarifa);
        float importePorTitulo;

        if(matcher.find()) {
            importePorTitulo = Float.parseFloat(matcher.group(1).replace(",","."));

            if(numLotes > 0 && maxCompras > 0) {
                return importePorTitulo*numLotes;
            }
            else {
                return importePorTitulo;
            }
        }
        else {
            return 0;
        }
    }

    public int getMaxCompras() {
        return maxCompras;
    }

    public int getNumLotes() {
        return numLotes;
    }

    public int getNumViajesCompra() {
        return numViajesCompra;
    }

    public String getTarifa() {
        return tarifa;
    }

    public void setDatosGenerales(DatosGeneralesTitulo datosGenerales) {
        this.datosGenerales = datosGenerales;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

    public void setMaxCompras(int maxCompras) {
        this.maxCompras = maxCompras;
    }

    public void setNumLotes(int numLotes) {
        this.numLotes = numLotes;
    }

    public void setNumViajesCompra(int numViajesCompra) {
        this.numViajesCompra = numViajesCompra;
    }

    public void setTarifa(String tarifa) {
        this.tarifa = tarifa;
    }

    @Override
    public String toString() {
        return "Titulo{" +
                "datosGenerales=" + datosGenerales +
                ", tarifa='" + tarifa + '\'' +
                ", maxCompras=" + maxCompras +
                ", numViajesCompra=" + numViajesCompra +
                ", fechaNacimiento='" + fechaNacimiento + '\'' +
                ", numLotes=" + numLotes +
                '}';
    }
}
