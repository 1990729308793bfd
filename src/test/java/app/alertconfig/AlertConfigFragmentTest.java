/*
 * Drives the alert configuration screen by tapping its switches, time fields and save button. It
 * then reads both the alerts StubServer holds for a user key and those the app stores through
 * AlertasHelper. Each test starts StubServer and an EltaRaActivity with AsyncTasks run inline.
 * Every tap is followed by an idle of the main looper, so a save has reached the server and its
 * answer has come back before anything is asserted. The server keeps each alert as comma-separated
 * ranges of line, day, start and end.
 */
package app.alertconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import app.prefs.Preferences;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.alertas.Alerta;
import es.eltara.metroandroid.modelo.red.lineas.Linea;
import es.eltara.metroandroid.servicios.AlertasHelper;
import es.eltara.metroandroid.servicios.ServiceLocator;
import stubserver.StubServer;

/**
 * An alert of line 1 configured, saved and modified on the stand-in server by a registered user
 * (the server's seed user "token-prueba-1"), and the alerts the app or the server refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertConfigFragmentTest {

    /**
     * This is the key StubServer already knows; the last test registers another key to get a
     * refusal.
     */
    private static final String CLAVE = "token-prueba-1";

    private ActivityController<EltaRaActivity> controller;
    private EltaRaActivity activity;
    private Linea linea;

    @Before
    public void start() throws Exception {
        // AsyncTasks run on the calling thread, so a save's request has been sent and answered by
        // the time the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        activity = controller.get();
        idle();
        linea = ServiceLocator.getInstance().getNetwork().getLinea("1");
    }

    @After
    public void stop() {
        // The activity is paused, stopped and destroyed in that order before StubServer is stopped
        // for the next test.
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void register(String clave) {
        // A registration id and a user id in preferences make the app treat the device as a
        // registered user; the user id is the same whatever key is given.
        Preferences.putString(activity, "registration_id", clave);
        Preferences.putString(activity, "ID_USUARIO", "5001");
    }

    /**
     * Opens a screen by the tag the activity routes on, then returns the root view of the fragment
     * now in fragmentRouter, so the caller must know which screen that tag shows.
     */
    private View open(int tag, Object extra) {
        activity.onIndexedItem(tag, extra);
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter).getView();
    }

    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** Taps a time field and answers the time picker with the hour, on the hour. */
    private void pickTime(View screen, int field, int hour) {
        // The tap shows the picker fragment under the tag timePicker; onTimeSet is then called on
        // it directly, with a null view and zero minutes, instead of working its dialog.
        click(screen, field);
        ((TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker"))
                .onTimeSet(null, hour, 0);
    }

    @Test
    public void aSavedAlertIsModifiedUnderItsServerKey() {
        register(CLAVE);
        View screen = open(R.string.tag_alert_config, linea);
        click(screen, R.id.lunes_switch);
        click(screen, R.id.save_button);

        assertEquals(activity.getString(R.string.register_ok), ShadowToast.getTextOfLatestToast());
        List<Alerta> saved = AlertasHelper.getAlertasLinea(activity, linea);
        assertEquals(1, saved.size());
        String key = saved.get(0).getClaveServidor();
        // Saving with only Monday on gives the two default ranges, 07:00-09:00 and 17:00-19:00,
        // stored under the key the app kept from the server.
        assertEquals("1-Mon-0700-0900,1-Mon-1700-1900", StubServer.alertsOf(CLAVE).get(key));

        // Tuesday instead of Monday, and only the first range
        screen = open(R.string.tag_alert_modify, saved.get(0));
        // Tapping Monday again turns it off and Tuesday on; removing an interval then leaves only
        // the first range.
        click(screen, R.id.lunes_switch);
        click(screen, R.id.martes_switch);
        click(screen, R.id.dias_semana_eliminar_intervalo);
        click(screen, R.id.save_button);

        Map<String, String> onServer = StubServer.alertsOf(CLAVE);
        assertEquals(1, onServer.size());
        assertEquals("1-Tue-0700-0900", onServer.get(key));
        saved = AlertasHelper.getAlertasLinea(activity, linea);
        assertEquals(1, saved.size());
        // The modified alert keeps its server key, so the server replaced the alert rather than
        // adding a second one.
        assertEquals(key, saved.get(0).getClaveServidor());
        assertEquals(Alerta.DiaSemana.MARTES, saved.get(0).getListaDiasSemana().get(0));
    }

    @Test
    public void aRangeEndingBeforeItStartsOrHoldingTheOtherIsNotSent() {
        register(CLAVE);
        View screen = open(R.string.tag_alert_config, linea);
        click(screen, R.id.lunes_switch);
        // the time picker answers 10:00 for the start of the first range (it ends at 09:00)
        pickTime(screen, R.id.hora_ini_tv, 10);
        click(screen, R.id.save_button);

        // A start of 10:00 after the 09:00 end is refused by the app itself: a toast appears,
        // nothing is sent and nothing is stored.
        assertEquals(activity.getString(R.string.alert_toast_incorrectTime), ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.alertsOf(CLAVE).isEmpty());
        assertTrue(AlertasHelper.getAlertasLinea(activity, linea).isEmpty());

        // the first range 07:00-19:00 holds the second, 17:00-19:00
        pickTime(screen, R.id.hora_ini_tv, 7);
        pickTime(screen, R.id.hora_fin_tv, 19);
        // With the start back at 7 and the end moved to 19, the first range covers the second, so
        // the save is refused again.
        click(screen, R.id.save_button);

        assertEquals(activity.getString(R.string.alerts_config_toast_intervalo_solapado), ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.alertsOf(CLAVE).isEmpty());
    }

    @Test
    public void anAlertWithoutRangesGetsOnlyASecondOne() {
        register(CLAVE);
        View screen = open(R.string.tag_alert_config, linea);
        click(screen, R.id.lunes_switch);
        click(screen, R.id.save_button);
        Alerta saved = AlertasHelper.getAlertasLinea(activity, linea).get(0);
        // Clearing the stored alert's ranges makes the modify screen open with none; adding an
        // interval then yields 17:00-19:00, not the first default range.
        saved.setListaIntervalosHorarios(null);

        screen = open(R.string.tag_alert_modify, saved);
        click(screen, R.id.dias_semana_anadir_intervalo);
        click(screen, R.id.save_button);

        assertEquals("1-Mon-1700-1900", StubServer.alertsOf(CLAVE).get(saved.getClaveServidor()));
    }

    @Test
    public void theServerRefusesAnAlertOfAnUnknownUser() {
        register("clave-desconocida");
        View screen = open(R.string.tag_alert_config, linea);
        click(screen, R.id.sabado_switch);
        click(screen, R.id.save_button);

        // An unknown key gets the server-error toast, and no alert is kept on the device.
        assertEquals(activity.getString(R.string.message_server_error_disturb), ShadowToast.getTextOfLatestToast());
        assertFalse(AlertasHelper.hayAlertas(activity));
    }
}
