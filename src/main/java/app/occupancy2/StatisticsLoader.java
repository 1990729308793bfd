/*
 * Reads the occupancy display configuration from AppDataManager off the UI thread and passes it to
 * the listener when it is non-null.
 */
package app.occupancy2;

import app.download.AppDataManager;

import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyDisplayConfig;

public class StatisticsLoader extends AsyncTask<Void, Void, OccupancyDisplayConfig> {

	private EltaRaActivity activity;

	private Listener listener;

	public StatisticsLoader(EltaRaActivity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	@Override
	protected OccupancyDisplayConfig doInBackground(Void... params) {
		return AppDataManager.getInstance(activity).getStatisticsData();
	}

	@Override
	protected void onPostExecute(OccupancyDisplayConfig occupancyDisplayConfig) {
		// A null configuration is dropped silently: the listener has no failure method and is not
		// called.
		if (occupancyDisplayConfig != null) {
			listener.onStatisticsLoaded(occupancyDisplayConfig);
		} // else error
	}

	public interface Listener {
		// success
		void onStatisticsLoaded(OccupancyDisplayConfig occupancyDisplayConfig);
	}
}
