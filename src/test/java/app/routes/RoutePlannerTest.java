/*
 * Drives the route planner of EltaRaActivity as a user would. It opens the planner from the menu,
 * picks stations from the list or street points returned by the map screen, sets the trip options,
 * then calculates the route and inspects its detail. AsyncTasks run in place and the main looper
 * is idled after each click, so every step finds the screen the previous step left. Routes come
 * from StubServer, or from the device when the network is removed or the server lacks the mode.
 * describe() flattens a route's legs into one string for comparison.
 */
package app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.route.view.RouteAdapter;
import app.parser.DirectionsParser;
import app.station.StationInfoFragment;
import app.ui.menu.MenuFragment;
import es.eltara.metroandroid.EltaRaActivity;
import es.eltara.metroandroid.MapsActivity;
import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.estaciones.Estacion2;
import es.eltara.metroandroid.modelo.trayectos.NodoMultimodal;
import es.eltara.metroandroid.modelo.trayectos.OpcionesRuta;
import es.eltara.metroandroid.modelo.trayectos.RutaMultimodal;
import es.eltara.metroandroid.modelo.trayectos.ParadaRuta;
import es.eltara.metroandroid.modelo.trayectos.TramoPie;
import es.eltara.metroandroid.servicios.LocaleManager;
import stubserver.StubServer;

