/*
 * Turns a JSON reply of platform displays into InfoTeleindicador objects, one per element of the
 * "Vtelindicadores" array. The constructor flattens line breaks once. parseArrivals then reads
 * each element's fields, translates the direction through StationUtils, and on circular lines
 * rebuilds the direction from the line found through ServiceLocator's network.
 */
package app.parser;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTeleindicador;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.StationUtils;

import java.util.ArrayList;
import java.util.List;

public class ArrivalTimesParser {

	private String json;

	public ArrivalTimesParser(String json) {
		if (json != null)
			this.json = json.replaceAll("[\\r\\n]+", " ");
	}

	/**
	 * Returns null when json is null or empty or the root has no "Vtelindicadores" array; an empty
	 * array gives an empty list. A missing required field other than the two arrival values throws
	 * JSONException and ends the whole parse.
	 */
	public List parseArrivals(Context context) throws JSONException {
		if (json != null && json.length() > 0) {
			JSONObject mainObject = new JSONObject(json);
			JSONArray arr = mainObject.optJSONArray("Vtelindicadores");
			if (arr != null) {
				List result = new ArrayList();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.optJSONObject(i);

					// Procesamos los campos del indicador
					final int linea = obj.getInt("linea");
					final String nombreLinea = obj.getString("nombreli");
					final int idEstacionTelCC = obj.getInt("estaciontel");
					final int idEstacionTel = obj.getInt("idnumerica");
					final String nombreEstacion = obj.getString("nombreest");
					final int anden = obj.getInt("anden");
					String sentido = StationUtils.translateDirection(context,
							obj.getString("sentido"));
					int proximo;
					int siguiente;
					// A missing or non-integer arrival value becomes -1 instead of failing the
					// element, so -1 marks a value with no usable prediction.
					try {
						proximo = obj.getInt("proximo");
					} catch (Exception e) {
						Log.v("es.mm.metroandroid", "Tag proximo no contiene un entero");
						proximo = -1;
					}
					try {
						siguiente = obj.getInt("siguiente");
					} catch (Exception e) {
						Log.v("es.mm.metroandroid", "Tag siguiente no contiene un entero");
						siguiente = -1;
					}
					final String fechaHoraEmisionPrevision = obj.getString("fechaHoraEmisionPrevision");
					final String fechaHoraRegistro = obj.getString("fechaHoraRegistro");

					final int idEstacionTelSAE;
					if (!obj.isNull("estaciontel"))
						idEstacionTelSAE = obj.getInt("estaciontel");
					else
						idEstacionTelSAE = 0;
					
					// Buscar la línea para recomponer el nombre en línea
					// circular
					Linea lin = ServiceLocator.getInstance().getNetwork().getLineaTel(linea);
					// When nombreEstacion equals getTelAnden1() the direction becomes
					// getTelAnden2(), and the reverse; every circular-line element then gets the
					// platform suffix, so platform 2 gives the direction followed by " - Andén 2".
					if ((lin != null) && (lin.isCircular())) {
						if (nombreEstacion.equals(lin.getTelAnden1())) {
							sentido = lin.getTelAnden2();
						} else if (nombreEstacion.equals(lin.getTelAnden2())) {
							sentido = lin.getTelAnden1();
						}
						sentido = sentido + " - Andén " + anden;
					}

					// Creamos y añadimos el indicador a la lista
					InfoTeleindicador infoTel = new InfoTeleindicador(linea, nombreLinea, idEstacionTelCC,
							idEstacionTel, nombreEstacion, anden, sentido, proximo,
							siguiente, fechaHoraEmisionPrevision, fechaHoraRegistro, idEstacionTelSAE);
					result.add(infoTel);
				}
				return result;
			}
		}
		return null;
	}

}
