/*
 * Builds a RedEstaciones network from a JSON document whose "red" object holds station and link
 * arrays. buildNetwork creates a fresh network, adds each station and its route node, sorts the
 * stations by name, then adds the links between nodes. Stations must come first: links name node
 * ids that addStation put into the graph, and transfer links read those nodes and their stations
 * back.
 */
package app.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.network.NetworkInfo2.MetroLine;
import app.network.NetworkInfo2.NetworkKind;
import es.eltara.metroandroid.modelo.red.estaciones.ComparadorEstaciones;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Grafo;
import es.eltara.metroandroid.modelo.red.estaciones.NodoRuta;
import es.eltara.metroandroid.modelo.red.estaciones.RedEstaciones;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class NetworkBuilder {
	/**
	 * Network being filled by the current buildNetwork call; every helper reads and writes through
	 * it.
	 */
	RedEstaciones network;

	/**
	 * Fields arrive as strings and go through Integer.parseInt, so an absent field, which
	 * optString returns as "", throws NumberFormatException.
	 */
	private void addLink(JSONObject jsonLink) {
		int id1 = Integer.parseInt((jsonLink.optString("id1")));
		int id2 = Integer.parseInt(jsonLink.optString("id2"));
		int time = Integer.parseInt(jsonLink.optString("tiempo"));
		int type = Integer.parseInt(jsonLink.optString("tipo"));
		network.getGrafo().agregarRuta(id1, id2, time, type);
		//Check if it's a transfer link.
		if(type == 1)
			linkTransferStations(id1, id2);
	}

	/**
	 * One station can appear once per line: an entry with a new "idweb" creates the Estacion with
	 * name, position, zone and airport flag, and later entries only add their network kind to it.
	 * Every entry, new or repeated, adds its own NodoRuta and records an occupancy connection for
	 * its line.
	 */
	private void addStation(JSONObject jsonStation) {
		int idStation = Integer.parseInt((jsonStation.optString("id")));
		int idNetworkStationWeb = Integer
				.parseInt(jsonStation.optString("idweb"));
		String lineStation = jsonStation.optString("linea");

		String idMatriz = jsonStation.optString("idMatriz");
		int idNetworkStationWebOcu;
		if (!TextUtils.isEmpty(idMatriz))  // El id de la matriz es un id de la estación en la web
			idNetworkStationWebOcu = Integer.parseInt(idMatriz);
		else // si viene vacío cogemos el id de la web si no lo tiene proporcionado
			idNetworkStationWebOcu = idNetworkStationWeb;

		String idNetworkStationOcu = jsonStation.optString("idOcupacion");
		Estacion station = network.getEstacion(idNetworkStationWeb);
		NetworkKind networkTypeStation;
		if (station == null) {
			String name = jsonStation.optString("name");
			// Parsing location
			double latitude = Double.parseDouble(jsonStation.optString("lat"));
			double longitude = Double.parseDouble(jsonStation.optString("lon"));
			station = new Estacion(idNetworkStationWeb, name, latitude,
					longitude);
			String zone = jsonStation.optString("zona");
			if (!TextUtils.isEmpty(zone))
				station.setZona(Estacion.Zona.valueOf(zone));
			// Any non-empty "aeropuerto" value, even the text "false", marks the station as an
			// airport.
			boolean airport = !TextUtils.isEmpty(jsonStation.optString("aeropuerto"));
			station.setAeropuerto(airport);
			networkTypeStation = parseNetworkType(jsonStation.optString("tipoRed"),
					lineStation);
			List<NetworkKind> typeList = new ArrayList<NetworkKind>();
			typeList.add(networkTypeStation);
			station.setTiposRedes(typeList);

			network.getEstaciones().add(station);
		} else {
			networkTypeStation = parseNetworkType(jsonStation.optString("tipoRed"),
					lineStation);
			station.getTiposRedes().add(networkTypeStation);
		}
		//Adding the occupancy connections if available
		addOccupancyConnections(station, lineStation, jsonStation);
		NodoRuta node = new NodoRuta(idStation, lineStation,
				idNetworkStationWeb, idNetworkStationWebOcu);
		network.getGrafo().getNodos().add(node);
	}

	private void loadStations(JSONObject jsonNetwork)
			throws JSONException {
		network.setEstaciones(new ArrayList<Estacion>());
		JSONArray positionsArray = jsonNetwork.getJSONArray("estacion");
		for (int i = 0; i < positionsArray.length(); i++) {
			JSONObject jsonStation = positionsArray.getJSONObject(i);
			addStation(jsonStation);
		}
	}

	private void loadLinks(JSONObject jsonLinks) throws JSONException {
		//Initialize the graph
		if(network.getGrafo() == null)
			network.setGrafo(new Grafo());
		// A Grafo is created only when none exists, so the object that already holds the nodes
		// from addStation is the one that receives the links.
		network.getGrafo().inicializarGrafo();
		JSONArray jasonArray;
		jasonArray = jsonLinks.getJSONArray("enlace");
		network.getGrafo().inicializarGrafo();
		for (int i = 0; i < jasonArray.length(); i++) {
			JSONObject jsonLink = jasonArray.getJSONObject(i);
			addLink(jsonLink);
		}
	}

	/**
	 * An explicit "tipoRed" must name a NetworkKind constant, or valueOf throws. Without it, the
	 * line code is used only when it names both a MetroLine and a NetworkKind constant; an empty
	 * or unknown line falls back to RED_A.
	 */
	private NetworkKind parseNetworkType(String stationType, String line) {
		NetworkKind networkTypeStation;
		if (!TextUtils.isEmpty(stationType)) {
			networkTypeStation = NetworkKind.valueOf(stationType);
		} else {
			try {
				MetroLine lineEnum = MetroLine.valueOf(line);
				networkTypeStation = NetworkKind.valueOf(line);
			} catch (IllegalArgumentException e) {
				// Unknown line: fall back to RED_A
				networkTypeStation = NetworkKind.RED_A;
			}
		}
		return networkTypeStation;
	}

	/**
	 * Sorts in place with a Spanish collator at PRIMARY strength, where case and accents do not
	 * separate names, so "Ópera" and "opera" compare equal.
	 */
	private void sortStations() {
		// Order stations by name, local and alphabetical order

		if (network.getEstaciones() != null) {

			Collator instance = Collator.getInstance(new Locale("ES", "es")); // This
			// constructor
			// gives
			// you
			// the
			// alphabetically
			// sorted
			// instance
			// of
			// a
			// collator
			// for
			// Spanish
			instance.setStrength(Collator.PRIMARY); // Ensures that characters
			// such
			// as Ñ get sorted properly
			Collections.sort(network.getEstaciones(),
					new ComparadorEstaciones(instance));
		}
	}

	/**
	 * Uses a single "idOcupacion" id when present; otherwise a map with "ASC" and "DESC" ids if
	 * both are given, else 0. Example: only "idOcupacionASC" given, so the line gets 0.
	 */
	private void addOccupancyConnections(Estacion station, String lineStation, JSONObject jsonStation) {
		String idOccupancyNetworkStation = jsonStation.optString("idOcupacion");
		if (!TextUtils.isEmpty(idOccupancyNetworkStation)){
			station.anyadirConexion(lineStation, Integer.parseInt(idOccupancyNetworkStation));
		} else {
			String idOccupancyNetworkStationASC = jsonStation.optString("idOcupacionASC");
			String idOccupancyNetworkStationDESC = jsonStation.optString("idOcupacionDESC");
			if (!TextUtils.isEmpty(idOccupancyNetworkStationASC) && !TextUtils.isEmpty(idOccupancyNetworkStationDESC)){
				Integer idOccupancyASC = Integer.parseInt(idOccupancyNetworkStationASC);
				Integer idOccupancyDESC = Integer.parseInt(idOccupancyNetworkStationDESC);
				HashMap<String, Integer> mapOccupancy = new HashMap<String, Integer>();
				mapOccupancy.put("ASC", idOccupancyASC);
				mapOccupancy.put("DESC", idOccupancyDESC);
				station.anyadirConexion(lineStation, mapOccupancy);
			} else {
				station.anyadirConexion(lineStation, 0);
			}
		}
	}

	/**
	 * Resolves both node ids to graph positions and takes each node's line and station. For two
	 * different stations that both have connection tables, each one gets the other's occupancy id
	 * for the other's line and lists it as a special transfer station.
	 */
	private void linkTransferStations(int idNode1, int idNode2){
		int pos1 = network.getGrafo().posicionNodo(idNode1);
		NodoRuta node1 = (NodoRuta) network.getGrafo().getNodos().get(pos1);
		String idLine1 = node1.getIdLinea();
		int idStation1 = node1.getIdEstacion();
		int pos2 = network.getGrafo().posicionNodo(idNode2);
		NodoRuta node2 = (NodoRuta) network.getGrafo().getNodos().get(pos2);
		String idLine2 = node2.getIdLinea();
		int idStation2 = node2.getIdEstacion();
		Estacion station1 = network.getEstacion(idStation1);
		Estacion station2 = network.getEstacion(idStation2);

		if (station1 != null && station2 != null && station1.getId() != station2.getId()){
			if (!(station1.getTablaConexionesId() == null || station2.getTablaConexionesId() == null)) {
				//Adding the occupancy connections
				int idOcu1 = station1.getTablaConexionesId().get(idLine1);
				station1.anyadirConexion(idLine2, station2.getTablaConexionesId().get(idLine2).intValue());
				station2.anyadirConexion(idLine1, idOcu1);
				//Adding special transfer stations
				station1.anyadirEstacionTransbordoEspecial(station2);
				station2.anyadirEstacionTransbordoEspecial(station1);
			}
		}
	}

	public RedEstaciones buildNetwork(String jsonString) throws JSONException {
		network = new RedEstaciones();
		JSONObject json = new JSONObject(jsonString);

		JSONObject jsonNetwork = json.getJSONObject("red");
		loadStations(jsonNetwork.getJSONObject("estaciones"));
		sortStations();
		loadLinks(jsonNetwork.getJSONObject("enlaces"));
		return network;
	}
}
