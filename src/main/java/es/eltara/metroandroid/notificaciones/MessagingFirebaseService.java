/*
 * Firebase messaging service that passes incoming push data to the app's alert handling and keeps
 * the stored registration token in step with the server. When a new token arrives for a user who
 * is not a web user, registerToken either stores it at once or, if a different token and a user id
 * are already stored, asks the server to replace it. In that server case the local copy is written
 * only when onNotification receives ACTUALIZAR_TOKEN_OK. The token field holds the pending value
 * between those two calls.
 */
package es.eltara.metroandroid.notificaciones;

import app.callbacks.ConnectionResultCallback;
import app.callbacks.NotificationCallback;

import app.prefs.Preferences;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.eltara.metroandroid.notificaciones.ServerOperationResult.ResultCode;
import es.eltara.metroandroid.servicios.AlertNotifier;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.HashMap;

public class MessagingFirebaseService extends FirebaseMessagingService
		implements ConnectionResultCallback, NotificationCallback {
	private static final String LOG_TAG = "MyGcmListenerService";
	private static MessagingFirebaseService instance = null;
	private AvisoManager manager;
	String token;

	/**
	 * There are three outcomes: with nothing stored, the token is saved at once; with a different
	 * token stored and no user id, it is saved at once; with a user id, an ACTUALIZAR_CLAVE
	 * request is sent and saving waits for the reply. An identical token does nothing.
	 */
	private void registerToken(Context context, String token) {
		this.token = token;
		String registrationId = Preferences.getString(context, "registration_id", "");
		if (TextUtils.isEmpty(registrationId)) {
			RegistroHelper.setRegistrationId(context, token);
		} else {
			if (!registrationId.equals(token)) {
				String userId = Preferences.getString(context,"ID_USUARIO", "");
				if (TextUtils.isEmpty(userId)) {
					//TODO ¿por que se almacena la clave si no hay usuario?
					RegistroHelper.setRegistrationId(context, token);
				} else {
					//TODO ¿Porque se llama con false?
					new ServerRequestSender(context, this).changePassword(token, false);
				}
			}
		}
	}

	public static MessagingFirebaseService getInstance() {
		if (instance == null) {
			instance = new MessagingFirebaseService();
		}
		return instance;
	}

	@Override
	public void onNotification(ServerOperationResult result) {
		if ( result != null ) {
			switch ( result.getAccion() ) {
				case ACTUALIZAR_CLAVE:
					// Any other result code leaves the old id stored, so a failed server update
					// keeps the previous token locally.
					if ( result.getTipoResultado() != null && result.getTipoResultado() == ResultCode.ACTUALIZAR_TOKEN_OK ) {
						RegistroHelper.setRegistrationId(getApplicationContext(), this.token);
					}
					break;
			}
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		// The manager is kept in a field because onConnectionResult uses it later to update the
		// notices.
		manager = AvisoManager.getInstance(this);
		String data = message.getData().get("message");

		// The raw "message" entry of the data payload is what gets processed; it is null when the
		// payload has no such key.
		AlertNotifier.processNotification(this, manager, data);

		Log.d(LOG_TAG, "From: " + message.getFrom());
		if (message.getData().size() > 0) {
			Log.d(LOG_TAG, "Message data payload: " + message.getData());
		}

		if (message.getNotification() != null) {
			Log.d(LOG_TAG, "Message Notification Body: " + message.getNotification().getBody());
		}

	}

	@Override
	public void onConnectionResult(HashMap result, ConnectionUtils.ResultadoIntentoConexion returnCode, boolean updateImmediately) {
		AlertNotifier.updateAvisos(manager, result);
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		// Web users skip token registration entirely.
		if ( !AvisoManager.isWebUser(getApplicationContext())) {
			registerToken(this, token);
		}
	}

	public String getRegistrationId(Context context) {
		final String registrationId = Preferences.getString(context, "registration_id", "");
		return registrationId;
	}
}
