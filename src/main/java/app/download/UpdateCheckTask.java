package app.download;

import app.callbacks.CloudItemCallback;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.media.TimeUtils;

import app.prefs.Preferences;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.ArchivoImagen;
import es.eltara.metroandroid.modelo.nube.ArchivoPatrocinado;
import es.eltara.metroandroid.modelo.nube.ConfiguracionDescarga;
import es.eltara.metroandroid.modelo.nube.ContenidoNube;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.nube.VersionArchivo;
import es.eltara.metroandroid.servicios.AppInfo;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Fills the manager's primary items (to download) and secondary items (to delete). It then returns
 * the download mode derived from them, which is delivered on the UI thread.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, ConfiguracionDescarga> {

    private CloudItemCallback callback;

    private EltaRaActivity activity;
    private AppDataManager manager;

    private boolean found;
    private boolean needsDownload;

    public UpdateCheckTask(EltaRaActivity activity, CloudItemCallback callback) {
        this.activity = activity;
        needsDownload = false;
        this.callback = callback;
        manager = AppDataManager.getInstance(activity);
    }

    /**
     * Either version null means not outdated. Example with local app 10: remote (app 10, file 4)
     * against a local file 3 is outdated. Remote app 12 with current app 11 is outdated. Remote
     * app 12 with current app 12 is outdated only if the remote file version is above 0.
     */
    private boolean isOutdated(int currentAppVersion, VersionArchivo remoteVersion, VersionArchivo localVersion) {
        if (remoteVersion == null || localVersion == null) {
            return false;
        }
        if (remoteVersion.getNumeroVersionApp() <= localVersion.getNumeroVersionApp() &&
                localVersion.getNumeroVersionArchivo() < remoteVersion.getNumeroVersionArchivo()) {
            return true;
        }
        if (remoteVersion.getNumeroVersionApp() > localVersion.getNumeroVersionApp() && currentAppVersion >= remoteVersion.getNumeroVersionApp() &&
                remoteVersion.getNumeroVersionArchivo() > 0) {
            return true;
        }
        if (remoteVersion.getNumeroVersionApp() > localVersion.getNumeroVersionApp() && currentAppVersion < remoteVersion.getNumeroVersionApp()) {
            return true;
        }
        return false;
    }

    /**
     * Indica si un archivo publicitario (canal de publicidad, faldón) ha cambiado
     *
     * @param activity Actividad principal
     * @param file     Archivo a comprobar
     * @return true si el archivo ha cambiado, false en caso contrario
     */
    private boolean fileChanged(EltaRaActivity activity, ArchivoImagen file) {
        String recordedFilename = (String) Preferences.loadValue(activity, file, null);
        // A missing or empty recorded name counts as a change. A null file is never reported as
        // changed.
        if ((file != null && TextUtils.isEmpty(recordedFilename)) ||
                (file != null && !file.getFichero().equals(recordedFilename))) {
            return true;
        }
        return false;
    }

    /**
     * Indica si un archivo se debe borrar
     */
    private boolean needsRemoval(int currentAppVersion, VersionArchivo remoteVersion, VersionArchivo localVersion) {

        // Removal requires a remote file version of 0 and a current app at least the remote app
        // version. The two branches together cover any local app version. Unlike isOutdated,
        // neither argument is null-checked.
        if (remoteVersion.getNumeroVersionApp() > localVersion.getNumeroVersionApp() &&
                currentAppVersion >= remoteVersion.getNumeroVersionApp() &&
                remoteVersion.getNumeroVersionArchivo() == 0) {
            return true;
        }
        if (remoteVersion.getNumeroVersionApp() <= localVersion.getNumeroVersionApp() &&
                currentAppVersion >= remoteVersion.getNumeroVersionApp() &&
                remoteVersion.getNumeroVersionArchivo() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the stored campaigns of this type from a list of date strings. Each date string is
     * also the preference key holding that campaign's file name. Returns null when no list is
     * stored.
     */
    private List loadCampaigns(EltaRaActivity activity, ArchivoPatrocinado file) {
        List<String> files = Preferences.loadStringList(file.getTipo().tag, activity);
        if (files != null) {
            List<ArchivoPatrocinado> campaigns = new ArrayList<ArchivoPatrocinado>();
            for (String date : files) {
                Date d = Preferences.parseDate(date, file.getTipo());
                String fileName = Preferences.getPreferences(activity).getString(date, null);
                ArchivoPatrocinado campaign = new ArchivoPatrocinado(d, null, false, fileName, null, file.getTipo(), file.isPatrocinioMetro());
                campaigns.add(campaign);
            }
            return campaigns;
        }
        return null;
    }

    private void checkVersion(int currentAppVersion, int lastKnownAppVersion, Archivo file) {
        HashMap map = AppDataManager.getInstance(activity).getVersionMap();
        if (map == null) {
            return;
        }
        VersionArchivo remoteVersion = (VersionArchivo) map.get(file);
        VersionArchivo localVersion = (VersionArchivo) Preferences.loadValue(activity, file, null);
        // A missing record is treated as file version 0 recorded at the current app version. A
        // recorded app version of 0 is replaced by the last known one and saved.
        if (localVersion == null) {
            localVersion = new VersionArchivo(0, currentAppVersion);
        } else {
            if (localVersion.getNumeroVersionApp() == 0) {
                // Sin versión de app guardada se toma la última versión de app conocida
                localVersion.setNumeroVersionApp(lastKnownAppVersion);
                // Actualizamos el valor en las preferencias
                Preferences.saveValue(activity, file, localVersion);
            }
        }

        if (isOutdated(currentAppVersion, remoteVersion, localVersion)) {
            manager.addPrimaryItem(file);
        }
        if (needsRemoval(currentAppVersion, remoteVersion, localVersion)) {
            manager.addSecondaryItem(file);
        }
    }

    /**
     * Comprueba si el mapa activo es distinto al que hay guardado para marcarlo para su descarga,
     * o si el guardado ya no está activo para marcarlo para su borrado
     *
     * @param file     Archivo con la descripción del contenido en la nube
     */
    private void checkMapFile(ContenidoNube file) {
        if (file != null) {
            Date currentDate = TimeUtils.today();
            String recordedFilename = (String) Preferences.loadValue(activity, file, null);
            // An active map is always registered as a service but is queued for download only if
            // its name differs from the recorded one. An inactive map is queued for deletion only
            // if it is the one recorded.
            if (file.estaActivo(currentDate)) {
                manager.addService(file);
                if (!TextUtils.equals(recordedFilename, file.getFichero())) {
                    manager.addPrimaryItem(file);
                }
            } else {
                if (TextUtils.equals(recordedFilename, file.getFichero())) {
                    manager.addSecondaryItem(file);
                }
            }
        }
    }

    /**
     * Campaigns are checked before maps and versioned files. Any file to update takes precedence
     * over files to delete. needsDownload is only set through hasNonOptionalFiles, which runs only
     * when there are outdated files.
     */
    protected ConfiguracionDescarga computeStatus(Void... params) {

        ConfiguracionDescarga downloadStatus = new ConfiguracionDescarga(manager);

        found = false;

        updateCampaigns();

        checkMapsAndFiles();

        // Los archivos a actualizar tienen prioridad sobre los archivos a borrar
        if (hasOutdatedFiles(manager)) {
            // Sólo se solicita autorización si alguno de los archivos a actualizar es necesario
            if (!hasNonOptionalFiles(manager)) {
                downloadStatus.setTipo(ConfiguracionDescarga.ModoDescarga.ARCHIVOS_DESACTUALIZADOS_NO_SOLICITAR_AUTORIZACION);
            } else {
                downloadStatus.setTipo(ConfiguracionDescarga.ModoDescarga.ARCHIVOS_DESACTUALIZADOS_SOLICITAR_AUTORIZACION);
            }
        } else if (hasFilesToDelete(manager)) {
            // Sólo hay archivos a borrar
            downloadStatus.setTipo(ConfiguracionDescarga.ModoDescarga.BORRAR_ARCHIVOS);
        } else {
            downloadStatus.setTipo(ConfiguracionDescarga.ModoDescarga.ARCHIVOS_ACTUALIZADOS);
        }
        downloadStatus.setDescargarArchivosPesados(needsDownload);
        return downloadStatus;
    }

    protected void checkMapsAndFiles() {
        if (manager == null) {
            return;
        }
        // Defaults to 0 when no application version was ever stored.
        int lastKnownAppVersion = Preferences.getPreferences(activity).getInt(Archivo.TipoArchivo.APLICACION.tag, 0);

        if (manager.getVersionMap() != null) {
            int currentAppVersion = AppInfo.getVersionCode(activity);
            Set<Archivo> entries = manager.getVersionMap().keySet();
            if (entries != null) {
                for (Archivo file : entries) {
                    switch (file.getTipo()) {
                        case APLICACION:
                            break;
                        case MAPA_GENERAL:
                        case MAPA_TURISTICO:
                            checkMapFile((ContenidoNube) file);
                            // Forced is set whenever a map entry is present, whether or not it
                            // changed.
                            manager.setForced(true);
                            break;
                        default:
                            checkVersion(currentAppVersion, lastKnownAppVersion, file);
                    }
                }
            }
        }
    }

    protected void updateCampaigns() {
        if (manager == null || manager.getAdvertising() == null) {
            return;
        }

        // Comprobamos si ha cambiado la campaña actual de alguno de los canales;
        // si ha cambiado, habrá que descargar la nueva campaña y borrar las anteriores
        for (ContenidosNube.Ubicacion2 location : ContenidosNube.Ubicacion2.values()) {
            ArchivoPatrocinado file = manager.getAdvertising().obtenerCampaniaActual(location, activity);
            if (file != null && fileChanged(activity, file)) {
                // Los archivos de las campañas anteriores se marcan para su borrado
                manager.addPrimaryItem(file);
                // The new campaign is queued for download and every stored campaign of the same
                // type is queued for deletion.
                List oldFiles = loadCampaigns(activity, file);
                if (oldFiles != null) {
                    for (ArchivoPatrocinado oldFile : (List<ArchivoPatrocinado>)oldFiles) {
                        manager.addSecondaryItem(oldFile);
                    }
                }
            }
        }
    }

    protected boolean hasOutdatedFiles(AppDataManager manager) {
        return manager != null && manager.getPrimaryItems() != null && manager.getPrimaryItems().size() > 0;
    }

    @Override
    protected ConfiguracionDescarga doInBackground(Void... params) {
        return computeStatus(params);
    }

    protected boolean hasFilesToDelete(AppDataManager manager) {
        return manager != null && manager.getSecondaryItems() != null && manager.getSecondaryItems().size() > 0;
    }

    /**
     * Determina si alguno de los archivos a actualizar no es de tarifas, publicidad o corte de línea
     *
     * @param manager Configuración de la descarga
     * @return Verdadero si hay conexión y alguno de los archivos desactualizados es necesario
     */
    protected boolean hasNonOptionalFiles(AppDataManager manager) {
        if (manager != null && manager.getPrimaryItems() != null && manager.getPrimaryItems().size() > 0) {
            // Stops at the first required file. needsDownload is only set false in the
            // constructor.
            for (int i = 0; !needsDownload && i < manager.getPrimaryItems().size(); i++) {
                Archivo file = (Archivo) manager.getPrimaryItems().get(i);
                if (file.esArchivoTarifas() || file.esArchivoPublicidad() || file.esArchivoCorteLinea()) {
                    // Los archivos de tarifas, publicidad o corte de línea no se consideran obligatorios
                } else {
                    needsDownload = true;
                }
            }
        }
        // Offline this returns false even when a required file exists, so authorization is not
        // requested. needsDownload still reaches setDescargarArchivosPesados.
        return ConnectionUtils.isNetworkAvailable(activity) && needsDownload;
    }

    protected void notifyListener(ConfiguracionDescarga status) {
        if (callback != null) {
            callback.onCloudItemLoaded(status);
        }
    }

    @Override
    protected void onPostExecute(ConfiguracionDescarga status) {
        notifyListener(status);
    }
}
