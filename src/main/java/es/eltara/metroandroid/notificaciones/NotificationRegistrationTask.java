/*
 * Registers this device for push notifications off the UI thread. onPreExecute shows a progress
 * dialog that cancels the task when the user cancels it. doInBackground takes the stored token, or
 * the activity's device id if none is stored, and pre-registers it with a check-digit suffix. Only
 * if that succeeds does it register the plain id to obtain a user id. onPostExecute saves the
 * token when a user id came back, hands the id to the listener and dismisses the dialog. The
 * registrationId field is written in the background step and read in the post-execute step.
 */
package es.eltara.metroandroid.notificaciones;

import app.prefs.Preferences;

import org.json.JSONException;

import app.callbacks.TextCallback;

import app.parser.NotificacionParser;

import app.parser.UserIdParser;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.servicios.AppInfo;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.DeviceInfo;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.MessageUtils;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationRegistrationTask extends AsyncTask<Void, Void, String> {

    EltaRaActivity activity;
    TextCallback listener;

    /**
     * Created in onPreExecute and dismissed in finishRegistration; null until the task starts.
     */
    protected ProgressDialog progressDialog;
    /**
     * Set by doRegistration on the worker thread and read afterwards by finishRegistration, which
     * persists it on success.
     */
    String registrationId;

    public NotificationRegistrationTask(EltaRaActivity activity, TextCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Returns null when the task is cancelled, no network is available or an IOException occurs,
     * so callers must let their parsers cope with a null response.
     */
    private String sendRequest(LinkedHashMap<String, String> parameters, String url, String encoding) {
        String result = null;
        try {
            if (!isCancelled() && ConnectionUtils.isNetworkAvailable(activity)) {
                // The address arrives Base64-encoded and is decoded with the given charset. The
                // request body itself is always sent as ISO-8859-1, whatever encoding is passed.
                byte[] data = Base64.decode(url, Base64.DEFAULT);
                String address = new String(data, encoding);
                result = ConnectionUtils.sendRequest(address, parameters, activity, "ISO-8859-1", true, ConnectionUtils.ConnectionType.NOTIFICACIONES);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The pre-registration payload uses the metro action name for both "accion" and "alertas". The
     * id passed in here already carries the check digits.
     */
    private LinkedHashMap<String, String> buildPreRegistrationParams(String registrationId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("tipo", "1");
        params.put("clave", registrationId);
        ServerRequestSender.AlertAction metro = ServerRequestSender.AlertAction.metro;
        params.put("accion", metro.name());
        LocaleManager.Language language = LocaleManager.loadLanguage(activity);
        params.put("idioma", ServerRequestSender.languageCode(language));
        params.put("alertas", metro.name());

        return params;
    }

    /**
     * The full registration ("alta") also sends app version, OS release and device model, so the
     * server can record the device along with the token.
     */
    private LinkedHashMap<String, String> buildRegistrationParams(String registrationId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("tipo", "1");
        params.put("clave", registrationId);
        params.put("alertas", "metrolinea");
        params.put("accion", ServerRequestSender.AlertAction.alta.name());
        LocaleManager.Language language = LocaleManager.loadLanguage(activity);
        params.put("idioma", ServerRequestSender.languageCode(language));
        params.put("appversion", String.valueOf(AppInfo.getVersionCode(activity)));
        params.put("soversion", Build.VERSION.RELEASE);
        params.put("phonemodel", DeviceInfo.getDeviceName());

        return params;
    }



    /**
     * True only when the server answers PRERREGISTRO_OK or PRERREGISTRO_YA_EXISTE, so an id that
     * is already pre-registered still lets registration go ahead. A parse failure, null result or
     * any other code gives false.
     */
    private boolean preRegister(String registrationId) {
        boolean ok = false;
        try {
            LinkedHashMap<String, String> params = buildPreRegistrationParams(registrationId);
            String url = "aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvbW92bWV0cmVnL2xvZ2lu";
            String result = sendRequest(params, url, "ISO-8859-1");

            ServerOperationResult serverMessage = new NotificacionParser(result).parseNotificacion();
            if (serverMessage != null && serverMessage.getTipoResultado() != null)
                switch (serverMessage.getTipoResultado()) {
                    case PRERREGISTRO_YA_EXISTE:
                    case PRERREGISTRO_OK:
                        ok = true;
                        break;
                    default:
                        ok = false;
                }

        } catch (JSONException e) {
            Log.e("es.mm.metroandroid", "Error al registrar clave: " + e.getMessage());
            e.printStackTrace();
        }

        return ok;

    }

    /**
     * Sends the raw registrationId without check digits. Returns "" if the response cannot be
     * parsed, otherwise whatever the parser extracts as the user id.
     */
    private String registerUser(String registrationId) {
        String userId = "";
        try {
            LinkedHashMap<String, String> paramsAlta = buildRegistrationParams(registrationId);

            String url = "aHR0cHM6Ly9zZXJ2aWNpb3Ntb3ZpbGlkYWQubWV0cm9tYWRyaWQuZXMvbW92bWV0cmVnL2xvZ2lu";
            String resultAlta = sendRequest(paramsAlta, url, "ISO-8859-1");
            UserIdParser userIdParser = new UserIdParser(resultAlta);
            userId = userIdParser.getUserId();

        } catch (JSONException e) {
            Log.e("es.mm.metroandroid", "Error al registrar usuario: " + e.getMessage());
            e.printStackTrace();
        }

        return userId;
    }

    /**
     * Appends a number derived from the first four decimal digits found anywhere in the id. For
     * "a1b2c3d4" the digits are 1, 2, 3 and 4, giving 1*3+2+4=9; odd is decremented, so the result
     * is "a1b2c3d48". An even sum is incremented instead. Fewer than four digits appends "100",
     * and a null id returns null.
     */
    public String appendCheckDigit (String registrationId) {
        String registrationIdToSend = null;
        if (registrationId != null) {
            Pattern p = Pattern.compile("(\\d)");
            Matcher m = p.matcher(registrationId);

            String digit1 = null;
            String digit2 = null;
            String digit3 = null;
            String digit4 = null;
            int count = 0;
            // The loop stops after four digits, so later digits never affect the suffix.
            while (m.find() && count < 4) {
                switch (count) {
                    case 0:
                        digit1 = m.group(1);//First token
                        break;
                    case 1:
                        digit2 = m.group(1);
                        break;
                    case 2:
                        digit3 = m.group(1);
                        break;
                    case 3:
                        digit4 = m.group(1);
                        break;
                }
                count++;
            }

            if (digit1 == null || digit2 == null || digit3 == null || digit4 == null) {
                registrationIdToSend = registrationId + "100";
            }
            else {
                int checkNumber = Integer.parseInt(digit1) * Integer.parseInt(digit3)
                        + Integer.parseInt(digit2) + Integer.parseInt(digit4);

                if (checkNumber % 2 == 0) {
                    checkNumber++;
                }
                else {
                    checkNumber--;
                }

                registrationIdToSend = registrationId + checkNumber;
            }
        }
        return registrationIdToSend;
    }

    /**
     * A token already saved in preferences takes priority over the activity's current device id.
     * If both are empty, no request is made and "" is returned.
     */
    protected String doRegistration(Void... voids) {
        String tokenSavedInPref = Preferences.getString(activity, "registration_id", "");

        registrationId = tokenSavedInPref;

        if (TextUtils.isEmpty(registrationId))
            registrationId = this.activity.getRegistrationDeviceId();

        String idUser = "";
        if (!TextUtils.isEmpty(registrationId)) {

            boolean preregistered = preRegister(appendCheckDigit(registrationId));
            if(preregistered)
                idUser = registerUser(registrationId);

            // Web users get on-screen diagnostics of the pre-registration outcome.
            if (AvisoManager.isWebUser(activity)) {
                if (preregistered) {
                    MessageUtils.showTruncatedMessage(activity, "PRERREGISTRO DE " + registrationId);
                } else {
                    MessageUtils.showTruncatedMessage(activity, "ERROR PRERREGISTRO DE " + registrationId);
                }
            }
        }
        return idUser;
    }


    protected void finishRegistration(String idUser) {

        // The token is persisted only when a user id was obtained, so a failed run falls back to
        // the device id next time.
        if (!TextUtils.isEmpty(idUser))
            Preferences.putString(activity, "registration_id", registrationId);

        // The listener is always notified, with "" on failure, so callers must check for an empty
        // string.
        this.listener.onTextResult(idUser);

        if (AvisoManager.isWebUser(activity)) {
            if (!TextUtils.isEmpty(idUser)) {
                MessageUtils.showTruncatedMessage(activity, "REGISTRO OK DE " + registrationId + " CON IDUSER " + idUser);
            } else {
                MessageUtils.showTruncatedMessage(activity, "REGISTRO NULO DE " + registrationId);
            }
        }

        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        return doRegistration(voids);
    }

    @Override
    protected void onPostExecute(String s) {
        finishRegistration(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Context context = activity;
        // The indeterminate, cancelable dialog wires back-key cancellation to cancel(true). A
        // cancelled AsyncTask skips onPostExecute, so finishRegistration and the listener are not
        // reached in that case.
        progressDialog = ProgressDialog.show(context, null, context.getString(R.string.avisos_setting), true, true,
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        NotificationRegistrationTask.this.cancel(true);
                    }
                });
        // Only an explicit cancel (back key) stops the task; touches outside the dialog are
        // ignored.
        progressDialog.setCanceledOnTouchOutside(false);
    }
}
