/*
 * Orders stations alphabetically by their descripcion text through the supplied Collator, so
 * sorting follows the collator's locale and strength rules instead of raw character codes.
 */
package es.eltara.metroandroid.modelo.red.estaciones;

import java.text.Collator;
import java.util.Comparator;

public class ComparadorEstaciones implements Comparator<Estacion> {

	protected Collator collator;
	
	public ComparadorEstaciones(Collator coll) {
		super();
		this.collator = coll;
	}
	
	@Override
	public int compare(Estacion sta1, Estacion sta2) { 
		return collator.compare(sta1.getDescripcion(), sta2.getDescripcion());
	}
	
	@Override
	public boolean equals(Object arg0) {
		return false;
	}

}
