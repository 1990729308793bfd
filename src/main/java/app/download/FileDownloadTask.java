/*
 * Syncs cloud files to local storage in the background: it first deletes the local copy and record
 * of each item in pendingUpdates, then downloads each item in pendingDownloads that shouldDownload
 * accepts. Each successful download is recorded in Preferences. A cancelable progress dialog can
 * be shown before the work starts, and cancelling it cancels the task; both loops check
 * isCancelled between items. When the work ends, the fare table is reinitialised, the dialog is
 * dismissed and the activity's cloud callbacks are cleared. fileVersions supplies the
 * VersionArchivo stored for types that are neither maps nor images.
 */
package app.download;

import app.io.DataSource;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import app.analytics.TrackerHelper;
import app.media.AttachmentUtils;
import app.network.NetworkInfo2;

import app.prefs.Preferences;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.nube.ArchivoImagen;
import es.eltara.metroandroid.modelo.nube.ContenidoNube;
import es.eltara.metroandroid.modelo.nube.Archivo;
import es.eltara.metroandroid.modelo.nube.VersionArchivo;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class FileDownloadTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnDismissListener {

    private boolean showProgress;
    private EltaRaActivity activity;
    protected ProgressDialog progressDialog;
    private boolean stopped = false;

    /**
     * Keyed by Archivo; its values are cast to VersionArchivo in updateFileRecord and saved as the
     * record for the default types in downloadFile.
     */
    private HashMap fileVersions;
    private List pendingDownloads;
    private List pendingUpdates;

    public FileDownloadTask(EltaRaActivity activity, HashMap fileVersions, List pendingDownloads, List pendingUpdates, boolean showProgress) {
        this.activity = activity;
        this.fileVersions = fileVersions;
        this.pendingDownloads = pendingDownloads;
        this.pendingUpdates = pendingUpdates;
        this.showProgress = showProgress;
    }

    /**
     * A record is written only after a successful download: map types store their cloud file name,
     * image types store the file name, and other types store their fileVersions entry. Map
     * downloads also report an analytics action. When the download fails, downloadContent has
     * already cleared the record, so here the failure is only logged.
     */
    private void downloadFile(Archivo file) {
        String fileName = file.obtenerNombreFichero();
        if (downloadContent(file)) {
            switch (file.getTipo()) {
                case MAPA_GENERAL:
                case MAPA_TURISTICO:
                    ContenidoNube mapFile = (ContenidoNube) file;
                    Preferences.saveValue(activity, file, mapFile.getFichero());
                    String value = (String) Preferences.loadValue(activity, mapFile, null);
                    break;
                case PUBLICIDAD_FALDON:
                case PUBLICIDAD_TRAYECTO:
                case CORTE_LINEA:
                    ArchivoImagen imageFile = (ArchivoImagen) file;
                    if (imageFile.isGifAnimado()) {
                        // The result of the PNG fetch is ignored, but if it fails, downloadContent
                        // runs updateFileRecord on that PNG item.
                        downloadContent(imageFile.getPNG());
                    }
                    Preferences.saveValue(activity, file, fileName);
                    break;
                default:
                    Preferences.saveValue(activity, file, fileVersions.get(file));
            }
            switch (file.getTipo()) {
                case MAPA_GENERAL:
                    TrackerHelper.reportAction(activity.getLocationManager(), "Mapa_General_Download", "Planos");
                    break;
                case MAPA_TURISTICO:
                    TrackerHelper.reportAction(activity.getLocationManager(), "Mapa_Turistico_Download", "Planos");
                    break;
            }
        } else {
            Log.e(activity.getPackageName(), "No ha sido posible descargar el archivo " + file.obtenerNombreFichero());
        }
    }

    /**
     * Deletes the local copy and clears the record only if that deletion reports success. Map and
     * image types lose their preference key entirely. Other types keep a record whose file version
     * is set to 0, so a stored version 5 becomes 0.
     */
    private void updateFileRecord(Archivo file) {

        boolean deleted;
        switch (file.getTipo()) {
            case MAPA_GENERAL:
            case MAPA_TURISTICO:
                ContenidoNube mapFile = (ContenidoNube) file;
                deleted = AttachmentUtils.deleteFile(mapFile, mapFile.obtenerNombreFichero(), activity);
                break;
            case PUBLICIDAD_FALDON:
            case PUBLICIDAD_TRAYECTO:
            case CORTE_LINEA:
                ArchivoImagen imageFile = (ArchivoImagen) file;
                deleted = AttachmentUtils.deleteFile(file, imageFile.obtenerNombreFichero(), activity);
                String pngFileName = ((ArchivoImagen) file).getNombreFicheroPNG();
                // The PNG companion is deleted as well, but only the main file's result decides
                // whether the record is cleared.
                AttachmentUtils.deleteFile(file, pngFileName, activity);
                break;
            default:
                deleted = AttachmentUtils.deleteFile(file, file.obtenerNombreFichero(), activity);
        }

        if (deleted) {
            switch (file.getTipo()) {
                case MAPA_GENERAL:
                case MAPA_TURISTICO:
                case PUBLICIDAD_FALDON:
                case PUBLICIDAD_TRAYECTO:
                case CORTE_LINEA:
                    Preferences.remove(Preferences.keyFor(file, activity), activity);
                    break;
                default:
                    // Expects fileVersions to hold an entry for this file; that object is changed
                    // in place before it is saved.
                    VersionArchivo newVersion = (VersionArchivo) fileVersions.get(file);
                    newVersion.setNumeroVersionArchivo(0);
                    Preferences.saveValue(activity, file, newVersion);
            }
        }
    }

    /**
     * Builds the URL, and only when external storage is mounted and a target File is obtained does
     * it fetch. HTML and JSON are fetched as a string in the type's charset and written as text;
     * image and undefined types are fetched as a stream. Any exception is logged and leaves
     * downloaded false. When a URL exists but nothing was written, updateFileRecord deletes the
     * local file and its record, so no stale copy stays recorded. When no URL can be built, it
     * returns false and touches no records.
     */
    private boolean downloadContent(Archivo archivo) {

        String fileName = archivo.obtenerNombreFichero();
        String url = AppDataManager.buildUrl(archivo, fileName, activity);

        if (url != null) {
            boolean downloaded = false;
            if (AttachmentUtils.isExternalStorageMounted()) {
                try {
                    File file = AttachmentUtils.getCloudFile(archivo, fileName, activity);
                    if (file != null) {
                        AttachmentUtils.FileType fileType = archivo.getTipo().tipoFichero;
                        switch (fileType) {
                            case HTML:
                            case JSON:
                                String text = ConnectionUtils.sendRequest(url, null, activity, fileType.charset, false, ConnectionUtils.ConnectionType.FICHEROS_SERVIDOR);
                                if (text != null) {
                                    downloaded = AttachmentUtils.writeText(file, text, fileType);
                                }
                                break;
                            case JPEG:
                            case PNG:
                            case GIF:
                            case INDEFINIDO:
                                DataSource source = ConnectionUtils.downloadStream(url, null, activity, "ISO-8859-1", ConnectionUtils.ConnectionType.FICHEROS_SERVIDOR);
                                if (source != null) {
                                    downloaded = AttachmentUtils.writeSource(file, source);
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(activity.getPackageName(), "Error al hacer download del archivo:" + archivo.obtenerNombreFichero());
                }
            }
            if (!downloaded) {
                updateFileRecord(archivo);
            }
            return downloaded;
        }
        return false;

    }

    private boolean isOptionalFile(Archivo file) {
        return file.esArchivoTarifas() || file.esArchivoPublicidad() || file.esArchivoCorteLinea();
    }

    /**
     * With the progress dialog enabled, every file is downloaded. Without it, only files for which
     * isOptionalFile holds are downloaded, so a silent run never fetches the other files.
     */
    private boolean shouldDownload(Archivo file) {
        if (!showProgress && isOptionalFile(file)) {
            return true;
        }
        return showProgress;
    }

    public void downloadPendingFiles() {
        if (pendingDownloads == null) {
            return;
        }

        // Cancellation is checked before each item, so a cancel stops the loop between files, not
        // in the middle of one.
        for (int i = 0; !isCancelled() && i < pendingDownloads.size(); i++) {
            Archivo file = (Archivo) pendingDownloads.get(i);
            if (shouldDownload(file)) {
                downloadFile(file);
            }
        }
    }

    public void updatePendingFiles() {

        if (pendingUpdates == null) {
            return;
        }

        for (int i = 0; !isCancelled() && i < pendingUpdates.size(); i++) {
            Archivo file = (Archivo) pendingUpdates.get(i);
            updateFileRecord(file);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            if (!isCancelled()) {
                // Deletions run before downloads, so an item in both lists is removed first and
                // then fetched again.
                updatePendingFiles();
                if (!isCancelled()) {
                    downloadPendingFiles();
                }
            }
        } catch (Exception e) {
            // A failure ends the remaining work, but the task still completes normally, so
            // onPostExecute runs its cleanup.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reached only through onPostExecute. After cancel(), AsyncTask calls onCancelled instead, so
     * a cancelled run skips the fare-table reinit, the dialog dismissal and
     * clearCloudContentCallbacks here.
     */
    protected void finishDownload(Void v) {
        NetworkInfo2.inicializarTablaPreciosBilletes(activity);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        activity.clearCloudContentCallbacks();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Passing true also interrupts the background thread, and each loop stops at its next
        // isCancelled check.
        cancel(true);
    }

    @Override
    protected void onPostExecute(Void v) {
        finishDownload(v);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is not shown over a finishing activity, because showing a window there can
        // throw; progressDialog then stays null, which finishDownload checks.
        if (showProgress && !this.activity.isFinishing()) {
            // The dialog is indeterminate and cancelable, and a back-key cancel calls cancel(true)
            // on this task.
            progressDialog = ProgressDialog.show(this.activity, null, activity.getResources().getString(R.string.file_download_message_progress), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            FileDownloadTask.this.cancel(true);
                        }
                    });
            // Touches outside the dialog do not cancel it, so only an explicit cancel stops the
            // download.
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }
}
