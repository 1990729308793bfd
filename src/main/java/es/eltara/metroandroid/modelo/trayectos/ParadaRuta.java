/*
 * A stop on a route: its id, name and access, and whether it is an intermediate stop, plus the
 * mode, time, distance, geometry and instruction inherited from ElementoRutaMultimodal. The mode
 * is fixed through the only constructor, and every other field is set afterwards through setters.
 */
package es.eltara.metroandroid.modelo.trayectos;

public class ParadaRuta extends ElementoRutaMultimodal {
    String acceso;
    String idParada;
    String nombreParada;
    /**
     * A plain boolean, so it stays false until the setter is called.
     */
    boolean paradaIntermediaEnRuta;

    public String getAcceso() {
        return acceso;
    }

    public String getIdParada() {
        return idParada;
    }

    public String getNombreParada() {
        return nombreParada;
    }

    public boolean isParadaIntermediaEnRuta() {
        return paradaIntermediaEnRuta;
    }

    public void setAcceso(String acceso) {
        this.acceso = acceso;
    }

    public void setIdParada(String idParada) {
        this.idParada = idParada;
    }

    public void setNombreParada(String nombreParada) {
        this.nombreParada = nombreParada;
    }

    public void setParadaIntermediaEnRuta(boolean paradaIntermediaEnRuta) {
        this.paradaIntermediaEnRuta = paradaIntermediaEnRuta;
    }

    @Override
    public String toString() {
        // The label reads Parada rather than the class name. Each field starts on a new line, with
        // the stop's own fields first and the inherited ones after them.
        return "Parada{" +
                "\nidParada='" + idParada + '\'' +
                "\n, nombreParada='" + nombreParada + '\'' +
                "\n, acceso='" + acceso + '\'' +
                "\n, paradaIntermediaEnRuta=" + paradaIntermediaEnRuta +
                "\n, modoTransporte=" + modoTransporte +
                "\n, tiempo=" + tiempo +
                "\n, distancia=" + distancia +
                "\n, geometrias='" + geometrias + '\'' +
                "\n, indicacion='" + indicacion + '\'' +
                "\n}";
    }

    public ParadaRuta(OpcionesRuta.ModoTransporte modoTransporte) {
        super(modoTransporte);
    }
}
