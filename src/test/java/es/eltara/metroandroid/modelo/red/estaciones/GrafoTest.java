/*
 * Builds the station network from the raw network.json before each test, using NetworkBuilder.
 * Routes between stations looked up by name are then requested from its Grafo with a route-type
 * id. Each test compares the station/line sequence and the transfer and station costs of the
 * route. The last test builds a three-node Grafo by hand instead.
 */
package es.eltara.metroandroid.modelo.red.estaciones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import app.parser.NetworkBuilder;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.trayectos.Trayecto;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Offline routes on the network the app ships (res/raw/network.json). Route types are the ids
 * public.xml pins: R.string.metro = lowest simulated time, R.string.metro_ligero = fewest
 * stations, R.string.bus = fewest transfers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GrafoTest {

    /**
     * Rebuilt before every test, so no route search shares graph state with another.
     */
    private RedEstaciones red;

    @Before
    public void loadNetwork() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.network)) {
            // The whole resource is decoded as UTF-8, so accented names such as "Puerta del Río"
            // match the lookups.
            red = new NetworkBuilder().buildNetwork(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private Trayecto ruta(String origen, String destino, int tipo) {
        // Both ends are resolved by name first, so a misspelt station fails as an AssertionError
        // instead of giving a null route.
        return red.getGrafo().obtenerRutaRecomendada(estacion(origen), estacion(destino), tipo);
    }

    private Estacion estacion(String nombre) {
        for (Estacion e : red.getEstaciones()) {
            // Exact match on the description; with duplicates the first station in the list wins.
            if (e.getDescripcion().equals(nombre)) return e;
        }
        throw new AssertionError(nombre);
    }

    private List<String> nombres(Trayecto t) {
        List<String> ret = new ArrayList<>();
        // Each node reads "name/line", so a transfer shows as one station twice with different
        // lines, e.g. "Plaza de la Villa/1" then "Plaza de la Villa/2".
        for (NodoRuta n : t.getRecorrido()) ret.add(red.getNombreEstacion(n.getIdEstacion()) + "/" + n.getIdLinea());
        return ret;
    }

    @Test
    public void fastestRouteTakesTheShortcutWhileFewestTransfersStaysOnTheLine() {
        Trayecto rapida = ruta("Puerta del Río", "Los Olivos", R.string.metro);
        // Worked costs: the hops Puerta→Almendros, Almendros→Villa, Villa→Reloj, Reloj→Cruz,
        // Cruz→Molino and Molino→Olivos make 6 stations. The changes at Plaza de la Villa (1→2)
        // and Cruz del Sur (2→1) make 2 transfers, and they add no stations.
        assertEquals(Arrays.asList("Puerta del Río/1", "Los Almendros/1", "Plaza de la Villa/1",
                "Plaza de la Villa/2", "Plaza del Reloj/2", "Cruz del Sur/2", "Cruz del Sur/1",
                "Molino Alto/1", "Los Olivos/1"), nombres(rapida));
        assertEquals(2, rapida.getCosteTransbordos());
        assertEquals(6, rapida.getCosteEstaciones());

        Trayecto directa = ruta("Puerta del Río", "Los Olivos", R.string.bus);
        assertEquals(0, directa.getCosteTransbordos());
        assertEquals(12, directa.getCosteEstaciones());
    }

    @Test
    public void fewestStationsTakesTransfersThatTheSimulatedTimeAvoids() {
        Trayecto corta = ruta("Los Almendros", "Huerta Baja", R.string.metro_ligero);
        assertEquals(2, corta.getCosteTransbordos());
        // The shortest route in stations has 4 stops but two changes; the simulated time below
        // prefers 8 stations on one line.
        assertEquals(4, corta.getCosteEstaciones());

        Trayecto rapida = ruta("Los Almendros", "Huerta Baja", R.string.metro);
        assertEquals(0, rapida.getCosteTransbordos());
        assertEquals(8, rapida.getCosteEstaciones());
    }

    @Test
    public void circularLineClosesTheRing() {
        assertEquals(Arrays.asList("Jardines del Carmen/3", "Plaza del Reloj/3", "Corredera/3"),
                nombres(ruta("Jardines del Carmen", "Corredera", R.string.metro)));
    }

    @Test
    public void unknownStationGivesNoRoute() {
        // Station 999 is not in the network, so the search returns null instead of throwing.
        assertNull(red.getGrafo().obtenerRutaRecomendada(estacion("Las Eras"),
                new Estacion(999, "Desconocida", 0, 0), R.string.metro));
    }

    @Test
    public void aLineThatCannotBeReachedLeavesTheRouteOnTheOther() {
        Grafo grafo = new Grafo();
        grafo.getNodos().add(new NodoRuta(1, "1", 10, 0));
        grafo.getNodos().add(new NodoRuta(2, "1", 20, 1));
        grafo.getNodos().add(new NodoRuta(3, "2", 20, 2));
        grafo.inicializarGrafo();
        grafo.agregarRuta(1, 2, 1, 0);
        Trayecto t = grafo.obtenerRutaRecomendada(new Estacion(10, "A", 0, 0), new Estacion(20, "B", 0, 0), R.string.metro);
        // The second step is node 2, the line-1 node of station 20, since the line-2 node cannot
        // be reached.
        assertEquals(2, t.getRecorrido().get(1).getId());
    }
}