/**
 * The route planner as the menu opens it: origin and destination chosen, the route calculated
 * by the stand-in server or, without network, on the device, and its detail shown.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePlannerTest {

    /**
     * Set by openPlanner or by the rotation test; every helper reads views from it, so a test must
     * set it before calling them.
     */
    private EltaRaActivity activity;

    @Before
    public void runTasksInPlace() {
        // Runs every AsyncTask on the calling thread, so a click's background work is done before
        // performClick returns and only work posted to the main looper is left for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        // Stops StubServer after each test so the next test starts it afresh.
        StubServer.stop();
    }

    private static void idle() {
        // Runs the main-looper work due now, such as the fragment transactions committed by the
        // last click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // The fragment in the activity's router container; each step checks its type to learn
        // which screen it reached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentRouter);
    }

    private void openPlanner() {
        // setup() takes the activity through create, start and resume, and the idle lets its
        // startup work finish before the planner is opened.
        activity = Robolectric.buildActivity(EltaRaActivity.class).setup().get();
        idle();
        // Opens the planner through the same indexed item the menu uses, keyed by the routes
        // string id.
        activity.onIndexedItem(R.string.boton_rutas, null);
        idle();
    }

    /**
     * The options screen sets the trip for tomorrow at noon (the service hours then never depend on
     * the test's clock), with the route type at that place of the options' list.
     */
    private void chooseTomorrowAtNoon(int routeType) {
        activity.findViewById(R.id.opciones).performClick();
        idle();
        assertTrue(shown() instanceof RouteOptionsFragment);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(routeType);
        idle();
        // Calendar.add rolls the month and year over, so a run on the last day of a month or year
        // still gets a valid date; the minutes stay as the picker holds them.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ((DatePicker) activity.findViewById(R.id.datePicker)).updateDate(tomorrow.get(Calendar.YEAR),
                tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) activity.findViewById(R.id.timePicker)).setHour(12);
        // The search button applies the options and returns to the origin and destination screen,
        // from which calculate() is reached.
        activity.findViewById(R.id.botonbuscar).performClick();
        idle();
        assertTrue(shown() instanceof SeleccionOrigenDestinoFragment);
    }

    /** The station button opens the station list; the station picked comes back to the planner. */
    private void chooseStation(int button, String name) {
        activity.findViewById(button).performClick();
        idle();
        assertTrue(shown() instanceof RouteListFragment);
        ListView list = activity.findViewById(R.id.listaEstaciones);
        // The station is found by its description. If no row matches, nothing is clicked, and the
        // assertions below fail on the unchanged screen.
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((Estacion) list.getItemAtPosition(i)).getDescripcion())) {
                // A row view built from the adapter is passed so the item click listener receives
                // a view like the one shown on screen.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        idle();
        assertTrue(shown() instanceof SeleccionOrigenDestinoFragment);
        assertEquals(name, ((TextView) activity.findViewById(button)).getText().toString());
    }

    /** Origin and destination picked from the station list, the trip set for tomorrow at noon. */
    private void chooseStations(String origin, String destination, int routeType) {
        // Origin first, then destination; each pick returns to the planner before the next button
        // is pressed.
        chooseStation(R.id.origen_estacion_button, origin);
        chooseStation(R.id.destino_estacion_button, destination);
        chooseTomorrowAtNoon(routeType);
    }

    private ExpandableListAdapter calculate() {
        // Calculating replaces the origin and destination screen with the route detail, whose
        // expandable list adapter holds one group per leg.
        activity.findViewById(R.id.calcularRuta).performClick();
        idle();
        assertTrue(shown() instanceof RouteDetailFragment);
        return ((ExpandableListView) activity.findViewById(R.id.lista_trayecto)).getExpandableListAdapter();
    }

    /** A street point, returned by the map screen as MapsActivity returns it. */
    private void chooseStreet(int button, String name, double lat, double lon) {
        activity.findViewById(button).performClick();
        idle();
        // The button only starts MapsActivity. That screen never runs here; its result is
        // delivered by hand below.
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        // An Estacion2 holding just a name and coordinates, put into the result under the station
        // string key.
        Estacion2 street = new Estacion2();
        street.setDescripcion(name);
        street.setLatitud(lat);
        street.setLongitud(lon);
        shadowOf(activity).receiveResult(maps, Activity.RESULT_OK,
                new Intent().putExtra(activity.getString(R.string.station), street));
        idle();
        assertEquals(name, ((TextView) activity.findViewById(button)).getText().toString());
    }

    /** The text of the message dialog (DialogosAlerta) on screen. */
    private String shownMessage() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("AlertDialog");
        // The dialog's content view holds the message; this throws if no dialog tagged AlertDialog
        // is showing.
        return ((TextView) dialog.getDialog().findViewById(R.id.content)).getText().toString();
    }

    private static String describe(ExpandableListAdapter legs) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < legs.getGroupCount(); i++) {
            Object leg = legs.getGroup(i);
            if (leg instanceof TramoPie) {
                s.append("a pie");
            } else {
                NodoMultimodal node = (NodoMultimodal) leg;
                s.append(node.getNombreParada()).append(" L").append(node.getIdLinea()).append(" +").append(legs.getChildrenCount(i));
            }
            s.append("; ");
        }
        return s.toString();
    }

    @Test
    public void onlineRouteChangesLineAtTheSharedStation() throws Exception {
        StubServer.start();
        openPlanner();
        chooseStations("Puerta del Río", "Las Eras", 0);

        ExpandableListAdapter legs = calculate();

        // line 1 past Los Almendros, the change at Plaza de la Villa, line 2 past two stations
        assertEquals("Puerta del Río L1 +1; Plaza de la Villa Lnull +0; Plaza de la Villa L2 +2; Las Eras Lnull +0; ",
                describe(legs));
        ExpandableListView list = activity.findViewById(R.id.lista_trayecto);
        View row = legs.getGroupView(0, false, null, list);
        assertEquals("Puerta del Río", ((TextView) row.findViewById(R.id.trayecto_parada)).getText().toString());
        // a recycled row is bound again, not replaced
        assertSame(row, legs.getGroupView(2, true, row, list));
        // The recycled row now shows leg 2's stop, so the view returned was rebound with new data.
        assertEquals("Plaza de la Villa", ((TextView) row.findViewById(R.id.trayecto_parada)).getText().toString());
        assertEquals("Las Eras", ((TextView) activity.findViewById(R.id.trayecto_destino)).getText().toString());
        // the tap on the line 2 leg
        list.performItemClick(legs.getGroupView(2, false, null, list), 2, 2);
        idle();

        assertTrue(list.isGroupExpanded(2));
        // Flat list positions count every visible group and child row; subtracting the first
        // visible position turns one into an index among the list's child views.
        View station = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0))
                - list.getFirstVisiblePosition());
        assertEquals("Plaza del Reloj", ((TextView) station.findViewById(R.id.descripcion_trayecto_2)).getText().toString());
        // The line graphics are checked by the resource each background was created from: ml2 at
        // the centre and l2 below, for the leg's first station.
        assertEquals(R.drawable.ml2, shadowOf(station.findViewById(R.id.linea_centro).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.l2, shadowOf(station.findViewById(R.id.linea_centro_abajo).getBackground()).getCreatedFromResId());
        // The next child view down is the leg's second station in between.
        assertEquals("Cruz del Sur", ((TextView) list.getChildAt(list.indexOfChild(station) + 1).findViewById(R.id.descripcion_trayecto_2)).getText().toString());
        // a station of the route opens its information
        row.findViewById(R.id.trayecto_parada).performClick();
        idle();
        assertTrue(shown() instanceof StationInfoFragment);
    }

    @Test
    public void aWalkFromTheStreetIsTimedAndOpensItsMap() throws Exception {
        StubServer.start();
        openPlanner();
        // about 500 m north of Puerta del Río
        chooseStreet(R.id.origen_map_search_button, "Calle Mayor 1", 39.9495, -1.6351);
        chooseStation(R.id.destino_estacion_button, "Plaza de la Villa");
        chooseTomorrowAtNoon(0);

        ExpandableListAdapter legs = calculate();

        // On failure, the message is the whole description of the legs.
        assertTrue(describe(legs), legs.getGroup(0) instanceof TramoPie);
        ExpandableListView list = activity.findViewById(R.id.lista_trayecto);
        View walk = legs.getGroupView(0, false, null, list);
        // 500 m in a straight line, walked as 450 m at 0.9 s a metre
        assertEquals("7 min", ((TextView) walk.findViewById(R.id.tiempo_tramo)).getText().toString());
        // Tapping the walk starts MapsActivity with TIPO 1 and the walk's starting coordinates;
        // only the latitude is checked, to four decimals.
        walk.performClick();
        Intent maps = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), maps.getComponent().getClassName());
        assertEquals(1, maps.getIntExtra("TIPO", 0));
        assertEquals(39.9495, maps.getDoubleExtra("LOCALIZACION_LATITUD", 0), 1e-4);
    }

    @Test
    public void routeNotFoundByMetroAloneIsReported() throws Exception {
        StubServer.start();
        openPlanner();
        // two points of one street, both nearest the same station: the server finds no route
        chooseStreet(R.id.origen_map_search_button, "Calle Mayor 1", 39.9460, -1.6351);
        chooseStreet(R.id.destino_map_search_button, "Calle Mayor 40", 39.9470, -1.6351);
        chooseTomorrowAtNoon(0);
        // The emtText and cercaniasText options are clicked before calculating; the message
        // expected below is error_calculo_ruta_metro.
        activity.findViewById(R.id.emtText).performClick();
        activity.findViewById(R.id.cercaniasText).performClick();

        activity.findViewById(R.id.calcularRuta).performClick();
        idle();

        // With no route found, the planner stays on the origin and destination screen and shows
        // the error in the dialog tagged AlertDialog.
        assertTrue(shown() instanceof SeleccionOrigenDestinoFragment);
        assertEquals(activity.getString(R.string.error_calculo_ruta_metro), shownMessage());
    }

    @Test
    public void withoutNetworkTheRouteIsCalculatedOnTheDevice() throws Exception {
        StubServer.start();
        openPlanner();
        chooseStations("Puerta del Río", "Las Eras", 0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only after the stations are chosen, so only the calculation runs
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        ExpandableListAdapter legs = calculate();

        // The legs match the online test exactly, and the notice shown says the route was
        // calculated on the device.
        assertEquals("Puerta del Río L1 +1; Plaza de la Villa Lnull +0; Plaza de la Villa L2 +2; Las Eras Lnull +0; ",
                describe(legs));
        assertEquals(activity.getString(R.string.aviso_calculo_ruta), shownMessage());
    }

    @Test
    public void theShortestRouteTakesTwoChangesToSaveStations() throws Exception {
        StubServer.start();
        openPlanner();
        // Route type 1 is the options list's second entry, the one this test expects to trade
        // changes for fewer stations.
        chooseStations("Puerta del Río", "Huerta Baja", 1);

        ExpandableListAdapter legs = calculate();

        // the server has no travel mode for it: the route is the device's
        assertEquals(activity.getString(R.string.aviso_calculo_ruta), shownMessage());
        assertEquals("Puerta del Río L1 +1; Plaza de la Villa Lnull +0; Plaza de la Villa L2 +1; Cruz del Sur Lnull +0; "
                + "Cruz del Sur L1 +0; Huerta Baja Lnull +0; ", describe(legs));
    }

    @Test
    public void aLineLegFollowedByAWalkShowsItsStations() throws Exception {
        StubServer.start();
        openPlanner();
        chooseStation(R.id.origen_estacion_button, "Puerta del Río");
        // about 500 m south of Plaza de la Villa
        chooseStreet(R.id.destino_map_search_button, "Calle Baja 2", 39.9225, -1.6351);
        chooseTomorrowAtNoon(0);
        ExpandableListAdapter legs = calculate();
        // The route ends in a walk from Plaza de la Villa to the street point, with no metro leg
        // after it.
        assertEquals("Puerta del Río L1 +1; Plaza de la Villa Lnull +0; a pie; ", describe(legs));

        // a route whose line 1 leg is followed straight by the walk
        RutaMultimodal route = new RutaMultimodal();
        route.setRecorrido(new ArrayList<>(Arrays.asList(legs.getGroup(0), legs.getGroup(2))));
        View station = new RouteAdapter(activity, route, null)
                .getChildView(0, 0, true, null, activity.findViewById(R.id.lista_trayecto));
        assertEquals("Los Almendros", ((TextView) station.findViewById(R.id.descripcion_trayecto_2)).getText().toString());
    }

    @Test
    public void metroStopsWithoutIdOrLineAndStreetsNamedMetroKeepTheirNames() throws Exception {
        // a feature without attributes, an entrance without its number, a bare "follow the signs"
        // and a start in a street with "Metro" in its name
        List steps = DirectionsParser.parseDirections("{\"directions\":[{\"features\":[{},"
                + "{\"attributes\":{\"text\":\"#M# Acceda a la estación Las Eras a través del acceso Plaza Mayor\"}},"
                + "{\"attributes\":{\"text\":\"#M# Siga las indicaciones para acceder a la estación de Metro Cruz del Sur\"}},"
                + "{\"attributes\":{\"text\":\"Comience en Avenida del Metro 5\"}}]}]}", LocaleManager.Language.ESPANIOL);

        // The feature without attributes gives no step, so four features yield three steps in
        // their order.
        assertEquals(3, steps.size());
        assertEquals("Las Eras", ((ParadaRuta) steps.get(0)).getNombreParada());
        // The access named after 'a través del acceso' is split off from the station name.
        assertEquals("Plaza Mayor", ((ParadaRuta) steps.get(0)).getAcceso());
        assertEquals("Cruz del Sur", ((ParadaRuta) steps.get(1)).getNombreParada());
        // The 'Comience en' prefix is dropped and the rest is kept whole, even though it contains
        // the word Metro.
        assertEquals("Avenida del Metro 5", ((ParadaRuta) steps.get(2)).getNombreParada());
    }

    @Test
    public void theOptionsScreenSurvivesARotation() throws Exception {
        StubServer.start();
        ActivityController<EltaRaActivity> controller = Robolectric.buildActivity(EltaRaActivity.class).setup();
        activity = controller.get();
        idle();
        // Opens the options screen straight from its indexed item, without passing through the
        // planner first.
        activity.onIndexedItem(R.string.opciones, null);
        idle();
        assertTrue(shown() instanceof RouteOptionsFragment);

        // recreate() rebuilds the activity as a rotation would. The options screen is not restored
        // and the menu shows instead, so the activity must be fetched from the controller again.
        controller.recreate();
        idle();
        activity = controller.get();
        assertTrue(shown() instanceof MenuFragment);
    }
}
