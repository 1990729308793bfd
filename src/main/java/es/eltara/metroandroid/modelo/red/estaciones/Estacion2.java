package es.eltara.metroandroid.modelo.red.estaciones;

import java.io.Serializable;

/**
 * Punto con descripción y coordenadas: una estación de la red, una dirección encontrada por el
 * geocodificador o la posición del usuario. Estacion añade a esta clase los datos de la red.
 */
public class Estacion2 implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /**
     * Nombre de la estación o texto de la dirección.
     */
    protected String descripcion;

    protected double latitud;

    protected double longitud;

    public Estacion2() {
    }

    public String getDescripcion() {
        return descripcion;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    /**
     * Copia la descripción y las coordenadas en un Estacion2 nuevo; la copia de una Estacion no
     * conserva los datos de la red.
     */
    @Override
    public Estacion2 clone() {
        Estacion2 copia = new Estacion2();
        copia.setDescripcion(descripcion);
        copia.setLatitud(latitud);
        copia.setLongitud(longitud);
        return copia;
    }
}
