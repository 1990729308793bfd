/*
 * Models one public-transport trip through the station graph: its ordered list of route nodes,
 * origin and destination stations, station and transfer counts, ride, walking and total times in
 * seconds, and a Billete field. Times arrive through setters, while
 * obtenerCosteEstacionesYTransbordos derives the two counts from the node list and a Grafo, so it
 * must run after setRecorrido and before those counts are read. Trips order and compare by total
 * time, and toString builds a multi-line summary with station names looked up in a NetworkInfo2.
 */
package es.eltara.metroandroid.modelo.trayectos;

import java.util.List;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.modelo.red.estaciones.Grafo;
import es.eltara.metroandroid.modelo.red.estaciones.NodoRuta;
import app.network.NetworkInfo2;


public class Trayecto implements Comparable{

    /** Ids de los distintos tipos de trayecto que se pueden obtener **/
    public static final int ID_TIPO_TRAYECTO_MAS_RAPIDA = R.string.correspondencia_detalles_ruta_mas_rapida;
    public static final int ID_TIPO_TRAYECTO_MENOR_LONGITUD = R.string.correspondencia_detalles_ruta_mas_corta;
    public static final int ID_TIPO_TRAYECTO_MENOS_TRANSBORDOS = R.string.correspondencia_detalles_ruta_menos_trasbordos;

    private static final int DIVISOR_HORAS = 3600;
    private static final int DIVISOR_MINUTOS = 60;



    /**
     * Whole hours in t seconds; 3725 gives 1.
     */
    public static int getHoras(int t){
        return t / DIVISOR_HORAS;
    }

    /**
     * Minutes left after removing whole hours; 3725 leaves 125 seconds, which gives 2.
     */
    public static int getMinutos(int t){
        return (t % DIVISOR_HORAS) / DIVISOR_MINUTOS;
    }

    /**
     * Total whole minutes with no hour split, so 3725 gives 62 rather than 2.
     */
    public static int getMinutosAPie(int t){
        return t / DIVISOR_MINUTOS;
    }

    /**
     * Seconds left after hours and minutes, the same as t % 60; 3725 gives 5.
     */
    public static int getSegundos(int t){
        return (t % DIVISOR_HORAS) % DIVISOR_MINUTOS;
    }

    /** Si true la estacion de origen no se contará en la distancia del trayecto */
    private static final boolean DESCARTAR_ESTACION_ORIGEN_EN_RECUENTO = true;

    /** Numero de transbordos del trayecto */
    protected int costeTransbordos = 0;

    /** Distancia del trayecto */
    protected int costeEstaciones = 0;

    /** Tiempo de recorrido en segundos */
    protected int tiempoRecorrido  = 0;

    /** Tiempo simulado en el grafo */
    protected double tiempoSimulado = 0;

    /** Tiempo a pie en segundos */
    protected int tiempoAPie;
    /**
     * Walking time split into the leg from the start point and the leg to the end point; toString
     * formats both as seconds, like tiempoAPie.
     */
    protected int tiempoAPieDesdeOrigen;
    protected int tiempoAPieHastaDestino;

    /** Tiempo total del trayecto en segundos */
    protected int tiempoTotal = 0;

    /** Recorrido a realizar en el trayecto */
    protected List<NodoRuta> recorrido = null;

    /** Estación de origen del trayecto */
    private Estacion2 origen;

    /** Estación de destino del trayecto */
    private Estacion2 destino;

    /** Billete asignado al trayecto */
    protected Billete billete;

    /**
     * Orders trips by ascending tiempoTotal, so sorting a list puts the fastest first; a null
     * argument compares as equal.
     */
    public int compareTo(Trayecto t){
        if( t != null){
            int thisTiempo = this.getTiempoTotal();
            int otherTiempo = t.getTiempoTotal();
            return thisTiempo < otherTiempo ? -1 : (thisTiempo == otherTiempo ? 0 : 1);
        }
        return 0;
    }

    @Override
    public int compareTo(Object another) {
        // Casts the raw argument, so passing anything but a Trayecto throws ClassCastException.
        return  compareTo((Trayecto) another);
    }

    public boolean contiene(NodoRuta idEstacion) {
        // Relies on List.contains, and so on NodoRuta's equals; a null list or a null node gives
        // false.
        return ( recorrido != null && idEstacion != null && recorrido.contains(idEstacion));
    }

    public boolean equals(Trayecto t){
        // Matches compareTo: two trips count as equal whenever their total times match, whatever
        // their routes.
        return (t == null) ? false : ( this.getTiempoTotal() == t.getTiempoTotal());
    }

    public boolean esVacia(){
        // A route that was never set counts as empty, just like an empty list.
        return ( recorrido == null ? true : recorrido.isEmpty());
    }

    public int getCosteEstaciones() {
        return costeEstaciones;
    }

    public int getCosteTransbordos() {
        return costeTransbordos;
    }

    public Estacion2 getDestino() {
        return destino;
    }

    public int getNumeroEstacionesRecorrido() {
        // Returns the same counter as getCosteEstaciones.
        return costeEstaciones;
    }

    public Estacion2 getOrigen() {
        return origen;
    }

    public List<NodoRuta> getRecorrido() {
        return recorrido;
    }

