/*
 * Starts EltaRaActivity under Robolectric and checks what its menu does. Most tests run with
 * StubServer serving the remote data. They cover the first screen and a config value it stores,
 * the intents or fragments the buttons lead to, and the language dialog with the restart it asks
 * for. One test starts with no active network and an unreachable server. Each test idles the main
 * looper after start and after each tap, because results and fragment changes are posted there.
 * After every test the server is stopped and the JVM default locale is put back.
 */
package es.eltara.metroandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.ServerSocket;
import java.util.Locale;

import app.alertconfig.AlertsFragment;
import app.prefs.Preferences;
import app.station.LinesStationsFragment;
import app.ui.menu.MenuFragment;
import es.eltara.metroandroid.servicios.LocaleManager;
import stubserver.StubServer;

/**
 * The main screen as the app starts it: the menu, its buttons (a screen of the app, another
 * activity, an outside link, the alerts), the language choice and the start without network.
 */
@RunWith(RobolectricTestRunner.class)
public class EltaRaActivityTest {

    /**
     * Held so stopServer can restore the JVM-wide default, which a language choice may change.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void runTasksInPlace() {
        // The startup tasks run where they are started; their results still go through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        StubServer.stop();
        Locale.setDefault(locale);
    }

    private EltaRaActivity startApp() {
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        // setup takes the activity through create, start and resume; the idle then delivers the
        // startup tasks' results.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Fragment shown(EltaRaActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
    }

    @Test
    public void startShowsTheMenuAndReadsTheRemoteConfig() throws Exception {
        StubServer.start();
        EltaRaActivity activity = startApp();

        assertTrue(shown(activity) instanceof MenuFragment);
        assertEquals(activity.getString(R.string.boton_lineas),
                ((android.widget.Button) activity.findViewById(R.id.boton_lineas)).getText().toString());
        // versiones.json of the stand-in sets the carousel refresh to 30 s
        assertEquals(30, Preferences.getInt(activity, "seg_refresco_carrusel", 0));
    }

    @Test
    public void menuButtonsOpenAnActivityALinkAndAScreen() throws Exception {
        StubServer.start();
        EltaRaActivity activity = startApp();

        activity.findViewById(R.id.boton_paradas).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call returns
        // the next activity started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NearStationsActivity.class.getName(), next.getComponent().getClassName());

        activity.findViewById(R.id.boton_about).performClick();
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(activity.getString(R.string.url_att), next.getDataString());

        activity.findViewById(R.id.boton_lineas).performClick();
        // The lines button swaps the router's fragment inside this activity instead of starting
        // another, so the transaction needs the idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof LinesStationsFragment);
    }

    @Test
    public void theAlertsButtonOpensTheAlerts() throws Exception {
        StubServer.start();
        EltaRaActivity activity = startApp();

        activity.findViewById(R.id.boton_alerta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof AlertsFragment);
    }

    /** Taps the menu's language button and the dialog's choice; returns the restarted activity. */
    private static EltaRaActivity chooseLanguage(EltaRaActivity activity, int radio) throws Exception {
        activity.findViewById(R.id.boton_idioma).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its fragment tag; clicking a radio button stores the language and
        // asks for the restart checked below.
        DialogFragment languages = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Idiomas");
        Dialog dialog = languages.getDialog();
        RadioButton choice = dialog.findViewById(radio);
        choice.performClick();

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(EltaRaActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // CLEAR_TOP alone, to a standard activity: the system finishes the running menu and builds it anew
        assertEquals(0, restart.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE,
                activity.getPackageManager().getActivityInfo(restart.getComponent(), 0).launchMode);
        // Robolectric does not act on the restart intent, so a new activity is built from it, as
        // the system would create one.
        EltaRaActivity restarted = Robolectric.buildActivity(EltaRaActivity.class, restart).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return restarted;
    }

    private static String menuText(EltaRaActivity activity, int button) {
        return ((android.widget.Button) activity.findViewById(button)).getText().toString();
    }

    @Test
    public void choosingALanguageRestartsTheActivityInIt() throws Exception {
        StubServer.start();
        EltaRaActivity activity = startApp();

        EltaRaActivity english = chooseLanguage(activity, R.id.radio_ingles);
        assertEquals(LocaleManager.Language.INGLES, LocaleManager.loadLanguage(english));
        // English menu texts show that the rebuilt activity took the chosen locale.
        assertEquals("Lines and stations", menuText(english, R.id.boton_lineas));

        // The second choice starts from the English activity, so a switch between two chosen
        // languages is checked too.
        EltaRaActivity french = chooseLanguage(english, R.id.radio_frances);
        assertEquals(LocaleManager.Language.FRANCES, LocaleManager.loadLanguage(french));
        assertEquals("Lignes et stations", menuText(french, R.id.boton_lineas));
        // the choice holds when the app is opened again
        assertEquals("Lignes et stations", menuText(startApp(), R.id.boton_lineas));
    }

    @Test
    public void startWithoutNetworkShowsTheMenuAndTheNoticesEntry() throws Exception {
        // no network, and the app's server down: a loopback port nobody listens on
        try (ServerSocket closed = new ServerSocket(0)) {
            // Port 0 binds any free port; the socket closes when the try ends, so nothing listens
            // there and connections to it are refused.
            System.setProperty(StubServer.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network info is how Robolectric reports no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        EltaRaActivity activity = startApp();

        assertTrue(shown(activity) instanceof MenuFragment);
        // without the cloud config the notices button still opens its first-use explanation
        activity.findViewById(R.id.boton_vandalismo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recent dialog Robolectric has seen shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.text_primera_vez),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
