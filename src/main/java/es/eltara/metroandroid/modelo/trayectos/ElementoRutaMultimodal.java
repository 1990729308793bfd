/*
 * Base data for one element of a multimodal route: the transport mode, time, distance, a geometry
 * string and an instruction text. Direccion and ParadaRuta extend it and read the protected fields
 * directly in their own toString output. Values are stored exactly as given, and nothing here
 * checks or converts units.
 */
package es.eltara.metroandroid.modelo.trayectos;

public class ElementoRutaMultimodal {
protected double distancia;
protected String geometrias;
protected String indicacion;
protected OpcionesRuta.ModoTransporte modoTransporte;
protected double tiempo;


    /**
     * Leaves modoTransporte null. Direccion and ParadaRuta use only the other constructor, which
     * sets the mode.
     */
    public ElementoRutaMultimodal() {
    }

    public double getDistancia() {
        return distancia;
    }

    public String getGeometrias() {
        return geometrias;
    }

    public String getIndicacion() {
        return indicacion;
    }

    public OpcionesRuta.ModoTransporte getModoTransporte() {
        return modoTransporte;
    }

    public double getTiempo() {
        return tiempo;
    }

    public void setDistancia(double distancia) {
        this.distancia = distancia;
    }

    public void setGeometrias(String geometrias) {
        this.geometrias = geometrias;
    }

    public void setIndicacion(String indicacion) {
        this.indicacion = indicacion;
    }

    public void setModoTransporte(OpcionesRuta.ModoTransporte modoTransporte) {
        this.modoTransporte = modoTransporte;
    }

    public void setTiempo(double tiempo) {
        this.tiempo = tiempo;
    }

    @Override
    public String toString() {
        return "ElementoRutaMultimodal{" +
                "\nmodoTransporte=" + modoTransporte +
                "\n, tiempo=" + tiempo +
                "\n, distancia=" + distancia +
                "\n, geometrias='" + geometrias + '\'' +
                "\n, indicacion='" + indicacion + '\'' +
                "\n}";
    }

    public ElementoRutaMultimodal(OpcionesRuta.ModoTransporte modoTransporte) {
        this.modoTransporte = modoTransporte;
    }
}
