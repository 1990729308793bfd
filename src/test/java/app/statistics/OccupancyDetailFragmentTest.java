/*
 * Runs EltaRaActivity under Robolectric against StubServer and checks the occupancy screens. One
 * test hands a built OccupancyIntervalsResponse straight to the activity. The others pin the clock
 * to 10:30, open the statistics from a station screen, then either follow a slot tap into
 * OccupancyStationsFragment or recreate the activity there. AsyncTask work runs on the calling
 * thread, and the main looper is idled after each step so posted results and fragment transactions
 * land before views are read. The JVM time zone and the StubServer clock are process-wide, so both
 * are reset after each test.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.TimeZone;

import app.ui.menu.MenuFragment;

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
 * and legend texts of the remote config (the stand-in's versiones.json), and opened from a row of
 * the station screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OccupancyDetailFragmentTest {

    /**
     * Taken before startAtHalfPastTen changes the default zone, so stop can put the device zone
     * back.
     */
    private final TimeZone deviceZone = TimeZone.getDefault();

    @After
    public void stop() {
        // Both settings outlive the test and would shift the hour seen by later tests; the system
        // clock is taken only after the zone is restored, so it uses the device zone.
        TimeZone.setDefault(deviceZone);
        StubServer.setClock(Clock.systemDefaultZone());
        StubServer.stop();
    }

    /**
     * Throws ClassCastException if the view's background is not a ColorDrawable.
     */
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
        // 28800, 32400 and 36000 are 8, 9 and 10 hours in seconds, matching each start text; the
        // last argument is the level that picks the row colour.
        stats.setListaIntervalos(Arrays.asList(new OccupancyInterval("08:00", 28800, "09:00", "D"),
                new OccupancyInterval("09:00", 32400, "10:00", "A"), new OccupancyInterval("10:00", 36000, "11:00", "X")));
        // The idle commits the fragment transaction this triggers before findFragmentById looks
        // for it.
        activity.onIndexedItem(R.string.bundle_key_occupancy_stats_response, stats);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(shown instanceof OccupancyDetailFragment);
        View view = shown.getView();
        assertEquals("Puerta del Río · Línea 1", ((TextView) view.findViewById(R.id.occupancy_station)).getText().toString());
        assertEquals("Muy baja", ((TextView) view.findViewById(R.id.legend_ley_vacio_text)).getText().toString());
        assertEquals(Color.parseColor("#C62828"), color(view.findViewById(R.id.bloque_leyenda_alta_1)));

        ListView list = view.findViewById(android.R.id.list);
        // getView with a null convertView inflates a fresh row, so the ListView needs no layout
        // pass before its rows can be read.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        // The row text joins the interval's start and end strings.
        assertEquals("De 08:00 a 09:00", ((TextView) first.findViewById(R.id.occupancy_text)).getText().toString());
        assertEquals(Color.parseColor("#C62828"), color(first.findViewById(R.id.occupancy_color)));
        assertEquals(Color.parseColor("#2E7D32"), color(list.getAdapter().getView(1, null, list).findViewById(R.id.occupancy_color)));
        // an unknown level takes the "no information" colour
        assertEquals(Color.parseColor("#9E9E9E"), color(list.getAdapter().getView(2, null, list).findViewById(R.id.occupancy_color)));
    }

    @Test
    public void aStationRowOpensItsStatisticsAndThoseOfItsJourney() throws Exception {
        EltaRaActivity activity = startAtHalfPastTen().get();

        ListView slots = openStatistics(activity, "Plaza de la Villa");
        // from the current slot on, at the hour's occupancy of the stand-in's profile (45 %: low)
        View first = slots.getAdapter().getView(0, null, slots);
        // With the clock at 10:30, row i is the slot starting i hours after 10:00, so row 8 below
        // is the 18:00 slot.
        assertEquals("De 10:00 a 11:00", ((TextView) first.findViewById(R.id.occupancy_text)).getText().toString());
        assertEquals(Color.parseColor("#9CCC65"), color(first.findViewById(R.id.occupancy_color)));
        // at 18:00 (90 %) high at the line's third station, medium at its second (below)
        assertEquals(Color.parseColor("#C62828"), color(slots.getAdapter().getView(8, null, slots).findViewById(R.id.occupancy_color)));
        slots.performItemClick(first, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(shown instanceof OccupancyStationsFragment);
        ListView stations = shown.getView().findViewById(android.R.id.list);
        // Row 0 is the station the statistics were opened from, in the same colour as the tapped
        // slot.
        View origin = stations.getAdapter().getView(0, null, stations);
        // the journey from the station tapped
        assertEquals("1. Plaza de la Villa", ((TextView) origin.findViewById(R.id.occupancy_text)).getText().toString());
        assertEquals(Color.parseColor("#9CCC65"), color(origin.findViewById(R.id.occupancy_color)));

        slots = openStatistics(activity, "Los Almendros");
        assertEquals(Color.parseColor("#FFB300"), color(slots.getAdapter().getView(8, null, slots).findViewById(R.id.occupancy_color)));
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The router now holds a new OccupancyStationsFragment, so it is looked up again rather
        // than reused.
        stations = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter).getView().findViewById(android.R.id.list);
        assertEquals("1. Los Almendros", ((TextView) stations.getAdapter().getView(0, null, stations).findViewById(R.id.occupancy_text)).getText().toString());
    }

    @Test
    public void theStatisticsGiveWayToTheMenuOnARotation() throws Exception {
        ActivityController<EltaRaActivity> controller = startAtHalfPastTen();
        ListView slots = openStatistics(controller.get(), "Plaza de la Villa");
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate rebuilds the activity as a configuration change does; afterwards the router
        // holds MenuFragment rather than OccupancyStationsFragment.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentRouter) instanceof MenuFragment);
    }

    /**
     * The app reads the device's clock: the device is put in the zone where it is now 10:30, and
     * the stand-in on the same time.
     */
    private static ActivityController<EltaRaActivity> startAtHalfPastTen() throws Exception {
        Instant now = Instant.now();
        // UTC minute of the day, 0 to 1439; dropping the seconds leaves local time at 10:30 plus
        // those seconds.
        long utcMinute = now.getEpochSecond() / 60 % (24 * 60);
        // The offset is folded into -720..719 minutes so it is a valid ZoneOffset: at 23:20 UTC
        // (1400), floorMod(630 - 1400 + 720, 1440) - 720 = 670, that is +11:10, giving 10:30 the
        // next day.
        ZoneOffset zone = ZoneOffset.ofTotalSeconds((int) (Math.floorMod(10 * 60 + 30 - utcMinute + 12 * 60, 24 * 60) - 12 * 60) * 60);
        TimeZone.setDefault(TimeZone.getTimeZone(zone));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        // StubServer's clock is frozen at that instant while the device clock keeps running, so
        // both stay in the 10:30 hour during a short test.
        StubServer.setClock(Clock.fixed(now, zone));
        ActivityController<EltaRaActivity> controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The statistics of the station's line 1 towards Los Olivos, from the first row of its screen. */
    private static ListView openStatistics(EltaRaActivity activity, String station) {
        activity.onIndexedItem(R.string.tag_station_info, StationUtils.findEstacionByDescripcion(station));
        shadowOf(Looper.getMainLooper()).idle();
        ListView boards = activity.findViewById(R.id.list_connections);
        // A ListView builds its rows only during layout, so it is measured (0 is
        // MeasureSpec.UNSPECIFIED) and laid out first; without this getChildAt(0) would be null.
        boards.measure(0, 0);
        boards.layout(0, 0, 400, 2000);
        View stats = boards.getChildAt(0).findViewById(R.id.connection_row_stats);
        // Fails early if this station's first row offers no statistics.
        assertEquals(View.VISIBLE, stats.getVisibility());
        stats.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
        assertTrue(shown instanceof OccupancyDetailFragment);
        return shown.getView().findViewById(android.R.id.list);
    }
}
