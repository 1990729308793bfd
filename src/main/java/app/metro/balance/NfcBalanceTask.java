/*
 * Reads a contactless card's balance by relaying traffic between the card and a remote service
 * inside an AsyncTask. queryBalance connects to the card tag taken from the intent, opens a
 * session whose cookie comes from posting device details, and then posts card-reading requests
 * repeatedly. While the reply status is 0010, each command APDU it carries is sent to the card,
 * and the hex responses travel back in the next request. A final status of 0000 gives an OK result
 * with the parsed card, and other outcomes map to error or indeterminate results. onPreExecute
 * shows a cancelable progress dialog; onPostExecute passes the result to the listener and
 * dismisses the dialog.
 */
package app.metro.balance;

import app.callbacks.BalanceListener;

import app.parser.CardHelper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings.Secure;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.ttp.Respuesta;
import es.eltara.metroandroid.modelo.ttp.RespuestaTarjeta;
import es.eltara.metroandroid.modelo.ttp.TtpCard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NfcBalanceTask
        extends AsyncTask
        implements OnDismissListener
{
    protected String cookie = null;
    protected ProgressDialog progressDialog;
    protected Activity activity;
    protected OkHttpClient httpClient;
    protected Intent intent;
    protected BalanceListener listener;
    protected CardHelper cardHelper;

    public NfcBalanceTask(Activity activity, OkHttpClient connectionInfo, Intent intent, BalanceListener listener) {
        this.activity = activity;
        this.httpClient = connectionInfo;
        this.intent = intent;
        this.listener = listener;
        this.cardHelper = new CardHelper();
    }

    /**
     * Writes each byte as two uppercase hex digits. The 0xFF mask turns signed bytes non-negative,
     * so byte -1 becomes 255 and then "FF"; without the mask the high nibble index would be
     * negative.
     */
    private String toHex(byte[] bytes) {

        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }

        return new String(hexChars);
    }

    /**
     * Swallows every error so that the cleanup in queryBalance's finally block never replaces the
     * result that is already built.
     */
    private void closeQuietly(final IsoDep isodep) {

        try {
            if (isodep.isConnected()) {
                try {
                    isodep.close();
                } catch (IOException ignored) {
                }

            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Posts the DeviceInfo JSON and keeps only the Set-Cookie values. try-with-resources closes
     * the response. An empty cookie raises IOException, which queryBalance maps to ERROR_URL.
     */
    private String openSession() throws IOException {

        final String DISPOSITIVO = "application/json";
        final String H_CONTENT_TYPE = "Content-Type";
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setCodename(getReleaseCodename());
        deviceInfo.setRelease(Build.VERSION.RELEASE);
        deviceInfo.setAndroidId(getAndroidId(this.activity));
        deviceInfo.setResolution(getScreenSize(this.activity));
        RequestBody requestBody = RequestBody.create(
                deviceInfo.toJson(), MediaType.get(DISPOSITIVO));
        Request request = new Request.Builder()
                .url(buildUrl(Endpoint.CREAR_SESION))
                .post(requestBody)
                .addHeader(H_CONTENT_TYPE, DISPOSITIVO)
                .build();
        String cookie;
        try (Response response = this.httpClient.newCall(request).execute()) {
            cookie = this.joinCookies(response.headers("Set-Cookie"));
        }
        if (cookie != null && !cookie.isEmpty()) {
            return cookie;
        } else {
            final String HTTP_RESPONSE_MESSAGE = "No se ha encontrado cookie de sesion";
            throw new IOException(HTTP_RESPONSE_MESSAGE);
        }

    }

    /**
     * Keeps the name=value part before the first ';' of each header and joins them with "; ".
     * Headers "a=1; Path=/" and "b=2; HttpOnly" give "a=1; b=2; ", which trims to "a=1; b=2;". An
     * empty list yields "", which openSession rejects.
     */
    private String joinCookies(List cookies) {

        StringBuilder sb = new StringBuilder();

        for (Iterator iterator = cookies.iterator(); iterator.hasNext();) {
            String cookie = ((String) iterator.next()).split(";")[0];
            sb.append(cookie);
            sb.append("; ");
        }

        return sb.toString().trim();
    }

    private String getAndroidId(Context context) {

        String androidId = Secure.getString(
                context.getContentResolver(),
                Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Scans the VERSION_CODES constants by reflection and returns the name of the first one whose
     * value equals SDK_INT, or "UNKNOWN" if none matches. Fields that cannot be read as int are
     * skipped.
     */
    private String getReleaseCodename() {

        String currentVersion = "UNKNOWN";

        for(Field field : Build.VERSION_CODES.class.getFields()) {
            try {

                if (field.getInt(Build.VERSION_CODES.class) == Build.VERSION.SDK_INT) {
                    currentVersion = field.getName();
                    break;
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
                continue;
            }
        }

        return currentVersion;
    }

    /**
     * Returns the default display's pixel size as "widthxheight", for example "1080x2340", or
     * "Unknown" when no WindowManager is available.
     */
    private String getScreenSize(Context context)
    {
        String screenDimensions = "Unknown";
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);

        if (null != wm)
        {
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            screenDimensions = width + "x" + height;
        }

        return screenDimensions;
    }

    /**
     * Reads pairs of hex digits, so "0A1B" becomes {0x0A, 0x1B}. The input must have an even
     * length, because an odd length makes charAt(i + 1) throw.
     */
    private byte[] hexToBytes(String hex) {

        int len = hex.length();
        byte[] data = new byte[len / 2];

        for (int i = 0; i < len; i += 2) {

            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }

        return data;
    }

    /**
     * The base address is decoded from a Base64 constant as ISO-8859-1 text, and the endpoint path
     * is appended directly after it.
     */
    private String buildUrl(final Endpoint endpoint)
            throws UnsupportedEncodingException
    {
        byte[] base64UrlBytes = Base64.decode(
                "aHR0cHM6Ly9sYXRzZWN1LmNvbXVuaWRhZC5tYWRyaWQ=",
                Base64.DEFAULT);
        StringBuffer buffer = new StringBuffer(
                new String(base64UrlBytes, "ISO-8859-1"));
        buffer.append(endpoint.path);

        return buffer.toString();
    }

    /**
     * Sends fixed request flags together with the session cookie. rapdu is null on the first call,
     * so the first request carries no card responses. The body is parsed as a JSON object, and
     * text that is not JSON throws JSONException.
     */
    private JSONObject readCard(JSONArray rapdu, String cookie)
            throws JSONException, IOException
    {
        final String DISPOSITIVO = "application/json";
        final String H_CONTENT_TYPE = "Content-Type";
        final String H_COOCKIE = "Cookie";
        JSONObject json = new JSONObject();

        json.put("titleList", "COMMON");
        json.put("salePoint", "010201000005");
        json.put("updateCard", true);
        json.put("commandType", "WRAPPED");
        json.put("opInspection", false);

        if (rapdu != null) {
            json.put("rapdu", rapdu);
        }

        RequestBody requestBody =
                RequestBody.create(MediaType.get(DISPOSITIVO), json.toString());
        Request request = new Request.Builder()
                .url(buildUrl(Endpoint.LECTURA_TARJETA))
                .post(requestBody)
                .addHeader(H_CONTENT_TYPE, DISPOSITIVO)
                .addHeader(H_COOCKIE, cookie)
                .build();
        String body = this.httpClient.newCall(request).execute().body().string();
        Log.d(activity.getPackageName(), body != null ? body : "(EMPTY)");

        return new JSONObject(body);
    }

    /**
     * Converts the server's hex command to bytes, sends it to the card, and returns the card's
     * reply as uppercase hex.
     */
    private String transceiveHex(final IsoDep isodep, String data)
            throws IOException
    {
        byte[] capdu = isodep.transceive(hexToBytes(data));
        String rapdu = toHex(capdu);

        return rapdu;
    }

    protected RespuestaTarjeta queryBalance(Void... params)
    {
        // Starts as INDETERMINADO with query type LAT; every path below replaces or returns this
        // object.
        RespuestaTarjeta respuesta =
                new RespuestaTarjeta(Respuesta.TipoResultado.INDETERMINADO);
        respuesta.setTipoConsulta(Respuesta.TipoConsulta.LAT);

        Tag basicTag =  this.intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isodep = IsoDep.get(basicTag);

        // A card connection failure returns ERROR_CONEXION_TARJETA before any network call is
        // made.
        try {
            isodep.connect();
        } catch (Exception exc) {
            Log.e(activity.getPackageName(), String.valueOf(exc.getMessage()));
            respuesta = new RespuestaTarjeta(
                    Respuesta.TipoResultado.ERROR_CONEXION_TARJETA);
            respuesta.setTipoConsulta(Respuesta.TipoConsulta.LAT);

            return respuesta;
        }

        try {

            String cookieString = openSession();
            JSONObject json = null;
            JSONArray rapdu = null;

            // While the server answers 0010 it sends command APDUs to relay to the card
            do {
                json = readCard(rapdu, cookieString);

                if (json == null) {
                    break;
                } else if (json.getJSONObject("status").getString("code").equals("0010")) {
                    JSONArray capdu = json.getJSONArray("capdu");
                    rapdu = new JSONArray();

                    // Each card reply is stored at the same index as its command, so the reply
                    // array lines up with the capdu array the server sent.
                    for (int i=0; i < capdu.length(); i++) {
                        String hexRapdu = transceiveHex(isodep, capdu.getString(i));
                        rapdu.put(i, hexRapdu);
                    }
                } else {
                    break;
                }
            } while (true);

            try {
                String statusCode = json.getJSONObject("status").getString("code");
                TtpCard card;

                // Any final status other than 0000 gives ERROR_GET_SALDO, and a card is attached
                // only when the reply still contains a balance object.
                if (!statusCode.equals("0000")) {

                    Log.e(activity.getPackageName(),
                            "Error en la respuesta del servidor: " + json);
                    respuesta =	new RespuestaTarjeta(
                            Respuesta.TipoResultado.ERROR_GET_SALDO);

                    if (json.optJSONObject("balance") != null) {

                        card = BalanceParser.parseBalance(json.toString());
                        card.setOrigen(TtpCard.CardOrigin.LAT);
                        respuesta.setTarjetaTTP(card);
                    }

                    return respuesta;
                }

            } catch (Exception exc) {
                Log.e(activity.getPackageName(),
                        "Fallo inesperado al consultar el saldo", exc);
                respuesta =	new RespuestaTarjeta(Respuesta.TipoResultado.INDETERMINADO);

                if (json.optJSONObject("balance") != null) {
                    TtpCard card =
                            BalanceParser.parseBalance(json.toString());
                    card.setOrigen(TtpCard.CardOrigin.LAT);
                    respuesta.setTarjetaTTP(card);
                }

                return respuesta;
            }

            // Reached only when the final status is 0000.
            TtpCard card = BalanceParser.parseBalance(json.toString());
            card.setOrigen(TtpCard.CardOrigin.LAT);
            respuesta = new RespuestaTarjeta(Respuesta.TipoResultado.OK);
            respuesta.setTarjetaTTP(card);

        } catch (IOException|IllegalStateException|JSONException  e) {
            Log.e(activity.getPackageName(),
                    "Error en la lectura de la tarjeta", e);
            respuesta =
                    new RespuestaTarjeta(Respuesta.TipoResultado.ERROR_URL);
            respuesta.setTipoConsulta(Respuesta.TipoConsulta.LAT);
            respuesta.getTipoResultado().setParam(e.getMessage());

        } finally {

            closeQuietly(isodep);
        }

        return respuesta;
    }

    /**
     * The params are not used by queryBalance.
     */
    protected Object doInBackground(Object[] params) {
        return queryBalance((Void[]) params);
    };

    /**
     * The listener receives the result before the dialog is dismissed. progressDialog may be null
     * when the activity was finishing in onPreExecute.
     */
    protected void deliverResult(RespuestaTarjeta result)
    {
        if (listener != null)
            listener.saldoLoaded(result);

        if ((progressDialog != null) && (progressDialog.isShowing()))
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Cancels the task with interruption when the dialog is dismissed.
     */
    public void onDismiss(DialogInterface dialog)
    {
        cancel(true);
    }

    @Override
    protected void onPostExecute(Object object) {
        RespuestaTarjeta result = (RespuestaTarjeta) object;
        deliverResult(result);
    };

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No dialog is shown while the activity is finishing, which leaves progressDialog null.
        if (!this.activity.isFinishing())
        {
            progressDialog = ProgressDialog.show(activity, null,
                    activity.getResources().getString(R.string.saldo_progress),
                    true, true, new OnCancelListener()
            {
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });

            // Touches outside the dialog are ignored, so only the cancel listener, triggered for
            // example by the back key, cancels the task.
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Each path is appended to the base address built in buildUrl.
     */
    protected enum Endpoint {
        CREAR_SESION("/middlelat/midd/device/init/conn"),
        LECTURA_TARJETA("/middlelat/device/front/CardReading");

        public final String path;

        Endpoint(String path) {
            this.path = path;
        }
    }
}
