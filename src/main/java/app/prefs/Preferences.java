package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.parser.AlertSerializer;

import es.eltara.metroandroid.modelo.alertas.Alerta;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.ArchivoPatrocinado;
import es.eltara.metroandroid.modelo.nube.ContenidoNube;
import es.eltara.metroandroid.modelo.nube.VersionArchivo;
import es.eltara.metroandroid.servicios.LocaleManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acceso a las preferencias de la aplicación (las SharedPreferences por defecto). Además de los
 * valores simples guarda el registro de los archivos descargados de la nube: el nombre del
 * fichero para planos, publicidad y cortes de línea, y la versión (archivo y app) para el resto.
 */
public abstract class Preferences {

    private static final String FORMATO_FECHA = "dd/MM/yyyy HH:mm:ss";

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void remove(String key, Context context) {
        getPreferences(context).edit().remove(key).apply();
    }

    /**
     * Claves guardadas que empiezan por el prefijo; lista vacía si no hay ninguna.
     */
    public static List<String> getKeysWithPrefix(String prefix, Context context) {
        List<String> keys = new ArrayList<String>();
        for (String key : getPreferences(context).getAll().keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /**
     * Guarda la alerta bajo su clave (alerta#linea_claveServidor) con su horario como valor.
     */
    public static void saveAlert(Context context, Alerta alerta, String id) {
        putString(context, AlertSerializer.toKey(alerta), AlertSerializer.toScheduleString(alerta, id));
    }

    /**
     * Clave del registro de un archivo: su tag, y para los archivos multiidioma también el idioma
     * seleccionado (cada idioma tiene su propio fichero), y para cada plano de línea el id de su
     * línea. Cada campaña publicitaria tiene su propia clave, "tag#fecha de inicio".
     */
    public static String keyFor(Archivo archivo, Context context) {
        String key = archivo.getTipo().tag;
        if (archivo instanceof ArchivoPatrocinado && ((ArchivoPatrocinado) archivo).getFechaInicio() != null) {
            key = key + "#" + new SimpleDateFormat(FORMATO_FECHA).format(((ArchivoPatrocinado) archivo).getFechaInicio());
        } else if (archivo.getTipo().multiidioma) {
            key = key + "#" + LocaleManager.getLanguage(context).code;
        } else if (archivo.getTipo() == Archivo.TipoArchivo.MAPA_LINEA) {
            key = key + "#" + ((ContenidoNube) archivo).getId();
        }
        return key;
    }

    /**
     * Planos, publicidad y cortes de línea se registran por nombre de fichero; el resto por
     * versión.
     */
    private static boolean isRecordedByName(Archivo archivo) {
        switch (archivo.getTipo()) {
            case MAPA_GENERAL:
            case MAPA_TURISTICO:
            case PUBLICIDAD_FALDON:
            case PUBLICIDAD_TRAYECTO:
            case CORTE_LINEA:
                return true;
            default:
                return false;
        }
    }

    /**
     * Guarda el registro de un archivo: un String (nombre de fichero) o una VersionArchivo. Un
     * valor null borra el registro. Una campaña publicitaria se anota además en la lista de
     * campañas de su tipo (ver {@link #loadStringList}).
     */
    public static void saveValue(Context context, Archivo archivo, Object value) {
        String key = keyFor(archivo, context);
        if (value == null) {
            remove(key, context);
        } else if (value instanceof VersionArchivo) {
            VersionArchivo version = (VersionArchivo) value;
            putString(context, key, version.getNumeroVersionArchivo() + "-" + version.getNumeroVersionApp());
        } else {
            putString(context, key, value.toString());
            if (archivo instanceof ArchivoPatrocinado && ((ArchivoPatrocinado) archivo).getFechaInicio() != null) {
                addCampaign(context, archivo.getTipo().tag, key);
            }
        }
    }

    /**
     * Registro guardado de un archivo (String o VersionArchivo según su tipo), o defValue si no
     * hay ninguno.
     */
    public static Object loadValue(Context context, Archivo archivo, Object defValue) {
        String value = getString(context, keyFor(archivo, context), null);
        if (value == null) {
            return defValue;
        }
        if (isRecordedByName(archivo)) {
            return value;
        }
        String[] parts = value.split("-");
        if (parts.length != 2) {
            return defValue;
        }
        try {
            return new VersionArchivo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    /**
     * Añade la clave de una campaña a la lista de campañas del tag.
     */
    private static void addCampaign(Context context, String tag, String dateKey) {
        List<String> list = loadStringList(tag, context);
        if (list == null) {
            list = new ArrayList<String>();
        }
        if (!list.contains(dateKey)) {
            list.add(dateKey);
        }
        putString(context, "lista#" + tag, TextUtils.join(",", list));
    }

    /**
     * Claves de las campañas guardadas para el tag, o null si no hay ninguna.
     */
    public static List<String> loadStringList(String tag, Context context) {
        String list = getString(context, "lista#" + tag, null);
        if (TextUtils.isEmpty(list)) {
            return null;
        }
        return new ArrayList<String>(Arrays.asList(list.split(",")));
    }

    /**
     * Fecha de inicio contenida en una clave de campaña ("tag#dd/MM/yyyy HH:mm:ss"); null si la
     * clave no es de ese tipo o la fecha no se puede leer.
     */
    public static Date parseDate(String date, Archivo.TipoArchivo tipo) {
        String prefix = tipo.tag + "#";
        if (date == null || !date.startsWith(prefix)) {
            return null;
        }
        try {
            return new SimpleDateFormat(FORMATO_FECHA).parse(date.substring(prefix.length()));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Entrada que deja vacío el registro del archivo, de modo que se vuelva a descargar.
     */
    public static Map.Entry<String, String> buildEntry(ArchivoPatrocinado archivo, Context context) {
        return new AbstractMap.SimpleEntry<String, String>(keyFor(archivo, context), "");
    }

    public static void save(Map.Entry<String, String> entry, Context context) {
        putString(context, entry.getKey(), entry.getValue());
    }
}
