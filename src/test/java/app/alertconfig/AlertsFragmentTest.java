/*
 * Works through the alerts list screen, opened from the activity's alert button, with StubServer
 * answering and AsyncTasks run inline. One test starts with no user. Accepting the dialog must
 * then store the token, a user id and the all-news mode. The others seed a registered user with
 * news off, then check the news switch and adding and deleting an alert from the list. Each step
 * is followed by an idle of the main looper before its result is read.
 */
package app.alertconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.prefs.Preferences;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.notificaciones.MessagingFirebaseService;
import stubserver.StubServer;

/**
 * "Mis alertas": on a device the stand-in server does not know yet, accepting the news registers
 * the device (pre-registration and registration) and subscribes it to the news; a registered user
 * adds an alert from the list and deletes it there.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsFragmentTest {

    /**
     * Kept as a field so stop can pause, stop and destroy whichever activity the test built; each
     * test must assign it before stop runs.
     */
    private ActivityController<EltaRaActivity> controller;

    @Before
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptingTheNewsRegistersTheDeviceAndSubscribesIt() {
        // the push service's token, kept while there is no user
        Robolectric.setupService(MessagingFirebaseService.class).onNewToken("a1b2c3d4e5");
        controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        EltaRaActivity activity = controller.get();
        idle();

        activity.onIndexedItem(R.string.boton_alerta, null);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("a1b2c3d4e5", Preferences.getString(activity, "registration_id", ""));
        // After registration the user id in preferences is expected to be exactly 6000.
        assertEquals("6000", Preferences.getString(activity, "ID_USUARIO", ""));
        assertEquals("todas", Preferences.getString(activity, "noticias", null));
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter).getView();
        assertTrue(((SwitchCompat) screen.findViewById(R.id.switch_newsconfig)).isChecked());
    }

    @Test
    public void theNewsSwitchShowsTheChosenMode() {
        EltaRaActivity activity = openAlertsOfARegisteredUser();

        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter).getView();
        SwitchCompat news = screen.findViewById(R.id.switch_newsconfig);
        // The switch turns on at once, while the news mode is only saved after the server's
        // answer, which the idle lets through.
        news.performClick();
        // on while the server's answer is pending, and saved once it confirms
        assertTrue(news.isChecked());
        idle();
        assertEquals("todas", Preferences.getString(activity, "noticias", null));
        assertTrue(news.isChecked());
    }

    @Test
    public void anAlertAddedFromTheListIsDeletedFromIt() {
        EltaRaActivity activity = openAlertsOfARegisteredUser();

        // the last row adds an alert: line 1 on Sundays
        ListView alerts = list(activity);
        // The last row is the add entry; list has already populated the rows, so getChildAt finds
        // them.
        alerts.getChildAt(alerts.getChildCount() - 1).performClick();
        idle();
        ListView lines = list(activity);
        // Picking the first row of the lines list opens that line's configuration screen.
        lines.performItemClick(lines.getChildAt(0), 0, 0);
        idle();
        View config = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter).getView();
        config.findViewById(R.id.domingo_switch).performClick();
        config.findViewById(R.id.save_button).performClick();
        idle();
        // One alert on the server for the seeded key shows the save went through.
        assertEquals(1, StubServer.alertsOf("token-prueba-1").size());

        alerts = list(activity);
        // Two rows: the saved alert and the add entry.
        assertEquals(2, alerts.getAdapter().getCount());
        assertEquals(View.VISIBLE, alerts.getChildAt(0).findViewById(R.id.check).getVisibility());
        // The alert's check box is ticked, then the icon next to the list is tapped to delete the
        // checked alerts.
        alerts.getChildAt(0).findViewById(R.id.check).performClick();
        ((View) alerts.getParent()).findViewById(R.id.alertas_item_icon).performClick();
        idle();

        assertEquals(activity.getString(R.string.register_baja_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.alertsOf("token-prueba-1").isEmpty());
        // Deletion also removes the alert# preference keys kept on the device, leaving only the
        // add row in the list.
        assertTrue(Preferences.getKeysWithPrefix("alerta#", activity).isEmpty());
        assertEquals(1, list(activity).getAdapter().getCount());
    }

    /** Opens the alerts screen for a user registered with news off. */
    private EltaRaActivity openAlertsOfARegisteredUser() {
        controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        EltaRaActivity activity = controller.get();
        // Preferences are written after setup but before the screen opens, so the alerts screen
        // finds a registered user with news set to ninguna.
        Preferences.putString(activity, "registration_id", "token-prueba-1");
        Preferences.putString(activity, "ID_USUARIO", "5001");
        Preferences.putString(activity, "noticias", "ninguna");
        activity.onIndexedItem(R.string.boton_alerta, null);
        idle();
        return activity;
    }

    private static ListView list(EltaRaActivity activity) {
        ListView list = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter)
                .getView().findViewById(android.R.id.list);
        // A shadowed ListView has no children until populateItems lays out the adapter's rows.
        shadowOf(list).populateItems();
        return list;
    }
}
