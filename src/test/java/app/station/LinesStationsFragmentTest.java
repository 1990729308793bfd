/*
 * Tests the lines and stations screens of EltaRaActivity against StubServer, with its clock fixed
 * at 10:00 today. A station found by search is checked on its board, services, incidences and
 * crowd-control tabs; a line is checked for its status light and map, and the menu returns after a
 * rotation. A favourite direction added through AddFavoritoActivity then appears in the new-notice
 * flow. Each test starts from a freshly set-up activity. The helpers open a screen from the menu
 * and return the fragment in the router container. Lists are measured and laid out by hand so
 * their row views exist.
 */
package app.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;

import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.estaciones.AddFavoritoActivity;
import es.eltara.metroandroid.modelo.favorito.SentidoConexion;
import es.eltara.metroandroid.servicios.FavoritosService;
import app.notices.ui.FavoriteStationFragment;
import app.ui.menu.MenuFragment;
import stubserver.StubServer;

/**
 * Lines and stations from the menu, a station's arrival boards and status, a line's map, a
 * favourite added from a station, against the stand-in server at 10:00 (line 1 every 6 minutes,
 * 2 minutes between stations).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+w400dp-h2000dp")
public class LinesStationsFragmentTest {

    /**
     * Built in start() and torn down in stop(), so no activity carries over between tests.
     */
    private ActivityController<EltaRaActivity> controller;

    @Before
    public void start() throws Exception {
        // AsyncTasks run on the calling thread, so loading finishes within the call that starts
        // it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StubServer.start();
        ZoneId zone = ZoneId.systemDefault();
        // Fixes the server's clock at 10:00 local time today, which makes the board waits and the
        // current crowd-control quarter the same on every run.
        StubServer.setClock(Clock.fixed(LocalDate.now().atTime(LocalTime.of(10, 0)).atZone(zone).toInstant(), zone));
        // The activity is set up only after the server and its clock are in place, so anything it
        // fetches at startup already sees 10:00.
        controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        idle();
    }

    @After
    public void stop() {
        // Takes the activity through pause, stop and destroy before the server goes down.
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    private static void idle() {
        // Advances the main looper by 100 ms instead of running only the work due now, so briefly
        // delayed posts run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Fragment shown() {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** From the menu's lines and stations screen: the station found by name, then its tab. */
    private Fragment openStation(String search, String tab) {
        // The indexed item keyed by tag_incidences_list opens LinesStationsFragment.
        controller.get().onIndexedItem(R.string.tag_incidences_list, null);
        idle();
        Fragment lists = shown();
        assertTrue(lists instanceof LinesStationsFragment);
        ((EditText) lists.getView().findViewById(R.id.fragment_lineas_estaciones_buscar)).setText(search);
        ListView stations = lists.getView().findViewById(R.id.lineasestaciones_lista_estaciones);
        // The search text must narrow the station list to exactly one row; the click then goes to
        // position 0 without a view.
        assertEquals(1, stations.getAdapter().getCount());
        stations.performItemClick(null, 0, 0);
        idle();
        Fragment station = shown();
        assertTrue(station instanceof StationInfoFragment);
        TabHost tabs = station.getView().findViewById(R.id.tabhost);
        // Tabs are chosen by their tags: Tiempos, Servicios, Incidencias or Aforo.
        tabs.setCurrentTabByTag(tab);
        idle();
        return station;
    }

    /** Board rows as "direction: wait", as laid out on screen. */
    private static String boards(Fragment station) {
        ListView list = station.getView().findViewById(R.id.list_connections);
        // Measuring and laying out at 400 by 2000 makes the ListView create its row views as
        // children, which the loop then reads.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are joined by ' | ' with no leading separator, for example 'Los Olivos: 4 min |
            // Puerta del Río: 2 min'.
            rows.append(rows.length() > 0 ? " | " : "").append(text(row, R.id.connection_row_direction)).append(": ").append(text(row, R.id.destination_text));
        }
        return rows.toString();
    }

    @Test
    public void aStationOpenedFromTheListShowsItsArrivalBoards() {
        Fragment station = openStation("villa", "Tiempos");

        assertEquals("Plaza de la Villa", ((TextView) station.getView().findViewById(R.id.estacion_nombre)).getText().toString());
        // Trains leave each end every headway minutes from the 06:00 opening (line 1 every 6,
        // line 2 every 7) and take 2 minutes a stretch: two platforms of each line.
        assertEquals("Los Olivos: 4 min | Puerta del Río: 2 min | Aeropuerto Campo Alto: 4 min | Pinar de Poniente: 3 min", boards(station));

        ((TabHost) station.getView().findViewById(R.id.tabhost)).setCurrentTabByTag("Servicios");
        // The services are read through the adapter, so each row is built without laying the list
        // out.
        ListView services = station.getView().findViewById(R.id.list_services);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < services.getAdapter().getCount(); i++) {
            View row = services.getAdapter().getView(i, null, services);
            names.append(text(row, R.id.service_row_text)).append(';');
        }
        // The joined names serve as the failure message; only Taquilla has to be among the
        // services.
        assertTrue(names.toString(), names.toString().contains("Taquilla;"));
    }

    @Test
    public void circularLinePlatformsAreNamedByDirectionAndPlatform() {
        // 'jardines' must match a single station, and the pattern below then requires exactly two
        // board rows, Andén 1 then Andén 2, each a direction and a whole number of minutes.
        Fragment station = openStation("jardines", "Tiempos");

        // Only on a circular line does the direction name its platform.
        assertTrue(boards(station).matches("[^|:]+ - Andén 1: \\d+ min \\| [^|:]+ - Andén 2: \\d+ min"));
    }

    @Test
    public void aClosedStationSaysSoInItsIncidencesTab() {
        // 'camino de la' must also match a single station, which the server reports as closed.
        Fragment station = openStation("camino de la", "Incidencias");

        assertEquals("Estación cerrada", ((TextView) station.getView().findViewById(R.id.estacion_estado)).getText().toString());
    }

    @Test
    public void theCrowdControlTabShowsTheCurrentQuarter() {
        Fragment station = openStation("villa", "Aforo");

        // The crowd-control panels sit inside the Aforo tab's container, which must be visible
        // once that tab is chosen.
        View panels = station.getView().findViewById(R.id.aforo_fragment_container);
        assertEquals(View.VISIBLE, panels.getVisibility());
        // Panel 1 shows the latest measure as entries over capacity in whole percent: 270 / 600 =
        // 0.45, shown as 45%.
        View first = panels.findViewById(R.id.line_aforo_scroll_1);
        // the station's current quarter of an hour: 270 entries for a capacity of 600 at 10:00
        assertEquals("Última medida: 45%", text(first, R.id.aforo_time_range_text));
        // its history's bars, in a chart laid out inside the tab with room for them above its labels
        BarChart chart = panels.findViewById(R.id.detailed_diagram_layout_1).findViewById(R.id.chart);
        assertTrue(chart.getData().getDataSets().get(0).getEntryCount() > 0);
        assertTrue(chart.isShown() && chart.getHeight() > 0);
        // Drawing into a bitmap of the chart's own size makes it lay out its content area, which
        // must then have a positive height.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(chart.getViewPortHandler().contentHeight() > 0);
    }

    @Test
    public void aLineOpensItsMapWithItsSituations() {
        controller.get().onIndexedItem(R.string.tag_incidences_list, null);
        idle();
        ListView lines = shown().getView().findViewById(R.id.fragment_lineas_estaciones_linea_list);
        lines.measure(0, 0);
        lines.layout(0, 0, 400, 2000);
        // Line 2 runs with delays (amber light) in the status the server gives.
        ImageView light = lines.getChildAt(1).findViewById(R.id.line_row_status);
        assertEquals(R.drawable.advertencia_naranja, shadowOf(light.getDrawable()).getCreatedFromResId());
        // Clicking row 1 opens LineMapFragment, whose android.R.id.list holds the line's
        // situations.
        lines.performItemClick(null, 1, 1);
        idle();

        Fragment map = shown();
        assertTrue(map instanceof LineMapFragment);
        ListView situations = map.getView().findViewById(android.R.id.list);
        situations.measure(0, 0);
        situations.layout(0, 0, 400, 2000);
        assertEquals("Circulación con retrasos", text(situations.getChildAt(0), R.id.detail));
    }

    @Test
    public void aLineMapGivesWayToTheMenuOnARotation() {
        controller.get().onIndexedItem(R.string.tag_incidences_list, null);
        idle();
        ((ListView) shown().getView().findViewById(R.id.fragment_lineas_estaciones_linea_list)).performItemClick(null, 0, 0);
        idle();
        assertTrue(shown() instanceof LineMapFragment);

        // After a rotation the line map is gone and the menu fills the router container.
        controller.recreate();
        idle();
        assertTrue(shown() instanceof MenuFragment);
    }

    @Test
    public void aDirectionPickedFromAStationScreenBecomesAFavouriteOfTheNoticesStationChoice() {
        Fragment station = openStation("villa", "Tiempos");

        // the title bar's favourite button opens the picker on the station's directions
        station.getView().findViewById(R.id.custom_action_bar).findViewById(R.id.primary_button).performClick();
        // The click only starts AddFavoritoActivity; the picker is then built from that intent and
        // run here.
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AddFavoritoActivity.class.getName(), pick.getComponent().getClassName());
        AddFavoritoActivity picker = Robolectric.buildActivity(AddFavoritoActivity.class, pick).setup().get();
        ListView directions = picker.findViewById(android.R.id.list);
        SentidoConexion first = (SentidoConexion) directions.getAdapter().getItem(0);
        // For station id 103, the first direction is not a favourite yet, so the later check shows
        // that the pick saved it.
        assertFalse(new FavoritosService(picker).esFavorito("103", first.getIdLinea(), first.getSentido()));
        // Picking a direction opens a confirmation dialog; pressing its positive button makes the
        // picker finish with RESULT_OK.
        directions.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result intent is delivered to the main activity for the request that
        // started the picker.
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        assertTrue(new FavoritosService(picker).esFavorito("103", first.getIdLinea(), first.getSentido()));

        // a new station notice now starts from the favourites, the station's row showing its name
        controller.get().onIndexedItem(R.string.action_nuevo_aviso, null);
        idle();
        // The new-notice item shows the dialog tagged DialogTipoAviso, and its stationAlert option
        // leads to FavoriteStationFragment.
        Dialog type = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("DialogTipoAviso")).getDialog();
        type.findViewById(R.id.stationAlert).performClick();
        idle();
        Fragment favourites = shown();
        assertTrue(favourites instanceof FavoriteStationFragment);
        RecyclerView list = favourites.getView().findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        // The favourite added above is the only one listed, and its row shows the station's name.
        assertEquals(1, list.getChildCount());
        assertEquals("Plaza de la Villa", ((TextView) list.getChildAt(0).findViewById(R.id.item_favorite_station_name)).getText().toString());
    }
}
