/*
 * Finds, in the background, the arrival display entry for a favorite's line and direction, stores
 * it on the favorite and hands the favorite to a FavoritoCallback along with its list position.
 * loadFavorite resolves the station through ServiceLocator. findArrival fetches entries for that
 * station and then for its special transfer stations. matchesArrival returns the first entry whose
 * line and direction agree. Directions are compared only after the circular-line suffix is removed
 * in both Spanish and English.
 */
package app.arrivals;

import app.callbacks.FavoritoCallback;

import org.json.JSONException;

import app.parser.ArrivalTimesParser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.favorito.Favorito;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTeleindicador;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.servicios.ResourceUtils;
import es.eltara.metroandroid.servicios.StationFilters;
import es.eltara.metroandroid.servicios.StationUtils;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FavoriteArrivalTask extends AsyncTask<Void, Void, Favorito> implements OnDismissListener {

	protected Context context;
	protected Favorito favorite;
	protected int position;
	protected FavoritoCallback listener;

	public FavoriteArrivalTask(Context context, Favorito favorite, int position, FavoritoCallback listener) {
		super();
		this.context = context;
		this.favorite = favorite;
		this.position = position;
		this.listener = listener;


	}

	/**
	 * Parámetros enviados en la petición de teleindicadores.
	 */
	private HashMap<String, String> buildParams() {
		// The request parameters are the SDK level, the device model, the user id from
		// RegistroHelper and a fixed platform tag.
		HashMap<String, String> params = new HashMap<String, String>();

		// Añadimos versión de android, modelo del teléfono y usuario

		params.put("version", "" + android.os.Build.VERSION.SDK_INT);
		params.put("phoneModel", android.os.Build.MODEL);
		params.put("user", RegistroHelper.getIdUsuario(context));
		params.put("aplica", "Android");
		return params;
	}

	@Override
	protected Favorito doInBackground(Void... params) {
		return loadFavorite(params);
	}

	/**
	 * The response goes to the parser as it is, including null when offline. A JSONException
	 * yields null.
	 */
	private List<InfoTeleindicador> fetchArrivals(Estacion estacion) {

		String contenidoTeleindicadores = requestTeleindicadores(StationUtils.getStationMatrixId(estacion));
		ArrivalTimesParser xmlParser = new ArrivalTimesParser(contenidoTeleindicadores);

		List<InfoTeleindicador> teleindicadores = null;
		try {
			teleindicadores = xmlParser.parseArrivals(context);
		} catch (JSONException e1) {
			Log.e(context.getPackageName(), "Error al parsear la información de teleindicadores:"+contenidoTeleindicadores);
		}

		return teleindicadores;
	}

	private InfoTeleindicador findArrival(Estacion estacion, String lineaId, String sentido) {

		if (estacion != null) {
			List<InfoTeleindicador> teleindicadores = fetchArrivals(estacion);

			// Transfer stations are only queried when the main station returned at least one
			// entry. addAll appends to the list that the parser returned.
			if(teleindicadores != null && teleindicadores.size() > 0){

				List<Estacion> transfers = estacion.getEstacionesTransbordoEspecial();
				if(transfers != null) {
					for (Estacion transfer : transfers) {
						List<InfoTeleindicador> transferArrivals = fetchArrivals(transfer);
						if(transferArrivals != null) {
							// Transfer entries go after the main station's entries, so when both
							// match, the loop below returns the main station's entry.
							teleindicadores.addAll(transferArrivals);
						}
					}
				}

				// The first matching entry wins, and later matches are ignored.
				for (InfoTeleindicador infoTeleindicador : teleindicadores) {

					if(matchesArrival(infoTeleindicador, lineaId, sentido)) {
						return infoTeleindicador;
					}
				}
			}

			// This is logged both when no entries came back and when none of them matched.
			Log.e("es.mm.metroandroid", "No encontrado resultados en teleindicadores");
		}
		return null;
	}

	private String stripLocalizedSuffix(Context context, String locationName) {
		String strippedName = locationName;

		if(!TextUtils.isEmpty(locationName)) {

			// Elimina el sufijo traducido a español e inglés del nombre del sentido
			Locale spanish = new Locale("es");
			Locale english = new Locale("en");

			// The suffix is read from the Spanish and the English resources whatever the device
			// locale is, so a direction stored in either language compares equal.
			final String linesuffixSpanish = ResourceUtils.getResourcesForLocale(context, spanish).getString(R.string.suffix_circular_line);
			final String linesuffixEnglish = ResourceUtils.getResourcesForLocale(context, english).getString(R.string.suffix_circular_line);

			if( locationName.contains(linesuffixSpanish)) {
				strippedName = locationName.replace(linesuffixSpanish, "").trim();
			}
			// The test uses the original name, but the replacement is applied to strippedName, so
			// both suffixes are removed when both are present. If the Spanish suffix is S, "Name
			// S" becomes "Name".
			if( locationName.contains(linesuffixEnglish)) {
				strippedName = strippedName.replace(linesuffixEnglish, "").trim();
			}
		}
		return strippedName;
	}

	/**
	 * Either value empty gives false. Otherwise the directions match only if they are equal after
	 * stripping.
	 */
	private boolean sameDirection(String sentido, String favoriteId) {
		if(TextUtils.isEmpty(sentido) || TextUtils.isEmpty(favoriteId)) {
			return false;
		}
		sentido = stripLocalizedSuffix(context, sentido);
		String sentidoFavorito = stripLocalizedSuffix(context, favoriteId);

		return sentido.equals(sentidoFavorito);
	}

	private boolean matchesArrival(InfoTeleindicador arrival, String line, String direction) {

		String lineaId = StationFilters.getTelephoneId(line);
		return (arrival != null && sameDirection(arrival.getSentido(), direction) && (lineaId.equals(String.valueOf(arrival.getLinea()))));
	}

	private String requestTeleindicadores(int name) {

		String contenidoTeleindicadores = null;

		//Se obvia realizar peticiones si el dispositivo no tiene conexion
		if (!ConnectionUtils.isNetworkAvailable(context)) {
			return contenidoTeleindicadores;
		}

		try {
			// The endpoint base is stored as Base64 and decoded as ISO-8859-1 text. The station id
			// is then appended directly, so id 123 adds "123". Any exception is printed and leaves
			// the result null.
			byte[] data = Base64.decode("aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvc2VydmljaW9zL3Jlc3QvdGVsZWluZGljYWRvcmVzLw==", Base64.DEFAULT);
			String urlTeleindicadores = new String(data, "ISO-8859-1");
			urlTeleindicadores += name;
			contenidoTeleindicadores = ConnectionUtils.sendRequest(urlTeleindicadores, buildParams(), context, "UTF-8", false, ConnectionUtils.ConnectionType.TELEINDICADORES);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contenidoTeleindicadores;
	}

	protected Favorito loadFavorite(Void... params) {		
		// The favorite is returned unchanged when offline, when cancelled, or when the favorite or
		// its station id is null.
		if (ConnectionUtils.isNetworkAvailable(context)) {
			if(!isCancelled()) {

				if (!isCancelled() && favorite != null && favorite.getEstacion_id() != null) {

					Estacion estacion = ServiceLocator.getInstance().getNetwork().getEstacion(Integer.valueOf(favorite.getEstacion_id()));
					// This overwrites any earlier entry, with null when nothing matched.
					favorite.setTeleindicador(findArrival(estacion, favorite.getLinea_id(), favorite.getSentido()));
				}
			}
		}
		return favorite;
	}


	protected void deliverFavorite(Favorito favorito) {
		// This runs on the main thread from onPostExecute, and it needs a non-null listener.
		listener.onFavoritoSelected(favorito, position);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Favorito favorite) {
		deliverFavorite(favorite);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// After cancel(true), AsyncTask skips onPostExecute, so the listener never receives the
		// favorite.
		cancel(true);
	}
}
