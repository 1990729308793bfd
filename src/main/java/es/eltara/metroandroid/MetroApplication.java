/*
 * Application object that, at process start, fetches the notifier and messaging singletons, loads
 * the saved language and asks Google Play services to install a security provider in the
 * background, posting the Play services error notification if that fails. After that it serves as
 * a shared holder. The current network info is read and written through ServiceLocator, the
 * session store and analytics tracker are built lazily on first request under a lock, and the
 * repository and cache service exist only once a caller invokes the matching create method.
 */
package es.eltara.metroandroid;

import app.avisos.AvisoDatabase;
import app.callbacks.RoutesCallback;
import app.callbacks.ToggleCallback;
import app.network.NetworkInfo2;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;

import android.app.Application;

import org.matomo.sdk.Matomo;
import org.matomo.sdk.Tracker;
import org.matomo.sdk.TrackerBuilder;

import android.content.Context;
import android.content.Intent;

import es.eltara.metroandroid.notificaciones.MessagingFirebaseService;
import es.eltara.metroandroid.servicios.AlertNotifier;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.LocaleManager;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.SincronizacionManager;

import java.util.List;

public class MetroApplication extends Application {

    public static boolean initialized = false;
    private static MessagingFirebaseService messagingService;
    /**
     * Static, so one session store is shared across the process once it is created.
     */
    private static AvisoDatabase sessionManager;
    private AlertNotifier configStore;
    private SincronizacionManager cacheService;
    private AvisoManager repository;
    private Tracker tracker;
    private List stations;

    private void checkPlayServices() {
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {

            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                GoogleApiAvailability.getInstance().showErrorNotification(MetroApplication.this, errorCode);
            }
        });
    }

    /**
     * Null until createRepository has been called.
     */
    public AvisoManager getRepository() {
        return repository;
    }

    /**
     * Each call replaces the stored repository with whatever AvisoManager.init returns for these
     * callbacks.
     */
    public AvisoManager createRepository(Context mContext, ToggleCallback toggleCallback, RoutesCallback routesCallback) {
        repository = AvisoManager.init(mContext, toggleCallback, routesCallback);
        return repository;
    }

    public List getStations() {
        return stations;
    }

    public MessagingFirebaseService getMessagingService() {
        return messagingService;
    }

    /**
     * Only the first caller's callback reaches AvisoDatabase.getInstance; later callbacks are
     * ignored because the cached store is returned.
     */
    public synchronized AvisoDatabase getSessionManager(ToggleCallback callback) {
        if (sessionManager == null) {
            sessionManager = AvisoDatabase.getInstance(this, callback);
        }
        return sessionManager;
    }

    public AlertNotifier getConfigStore() {
        return configStore;
    }

    public NetworkInfo2 getCurrentTrip() {
        return ServiceLocator.getInstance().getNetwork();
    }

    /**
     * Synchronized so that two first calls cannot both build a tracker; the first call creates it
     * for the fixed endpoint and site id.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            String url = "https://tracking.example/matomo.php";
            int siteId = Integer.parseInt("3");

            tracker = TrackerBuilder.createDefault(url, siteId)
                    .build(Matomo.getInstance(this));
        }
        return tracker;
    }

    public SincronizacionManager createCacheService(Context context, ToggleCallback toggleCallback,
                                                    RoutesCallback routesCallback) {
        cacheService = SincronizacionManager.getInstance(context, toggleCallback, routesCallback);
        return cacheService;
    }

    public void refreshConfig() {
        // Does nothing unless the notifier exists and currently holds an activity.
        if (configStore != null && configStore.getActivity() != null) {
            configStore.getActivity().showMenuFragment();
        }
    }

    /**
     * Returns ServiceLocator's network-incomplete flag unchanged; no login state is read here.
     */
    public boolean isUserLoggedIn() {
        return ServiceLocator.getInstance().isNetworkIncomplete();
    }

    public void setStations(List stations) {
        this.stations = stations;
    }

    public void setCurrentTrip(NetworkInfo2 trip) {
        ServiceLocator.getInstance().setNetwork(trip);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        configStore = AlertNotifier.getInstance();
        messagingService = MessagingFirebaseService.getInstance();
        EltaRaActivity.logNotSupervisorTablet(getApplicationContext());
        // The returned instance is discarded; the call is made only for its effect on first use.
        ServiceLocator.getInstance();
        // The returned language is ignored here.
        LocaleManager.loadLanguage(this);
        checkPlayServices();
    }

}
