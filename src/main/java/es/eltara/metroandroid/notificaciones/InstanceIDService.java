package es.eltara.metroandroid.notificaciones;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import app.prefs.Preferences;
import es.eltara.metroandroid.listeners.AppEventListener;
import es.eltara.metroandroid.util.PlayServicesUtil;
import es.eltara.metroandroid.util.SessionChecker;
import es.eltara.metroandroid.servicios.RegistroHelper;

public class InstanceIDService extends FirebaseInstanceIdService implements AppEventListener {

    /**
     * Holds the last refreshed token so it can be stored once the server confirms the update.
     */
    String token;

    /**
     * Returns the registration token of the user.
     * This token must be sent to the server to be able to
     * send push notifications to the user.
     */
    public static String getRegistrationToken(Context ctx) {
        // Returned unchanged when Play services are unavailable.
        String token = "";
        if (PlayServicesUtil.checkPlayServices(ctx)) {
            token = FirebaseInstanceId.getInstance().getToken();
        } else {
            // Without Google Play services no token can be obtained.
            Log.i(ctx.getPackageName(), "No valid Google Play Services APK found.");
        }

        return token;
    }

    /**
     * Sends a changed push token to the server if a user is registered; otherwise only stores it locally.
     */
    private void sendRegistrationToServer(String token) {
        String previousToken = Preferences.getString(getApplicationContext(), "registration_id", "");
        if (!TextUtils.isEmpty(previousToken)) {
            if (previousToken.equals(token)) {
                return;
            }
            // A registered user gets the new token sent, and storing it waits for the confirmation
            // event.
            if (!TextUtils.isEmpty(Preferences.getString(getApplicationContext(), "ID_USUARIO", ""))) {
                new TokenRegistrar(getApplicationContext(), this).sendToken(token, false);
                return;
            }
        }
        // Reached on first registration or with no user id, so the token is only kept locally.
        RegistroHelper.setRegistrationId(getApplicationContext(), token);
    }

    /**
     * Cambio de token del dispositivo
     */
    @Override
    public void onTokenRefresh() {
        // While the session is blocked, a token refresh is ignored entirely.
        if (!SessionChecker.isBlocked(getApplicationContext())) {
            token = getRegistrationToken(getApplicationContext());
            sendRegistrationToServer(token);
        }
    }

    @Override
    public void onEventReceived(ActionEvent event) {
        if (event == null) {
            return;
        }
        switch (event.getAction()) {
            case ACTUALIZAR_CLAVE:
                // The token is saved only after the server reports success, so a failed update
                // leaves the old one stored.
                if (event.getStatus() != null && event.getStatus() == ActionEvent.TokenStatus.ACTUALIZAR_TOKEN_OK) {
                    RegistroHelper.setRegistrationId(getApplicationContext(), token);
                }
                break;
            default:
                break;
        }
    }
}
