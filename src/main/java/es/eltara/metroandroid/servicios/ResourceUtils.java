/*
 * Turns names built from line IDs, traffic-light states and plain strings into Android resource
 * IDs by runtime lookup in the app package, and reads strings in the language chosen in the app.
 * The ID getters add a fixed name part and delegate to getIdentifier, which gives 0 for unknown
 * names. Most of them also return 0 on null input. Localized reads build a Resources object for
 * the language that LocaleManager loads.
 */
package es.eltara.metroandroid.servicios;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.modelo.red.lineas.EstadoLinea;

import java.util.Locale;

// Utilidades para la gestión de los IDs de los recursos y cadenas de texto de traducciones internas
public abstract class ResourceUtils {

    /**
     * Looks the name up as a string resource. A positive ID is read through LocaleManager; an
     * unknown name gives null instead of throwing.
     */
    public static String getStringByName(Context context, String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        return resId > 0 ? LocaleManager.getLocalizedString(context, resId) : null;
    }

    /**
     * Works on a copy so the context's own configuration keeps its locale. Only lookups made
     * through the returned Resources use the new locale.
     */
    public static Resources getResourcesForLocale(Context context, Locale locale) {
        Configuration config = context.getResources().getConfiguration();
        Configuration currentConfigCopy = new Configuration(config);
        currentConfigCopy.setLocale(locale);
        Context tempContext = context.createConfigurationContext(currentConfigCopy);
        return tempContext.getResources();
    }

    /**
     * Uses the language loaded by LocaleManager, not the device locale. For example, a loaded code
     * "en" reads the English value even on a Spanish device.
     */
    public static String getLocalizedString(Context context, int resId) {
        LocaleManager.Language language = LocaleManager.loadLanguage(context);
        Resources localeResources = getResourcesForLocale(context, new Locale(language.code));
        return localeResources.getString(resId);
    }

    /**
     * Builds the name from the lowercased ID, e.g. "R" looks up cd_map_line_r.
     */
    public static int getMapLineDescriptionId(Context context, String idLinea) {
        if (idLinea != null) {
            String identificador = "cd_map_line_" + idLinea.toLowerCase();
            return getIdentifier(context, identificador, "string");
        }
        return 0;
    }

    /**
     * The line ID is lowercased, so "R" looks up linea_icono_r.
     */
    public static int getLineaIconId(Context context, Linea linea) {
        if (linea != null && linea.getId() != null) {
            String identificador = "linea_icono_" + linea.getId().toLowerCase();
            return getIdentifier(context, identificador, "drawable");
        }
        return 0;
    }

    /**
     * Lowercases the whole name before the lookup, so mixed-case input still finds a lowercase
     * resource.
     */
    public static int getDrawableId(Context context, String nombre) {
        if (nombre != null) {
            return getIdentifier(context, nombre.toLowerCase(), "drawable");
        }
        return 0;
    }

    /**
     * There is no null check here. The state's toString text is appended as is, so it must match
     * the drawable suffix exactly.
     */
    public static int getAdvertenciaIconId(Context context, EstadoLinea.ColorSemaforo colorSemaforo) {
        return getIdentifier(context, "advertencia_" + colorSemaforo.toString(), "drawable");
    }

    /**
     * Unlike the icon and map lookups, this one and the next four keep the ID's original case, so
     * the ID must already match the resource name.
     */
    public static int getFragmentoLineaId(Context context, String idLinea) {
        if (idLinea != null) {
            return getIdentifier(context, "fragmento_linea_" + idLinea, "drawable");
        }
        return 0;
    }

    public static int getPuntoAbajoLineaId(Context context, String idLinea) {
        if (idLinea != null) {
            return getIdentifier(context, "punto_abajo_linea_" + idLinea, "drawable");
        }
        return 0;
    }

    public static int getPuntoArribaLineaId(Context context, String idLinea) {
        if (idLinea != null) {
            return getIdentifier(context, "punto_arriba_linea_" + idLinea, "drawable");
        }
        return 0;
    }

    public static int getFragmentoFinLineaId(Context context, String idLinea) {
        if (idLinea != null) {
            return getIdentifier(context, "fragmento_fin_linea_" + idLinea, "drawable");
        }
        return 0;
    }

    public static int getFragmentoInicioLineaId(Context context, String idLinea) {
        if (idLinea != null) {
            return getIdentifier(context, "fragmento_inicio_linea_" + idLinea, "drawable");
        }
        return 0;
    }

    /**
     * A null state selects advertencia_apagado instead of failing.
     */
    public static int getAdvertenciaIdForLinea(Context context, EstadoLinea lineadata) {
        String drawableName = "advertencia_";
        if (lineadata != null) {
            drawableName += lineadata.getSemaforo().toString();
        } else {
            drawableName += "apagado";
        }
        return getIdentifier(context, drawableName, "drawable");
    }

    /**
     * Looks up view IDs named image1, image2 and so on. Position 0 returns 0 without a lookup,
     * while any other value, negative included, is looked up.
     */
    public static int getImageId(Context context, int position) {
        if (position != 0) {
            return getIdentifier(context, "image" + position, "id");
        }

        return 0;
    }

    /**
     * Shared by the ID getters. It returns 0 for a null name, and Resources.getIdentifier also
     * returns 0 for an unknown resource.
     */
    public static int getIdentifier(Context context, String nombreRecurso, String tipoRecurso) {
        if (nombreRecurso != null) {
            return context.getResources().getIdentifier(nombreRecurso, tipoRecurso, context.getPackageName());
        } else {
            return 0;
        }
    }
}
