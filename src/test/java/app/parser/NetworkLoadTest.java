/*
 * Runs StationsTask and LoadLinesTask against the application, waits for both and checks the
 * stations, services and lines they leave in the app's current trip. Both tasks fill that one
 * NetworkInfo2, so the assertions run only after both have finished and their completion steps
 * have run on the main looper.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.network.NetworkInfo2;

import es.eltara.metroandroid.MetroApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Loads the network the app ships (res/raw/network.json, network_services.json,
 * nuevo_lineas.json) the way EltaRaActivity does, through StationsTask and LoadLinesTask.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkLoadTest {

    @Test
    public void loadsTheShippedStationsAndLinesIntoTheCurrentTrip() throws Exception {
        MetroApplication app = (MetroApplication) RuntimeEnvironment.getApplication();
        // One flag per task, each set by that task's callback; an array lets the lambdas write to
        // it.
        boolean[] done = new boolean[2];
        StationsTask stations = new StationsTask(app, () -> done[0] = true, false);
        LoadLinesTask lines = new LoadLinesTask(app, () -> done[1] = true);
        stations.execute();
        lines.execute();
        stations.get();
        lines.get();
        // get() waits only for the background work, and AsyncTask delivers its post-execute step
        // on the main looper, so the looper is idled before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0] && done[1]);

        NetworkInfo2 red = app.getCurrentTrip();
        assertEquals(36, red.getEstaciones().size());
        assertEquals("Aeropuerto Campo Alto", red.getEstaciones().get(0).getDescripcion());
        assertTrue(red.getEstaciones().get(0).isAeropuerto());
        assertEquals(Arrays.asList("2", "ML1"), red.getEstacion(114).getConexiones());
        assertEquals(6, red.getTablaServicios().size());

        assertEquals(4, red.getLineas().size());
        assertTrue(red.getLinea("3").isCircular());
        // getLineaTel(11) and the correspondence map both pair the number 11 with the line ML1.
        assertEquals("ML1", red.getLineaTel(11).getId());
        assertEquals("ML1", red.getCorrespondenciaLineas().get("11"));
    }
}
