/*
 * Hosts the app's fragment container and ties its screens, background tasks, NFC reads and server
 * replies together. onCreate registers the result launchers and shared services. onPostCreate
 * shows the menu and starts the first tasks. onPostResume enables NFC dispatch, reapplies the menu
 * flags and runs the connection check, whose online branch starts the cache refresh and incident
 * tasks. Callers ask for a screen by passing a string resource id and an optional payload to
 * onIndexedItem. Callbacks store results in preferences or managers and refresh the menu through
 * the flag setters, while onPause and onResume toggle the initialized flag that gates result
 * toasts.
 */
package es.eltara.metroandroid;

import app.callbacks.ActionCallback;
import app.callbacks.BalanceListener;
import app.callbacks.CloudItemCallback;
import app.callbacks.ConnectionResultCallback;
import app.callbacks.DoneCallback;
import app.callbacks.FragmentCallback;
import app.callbacks.ImageCallback;
import app.callbacks.IndexedCallback;
import app.callbacks.MapCallback;
import app.callbacks.NotificationCallback;
import app.callbacks.RoutesCallback;
import app.callbacks.ToggleCallback;

import app.parser.LoadLinesTask;
import app.parser.NoticiasParser;
import app.parser.StationsTask;
import app.download.AppDataManager;
import app.download.CacheRefreshTask;
import app.download.UpdateCheckTask;
import app.checks.AlertPromptTask;
import app.checks.AppUpdateCheckTask;
import app.checks.ConnectionCheckTask;
import app.checks.StationsCheckTask;
import app.occupancy.OccupancyLoadTask;
import app.occupancy2.StatisticsLoader;
import app.nearby.NearbyRadiusTask;
import app.version.VersionTask;
import app.incidents.IncidentsLoadTask;
import app.route.MultimodalCheckTask;
import sync.avisos.AvisoStatusTask;
import app.analytics.MetroTracker;
import app.analytics.Tracker;
import app.analytics.TrackerHelper;
import app.media.AttachmentUtils;
import app.media.TaskRunner;
import app.prefs.Preferences;
import org.json.JSONException;
import app.notices.ui.AlertTypeDialogFragment;
import app.notices.ui.AttachmentDialogFragment;
import app.notices.ui.FavoriteStationFragment;
import app.notices.ui.LocationPickerFragment;
import app.notices.ui.NoticeDetailFragment;
import app.notices.ui.NoticeFormFragment;
import app.notices.ui.NoticeListFragment;
import app.notices.ui.NonFavoriteStationFragment;
import app.ui.menu.LanguageDialogFragment;
import app.ui.menu.MapTypeDialogFragment;
import app.ui.menu.MenuFragment;
import app.station.LineMapFragment;
import app.station.LinesStationsFragment;
import app.station.StationInfoFragment;
import info.ContactInfoFragment;
import info.FareInfoFragment;
import info.InfoMenuFragment;
import info.ScheduleInfoFragment;
import occupancy.CarouselFragment;
import occupancy.LinesOccupancyFragment;
import occupancy.TrainCarsFragment;
import app.statistics.OccupancyDetailFragment;
import app.statistics.OccupancyStationsFragment;
import app.alertconfig.AlertConfigFragment;
import app.alertconfig.AlertsFragment;
import app.alertconfig.NewAlertFragment;
import app.aforo.histogram.AforoHistogramFragment;
import metro.ttp.ui.CardInfoFragment;
import metro.ttp.ui.CrtmBalanceFragment;
import metro.ttp.ui.NfcBalanceFragment;
import app.routes.RouteListFragment;
import app.routes.RouteDetailFragment;
import app.routes.RouteOptionsFragment;
import app.routes.SeleccionOrigenDestinoFragment;
import app.base.ConfirmDialogFragment;
import app.base.WebViewFragment;
import app.infopage.InfoPageFragment;
import app.planos.PlanoFragment;
import app.help.HelpFragment;
import app.saldo.SaldoFragment;
import app.about.AboutFragment;
import app.news.NewsListFragment;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import es.eltara.metroandroid.avisos.ConnectivityChangeService;
import es.eltara.metroandroid.avisos.NetworkSchedulerService;
import es.eltara.metroandroid.modelo.alertas.Alerta;
import es.eltara.metroandroid.modelo.aforo.AforoConfig;
import es.eltara.metroandroid.modelo.aforo.AforoStation;
import es.eltara.metroandroid.modelo.avisos.Adjunto;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.carrusel.CarruselData;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyDisplayConfig;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyIntervalsResponse;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyStationsResponse;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.modelo.nube.ConfiguracionDescarga;
import es.eltara.metroandroid.modelo.nube.ContenidosNube;
import es.eltara.metroandroid.modelo.nube.EnlaceContenido;
import es.eltara.metroandroid.modelo.nube.EnlaceContenido.TipoEnlace;
import es.eltara.metroandroid.modelo.nube.MensajeInfo;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.modelo.trayectos.RutaMultimodal;
import es.eltara.metroandroid.modelo.ttp.DatosCompra;
import es.eltara.metroandroid.modelo.ttp.RespuestaTarjeta;
import es.eltara.metroandroid.modelo.ttp.TtpCard;
import es.eltara.metroandroid.notificaciones.MessagingFirebaseService;
import es.eltara.metroandroid.notificaciones.ServerOperationResult;
import es.eltara.metroandroid.notificaciones.ServerRequestSender;
import es.eltara.metroandroid.servicios.AdBannerUtils;
import es.eltara.metroandroid.servicios.AlertNotifier;
import es.eltara.metroandroid.servicios.AppInfo;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.DialogosAlerta;
import es.eltara.metroandroid.servicios.FavoritosService;
import es.eltara.metroandroid.servicios.FragmentNavigator;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.LocaleManager.Language;
import es.eltara.metroandroid.servicios.NfcForegroundHelper;
import es.eltara.metroandroid.servicios.NotificationBadgePrefs;
import es.eltara.metroandroid.servicios.RegistroHelper;
import es.eltara.metroandroid.servicios.SincronizacionManager;
import es.eltara.metroandroid.utils.ConnectionUtils;
import es.eltara.metroandroid.utils.ConnectionUtils.ResultadoIntentoConexion;
import es.eltara.metroandroid.views.MetroBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Each implemented callback interface lets the services, tasks and helpers created with this
 * activity as listener report back to it, so results such as loaded maps, cloud content, server
 * replies and NFC balances arrive on the methods below instead of through return values.
 */
