/*
 * Starts the main activity with preferences holding a registration id and a user id. It drains the
 * main looper and then expects RegistroHelper to report the device as unregistered and the latest
 * toast to be the server-error message.
 */
package es.eltara.metroandroid.servicios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.prefs.Preferences;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import stubserver.StubServer;

/**
 * At start the device data of a registered user go to the stand-in server: a user it no longer
 * knows loses the stored registration.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistroHelperTest {

    private ActivityController<EltaRaActivity> controller;

    @After
    public void stop() {
        // Takes the activity through pause, stop and destroy in lifecycle order before the stub
        // server goes down.
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    @Test
    public void aUserTheServerDoesNotKnowIsNoLongerRegistered() throws Exception {
        // AsyncTasks run on the calling thread, so any task the activity starts during setup
        // completes inside setup. This must be set before the activity is built.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Both keys are written before the activity exists, so its start-up already sees a
        // registered user.
        Preferences.putString(context, "registration_id", "clave-olvidada");
        Preferences.putString(context, "ID_USUARIO", "5999");

        controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        // Runs what setup posted to the main thread, so the toast and the stored registration are
        // final when the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(RegistroHelper.estaRegistrado(context));
        assertEquals(context.getString(R.string.message_server_error_disturb), ShadowToast.getTextOfLatestToast());
    }
}
