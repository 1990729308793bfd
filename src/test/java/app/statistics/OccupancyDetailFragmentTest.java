package app.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyInterval;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyIntervalsResponse;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyQuery;
import es.eltara.metroandroid.servicios.ServiceLocator;
import es.eltara.metroandroid.servicios.StationUtils;
import stubserver.StubServer;

/**
 * The statistics of a station by time slot, sent as OccupancyStatsHelper sends them, in the colours
 * and legend texts of the remote config (the stand-in's versiones.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es")
public class OccupancyDetailFragmentTest {

    @After
    public void stop() {
        StubServer.stop();
    }

    private static int color(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void showsEachSlotInTheColourOfItsLevel() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        EltaRaActivity activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        OccupancyIntervalsResponse stats = new OccupancyIntervalsResponse();
        stats.setDatosConsultaEstadisticasOcupacion(new OccupancyQuery(StationUtils.findEstacionByDescripcion("Puerta del Río"),
                ServiceLocator.getInstance().getNetwork().getLinea("1"), 2, "ASC", null, null));
        stats.setListaIntervalos(Arrays.asList(new OccupancyInterval("08:00", 28800, "09:00", "D"),
                new OccupancyInterval("09:00", 32400, "10:00", "A"), new OccupancyInterval("10:00", 36000, "11:00", "X")));
        activity.onIndexedItem(R.string.bundle_key_occupancy_stats_response, stats);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(shown instanceof OccupancyDetailFragment);
        View view = shown.getView();
        assertEquals("Puerta del Río · Línea 1", ((TextView) view.findViewById(R.id.occupancy_station)).getText().toString());
        assertEquals("Muy baja", ((TextView) view.findViewById(R.id.legend_ley_vacio_text)).getText().toString());
        assertEquals(Color.parseColor("#C62828"), color(view.findViewById(R.id.bloque_leyenda_alta_1)));

        ListView list = view.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("De 08:00 a 09:00", ((TextView) first.findViewById(R.id.occupancy_text)).getText().toString());
        assertEquals(Color.parseColor("#C62828"), color(first.findViewById(R.id.occupancy_color)));
        assertEquals(Color.parseColor("#2E7D32"), color(list.getAdapter().getView(1, null, list).findViewById(R.id.occupancy_color)));
        // an unknown level takes the "no information" colour
        assertEquals(Color.parseColor("#9E9E9E"), color(list.getAdapter().getView(2, null, list).findViewById(R.id.occupancy_color)));
    }
}
