/*
 * Describes one node of a multimodal route: a stop with its id, name, access, line and direction,
 * an optional associated metro station, and an optional list of metro route nodes for the stretch
 * it covers. Apart from toString, it is a plain holder whose fields are set after construction
 * through setters. The list and station are stored by reference. toString builds a single-line
 * summary and appends the stretch and station details only when they are present.
 */
package es.eltara.metroandroid.modelo.trayectos;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.NodoRuta;
import es.eltara.metroandroid.modelo.red.estaciones.Servicio;

import java.util.List;

public class NodoMultimodal {
    String acceso;
    boolean cambioAnden;
    Estacion estacionMetroAsociada;
    String geometrias;
    String idLinea;
    String idParada;
    protected OpcionesRuta.ModoTransporte modoTransporte;
    String nombreParada;
    String sentido;
    /**
     * May be null or empty. toString treats both cases the same and then prints no tramo section.
     */
    List<NodoRuta> tramoNodosMetro;

    public String getAcceso() {
        return acceso;
    }

    public Estacion getEstacionMetroAsociada() {
        return estacionMetroAsociada;
    }

    public String getGeometrias() {
        return geometrias;
    }

    public String getIdLinea() {
        return idLinea;
    }

    public String getIdParada() {
        return idParada;
    }

    public OpcionesRuta.ModoTransporte getModoTransporte() {
        return modoTransporte;
    }

    public String getNombreParada() {
        return nombreParada;
    }

    public String getSentido() {
        return sentido;
    }

    public List<NodoRuta> getTramoNodosMetro() {
        return tramoNodosMetro;
    }

    public boolean isCambioAnden() {
        return cambioAnden;
    }

    public void setAcceso(String acceso) {
        this.acceso = acceso;
    }

    public void setCambioAnden(boolean cambioAnden) {
        this.cambioAnden = cambioAnden;
    }

    public void setEstacionMetroAsociada(Estacion estacionMetroAsociada) {
        this.estacionMetroAsociada = estacionMetroAsociada;
    }

    public void setGeometrias(String geometrias) {
        this.geometrias = geometrias;
    }

    public void setIdLinea(String idLinea) {
        this.idLinea = idLinea;
    }

    public void setIdParada(String idParada) {
        this.idParada = idParada;
    }

    public void setModoTransporte(OpcionesRuta.ModoTransporte modoTransporte) {
        this.modoTransporte = modoTransporte;
    }

    public void setNombreParada(String nombreParada) {
        this.nombreParada = nombreParada;
    }

    public void setSentido(String sentido) {
        this.sentido = sentido;
    }

    public void setTramoNodosMetro(List<NodoRuta> tramoNodosMetro) {
        this.tramoNodosMetro = tramoNodosMetro;
    }

    @Override
    public String toString() {
        String result = "NodoMultimodal{" +
                "modoTransporte=" + modoTransporte +
                ", idParada='" + idParada + '\'' +
                ", nombreParada='" + nombreParada + '\'' +
                ", acceso='" + acceso + '\'' +
                ", cambioAnden=" + cambioAnden +
                ", idLinea='" + idLinea + '\'' +
                ", sentido='" + sentido + '\'' +
                ", geometrias='" + geometrias + '\'';
        // Nodes are joined with a comma after each one, including the last, before the closing
        // bracket. A null entry is written as "nodo nulo" instead of calling toString on it.
        // Example: nodes A, null and B give ", tramo[A,nodo nulo,B,]".
        if (tramoNodosMetro != null && tramoNodosMetro.size() > 0) {
            result += ", tramo[";
            for (NodoRuta nodoRuta : tramoNodosMetro) {
                if (nodoRuta != null) {
                    result += nodoRuta.toString() + ",";
                } else {
                    result += "nodo nulo" + ",";
                }
            }
            result += "]";
        }
        // For the station, only its description is printed, not its own toString. A services list
        // follows, built the same way with a comma after each entry, and it is skipped when the
        // list is null or empty.
        if (estacionMetroAsociada != null) {
            result += ", estacion=" + estacionMetroAsociada.getDescripcion();
            if (estacionMetroAsociada.getServicios() != null && estacionMetroAsociada.getServicios().size() > 0) {
                result += ", servicios[";
                for (Servicio servicio : estacionMetroAsociada.getServicios()) {
                    result += servicio.toString() + ",";
                }
                result += "]";
            }
        }
        result += '}';
        return result;
    }
}