    public int getTiempoAPie() {
        return tiempoAPie;
    }

    public int getTiempoAPieDesdeOrigen() {
        return tiempoAPieDesdeOrigen;
    }

    public int getTiempoAPieHastaDestino() {
        return tiempoAPieHastaDestino;
    }

    public int getTiempoRecorrido() {
        return tiempoRecorrido;
    }

    public double getTiempoSimulado() {
        return tiempoSimulado;
    }

    public int getTiempoTotal() {
        return tiempoTotal;
    }

    /**
     * Walks the node list once, counting non-null nodes and asking the graph whether each
     * consecutive pair of non-null nodes is a transfer. With a null list both counters keep their
     * previous values.
     */
    public void obtenerCosteEstacionesYTransbordos(Grafo grafo) {
        NodoRuta ultimaEstacion = null;
        if( recorrido != null) {
            costeEstaciones = 0;
            costeTransbordos = 0;
            for (NodoRuta u : recorrido) {
                // Null nodes are skipped without breaking the chain, so the next node is compared
                // with the last non-null one.
                if (u != null) {
                    costeEstaciones++;
                    if (ultimaEstacion != null)
                        if (grafo.esTransbordo(u, ultimaEstacion)) {
                            costeTransbordos++;
                        }
                    ultimaEstacion = u;
                }
            }

            if( DESCARTAR_ESTACION_ORIGEN_EN_RECUENTO)
                costeEstaciones --;

            // Each transfer removes one station from the count. For five nodes with one transfer:
            // 5, minus the origin gives 4, minus the transfer gives 3 stations and 1 transfer.
            costeEstaciones = costeEstaciones - costeTransbordos;
        }

    }

    public void setCosteEstaciones(int costeEstaciones) {
        this.costeEstaciones = costeEstaciones;
    }

    public void setCosteTransbordos(int costeTransbordos) {
        this.costeTransbordos = costeTransbordos;
    }

    public void setDestino(Estacion2 destino) {
        this.destino = destino;
    }

    public void setOrigen(Estacion2 origen) {
        this.origen = origen;
    }

    public void setRecorrido(List<NodoRuta> recorrido) {
        this.recorrido = recorrido;
    }

    public void setTiempoAPie(int tiempoAPie) {
        this.tiempoAPie = tiempoAPie;
    }

    public void setTiempoAPieDesdeOrigen(int tiempoAPieDesdeOrigen) {
        this.tiempoAPieDesdeOrigen = tiempoAPieDesdeOrigen;
    }

    public void setTiempoAPieHastaDestino(int tiempoAPieHastaDestino) {
        this.tiempoAPieHastaDestino = tiempoAPieHastaDestino;
    }

    public void setTiempoRecorrido(int tiempoRecorrido) {
        this.tiempoRecorrido = tiempoRecorrido;
    }

    public void setTiempoSimulado(double w) {
        this.tiempoSimulado = w;
    }

    public void setTiempoTotal(int tiempoTotal) {
        this.tiempoTotal = tiempoTotal;
    }

    /**
     * Builds the text by string concatenation; a null route yields an empty string, and an empty
     * route prints the times followed by "Recorrido nulo".
     */
    public String toString(NetworkInfo2 redTransporte){
     String descripcion = "";
        if( recorrido != null) {
            // Costes
            descripcion += "Distancia: " + costeEstaciones + "\n";
            descripcion += "Transbordos: " + costeTransbordos + "\n";

            // Tiempo
            descripcion += "Tiempo recorrido: "+ getHoras(tiempoRecorrido) +" horas " + getMinutos(tiempoRecorrido)+ " minutos " + getSegundos(tiempoRecorrido) + " segundos \n";
            descripcion += "Tiempo a pie: "+ getHoras(tiempoAPie) +" horas " + getMinutos(tiempoAPie)+ " minutos " + getSegundos(tiempoAPie) + " segundos \n";
            descripcion += "Tiempo a pie desde el origen: "+ getHoras(tiempoAPieDesdeOrigen) +" horas " + getMinutos(tiempoAPieDesdeOrigen)+ " minutos " + getSegundos(tiempoAPieDesdeOrigen) + " segundos \n";
            descripcion += "Tiempo a pie hasta el destino: "+ getHoras(tiempoAPieHastaDestino) +" horas " + getMinutos(tiempoAPieHastaDestino)+ " minutos " + getSegundos(tiempoAPieHastaDestino) + " segundos \n";
            descripcion += "Tiempo total: "+ getHoras(tiempoTotal) + " horas " + getMinutos(tiempoTotal) + " minutos " + getSegundos(tiempoTotal) + " segundos \n";
            // Simulado
            descripcion += "Tiempo Simulado: " + tiempoSimulado + "\n";
            // Recorrido
            if (recorrido.size() == 0){
                descripcion += "Recorrido nulo";
            } else {
                descripcion += "Recorrido: ";
                for (NodoRuta idEstacion : recorrido) {
                    // Each node's station is looked up by id in the given network, so
                    // redTransporte must be non-null here and must know every id; names are joined
                    // with a hyphen after each one, including the last.
                    descripcion +=  redTransporte.getEstacion(idEstacion.getIdEstacion()).getDescripcion() +  "-";
                }
            }
        }
        return descripcion;
    }
}
