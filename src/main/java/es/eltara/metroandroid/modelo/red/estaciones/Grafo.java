package es.eltara.metroandroid.modelo.red.estaciones;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Stack;

import es.eltara.metroandroid.modelo.trayectos.Trayecto;

/**
 * Route graph with two parallel adjacency matrices, distancias and transbordos. Row and column i
 * always mean nodos.get(i), so nodos must not be reordered or resized once the matrices exist.
 */
public class Grafo {

    // Datos miembro
    private List<NodoRuta> nodos;
    /**
     * Settled nodes of the latest Dijkstra run. Both Dijkstra methods share it, each search
     * replaces it, and the route reconstruction clears it.
     */
    private List<NodoRuta> nodosProcesados = null;
    private int[][] distancias;
    private int[][] transbordos;
    /**
     * Value in transbordos that marks an arc as a line change.
     */
    public static final int ARCO_TRANSBORDO = 1;

    public Grafo() {
        super();
        this.nodos = new ArrayList<NodoRuta>();
    }

    /*
     * El algoritmo de Dijkstra es un algoritmo para la determinación del camino mínimo dado un vértice origen al resto de los vértices en un grafo dirigido y con pesos en cada arista.
     * El algoritmo sirve para encontrar los caminos mínimos desde un vértice origen al resto de vértices en un grafo dirigido y ponderado.
     */
    private Trayecto encontrarRutaMinimaDijkstra(NodoRuta origen, NodoRuta destino, int tipoRuta) {
        // Se aplica el algoritmo desde origen
        encontrarRutaMinimaDijkstra(origen, tipoRuta);
        // Se comprueba si el destino ha sido alcanzado
        NodoRuta nodoABuscar = new NodoRuta(destino.getId());
        // The destination counts as reached when a node with its id was settled, since NodoRuta
        // equality compares ids only.
        if(this.nodosProcesados == null || this.nodosProcesados.contains(nodoABuscar)) {
        	// Se reconstruye la ruta encontrada
        	Trayecto ruta = new Trayecto();
        	List<NodoRuta> recorrido = new ArrayList<NodoRuta>();
        	// Takes the settled copy, which carries the accumulated costs and the procedencia
        	// chain, rather than the destino passed in.
        	NodoRuta actual = this.nodosProcesados.get(this.nodosProcesados.indexOf(nodoABuscar));
        	// Guardamos el cálculo de costo
        	if(actual != null){
        		ruta.setCosteEstaciones(actual.getDistancia());
        		ruta.setCosteTransbordos(actual.getTransbordos());
        		ruta.setTiempoSimulado(actual.getTiempoSimulado());
        	}
			// Rellenamos el recorrido
			// Insertamos los elementos en orden inverso
			Stack<NodoRuta> nodosRecorrido = new Stack<NodoRuta>();
			// Follows procedencia back to the origin copy, whose procedencia is null. The stack
			// reverses this chain so that recorrido runs from origin to destination.
			while( actual != null ) {
				nodosRecorrido.add(actual);
				actual = actual.getProcedencia();
			}
			// Los sacamos en el orden correcto
			while( !nodosRecorrido.isEmpty() ) {
				recorrido.add(nodosRecorrido.pop());
			}
			ruta.setRecorrido(recorrido);
			// Cleared after every search, whether or not the destination was reached.
			this.nodosProcesados=null;
        	return ruta;
        } else {
			this.nodosProcesados=null;
        	// No hay ruta posible desde origen a destino
        	Log.e("rutasapp", "Nodo no alcanzable");
        	return null;
        }
    }

    /*
     *  Only for testing purposes: print content to the log
     */
    private void printCola(Queue<NodoRuta> cola) {
    	NodoRuta nodo214 = new NodoRuta(214); 
    	NodoRuta nodo285 = new NodoRuta(285); 
    	NodoRuta nodo59 = new NodoRuta(59); 
    	if(cola.contains(nodo214) || cola.contains(nodo285) || cola.contains(nodo59))
    	{
    		Log.i("COLA", "Inicio cola");
	        for(NodoRuta nodo : cola) {
	        	Log.i("COLA", nodo.toString());
	        }
    	}
       
    }
    
