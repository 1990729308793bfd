/*
 * Downloads a versions/config JSON and an advertising JSON from a fixed server, exposes single
 * settings read from them, and collects the file lists handed to a background download task. One
 * shared instance is obtained through getInstance, which also swaps in the latest non-null
 * activity used for context, preferences and logging. The versions text is cached in a static
 * field: loadVersions always re-downloads it and rebuilds versionMap, while each getter downloads
 * it only while the cache is null and then parses it afresh with a new RemoteConfigParser. Items
 * are added or set before startLoader, which hands the current versionMap and lists to a new
 * FileDownloadTask.
 */
package app.download;

import app.callbacks.FragmentCallback;

import app.media.AttachmentUtils;
import app.media.TaskRunner;
import app.prefs.Preferences;
import app.parser.PublicidadParser;
import app.parser.RemoteConfigParser;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.aforo.AforoConfig;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyDisplayConfig;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.ContenidoNube;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.nube.InfoRecomendacion;
import es.eltara.metroandroid.utils.ConnectionUtils;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppDataManager implements FragmentCallback {

    /**
     * Both lists start null and are created lazily by the add methods; the set methods store the
     * caller's list itself, so later adds go into that same list.
     */
    private List<Archivo> primaryItems;
    private List<Archivo> secondaryItems;

    private EltaRaActivity activity;
    /**
     * Null until the first addService call; only addService fills it and only findServiceByType
     * reads it.
     */
    private List<ContenidoNube> services;

    /**
     * Only the most recently started task is kept, so cancelLoader reaches that one alone.
     */
    private FileDownloadTask loadTask;

    /**
     * Raw map returned by RemoteConfigParser.loadEntries in loadVersions; null before the first
     * load and after a failed parse.
     */
    private HashMap versionMap;
    private boolean forced;

    private static AppDataManager instance = null;

    /**
     * Static, so the parsed advertising is shared across activity swaps; it is written only by
     * loadAdvertising.
     */
    private static ContenidosNube advertising = null;
    // Cached content of the versions file, read on first use
    private static String versionsJson = null;

    private AppDataManager(EltaRaActivity activity) {
        this.activity = activity;
    }

    /**
     * Decodes with the default Base64 flags and maps each byte to one char through ISO-8859-1, so
     * every byte value comes back as exactly one character. ISO-8859-1 is a charset every Java
     * platform must support, so the logged null return is not expected in practice.
     */
    public static String decodeBase64(Activity activity, String base64) {
        byte[] decodedBytes = Base64.decode(base64, 0);
        try {
            return new String(decodedBytes, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            Log.e(activity.getPackageName(), "No ha sido posible hacer decode en Base64 de " + base64);
        }

        return null;
    }

    public static String readFareFile(EltaRaActivity activity) {
        final Archivo archivoFile = new Archivo(Archivo.TipoArchivo.PRECIOS_SENCILLO);
        // Reads the text kept for the PRECIOS_SENCILLO file type, under the file name that type
        // reports, through AttachmentUtils.readCloudText.
        String json = AttachmentUtils.readCloudText(archivoFile, archivoFile.obtenerNombreFichero(), activity);
        return json;
    }

    /**
     * Each call with a non-null activity makes it the activity used from then on.
     */
    public static AppDataManager getInstance(EltaRaActivity activity) {
        // The first call creates the instance even with a null activity, which then stays null
        // until a later call passes one.
        if (instance == null) {
            instance = new AppDataManager(activity);
        } else if (activity != null) {
            instance.activity = activity;
        }

        return instance;
    }


    /**
     * Joins the decoded base address, the attachment's version path and the file name with no
     * separator added, so any slashes must already be part of the pieces. If decoding returns
     * null, the whole result is null.
     */
    public static String buildUrl(Archivo entityAttachment, String nombreArchivo, EltaRaActivity activity) {
        String nombreVersion = AttachmentUtils.getVersionPath(entityAttachment, activity);
        final String encodedString = "aHR0cHM6Ly9ubW92Lm1ldHJvbWFkcmlkLmVzL21vdi8=";
        String url = decodeBase64(activity, encodedString);
        if (url != null) {
            url = url + nombreVersion + nombreArchivo;
        }
        return url;
    }

    private String readAdvertisingFile() {
        String json = null;

        final String nombreFichero = "publicidad.json";

        final Archivo archivoFile = new Archivo(Archivo.TipoArchivo.APLICACION);
        String url = buildUrl(archivoFile, nombreFichero, this.activity);

        try {
            // Any exception from the request is logged and swallowed, so callers see null instead
            // of an error.
            json = ConnectionUtils.sendRequest(url, null, this.activity, "ISO-8859-1", false, ConnectionUtils.ConnectionType.FICHEROS_SERVIDOR);
        } catch (Exception e) {
            Log.e(activity.getPackageName(), "No ha sido posible leer el fichero de publicidad: " + e.getMessage());
        }
        return json;
    }

    private String readVersionsFile() {
        String json = null;
        final String nombreFichero = "versiones.json";

        final Archivo archivoFile = new Archivo(Archivo.TipoArchivo.APLICACION);
        String url = buildUrl(archivoFile, nombreFichero, this.activity);

        try {
            // A failed read returns null; because every getter downloads only while versionsJson
            // is null, the next getter call retries the download.
            json = ConnectionUtils.sendRequest(url, null, this.activity, "ISO-8859-1", false, ConnectionUtils.ConnectionType.FICHEROS_SERVIDOR);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible leer el fichero de versiones: " + e.getMessage());
        }
        return json;
    }

    public void loadVersions() {
        RemoteConfigParser remoteConfigParser = null;
        // Cleared first so that a failed parse leaves versionMap null instead of holding entries
        // from an older file.
        versionMap = null;
        // Always re-downloads and overwrites the static cache, with null too when the read fails.
        versionsJson = readVersionsFile();
        remoteConfigParser = new RemoteConfigParser(versionsJson, this.activity);
        try {
            versionMap = remoteConfigParser.loadEntries();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
        }
    }

    public int getVersionNumber() {
        int versionNumber = 0;
        // Goes to the network only while the cache is empty; once a read succeeds, later getters
        // reuse the same text.
        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        RemoteConfigParser remoteConfigParser =
                new RemoteConfigParser(versionsJson, this.activity);
        try {
            // Reads the parser's minimum Android version; 0 is returned when parsing throws.
            versionNumber = remoteConfigParser.getMinAndroidVersion();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
        }

        return versionNumber;
    }

    public InfoRecomendacion getVersionData() {
        InfoRecomendacion infoRecomendacion;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        RemoteConfigParser remoteConfigParser =
                new RemoteConfigParser(versionsJson, this.activity);
        try {
            // Gives the parser's recommended-version data, or null when parsing throws.
            infoRecomendacion = remoteConfigParser.getRecommendedVersion();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
            infoRecomendacion = null;
        }

        return infoRecomendacion;
    }

    /**
     * Tri-state result: the parser's isMetroGame value, or null when the versions text could not
     * be read or parsed, so callers must check for null before unboxing.
     */
    public Boolean isNewsFlagSet() {
        Boolean isSet = null;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        if (versionsJson != null) {
            RemoteConfigParser remoteConfigParser =
                    new RemoteConfigParser(versionsJson, this.activity);
            try {
                isSet = remoteConfigParser.isMetroGame();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
            }
        }

        return isSet;
    }

    /**
     * Same tri-state pattern, returning the parser's isBalanceQueryEnabled value or null.
     */
    public Boolean isPromotionActive() {
        Boolean isActive = null;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        if (versionsJson != null) {
            RemoteConfigParser remoteConfigParser =
                    new RemoteConfigParser(versionsJson, this.activity);
            try {
                isActive = remoteConfigParser.isBalanceQueryEnabled();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
            }
        }

        return isActive;
    }

    public void setPrimaryItems(List<Archivo> items) {
        this.primaryItems = items;
    }

    public void setSecondaryItems(List<Archivo> items) {
        this.secondaryItems = items;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    /**
     * Closes the dialog as soon as it is shown and starts a non-forced load; the hidden callback
     * below starts a forced one instead.
     */
    @Override
    public void onFragmentShown(DialogFragment dialog) {
        // getDialog() is dereferenced directly, so the fragment must already have its dialog when
        // this callback runs.
        dialog.getDialog().cancel();
        startLoader(false);
    }

    @Override
    public void onFragmentHidden(DialogFragment dialog) {
        startLoader(true);
    }

    /**
     * Passes the current versionMap and item lists by reference, so loadVersions and the add/set
     * calls must come first for the task to see them. Each call replaces loadTask, leaving any
     * earlier task running but no longer reachable through cancelLoader.
     */
    public void startLoader(boolean forced) {
        loadTask = new FileDownloadTask(this.activity, versionMap, primaryItems, secondaryItems, forced);
        TaskRunner.execute(loadTask);
    }

    public void addPrimaryItem(Archivo item) {
        if (primaryItems == null) {
            primaryItems = new ArrayList<>();
        }

        // Duplicates are detected with equals, so adding the same file twice queues it once.
        if (!primaryItems.contains(item)) {
            primaryItems.add(item);
        }
    }

    public void addSecondaryItem(Archivo item) {
        if (secondaryItems == null) {
            secondaryItems = new ArrayList<>();
        }

        if (!secondaryItems.contains(item)) {
            secondaryItems.add(item);
        }
    }

    public void addService(ContenidoNube service) {
        if (services == null) {
            services = new ArrayList<>();
        }

        if (!services.contains(service)) {
            services.add(service);
        }
    }

    public void cancelLoader() {
        // Does nothing when no loader has been started yet.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    public List<Archivo> getPrimaryItems() {
        return primaryItems;
    }

    public List<Archivo> getSecondaryItems() {
        return secondaryItems;
    }

    public ContenidoNube findServiceByType(Archivo.TipoArchivo tipo) {
        if (services != null) {
            for (ContenidoNube service : services) {
                // Enum constants are compared by identity; the first service added with that type
                // is returned, and null when none matches or nothing was added.
                if (service.getTipo() == tipo) {
                    return service;
                }
            }
        }

        return null;
    }

    public ContenidosNube getAdvertising() {
        return AppDataManager.advertising;
    }

    public HashMap getVersionMap() {
        return versionMap;
    }

    public AforoConfig getOccupancyData() {
        AforoConfig occupationData = null;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        RemoteConfigParser remoteConfigParser =
                new RemoteConfigParser(versionsJson, this.activity);
        try {
            // Returns the parser's getCrowdControl result, or null on a parse error.
            occupationData = remoteConfigParser.getCrowdControl();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
        }

        return occupationData;
    }

    public OccupancyDisplayConfig getStatisticsData() {
        OccupancyDisplayConfig occupancyDisplayConfig = null;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        RemoteConfigParser remoteConfigParser =
                new RemoteConfigParser(versionsJson, this.activity);
        try {
            // Returns the parser's getOccupancyStats result, or null on a parse error.
            occupancyDisplayConfig = remoteConfigParser.getOccupancyStats();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
        }

        return occupancyDisplayConfig;
    }

    public int getCount() {
        int count = 0;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        RemoteConfigParser remoteConfigParser =
                new RemoteConfigParser(versionsJson, this.activity);
        try {
            // Returns the parser's getNearbyStationDistance value, with 0 when parsing throws.
            count = remoteConfigParser.getNearbyStationDistance();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
        }

        return count;
    }

    /**
     * Each schedule parsed from the versions text is stored under the horario_instalaciones key;
     * when parsing yields null or throws, the stored value is used instead, and "6:15" when
     * nothing was ever stored.
     */
    public String getSchedule() {
        String schedule = null;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        RemoteConfigParser remoteConfigParser =
                new RemoteConfigParser(versionsJson, this.activity);
        try {
            schedule = remoteConfigParser.getInstallationsStartTime();
            if (schedule != null) {
                Preferences.putString(activity, "horario_instalaciones", schedule);
                return schedule;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
        }

        // Fall back to the last stored schedule
        return Preferences.getString(activity, "horario_instalaciones", "6:15");
    }

    public List getNotices() {
        List notices = null;
        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        RemoteConfigParser remoteConfigParser =
                new RemoteConfigParser(versionsJson, this.activity);
        try {
            // The catch below takes any Exception, not only JSONException, so every failure inside
            // getInfoMessages yields null.
            notices = remoteConfigParser.getInfoMessages();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
        }

        return notices;
    }

    public void loadAdvertising() {
        PublicidadParser publicidadParser = null;
        // Cleared before reading so getAdvertising returns null rather than old data whenever the
        // new read or parse fails.
        AppDataManager.advertising = null;

        String json = readAdvertisingFile();
        publicidadParser = new PublicidadParser(json);
        try {
            AppDataManager.advertising = publicidadParser.parsePublicidad();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de publicidad");
        }
    }

    /**
     * Returns the carousel's refresh interval in seconds, 0 when there is no config or parsing fails.
     */
    public int getOccupancyLevel() {
        int occupancyLevel = 0;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        RemoteConfigParser remoteConfigParser =
                new RemoteConfigParser(versionsJson, this.activity);
        try {
            occupancyLevel = remoteConfigParser.getCarouselRefreshSeconds();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
        }

        return occupancyLevel;
    }

    public Boolean isPublicityEnabled() {
        Boolean enabled = null;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        if (versionsJson != null) {
            RemoteConfigParser remoteConfigParser =
                    new RemoteConfigParser(versionsJson, this.activity);
            try {
                // Tri-state: the parser's isLineCut value, or null when the versions text is
                // missing or cannot be parsed.
                enabled = remoteConfigParser.isLineCut();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
            }
        }

        return enabled;
    }

    public Boolean isVersionBlocked() {
        Boolean isBlocked = null;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        if (versionsJson != null) {
            RemoteConfigParser remoteConfigParser =
                    new RemoteConfigParser(versionsJson, this.activity);
            try {
                // Tri-state: the parser's isMaintenanceMode value, or null when the versions text
                // is missing or cannot be parsed.
                isBlocked = remoteConfigParser.isMaintenanceMode();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
            }
        }

        return isBlocked;
    }

    public Boolean isCheckRequired() {
        Boolean isCheckRequired = null;

        if (versionsJson == null) {
            versionsJson = readVersionsFile();
        }
        if (versionsJson != null) {
            RemoteConfigParser remoteConfigParser =
                    new RemoteConfigParser(versionsJson, this.activity);
            try {
                // Tri-state: the parser's isNewMultimodal value, or null when the versions text is
                // missing or cannot be parsed.
                isCheckRequired = remoteConfigParser.isNewMultimodal();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(activity.getPackageName(), "No ha sido posible parsear el fichero de versiones");
            }
        }

        return isCheckRequired;
    }
}
