package app.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta;
import es.eltara.metroandroid.utils.ConnectionUtils;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RouteCalculationTaskTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static Estacion2 point(String name, double lat, double lon) {
        Estacion2 point = new Estacion2();
        point.setDescripcion(name);
        point.setLatitud(lat);
        point.setLongitud(lon);
        return point;
    }

    @Test
    public void twoPointsByTheSameStationHaveNoRouteAndTheTaskSaysSo() {
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        OpcionesRuta trip = new OpcionesRuta();
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_MONTH, 1);
        noon.set(Calendar.HOUR_OF_DAY, 12);
        trip.setFechaHora(noon);

        Pair result = new RouteCalculationTask(activity, null, trip,
                point("Calle Mayor 3", 39.9274, -1.6352), point("Calle Mayor 20", 39.9266, -1.6349)).calculateRoute();

        assertEquals(ConnectionUtils.ResultadoIntentoConexion.RUTA_NO_ENCONTRADA, result.first);
        assertNull(result.second);
    }
}
