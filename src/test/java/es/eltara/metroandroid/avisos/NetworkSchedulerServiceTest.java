/*
 * Submits a train notice with the network down and checks it is kept, not sent. The test stores a
 * push token and user id, sets the active network to null, and submits car 4410 from the
 * new-notice form. The app must answer with the "saved" toast and StubServer must get nothing. It
 * then restores the network and fires the activity's network callbacks. Finally it runs
 * NetworkSchedulerService's work directly and expects exactly one new notice on the server
 * carrying that car.
 */
package es.eltara.metroandroid.avisos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.prefs.Preferences;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import stubserver.StubServer;

/** A notice sent without network is kept, and sent when the network comes back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSchedulerServiceTest {

    /**
     * The server is started inside the test but stopped here, so it goes down even when an
     * assertion fails.
     */
    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void anOfflineNoticeIsSentWhenTheNetworkReturns() throws Exception {
        // Runs AsyncTasks inline, so the send attempt finishes within each idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        Context app = RuntimeEnvironment.getApplication();
        // Token and user id are stored under the preference keys before the activity starts.
        Preferences.putString(app, "registration_id", "token-prueba-1");
        Preferences.putString(app, "ID_USUARIO", "5001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so the same object can be restored later; null makes the
        // device offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Baseline count; the checks below compare against it rather than against zero.
        int before = StubServer.receivedNotices().size();

        activity.onIndexedItem(R.string.nuevoAviso, new Aviso(Aviso.TipoAviso.TRENES));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.aviso_numero_coche)).setText("4410");
        activity.findViewById(R.id.ficha_enviar_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.aviso_guardado), ShadowToast.getTextOfLatestToast());
        // Nothing reached the server while offline.
        assertEquals(before, StubServer.receivedNotices().size());

        // the network returns: the activity's callback hands the work to the service
        shadowOf(cm).setActiveNetworkInfo(online);
        // Without at least one registered callback the loop below would do nothing and the resend
        // path would go untested.
        assertFalse(shadowOf(cm).getNetworkCallbacks().isEmpty());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            // A network with id 1 is announced to every callback the activity registered.
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // The service is created and its work is run here with an empty intent, on this thread,
        // without waiting for any scheduling.
        Robolectric.buildService(NetworkSchedulerService.class).create().get().onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(before + 1, StubServer.receivedNotices().size());
        // The entry at the old count is the first notice received since the baseline, i.e. the one
        // kept offline.
        assertEquals("4410", StubServer.receivedNotices().get(before).get("coche"));
    }
}
