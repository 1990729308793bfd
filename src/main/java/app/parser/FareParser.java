/*
 * Turns a fare JSON string, stored at construction, into a table from fare type to price.
 */
package app.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import es.eltara.metroandroid.modelo.trayectos.Billete;

import java.util.Hashtable;

public class FareParser {
	private String json;	
	
	public FareParser(String json) {
		super();
		
		this.json = json;
	}
	
	/**
	 * Returns null for null or empty input. Each "nombre" must exactly match a Billete.Tarifas
	 * constant, because valueOf throws otherwise, and a repeated name keeps the last price.
	 */
	public Hashtable parseFares() throws JSONException {
		java.util.Hashtable<Billete.Tarifas, Double> cache = null;
		
		if (json != null && json.length() > 0) {
			cache = new java.util.Hashtable<Billete.Tarifas, Double>();
			JSONObject object = new JSONObject(json);
			JSONObject tarifas = object.getJSONObject("tarifas");
			
			JSONArray tickets = tarifas.getJSONArray("billete");
			if (tickets != null) {
				for (int i=0; i<tickets.length(); ++i) {
					JSONObject billete = tickets.optJSONObject(i);
					
					cache.put(Billete.Tarifas.valueOf(billete.getString("nombre")), billete.getDouble("valor"));
				}
			}
		}
		
		return cache;
	}
}
