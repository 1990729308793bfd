package app.parser;

import L4.a_2;
import L4.b_2;
import L4.c_2;
import es.eltara.metroandroid.modelo.trayectos.Billete;

import java.util.Hashtable;

/**
 * Builds a fare table from the "tarifas" JSON.
 */
public class FareParser {
	private String json;	
	
	public FareParser(String json) {
		super();
		
		this.json = json;
	}
	
	/**
	 * Returns null for null or empty JSON, and an empty table when "billete" is missing.
	 */
	public Hashtable parseFares() throws b_2 {
		java.util.Hashtable<Billete.Tarifas, Double> cache = null;
		
		if (json != null && json.length() > 0) {
			cache = new java.util.Hashtable<Billete.Tarifas, Double>();
			c_2 object = new c_2(json);
			c_2 tarifas = object.g("tarifas");
			
			a_2 tickets = tarifas.f("billete");
			if (tickets != null) {
				for (int i=0; i<tickets.g(); ++i) {
					c_2 billete = tickets.k(i);
					
					// Each "nombre" must exactly match a Billete.Tarifas constant name, or valueOf
					// throws.
					cache.put(Billete.Tarifas.valueOf(billete.i("nombre")), billete.d("valor"));
				}
			}
		}
		
		return cache;
	}
}
