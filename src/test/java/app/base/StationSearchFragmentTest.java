/*
 * Drives the main activity under Robolectric to the station search of a new Aviso of type
 * ESTACIONES and checks that text typed into the search box narrows the station list. Setup runs
 * AsyncTask work inline and starts StubServer before building the activity, so the station data it
 * loads comes from that server. Teardown takes the activity through pause, stop and destroy before
 * stopping the server. The test reads the list adapter's count and items straight after setText,
 * with no looper idle between.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.avisos.Aviso;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import stubserver.StubServer;

/** The station search of a new notice: the stations filtered by the typed name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h2000dp")
public class StationSearchFragmentTest {

    /**
     * Kept across setup, test and teardown so the same activity can be paused, stopped and
     * destroyed after each test.
     */
    private ActivityController<EltaRaActivity> main;

    @Before
    public void start() throws Exception {
        // AsyncTasks run on the calling thread, so background loads the activity starts finish
        // without a worker thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        main = Robolectric.buildActivity(EltaRaActivity.class).setup();
        // Lets the activity's posted startup work run before the test begins.
        idle();
    }

    @After
    public void stop() {
        main.pause().stop().destroy();
        StubServer.stop();
    }

    /**
     * Advances the paused main looper's clock by 100 ms, so messages delayed up to that time run
     * as well as those already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theTypedNameFiltersTheStations() {
        Aviso aviso = new Aviso(Aviso.TipoAviso.ESTACIONES);
        // The platform-notice tag routes the new Aviso into the fragmentRouter container.
        main.get().onIndexedItem(R.string.tag_notification_platform, aviso);
        idle();
        Fragment search = main.get().getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(search instanceof StationSearchFragment);
        ListView stations = search.getView().findViewById(R.id.listaEstaciones);
        // the 36 stations of the sample network, one row each whatever its lines
        assertEquals(36, stations.getAdapter().getCount());

        ((EditText) search.getView().findViewById(R.id.textBoxEstaciones)).setText("plaza");
        // "plaza" leaves two stations, and Plaza del Reloj is the second of them.
        assertEquals(2, stations.getAdapter().getCount());
        assertEquals("Plaza del Reloj", ((Estacion) stations.getAdapter().getItem(1)).getDescripcion());
        // accents and case don't count
        ((EditText) search.getView().findViewById(R.id.textBoxEstaciones)).setText("aguila");
        // "aguila", lower case and without the accent, still puts Cerro del Águila first.
        assertEquals("Cerro del Águila", ((Estacion) stations.getAdapter().getItem(0)).getDescripcion());
    }
}
