/*
 * Wraps NFC foreground dispatch and balance reads for one Activity. create builds a fresh helper,
 * stores it as the static instance and sets the static adapter from that activity.
 * enableNfcDispatch and disableNfcDispatch do nothing when the device has no adapter. readTag
 * starts an NfcBalanceTask with the connection info that loadConnectionInfo last stored, so
 * loadConnectionInfo must run first or the task receives null. cancelReadTask stops the task that
 * readTag started most recently.
 */
package es.eltara.metroandroid.servicios;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.util.Log;

import app.metro.balance.NfcBalanceTask;
import okhttp3.OkHttpClient;
import es.eltara.metroandroid.utils.ConnectionUtils;
import app.callbacks.BalanceListener;
import app.media.TaskRunner;

/**
 * Helper para funcionalidades de NFC en primer plano (foreground dispatch).
 */
public class NfcForegroundHelper {
    /**
     * Each call to create replaces this; earlier helpers are not reset.
     */
    private static NfcForegroundHelper instance;
    /**
     * Static and shared by every helper, so each create overwrites the adapter seen by older
     * instances as well.
     */
    private static NfcAdapter nfcAdapter;
    private Activity activity;
    private OkHttpClient connectionInfo;
    private NfcBalanceTask readTask;

    protected NfcForegroundHelper() {

    }

    public static NfcForegroundHelper create(Activity activity) {
        instance = new NfcForegroundHelper();
        instance.setActivity(activity);
        setNfcAdapter(NfcAdapter.getDefaultAdapter(activity));
        return instance;
    }

    public static void setNfcAdapter(NfcAdapter nfcAdapter) {
        NfcForegroundHelper.nfcAdapter = nfcAdapter;
    }

    /**
     * Only the most recent task is held, so tasks started before it cannot be cancelled here.
     */
    public void cancelReadTask() {
        if (readTask != null) {
            readTask.cancel(true);
        }
    }

    public void disableNfcDispatch() {
        // Any exception is caught and logged under the activity's package name, so a failed
        // disable never reaches the caller.
        try {
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "Error al llamar a disableDispatch:" + e.getMessage());
        }
    }

    public void enableNfcDispatch(PendingIntent p) {
        try {
            if (nfcAdapter != null) {
                // One filter matches ACTION_TAG_DISCOVERED in the default category; the null tech
                // list adds no tech-based filtering.
                IntentFilter[] filters;
                filters = new IntentFilter[1];
                filters[0] = new IntentFilter();
                filters[0].addAction(NfcAdapter.ACTION_TAG_DISCOVERED);
                filters[0].addCategory(Intent.CATEGORY_DEFAULT);

                nfcAdapter.enableForegroundDispatch(activity, p, filters, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(activity.getPackageName(), "Error al llamar a enableForegroundDispatch:" + e.getMessage());
        }
    }

    public boolean isNfcAvailable() {
        return nfcAdapter != null;
    }

    public void readTag(Intent intent, BalanceListener balanceListener) {
        readTask = new NfcBalanceTask(activity, connectionInfo, intent, balanceListener);
        TaskRunner.execute(readTask);
    }

    public void loadConnectionInfo() {
        connectionInfo = ConnectionUtils.createConnectionInfo(true, null);
    }

    public boolean isNfcEnabled() {
        // The && short-circuits, so isEnabled is never called when there is no adapter.
        return isNfcAvailable() && nfcAdapter.isEnabled();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
