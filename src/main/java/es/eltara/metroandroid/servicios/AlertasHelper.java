/*
 * Reads alerts stored in shared preferences under keys that start with "alerta#" and are grouped
 * per line by the line id in lowercase followed by an underscore. getAlertasLinea turns the stored
 * string of each matching key into an Alerta through AlertSerializer, then attaches the line and
 * the server key taken from the key itself. getAlertas and getLineasConAlertas run that lookup
 * over the network's lines from ServiceLocator, but only when the network is not flagged
 * incomplete; otherwise they return empty lists. tieneAlertas and hayPocasAlertas are yes/no
 * answers built on the same per-line lookups.
 */
package es.eltara.metroandroid.servicios;

import android.content.Context;

import app.parser.AlertSerializer;
import app.prefs.Preferences;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.alertas.Alerta;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

import java.util.ArrayList;
import java.util.List;

public abstract class AlertasHelper {

    /**
     * True when any preference key starts with "alerta#", whatever its line; a null key list
     * counts as no alerts.
     */
    public static boolean hayAlertas(Context context) {
        List<String> claves = Preferences.getKeysWithPrefix("alerta#", context);
        return claves != null && claves.size() != 0;
    }

    public static List<Alerta> getAlertas(Context context, ServiceLocator dataManager) {
        List<Alerta> rst = new ArrayList<>();

        List<Linea> lineas = null;
        // An incomplete network leaves lineas null, so the result is empty rather than partial.
        if (!dataManager.isNetworkIncomplete()) {
            lineas = dataManager.getNetwork().getLineas();
        }
        if (lineas != null) {
            for (Linea linea : lineas) {
                rst.addAll(getAlertasLinea(context, linea));
            }
        }

        return rst;
    }

    public static List<Alerta> getAlertasLinea(Context context, Linea linea) {
        List<Alerta> rst = new ArrayList<>();

        if (linea != null) {
            List<String> alertas;
            // Example: line id "L1" gives the prefix "alerta#l1_". The trailing underscore keeps
            // line "1" from matching keys of line "10", because "alerta#10_" does not start with
            // "alerta#1_".
            String prefix = "alerta#" + (linea.getId() + "_").toLowerCase();
            alertas = Preferences.getKeysWithPrefix(prefix, context);
            if (alertas != null) {
                for (String key : alertas) {

                    String keyString = Preferences.getPreferences(context).getString(key, null);
                    Alerta alert = AlertSerializer.fromScheduleString(keyString);

                    alert.setLinea(linea);
                    // The server key comes from the preference key, not from the stored value.
                    alert.setClaveServidor(AlertSerializer.extractServerKey(key));
                    rst.add(alert);
                }
            }
        }

        return rst;
    }

    public static List<Linea> getLineasConAlertas(Context context, ServiceLocator dataManager) {
        List<Linea> rst = new ArrayList<>();

        List<Linea> lineas = null;
        if (!dataManager.isNetworkIncomplete()) {
            lineas = dataManager.getNetwork().getLineas();
        }
        if (lineas != null) {
            for (Linea linea : lineas) {
                List<Alerta> alertas = getAlertasLinea(context, linea);
                if (alertas != null && alertas.size() > 0)
                    rst.add(linea);
            }
        }
        return rst;
    }

    public static boolean tieneAlertas(Context context, Linea linea) {
        List<Alerta> alertas = getAlertasLinea(context, linea);
        return alertas.size() > 0;
    }

    public static boolean hayPocasAlertas(EltaRaActivity activity) {
        List<Linea> lineasConAlertas = getLineasConAlertas(activity, ServiceLocator.getInstance());
        // True when fewer than 14 lines currently have at least one alert.
        return lineasConAlertas == null || lineasConAlertas.size() < 14;
    }
}
