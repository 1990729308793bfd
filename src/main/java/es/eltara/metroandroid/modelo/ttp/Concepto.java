/*
 * Holds one balance line as a description and a text value, plus an orden number that fixes its
 * place in a list.
 */
package es.eltara.metroandroid.modelo.ttp;

public class Concepto {

    /**
     * Sort key read by ConceptoComparator; SaldoCrtm keeps its list sorted by it in ascending
     * order.
     */
    int orden;
    String descripcion;
    String valor;

    public String getDescripcion() {
        return descripcion;
    }

    public int getOrden() {
        return orden;
    }

    public String getValor() {
        return valor;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setOrden(int orden) {
        this.orden = orden;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    @Override
    public String toString() {
        return "Concepto{" +
                "orden=" + orden +
                ", descripcion='" + descripcion + '\'' +
                ", valor='" + valor + '\'' +
                '}';
    }
}
