/*
 * Fetches journey occupancy statistics for one station, line and direction in the background and
 * hands them, sorted by order, to a callback on the UI thread. onPreExecute shows a cancelable
 * progress dialog. doInBackground delegates to loadStatistics, which checks the query, has
 * requestStatistics build the URL and send the request, and parses the JSON reply into
 * OccupancyStationRank items. onPostExecute passes the list to deliverResult, which sorts it,
 * notifies the callback and dismisses the dialog. Failures return a null list rather than
 * throwing.
 */
package app.occupancy2;

import app.callbacks.ItemsCallback;

import app.media.DateUtils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import app.parser.EstadisticasParser;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyQuery;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyStationRank;
import es.eltara.metroandroid.servicios.OccupancyStatsHelper;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class JourneyStatisticsTask extends AsyncTask<Void, Void, List> implements DialogInterface.OnDismissListener {

	protected ProgressDialog progressDialog;

	protected Activity context;

	protected OccupancyQuery request;

	protected app.callbacks.ItemsCallback callback;

	public JourneyStatisticsTask(Activity context, OccupancyQuery request, ItemsCallback callback) {
		super();
		this.context = context;
		this.request = request;
		this.callback = callback;
	}

	/**
	 * Builds the query parameters: direction, today's date as yyyy-MM-dd and, when the interval
	 * start time splits on ':' into exactly two parts, the hour and minute as integers. For
	 * "08:05" this puts h=8 and m=5, so leading zeros are dropped. A non-numeric part makes
	 * Integer.valueOf throw, and the catch in requestStatistics turns that into a null response.
	 */
	private HashMap<String, String> buildParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("direction", request.getDireccion());
		params.put("date", DateUtils.formatNow("yyyy-MM-dd"));

		if (!TextUtils.isEmpty(request.getHoraInicioIntervalo())) {
			String[] time = request.getHoraInicioIntervalo().split(":");
			if (time != null && time.length == 2) {
				params.put("h", String.valueOf(Integer.valueOf(time[0])));
				params.put("m", String.valueOf(Integer.valueOf(time[1])));
			}
		}

		return params;
	}

	/**
	 * Returns the raw response body, or null when there is no network or when any step throws; the
	 * catch covers Base64 decoding, the connection-id lookup and buildParams.
	 */
	private String requestStatistics() {
		String response = null;

		if( ConnectionUtils.isNetworkAvailable(context) ) {
			String requestUrl = null;
			try {
				final String encodedUrlBase64 = "aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvYmRzdGF0c29jdXBhY2lvbnJlc3QvYXBpL3t2ZXJzaW9ufS9saW5lcy97bGluZWF9L3N0YXRpb25zL3tpZEVzdGFjaW9ufS9vY2N1cGF0aW9uL2pvdXJuZXkvc3RhdGlzdGljcw==";
				byte[] data = Base64.decode(encodedUrlBase64, Base64.DEFAULT);
				String requestUrlBase64 = new String(data, "ISO-8859-1");
				// Fills the {version}, {linea} and {idEstacion} placeholders in turn. The station
				// part uses the occupancy connection id looked up from station, line and
				// direction, not an id taken from the station itself.
				requestUrl = requestUrlBase64.replace("{version}", "v1_0");
				requestUrl = requestUrl.replace("{linea}", request.getLinea().getIdOcupacion());
				int idEstacionAforo = OccupancyStatsHelper.getConnectionId( request.getEstacion(), request.getLinea().getId(), request.getDireccion());
				requestUrl = requestUrl.replace("{idEstacion}", String.valueOf(idEstacionAforo));
				response = ConnectionUtils.sendRequest(requestUrl, buildParams(), context, "UTF-8", false, ConnectionUtils.ConnectionType.AFORO);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(context.getPackageName(), "Error en llamada a " + requestUrl + ":" + e.getMessage());
			}
		}

		return response;
	}

	/**
	 * Returns null when the task is already cancelled, when the query lacks a station or line
	 * (requestStatistics dereferences both), when offline, when the response is empty, or when
	 * parsing fails with JSONException.
	 */
	public List loadStatistics(Void... value) {
		if( isCancelled() ) {
			return null;
		}

		if( request == null || request.getEstacion() == null || request.getLinea() == null ) {
			return null;
		}

		if( !ConnectionUtils.isNetworkAvailable(context) ) {
			return null;
		}

		String response = null;

		if( !TextUtils.isEmpty( (response = requestStatistics()) ) ) {
			final EstadisticasParser parser = new EstadisticasParser();
			try {
				final List<OccupancyStationRank> items = parser.parseStations(response);
				return items;

			} catch(JSONException e) {
				Log.e(context.getPackageName(), "Error al parsear la información de estadísticas de ocupación:" + response);
			}
		}

		return null;
	}

	@Override
	public List doInBackground(Void... voids) {
		return loadStatistics(voids);
	}

	/**
	 * Runs on the UI thread and sorts the list in place by ascending order value. onItemsRefreshed
	 * is still called with null on failure. The dialog is dismissed whether or not a callback is
	 * set.
	 */
	protected void deliverResult(List items) {
		if( callback != null ) {
			if (items != null) {
				Collections.sort(items, new OrderComparator());
			}
			callback.onItemsRefreshed(items);
		}

		if( progressDialog != null && progressDialog.isShowing() ) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		// Dismissing the progress dialog cancels the task with interruption; AsyncTask then calls
		// onCancelled instead of onPostExecute, so deliverResult does not run.
		cancel(true);
	}

	@Override
	protected void onPostExecute(List items) {
		deliverResult(items);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		if( context != null ) {
			// The dialog is indeterminate and cancelable, so the back key cancels it and, through
			// this listener, the task. The next line stops touches outside the dialog from
			// cancelling it.
			progressDialog = ProgressDialog.show(context, null,
					context.getString(R.string.occupation_loading),
					true,
					true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							cancel(true);
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Orders items by getOrden. Every element must be an OccupancyStationRank, or the casts in
	 * compare throw ClassCastException.
	 */
	private class OrderComparator implements Comparator {
		public int compareOrder(OccupancyStationRank o1, OccupancyStationRank o2) {
			return Integer.valueOf(o1.getOrden()).compareTo(Integer.valueOf(o2.getOrden()));
		}

		@Override
		public int compare(Object o, Object t1) {
			return compareOrder(
					(OccupancyStationRank) o,
					(OccupancyStationRank) t1
			);
		}
	}
}
