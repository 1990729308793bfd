/*
 * Fetches the arrival display entries for a station and its special transfer stations in the
 * background and passes the combined list to a StationRoutesCallback. Optionally, a cancellable
 * progress dialog is shown meanwhile. onPreExecute shows the dialog, doInBackground runs
 * loadArrivals, and onPostExecute delivers the list and then closes the dialog. The list is null
 * when the task was cancelled before starting, when the station is null, when offline, or when the
 * main station's fetch failed.
 */
package app.arrivals;

import app.callbacks.StationRoutesCallback;

import org.json.JSONException;

import app.parser.ArrivalTimesParser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTeleindicador;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.servicios.StationUtils;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.HashMap;
import java.util.List;

public class StationArrivalsTask extends AsyncTask<Void, Void, List<InfoTeleindicador>> implements OnDismissListener {

	protected Activity activity;
	protected Estacion station;
	protected ProgressDialog progressDialog;
	protected StationRoutesCallback listener;

	/**
	 * This flag decides both whether onPreExecute creates the dialog and whether deliverResult
	 * dismisses it.
	 */
	private final boolean showProgress;
	
	public StationArrivalsTask(Activity activity, Estacion station, StationRoutesCallback listener, boolean showProgress) {
		super();
		this.activity = activity;
		this.station = station;
		this.listener = listener;
		this.showProgress = showProgress;
	}

	private HashMap<String, String> buildParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user", RegistroHelper.getIdUsuario(activity));
		params.put("version", "" + android.os.Build.VERSION.SDK_INT);
		params.put("phoneModel", android.os.Build.MODEL);
		params.put("aplica", "Android");


		return params;
	}

	@Override
	protected List<InfoTeleindicador> doInBackground(Void... params) {
		return loadArrivals(params);
	}

	/**
	 * Returns null for a null station, a missing or empty response, or a parse failure. A
	 * JSONException never escapes this method.
	 */
	private List<InfoTeleindicador> fetchArrivals(Estacion station) {
		if (station != null) {
			int remoteId = StationUtils.getStationMatrixId(station);

			String contenidoTeleindicadores = requestTeleindicadores(remoteId);

			if (contenidoTeleindicadores != null && contenidoTeleindicadores.length() > 0) {
				ArrivalTimesParser xmlParser = new ArrivalTimesParser(contenidoTeleindicadores);

				try {
					return xmlParser.parseArrivals(activity);
				} catch (JSONException e1) {
					e1.printStackTrace();
					Log.e(activity.getPackageName(), "Error al parsear la información de teleindicadores:"+contenidoTeleindicadores);
				}
			}
		}
		return null;
	}
	
	protected List<InfoTeleindicador> loadArrivals(Void... params) {
		List<InfoTeleindicador> teleindicadores = null;
		
		// The single & evaluates both operands, but it gives the same result as && here. It binds
		// tighter, so the network check applies to their combined result.
		if (!isCancelled() & station != null && ConnectionUtils.isNetworkAvailable(activity)) {
			
			teleindicadores = fetchArrivals(station);
			
			List<Estacion> transfers = station.getEstacionesTransbordoEspecial();
			
			// Transfer stations are still requested when the main fetch returned null, but their
			// entries are kept only when there is a main list to append to.
			if(transfers != null) {
				for (Estacion transfer : transfers) {
					List<InfoTeleindicador> transferArrivals = fetchArrivals(transfer);
					if(teleindicadores != null && transferArrivals != null) {
						teleindicadores.addAll(transferArrivals);
					}
				}
			}
		}
		
		return teleindicadores;
	}
	
	private String requestTeleindicadores(int name) {
		

		String contenidoTeleindicadores = null;

		//Se obvia realizar peticiones si el dispositivo no tiene conexion
		//o no hay identificador de estación
		if (!ConnectionUtils.isNetworkAvailable(activity) || name == -1) {
			return contenidoTeleindicadores;
		}

		String urlTeleindicadores = null;
		try {
			// The Base64 text is decoded into the endpoint base, and the station id is appended,
			// so id 123 adds "123".
			byte[] data = Base64.decode("aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvc2VydmljaW9zL3Jlc3QvdGVsZWluZGljYWRvcmVzLw==", Base64.DEFAULT);
			urlTeleindicadores = new String(data, "ISO-8859-1");
			urlTeleindicadores += name;
			contenidoTeleindicadores = ConnectionUtils.sendRequest(urlTeleindicadores, buildParams(), activity, "UTF-8", false, ConnectionUtils.ConnectionType.TELEINDICADORES);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(activity.getPackageName(), "Error en llamada a "+urlTeleindicadores+":" + e.getMessage());
		}

		return contenidoTeleindicadores;
	}
	
	/**
	 * The listener is called before the dialog closes and may receive a null list.
	 */
	protected void deliverResult(List<InfoTeleindicador> teleindicadores) {
		if (listener != null) {
			listener.onStationRoutes(station, teleindicadores);
		}
		if(showProgress && progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(showProgress && activity != null) {
			// The dialog is indeterminate and cancelable. Cancelling it cancels the task, so
			// onPostExecute and the listener are skipped.
			progressDialog = ProgressDialog.show(activity, null, activity.getString(
					es.eltara.metroandroid.R.string.mensaje_obteniendo_info_estacion),
					true, true, new OnCancelListener() {					
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			// Only the back key cancels the dialog, not a touch outside it.
			progressDialog.setCanceledOnTouchOutside(false);
		}
	}
	
	@Override
	protected void onPostExecute(List<InfoTeleindicador> teleindicadores) {
		deliverResult(teleindicadores);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Once the task has finished, cancel has no effect. Before that, the listener receives
		// nothing.
		cancel(true);
	}
}
