package es.eltara.metroandroid.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.incidents.Credentials;
import app.io.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP layer: the connectivity check, the requests to the app's servers, the file
 * downloads and the OkHttp client of the card reader.
 * The system property metro.server (for example http://127.0.0.1:8080) sends every request to
 * that address instead of the app's own: the path and query of the app's URL are kept, and the
 * ConnectionType of the call goes in the X-Connection-Type header. Without it the app's URLs are
 * used as they are.
 */
public abstract class ConnectionUtils {

    private static final String SERVER_PROPERTY = "metro.server";
    private static final String TYPE_HEADER = "X-Connection-Type";
    private static final int TIMEOUT = 30000;

    public enum ResultadoIntentoConexion {
        OK, ERROR_GENERAL, NO_INTERNET, IMPOSIBLE_CONEXION_URL, JSON_VACIO, RUTA_NO_ENCONTRADA, HORARIO_NO_SERVICIO
    }

    public enum ConnectionType {
        TELEINDICADORES, NOTIFICACIONES, FICHEROS_SERVIDOR, CALCULO_TRAYECTO_MULTIMODAL, CALCULO_TRAYECTO, AFORO, ACCESYTE, CONSULTA_SALDO
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Without params the URL is read with GET; with params they are posted as a form, encoded in
     * the charset, which is also the charset of the reply.
     */
    public static String sendRequest(String url, Map<?, ?> params, Context context, String charset, boolean verbose, ConnectionType type) throws IOException {
        return new String(execute(url, params, null, charset, verbose, type), charset);
    }

    /** Posts the params with the user and password as HTTP basic authentication. */
    public static String postRequestWithCredentials(String url, Map<?, ?> params, Context context, String charset, boolean verbose, ConnectionType type, Credentials credentials) throws IOException {
        String user = credentials.getUser() + ":" + credentials.getPassword();
        String authorization = "Basic " + Base64.encodeToString(user.getBytes(charset), Base64.NO_WRAP);
        return new String(execute(url, params, authorization, charset, verbose, type), charset);
    }

    public static DataSource downloadStream(String url, Map<?, ?> params, Context context, String charset, ConnectionType type) throws IOException {
        return new DataSource(execute(url, params, null, charset, false, type));
    }

    /** The client of the card reader; its requests go to metro.server too when it is set. */
    public static OkHttpClient createConnectionInfo(boolean followRedirects, Interceptor interceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .followRedirects(followRedirects)
                .followSslRedirects(followRedirects)
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        if (interceptor != null) {
            builder.addInterceptor(interceptor);
        }
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                String server = System.getProperty(SERVER_PROPERTY);
                if (TextUtils.isEmpty(server)) {
                    return chain.proceed(request);
                }
                HttpUrl target = HttpUrl.get(server);
                HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        });
        return builder.build();
    }

    /** The app's URL, or the same path and query on the metro.server address when it is set. */
    private static String resolveUrl(String url) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        String file = new URL(url).getFile();
        return server.replaceAll("/+$", "") + (file.startsWith("/") ? file : "/" + file);
    }

    private static byte[] execute(String address, Map<?, ?> params, String authorization, String charset, boolean verbose, ConnectionType type) throws IOException {
        String url = resolveUrl(address);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (!url.equals(address)) {
                connection.setRequestProperty(TYPE_HEADER, type.name());
            }
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            if (params != null) {
                StringBuilder form = new StringBuilder();
                for (Map.Entry<?, ?> entry : params.entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(String.valueOf(entry.getKey()), charset)).append('=')
                            .append(URLEncoder.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue()), charset));
                }
                byte[] body = form.toString().getBytes(charset);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " en " + address);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            if (verbose) {
                Log.d("ConnectionUtils", type + " " + params + " -> " + reply.toString(charset));
            }
            return reply.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
