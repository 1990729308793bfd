package es.eltara.metroandroid.avisos;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import es.eltara.metroandroid.servicios.AvisoManager;

/**
 * An {@link JobIntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class NetworkSchedulerService extends JobIntentService {
    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueNetworkWork(Context context, Intent intent) {
        // JobIntentService requires every enqueue for this class to use the same job id (1000).
        JobIntentService.enqueueWork(context, NetworkSchedulerService.class, 1000, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        AvisoManager.startLoading();
    }
}
