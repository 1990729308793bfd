/*
 * Holds one computed multimodal route as a plain mutable bean: the chosen options, the origin and
 * destination stations, total time and distance, and the list of steps travelled. Every field is
 * set through a setter and read back through a getter, with no validation and no derived values.
 */
package es.eltara.metroandroid.modelo.trayectos;

import java.util.List;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;

public class RutaMultimodal {
    OpcionesRuta opciones;
    Estacion2 origen;
    Estacion2 destino;
    double tiempoTotal;
    double distanciaTotal;
    /**
     * Raw List, so the compiler does not fix the element type and callers must cast whatever they
     * read back.
     */
    List recorrido;

    public Estacion2 getDestino() {
        return destino;
    }

    public double getDistanciaTotal() {
        return distanciaTotal;
    }

    public OpcionesRuta getOpciones() {
        return opciones;
    }

    public Estacion2 getOrigen() {
        return origen;
    }

    public List getRecorrido() {
        return recorrido;
    }

    public double getTiempoTotal() {
        return tiempoTotal;
    }

    public void setDestino(Estacion2 destino) {
        this.destino = destino;
    }

    public void setDistanciaTotal(double distanciaTotal) {
        this.distanciaTotal = distanciaTotal;
    }

    public void setOpciones(OpcionesRuta opciones) {
        this.opciones = opciones;
    }

    public void setOrigen(Estacion2 origen) {
        this.origen = origen;
    }

    public void setRecorrido(List recorrido) {
        this.recorrido = recorrido;
    }

    public void setTiempoTotal(double tiempoTotal) {
        this.tiempoTotal = tiempoTotal;
    }

    @Override
    public String toString() {
        // Leaves out opciones, so two routes that differ only in their options print the same.
        return "RutaMultimodal{" +
                "origen=" + origen +
                ", destino=" + destino +
                ", tiempoTotal=" + tiempoTotal +
                ", distanciaTotal=" + distanciaTotal +
                ", recorrido=" + recorrido +
                '}';
    }
}
