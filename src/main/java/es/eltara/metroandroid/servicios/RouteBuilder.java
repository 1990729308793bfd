/*
 * Converts computed routes into ordered lists of NodoMultimodal legs for display and fills in
 * station details. construirTrayecto runs the raw ElementoRutaMultimodal elements through five
 * steps in order: mergeAccesos, insertarCambiosLinea, a pass that merges walking segments into
 * TramoPie objects, expandirTransbordos and cargarServiciosEstaciones. construirItinerario instead
 * groups NodoRuta graph nodes by line. Both rely on the network obtained from ServiceLocator and
 * attach service lists to its Estacion objects, which are shared and changed in place. Remote
 * requests for stations and intermediate stops go through ConnectionUtils and are skipped when no
 * network is available; the remaining members are time, date and coordinate helpers.
 */
package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import geojson.Coordenada;
import geojson.GeoJsonParser;
import geojson.Ruta;
import app.network.NetworkInfo2;
import app.parser.DirectionsParser;
import app.parser.KeyListParser;
import app.parser.ResourceHelper;
import app.media.DateUtils;
import app.media.LocationFinder;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.modelo.red.estaciones.NodoRuta;
import es.eltara.metroandroid.modelo.red.estaciones.Servicio;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.modelo.trayectos.Direccion;
import es.eltara.metroandroid.modelo.trayectos.ElementoRutaMultimodal;
import es.eltara.metroandroid.modelo.trayectos.NodoMultimodal;
import es.eltara.metroandroid.modelo.trayectos.ParadaRuta;
import es.eltara.metroandroid.modelo.trayectos.RutaMultimodal;
import es.eltara.metroandroid.modelo.trayectos.TramoPie;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta.ModoTransporte;
import es.eltara.metroandroid.modelo.trayectos.Trayecto;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Declared abstract and holding only static members, so it is used through the class itself rather
 * than through instances.
 */
public abstract class RouteBuilder {
	
	/**
	 * Station ids treated as transfer stations by isParadaTransbordo. The expansion methods pair
	 * 519 with 304 and 211 with 308; an id added here changes their output only if those switches
	 * also handle it.
	 */
	private final static int[] ESTACIONES_TRANSBORDO = new int[]{519,304,211,308};
	
	/**
	 * Base64-encoded URL template, decoded as ISO-8859-1 on every fetchEstacionById call; the
	 * decoded text carries a ### placeholder that receives the station id.
	 */
	private static final String ENCODED_RUTA = "aHR0cHM6Ly9naXNzZXJ2ZXIubWV0cm9tYWRyaWQubmV0L2FyY2dpcy9yZXN0L3NlcnZpY2VzL1J1dGFzL0VzdGFjaW9uZXNPcmlnZW5SdXRhcy9NYXBTZXJ2ZXIvMC9xdWVyeT93aGVyZT1pZEVzdGFjaW9uKyUzRCsjIyMmdGV4dD0mb2JqZWN0SWRzPSZ0aW1lPSZnZW9tZXRyeT0mZ2VvbWV0cnlUeXBlPWVzcmlHZW9tZXRyeUVudmVsb3BlJmluU1I9JnNwYXRpYWxSZWw9ZXNyaVNwYXRpYWxSZWxJbnRlcnNlY3RzJnJlbGF0aW9uUGFyYW09Jm91dEZpZWxkcz0qJnJldHVybkdlb21ldHJ5PXRydWUmcmV0dXJuVHJ1ZUN1cnZlcz1mYWxzZSZtYXhBbGxvd2FibGVPZmZzZXQ9Jmdlb21ldHJ5UHJlY2lzaW9uPSZvdXRTUj00MzI2JnJldHVybklkc09ubHk9ZmFsc2UmcmV0dXJuQ291bnRPbmx5PWZhbHNlJm9yZGVyQnlGaWVsZHM9Jmdyb3VwQnlGaWVsZHNGb3JTdGF0aXN0aWNzPSZvdXRTdGF0aXN0aWNzPSZyZXR1cm5aPWZhbHNlJnJldHVybk09ZmFsc2UmZ2RiVmVyc2lvbj0mcmV0dXJuRGlzdGluY3RWYWx1ZXM9ZmFsc2UmcmVzdWx0T2Zmc2V0PSZyZXN1bHRSZWNvcmRDb3VudD0mcXVlcnlCeURpc3RhbmNlPSZyZXR1cm5FeHRlbnRzT25seT1mYWxzZSZkYXR1bVRyYW5zZm9ybWF0aW9uPSZwYXJhbWV0ZXJWYWx1ZXM9JnJhbmdlVmFsdWVzPSZmPWpzb24=";
	
