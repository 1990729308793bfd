/*
 * Sends push messages through MessagingFirebaseService as the push service would. push() delivers
 * a text, checks that exactly one notification was posted with that text, and returns the intent
 * its PendingIntent wraps. open() builds EltaRaActivity from that intent and returns the fragment
 * in its router container. The tests check the notification type and ids put in the intent and the
 * fragment shown. They also check badge counters, which go to 1 after a push and back to 0 once
 * the screen is opened. The last test sends a new token for a registered user and checks it is
 * stored.
 */
package es.eltara.metroandroid.notificaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import app.news.NewsListFragment;
import app.notices.ui.NoticeListFragment;
import app.prefs.Preferences;
import app.station.LineMapFragment;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.alertas.Noticia;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.servicios.AvisoManager;
import es.eltara.metroandroid.servicios.NotificationBadgePrefs;
import stubserver.StubServer;

/**
 * Push messages as the push service hands them to the app: each kind posts its notification, and
 * the notification opens the main screen on the news list, the line's map or the notices. A new
 * token of a registered user goes to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingFirebaseServiceTest {

    /**
     * The application context, used for the notification manager, preferences, badges and
     * AvisoManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only open() assigns it; it stays null in tests that never show the main screen.
     */
    private ActivityController<EltaRaActivity> controller;

    @Before
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
    }

    @After
    public void stop() {
        // The token test never builds the activity, so teardown must skip it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StubServer.stop();
    }

    private static void idle() {
        // Runs only tasks due now on the paused main looper; no time is advanced.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent that the notification posted for the message opens. */
    private Intent push(String text) {
        MessagingFirebaseService service = Robolectric.setupService(MessagingFirebaseService.class);
        // The text travels as the single "message" data entry, the only payload the service gets.
        service.onMessageReceived(new RemoteMessage.Builder("metro@fcm.googleapis.com").addData("message", text).build());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Robolectric resets the notification manager between tests, so exactly one entry means
        // this message posted exactly one notification.
        assertEquals(1, posted.size());
        assertEquals(text, shadowOf(posted.get(0)).getContentText().toString());
        // The PendingIntent's shadow gives back the intent it wraps, without sending it.
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    private Fragment open(Intent intent) {
        controller = Robolectric.buildActivity(EltaRaActivity.class, intent).setup();
        idle();
        // The fragment the main activity placed in its router container for the notification type.
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
    }

    @Test
    public void aNewsMessageOpensTheNewsList() {
        Intent intent = push(". Nuevo horario de verano en toda la red");
        assertEquals("noticia", intent.getStringExtra("TipoNotificacion"));
        // The news badge counts the pushed item.
        assertEquals(1, NotificationBadgePrefs.getNoticiasCount(context));

        Fragment shown = open(intent);
        assertTrue(shown instanceof NewsListFragment);
        NewsListFragment news = (NewsListFragment) shown;
        // Two news items, the first titled with the opening words of the pushed text.
        assertEquals(2, news.getListAdapter().getCount());
        assertEquals("Nuevo horario de verano", ((Noticia) news.getListAdapter().getItem(0)).getTitulo());
        // Opening the news list resets the news badge.
        assertEquals(0, NotificationBadgePrefs.getNoticiasCount(context));
    }

    @Test
    public void aLineIncidentOpensTheLineMap() {
        Intent intent = push("Línea 1: circulación interrumpida entre Sol y Ópera");
        assertEquals("incidencia", intent.getStringExtra("TipoNotificacion"));
        // Line id "1" is taken from the message and later selects the line shown on the map.
        assertEquals("1", intent.getStringExtra("IdLineaNotificacion"));

        Fragment shown = open(intent);
        assertTrue(shown instanceof LineMapFragment);
        assertEquals("1", ((LineMapFragment) shown).getLine().getId());
    }

    @Test
    public void aNoticeStateUpdatesTheNoticeAndOpensTheNotices() {
        // A pending train notice with id 12; its "t12" form appears in the pushed text.
        Aviso aviso = new Aviso(Aviso.TipoAviso.TRENES);
        aviso.setId(12);
        aviso.setNumCoche("4521");
        aviso.setFechaEnvio("161226_09:30");
        aviso.setEstado(Aviso.EstadoAviso.PENDIENTE);
        AvisoManager manager = AvisoManager.getInstance(context);
        manager.saveAviso(aviso);
        // The notice is saved and reloaded before the push, so the manager already holds it when
        // the message arrives.
        manager.reload();
        idle();

        Intent intent = push("Su aviso t12 ha sido registrado");
        assertEquals("aviso_registrado", intent.getStringExtra("TipoNotificacion"));
        assertEquals("t12", intent.getStringExtra("NumAvisoNotificacion"));
        assertEquals(1, NotificationBadgePrefs.getAvisosCount(context));

        Fragment shown = open(intent);
        assertTrue(shown instanceof NoticeListFragment);
        // The only stored notice changed from PENDIENTE to REGISTRADO.
        assertEquals(Aviso.EstadoAviso.REGISTRADO, AvisoManager.getAvisos().get(0).getEstado());
        // Opening the notice list resets the notice badge.
        assertEquals(0, NotificationBadgePrefs.getAvisosCount(context));
    }

    @Test
    public void aNewTokenOfARegisteredUserIsStoredOnceTheServerHasIt() {
        // The old token and a user id are stored, as for a registered user.
        Preferences.putString(context, "registration_id", "token-prueba-1");
        Preferences.putString(context, "ID_USUARIO", "5001");

        Robolectric.setupService(MessagingFirebaseService.class).onNewToken("token-prueba-2");
        // Idling lets the token request to StubServer complete before the stored token is read.
        idle();

        // The stored token is replaced by the new one; the test expects this after the request has
        // run.
        assertEquals("token-prueba-2", Preferences.getString(context, "registration_id", ""));
    }
}