public class EltaRaActivity extends AppCompatActivity
        implements IndexedCallback, MapCallback, ToggleCallback, ActionCallback, FragmentCallback,
        ImageCallback, NotificationCallback, CloudItemCallback, ConnectionResultCallback,
        BalanceListener, RoutesCallback, OccupancyLoadTask.OccupancyCallback, StatisticsLoader.Listener {

    public static final String TAG = null;
    public static String idRemedy;

    /**
     * Read through isTtpFlag and written by setTtpFlag; while true, onMapLoaded hands the launch
     * intent to AlertNotifier and cambiarIdioma sends the language change to the server.
     */
    protected boolean tablesReady = true;
    /**
     * Only stored by setLineasFlag, which onPostResume calls with the current value.
     */
    protected boolean lineasFlag = true;
    /**
     * Written by setAvisosFlag and returned by isAvisosFlag; refreshMenuState sets it to whether
     * NFC is available, and each write refreshes the menu's parking button.
     */
    protected boolean planosFlag = true;
    /**
     * Checked, after the consulta_saldo_ttp preference, before the recharge entry in onIndexedItem
     * opens the NFC balance screen.
     */
    protected boolean ttpEnabled = true;
    /**
     * Written by setPlanosFlag and returned by isPlanosFlag; refreshMenuState sets it to true, and
     * each write refreshes the menu's alert button.
     */
    protected boolean avisosFlag = false;
    /**
     * True when the cloud content manager reports its news flag as set (see refreshFragmentFlags);
     * each write refreshes the menu's games button.
     */
    protected boolean contentFlag = false;

    protected boolean pendingFlag = false;

    private MessagingFirebaseService mensajeriaFirebase;
    private ServerRequestSender notifications;
    /**
     * Set to true in onAction, when the service that reports actions calls back.
     */
    protected boolean connectedFlag = false;
    private SincronizacionManager syncManager;
    /**
     * Set in onPause; its negation is passed to the stations and multimodal check tasks, and
     * startRefreshTask uses it to decide whether the incidents task shows its dialog.
     */
    protected boolean paused = false;
    /**
     * Each dialog field holds the single dialog its check creates, so a repeated result does not
     * open a second one on top.
     */
    private AlertDialog connectionDialog;
    private AlertDialog activityDialog;
    private AlertDialog updateDialog;
    /**
     * Screen to notify when line data has loaded: the lines case of onIndexedItem stores the lines
     * fragment here, onMapLoaded calls onDone on it, and startLineasTask passes it to
     * LoadLinesTask, so it may still be null when the first load starts.
     */
    private DoneCallback statsLoader;
    /**
     * Every task started by this activity is kept in a field so that cancelAllTasks can cancel it
     * when the activity is destroyed.
     */
    private LoadLinesTask infoLineasTask;
    private StationsTask newsTask;
    private AsyncTask incidentsTask;
    private CacheRefreshTask adminTask;
    private UpdateCheckTask contentTask;
    private ConnectionCheckTask avisosTask;
    private AppUpdateCheckTask dialogTask;
    private AlertPromptTask avisoDialogTask;
    private StationsCheckTask descargaTask;
    private NearbyRadiusTask planTask;
    private VersionTask versionTask;
    private OccupancyLoadTask nfcTask;
    private StatisticsLoader ttpTask;
    private MultimodalCheckTask deviceTask;
    private AvisoStatusTask sessionTask;
    /**
     * Intent the activity was started with or last received in onNewIntent; setTtpFlag and
     * onMapLoaded pass it to AlertNotifier, and onMapLoaded clears it afterwards so it is handled
     * at most once there.
     */
    private Intent launchIntent;
    /**
     * Registered in onStart and unregistered in onStop.
     */
    private NetworkInfoReceiver networkInfoReceiver;
    /**
     * Created lazily by registerNetworkCallback and reused, so the same object can be unregistered
     * later.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Created in onPostCreate; the flag setters update its buttons, and setTtpFlag calls it
     * without a null check, so it must exist before onPostResume runs.
     */
    private MenuFragment menuFragment;
    private FragmentNavigator fragmentRouter;
    private AppDataManager cloudContentManager;
    /**
     * Notice being composed; set through setAvisoPendiente and required by attachSelectedFile and
     * by onConnectionResult when the result map is empty.
     */
    private Aviso avisoPendiente;
    /**
     * Photo results go to onPhotoResult, picker results to onFileResult, and maps or
     * nearby-station results to onMainResult.
     */
    private ActivityResultLauncher<Intent> photoLauncher;
    private ActivityResultLauncher<Intent> fileLauncher;
    private ActivityResultLauncher<Intent> mapsLauncher;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        launchIntent = getIntent();
        setContentView(R.layout.activity_main);

        // The activity result API requires launchers to be registered before the activity reaches
        // the started state, so all three are created here rather than at launch time.
        photoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onPhotoResult);

        fileLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onFileResult);

        mapsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onMainResult);

        // Applies the saved locale before onPostCreate adds the menu, so screens built afterwards
        // use it.
        LocaleManager.applyLocale(this);

        // The cache service and notice repository are created with this activity in every callback
        // argument, so their results come back through the interfaces this class implements.
        MetroApplication app = (MetroApplication) getApplicationContext();
        mensajeriaFirebase = app.getMessagingService();
        syncManager = app.createCacheService(this, this, this);
        avisosManager = app.createRepository(this, this, this);

        ((MetroApplication) getApplication()).getConfigStore().setActivity(this);

        // The notification permission is requested only on Android 13 and later and not on the
        // first launch: primera_vez_acceso defaults to true, so the first run skips the request
        // and then stores false below, and later launches ask while the permission is still not
        // granted. Request code 1 is handled in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
        !Preferences.getBoolean(this, "primera_vez_acceso", true) &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
        // Se desactiva la marca de primera vez.
        Preferences.putBoolean(this, "primera_vez_acceso", false);
    }

    /**
     * Runs the stations check, passing true only while paused is false; the task is kept for
     * cancelAllTasks.
     */
    private void setupStationsTask() {
        descargaTask = new StationsCheckTask(this,!paused) ;
        TaskRunner.execute(descargaTask);
    }

    private void setupPlanTask() {
        deviceTask = new MultimodalCheckTask(this,!paused) ;
        TaskRunner.execute(deviceTask);
    }

    /**
     * Dismisses any dialog left from an earlier check before running AppUpdateCheckTask; a
     * non-null message then opens one error dialog, and the null check on activityDialog keeps a
     * later result from opening another.
     */
    private void setupActivityDialog() {
        if (activityDialog != null) {
            activityDialog.dismiss();
            activityDialog = null;
        }

        dialogTask = new AppUpdateCheckTask(this, new AppUpdateCheckTask.Callback() {
            @Override
            public void onResult(String message) {
                if (message != null && activityDialog == null) {
                    activityDialog = DialogosAlerta.crearDialogoError(
                            EltaRaActivity.this, message);
                }
            }
        });
        TaskRunner.execute(dialogTask);
    }

    private AvisoManager avisosManager;
    private Tracker locationManager;

    /**
     * Each time the system reports an available network, work is enqueued on
     * NetworkSchedulerService; the callback only takes effect once registerNetworkCallback
     * registers it.
     */
    private void createNetworkCallback() {
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);

                final Intent intent = new Intent(EltaRaActivity.this,
                        NetworkSchedulerService.class);
                NetworkSchedulerService.enqueueNetworkWork(EltaRaActivity.this, intent);
            }
        };
    }

    /**
     * Decides whether a failed send was not caused by connectivity: null and every value other
     * than ERROR_GENERAL and JSON_VACIO count as ok. onConnectionResult uses false to switch to
     * the no-internet message.
     */
    private boolean isConnectionOk(ResultadoIntentoConexion result) {
        if (result == null) {
            return true;
        }

        if (result == ResultadoIntentoConexion.ERROR_GENERAL) {
            return false;
        }

        if (result == ResultadoIntentoConexion.JSON_VACIO) {
            return false;
        }

        return true;
    }

    /**
     * The tablas_creadas preference is stored as a string; null or empty means false, and
     * Boolean.valueOf gives true only for a case-insensitive "true". onToggle is where "true" is
     * written.
     */
    private boolean areTablesCreated() {
        String created = Preferences.getString(this, "tablas_creadas", null);

        if (TextUtils.isEmpty(created)) {
            return false;
        }

        return Boolean.valueOf(created);
    }

    /**
     * Last result code delivered by any launched activity. onPause resets it to 0, and the
     * connection check starts the session and incident tasks only while it is 0. RESULT_CANCELED
     * is also 0, so a cancelled return still lets them run, while RESULT_OK (-1) or the custom
     * code 2 hold them back until the next pause.
     */
    private int activityResultCode;

    /**
     * Handles the results of the maps and nearby stations screens, both launched through
     * mapsLauncher.
     */
    private void onMainResult(ActivityResult result) {
        activityResultCode = result.getResultCode();

        switch (result.getResultCode()) {
            case RESULT_OK:
                // With RESULT_OK, a go_to_fragment extra is treated as a resource id and
                // dispatched through onIndexedItem with no payload; any other OK result is read as
                // carrying a station for the trip chooser.
                if (result.getData() != null
                        && result.getData().hasExtra("go_to_fragment")) {
                    onIndexedItem(
                            result.getData().getIntExtra
                                            ("go_to_fragment", 0),
                            null);
                } else {
                    openSerializedStation(result.getData());
                }

                break;
            // Custom code 2 asks for the detail screen of the station id the result carries.
            case 2:
                openStationDetail(result.getData());
                break;
            case RESULT_CANCELED:
            default:
                break;
        }
    }

    /**
     * Uri of the file to attach: takePhoto sets it to the camera output file before launching the
     * camera, and onFileResult sets it to the item the picker returned.
     */
    private Uri photoUri;

    private void onFileResult(ActivityResult result) {
        activityResultCode = result.getResultCode();

        if (result.getResultCode() == RESULT_OK) {
            if (result.getData() != null) {
                Uri selectedFileUri = result.getData().getData();
                try {
                    // Any exception thrown while attaching, for example by the fragment
                    // transactions, is logged and the result dropped.
                    photoUri = selectedFileUri;
                    attachSelectedFile();
                } catch (Exception ex) {
                    Log.e("es.mm.metroandroid", "File select error", ex);
                }
            }
        }
    }

    /**
     * The camera writes into the file takePhoto prepared, so the result intent is not read;
     * photoUri already points at that file.
     */
    private void onPhotoResult(ActivityResult result) {
        activityResultCode = result.getResultCode();

        if (result.getResultCode() == RESULT_OK) {
            attachSelectedFile();
        }
    }

    /**
     * Stores the attachment on avisoPendiente, which must be set beforehand, and brings the notice
     * form back so it shows it; with no photoUri a toast reports that no file was chosen.
     */
    private void attachSelectedFile() {
        if (photoUri != null) {
            Adjunto adjunto = new Adjunto();
            adjunto.setUri(photoUri);
            avisoPendiente.setAdjunto(adjunto);

            Fragment topLevelFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);

            // Pops the back stack until the notice form is on top or nothing is left to pop; if no
            // form is found, whatever remains on top is the fragment refreshed below.
            while (!(topLevelFragment instanceof NoticeFormFragment) && getSupportFragmentManager().popBackStackImmediate()) {
                topLevelFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
            }

            // Detaching and then reattaching the fragment recreates its view, so the form redraws
            // with the new attachment.
            getSupportFragmentManager().beginTransaction().detach(topLevelFragment).commit();
            getSupportFragmentManager().beginTransaction().attach(topLevelFragment).commit();
        } else {
            Toast.makeText(this, getString(R.string.no_file), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onNotification writes "true" when a server language change fails and removes the key on
     * success; the default "false" means nothing needs resending.
     */
    private boolean isLanguageChangePending() {
        String pending = Preferences.getString(this, "cambio_idioma_pendiente", "false");
        return Boolean.valueOf(pending);
    }

    // Starts the cloud content check when the previous one is idle
    private void cancelLoaders() {
        if (TaskRunner.isIdle(contentTask)) {
            contentTask = new UpdateCheckTask(this, this);
            TaskRunner.execute(contentTask);
        }
    }

    /**
     * Sends request to change language in server
     *
     * @param lang {@code LocaleManager.Language}
     */
    private void changeLanguage(Language lang) {
        // Only registered devices send the change, and notifications must already exist, which
        // onPostCreate ensures. Spanish is sent as chosen, and any other language value is sent as
        // INGLES.
        if (RegistroHelper.estaRegistrado(this)) {
            if (lang == Language.ESPANIOL) {
                notifications.changeLanguage(lang);
            } else {    // En ingles o junto con el resto de idiomas ingles
                notifications.changeLanguage(Language.INGLES);
            }
        }
    }

    /**
     * An empty notice manager only has its cache cleared; otherwise loading starts, but only when
     * a network is available.
     */
    private void refreshSessionState() {
        if (avisosManager.isEmpty()) {
            avisosManager.clearCache();
        } else if (ConnectionUtils.isNetworkAvailable(this)) {
            AvisoManager.startLoading();
        }
    }

    private void startNotificationsTask() {
        newsTask = new StationsTask(this, this, true);

        TaskRunner.execute(newsTask);
    }

    private void showAvisoTypeDialog() {
        AlertTypeDialogFragment.newInstance(this)
                .show(getSupportFragmentManager(),
                        "DialogTipoAviso");
    }

    /**
     * Users with saved favourite stations start from the favourites picker; everyone else goes
     * straight to the station picker.
     */
    private void showNewAvisoView(Aviso aviso) {
        if (new FavoritosService(this).tieneFavoritos()) {
            fragmentRouter.replaceFragment(this, FavoriteStationFragment.newInstance(aviso));
        } else {
            fragmentRouter.replaceFragment(this, NonFavoriteStationFragment.newInstance(aviso));
        }
    }

    /**
     * Opens image picker dialog.
     */
    private void openFilePicker() {
        // Builds an images-only photo picker intent wrapped in a chooser; the chosen item comes
        // back to onFileResult.
        PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();

        Intent intent = new ActivityResultContracts.PickVisualMedia().createIntent(this, request);
        fileLauncher.launch(Intent.createChooser(intent, getString(R.string.select_picture)));
    }

    private void openMapsScreen(Object busqueda) {
        Intent mapsIntent = new Intent(this, MapsActivity.class);
        Bundle extras = new Bundle();

        // Origen etiqueta de texto.
        if (busqueda != null && busqueda.getClass() == String.class) {
            extras.putString("DESTINO", busqueda.toString());
        }

        // An ArrayList payload must hold an Integer type at index 0, and for type 1 four Doubles
        // at indexes 1 to 4, or the unboxing casts throw. For example [1, 40.4, -3.7, 40.5, -3.6]
        // sends TIPO 1 with both coordinate pairs. The exact class check sends subclasses of
        // ArrayList to the other branch.
        if (busqueda != null && busqueda.getClass() == ArrayList.class) {
            ArrayList<?> config = (ArrayList<?>) busqueda;
            int tipo = (int) config.get(0);
            extras.putInt("TIPO", tipo);
            if (tipo == 1) {
                extras.putDouble("LOCALIZACION_LATITUD", (double) config.get(1));
                extras.putDouble("LOCALIZACION_LONGITUD", (double) config.get(2));
                extras.putDouble("PARADA_LATITUD", (double) config.get(3));
                extras.putDouble("PARADA_LONGITUD", (double) config.get(4));
            }
            mapsIntent.putExtras(extras);
            mapsLauncher.launch(mapsIntent);
        } else {
            extras.putInt("TIPO", MapsActivity.SearchMode.BUSCAR_CALLE.getCode());
            mapsIntent.putExtras(extras);
            mapsLauncher.launch(mapsIntent);
        }
    }

    /**
     * Shown after the notification permission is refused. The checkbox state is saved only when a
     * button is pressed, so dismissing the dialog another way keeps it coming back; once the saved
     * value is true, the method returns at once.
     */
    private void showNotificationPermissionDialog() {
        if (Preferences.getBoolean(this, "no_volver_a_mostrar_aviso_notificaciones", false)) {
            return;
        }

        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.no_volver_a_mostrar);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(50, 40, 50, 10);
        layout.addView(checkBox);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.permiso_notificaciones)
                .setMessage(R.string.texto_notificaciones)
                .setView(layout)
                .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.putBoolean(EltaRaActivity.this,
                                "no_volver_a_mostrar_aviso_notificaciones", checkBox.isChecked());

                        // Opens this app's page in the system settings, where the user can grant
                        // the permission.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Preferences.putBoolean(EltaRaActivity.this,
                                "no_volver_a_mostrar_aviso_notificaciones", checkBox.isChecked());
                    }
                })
                .show();
    }

    /**
     * Reads the station id from EstacionMasInfo; -1, also the default when the extra is missing,
     * does nothing. The station is taken from the current trip, and the tab_info label is put on
     * the activity's own intent under tabActualDetalleEstacion before the station info screen
     * opens.
     */
    private void openStationDetail(Intent data) {
        Bundle extras = data.getExtras();
        int idEstacion = extras.getInt("EstacionMasInfo", -1);
        if (idEstacion != -1) {
            Estacion estacion = ((MetroApplication) getApplication()).
                    getCurrentTrip().getEstacion(idEstacion);
            getIntent().putExtra("tabActualDetalleEstacion",
                    getResources().getString(R.string.tab_info));
            onIndexedItem(R.string.tag_station_info, estacion);
        }
    }

    /**
     * A station in the result, if any, is copied onto the activity's own intent under the same
     * key, then the trip chooser is added on top rather than replacing the current screen.
     */
    private void openSerializedStation(Intent data) {
        String extraKey = getResources().getString(R.string.station);
        Estacion2 estacion =
                (Estacion2) data.getSerializableExtra(extraKey);
        if (estacion != null) {
            getIntent().putExtra(extraKey, estacion);
        }
        fragmentRouter.addFragment(this,
                SeleccionOrigenDestinoFragment.nuevaInstancia(), null);
    }

    /**
     * With stored notices, the status task is started and the visible notices are read at once
     * without waiting for it; a non-empty visible list opens the list screen. No notices, or none
     * visible, open the notice type dialog instead.
     */
    private void showAvisosList() {
        List avisos = AvisoManager.getAvisos();

        if (avisos != null && avisos.size() > 0) {
            sessionTask = new AvisoStatusTask(this, avisosManager);

            TaskRunner.execute(sessionTask);

            List visibles = avisosManager.getVisibleAvisos();

            if (visibles != null && visibles.size() > 0) {
                NoticeListFragment listFragment =
                        NoticeListFragment.newInstance(visibles);

                fragmentRouter.replaceFragment(this, listFragment);
            } else {
                showAvisoTypeDialog();
            }
        } else {
            showAvisoTypeDialog();
        }
    }

    /**
     * FEATURE_CAMERA_ANY is true when the device has a camera facing either way or an external
     * one.
     */
    private boolean hasCameraFeature() {
        PackageManager pm = getApplicationContext().getPackageManager();

        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    public static void logNotSupervisorTablet(Context context) {
        String logTag = context.getPackageName();
        String msg = "No es tablet de supervisor comercial";
        Log.i(logTag, msg);
    }

    /**
     * Maps each info label to its URL string; built in initLabelMap from onPostCreate and read by
     * the tag_info_metro case of onIndexedItem.
     */
    private HashMap labelMap;

    public void initLabelMap() {
        labelMap = new HashMap();
        labelMap.put(getResources().getString(R.string.lbl_tarifas),
                getResources().getString(R.string.url_tarifas));
        labelMap.put(getResources().getString(R.string.lbl_accesibilidad),
                getResources().getString(R.string.url_accesibilidad));
        labelMap.put(getResources().getString(R.string.lbl_oferta_comercial),
                getResources().getString(R.string.url_oferta_comercial));
        labelMap.put(getResources().getString(R.string.lbl_redes_comerciales),
                getResources().getString(R.string.url_redes_comerciales));
        labelMap.put(getResources().getString(R.string.lbl_historia_metro),
                getResources().getString(R.string.url_historia_metro));
        labelMap.put(getResources().getString(R.string.lbl_reclamaciones),
                getResources().getString(R.string.url_reclamaciones));
    }

    /**
     * Central dispatcher: the resource id picks the destination, and several ids share one. The
     * payload is cast to the type that destination needs, such as Linea, Aviso, String or
     * DatosCompra, so a payload of the wrong type throws ClassCastException, and an id with no
     * case is ignored. Most cases replace the current fragment through fragmentRouter; others open
     * dialogs, browser intents or activities.
     */
    @Override
    public void onIndexedItem(int resource, Object extra) {
        switch (resource) {
            case R.string.boton_sextante:
            case R.string.tag_occupancy:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        LinesOccupancyFragment.newInstance());
                break;

            case R.string.analytics_root_linea:
            case R.string.tag_line_detail:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        LineMapFragment.newInstance((Linea) extra));
                break;
            case R.string.tag_carousel:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        CarouselFragment.newInstance((SentidoConexion) extra));
                break;

            case R.string.tag_train_cars:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        TrainCarsFragment.newInstance((CarruselData.CarruselNode) extra));
                break;

            case R.string.nuevoAviso:
            case R.string.tag_notification_form:
                Aviso aviso = (Aviso) extra;
                NoticeFormFragment formFragment =
                        NoticeFormFragment.newInstance(aviso);

                fragmentRouter.replaceFragment(EltaRaActivity.this, formFragment);

                break;

            case R.string.seleccion_elementoafectado:
            case R.string.seleccion_ubicacion:
            case R.string.tag_notification_location:
                aviso = (Aviso) extra;

                LocationPickerFragment locationFragment =
                        LocationPickerFragment.newInstance(aviso);

                fragmentRouter.replaceFragment(EltaRaActivity.this, locationFragment);

                break;

            case R.string.navegacion_ultimasestaciones:
            case R.string.tag_notification_platform:
                aviso = (Aviso) extra;

                NonFavoriteStationFragment platformFragment =
                        NonFavoriteStationFragment.newInstance(aviso);

                fragmentRouter.replaceFragment(EltaRaActivity.this, platformFragment);

                break;

            case R.string.search_notice:
            case R.string.action_nuevo_aviso:
                showAvisoTypeDialog();

                break;
            case R.string.notice_detail_title:
            case R.string.tag_notification_detail:
                aviso = (Aviso) extra;

                NoticeDetailFragment detailFragment =
                        NoticeDetailFragment.newInstance(aviso);

                fragmentRouter.replaceFragment(EltaRaActivity.this, detailFragment);

                break;
            case R.string.tag_notification_new:
                fragmentRouter.replaceFragment(EltaRaActivity.this, NewAlertFragment.newInstance());

                break;
            case R.string.notification_bar_click_action:
            case R.string.tag_alert_config:
                AlertConfigFragment alertConfigFragment =
                        AlertConfigFragment.newInstance((Linea) extra);

                fragmentRouter.replaceFragment(EltaRaActivity.this, alertConfigFragment);

                break;
            case R.string.boton_alerta:
            case R.string.tag_alert_new:
                fragmentRouter.replaceFragment(EltaRaActivity.this, AlertsFragment.newInstance());

                break;
            case R.string.tag_alert_modify:
                alertConfigFragment =
                        AlertConfigFragment.newInstance((Alerta) extra);

                fragmentRouter.replaceFragment(EltaRaActivity.this, alertConfigFragment);

                break;
            case R.string.lbl_app_version:
                showAppVersion();
                break;
            case R.string.busqueda_map:
            case R.string.comando_trayecto_multimodal_ir_a_pie:
            case R.string.lbl_localiza_calle:
                openMapsScreen(extra);
                break;

            case R.string.boton_paradas:
            case R.string.lbl_estaciones_cercanas_bot:
                // Launched through mapsLauncher, so the nearby screen's result is handled by
                // onMainResult just like the maps screen's.
                Intent estacionesCercanas = new Intent(this, NearStationsActivity.class);
                mapsLauncher.launch(estacionesCercanas);
                break;
            case R.string.boton_tarifas:
            case R.string.tag_info_menu:
            case R.string.boton_informacion:
            case R.string.lbl_informacion:
                InfoMenuFragment infoFragment = new InfoMenuFragment();
                fragmentRouter.replaceFragment(EltaRaActivity.this, infoFragment);
                break;
            case R.string.menu_status:
            case R.string.boton_lineas:
            case R.string.tag_incidences_list:
                NotificationBadgePrefs.clearLineaBadges(getApplicationContext());
                // The line badges are cleared and the new lines fragment is kept in statsLoader,
                // so onMapLoaded can notify it when line data finishes loading.
                statsLoader = new LinesStationsFragment();
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        (LinesStationsFragment) statsLoader);
                break;
            case R.string.analytics_root_noticias:
            case R.string.boton_historia:
            case R.string.tag_news_list:
                // This only sends the news request. The list is shown later from onNotification.
                if (ConnectionUtils.isNetworkAvailable(this)) {
                    notifications.requestNews();
                }
                break;
            case R.string.tag_maps_legend:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        PlanoFragment.newInstance(PlanoFragment.TipoPlano.GENERAL));
                break;
            case R.string.boton_mapa:
            case R.string.lbl_plan_viajero:
                MapTypeDialogFragment.newInstance(this)
                        .show(getSupportFragmentManager(), "DialogPlanos");
                break;
            case R.string.boton_about:
            case R.string.tag_webview:
                String url = (String) extra;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                break;
            case R.string.tag_info_page:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        InfoPageFragment.newInstance());
                break;
            case R.string.boton_juegos:
            case R.string.tag_game:
                url = (String) extra;
                // The game link is reported to the analytics tracker created in onResume before it
                // opens in the browser.
                TrackerHelper.reportEvent(getLocationManager(), "Juego_Metro",
                        "Juego_Metro", url);

                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                break;
            case R.string.boton_cultura:
            case R.string.tag_guia:
                url = (String) extra;
                TrackerHelper.reportEvent(getLocationManager(), "Guia_Cultural",
                        "Guia_Cultural", url);
                browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
                break;
            case R.string.boton_tienda:
            case R.string.tag_enlace:
                if (extra != null) {
                    EnlaceContenido enlaceContenido = (EnlaceContenido) extra;

                    // Video URLs open in the browser, and others open in the in-app web view. A
                    // null extra does nothing.
                    if (AdBannerUtils.isVideoUrl(enlaceContenido.getUrl())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(enlaceContenido.getUrl())));
                        break;
                    }

                    fragmentRouter.replaceFragment(this, WebViewFragment.newInstance(enlaceContenido));
                }
                break;
            case R.string.action_help:
            case R.string.boton_guia:
            case R.string.tag_helper:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        new HelpFragment());
                break;
            case R.string.boton_vandalismo:
            case R.string.avisos_traffic_maps:
                // When the cloud content manager reports the version as blocked, only an OK dialog
                // is shown. Otherwise the notice badge count is reset, a sync runs once the tables
                // exist, and the first-time dialog appears until primera_vez_acceso_avisos has
                // been stored.
                if (cloudContentManager != null && Boolean.TRUE.equals(cloudContentManager.isVersionBlocked())) {
                    String title = getString(R.string.aviso_title);
                    String message = getString(R.string.content_blocked);
                    DialogosAlerta
                            .mostrarDialogoSimple(EltaRaActivity.this,
                                    ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK,
                                    title, message, null);
                } else {
                    NotificationBadgePrefs.setAvisosCount(getApplicationContext(), 0);

                    if (areTablesCreated()) {
                        syncManager.sincronizar();
                    }

                    String primeraVez = Preferences.getString(this,
                            "primera_vez_acceso_avisos", null);

                    if (TextUtils.isEmpty(primeraVez)) {
                        showPrimeraVezDialog();
                    } else {
                        showAvisosList();
                    }
                }

                break;
            case R.string.boton_taxi:
            case R.string.text_recharge:
                // The recharge entry needs the consulta_saldo_ttp preference, which
                // onCloudItemLoaded copies from the cloud promotion flag; when it is false a
                // dialog explains this and the method returns. Then, with ttpEnabled set, NFC must
                // be enabled for the balance screen to open, otherwise another dialog is shown.
                if(!Preferences.getBoolean(EltaRaActivity.this,
                    "consulta_saldo_ttp", false)) {
                    String title = getString(R.string.titulo_dialogo_info);
                    String message = getString(R.string.text_no_activo_ttp);
                    DialogosAlerta.mostrarDialogoSimple(this,
                            ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK, title, message, null);
                    return;
                }
                if (ttpEnabled) {
                    if (nfcManager.isNfcEnabled()) {
                        DatosCompra values = null;

                        if (extra != null) {
                            values = (DatosCompra) extra;
                        }

                        NfcBalanceFragment nfcFragment =
                                NfcBalanceFragment.newInstance(values);

                        fragmentRouter.replaceFragment(this, nfcFragment);
                    } else {
                        String title = getString(R.string.titulo_dialogo_info);
                        String message = getString(R.string.tty_desactivado_escribir);
                        DialogosAlerta.mostrarDialogoSimple(this,
                                ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK, title, message, null);
                    }
                }
                break;
            case R.string.opciones:
            case R.string.tag_choose_trip:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        RouteOptionsFragment.newInstance(EltaRaActivity.this));

                break;
            case R.string.multimodal_search_title:
            case R.string.fragment_home:
            case R.string.boton_rutas:
            case R.string.tag_trip_chooser:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        SeleccionOrigenDestinoFragment.nuevaInstancia());

                break;
            case R.string.elegir_estacion:
            case R.string.tag_trips_list:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        RouteListFragment.newInstance());

                break;
            case R.string.calculo_trayecto:
            case R.string.tag_trip_detail:
                RouteDetailFragment routeFragment =
                        RouteDetailFragment.newInstance((RutaMultimodal) extra);

                fragmentRouter.replaceFragment(this, routeFragment);

                break;
            case R.string.comando_multimodal_estacion:
            case R.string.tag_station_info:
                StationInfoFragment stationFragment =
                        StationInfoFragment.newInstance(extra);

                fragmentRouter.replaceFragment(this, stationFragment);
                break;
            case R.string.tab_info:
                getIntent().putExtra("tabActualDetalleEstacion",
                        getResources().getString(R.string.tab_info));
                stationFragment =
                        StationInfoFragment.newInstance(extra);

                fragmentRouter.replaceFragment(EltaRaActivity.this, stationFragment);
                break;
            case R.string.bundle_key_aforo_info_station:
            case R.string.tag_distance_matrix:
                AforoHistogramFragment histogramaFragment =
                        AforoHistogramFragment.newInstance((AforoStation) extra);

                fragmentRouter.replaceFragment(EltaRaActivity.this, histogramaFragment);

                break;
            case R.string.bundle_key_occupancy_stats_response:
            case R.string.btn_control_aforo:
                OccupancyDetailFragment occupancyDetailFragment =
                        OccupancyDetailFragment.newInstance((OccupancyIntervalsResponse) extra);

                fragmentRouter.replaceFragment(
                        EltaRaActivity.this, occupancyDetailFragment);
                break;
            case R.string.btn_estadisticas_ocupacion_info:
                OccupancyStationsFragment stationsFragment =
                        OccupancyStationsFragment.newInstance((OccupancyStationsResponse) extra);
                fragmentRouter.replaceFragment(EltaRaActivity.this, stationsFragment);
                break;
            case R.string.action_fare:
            case R.string.page_fare_info:
                FareInfoFragment fareInfoFragment =
                        FareInfoFragment.newInstance(extra);

                fragmentRouter.replaceFragment(
                        this, fareInfoFragment);
                break;

            case R.string.boton_horarios:
            case R.string.page_schedule:
                fragmentRouter.replaceFragment(
                        this, new ScheduleInfoFragment());
                break;
            case R.string.boton_feed_back:
            case R.string.page_contact:
                fragmentRouter.replaceFragment(
                        this, new ContactInfoFragment());
                break;
            case R.string.action_favorite:
            case R.string.tag_info_metro:
                String label = (String) extra;
                // The label is looked up in labelMap and its URL opened in the in-app web view,
                // but only when a network is available; without one nothing happens.
                String tipo = (String) labelMap.get(label);
                if (ConnectionUtils.isNetworkAvailable(this)) {
                    EnlaceContenido enlaceContenido = new EnlaceContenido(TipoEnlace.INFO_METRO, tipo);
                    fragmentRouter.replaceFragment(this, WebViewFragment.newInstance(enlaceContenido));
                }
                break;
            case R.string.lbl_promocion_saldo:
                fragmentRouter.replaceFragment(this, SaldoFragment.newInstance());
                break;
            case R.string.info_ttp:
            case R.string.nfc_tty_title:
                fragmentRouter.replaceFragment(this,
                        CardInfoFragment.newInstance((TtpCard) extra));
                break;
            case R.string.boton_parking:
            case R.string.lbl_consulta_saldo_ttp:
                // Same NFC balance path as the recharge entry, without the preference and
                // ttpEnabled checks.
                if (nfcManager.isNfcEnabled()) {
                    DatosCompra values = null;

                    if (extra != null) {
                        values = (DatosCompra) extra;
                    }

                    NfcBalanceFragment nfcFragment =
                            NfcBalanceFragment.newInstance(values);

                    fragmentRouter.replaceFragment(this, nfcFragment);
                } else {
                    String title = getString(R.string.titulo_dialogo_info);
                    String message = getString(R.string.tty_desactivado_escribir);
                    DialogosAlerta.mostrarDialogoSimple(this,
                            ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK, title, message, null);
                }

                break;
            case R.string.boton_ticket:
            case R.string.nfc_balance_partial:
                CrtmBalanceFragment crtm =
                        CrtmBalanceFragment.newInstance();

                fragmentRouter.replaceFragment(EltaRaActivity.this, crtm);

                break;
            case R.string.hidden_database_manager:
                Intent intent = new Intent(EltaRaActivity.this, AndroidDatabaseManager.class);
                startActivity(intent);
                break;
            // adjuntarArchivo looks the dialog up by the tag DialogAdjuntarArchivo to dismiss it.
            case R.string.pref_archivo:
                AttachmentDialogFragment.newInstance(this)
                        .show(getSupportFragmentManager(), "DialogAdjuntarArchivo");
                break;
        }
    }
    /******************NETWORK MONITORING*************************/

    public void unregisterNetworkCallback() {
        // ConnectivityManager throws IllegalArgumentException for a callback that is not
        // registered, for example when onDestroy runs without an earlier registration; any
        // exception is logged and ignored.
        try {
            if (networkCallback != null) {
                ConnectivityManager cm =
                        (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
                cm.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.i("es.mm.metroandroid", "> " + e.getMessage());
        }
    }

    /*********************END*************************************/

    public void cancelAllTasks() {
        // Cancels each stored task with interruption, plus the cloud loader and the NFC read.
        // nfcManager is created in onPostResume, so it must have run before this is called.
        if (infoLineasTask != null) {
            infoLineasTask.cancel(true);
        }

        if (newsTask != null) {
            newsTask.cancel(true);
        }

        if (incidentsTask != null) {
            incidentsTask.cancel(true);
        }

        if (adminTask != null) {
            adminTask.cancel(true);
        }

        if (contentTask != null) {
            contentTask.cancel(true);
        }

        if (avisosTask != null) {
            avisosTask.cancel(true);
        }

        if (dialogTask != null) {
            dialogTask.cancel(true);
        }

        if (avisoDialogTask != null) {
            avisoDialogTask.cancel(true);
        }

        if (descargaTask != null) {
            descargaTask.cancel(true);
        }

        if (cloudContentManager != null) {
            cloudContentManager.cancelLoader();
        }

        if (sessionTask != null) {
            sessionTask.cancel(true);
        }

        if (planTask != null) {
            planTask.cancel(true);
        }

        if (versionTask != null) {
            versionTask.cancel(true);
        }

        if (nfcTask != null) {
            nfcTask.cancel(true);
        }

        if (ttpTask != null) {
            ttpTask.cancel(true);
        }

        if (deviceTask != null) {
            deviceTask.cancel(true);
        }

        nfcManager.cancelReadTask();
    }

    public AvisoManager getAvisosManager() {
        return avisosManager;
    }

    /**
     * Returns the messaging registration id of the device
     */
    public String getRegistrationDeviceId() {
        return mensajeriaFirebase.getRegistrationId(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results delivered through the request-code path are recorded too, so the connection
        // check sees them in activityResultCode.
        activityResultCode = resultCode;

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        Fragment topLevelFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);

        // From the trip chooser, back returns to a fresh menu: the chooser's tasks are cancelled,
        // each back stack entry is popped and a new menu is put in place under the Menu tag.
        if (topLevelFragment instanceof SeleccionOrigenDestinoFragment) {
            ((SeleccionOrigenDestinoFragment) topLevelFragment).cancelarTareas();

            final FragmentManager fm = getSupportFragmentManager();

            // popBackStack is asynchronous, so the count does not drop during the loop and one pop
            // is queued per entry; with three entries, three pops run after the loop.
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                fm.popBackStack();
            }

            fragmentRouter.replaceFragmentWithTag(this, new MenuFragment(), "Menu");
        } else {
            try {
                super.onBackPressed();
            } catch (IllegalStateException e) {
                supportFinishAfterTransition();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Tasks are cancelled and the network callback removed before the superclass tears the
        // activity down.
        cancelAllTasks();
        unregisterNetworkListener();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The NFC pending intent reopens this activity as single top, so tag reads arrive here;
        // the new intent also replaces launchIntent for later notice handling.
        launchIntent = intent;

        tratarNFC(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // With initialized false, result toasts are suppressed while the activity is in the
        // background. NFC foreground dispatch is turned off, and the result code is reset so the
        // next connection check can start its tasks unless a new result arrives first.
        MetroApplication.initialized = false;
        nfcManager.disableNfcDispatch();
        paused = true;
        activityResultCode = 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate, so the launchers and services exist. fragmentRouter, menuFragment,
        // labelMap and notifications are set here for later callbacks; the version check needs
        // notifications, so it comes last.
        super.onPostCreate(savedInstanceState);
        fragmentRouter = FragmentNavigator.getInstance();
        menuFragment = new MenuFragment();
        fragmentRouter.replaceFragmentWithTag(this, menuFragment, "Menu");
        startLineasTask();
        startNotificationsTask();
        initLabelMap();
        notifications = new ServerRequestSender(this, this);

        // Registered devices compare the stored app and OS versions and send device data when
        // either has changed.
        if (RegistroHelper.estaRegistrado(this)) {
            checkAppVersion();
        }
    }

    @Override
    protected void onPostResume() {
        // Reapplies each flag through its own setter so the menu buttons reflect the current
        // values, then runs the favourites migrations and starts the connection check.
        // setupNfcIntent must run before refreshMenuState, which reads NFC availability from
        // nfcManager.
        super.onPostResume();
        showMenuFragment();
        setupNfcIntent();
        setAvisosFlag(planosFlag);
        setContentFlag(contentFlag);
        setLineasFlag(lineasFlag);
        setTtpFlag(tablesReady);
        FavoritosService.migrarNombresFavoritos(this);
        FavoritosService.migrarAtochaRenfe(this);
        FavoritosService.migrarSainzBaranda(this);
        setupConnectionListener();

        refreshMenuState();
        refreshFragmentFlags();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the notification request from onCreate: an empty result, as when the
        // request is interrupted, or a refusal shows the settings dialog. Any other request code
        // starts ConnectivityChangeService.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showNotificationPermissionDialog();
            }
        } else {
            startService(new Intent(this, ConnectivityChangeService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new analytics tracker is created on each resume; initialized true lets result toasts
        // show again, and clearing metroBarDismissed lets the metro bar action reappear.
        locationManager = MetroTracker.create(this);
        MetroApplication.initialized = true;
        metroBarDismissed = false;
    }

    @Override
    protected void onStart () {
        super.onStart();
        // A new receiver is created on each start and removed in onStop; its onReceive is empty,
        // so the broadcasts have no effect.
        networkInfoReceiver = new NetworkInfoReceiver();
        IntentFilter networkFilter = new IntentFilter("network_info_action");
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(networkInfoReceiver, networkFilter);
    }


    @Override
    protected void onStop () {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkInfoReceiver);
    }

    @Override
    public void onAdjuntoLoaded(Aviso aviso, Adjunto adjunto) {
    }

    @Override
    public void onConnectionResult(HashMap resultMap,
                                   ResultadoIntentoConexion response, boolean sendMessage) {
        // Each entry maps a server id to the notice sent. A positive id means accepted: state
        // NO_REGISTRADO and a success toast. -1 gives NO_PROCEDE with no toast. Any other id, 0 or
        // below -1, stores the notice unchanged if it is new and shows an error toast. For example
        // {42: A, -1: B, 0: C} stores A with id 42, B with id -1, and keeps C with an error
        // message.
        if (resultMap != null && resultMap.size() > 0) {
            for (Long id : (Set<Long>) resultMap.keySet()) {
                Aviso aviso = (Aviso) resultMap.get(id);

                if (id > 0L || id == -1L) {
                    Aviso.EstadoAviso newState = Aviso.EstadoAviso.NO_PROCEDE;

                    if(id > 0L) {
                        // Toasts appear only while the activity is resumed, which the initialized
                        // flag tracks, and when the caller asked for a message.
                        if (MetroApplication.initialized && sendMessage) {
                            Toast.makeText(this ,
                                    getString(R.string.aviso_agregado), Toast.LENGTH_LONG).show();
                        }

                        newState = Aviso.EstadoAviso.NO_REGISTRADO;
                    }

                    // Known notices are updated in place; new ones get their id and state set
                    // before being saved.
                    if (avisosManager.containsAviso(aviso)) {
                        avisosManager.updateAviso(aviso, id, newState);
                    } else {
                        aviso.setId(id);
                        aviso.setEstado(newState);
                        avisosManager.saveAviso(aviso);
                    }
                } else {
                    if (!avisosManager.containsAviso(aviso)) {
                        avisosManager.saveAviso(aviso);
                    }

                    if (MetroApplication.initialized && sendMessage) {
                        String mensaje = getString(R.string.aviso_error);

                        // The generic error text is replaced by the no-internet one when the
                        // result was ERROR_GENERAL or JSON_VACIO.
                        if (!isConnectionOk(response)) {
                            mensaje = getString(R.string.aviso_error_no_internet);
                        }
                        Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // A null or empty map means nothing came back, so the pending notice is saved locally
            // and an error toast may be shown.
            if (!avisosManager.containsAviso(avisoPendiente)) {
                avisosManager.saveAviso(avisoPendiente);
            }

            if (MetroApplication.initialized && sendMessage) {
                String mensaje = getString(R.string.aviso_error);

                if (!isConnectionOk(response)) {
                    mensaje = getString(R.string.aviso_error_no_internet);
                }
                Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show();
            }
        }

        // Unless AvisoManager.containsZeroId reports a match in the map, the network listener is
        // removed; while it stays registered, each newly available network enqueues
        // NetworkSchedulerService work.
        if (!AvisoManager.containsZeroId(resultMap)) {
            unregisterNetworkListener();
        }
    }

    @Override
    public void onRoutesLoaded(List routes) {
        // The list is passed to showNewsList, which acts only while the notice list screen is on
        // top.
        showNewsList(routes);
    }

    @Override
    public void onFileReady(File file) {
        // Called when the temporary camera file is ready; adjuntarArchivo passes this activity as
        // the listener of AttachmentUtils.createTempFileAsync.
        takePhoto(file);
    }

    @Override
    public void onMapLoaded(HashMap resultMap) {
        // The loaded map is saved into the current trip and the waiting lines screen, if any, is
        // told through onDone; without a current trip both steps are skipped, but the metro bar is
        // refreshed either way.
        if (((MetroApplication) getApplication()).getCurrentTrip() != null) {
            ((MetroApplication) getApplication()).getCurrentTrip().guardarEstado(resultMap);
            if (statsLoader != null) {
                statsLoader.onDone();
            }
        }
        setupMetroBar();

        // The launch intent reaches AlertNotifier only once the tables are ready and is then
        // cleared, so this path handles it at most once.
        if (tablesReady) {
            AlertNotifier.handleIntent(this, launchIntent);
            launchIntent = null;
        }
    }

    @Override
    public void onImageLoaded(Bitmap image) {
    }

    /**
     * Refreshes the notice list, or offers a new notice when the list is empty
     *
     * @param avisos {@code List<Aviso>}
     */
    public void showNewsList(List avisos) {
        // Does nothing unless the notice list is on top. A null or empty list pops that screen and
        // offers the notice type dialog instead of an empty list.
        Fragment fragment =
                getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);

        if (fragment instanceof NoticeListFragment) {
            if (avisos != null && avisos.size() > 0) {
                NoticeListFragment newsFragment = (NoticeListFragment) fragment;
                newsFragment.setNotices(avisos);
                newsFragment.setupList();
            } else {
                getSupportFragmentManager().popBackStack();
                showAvisoTypeDialog();
            }
        }
    }

    /**
     * Reattaches the menu fragment so that it refreshes its views
     */
    public void showMenuFragment() {
        // Acts only when the menu is the fragment on top; the two commits, detach then attach,
        // recreate its view.
        Fragment fragment = getSupportFragmentManager().
                findFragmentById(R.id.fragmentRouter);

        if (fragment != null && fragment instanceof MenuFragment) {
            getSupportFragmentManager().beginTransaction().detach(fragment).commit();
            getSupportFragmentManager().beginTransaction().attach(fragment).commit();
        }
    }

    @Override
    public void onAction() {
        // Marks the connection as established; the notice state is only refreshed once the tables
        // exist.
        connectedFlag = true;
        if (areTablesCreated()) {
            refreshSessionState();
        }
    }

    @Override
    public void onCloudItemLoaded(ConfiguracionDescarga config) {
        // Keeps the cloud content manager and copies its promotion flag into consulta_saldo_ttp,
        // which gates the recharge entry; a null flag leaves the stored value as it was.
        cloudContentManager = config.getGestorContenidosNube();

        Boolean promotion = cloudContentManager.isPromotionActive();

        if (promotion != null) {
            Preferences.putBoolean(this, "consulta_saldo_ttp", promotion.booleanValue());
        }

        refreshMenuState();
        refreshFragmentFlags();

        // The config type picks the follow-up: deleting files runs the loader without heavy files,
        // outdated files without authorization run it with the configured heavy-file choice, and
        // outdated files needing authorization ask through an OK/Cancel dialog that receives the
        // manager. Any other type starts nothing.
        switch (config.getTipo()) {
            case BORRAR_ARCHIVOS:
                cloudContentManager.startLoader(false);
                break;
            case ARCHIVOS_DESACTUALIZADOS_NO_SOLICITAR_AUTORIZACION:
                cloudContentManager.startLoader(config.isDescargarArchivosPesados());
                break;
            case ARCHIVOS_DESACTUALIZADOS_SOLICITAR_AUTORIZACION:
                showUpdatePrompt(cloudContentManager);
                break;
        }

        contentTask = null;
    }

    @Override
    public void onCloudEmpty() {
        // Starts the remaining checks together: the cloud content check if the previous one is
        // idle, then the multimodal, nearby radius, version, occupancy, statistics and stations
        // tasks and the two dialog checks. Each task is stored in its field for cancelAllTasks.
        cancelLoaders();
        setupPlanTask();
        startDeviceTask();
        startVersionTask();
        startNfcTask();
        startTtpTask();
        setupStationsTask();
        setupActivityDialog();
        setupUpdateDialog();
    }

    public void openCloudItem(ContenidosNube.Ubicacion2 location) {
        AdBannerUtils.showBanner(this, cloudContentManager, location);
    }

    public AppDataManager getCloudContentManager() {
        return cloudContentManager;
    }

    @Override
    public void onFragmentShown(DialogFragment fragment) {
    }

    @Override
    public void onFragmentHidden(DialogFragment fragment) {
        // Opens this app's store page through the market scheme, falling back to the web store
        // page when no installed app handles that scheme and ActivityNotFoundException is thrown.
        final String appPackageName = getPackageName();

        try {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName))
            );
        } catch (ActivityNotFoundException ignored) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName))
            );
        }
    }

    public void takePhoto(File photoFile) {
        if (photoFile != null) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // photoUri keeps the plain file Uri, which onPhotoResult attaches once the camera
                // returns.
                photoUri = Uri.fromFile(photoFile);

                // Above API 23, passing a file Uri to another app throws FileUriExposedException,
                // so the camera gets a FileProvider content Uri under the package's .provider
                // authority with read permission granted; older versions get the file Uri
                // directly.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    Uri uri = FileProvider.getUriForFile(this,
                            getApplicationContext().getPackageName() + ".provider", photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                }

                photoLauncher.launch(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(getPackageName(), "No ha sido posible abrir la camara:" + e.getMessage());
                if (MetroApplication.initialized) {
                    Toast.makeText(this, R.string.camera_error, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Returns the analytics tracker created in onResume; it is null before the first resume.
     */
    public Tracker getLocationManager() {
        return locationManager;
    }

    public void openFilePickerAction() {
        openFilePicker();
    }

    public SincronizacionManager getSyncManager() {
        return syncManager;
    }

    private NfcForegroundHelper nfcManager;
    private PendingIntent pendingNfcIntent;

    /**
     * Creates the NFC helper and enables foreground dispatch with a pending intent that reopens
     * this activity as single top, so tag intents arrive in onNewIntent. onPause disables the
     * dispatch, and saldoLoaded enables it again after each answered read.
     */
    private void setupNfcIntent() {
        nfcManager = NfcForegroundHelper.create(this);

        pendingNfcIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0x02000000);

        nfcManager.enableNfcDispatch(pendingNfcIntent);
    }

    /**
     * Returns avisosFlag, the field setPlanosFlag writes.
     */
    public boolean isPlanosFlag() {
        return avisosFlag;
    }

    public boolean isContentFlag() {
        return contentFlag;
    }

    /**
     * Returns tablesReady, the field setTtpFlag writes.
     */
    public boolean isTtpFlag() {
        return tablesReady;
    }

    /**
     * Returns planosFlag, the field setAvisosFlag writes.
     */
    public boolean isAvisosFlag() {
        return planosFlag;
    }

    /**
     * Shown only while primera_vez_acceso_avisos is empty. Only the positive button stores "false"
     * and goes on to the notice list, so dismissing the dialog another way leaves the preference
     * empty and the dialog appears again next time.
     */
    public void showPrimeraVezDialog() {
        String primeraVez = Preferences.getString(this,
                "primera_vez_acceso_avisos", null);

        if (TextUtils.isEmpty(primeraVez)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.avisos_traffic_maps)
                    .setMessage(R.string.text_primera_vez)
                    .setPositiveButton(R.string.label_configurar_alertas, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Preferences.putString(EltaRaActivity.this,
                                    "primera_vez_acceso_avisos", String.valueOf(false));
                            showAvisosList();
                        }
                    }).show();
        }
    }

    /**
     * Set when the user taps the metro bar action; onResume clears it so the action can appear
     * again.
     */
    private boolean metroBarDismissed;

    /**
     * Called from onMapLoaded and does nothing when the layout has no metroView. Tapping the
     * action hides it, marks it dismissed and opens the incidences list through onIndexedItem.
     */
    public void setupMetroBar() {
        View metroBarLayout = findViewById(R.id.metroView);
        if (metroBarLayout != null) {
            MetroBar metroBar = (MetroBar) metroBarLayout;
            metroBar.setActionVisible(hasUnreadIncidencias());

            metroBar.setActionClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    metroBarDismissed = true;
                    onIndexedItem(R.string.tag_incidences_list, null);
                }
            });
        }
    }

    /**
     * When the first two conditions hold, getCurrentTrip must return a trip, since hayIncidencias
     * is called on it.
     */
    public boolean hasUnreadIncidencias() {
        MetroApplication app = (MetroApplication) getApplication();
        // The action is shown only when the network is complete, when the current trip has
        // incidents and the bar has not been dismissed since the last resume.
        return !app.isUserLoggedIn() &&
                !metroBarDismissed &&
                app.getCurrentTrip().hayIncidencias();
    }

    public void setAvisoPendiente(Aviso avisoPendiente) {
        this.avisoPendiente = avisoPendiente;
    }

    /**
     * Drops the primary and secondary item lists from the cloud content manager; before
     * onCloudItemLoaded has delivered a manager it does nothing.
     */
    public void clearCloudContentCallbacks() {
        if (cloudContentManager != null) {
            cloudContentManager.setPrimaryItems(null);
            cloudContentManager.setSecondaryItems(null);
        }
    }

    /**
     * Handles a choice in the attachment dialog. Only a checked radio button counts; otherwise the
     * id is 0 and nothing starts. The camera creates a temporary JPEG file asynchronously, after
     * which onFileReady, takePhoto and onPhotoResult attach it. The gallery result goes through
     * onFileResult. Either way the dialog tagged DialogAdjuntarArchivo is dismissed.
     */
    public void adjuntarArchivo(View view) {
        int id = ((RadioButton) view).isChecked() ? view.getId() : 0;

        switch (id) {
            case R.id.imageCamera:
                if (hasCameraFeature()) {
                    AttachmentUtils.createTempFileAsync(this,
                            AttachmentUtils.FileType.JPEG.extension,
                            AttachmentUtils.StorageFolder.AVISOS_CAMARA, this);
                } else {
                    Toast.makeText(this, getString(R.string.no_camera), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.imageGallery:
                openFilePickerAction();
                break;
        }

        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("DialogAdjuntarArchivo");

        if (dialogFragment != null) {
            ((AttachmentDialogFragment) dialogFragment).dismiss();
        }
    }

    /**
     * Saves the chosen language, tells the server only when tablesReady, stores the language code
     * under idioma, dismisses the Idiomas dialog and restarts this activity with CLEAR_TOP so its
     * screens are rebuilt in the new language.
     */
    public void cambiarIdioma(View radioButton) {
        Language lang = LocaleManager.onLanguageSelected(this, radioButton);

        if (tablesReady) {
            changeLanguage(lang);
        }

        LocaleManager.applyLocale(this);
        Intent intent = new Intent(this, EltaRaActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Preferences.putString(this, "idioma", lang.code);

        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("Idiomas");

        if (dialogFragment != null) {
            ((LanguageDialogFragment) dialogFragment).dismiss();
        }

        startActivity(intent);
    }

    /**
     * Opens the general or tourist map for the checked button; nothing opens for an unchecked one.
     * The DialogPlanos tag matches the one onIndexedItem uses to show the dialog.
     */
    public void cargarPlano(View radioButton) {
        int id = ((RadioButton) radioButton).isChecked() ? radioButton.getId() : 0;

        switch (id) {
            case R.id.generalMap:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        PlanoFragment.newInstance(PlanoFragment.TipoPlano.GENERAL));
                break;
            case R.id.touristicMap:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        PlanoFragment.newInstance(PlanoFragment.TipoPlano.TURISTICO));
                break;
        }

        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("DialogPlanos");

        if (dialogFragment != null) {
            ((MapTypeDialogFragment) dialogFragment).dismiss();
        }
    }

    /**
     * Creates a new notice of the chosen type. Station and furniture notices go through the
     * favourites check in showNewAvisoView, while train notices open the form directly. The
     * DialogTipoAviso tag matches the one showAvisoTypeDialog uses.
     */
    public void cargarVistaNuevoAviso(View radioButton) {
        int id = ((RadioButton) radioButton).isChecked() ? radioButton.getId() : 0;

        switch (id) {
            case R.id.stationAlert:
                showNewAvisoView(new Aviso(Aviso.TipoAviso.ESTACIONES));
                break;
            case R.id.trainAlert:
                fragmentRouter.replaceFragment(EltaRaActivity.this,
                        NoticeFormFragment.newInstance(new Aviso(Aviso.TipoAviso.TRENES)));
                break;
            case R.id.tmAlert:
                showNewAvisoView(new Aviso(Aviso.TipoAviso.MOBILIARIO));
                break;
        }

        Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("DialogTipoAviso");

        if (dialogFragment != null) {
            ((AlertTypeDialogFragment) dialogFragment).dismiss();
        }
    }

    /**
     * Listens for the local network_info_action broadcast between onStart and onStop.
     */
    class NetworkInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Copies the occupancy display config into preferences: the active flag, one colour per level,
     * and per language one legend per level under the base key plus '#' and the language code. For
     * a language with code X, the low legend goes to leyenda_ocupacion_baja#X. A null config
     * stores nothing.
     */
    @Override
    public void onStatisticsLoaded(OccupancyDisplayConfig data) {
        if (data != null) {
            Preferences.putBoolean(this, "estadisticas_ocupacion_activo",
                    data.isGradoOcupacionActivo());
            Preferences.putInt(this, "color_ocupacion_muy_baja",
                    data.getColorOcupacionMuyBaja());
            Preferences.putInt(this, "color_ocupacion_baja",
                    data.getColorOcupacionBaja());
            Preferences.putInt(this, "color_ocupacion_media",
                    data.getColorOcupacionMedia());
            Preferences.putInt(this, "color_ocupacion_alta",
                    data.getColorOcupacionAlta());
            Preferences.putInt(this, "color_sin_informacion",
                    data.getColorNoInformacion());

            for (Language language : Language.values()) {
                String ocupacionMB = data.getMensajesOcupacionMuyBaja().get(language);
                String ocupacionB = data.getMensajesOcupacionBaja().get(language);
                String ocupacionM = data.getMensajesOcupacionMedia().get(language);
                String ocupacionA = data.getMensajesOcupacionAlta().get(language);
                String noInfo = data.getMensajesNoInformacion().get(language);

                Preferences.putString(this, "leyenda_ocupacion_muy_baja#" + language.code,
                        ocupacionMB);
                Preferences.putString(this, "leyenda_ocupacion_baja#" + language.code,
                        ocupacionB);
                Preferences.putString(this, "leyenda_ocupacion_media#" + language.code,
                        ocupacionM);
                Preferences.putString(this, "leyenda_ocupacion_alta#" + language.code,
                        ocupacionA);
                Preferences.putString(this, "leyenda_ocupacion_no_informacion#" + language.code,
                        noInfo);
            }

        }

    }

    /**
     * Stores the capacity config. The per-language delay messages reuse the base names of the bar
     * counts with '#' and the language code added, so num_barras_demora_alta holds an int while
     * num_barras_demora_alta#X holds the message for language X.
     */
    @Override
    public void onOccupancyLoaded(AforoConfig data) {
        if (data != null) {
            Preferences.putBoolean(this, "aforo_activo", data.isAforoActivo());
            Preferences.putInt(this, "num_barras_histograma", data.getNumBarrasHistograma());
            Preferences.putInt(this, "num_barras_demora_alta", data.getNumBarrasDemoraAlta());
            Preferences.putInt(this, "num_barras_demora_media", data.getNumBarrasDemoraMedia());
            Preferences.putInt(this, "porcentaje_deshabilitar_control_aforo",
                    data.getPorcentajeDeshabilitarControlAforo());

            for (Language language : Language.values()) {
                String demoraAlta = data.getMensajesDemoraAlta().get(language);
                String demoraMedia = data.getMensajesDemoraMedia().get(language);
                String demoraBaja = data.getMensajesDemoraBaja().get(language);

                Preferences.putString(this, "num_barras_demora_alta#" + language.code,
                        demoraAlta);
                Preferences.putString(this, "num_barras_demora_media#" + language.code,
                        demoraMedia);
                Preferences.putString(this, "num_barras_demora_baja#" + language.code,
                        demoraBaja);
            }
        }
    }

    /**
     * Ignores null results and those RegistroHelper.mostrarErrorUsuario handles as user errors;
     * otherwise acts on the operation type.
     */
    @Override
    public void onNotification(ServerOperationResult result) {
        if (result != null && !RegistroHelper.mostrarErrorUsuario(this, result)) {
            switch (result.getAccion()) {
                // News: a null result type shows the news error toast. LISTADO_NOTICIAS with a
                // non-empty parsed list resets the news badge and opens the news list, while empty
                // detail, a parse error or an empty list show the no-news toast. Other result
                // types do nothing.
                case CONSULTAR_NOTICIAS:
                    if (result.getTipoResultado() != null) {
                        if (result.getTipoResultado() == ServerOperationResult.ResultCode.LISTADO_NOTICIAS) {
                            List noticias;

                            if (!TextUtils.isEmpty(result.getDetalle())) {
                                NoticiasParser parser = new NoticiasParser(result.getDetalle());
                                try {
                                    noticias = parser.parseNoticias();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Log.e(getPackageName(), "No ha sido posible parsear las noticias");
                                    noticias = null;
                                }
                            } else {
                                noticias = null;
                            }

                            if (noticias != null && noticias.size() > 0) {
                                NotificationBadgePrefs.setNoticiasCount(getApplicationContext(), 0);
                                NewsListFragment newsFragment = NewsListFragment.newInstance();
                                newsFragment.setNoticias(noticias);
                                fragmentRouter.replaceFragment(this, newsFragment);
                                // Leaves the switch at once, so the no-news toast below is
                                // skipped.
                                break;
                            }

                            Toast.makeText(this, getString(R.string.no_hay_noticias), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    Toast.makeText(this, getString(R.string.error_noticias), Toast.LENGTH_SHORT).show();
                    break;
                // The stored user id is removed only when the server confirms that alerts and user
                // were removed.
                case BORRAR_USUARIO:
                    if (result.getTipoResultado() != null
                            && result.getTipoResultado() == ServerOperationResult.ResultCode.BAJA_ALERTAS_Y_USUARIO_OK) {
                        Preferences.remove("ID_USUARIO", this);
                    }
                    break;
                // A language change that did not return CAMBIO_IDIOMA_OK, including one with no
                // result type, is marked pending so setTtpFlag resends it on a later resume;
                // success removes the mark.
                case CAMBIAR_IDIOMA:
                    if (result.getTipoResultado() != null) {
                        if (result.getTipoResultado() != ServerOperationResult.ResultCode.CAMBIO_IDIOMA_OK) {
                            Preferences.putString(this, "cambio_idioma_pendiente", "true");
                            break;
                        }

                        Preferences.remove("cambio_idioma_pendiente", this);
                        break;
                    }

                    Preferences.putString(this, "cambio_idioma_pendiente", "true");
                    break;
                // guardarVersiones runs only after the server confirms the device data update.
                case ACTUALIZAR_DATOS_DISPOSITIVO:
                    if (result.getTipoResultado() != null && result.getTipoResultado()
                            == ServerOperationResult.ResultCode.ACTUALIZACION_DATOS_DISPOSITIVO_OK) {
                        RegistroHelper.guardarVersiones(this);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the installed package's versionName, keeping the built-in fallback only if the package
     * lookup fails.
     */
    public void showAppVersion() {
        String version = "3.31";

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        fragmentRouter.replaceFragment(this, AboutFragment.newInstance(version));
    }

    /**
     * Sends the device data to the server when the app or OS version has changed
     */
    private void checkAppVersion() {
        // Sends device data when the app version code or the OS release differs from the stored
        // one. A missing soVersion makes equals false, so a device with nothing stored always
        // sends; a versionCode of 120 against a stored 119 sends as well.
        int versionCode = AppInfo.getVersionCode(this);
        int _versionCode = Preferences.getInt(this, "appVersion",
                -1);

        String soVersion = Build.VERSION.RELEASE;
        String _soVersion = Preferences.getString(this, "soVersion", null);

        if (versionCode != _versionCode || !soVersion.equals(_soVersion)) {
            notifications.updateDeviceData();
        }
    }


    /**
     * Refresh menu status
     */
    private void refreshMenuState() {
        // planosFlag follows NFC availability and avisosFlag is set to true, each refreshing its
        // menu button; needs nfcManager from setupNfcIntent.
        setAvisosFlag(nfcManager.isNfcAvailable());
        setPlanosFlag(true);
    }

    private void refreshFragmentFlags() {
        // The games button follows the cloud news flag; Boolean.TRUE.equals treats a null flag,
        // like a missing manager, as false. The parking button is refreshed as well.
        setContentFlag(cloudContentManager != null
                && Boolean.TRUE.equals(cloudContentManager.isNewsFlagSet()));

        if (menuFragment != null) {
            menuFragment.updateParkingButton();
        }
    }

    private void startNfcTask() {
        nfcTask = new OccupancyLoadTask(this, this);
        TaskRunner.execute(nfcTask);
    }

    /**
     * Only ACTION_TAG_DISCOVERED intents are read, and only while the NFC balance screen is on top
     * and holds no card yet, so a tag seen after a card was read is ignored. The answer comes back
     * through saldoLoaded.
     */
    private void tratarNFC(Intent intent) {
        Log.d("NFC", "tratarNFC: " + intent.getAction());

        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
            Fragment topLevelFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);

            if (topLevelFragment instanceof NfcBalanceFragment) {
                if (((NfcBalanceFragment) topLevelFragment).getNfcCard() == null) {
                    nfcManager.loadConnectionInfo();
                    nfcManager.readTag(intent, this);
                }
            }
        }
    }

    /**
     * A result with a card opens the card info screen. Otherwise the result type is logged, the
     * balance screen is popped and an error dialog is shown, and if the pop throws
     * IllegalStateException the activity is finished. A null result or result type does nothing,
     * not even re-enabling dispatch.
     */
    @Override
    public void saldoLoaded(RespuestaTarjeta result) {
        if (result != null && result.getTipoResultado() != null) {
            if (result.getTarjetaTTP() != null) {
                onIndexedItem(R.string.nfc_tty_title, result.getTarjetaTTP());
            } else {
                Log.e(getPackageName(), "Resultado:" + result.getTipoResultado().name());

                if (!TextUtils.isEmpty(result.getTipoResultado().mensaje)) {
                    Log.e(getPackageName(), result.getTipoResultado().mensaje);
                }

                FragmentManager manager =
                        getSupportFragmentManager();
                try {
                    manager.popBackStack();
                    String title = getResources().getString(R.string.titulo_dialogo_info);
                    String message =
                            getResources().getString(R.string.msg_error_tty);
                    DialogosAlerta.mostrarDialogoSimple(this,
                            ConfirmDialogFragment.ButtonMode.SOLO_BOTON_OK, title, message, null);
                } catch (IllegalStateException e) {
                    supportFinishAfterTransition();
                }
            }

            // Foreground dispatch is enabled again after each answered read so the next tag
            // reaches onNewIntent.
            nfcManager.enableNfcDispatch(pendingNfcIntent);
        }
    }

    private void startTtpTask() {
        ttpTask = new StatisticsLoader(this, this);
        TaskRunner.execute(ttpTask);
    }

    private void startDeviceTask() {
        planTask = new NearbyRadiusTask(this);
        TaskRunner.execute(planTask);
    }

    private void startSessionTask() {
        adminTask = new CacheRefreshTask(this, this);
        TaskRunner.execute(adminTask);
    }

    /**
     * Works like setupActivityDialog, but for info messages: a message opens a dialog only when
     * DialogosAlerta.yaMostrado is false for it and this check has no dialog open.
     */
    private void setupUpdateDialog() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        avisoDialogTask = new AlertPromptTask(this, new AlertPromptTask.Callback() {
            @Override
            public void onResult(MensajeInfo message) {
                if (message != null && !DialogosAlerta.yaMostrado(EltaRaActivity.this, message)) {
                    if (updateDialog == null) {
                        updateDialog = DialogosAlerta
                                .crearDialogoMensaje(EltaRaActivity.this, message);
                    }
                }
            }
        });
        TaskRunner.execute(avisoDialogTask);
    }

    /**
     * The incidents task runs in the saved language and is told to show its dialog when the launch
     * intent is an incidence intent or paused is false.
     */
    public void startRefreshTask() {
        boolean showDialog = AlertNotifier.isIncidenciaIntent(launchIntent) || !paused;

        incidentsTask = new IncidentsLoadTask(this,
                LocaleManager.loadLanguage(this),
                this, showDialog);
        TaskRunner.execute(incidentsTask);
    }

    private void startVersionTask() {
        versionTask = new VersionTask(this);
        TaskRunner.execute(versionTask);
    }

    /**
     * Runs on each onPostResume. When offline, one dialog from crearDialogoActualizarApp is
     * created and kept. When online, that dialog is dismissed and, if no activity result arrived
     * since the last pause and a network is available, the cache refresh and incident tasks start,
     * a sync runs when tables exist without a sync date, and the user is deleted on the server
     * when debeRegistrar says so.
     */
    private void setupConnectionListener() {
        avisosTask = new ConnectionCheckTask(this, new ConnectionCheckTask.Callback() {
            @Override
            public void onResult(boolean online) {
                if (!online) {
                    if (connectionDialog == null) {
                        connectionDialog = DialogosAlerta
                                .crearDialogoActualizarApp(EltaRaActivity.this);
                    }
                } else {
                    if (connectionDialog != null) {
                        connectionDialog.dismiss();
                    }

                    if (activityResultCode == 0 && ConnectionUtils.isNetworkAvailable(EltaRaActivity.this)) {
                        startSessionTask();
                        startRefreshTask();

                        if (areTablesCreated() && !syncManager.tieneFechaSincro()) {
                            syncManager.sincronizar();
                        }

                        if (RegistroHelper.debeRegistrar(EltaRaActivity.this)) {
                            notifications.deleteUser();
                        }
                    }
                }
            }

        });
        TaskRunner.execute(avisosTask);
    }

    /**
     * Loads lines only when there is no current trip or its line info is empty, so a call after
     * loading has finished starts nothing. statsLoader is passed as it is and may still be null.
     */
    public void startLineasTask() {
        MetroApplication app = (MetroApplication) getApplication();

        if (app.getCurrentTrip() == null || app.getCurrentTrip().infoLineasVacio()) {
            infoLineasTask = new LoadLinesTask(app, statsLoader);
            TaskRunner.execute(infoLineasTask);
        }
    }

    /**
     * Stores avisosFlag, which isPlanosFlag returns, and refreshes the menu's alert button when
     * the menu exists.
     */
    public void setPlanosFlag(boolean value) {
        avisosFlag = value;

        if (menuFragment != null) {
            menuFragment.updateAlertButton();
        }
    }

    /**
     * Stores contentFlag and refreshes the menu's games button when the menu exists.
     */
    public void setContentFlag(boolean value) {
        contentFlag = value;

        if (menuFragment != null) {
            menuFragment.updateGamesButton();
        }
    }

    /**
     * Stores tablesReady and refreshes the taxi button, so menuFragment must already exist. When
     * true, notice and incidence intents in launchIntent go to AlertNotifier, and a pending
     * language change is resent with the saved language.
     */
    public void setTtpFlag(boolean value) {
        tablesReady = value;
        menuFragment.updateTaxiButton();

        if (tablesReady) {
            AlertNotifier.handleAvisoIntent(this, launchIntent);
            AlertNotifier.handleIncidenciaIntent(this, launchIntent);

            if (isLanguageChangePending()) {
                changeLanguage(LocaleManager.loadLanguage(this));
            }
        }
    }

    public void setLineasFlag(boolean value) {
        lineasFlag = value;
    }

    /**
     * Stores planosFlag, which isAvisosFlag returns, and refreshes the menu's parking button when
     * the menu exists.
     */
    public void setAvisosFlag(boolean value) {
        planosFlag = value;

        if (menuFragment != null) {
            menuFragment.updateParkingButton();
        }
    }

    /**
     * A true value records that the tables exist; false leaves the stored value unchanged, so
     * areTablesCreated does not return to false through this path.
     */
    @Override
    public void onToggle(boolean value) {
        if (value) {
            Preferences.putString(this, "tablas_creadas", "true");
        }
    }

    /**
     * Shows an OK/Cancel dialog and passes the manager along to the dialog helper; used for
     * outdated content that needs the user's consent before loading.
     */
    public void showUpdatePrompt(AppDataManager manager) {
        String title = getResources().getString(R.string.titulo_dialogo_info);
        String message = getResources().getString(R.string.aviso_actualizar_mensajes);
        DialogosAlerta.mostrarDialogoSimple(this,
                ConfirmDialogFragment.ButtonMode.BOTON_OK_CANCEL, title, message, manager);
    }

    /**
     * These two wrappers only delegate to registerNetworkCallback and unregisterNetworkCallback.
     */
    public void registerNetworkListener() {
        registerNetworkCallback();
    }

    public void unregisterNetworkListener() {
        unregisterNetworkCallback();
    }

    public void registerNetworkCallback() {
        // The callback is created once and reused, so unregisterNetworkCallback removes the same
        // object. Every available network enqueues NetworkSchedulerService work.
        if (networkCallback == null) {
            createNetworkCallback();
        }

        NetworkRequest networkRequest = new NetworkRequest.Builder().build();
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        cm.registerNetworkCallback(networkRequest, networkCallback);
    }

}