    /**
     * Picks one candidate route by tipo. 2131886684 means fewest stations, then fewest transfers.
     * 2131886685 means fewest transfers, then fewest stations. 2131886683 means lowest simulated
     * time, then fewest transfers. Any other tipo gives null.
     */
    private Trayecto seleccionarMejorRuta(Trayecto[] rutas, int tipo) {
        Trayecto result = null;
        int costeEstaciones = Integer.MAX_VALUE;
        int costeTransbordos = Integer.MAX_VALUE;
        // All limits start at Integer.MAX_VALUE, so any route with a smaller cost replaces them.
        double tiempoSimulado = Integer.MAX_VALUE;
        if(rutas != null) {
            for(Trayecto ruta : rutas) {
            	// Prioridad por número de estaciones
            	if(tipo == 2131886684) {
                    // Primero menor coste
                    if(ruta.getCosteEstaciones() < costeEstaciones || ruta.getCosteEstaciones() == costeEstaciones && ruta.getCosteTransbordos() < costeTransbordos) {
                    	costeEstaciones = ruta.getCosteEstaciones();
                    	costeTransbordos = ruta.getCosteTransbordos();
                        tiempoSimulado = ruta.getTiempoSimulado();
                    	result = ruta;
                    }            		
            	// Prioridad por número de transbordos
            	} else if(tipo == 2131886685) {
                    // Primero menos transbordos
                    if(ruta.getCosteTransbordos() < costeTransbordos || ruta.getCosteTransbordos() == costeTransbordos && ruta.getCosteEstaciones() < costeEstaciones) {
                    	costeTransbordos = ruta.getCosteTransbordos();
                    	costeEstaciones = ruta.getCosteEstaciones();
                    	tiempoSimulado = ruta.getTiempoSimulado();
                    	result = ruta;
                    }            		            		
            	// Prioridad por tiempo simulado
            	} else if (tipo == 2131886683) {
                    // Menor tiempo simulado
                    if (ruta.getTiempoSimulado() < tiempoSimulado || ruta.getTiempoSimulado() == tiempoSimulado && ruta.getCosteTransbordos() < costeTransbordos) {
                        costeEstaciones = ruta.getCosteEstaciones();
                        costeTransbordos = ruta.getCosteTransbordos();
                        tiempoSimulado = ruta.getTiempoSimulado();
                        result = ruta;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Arcs are symmetric: both directions get the same distance and transfer value. The call does
     * nothing if the matrices are not built yet or either id is missing from nodos.
     */
    public void agregarRuta(int idOrigen, int idDestino, int dist, int trb) {
        if(this.distancias != null && this.transbordos != null) {
            // Obtenemos las posiciones en la matriz
            int posOrigen = posicionNodo(idOrigen);
            int posDestino = posicionNodo(idDestino);
            if(posOrigen >= 0 && posDestino >= 0) {
                this.distancias[posOrigen][posDestino] = dist;
                this.distancias[posDestino][posOrigen] = dist;
                this.transbordos[posOrigen][posDestino] = trb;
                this.transbordos[posDestino][posOrigen] = trb;
            }
        }
    }

    public boolean esTransbordo(NodoRuta origen, NodoRuta destino) {
        boolean result = false;
        if(origen != null && destino != null) {
            int posOrigen = posicionNodo(origen.getId());
            int posDestino = posicionNodo(destino.getId());
            int val = this.transbordos[posOrigen][posDestino];
            result = (val == ARCO_TRANSBORDO);
        }
        return result;
    }

    public NodoRuta getNodo(int idEstacion, String idLinea) {
    	NodoRuta result = null;
    	if(this.nodos != null) {
    		for(NodoRuta nodo : this.nodos) {
    			if(nodo.getIdEstacion() == idEstacion && nodo.getIdLinea().equals(idLinea)) {
    				result = nodo;
    				break;
    			}
    		}
    	}
    	return result;
    }
    
    public List<NodoRuta> getNodos() {
        return this.nodos;
    }

    /**
     * Builds each matrix once, sized to the node count at that moment. Later calls keep the
     * existing matrices, so nodos must be complete before this call, and agregarRuta only works
     * after it.
     */
    public void inicializarGrafo() {
        // Matriz de distancias
        if(this.distancias == null && this.nodos != null) {
            // A 0 in distancias means there is no arc, so every real connection needs a non-zero
            // distance.
            this.distancias = new int[this.nodos.size()][this.nodos.size()];
        }
        // Matriz de transbordos
        if(this.transbordos == null && this.nodos != null) {
            this.transbordos = new int[this.nodos.size()][this.nodos.size()];
        }
    }

    /**
     * Returns every node whose idEstacion matches. The list is empty when none match and null only
     * when nodos is null.
     */
    public List<NodoRuta> obtenerNodosEstacion(int idEstacion) {
        List<NodoRuta> result = null;
        if(this.nodos != null) {
            result = new ArrayList<NodoRuta>();
            for(NodoRuta nodo : this.nodos) {
                if(nodo.getIdEstacion() == idEstacion) {
                    result.add(nodo);
                }
            }
        }
        return result;
    }

    /**
     * Runs one Dijkstra search for each pair of origin and destination nodes and keeps the best
     * route by tipoRuta. For example, 2 origin nodes and 3 destination nodes give 6 searches.
     */
    public Trayecto obtenerRutaRecomendada(Estacion origen, Estacion destino, int tipoRuta) {
        Trayecto result = null;
        List<NodoRuta> nodosOrigen = obtenerNodosEstacion(origen.getId());
        List<NodoRuta> nodosDestino = obtenerNodosEstacion(destino.getId());
        if(nodosOrigen != null && nodosDestino != null) {
            // Se buscan todas las rutas minimas entre todas las posibles combinaciones de nodos origen-destino
            Trayecto[] rutas = new Trayecto[nodosOrigen.size()*nodosDestino.size()];
            int pos = 0;
            for(NodoRuta nodoOrig : nodosOrigen) {
                for(NodoRuta nodoDest : nodosDestino) {
                    Trayecto ruta = encontrarRutaMinimaDijkstra(nodoOrig, nodoDest, tipoRuta);
                    if(ruta != null) {
                        rutas[pos] = ruta;
                        pos++;
                    }   
                }
            }
            // Selección de la mejor ruta: seleccionamos la ruta con menor coste
            result = seleccionarMejorRuta(Arrays.copyOf(rutas, pos), tipoRuta);
        }
        if(result != null) {
        	result.obtenerCosteEstacionesYTransbordos(this);
        }
        return result;
    }

    /**
     * Position of the node in nodos, which is also its row and column in both matrices. Returns -1
     * when the id is absent.
     */
    public int posicionNodo(int idNodo) {
        int result = -1;
        int pos = 0;
        if(this.nodos != null) {
            for(NodoRuta nodo : this.nodos) {
                if(nodo.getId() == idNodo) {
                    result = pos;
                    break;
                }
                pos++;
            }
        }
        return result;
    }

    public void setNodos(List<NodoRuta> nodos) {
        this.nodos = nodos;
    }

    public NodoRuta getNodo(int idNodo) {
        NodoRuta result = null;
    	if(this.nodos != null) {
    		for(NodoRuta nodo : this.nodos) {
    			if(nodo.getId() == idNodo) {
    				result = nodo;
    				break;
    			}
    		}
    	}
    	return result;
    }    
    
    
    /*
     * Algoritmo de Dijkstra para rutas mínimas.
     * 
     * PIES: Un camino en un grafo dirigido y con pesos no negativos es la suma de los pesos de los arcos de este camino.
     * Un camino con un peso mínimo entre cualquier otro camino entre 2 vértices es conocido como el camino más corto.
     * 
     * Para encontrar el camino más corto entre el vértice origen al resto, el algoritmo de Dijkstra mantiene un conjunto de vértices visitados, cuyas distancias mínimas a origen son conocidas.
     * Al principio el único vértice conocido es el vértice origen, con distancia 0.
     * En cada paso del algoritmo, sea S el conjunto de los vértices cuyas distancias mínimas a origen son conocidas en ese momento.
     * Siendo u un vértice que no está en S, D[v] será igual a la distancia mínima de v al vértice origen, cuyos vértices adyacentes pertenecen a S, esto es, cuyos vértices intermedios se mantienen en S.
     */
    private void encontrarRutaMinimaDijkstra(NodoRuta origen, int tipoRuta) {

        // Comprobamos que el nodo origen está inicializado
        if(origen != null) {
            // Cola con prioridad (los elementos con más baja prioridad se obtienen primero, utilizando comparación)
            PriorityQueue<NodoRuta> cola = new PriorityQueue<NodoRuta>();
            // Comenzamos encolando el nodo origen, con nodo procedencia null para marcar que es origen, lógicamente
            // Clono el nodo origen para mantener la información del que me pasan por parámetro
            NodoRuta nuevoOrigen = new NodoRuta(origen.getId(), origen.getIdLinea(), origen.getIdEstacion(), origen.getTipoComparacion(), origen.getIdMatriz());
            // The origin copy starts with zero distance, zero transfers and no procedencia, so the
            // costs of every path are counted from it.
            this.nodosProcesados = new LinkedList<NodoRuta>();
            cola.add(nuevoOrigen);
            // Recogemos los nodos encolados uno a uno
            while(!cola.isEmpty()) {
                // extraemos el primer nodo primero (ya que cada vez que se introduce un nodo nuevo la cola se reordena según prioridades)
                // Este nodo tiene el camino mínimo desde origen
                NodoRuta nodoProcesado = cola.poll();
                // Añadimos nodoProcesado como nodo visitado
                this.nodosProcesados.add(nodoProcesado);
                // recorremos los arcos de ese nodo (destinos posibles)
                int posicion = posicionNodo(nodoProcesado.getId());
                // Scans the whole matrix row for each settled node, because the graph has no
                // adjacency lists.
                for(int i=0; i<this.distancias[posicion].length; i++) {
                    // si hay un arco hacia cada nodo
                    if(this.distancias[posicion][i] != 0) {
                        // Si el nodo no ha sido visitado se encolará
                        if(!this.nodosProcesados.contains(this.nodos.get(i))) {
                            // Calculamos el coste total del camino que tendría el nodo destino si se creara en este momento
                            int idEstacion = this.nodos.get(i).getId();
                            String linea = this.nodos.get(i).getIdLinea();
                            int idEst = this.nodos.get(i).getIdEstacion();
                            // Costs accumulate along the path. For example, a parent at distance 5
                            // with 1 transfer, plus an arc of 2 with transfer value 1, gives 7 and
                            // 2, which is a simulated time of 7 + 2 × 1.5 = 10.0.
                            int distancia = nodoProcesado.getDistancia() + this.distancias[posicion][i];
                            int transbordos = nodoProcesado.getTransbordos() + this.transbordos[posicion][i];
                            int idMatriz = this.nodos.get(i).getIdMatriz();
                            // The new node compares by tipoRuta, so the queue orders it by the
                            // chosen criterion. procedencia links it back for path reconstruction.
                            NodoRuta nuevoNodoDestino = new NodoRuta(idEstacion, linea, idEst, distancia, transbordos, nodoProcesado, tipoRuta,idMatriz);
                            nuevoNodoDestino.actualizarTiempoSimulado();
                            
                            // Comprobamos si ya está en la cola, en cuyo caso comprobamos si su peso es más bajo que el existente
                            if(cola.contains(nuevoNodoDestino)) {
                                // Vemos si ese nodo de la cola tiene más coste
                                NodoRuta mismoNodo = null;
                                // The queued entry is found by id. It is replaced only when the
                                // new path is strictly better under tipoRuta's criterion.
                                // PriorityQueue has no way to lower a key in place, so removing
                                // and re-adding is what restores the order.
                                Iterator<NodoRuta> iterator = cola.iterator();
                                while(iterator.hasNext()) {
                                    mismoNodo = iterator.next();
                                    if(mismoNodo.getId() == nuevoNodoDestino.getId()) {
                                        if(tipoRuta == 2131886685) {
                                            if(mismoNodo.getTransbordos() > nuevoNodoDestino.getTransbordos() || (mismoNodo.getTransbordos() == nuevoNodoDestino.getTransbordos() && mismoNodo.getDistancia() > nuevoNodoDestino.getDistancia())) { 
                                                // The loop breaks straight after the queue changes,
                                                // because continuing with this iterator after
                                                // remove/add would be invalid.
                                                cola.remove(mismoNodo);
                                                cola.add(nuevoNodoDestino);
                                                break;
                                            }    
                                        } else if(tipoRuta == 2131886684) {
                                            if (mismoNodo.getDistancia() > nuevoNodoDestino.getDistancia() || (mismoNodo.getDistancia() == nuevoNodoDestino.getDistancia() && mismoNodo.getTransbordos() > nuevoNodoDestino.getTransbordos())) {
                                                cola.remove(mismoNodo);
                                                cola.add(nuevoNodoDestino);
                                                break;
                                            }
                                        } else if(tipoRuta == 2131886683) {
                                            if (mismoNodo.getTiempoSimulado() > nuevoNodoDestino.getTiempoSimulado() || (mismoNodo.getTiempoSimulado() == nuevoNodoDestino.getTiempoSimulado() && mismoNodo.getTransbordos() > nuevoNodoDestino.getTransbordos())) {
                                                cola.remove(mismoNodo);
                                                cola.add(nuevoNodoDestino);
                                                break;
                                            }
                                        }
                                    }
                                }
                            // Si no, lo incluimos
                            } else {
                                cola.add(nuevoNodoDestino);
                            }
                        }
                    }
                }
            }
        }
    }
}
