/*
 * Starts EltaRaActivity with StubServer before each test and sends it the command that opens
 * MapsActivity. Robolectric does not launch that activity, so each test builds it from the started
 * intent. A shadow Geocoder answers every lookup with one address set by geocoderFinds. maps.map
 * exposes the markers, polylines and camera the activity drew, and it takes clicks. Results are
 * checked either by reading the result intent directly or by handing it to the main activity with
 * receiveResult. The main looper is advanced 100 ms at a time, so delayed posts also run.
 */
package es.eltara.metroandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import stubserver.StubServer;

/**
 * The map screen: a street search (the address found by the geocoder, its marker tapped, the
 * place handed back for the main screen), a long-pressed point given back to the route planner
 * and the walk of a route drawn from the directions server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h2000dp", shadows = MapsActivityTest.StreetGeocoder.class)
public class MapsActivityTest {

    /** The device's geocoder, knowing one street (Robolectric's answers only its own instance). */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        /**
         * Static, so the latest geocoderFinds call sets the answer for every Geocoder instance
         * this shadow covers.
         */
        static List<Address> streets = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double south, double west, double north, double east) {
            return streets;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return streets;
        }
    }

    /**
     * The main activity, kept to pass commands in and receive results, and torn down in stop.
     */
    private ActivityController<EltaRaActivity> main;

    @Before
    public void start() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        main = Robolectric.buildActivity(EltaRaActivity.class).setup();
        idle();
    }

    @After
    public void stop() {
        main.pause().stop().destroy();
        StubServer.stop();
    }

    private static void idle() {
        // Unlike a plain idle, idleFor also moves the paused looper's clock on, so runnables
        // posted with delays up to 100 ms run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The one street the geocoder gives for any name or point. */
    private static void geocoderFinds(String name, double lat, double lon) {
        Address street = new Address(Locale.getDefault());
        street.setAddressLine(0, name);
        street.setLatitude(lat);
        street.setLongitude(lon);
        StreetGeocoder.streets = Collections.singletonList(street);
    }

    @Test
    public void aStreetFoundAndTappedOnTheMapReturnsToTheMainScreen() {
        main.get().onIndexedItem(R.string.lbl_localiza_calle, "destino");
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, started).setup().get();
        idle();

        geocoderFinds("Calle Mayor 3", 39.9275, -1.6349);
        EditText field = maps.findViewById(R.id.field_loc);
        field.setText("Calle Mayor 3");
        // Enter on the search field starts the lookup; only ACTION_DOWN is sent.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        idle();

        Marker found = maps.map.getMarkers().get(0);
        assertEquals(39.9275, found.getPosition().latitude, 1e-9);
        // Tapping the found marker sets the activity result read below.
        maps.map.click(found);
        idle();

        // The place goes back under the key the main screen reads (EltaRaActivity.openSerializedStation).
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        Estacion2 picked = (Estacion2) shadowOf(maps).getResultIntent().getSerializableExtra(main.get().getString(R.string.station));
        // The description is the address line followed by a newline.
        assertEquals("Calle Mayor 3\n", picked.getDescripcion());
        assertEquals(39.9275, picked.getLatitud(), 1e-9);
    }

    /** A GPS fix at that point. */
    private static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    @Test
    public void aStreetSearchedIsKeptWhenALaterFixIsGeocoded() {
        // With the permission granted, the activity asks the shadow LocationManager for updates,
        // which simulateLocation then delivers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.get().onIndexedItem(R.string.lbl_localiza_calle, "destino");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        idle();
        // the geocoder's answers come back when the test lets them
        List<Runnable> geocoding = new ArrayList<>();
        // From here each AsyncTask's background work is queued in geocoding instead of run, and it
        // runs only when the test takes it out.
        ShadowPausedAsyncTask.overrideExecutor(geocoding::add);

        // two fixes before the first is geocoded; the first one's place is shown
        geocoderFinds("Calle Mayor 3", 39.9275, -1.6349);
        LocationManager locations = (LocationManager) maps.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(39.9243, -1.6351));
        shadowOf(locations).simulateLocation(fix(39.9244, -1.6351));
        idle();
        // Runs the first update's lookup, leaving the second update's lookup at index 0.
        geocoding.remove(0).run();
        idle();

        // the user looks up a street while the second fix is still being geocoded
        EditText field = maps.findViewById(R.id.field_loc);
        field.setText("Calle Mayor 3");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The search's task was queued after the second update's, so index 1 runs the search first
        // and index 0 then finishes the older lookup late.
        geocoding.remove(1).run();
        idle();
        geocoding.remove(0).run();
        idle();

        // One marker and the camera on 39.9275 are what must hold after the late lookup has
        // finished.
        assertEquals(1, maps.map.getMarkers().size());
        assertEquals(39.9275, maps.map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(39.9275, maps.map.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void withNoFixInTimeTheSearchEndsOnTheMainThreadWithItsMessage() throws Exception {
        // no location permission: no updates are asked for, only the timeout runs
        main.get().onIndexedItem(R.string.lbl_localiza_calle, "destino");
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        idle();

        // the search's 14 s timeout runs on the wall clock; its work waits for the main thread
        Thread.sleep(15000);
        // Still null before the idle, because the timeout's work is posted to the main looper and
        // has not run yet.
        assertNull(maps.targetLocation);
        idle();
        assertEquals(maps.getString(R.string.metro_alert_searching_messages), ShadowToast.getTextOfLatestToast());
        // With no location found, targetLocation is set to this fixed latitude.
        assertEquals(40.416897, maps.targetLocation.latitude, 1e-9);
    }

    @Test
    public void aPointLongPressedOnTheMapComesBackToTheRoutePlanner() {
        // Opens the route planner inside the main activity; its destination map button then starts
        // MapsActivity.
        main.get().onIndexedItem(R.string.boton_rutas, null);
        idle();
        main.get().findViewById(R.id.destino_map_search_button).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, started).setup().get();
        idle();

        geocoderFinds("Calle Mayor 40", 39.947, -1.6351);
        // The long-pressed point is reverse-geocoded to the street set just above.
        maps.map.longClick(new LatLng(39.947, -1.6351));
        idle();
        // the point is shown and given back on the message's OK
        maps.findViewById(com.google.android.material.R.id.snackbar_action).performClick();

        // Robolectric does not route results between activities, so the main activity is given the
        // map's result code and intent by hand.
        shadowOf(main.get()).receiveResult(started, shadowOf(maps).getResultCode(), shadowOf(maps).getResultIntent());
        idle();
        assertEquals("Calle Mayor 40\n", ((TextView) main.get().findViewById(R.id.destino_map_search_button)).getText().toString());
    }

    @Test
    public void theWalkToAStationIsDrawnBetweenItsEnds() {
        // After the leading 1, the four numbers are the walk's start and end, which the assertions
        // below compare with.
        ArrayList<Object> walk = new ArrayList<>(Arrays.asList(1, 39.9243, -1.6351, 39.927, -1.6351));
        main.get().onIndexedItem(R.string.comando_trayecto_multimodal_ir_a_pie, walk);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        idle();

        // One marker at each end of the walk.
        assertEquals(2, maps.map.getMarkers().size());
        List<LatLng> line = maps.map.getPolylines().get(0).getPoints();
        // Compared only to 1e-4, so the drawn line's ends may differ slightly from the given
        // points.
        assertEquals(39.9243, line.get(0).latitude, 1e-4);
        assertEquals(39.927, line.get(line.size() - 1).latitude, 1e-4);
    }
}
