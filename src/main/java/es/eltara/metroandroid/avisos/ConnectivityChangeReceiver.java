package es.eltara.metroandroid.avisos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import es.eltara.metroandroid.utils.ConnectionUtils;

/**
 * Registered by ConnectivityChangeService: when the device gets a network again, the pending
 * notices are resent through NetworkSchedulerService, as the activity's network callback does.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectionUtils.isNetworkAvailable(context)) {
            NetworkSchedulerService.enqueueNetworkWork(context,
                    new Intent(context, NetworkSchedulerService.class));
        }
    }
}
