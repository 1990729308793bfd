/*
 * One station on one line as a node of the route graph. It carries the running cost of the path
 * that reached it (distancia, transbordos and the derived tiempoSimulado) and a back link to the
 * previous node. Grafo's Dijkstra search creates a fresh node for each arc it relaxes, orders its
 * priority queue with compareTo, and finds nodes in the queue and the visited list through equals,
 * which matches on id alone. Following procedencia from the destination back to null rebuilds the
 * path in reverse.
 */
package es.eltara.metroandroid.modelo.red.estaciones;

public class NodoRuta implements Comparable {
    /**
     * These weights feed actualizarTiempoSimulado: each station step counts 1 and each transfer
     * counts 1.5.
     */
    private static final double TIEMPO_SIMULADO_TRANSBORDO = 1.5;
    private static final int TIEMPO_SIMULADO_ESTACION = 1;

    // Datos miembro
    private int id;
    private String idLinea;
    private int idEstacion;
    /**
     * Points to the node this one was reached from; null marks the origin of the path.
     */
    private NodoRuta procedencia;
    private int distancia;
    private int transbordos;
    /**
     * Chooses the cost ordering used by compareTo; any value other than 2131886685 or 2131886684
     * falls through to ordering by tiempoSimulado.
     */
    private int tipoComparacion;
    private double tiempoSimulado;
    private int idMatriz;


    public NodoRuta() {
        super();
        this.procedencia = null;
        // La distancia con el nodo origen inicialmente se fija al máximo valor posible para un entero
        this.distancia = Integer.MAX_VALUE;
        this.tiempoSimulado = Double.MAX_VALUE;
        // Número de transbordos con el nodo origen
        this.transbordos = 0;
        // Comparación por tiempo simulado
        this.tipoComparacion = 2131886683;
    }
    
    /**
     * Builds a lookup key: equals reads only id, so a node with just the id set can be passed to
     * contains or indexOf to find the real node.
     */
    public NodoRuta(int nodo) {
        this(nodo, null, 0, 0, 0, null, 2131886683,0);
    }

    /**
     * tiempoSimulado is recomputed from distancia and transbordos at the end, so the MAX_VALUE
     * assignment above never survives construction.
     */
    public NodoRuta(int nodo, String linea, int idest, int dstnc, int trbs, NodoRuta procdc, int tipoComparacion, int idMatriz) {
        // El tiempo simulado inicialmente se fija al máximo valor posible
        this.tiempoSimulado = Double.MAX_VALUE;
        this.id = nodo;
        this.idLinea = linea;
        this.idEstacion = idest;
        this.distancia = dstnc;
        this.transbordos = trbs;
        this.procedencia = procdc;
        this.tipoComparacion = tipoComparacion;
        this.idMatriz = idMatriz;
        actualizarTiempoSimulado();
    }

    public NodoRuta(int nodo, String linea, int idest, int tipoComparacion, int idMatriz) {
        this(nodo, linea, idest, 0, 0, null, tipoComparacion,idMatriz);
    }

    public NodoRuta(int nodo, String linea, int idest, int idMatriz) {
        this(nodo, linea, idest, 0, 0, null, 2131886683, idMatriz);
    }

    @Override
    public int compareTo(Object o) {
        int result = 0;
        // A null argument compares as equal (0).
        if (o != null) {
            NodoRuta otherNode = (NodoRuta) o;
            // Example: a node with 1 transfer and distance 9 against one with 2 transfers and
            // distance 3 gives 1 - 2 = -1, so the first is polled first despite its longer
            // distance.
            if(this.tipoComparacion == 2131886685) {
                // Comparación primero por transbordos
                result = this.transbordos - otherNode.transbordos;
                // En caso de igualdad entonces por distancia
                if(result == 0) {
                    result = this.distancia - otherNode.distancia;
                }
            } else if(this.tipoComparacion == 2131886684) {
                // Comparación primero por distancia entre estaciones
                result = this.distancia - otherNode.distancia;
                // En caso de igualdad entonces por transbordos
                if(result == 0) {
                    result = this.transbordos - otherNode.transbordos;
                }
            } else {
                // Comparación primero por tiempo simulado
                result = Double.compare(this.tiempoSimulado, otherNode.tiempoSimulado);
                // En caso de igualdad entonces por transbordos
                if (result == 0) {
                    result = this.transbordos - otherNode.transbordos;
                }
            }
        }
        return result;
    }
    
    public boolean equals(Object other) {
    	// Line, station, and all path costs are ignored, so two nodes reached by different paths
    	// count as the same node.
    	return (((NodoRuta)other).id == this.id); 
    }

    public int getDistancia() {
        return this.distancia;
    }

    public int getId() {
        return id;
    }

    public int getIdEstacion() {
        return this.idEstacion;
    }

    public String getIdLinea() {
        return this.idLinea;
    }
    
    public int getIdMatriz() {
        return this.idMatriz;
    }


    public NodoRuta getProcedencia() {
        return this.procedencia;
    }

    public double getTiempoSimulado() {
        return this.tiempoSimulado;
    }

    public int getTipoComparacion() {
        return this.tipoComparacion;
    }

    public int getTransbordos() {
        return this.transbordos;
    }

    public void setDistancia(int distance) {
        this.distancia = distance;
    }

    public void setId(int nodo) {
        this.id = nodo;
    }

    public void setIdEstacion(int idest) {
        this.idEstacion = idest;
    }

    public void setIdLinea(String linea) {
        this.idLinea = linea;
    }

    public void setIdMatriz(int idMatriz) {
        this.idMatriz = idMatriz;
    }

    public void setProcedencia(NodoRuta procedencia) {
        this.procedencia = procedencia;
    }

    public void setTiempoSimulado(double time) {
        this.tiempoSimulado = time;
    }

    public void setTipoComparacion(int tipoComparacion) {
        this.tipoComparacion = tipoComparacion;
    }

    public void setTransbordos(int trasbordos) {
        this.transbordos = trasbordos;
    }

    public String toString() {
        String result = "Id:" + this.id;
        result = result + " - idLinea:" + this.idLinea;
        result = result + " - idEstacion:" + this.idEstacion;
        result = result + " - idMatriz:" + this.idMatriz;
        return result;
    }
    
    
    /** Actualiza el tiempo de viaje para la prioridad por tiempo simulado
     */
    public void actualizarTiempoSimulado()  {
        // Example: distancia 5 and transbordos 2 give 5 * 1 + 2 * 1.5 = 8.0; it must be called
        // again after distancia or transbordos change.
        this.tiempoSimulado = (this.distancia * TIEMPO_SIMULADO_ESTACION) + (this.transbordos * TIEMPO_SIMULADO_TRANSBORDO);
    }
    
}
