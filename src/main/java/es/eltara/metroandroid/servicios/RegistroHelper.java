/*
 * Tracks this device's registration with the notification server through two preferences:
 * "registration_id" and "ID_USUARIO". registrarDispositivo chooses one of three actions: start the
 * background registration task, have the ServerRequestSender change the password to the device's
 * current id, or do nothing. It returns that choice together with the new id. mostrarErrorUsuario
 * forgets the stored user when the server says the user does not exist. debeRegistrar combines the
 * stored user with the news setting, configured alerts and pending avisos.
 */
package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import app.alertconfig.AlertsFragment;
import app.callbacks.TextCallback;
import app.prefs.Preferences;
import app.media.TaskRunner;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.notificaciones.NotificationRegistrationTask;
import es.eltara.metroandroid.notificaciones.ServerOperationResult;
import es.eltara.metroandroid.notificaciones.ServerRequestSender;

import java.util.List;

public abstract class RegistroHelper {

    public static boolean mostrarErrorUsuario(Context context, ServerOperationResult operationResult) {
        boolean rst = false;

        if (operationResult  != null && operationResult.getTipoResultado() != null) {
            // For the three "user does not exist" results, removing ID_USUARIO makes
            // estaRegistrado false, so the next registrarDispositivo registers again. Only these
            // results return true.
            switch (operationResult.getTipoResultado()) {
                case ERROR_USUARIO_INEXISTENTE_DISPOSITIVO:
                case ERROR_USUARIO_INEXISTENTE_DESHABILITAR:
                case ERROR_USUARIO_INEXISTENTE_ALTA:
                    Preferences.remove("ID_USUARIO", context);

                    Toast.makeText(context, context.getString(operationResult.getTipoResultado().messageId), Toast.LENGTH_SHORT).show();

                    rst = true;
                    break;
                default:
                    break;
            }
        }

        return rst;
    }

    public static Pair<EstadoRegistro, String> registrarDispositivo(EltaRaActivity act, TextCallback callback, ServerRequestSender sender) {
        EstadoRegistro estadoRegistro = EstadoRegistro.NINGUNA;
        String aux = null;

        // Registration runs asynchronously, so REGISTRO_USUARIO only means the task was started;
        // its outcome reaches the callback.
        if (!estaRegistrado(act)) {
            registrarEnServidor(act, callback);
            estadoRegistro = EstadoRegistro.REGISTRO_USUARIO;
        } else {
            String deviceId = act.getRegistrationDeviceId();
            String registrationId = Preferences.getString(act, "registration_id", "");
            // Example: stored "abc" and device id "xyz" give ACTUALIZAR_CLAVE with "xyz". An equal
            // or empty device id gives NINGUNA with null. This method does not store the new id;
            // it only returns it.
            if (!TextUtils.isEmpty(deviceId) && !registrationId.equals(deviceId)) {
                estadoRegistro = EstadoRegistro.ACTUALIZAR_CLAVE;
                sender.changePassword(deviceId, true);
                aux = deviceId;
            }
        }

        return new Pair<>(estadoRegistro, aux);
    }

    public enum EstadoRegistro {
        ACTUALIZAR_CLAVE,
        REGISTRO_USUARIO,
        NINGUNA
    }

    public static String getRegistrationId(Context context) {
        return Preferences.getString(context, "registration_id", "");
    }

    public static String getIdUsuario(Context context) {
        // When the user id is missing, this returns the four-letter text "null", not a null
        // reference.
        return Preferences.getString(context, "ID_USUARIO", "null");
    }

    public static void setRegistrationId(Context context, String registrationId) {
        Preferences.putString(context, "registration_id", registrationId);
    }

    public static void guardarVersiones(Context context) {
        // Stores the app version code and OS release next to the user id.
        Preferences.putInt(context, "appVersion", AppInfo.getVersionCode(context));
        Preferences.putString(context, "soVersion", Build.VERSION.RELEASE);
    }

    public static void guardarIdUsuario(Context context, String idUsuario) {
        Preferences.putString(context, "ID_USUARIO", idUsuario);

        guardarVersiones(context);
    }

    /**
     * Indica si hay un usuario guardado que no tiene las noticias activadas,
     * ni alertas configuradas, ni avisos pendientes o registrados.
     *
     * @return true si se cumplen todas las condiciones, false en otro caso.
     */
    public static boolean debeRegistrar(EltaRaActivity activity) {
        boolean rst = false;

        // Read with a null default, unlike getIdUsuario, so a missing id counts as empty and the
        // result is false.
        String idUsuario = Preferences.getString(activity, "ID_USUARIO", null);

        if (!TextUtils.isEmpty(idUsuario)) {
            if (!esNoticiasTodas(activity) && !AlertasHelper.hayAlertas(activity) && !tieneAvisosPendientes(activity)) {
                rst = true;
            }
        } else {
            rst = false;
        }

        return rst;
    }

    /**
     * Stops at the first aviso that is PENDIENTE, REGISTRADO or NO_REGISTRADO; other states are
     * ignored, and a null list gives false.
     */
    private static boolean tieneAvisosPendientes(EltaRaActivity activity) {
        boolean rst = false;

        List<Aviso> avisos = activity.getAvisosManager().getAvisos();

        if (avisos != null) {
            for (Aviso aviso : avisos) {
                switch (aviso.getEstado()) {
                    case PENDIENTE:
                    case REGISTRADO:
                    case NO_REGISTRADO:
                        rst = true;
                        break;
                    default:
                        break;
                }

                if (rst == true) {
                    break;
                }
            }
        }

        return rst;
    }

    private static boolean esNoticiasTodas(Context context) {
        AlertsFragment.NewsSetting newsSetting = AlertsFragment.NewsSetting.ninguna;
        String newsValue = Preferences.getPreferences(context).getString("noticias", null);

        if (newsValue != null) {
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // NewsSetting constant. A missing value means ninguna.
            newsSetting = AlertsFragment.NewsSetting.valueOf(newsValue);
        }

        return newsSetting == AlertsFragment.NewsSetting.todas ? true : false;
    }

    private static void registrarEnServidor(final EltaRaActivity activity, TextCallback callback) {
        // Runs without waiting; the result arrives only through the callback.
        TaskRunner.execute(new NotificationRegistrationTask(activity, callback));
    }

    public static boolean estaRegistrado(Context c) {
        final String registrationId = Preferences.getString(c, "registration_id", "");
        final String type = Preferences.getString(c, "ID_USUARIO", "");
        // Registered only when both the registration id and the user id are non-empty.
        return !TextUtils.isEmpty(registrationId) && !TextUtils.isEmpty(type);
    }

}
