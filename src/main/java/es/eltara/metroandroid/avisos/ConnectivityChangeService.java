/*
 * Keeps one listener for connectivity-change broadcasts registered while the service is running.
 * It registers the listener on each start command rather than at creation. It cannot be bound,
 * since onBind returns null.
 */
package es.eltara.metroandroid.avisos;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

/**
 * The receiver is static and registered once per service run, so repeated starts reuse it and
 * onDestroy unregisters it.
 */
public class ConnectivityChangeService extends Service {
    private static ConnectivityChangeReceiver connectivityReceiver;

    private void registerConnectivityReceiver() {
        if (connectivityReceiver != null) {
            return;
        }
        connectivityReceiver = new ConnectivityChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Exporting the receiver lets the system's CONNECTIVITY_ACTION broadcasts reach it.
        registerReceiver(connectivityReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        connectivityReceiver = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        registerConnectivityReceiver();

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the receiver gets registered again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
