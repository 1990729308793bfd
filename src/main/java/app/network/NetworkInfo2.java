/*
 * Holds the in-memory metro network model: a RedEstaciones for stations, the route graph and
 * services, a DatosRed for lines, line states and name correspondences, and a fare table. Most
 * accessors forward to those two holders, and the constructor fills them with empty lists and an
 * empty graph so forwarding calls work before any data is loaded. guardarEstado renames incoming
 * line states through the correspondence map and drops discarded lines before storing them;
 * hayIncidencias and getNumIncidencias then read the stored states by their traffic-light colour.
 * The static fare initializer parses a fare file and hands the resulting table to the
 * application's current trip object.
 */
package app.network;

import app.parser.FareParser;

import android.util.Log;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Servicio;
import es.eltara.metroandroid.modelo.red.estaciones.Grafo;
import es.eltara.metroandroid.modelo.red.estaciones.RedEstaciones;
import es.eltara.metroandroid.modelo.red.estaciones.NodoRuta;
import es.eltara.metroandroid.modelo.red.lineas.DatosRed;
import es.eltara.metroandroid.modelo.red.lineas.EstadoLinea;
import es.eltara.metroandroid.modelo.red.lineas.EstadoLinea.ColorSemaforo;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.modelo.trayectos.Billete;
import app.download.AppDataManager;
import app.media.AttachmentUtils;
import org.json.JSONException;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class NetworkInfo2 {



	private RedEstaciones infoEstaciones;
	private DatosRed infoLineas;
	/**
	 * Filled only through setTablaPreciosBillete; the constructor leaves it null.
	 */
	private Hashtable<Billete.Tarifas, Double> tablaPreciosBillete;


	/**
	 * Prefers the fare file from AppDataManager and falls back to the bundled tarifas raw resource
	 * when that read returns null. If parsing throws JSONException, precios stays null and that
	 * null is still passed to the current trip.
	 */
	public static void inicializarTablaPreciosBilletes(EltaRaActivity context){
		Hashtable<Billete.Tarifas, Double> precios = null;

		// Precios del billete
		String fareFileContent = AppDataManager.readFareFile(context);
		if (fareFileContent == null)
			fareFileContent = AttachmentUtils.readRawResource(context, R.raw.tarifas, null);
		FareParser parser = new FareParser(fareFileContent);

		try {
			precios = parser.parseFares();
		} catch (JSONException e) {
			Log.e(context.getPackageName(), "No ha sido posible parsear el fichero de precios de billete sencillo");
		}
		((MetroApplication)context.getApplication()).getCurrentTrip().setTablaPreciosBillete(precios);
	}


	 /*
	 * Indica el tipo de red
	 * */
	public static enum NetworkKind {
		RED_A, ML1, ML2, ML3, METRONORTE, METROSUR, METROESTE, TFM;
	}


	public static enum MetroLine {
		ML1, ML2, ML3
	}

	/**
	 * Empty lists and an empty Grafo let getters, searches and incident checks run without null
	 * checks before real data is set.
	 */
	public NetworkInfo2() {
		infoLineas = new DatosRed();
		infoLineas.setLineas(new ArrayList<Linea>());

		infoEstaciones = new RedEstaciones();
		infoEstaciones.setEstaciones(new ArrayList<Estacion>());
		infoEstaciones.setGrafo(new Grafo());


	}

	public HashMap<String, String> getCorrespondenciaLineas() {
		return infoLineas.getCorrespondenciaLineas();
	}


	public HashMap<String, String> getCorrespondenciaLineasMultimodal() {
		return infoLineas.getCorrespondenciaLineasMultimodal();
	}

	public HashMap<String, String> getCorrespondenciaNotificacion() {
		return infoLineas.getCorrespondenciaNotificaciones();
	}



	public Estacion getEstacion(int pos) {
		return infoEstaciones != null ? infoEstaciones.getEstacion(pos) : null;
	}



	public List<Estacion> getEstaciones() {
		return infoEstaciones.getEstaciones();
	}

	public HashMap<String, EstadoLinea> getEstadoLineas() {
		return infoLineas.getEstadoLineas();
	}

	public Grafo getGrafo() {
		return infoEstaciones.getGrafo();
	}

	public RedEstaciones getInfoEstaciones() {
		return infoEstaciones;
	}

	public DatosRed getInfoLineas() {
		return infoLineas;
	}

	/**
	 * Finds the first list element that equals() a probe Linea carrying only the id, so whether a
	 * line matches depends on how Linea defines equals. Returns null when there is no holder, no
	 * list or no match.
	 */
	public Linea getLinea(String id) {
		Linea result = null;
		if ( (infoLineas != null) && (infoLineas.getLineas() != null) ) {
			Linea linea = new Linea();
			linea.setId(id);

			int index = infoLineas.getLineas().indexOf(linea);
			if (index > -1){
				result = infoLineas.getLineas().get(index);
			}
		}
		return result;
	}

	/**
	 * Exact, case-sensitive name match; returns the first matching line, or null when there is no
	 * list or no match.
	 */
	public Linea getLineaConNombre(String nombre) {

		if (getLineas()!=null){
			for(Linea linea:getLineas()){
				if(linea.getNombre().equals(nombre))
					return linea;
			}
			return null;
		}else{
			return null;
		}

	}



	/**
	 * The number is compared as its decimal string, so 5 matches an idTel of "5" but not "05". The
	 * loop stops at the first match.
	 */
	public Linea getLineaTel(int numLinea) {
		Linea linea = null;
		if ( (infoLineas != null) && (infoLineas.getLineas() != null) ) {

			Iterator<Linea> it = infoLineas.getLineas().iterator();
			while (linea == null && it.hasNext()) {
				Linea aux = it.next();
				if(aux.getIdTel().equals(""+numLinea))
					linea = aux;
			}
		}
		return linea;
	}

	public List<Linea> getLineas() {
		if (infoLineas == null)
			return null;

		return infoLineas.getLineas();
	}

	public HashSet<String> getLineasEstadoDescartadas() {
		return infoLineas.getLineasEstadoDescartadas();
	}

	/**
	 * The node's idEstacion is used as the position passed to getEstacion. Returns null when the
	 * graph has no node at posNodo.
	 */
	public String getNombreEstacionNodo(int posNodo) {
		NodoRuta nodoRuta = getGrafo().getNodo(posNodo);

		return (nodoRuta != null) ? getEstacion(nodoRuta.getIdEstacion()).getDescripcion() : null;
	}

	/**
	 * Counts non-null states whose colour is anything but verde; for example, states {verde, rojo,
	 * null} give 1. Uses the same test as hayIncidencias, so hayIncidencias is true exactly when
	 * this count is above zero.
	 */
	public int getNumIncidencias() {
		int numIncidencias = 0;

		HashMap<String, EstadoLinea> map =infoLineas.getEstadoLineas();

		if(map!=null){
			for (EstadoLinea estado : infoLineas.getEstadoLineas().values()) {
				if (estado != null && estado.getSemaforo() != ColorSemaforo.verde) {

					numIncidencias = numIncidencias + 1;

				}
			}
		}


		return numIncidencias;
	}

	public Hashtable<Billete.Tarifas, Double> getTablaPreciosBillete() {
		return tablaPreciosBillete;
	}

	public HashMap<String, Servicio> getTablaServicios() {
		return infoEstaciones.getTablaServicios();
	}

	/**
	 * Each incoming key is trimmed and mapped through getCorrespondenciaLineas, and the state is
	 * stored under the mapped name unless that name is in the discarded set. For example, a key "
	 * L1 " that maps to "1" is stored as "1". If either map is null, nothing is kept and the
	 * stored state becomes an empty map. Two keys that map to the same name keep whichever comes
	 * later in HashMap order. A null argument leaves the current state untouched.
	 */
	public void guardarEstado(HashMap<String, EstadoLinea> estLinea) {
		if (estLinea != null) {
			HashMap<String, EstadoLinea> toCommit = new HashMap<String, EstadoLinea>();
			Set<String> keySet = estLinea.keySet();
			Iterator<String> itKeys = keySet.iterator();

			while (itKeys.hasNext()) {
				String key = (String) itKeys.next();
				if (infoLineas.getCorrespondenciaLineas() != null
						&& infoLineas.getLineasEstadoDescartadas() != null) {
					String keyNotHaz = infoLineas.getCorrespondenciaLineas()
							.get(key.trim());

					if (!infoLineas.getLineasEstadoDescartadas().contains(keyNotHaz)) {

						toCommit.put(keyNotHaz, estLinea.get(key));
					}
				}

			}
			infoLineas.setEstadoLineas(toCommit);
		}
	}

	/**
	 * Stops at the first non-null state whose colour is not verde; null states are skipped.
	 */
	public boolean hayIncidencias() {
		boolean hayIncidencias = false;

		if (infoLineas.getEstadoLineas() != null){
			Iterator<EstadoLinea> it = infoLineas.getEstadoLineas().values()
					.iterator();

			while (it.hasNext() && !hayIncidencias) {
				EstadoLinea estado = it.next();

				if (estado != null
						&& estado.getSemaforo() != ColorSemaforo.verde) {
					hayIncidencias = true;
				}
			}
		}else{
			hayIncidencias = false;
		}




		return hayIncidencias;
	}

	/**
	 * True when there is no holder, no list, or an empty list.
	 */
	public boolean infoLineasVacio() {


		return infoLineas == null ? true :
			(infoLineas.getLineas() == null? true : (infoLineas.getLineas().size() == 0) ? true : false);

	}

	/**
	 * Each line's toString ends with a newline; the result is an empty string when infoLineas is
	 * null.
	 */
	public String lineasToString() {
		String cad = "";
		if (infoLineas != null) {
			for (Linea linea : infoLineas.getLineas())
				cad += linea.toString() + "\n";
		}

		return cad;
	}

	/**
	 * Returns stations whose description has a word, or the whole description, starting with
	 * texto. Comparison uses a Spanish Collator at PRIMARY strength, which ignores accents and
	 * case. Each station is added at most once. An empty texto matches every station, because
	 * every empty prefix compares equal to it.
	 */
	public List<Estacion> obtenerListaEstacionesFiltradasPorTexto(String texto) {

		List<Estacion> listaEstacionesCoincidentes = new ArrayList<Estacion>();

		Collator collator = Collator.getInstance(new Locale("es"));
		collator.setStrength(Collator.PRIMARY);

		int numCarFiltro = texto.length();

		// Recorremos todas las estaciones
		for (int i = 0; i < infoEstaciones.getEstaciones().size(); i++) {

			String cadenaLimpiar = infoEstaciones.getEstaciones().get(i).getDescripcion();

			List<String> pal = new ArrayList<String>(
					Arrays.asList(cadenaLimpiar.split("\\s+")));
			// Adding the full description lets a filter with spaces, such as "plaza de", match
			// from the start of the name.
			pal.add(cadenaLimpiar);
			int size = pal.size();
			String[] palabras = new String[size];
			pal.toArray(palabras);


			// Recorremos todas las palabras que componen cada estación
			for ( String palabra :  palabras  ) {
				// Solo tenemos en cuenta estaciones cuyas palabras
				// tengan más o la misma cantidad de caracteres que el filtro
				if ( numCarFiltro <= palabra.length() ) {
					// Nos quedamos con la parte inicial de la palabra
					// con la misma longitud que el filtro
					String nom = (String) palabra.toLowerCase().subSequence(0, numCarFiltro);
					// Hacemos la comprobación ignorando acentos
					if ( collator.compare(texto, nom) == 0 ) {
						listaEstacionesCoincidentes.add(infoEstaciones.getEstaciones().get(i));
						break;
					}
				}
			}

		}


		return listaEstacionesCoincidentes;
	}

	public void setEstaciones(List<Estacion> estaciones) {
		this.infoEstaciones.setEstaciones(estaciones);
	}



	public void setEstadoLineas(HashMap<String, EstadoLinea> estadoLineas) {
		infoLineas.setEstadoLineas(estadoLineas);
	}



	public void setGrafo(Grafo grafo) {
		this.infoEstaciones.setGrafo(grafo);
	}



	/**
	 * Replaces the whole holder; stations, graph and services set earlier on the old holder are no
	 * longer reachable through this object.
	 */
	public void setInfoEstaciones(RedEstaciones infoEstaciones) {
		this.infoEstaciones = infoEstaciones;
	}



	/**
	 * Replaces the whole holder, including its lists, states, correspondences and discarded set.
	 */
	public void setInfoLineas(DatosRed infoLineas) {
		this.infoLineas = infoLineas;
	}




	public void setLineas(List<Linea> lineas) {
		infoLineas.setLineas(lineas);
	}

	public void setLineasEstadoDescartadas(HashSet<String> lineasEstadoDescartadas) {
		infoLineas.setLineasEstadoDescartadas(lineasEstadoDescartadas);
	}



	public void setTablaPreciosBillete(
			Hashtable<Billete.Tarifas, Double> tablaPreciosBillete) {
		this.tablaPreciosBillete = tablaPreciosBillete;
	}



	public void setTablaServicios(HashMap<String, Servicio> tablaServicios) {
		infoEstaciones.setTablaServicios(tablaServicios);
	}


}
