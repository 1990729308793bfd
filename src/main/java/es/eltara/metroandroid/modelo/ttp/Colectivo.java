/*
 * Holds one passenger category as plain strings: a code, a name and the start and end of its
 * validity period. The name starts as NORMAL, so an instance whose name is never set reports that
 * value, and the dates are kept as given, with no parsing or checks.
 */
package es.eltara.metroandroid.modelo.ttp;

public class Colectivo {

    public static final String NORMAL = "NORMAL";

    protected  String  codigo;
    /**
     * The default holds only until setNombre is called; setting null replaces it.
     */
    protected  String  nombre = NORMAL;
    protected  String  fechaIniValidez;
    protected  String  fechaFinValidez;

    public String getCodigo() {
        return codigo;
    }
    public String getFechaFinValidez() {
        return fechaFinValidez;
    }
    public String getFechaIniValidez() {
        return fechaIniValidez;
    }
    public String getNombre() {
        return nombre;
    }
    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
    public void setFechaFinValidez(String fechaFinValidez) {
        this.fechaFinValidez = fechaFinValidez;
    }
    public void setFechaIniValidez(String fechaIniValidez) {
        this.fechaIniValidez = fechaIniValidez;
    }
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    @Override
    public String toString() {
        return "Colectivo{" +
                "nombre='" + nombre + '\'' +
                ", fechaIniValidez='" + fechaIniValidez + '\'' +
                ", fechaFinValidez='" + fechaFinValidez + '\'' +
                ", codigo='" + codigo + '\'' +
                '}';
    }
}
