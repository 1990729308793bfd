package app.arrivals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.parser.LoadLinesTask;
import app.parser.StationsTask;

import es.eltara.metroandroid.MetroApplication;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTeleindicador;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StationArrivalsTaskTest {

    private MetroApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The network the app ships, loaded as the app loads it at start. */
    @Before
    public void loadNetwork() throws Exception {
        app = (MetroApplication) RuntimeEnvironment.getApplication();
        StationsTask stations = new StationsTask(app, () -> { }, false);
        LoadLinesTask lines = new LoadLinesTask(app, () -> { });
        stations.execute();
        lines.execute();
        stations.get();
        lines.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void realClock() {
        StubServer.setClock(Clock.systemDefaultZone());
    }

    private List<InfoTeleindicador> boardAt(String time) {
        ZoneId zone = ZoneId.systemDefault();
        StubServer.setClock(Clock.fixed(LocalDateTime.parse("2026-12-16T" + time).atZone(zone).toInstant(), zone));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Estacion station = app.getCurrentTrip().getEstacion(103);
        return new StationArrivalsTask(activity, station, null, false).loadArrivals();
    }

    @Test
    public void theBoardComesFromTheServerAndItsTimesMoveWithTheClock() {
        List<InfoTeleindicador> atTen = boardAt("10:00:00");
        List<InfoTeleindicador> aMinuteLater = boardAt("10:01:00");

        // Plaza de la Villa: lines 1 and 2, two platforms each; line 1 every 6 minutes off-peak,
        // its trains leave Puerta del Rio on the hour and take 4 minutes to get here.
        assertEquals(4, atTen.size());
        InfoTeleindicador first = atTen.get(0);
        assertEquals("Plaza de la Villa", first.getNombreest());
        assertEquals(1, first.getAnden());
        assertEquals(4, first.getProximo());
        assertEquals(10, first.getSiguiente());
        assertEquals(3, aMinuteLater.get(0).getProximo());
    }
}
