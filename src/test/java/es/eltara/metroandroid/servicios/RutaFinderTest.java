/*
 * Tests RutaFinder.estacionesCercanas with stations placed due north of one fixed point at chosen
 * distances. Only the latitude varies, so each distance is set by a single number. The result list
 * is reduced to station ids in their returned order, so each assertion checks both which stations
 * are kept and their order.
 */
package es.eltara.metroandroid.servicios;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import es.eltara.metroandroid.modelo.red.estaciones.DistanciaEstacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RutaFinderTest {

    private static final double LAT = 40.4168;
    private static final double LON = -3.7038;

    /** Station the given number of meters north of the point (about 111 km per degree). */
    private static Estacion northOf(int id, double meters) {
        // Example: 700 m adds 700 / 111000 ≈ 0.0063° of latitude. The longitude stays LON, so the
        // distance to point() comes from latitude alone.
        return new Estacion(id, "E" + id, LAT + meters / 111000.0, LON);
    }

    private static Estacion2 point() {
        Estacion2 point = new Estacion2();
        point.setLatitud(LAT);
        point.setLongitud(LON);
        return point;
    }

    /**
     * Keeps the order of the result, so comparing the arrays also checks nearest-first sorting.
     */
    private static int[] ids(List<DistanciaEstacion> list) {
        int[] ids = new int[list.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = list.get(i).getIdEstacion();
        }
        return ids;
    }

    @Test
    public void nearbyStationsAreThoseInsideTheRadiusNearestFirst() {
        // Stations are given as 700, 120 and 400 m, out of order, so the order [1, 2] must come
        // from estacionesCercanas. With a 550 m radius, only the 700 m station is outside.
        List<Estacion> stations = Arrays.asList(northOf(3, 700), northOf(1, 120), northOf(2, 400));

        List<DistanciaEstacion> result = RutaFinder.estacionesCercanas(
                RuntimeEnvironment.getApplication(), point(), stations, 550.0F);

        // Comparing Arrays.toString strings makes a failure print both id lists.
        assertEquals(Arrays.toString(new int[]{1, 2}), Arrays.toString(ids(result)));
    }

    @Test
    public void withNoStationInsideTheRadiusOnlyTheNearestIsKept() {
        // Both 900 and 1500 m are beyond 550 m. The test expects the single nearest, id 4, rather
        // than an empty list.
        List<Estacion> stations = Arrays.asList(northOf(5, 1500), northOf(4, 900));

        List<DistanciaEstacion> result = RutaFinder.estacionesCercanas(
                RuntimeEnvironment.getApplication(), point(), stations, 550.0F);

        assertEquals(Arrays.toString(new int[]{4}), Arrays.toString(ids(result)));
    }
}
