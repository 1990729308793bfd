package app.campaign;

import app.download.AppDataManager;

import app.callbacks.CloudSyncCallback;

import android.os.AsyncTask;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.nube.ArchivoPatrocinado;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;

/**
 * Obtiene en segundo plano la información sobre la campaña de patrocinio actual
 * y la entrega al {@link CloudSyncCallback}.
 */
public class CampaignLoadTask extends AsyncTask<Void, Void, ArchivoPatrocinado> {

	private EltaRaActivity activity;
	private ContenidosNube.Ubicacion2 listener;
	private CloudSyncCallback callback;
	private AppDataManager service;
	
	public CampaignLoadTask(EltaRaActivity activity,
			ContenidosNube.Ubicacion2 listener, CloudSyncCallback callback) {
		this.listener = listener;
		this.activity = activity;
		this.callback = callback;
		this.service = AppDataManager.getInstance(activity);
	}
	
	/**
	 * Recupera la información de la campaña en segundo plano.
	 */
	protected ArchivoPatrocinado fetchCampaign(Void...params) {
		// Advertising is loaded only when it is not already present. A NullPointerException from
		// the lookup, including one after a failed load, makes the task return null instead of
		// failing.
		if ((service != null)) {
			if (service.getAdvertising() == null) {
    			service.loadAdvertising();
    		}
			try {
				return service.getAdvertising()
							  .obtenerCampaniaActual(listener, activity);
			} catch (NullPointerException e) { }
		}
		return null;
	}
	
	/**
	 * Comunica al callback que la campaña ya se ha cargado.
	 */
	protected void deliverCampaign(ArchivoPatrocinado campaign) {
		// Runs on the UI thread and may receive null, so the callback has to accept a missing
		// campaign. The callback itself must not be null.
		this.callback.onCloudSyncRequested(campaign, listener, activity);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected ArchivoPatrocinado doInBackground(Void... params) {
		// Runs off the UI thread, so no views may be touched from here.
		return fetchCampaign(params);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(ArchivoPatrocinado campaign) {
		deliverCampaign(campaign);
	}
}