	/**
	 * Base64-encoded endpoint decoded in fetchTramoNodos; each request to it carries the
	 * parameters built by buildParamsRuta.
	 */
	private static final String ENCODED_RUTA_MULTIMODAL = "aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvc2VydmljaW9zL3Jlc3QvY3RtdWx0aS9lc3RhY2lvbmVzVHJhbW8=";
	
	
	/**
	 * Decides whether construirTrayecto emits the pending walk at the current transit node.
	 * Returns true when there is no walk, for any hop between stops named Gran Vía and Sol in
	 * either order, and for walks longer than 5 in LocationFinder.distanceBetween's units. Only a
	 * walk of 5 or less outside that pair returns false, and that walk stays pending.
	 */
	private static boolean isRedundantWalk(TramoPie tramoPie, NodoMultimodal nodo, NodoMultimodal nodoAnterior) {
		if(tramoPie != null) {
			if (isGranViaSolTransfer(nodoAnterior,nodo)) {
				return true;
			}
			float dist = LocationFinder.distanceBetween(tramoPie.getOrigen(), tramoPie.getDestino());
			if(dist <= 5) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Matches the stop name exactly, accent and case included; a null node gives false.
	 */
	private static boolean isGranVia(NodoMultimodal nodo) {
		if(nodo != null) {
			return "Gran Vía".equals(nodo.getNombreParada());
		}
		
		return false;
	}
	
	/**
	 * Same exact-name rule as isGranVia, applied to Sol.
	 */
	private static boolean isSol(NodoMultimodal nodo) {
		if(nodo != null) {
			return "Sol".equals(nodo.getNombreParada());
		}
		
		return false;
	}
	
	/**
	 * Order-insensitive: true for Gran Vía then Sol or Sol then Gran Vía; a null node on either
	 * side gives false through isGranVia and isSol.
	 */
	private static boolean isGranViaSolTransfer(NodoMultimodal nodoAnterior, NodoMultimodal nodo) {
		return (isGranVia(nodoAnterior) && isSol(nodo)) || 
				(isSol(nodoAnterior) && isGranVia(nodo)) ;
	}
	
	/**
	 * True only when a following node exists and both nodes carry a non-empty line id; nodo itself
	 * must be non-null. insertarCambiosLinea inserts a transfer node in that case.
	 */
	private static boolean requiereTransbordo(NodoMultimodal nodo, NodoMultimodal nodoSiguiente) {
		if(nodoSiguiente != null && !TextUtils.isEmpty(nodo.getIdLinea()) && !TextUtils.isEmpty(nodoSiguiente.getIdLinea())) {
			return true;
		}
		return false;
	}

	
	
	/**
	 * Maps service keys read from a station resource to Servicio objects through the network's
	 * service table, keeping the key order. Returns null when either argument is null.
	 */
	private static List<Servicio> toServicios(NetworkInfo2 network, List<String> servicios) {
		if(servicios != null && network != null) {
			List<Servicio> list = new ArrayList<Servicio>();
			for (String str : servicios) {
				Servicio service = (Servicio) network.getTablaServicios().get(str);
				list.add(service);
			}
			return list;
		}
		return null;
	}
	
	/**
	 * Splits the last NodoRuta off a metro leg and returns it as a separate stop node with no
	 * line, so the leg then ends at its second-to-last station. The leg's node list must be
	 * non-null and non-empty; if removal empties it, the list is set to null so later null checks
	 * see a leg with no intermediate stops.
	 */
	private static NodoMultimodal extractLastLeg(Context context, NodoMultimodal tramoMetro) {
		final int size = tramoMetro.getTramoNodosMetro().size();
		NodoRuta nodoDestino = (NodoRuta) tramoMetro.getTramoNodosMetro().get(size-1);
		tramoMetro.getTramoNodosMetro().remove(size-1);
		
		if(tramoMetro.getTramoNodosMetro().size() == 0) {
			tramoMetro.setTramoNodosMetro(null);
		}
		// crearTramoDesdeNodo copies the removed node's line; clearing it matches how
		// construirItinerario treats its final stop, which also has no line.
		NodoMultimodal tramo = crearTramoDesdeNodo(context, nodoDestino);
		tramo.setIdLinea(null);
		return tramo;
	}
	
	/**
	 * Identifies elements that mergeAccesos folds into the preceding node instead of emitting
	 * them: any Direccion that follows a node, or a ParadaRuta that follows a node and has an
	 * access but no stop name. With no preceding node nothing is folded, so a Direccion at the
	 * start of the list is not a transfer entry.
	 */
	public static boolean isTransferEntry(ElementoRutaMultimodal nodo, NodoMultimodal nodoAnterior) {
		if((nodo instanceof Direccion && nodoAnterior != null) || 
				(nodoAnterior != null && nodo instanceof ParadaRuta && !TextUtils.isEmpty(((ParadaRuta) nodo).getAcceso()) && TextUtils.isEmpty(((ParadaRuta) nodo).getNombreParada()))) {
			return true;
		}
		return false;
	}

	
	/**
	 * True when two consecutive metro nodes sit at different transfer stations with non-empty ids,
	 * e.g. ids 519 and 304. Equal ids, a non-metro mode on either side, or an empty id give false.
	 */
	public static boolean isDistintaParadaMetro(NodoMultimodal nodo, NodoMultimodal nodoAnterior) {
		if(nodo != null && nodoAnterior != null && 
				nodo.getModoTransporte() == nodoAnterior.getModoTransporte() && 
				nodo.getModoTransporte() == ModoTransporte.METRO &&
				!TextUtils.isEmpty(nodo.getIdParada()) && !TextUtils.isEmpty(nodoAnterior.getIdParada()) &&
				!nodo.getIdParada().equals(nodoAnterior.getIdParada()) &&
				isParadaTransbordo(nodo) && isParadaTransbordo(nodoAnterior)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Takes the station id from idParada, or looks it up by name through StationUtils when
	 * idParada is empty, then checks it against ESTACIONES_TRANSBORDO. A non-numeric idParada
	 * makes Integer.parseInt throw NumberFormatException; a null node returns false.
	 */
	private static boolean isParadaTransbordo(NodoMultimodal nodo) {
		if(nodo != null) {
			int idEstacion = -1;
			if(!TextUtils.isEmpty(nodo.getIdParada())) {
				idEstacion = Integer.parseInt(nodo.getIdParada());
			} else {
				Estacion estacion = StationUtils.findEstacionByDescripcion(nodo.getNombreParada());
				idEstacion = StationUtils.getStationMatrixId(estacion);
			}
			for (int i = 0; i < ESTACIONES_TRANSBORDO.length; i++) {
				if(ESTACIONES_TRANSBORDO[i] == idEstacion) {
					return true;
				}	
			}
		}
		return false;
	}

	/**
	 * Parses the GeoJSON text and returns its last coordinate as a LatLng. A null parse result or
	 * fewer than two coordinates gives null, so a single-point geometry yields no end point.
	 */
	public static LatLng getUltimaCoordenada(String geoJsonGeometries) {
		Ruta ruta = GeoJsonParser.parse(geoJsonGeometries);
		if(ruta != null && ruta.getCoordenadas() != null && ruta.getCoordenadas().size() >= 2) {
			int last = ruta.getCoordenadas().size() - 1;
			Coordenada coordenada = (Coordenada) ruta.getCoordenadas().get(last);			
			return toLatLng(coordenada);
		}
		return null;

	}

	private static LatLng toLatLng(Coordenada coordenada) {
		if(coordenada != null) {
			double lat = coordenada.getLatitud();
			double lng = coordenada.getLongitud();
			
			LatLng point = new LatLng(lat, lng);
			return point;			
		}
		return null;
	}
	
	/**
	 * Counterpart of getUltimaCoordenada that returns the first coordinate, with the same
	 * two-coordinate minimum; construirTrayecto uses the pair to anchor where walks start and end.
	 */
	public static LatLng getPrimeraCoordenada(String geoJsonGeometries) {
		Ruta ruta = GeoJsonParser.parse(geoJsonGeometries);
		if(ruta != null && ruta.getCoordenadas() != null && ruta.getCoordenadas().size() >= 2) {
			Coordenada coordenada = (Coordenada) ruta.getCoordenadas().get(0);			
			return toLatLng(coordenada);
		}
		
		return null;	
	}

	
	/**
	 * Fetches and parses a station by id when the network is available, substituting the id into
	 * the decoded template. No network, or any exception during decoding, the request or parsing,
	 * gives null; failures are printed and logged under the package name. Parsing uses the
	 * language loaded by LocaleManager.
	 */
	public static Estacion fetchEstacionById(Context context, int idEstacion) {
		if(ConnectionUtils.isNetworkAvailable(context)) {
			try {
				byte[] valueDecoded = Base64.decode(ENCODED_RUTA, Base64.DEFAULT);
				String url = new String(valueDecoded, "ISO-8859-1");
				url = url.replace("###", String.valueOf(idEstacion));			
				String charset = "UTF-8";
				
				String response = ConnectionUtils.sendRequest(url, null, context, charset, false, ConnectionUtils.ConnectionType.CALCULO_TRAYECTO_MULTIMODAL);					
				Estacion estacion = DirectionsParser.parseStation(response, LocaleManager.loadLanguage(context));
				return estacion;
			}  catch (Exception e) {
				e.printStackTrace();
				Log.e(context.getPackageName(), String.valueOf(e.getMessage()));
			} 
		}
		return null;
	}
	
	
	
	/**
	 * Requests the stations a metro leg passes between nodoLinea and the next node, and returns
	 * only the intermediate ones. Returns null without network, when parsing gives null, or when
	 * there are two or fewer stations (origin and destination only). On an exception it returns
	 * whatever estaciones held before the failure.
	 */
	public static List<NodoRuta> fetchTramoNodos(Context context, NodoMultimodal nodoLinea, NodoMultimodal nodoLineaSiguienteTramo) {
		if(ConnectionUtils.isNetworkAvailable(context)) {
			List<NodoRuta> estaciones = null;
			try {			
				String charset = "UTF-8";
				byte[] valueDecoded = Base64.decode(ENCODED_RUTA_MULTIMODAL, Base64.DEFAULT);
				String url = new String(valueDecoded, "ISO-8859-1");
				
				// When a required field is missing, buildParamsRuta returns an empty map and the
				// request is still sent with it.
				HashMap<String, String> params = buildParamsRuta(nodoLinea, nodoLineaSiguienteTramo);
				
				String response = ConnectionUtils.sendRequest(url, params, context, charset, false, ConnectionUtils.ConnectionType.CALCULO_TRAYECTO_MULTIMODAL);
				estaciones = DirectionsParser.parseRouteNodes(response);
				if(estaciones != null && estaciones.size() > 2) {
					//remove first and last stations (origin and destination)
					estaciones.remove(0);
					estaciones.remove(estaciones.size()-1);
					return estaciones;
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(context.getPackageName(), String.valueOf(e.getMessage()));
				return estaciones;
			} 
		}
		return null;
	}
	
	/**
	 * Builds request parameters for the leg that starts at origen: linea (origen's line id passed
	 * through StationFilters.reverseLineaCorrespondence), the origen and destino stop ids, and
	 * then either anden or sentidoHasta. The line, both stops and origen's direction must all be
	 * non-empty, otherwise the map stays empty.
	 */
	private static HashMap<String, String> buildParamsRuta(NodoMultimodal origen, NodoMultimodal destino) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		
		String idParadaOrigen = getIdParadaEfectivo(origen);
		String idParadaDestino = getIdParadaEfectivo(destino);
		String idLinea = StationFilters.reverseLineaCorrespondence(origen.getIdLinea());
		

		if(!TextUtils.isEmpty(idLinea) && !TextUtils.isEmpty(idParadaOrigen) && !TextUtils.isEmpty(idParadaDestino) && !TextUtils.isEmpty(origen.getSentido())) {		

			parameters.put("linea", idLinea);
			parameters.put("origen", idParadaOrigen);
			parameters.put("destino", idParadaDestino);					
			String sentido = origen.getSentido();	
			
			//Si es circular hay que añadir el parámetro andén
			NetworkInfo2 network = ServiceLocator.getInstance().getNetwork();			
			if(network != null && !TextUtils.isEmpty(sentido)) {
				// The Linea lookup uses origen's own line id, while the linea parameter carries
				// the reversed correspondence.
				Linea linea = network.getLinea(origen.getIdLinea());
				
				if(linea != null) {
					if(linea.isCircular()) {
						//el andén es el último carácter del sentido
						String andenChar = String.valueOf(sentido.charAt(sentido.length()-1));				
						parameters.put("anden", andenChar);										
					} else {
						// For a non-circular line, the direction text is treated as a station name
						// and sent as that station's matrix id.
						int idEstacionSentidoHasta = StationUtils.getStationMatrixIdByName(sentido);
						parameters.put("sentidoHasta", String.valueOf(idEstacionSentidoHasta));										
					}
				}
			}
		} 
		
		return parameters;
	}
	
	/**
	 * Returns tiempoTotal*60/3600 truncated, which equals tiempoTotal/60: a tiempoTotal of 150
	 * gives 9000/3600 = 2.5, so 2.
	 */
	public static int getMinutosTotales(RutaMultimodal itinerario) {
		if(itinerario != null) {
			double horas = itinerario.getTiempoTotal() * 60;
			double minutosTotales = horas / 3600;
			return (int) minutosTotales;
		}
		return 0;
	}
	
	/**
	 * Takes tiempoTotal*60 modulo 3600, then modulo 60, truncated: a tiempoTotal of 150.5 gives
	 * 9030 % 3600 = 1830, and 1830 % 60 = 30.
	 */
	public static int getSegundos(RutaMultimodal itinerario) {
		if(itinerario != null) {
			double horas = itinerario.getTiempoTotal() * 60;
			int segundos = (int) (horas % 3600 % 60);
			return segundos;
		}
		return 0;
	}
	
	/**
	 * Returns idParada when it is set, otherwise the matrix id found for the stop name, as text;
	 * nodo must be non-null.
	 */
	private static String getIdParadaEfectivo(NodoMultimodal nodo) {
		if(!TextUtils.isEmpty(nodo.getIdParada())) {
			return nodo.getIdParada();
		}
		int idEstacion = StationUtils.getStationMatrixIdByName(nodo.getNombreParada());
		return String.valueOf(idEstacion);
	}
	
	/**
	 * Rounds seconds to the nearest minute, with exact halves going up: 89 s gives 1 (remainder
	 * 29) and 90 s gives 2.
	 */
	public static int redondearMinutos(int segundos) {
		int min = segundos / 60;
		int resto = segundos % 60;
		if(resto >= 30) {
			min++;
		}
		return min;
	}

	/**
	 * Walking time in minutes at 0.9 s per metre, rounded: 1500 m gives 22.5, so 23 min.
	 */
	public static int walkingMinutes(int meters) {
		return (int) Math.round((0.9d * meters) / 60);
	}

	/**
	 * Takes (tiempoTotal*60) % 3600 truncated, then divides by 60: a tiempoTotal of 150 gives 9000
	 * % 3600 = 1800, so 30, alongside the 2 that getMinutosTotales returns.
	 */
	public static int getMinutosRestantes(RutaMultimodal itinerario) {
		if(itinerario != null) {
			double horas = itinerario.getTiempoTotal() * 60;
			int segundos = (int) (horas % 3600);
			int minutos = segundos / 60;
			return minutos;
		}
		return 0;
	}


	/**
	 * Turns a list of ElementoRutaMultimodal into the displayed journey. It folds accesses and
	 * directions into stops, inserts line-change nodes, merges walking segments into TramoPie
	 * objects, rewrites the paired transfer stations, and finally loads station services and
	 * intermediate metro stops. recorrido must be non-null and non-empty, because its last element
	 * is read unconditionally after the walk loop.
	 */
	public static List construirTrayecto(Context context, List recorrido) {
		
		List trayecto = new ArrayList();
		
		List recorridoCorreccionAcceso = mergeAccesos(recorrido);
		List recorridoCambios = insertarCambiosLinea(recorridoCorreccionAcceso);
		
		//caminamos por el tramo y construimos el trayecto filtrando los tramos por "a pie"
		//si se producen dos tramos seguidos a pie los fusionamos
		
		if(recorridoCambios != null) {
			// tramoPie is the walk being accumulated. tramoAnterior is a transit node held back
			// one step, so that a walk following it can start where its geometry ends.
			TramoPie tramoPie = null;
			NodoMultimodal tramoAnterior = null;
			for (int i = 0; i < recorridoCambios.size(); i++) {
				NodoMultimodal tramo = (NodoMultimodal) recorridoCambios.get(i);
				if(tramo.getModoTransporte() == ModoTransporte.PIE) {
					// A walk right after a held transit node flushes that node and starts a new
					// walk from the node's last coordinate to this segment's last coordinate,
					// replacing any walk still pending.
					if(tramoAnterior != null ) {
						trayecto.add(tramoAnterior);
						tramoPie = new TramoPie();
						tramoPie.setOrigen(getUltimaCoordenada(tramoAnterior.getGeometrias()));
						tramoPie.setDestino(getUltimaCoordenada(tramo.getGeometrias()));
						tramoAnterior = null;
					} else if(tramoPie == null){
						tramoPie = new TramoPie();
						tramoPie.setOrigen(getPrimeraCoordenada(tramo.getGeometrias()));
					} else {					
						if(tramoPie.getOrigen() != null) {
							tramoPie.setDestino(getUltimaCoordenada(tramo.getGeometrias()));
						} 
					}	
				} else {
					
					NodoMultimodal tramoSiguiente = null;
					// tramoSiguiente holds the element at i-1, the one before this node;
					// isRedundantWalk uses it to detect the Gran Vía/Sol hop.
					if(i > 0) {
						tramoSiguiente = (NodoMultimodal) recorridoCambios.get(i-1);
					}
					
					// The pending walk is closed at this node's first coordinate and emitted only
					// when isRedundantWalk returns true. A short walk outside the Gran Vía/Sol
					// pair stays pending and may be extended or replaced later.
					if(tramoPie != null && tramoPie.getOrigen() != null) {	
						if(isRedundantWalk(tramoPie, tramo, tramoSiguiente)) {
							tramoPie.setDestino(getPrimeraCoordenada(tramo.getGeometrias()));
							trayecto.add(tramoPie);
							tramoPie = null;
						} 
						
					}
					// Flush the previously held node and hold this one, so transit nodes keep
					// their order relative to the walks emitted above.
					if(tramoAnterior != null) {
						trayecto.add(tramoAnterior);
					}
					tramoAnterior = tramo;
				}
			}
			
			// After the loop at most one item is appended. The pending walk wins when
			// isRedundantWalk accepts it, checked against the last and second-to-last elements;
			// otherwise the held node is appended.
			if(recorridoCambios.size() > 0) {
				NodoMultimodal tramo = (NodoMultimodal) recorridoCambios.get(recorridoCambios.size()-1);
				NodoMultimodal tramoSiguiente = null;
				if(recorridoCambios.size() > 1) {
					tramoSiguiente = (NodoMultimodal) recorridoCambios.get(recorridoCambios.size()-2);
				}
				
				if(tramoPie != null && isRedundantWalk(tramoPie, tramo, tramoSiguiente)) {					
					trayecto.add(tramoPie);
				} else if(tramoAnterior != null) {
					trayecto.add(tramoAnterior);
				}
			}
		}
		
		// The raw last element, not the merged node, is passed on so that expandDestinoTransbordo
		// can read its stop name.
		ElementoRutaMultimodal destino = (ElementoRutaMultimodal) recorrido.get(recorrido.size()-1);
		trayecto = expandirTransbordos(destino, trayecto);
		
		// This step may send a request through fetchTramoNodos for each metro node that is
		// followed by another metro node.
		cargarServiciosEstaciones(context, trayecto);
		
		return trayecto;
	}
	
	/**
	 * Translates a multimodal line id using the network's correspondence map; returns null when no
	 * network is loaded.
	 */
	public static String getLineaCorrespondencia(String idMultimodalLinea) {
		NetworkInfo2 networkRepository = ServiceLocator.getInstance().getNetwork();
		if(networkRepository != null) {
			return networkRepository.getCorrespondenciaLineasMultimodal().get(idMultimodalLinea);
		} 
		
		return null;
	}

	/**
	 * Divide los tramos con cambio de andén en dos tramos e inserta un tramo de transbordo
	 * cuando el tramo actual y el siguiente tienen línea.
	 * @param recorrido
	 * @return
	 */
	private static List<NodoMultimodal> insertarCambiosLinea(List recorrido) {
		// A cambioAnden node becomes two nodes: first a copy flagged cambioAnden with no line or
		// direction, then the original, which borrows the previous node's line and direction.
		// Because the original is changed in place, the next iteration sees the borrowed line
		// through tramoAnterior.
		if(recorrido != null) {
			List<NodoMultimodal> contenido = new ArrayList<NodoMultimodal>();
			
			for (int i = 0; i < recorrido.size(); i++) {
				NodoMultimodal tramoActual = (NodoMultimodal) recorrido.get(i);
				NodoMultimodal tramoAnterior = null;
				NodoMultimodal tramoSiguiente = null;
				if(i > 0) {
					tramoAnterior = (NodoMultimodal) recorrido.get(i-1);
				}
				if(i < recorrido.size() - 1) {
					tramoSiguiente = (NodoMultimodal) recorrido.get(i+1);
				}
				
				if(tramoActual.isCambioAnden()) {
					NodoMultimodal primeraMitad = copiarTramo(tramoActual);
					primeraMitad.setCambioAnden(true);
					contenido.add(primeraMitad);
					
					// Requires a previous node: a cambioAnden flag on the first element would
					// dereference a null tramoAnterior.
					tramoActual.setIdLinea(tramoAnterior.getIdLinea());
					tramoActual.setSentido(tramoAnterior.getSentido());
					
					//segunda mitad, con la línea y el sentido del tramo anterior
					contenido.add(tramoActual);
					// A transfer node follows whenever this node and the next both carry line ids;
					// for example, legs on L1 then L2 produce L1, transfer, L2.
					if(requiereTransbordo(tramoActual, tramoSiguiente)) {
						NodoMultimodal transbordo = crearTramoTransbordo(tramoActual, tramoSiguiente);
						contenido.add(transbordo);
					}
				} else if(requiereTransbordo(tramoActual, tramoSiguiente)) {
					contenido.add(tramoActual);
					NodoMultimodal transbordo = crearTramoTransbordo(tramoActual, tramoSiguiente);
					contenido.add(transbordo);
				} else {
					contenido.add(tramoActual);
				}
			
			}								
			return contenido;
		} 
		return null;
	}
	
	/**
	 * The transfer node takes the first leg's mode but the second leg's geometry and stop, and has
	 * no line or direction, so it sits at the stop of the next leg.
	 */
	private static NodoMultimodal crearTramoTransbordo(NodoMultimodal primeraMitad, NodoMultimodal segundaMitad) {
		NodoMultimodal transbordo = new NodoMultimodal();
		transbordo.setModoTransporte(primeraMitad.getModoTransporte());
		transbordo.setGeometrias(segundaMitad.getGeometrias());
		transbordo.setIdParada(segundaMitad.getIdParada());
		transbordo.setNombreParada(segundaMitad.getNombreParada());
		return transbordo;
	}

	/**
	 * Copies only the mode, geometry, stop id and stop name; callers set the line and direction
	 * themselves where they need them, and access and the cambioAnden flag are not carried over.
	 */
	private static NodoMultimodal copiarTramo(NodoMultimodal tramo) {
		NodoMultimodal nuevo = new NodoMultimodal();
		nuevo.setModoTransporte(tramo.getModoTransporte());
		nuevo.setGeometrias(tramo.getGeometrias());
		nuevo.setIdParada(tramo.getIdParada());
		nuevo.setNombreParada(tramo.getNombreParada());
		return nuevo;
	}

	/**
	 * Formats as 24-hour HH:mm; a null calendar gives null.
	 */
	public static String formatHora(final Calendar cal) {	
		if(cal != null) {
			return DateUtils.formatDate(cal.getTime(), "HH:mm");			
		}
		return null;
	}
	
	/**
	 * Formats as yyyy-MM-dd; a null calendar gives null.
	 */
	public static String formatFecha(final Calendar cal) {	
		if(cal != null) {
			return DateUtils.formatDate(cal.getTime(), "yyyy-MM-dd");			
		}
		return null;
	}

	/**
	 * Emits nodes one step late so that a following transfer entry can still be folded into the
	 * held node. Example: ParadaRuta A, then a Direccion on line L, then ParadaRuta B produces A
	 * carrying L's line and direction, followed by B; the Direccion itself is not emitted. A null
	 * recorrido gives an empty list.
	 */
	private static List<NodoMultimodal> mergeAccesos(List recorrido) {
		
		List<NodoMultimodal> contenido = new ArrayList<NodoMultimodal>();
		if(recorrido != null) {
			
			NodoMultimodal tramoAnterior = null;
			 
			for (int i = 0; i < recorrido.size(); i++) {
				ElementoRutaMultimodal tramoObject = (ElementoRutaMultimodal) recorrido.get(i);
				NodoMultimodal tramo = toTramo(tramoObject);
				
				// Checked against the held node, so right after a fold, when nothing is held, the
				// next element is never a transfer entry.
				boolean esTransbordo = isTransferEntry(tramoObject,tramoAnterior);
				
				if(esTransbordo) {
					// An access-only ParadaRuta contributes just its access. toTramo sets no
					// access for a Direccion, so a Direccion reaches the other branch, where the
					// cast to Direccion holds.
					if(!TextUtils.isEmpty(tramo.getAcceso())) {
						
						tramoAnterior.setAcceso(tramo.getAcceso());
					} else {
						tramoAnterior.setModoTransporte(tramo.getModoTransporte());
						Direccion direccion = (Direccion) tramoObject;
						tramoAnterior.setCambioAnden(direccion.isCambioAnden());
						tramoAnterior.setIdLinea(direccion.getIdLinea());
						tramoAnterior.setSentido(direccion.getSentido());
						
											
					}
				}

				if(tramoAnterior != null) {
					contenido.add(tramoAnterior);
				}
				
				// The final element is added at once because no later iteration would flush it; a
				// final element that was folded survives only inside the node it was merged into.
				if(!esTransbordo) {
					//final es el último elemento pintar siempre
					if(i == recorrido.size() - 1) {
						contenido.add(tramo);					
					}
					tramoAnterior = tramo;
				} else {
					tramoAnterior = null;
				}	
			}
		} 
		return contenido;
	}
	/**
	 * Builds a NodoMultimodal from the mode and geometry, plus type-specific fields: line,
	 * direction and platform-change flag for a Direccion, or stop name, stop id and access for a
	 * ParadaRuta. Null input gives null.
	 */
	private static NodoMultimodal toTramo(ElementoRutaMultimodal tramoObject) {
		NodoMultimodal tramo = null;
		if(tramoObject != null) {
			tramo = new NodoMultimodal();
			
				tramo.setModoTransporte(tramoObject.getModoTransporte());
				tramo.setGeometrias(tramoObject.getGeometrias());
				if(tramoObject instanceof Direccion) {
					Direccion direccion = (Direccion) tramoObject;
					tramo.setCambioAnden(direccion.isCambioAnden());
					tramo.setIdLinea(direccion.getIdLinea());
					tramo.setSentido(direccion.getSentido());
				} else if(tramoObject instanceof ParadaRuta) {
					ParadaRuta parada = (ParadaRuta) tramoObject;
					tramo.setNombreParada(parada.getNombreParada());
					tramo.setIdParada(parada.getIdParada());
					tramo.setAcceso(parada.getAcceso());
				}
			
		} 
		
		return tramo;
	}
	
	
	/**
	 * Applies the origin rewrite to the first node, the intermediate rewrite to each inner node
	 * and the destination rewrite to the last, concatenating the results in order. recorrido must
	 * be non-empty; a one-element list goes through both the origin and the destination rewrites.
	 */
	private static List expandirTransbordos(ElementoRutaMultimodal nodoAnterior, List recorrido) {
		List contenido = new ArrayList();
		if(recorrido != null) {
			List origen = expandOrigenTransbordo(recorrido.get(0));
			contenido.addAll(origen);
			
			if(recorrido.size() > 2) {
				for (int i = 1; i < recorrido.size() - 1; i++) {
					List intermedio = expandIntermedioTransbordo(recorrido.get(i));
					contenido.addAll(intermedio);
				}
			}
			
			List destino = expandDestinoTransbordo(nodoAnterior, recorrido.get(recorrido.size() - 1));
			contenido.addAll(destino);
		}
		
		return contenido;
	}
	
	/**
	 * For a metro destination at a transfer station, compares the raw final element's stop name
	 * with the paired station's description (519 with 304, 308 with 211). On a match the node
	 * becomes two: a copy at the original stop with no line or direction, then a copy moved to the
	 * paired station with a fixed line id and the original direction. Anything else passes through
	 * unchanged.
	 */
	private static List expandDestinoTransbordo(ElementoRutaMultimodal nodoAnterior, Object nodoObject) {
		List nodos = new ArrayList();
		
		if(nodoObject instanceof NodoMultimodal) {
			NodoMultimodal nodo = (NodoMultimodal) nodoObject;
			if(isParadaTransbordo(nodo)) {
				
				
				NodoMultimodal nAnterior = null;
				// nodoAnterior must be non-null here, since nAnterior is dereferenced below.
				// toTramo gives a Direccion no stop name, so a Direccion never triggers the split.
				if(nodoAnterior != null) {
					 nAnterior = toTramo(nodoAnterior);					
				}
				
				if(nodo.getModoTransporte() == ModoTransporte.METRO && !TextUtils.isEmpty(nAnterior.getNombreParada())) {
					String nombreAccesoActual = nAnterior.getNombreParada();
					int idParada = -1;
					if(!TextUtils.isEmpty(nodo.getIdParada())) {
						idParada = Integer.parseInt(nodo.getIdParada());
					} else {
						Estacion estacion = StationUtils.findEstacionByDescripcion(nodo.getNombreParada());
						idParada = StationUtils.getStationMatrixId(estacion);
					}
					switch (idParada) {
						// Example: a destination at 519 whose final element is named like station
						// 304 yields [519 with no line, 304 on line "3" with the destination's
						// direction].
						case 519:
							
							if (nombreAccesoActual.equals(StationUtils.findEstacionById(304).getDescripcion())) {
								NodoMultimodal l10Atocha = copiarTramo(nodo);
								l10Atocha.setIdLinea(null);
								l10Atocha.setSentido(null);
								
								NodoMultimodal atochaL10 = copiarTramo(nodo);
								
								atochaL10.setIdParada(String.valueOf(304));
								atochaL10.setNombreParada(StationUtils.findEstacionById(304).getDescripcion());
								atochaL10.setIdLinea("3");
								atochaL10.setSentido(nodo.getSentido());
								
								nodos.add(l10Atocha);
								nodos.add(atochaL10);
							} else {
								nodos.add(nodo);
							}
							
							break;
						case 308:
							if (nombreAccesoActual.equals(StationUtils.findEstacionById(211).getDescripcion())) {
								NodoMultimodal l3Sol = copiarTramo(nodo);

								NodoMultimodal sol = copiarTramo(nodo);
								
								l3Sol.setIdLinea(null);
								l3Sol.setSentido(null);
								
								sol.setIdParada(String.valueOf(211));
								sol.setNombreParada(StationUtils.findEstacionById(211).getDescripcion());
								sol.setIdLinea("2");
								sol.setSentido(nodo.getSentido());
								
								nodos.add(l3Sol);
								nodos.add(sol);
							} else {
								nodos.add(nodo);
							}
							
							
							break;
						case 304:
							if (nombreAccesoActual.equals(StationUtils.findEstacionById(519).getDescripcion())) {
								NodoMultimodal l3Atocha = copiarTramo(nodo);
								l3Atocha.setIdLinea(null);
								l3Atocha.setSentido(null);
								
								NodoMultimodal atocha = copiarTramo(nodo);
								
								atocha.setIdParada(String.valueOf(519));
								atocha.setNombreParada(StationUtils.findEstacionById(519).getDescripcion());
								atocha.setIdLinea("5");
								atocha.setSentido(nodo.getSentido());
								
								nodos.add(l3Atocha);
								nodos.add(atocha);
							} else {
								nodos.add(nodo);
							}
							
							break;	
						case 211:
							if (nombreAccesoActual.equals(StationUtils.findEstacionById(308).getDescripcion())) {
								NodoMultimodal solL3 = copiarTramo(nodo);
								solL3.setIdLinea(null);
								solL3.setSentido(null);
								
								NodoMultimodal l2Sol = copiarTramo(nodo);
								
								l2Sol.setIdParada(String.valueOf(308));
								l2Sol.setNombreParada(StationUtils.findEstacionById(308).getDescripcion());
								l2Sol.setIdLinea("3");
								l2Sol.setSentido(nodo.getSentido());
								
								nodos.add(solL3);
								nodos.add(l2Sol);
							} else {
								nodos.add(nodo);
							}
							
							break;	
						default:
							nodos.add(nodo);
					}					
				} else {
					nodos.add(nodo);
				}
			
			} else {
				nodos.add(nodo);
			}
		} else {
			nodos.add(nodoObject);
		}
		
		return nodos;
	}
	
	private static List expandOrigenTransbordo(Object nodoObject) {
		List nodos = new ArrayList();
		
		if(nodoObject instanceof NodoMultimodal) {
			NodoMultimodal nodo = (NodoMultimodal) nodoObject;
			if(isParadaTransbordo(nodo)) {
				
				if(nodo.getModoTransporte() == ModoTransporte.METRO) {
					
					int idParada = -1;
					if(!TextUtils.isEmpty(nodo.getIdParada())) {
						idParada = Integer.parseInt(nodo.getIdParada());
					} else {
						Estacion estacion = StationUtils.findEstacionByDescripcion(nodo.getNombreParada());
						idParada = StationUtils.getStationMatrixId(estacion);
					}
					
					// An empty line id leaves 0 and a non-numeric one gives -1; neither matches
					// any case, so such nodes pass through unchanged.
					int idLinea = 0;
					if(!TextUtils.isEmpty(nodo.getIdLinea())) {
						try {
							idLinea = Integer.parseInt(nodo.getIdLinea());
						} catch (NumberFormatException e) {
							idLinea = -1;
						}
					}
					
					switch (idParada) {
					// Example: an origin at 519 on line "3" gives [519 on line "5" without
					// direction, 304 on line "3" with the original direction].
					case 519:
						
						switch (idLinea) {
						case 3:
							
							NodoMultimodal l5Atocha = copiarTramo(nodo);
							
							l5Atocha.setIdLinea("5");
							l5Atocha.setSentido(null);
							
							NodoMultimodal atocha = copiarTramo(nodo);
							atocha.setIdParada(String.valueOf(304));
							atocha.setNombreParada(StationUtils.findEstacionById(304).getDescripcion());
							atocha.setIdLinea(nodo.getIdLinea());
							atocha.setSentido(nodo.getSentido());
							
							nodos.add(l5Atocha);
							nodos.add(atocha);							
							
							break;		
						default:
							nodos.add(nodo);
							break;
						}
						
						
						break;		
					case 304:
						switch (idLinea) {
						case 5:
							
							NodoMultimodal l3Atocha = copiarTramo(nodo);
							
							l3Atocha.setIdLinea("3");
							l3Atocha.setSentido(null);
							
							NodoMultimodal puertaAtocha = copiarTramo(nodo);
							
							puertaAtocha.setIdParada(String.valueOf(519));
							puertaAtocha.setNombreParada(StationUtils.findEstacionById(519).getDescripcion());
							puertaAtocha.setIdLinea(nodo.getIdLinea());
							puertaAtocha.setSentido(nodo.getSentido());
							
							nodos.add(l3Atocha);
							nodos.add(puertaAtocha);
														
							break;		
						default:
							nodos.add(nodo);
							break;
						}
						
						
						
						break;
						
					case 211:
						
						switch (idLinea) {
						case 3:
						case 10:	
							NodoMultimodal solL2 = copiarTramo(nodo);
							
							solL2.setIdLinea("2");
							solL2.setSentido(null);
							
							NodoMultimodal sol = copiarTramo(nodo);
							
							sol.setIdParada(String.valueOf(308));
							sol.setNombreParada(StationUtils.findEstacionById(308).getDescripcion());
							sol.setIdLinea(nodo.getIdLinea());
							sol.setSentido(nodo.getSentido());
							
							nodos.add(solL2);
							nodos.add(sol);
							
							break;
						default:
							nodos.add(nodo);
							break;
						}
						
						
						
						break;
					case 308:						
						switch (idLinea) {
						case 2:
							NodoMultimodal l3Sol = copiarTramo(nodo);
							
							l3Sol.setIdLinea("3");
							l3Sol.setSentido(null);
							
							NodoMultimodal puertaDelSol = copiarTramo(nodo);
							
							puertaDelSol.setIdParada(String.valueOf(211));
							puertaDelSol.setNombreParada(StationUtils.findEstacionById(211).getDescripcion());
							puertaDelSol.setIdLinea(nodo.getIdLinea());
							puertaDelSol.setSentido(nodo.getSentido());
							
							nodos.add(l3Sol);
							nodos.add(puertaDelSol);
							
							break;
						default:
							nodos.add(nodo);							
							break;
						}
						break;
					default:
						nodos.add(nodo);
						break;
					}
					
				} else {
					nodos.add(nodo);
				}
			} else {
				nodos.add(nodo);
			}
		
		} else {
			nodos.add(nodoObject);
		}
		
		return nodos;
	}
	@SuppressWarnings("unchecked")
	private static List expandIntermedioTransbordo(Object nodoObject) {
		List nodos = new ArrayList();
		
		if(nodoObject instanceof NodoMultimodal) {
			NodoMultimodal nodo = (NodoMultimodal) nodoObject;
			if(isParadaTransbordo(nodo)) {
				
				if(nodo.getModoTransporte() == ModoTransporte.METRO) {
					
					int idParada = -1;
					if(!TextUtils.isEmpty(nodo.getIdParada())) {
						idParada = Integer.parseInt(nodo.getIdParada());
					} else {
						Estacion estacion = StationUtils.findEstacionByDescripcion(nodo.getNombreParada());
						idParada = StationUtils.getStationMatrixId(estacion);
					}
					
					int idLinea = 0;
					if(!TextUtils.isEmpty(nodo.getIdLinea())) {
						try {
							idLinea = Integer.parseInt(nodo.getIdLinea());
						} catch (NumberFormatException e) {
							idLinea = -1;
						}
					}
					
					
					switch (idParada) {
					case 519:
						
						switch (idLinea) {
						case 3:
							
							NodoMultimodal atocha = copiarTramo(nodo);
							
							atocha.setIdParada(String.valueOf(304));
							atocha.setNombreParada(StationUtils.findEstacionById(304).getDescripcion());
							atocha.setIdLinea(nodo.getIdLinea());
							atocha.setSentido(nodo.getSentido());
							
							nodos.add(atocha);							
							
							break;		
						default:
							nodos.add(nodo);
							break;
						}
						
						
						break;		
					case 304:
						switch (idLinea) {
						case 5:
							
							NodoMultimodal puertaAtocha = copiarTramo(nodo);
							
							puertaAtocha.setIdParada(String.valueOf(519));
							puertaAtocha.setNombreParada(StationUtils.findEstacionById(519).getDescripcion());
							puertaAtocha.setIdLinea(nodo.getIdLinea());
							puertaAtocha.setSentido(nodo.getSentido());
														
							nodos.add(puertaAtocha);
														
							break;		
						default:
							nodos.add(nodo);
							break;
						}
						
						
						
						break;
						
					case 211:
						
						switch (idLinea) {
						case 3:
						case 10:	
							NodoMultimodal solL2 = copiarTramo(nodo);
													
							solL2.setIdParada(String.valueOf(308));
							solL2.setNombreParada(StationUtils.findEstacionById(308).getDescripcion());					
							solL2.setIdLinea(nodo.getIdLinea());
							solL2.setSentido(nodo.getSentido());
							
							nodos.add(solL2);
							
							break;
						default:
							nodos.add(nodo);
							break;
						}
						
						
						
						break;
					case 308:						
						switch (idLinea) {
						case 2:
							NodoMultimodal l3Sol = copiarTramo(nodo);
							
							l3Sol.setIdParada(String.valueOf(211));
							l3Sol.setNombreParada(StationUtils.findEstacionById(211).getDescripcion());
							l3Sol.setIdLinea(nodo.getIdLinea());
							l3Sol.setSentido(nodo.getSentido());
														
							nodos.add(l3Sol);
							break;
						default:
							nodos.add(nodo);
							
							break;
						}
						break;
					default:
						nodos.add(nodo);
						break;
					}
				} else {
					nodos.add(nodo);
				}
			} else {
				nodos.add(nodo);
			}
		
		} else {
			nodos.add(nodoObject);
		}
		
		return nodos;
	}

	/**
	 * For each metro node with a stop name, fills a missing stop id from the name and attaches the
	 * station with its services. When the next node is also metro and this node has a line, it
	 * also fetches the intermediate stations and stores them as the leg's node list.
	 * networkRepository is used unchecked inside the loop, so the network must be loaded. Services
	 * of intermediate stations are loaded only when not already set, and are stored on the shared
	 * Estacion objects.
	 */
	private static void cargarServiciosEstaciones(Context context, List trayecto) {
		NetworkInfo2 networkRepository = ServiceLocator.getInstance().getNetwork();
		if(trayecto != null) {
			List contenido = new ArrayList();
			for (int i = 0; i < trayecto.size(); i++) {
				Object tramoObject= trayecto.get(i);
				if(tramoObject instanceof NodoMultimodal) {
					NodoMultimodal tramo = (NodoMultimodal) tramoObject;
					contenido.add(tramo);
					NodoMultimodal nodoSiguiente = null;
					if(i < trayecto.size() -1 ){
						Object tramoSiguienteObject= trayecto.get(i+1);
						if(tramoSiguienteObject instanceof NodoMultimodal) {
							nodoSiguiente = (NodoMultimodal) tramoSiguienteObject;
						}
					}
					
					if(tramo.getModoTransporte() == ModoTransporte.METRO && !TextUtils.isEmpty(tramo.getNombreParada())) {
						
						// Filling the id from the name lets the lookup below go by numeric id.
						if(TextUtils.isEmpty(tramo.getIdParada())) {
							int idEstacion = StationUtils.getStationMatrixIdByName(tramo.getNombreParada());
							tramo.setIdParada(String.valueOf(idEstacion));
						}
						
						Estacion estacion = null;
						if(!TextUtils.isEmpty(tramo.getIdParada())) {
							estacion = StationUtils.findEstacionById(Integer.parseInt(tramo.getIdParada()));							
						} else {
							estacion = StationUtils.findEstacionByDescripcion(tramo.getIdParada());
						}
						
						if(estacion != null) {
							estacion.setServicios(getServiciosEstacion(context, estacion));
							tramo.setEstacionMetroAsociada(estacion);				
							
							// Requiring a metro successor means the last metro node of a run, and
							// any node before a walk, gets no intermediate stations.
							if(nodoSiguiente != null && nodoSiguiente.getModoTransporte() == ModoTransporte.METRO && !TextUtils.isEmpty(tramo.getIdLinea())) {
								List<NodoRuta> nodos = fetchTramoNodos(context, tramo, nodoSiguiente);
								if(nodos != null) {
									for (NodoRuta nodo : nodos) {
										// Intermediate stations are looked up on the network by
										// NodoRuta station id; each must exist there, since its
										// services are read straight away.
										Estacion estacionAsociada = networkRepository.getEstacion(nodo.getIdEstacion());
										if(estacionAsociada.getServicios() == null) {											
											List<Servicio> serviciosEstacion = getServiciosEstacion(context, estacionAsociada);
											estacionAsociada.setServicios(serviciosEstacion);
										}
									}
									tramo.setTramoNodosMetro(nodos);
								}
							} 
						}
					}
					
				} 
			}
		}
		
	}
	
	/**
	 * Returns the station's own service list when it is set. Otherwise it builds one from XML
	 * resources, one per graph node of the station, each resource named by ResourceHelper.formatId
	 * of the node id. The result is not stored on the station; callers do that. On XML or IO
	 * errors the stack trace is printed and whatever was built so far is returned, possibly null.
	 */
	public static List getServiciosEstacion(Context context, Estacion estacion) {
		List servicios = estacion.getServicios();
		NetworkInfo2 networkRepository = ServiceLocator.getInstance().getNetwork();
		if(servicios == null) {
			try {
				List<NodoRuta> nodosEstacion = networkRepository.getGrafo().obtenerNodosEstacion(estacion.getId());
				if(nodosEstacion != null) {
					for (NodoRuta nodoRuta : nodosEstacion) {
						// When several graph nodes have a resource, each one overwrites servicios,
						// so the last resource read wins.
						XmlPullParser parser = ResourceHelper.getXmlResource(ResourceHelper.formatId(nodoRuta.getId()), context);
						if(parser != null) {
							KeyListParser keyListParser = new KeyListParser(parser);
							List<String> keySet = keyListParser.readKeys();
							servicios = toServicios(networkRepository, keySet);
							// A PriorityQueue built from a collection orders by Servicio's natural
							// ordering, so draining it with poll yields the services sorted
							// ascending; iterating the queue directly would not.
							PriorityQueue<Servicio>  customersQueue = new PriorityQueue<Servicio>(servicios);
							List<Servicio> serviciosList = new ArrayList<Servicio>();
							
							while(!customersQueue.isEmpty()){ 
							    Servicio current = customersQueue.poll();
							    serviciosList.add(current);
							}
							servicios = serviciosList;
						}
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
			
			
		} 

		return servicios;
	}
	
	/**
	 * Removes every occurrence of the platform line separator from the description, which
	 * replaceAll treats as a regular expression; a null station gives null.
	 */
	public static String getDescripcionLimpia(Estacion2 estacion) {
		if(estacion != null) {
			return estacion.getDescripcion().replaceAll(System.getProperty("line.separator"), "");
		}
		
		return null;
	}
	
	/**
	 * Groups a graph route of NodoRuta into legs: each line change starts a new NodoMultimodal
	 * leg, and nodes on the same line are stored in that leg's node list. On a change, the current
	 * leg's last stored node is split off as a separate stop before the new leg begins. Example:
	 * A, B, C on L1 then D, E on L2 gives [A (L1, nodes [B]), C, D (L2), E with no line]. Returns
	 * null for a null trayecto or route.
	 */
	public static RutaMultimodal construirItinerario(Context context, Trayecto trayecto) {
		if(trayecto != null && trayecto.getRecorrido() != null) {
			RutaMultimodal itinerario = new RutaMultimodal();
			itinerario.setRecorrido(new ArrayList<>());
			NodoMultimodal ultimoTramo = null;
			for (int i = 0; i < trayecto.getRecorrido().size(); i++) {
				NodoRuta nodoRuta = (NodoRuta) trayecto.getRecorrido().get(i);
				if(nodoRuta != null) {
					// A node is built, with its station services loaded, for every NodoRuta,
					// including those that only join the current leg's list.
					NodoMultimodal tramo = crearTramoDesdeNodo(context, nodoRuta);
					// The final node is always appended as a separate stop without a line, and its
					// line is not compared with the current leg.
					if(i == trayecto.getRecorrido().size() - 1) {
						//Final
						tramo.setIdLinea(null);
						itinerario.getRecorrido().add(tramo);
					} else if(ultimoTramo != null && nodoRuta.getIdLinea().equals(ultimoTramo.getIdLinea())) {
						//mismo tramo
						if(ultimoTramo.getTramoNodosMetro() == null) {
							ultimoTramo.setTramoNodosMetro(new ArrayList<>());
						}
						// Raw NodoRuta objects are stored here; extractLastLeg later turns the
						// last of them into a stop node when the line changes.
						ultimoTramo.getTramoNodosMetro().add(nodoRuta);
					} else {
						//Cambio de tramo
						if(ultimoTramo != null && ultimoTramo.getTramoNodosMetro() != null) {
							NodoMultimodal ultimaParada = extractLastLeg(context, ultimoTramo);
							itinerario.getRecorrido().add(ultimaParada);
						}
						itinerario.getRecorrido().add(tramo);
						ultimoTramo = tramo;
					}
				}
			}
			return itinerario;
		}
		
		return null;
	}

	
	/**
	 * Creates a metro node from a graph node, taking the line from the NodoRuta and the stop name
	 * and matrix id from the network's Estacion. The Estacion's services are assigned through
	 * getServiciosEstacion, which returns the existing list when one is already set. The network
	 * must be loaded and must contain the station.
	 */
	public static NodoMultimodal crearTramoDesdeNodo(Context context, NodoRuta nodoRuta) {
		NodoMultimodal tramo = new NodoMultimodal();
		tramo.setModoTransporte(ModoTransporte.METRO);
		tramo.setIdLinea(nodoRuta.getIdLinea());
		
		Estacion estacion = ServiceLocator.getInstance().getNetwork().getEstacion(nodoRuta.getIdEstacion());
		tramo.setNombreParada(estacion.getDescripcion());
		tramo.setIdParada(String.valueOf(StationUtils.getStationMatrixId(estacion)));
		
		estacion.setServicios(getServiciosEstacion(context, estacion));
		tramo.setEstacionMetroAsociada(estacion);
		
		return tramo;
	}


}
