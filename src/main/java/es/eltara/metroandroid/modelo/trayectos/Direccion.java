/*
 * A route step that adds the line, the direction and a platform-change flag to the mode, time,
 * distance, geometry and instruction inherited from ElementoRutaMultimodal. The only constructor
 * requires the transport mode and passes it to the parent. The other fields are set afterwards
 * through setters.
 */
package es.eltara.metroandroid.modelo.trayectos;

public class Direccion extends ElementoRutaMultimodal {
    boolean cambioAnden;
    String idLinea;
    String sentido;

    public String getIdLinea() {
        return idLinea;
    }

    public String getSentido() {
        return sentido;
    }

    public boolean isCambioAnden() {
        return cambioAnden;
    }

    public void setCambioAnden(boolean cambioAnden) {
        this.cambioAnden = cambioAnden;
    }

    public void setIdLinea(String idLinea) {
        this.idLinea = idLinea;
    }

    public void setSentido(String sentido) {
        this.sentido = sentido;
    }

    @Override
    public String toString() {
        // Puts each field on its own line, mixing this class's fields with inherited ones, so logs
        // read as a multi-line block.
        return "Direccion{" +
                "\ncambioAnden=" + cambioAnden +
                "\n, idLinea='" + idLinea + '\'' +
                "\n, sentido='" + sentido + '\'' +
                "\n, modoTransporte=" + modoTransporte +
                "\n, tiempo=" + tiempo +
                "\n, distancia=" + distancia +
                "\n, geometrias='" + geometrias + '\'' +
                "\n, indicacion='" + indicacion + '\'' +
                "\n}";
    }

    public Direccion(OpcionesRuta.ModoTransporte modoTransporte) {
        super(modoTransporte);
    }
}
