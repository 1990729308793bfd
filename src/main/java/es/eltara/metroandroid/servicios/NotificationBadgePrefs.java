/*
 * Keeps unseen-notification counters in preferences: one int for news, one for notices, and one
 * per line under keys that share the "badge_linea#" prefix. Per-line counters can only be found by
 * that prefix, so clearing and checking them both scan the keys that start with it. hasAnyBadge
 * combines all three kinds, and a counter that was never set reads as 0.
 */
package es.eltara.metroandroid.servicios;

import android.content.Context;

import app.prefs.Preferences;

/**
 * Contadores de notificaciones pendientes de ver, guardados en las preferencias: noticias, avisos
 * y, por línea, incidencias.
 */
public abstract class NotificationBadgePrefs {

    private static final String NOTICIAS = "badge_noticias";
    private static final String AVISOS = "badge_avisos";
    /**
     * A line's key is this prefix plus the line name, so line "3" is stored as "badge_linea#3".
     */
    private static final String LINEA = "badge_linea#";

    public static int getNoticiasCount(Context context) {
        return Preferences.getInt(context, NOTICIAS, 0);
    }

    public static void setNoticiasCount(Context context, int count) {
        Preferences.putInt(context, NOTICIAS, count);
    }

    public static int getAvisosCount(Context context) {
        return Preferences.getInt(context, AVISOS, 0);
    }

    public static void setAvisosCount(Context context, int count) {
        Preferences.putInt(context, AVISOS, count);
    }

    public static void setLineaCount(Context context, String linea, int count) {
        Preferences.putInt(context, LINEA + linea, count);
    }

    public static void clearLineaBadges(Context context) {
        for (String key : Preferences.getKeysWithPrefix(LINEA, context)) {
            Preferences.remove(key, context);
        }
    }

    /**
     * Indica si alguna línea tiene incidencias sin ver.
     */
    public static boolean hasLineaBadges(Context context) {
        for (String key : Preferences.getKeysWithPrefix(LINEA, context)) {
            // A line key holding 0 does not count as a badge; clearLineaBadges removes the keys
            // rather than zeroing them.
            if (Preferences.getInt(context, key, 0) > 0) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAnyBadge(Context context) {
        return getNoticiasCount(context) > 0 || getAvisosCount(context) > 0 || hasLineaBadges(context);
    }
}
