/*
 * Robolectric test of the near-stations screen, opened from the main activity's menu. It feeds the
 * screen one simulated GPS fix and checks the distance snippet on a station marker. It then checks
 * the arrival boards in that marker's info window and the walking polyline. Last, it hands the
 * screen's result back to the main activity, which must show the station. start() runs AsyncTasks
 * inline and pins StubServer's clock to 10:00 today, and only then builds the main activity.
 * stop() tears the activity down before the server stops.
 */
package es.eltara.metroandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import stubserver.StubServer;

/**
 * Nearby stations from the menu: the stations by distance from the GPS fix, then the arrival
 * boards of a tapped station and the walking route to it, from the stand-in server at 10:00;
 * its info window opens the station's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h2000dp")
public class NearStationsActivityTest {

    /**
     * Built fresh in start() for each test; stop() takes it through pause, stop and destroy.
     */
    private ActivityController<EltaRaActivity> main;

    @Before
    public void start() throws Exception {
        // AsyncTask work runs synchronously on the calling thread, so its results exist as soon as
        // the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        ZoneId zone = ZoneId.systemDefault();
        // Today's date at 10:00 in the system zone, frozen; the "4 min" board below depends on
        // this clock, not on when the test runs.
        StubServer.setClock(Clock.fixed(LocalDate.now().atTime(LocalTime.of(10, 0)).atZone(zone).toInstant(), zone));
        // Fine location is granted before any activity is built, so both activities start with it
        // already allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(EltaRaActivity.class).setup();
        idle();
    }

    @After
    public void stop() {
        main.pause().stop().destroy();
        StubServer.stop();
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms, so tasks posted with a delay up to that also
        // run, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Exact-title linear search over the map's markers; a missing station throws an AssertionError
     * carrying the title, so the failure names it.
     */
    private static Marker marker(NearStationsActivity near, String title) {
        for (Marker m : near.map.getMarkers()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        throw new AssertionError(title);
    }

    @Test
    public void aTappedNearbyStationShowsDistanceBoardsAndTheWalk() {
        // The intent the menu item starts is reused unchanged to build the near-stations activity,
        // so whatever extras the main activity put in it reach that screen.
        main.get().onIndexedItem(R.string.lbl_estaciones_cercanas_bot, null);
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        NearStationsActivity near = Robolectric.buildActivity(NearStationsActivity.class, started).setup().get();
        idle();

        // 300 m south of Plaza de la Villa (1.8 km between stations of line 1 here)
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9243);
        fix.setLongitude(-1.6351);
        fix.setTime(System.currentTimeMillis());
        // The shadow manager delivers the fix to the location listeners registered with it; idle()
        // then lets the screen place and label its markers.
        shadowOf((LocationManager) near.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();

        Marker villa = marker(near, "Plaza de la Villa");
        assertEquals("300 m - 5 min", villa.getSnippet());

        // The click opens the station's info window; idling lets the board and directions requests
        // to StubServer complete.
        near.map.click(villa);
        idle();

        View window = villa.getInfoWindow();
        assertEquals("Plaza de la Villa", ((TextView) window.findViewById(R.id.title)).getText().toString());
        ListView boards = window.findViewById(R.id.stationList);
        // Four board rows; with the clock pinned at 10:00 the first row is the train towards Los
        // Olivos in 4 min.
        assertEquals(4, boards.getAdapter().getCount());
        View first = boards.getAdapter().getView(0, null, boards);
        assertEquals("Los Olivos", ((TextView) first.findViewById(R.id.connection_row_direction)).getText().toString());
        assertEquals("4 min", ((TextView) first.findViewById(R.id.destination_text)).getText().toString());
        // the walk from the fix to the station, as the directions server draws it
        assertFalse(near.map.getPolylines().isEmpty());
        // At least two points, so an actual path was drawn from the fix to the station, not a lone
        // point.
        assertTrue(near.map.getPolylines().get(0).getPoints().size() >= 2);

        // the info window's tap opens the station's screen in the main one
        near.map.clickInfoWindow(villa);
        // Robolectric does not carry the result between two separately built controllers, so the
        // test passes the near screen's result code and intent to the main activity itself.
        shadowOf(main.get()).receiveResult(started, shadowOf(near).getResultCode(), shadowOf(near).getResultIntent());
        idle();
        // The main activity now shows the station picked in the info window.
        assertEquals("Plaza de la Villa", ((TextView) main.get().findViewById(R.id.estacion_nombre)).getText().toString());
    }
}
