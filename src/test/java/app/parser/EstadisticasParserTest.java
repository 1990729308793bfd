/*
 * Feeds one EstadisticasParser two JSON replies, one station's hourly statistics and one journey's
 * station ranking, and checks each field it copies into OccupancyInterval and
 * OccupancyStationRank. The same instance serves both calls. A reply without the stationStats
 * object gives null, not an empty list.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyInterval;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyStationRank;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The occupancy statistics replies as the stand-in sends them: the hourly density classes of a
 * station and the ranking of the stations of a journey.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EstadisticasParserTest {

    @Test
    public void readsTheSlotsOfAStationAndTheStationsOfAJourney() throws Exception {
        EstadisticasParser parser = new EstadisticasParser();
        // Each entry of stationStats.stats becomes one interval in reply order, taking its start
        // and end hours, initRangeSS and the nested statistics.densityClassification.
        List<OccupancyInterval> slots = parser.parseStationStats("{\"stationStats\":{\"stats\":["
                + "{\"initRangeHour\":\"08:00\",\"initRangeSS\":28800,\"endRangeHour\":\"09:00\",\"statistics\":{\"densityClassification\":\"D\"}},"
                + "{\"initRangeHour\":\"09:00\",\"initRangeSS\":32400,\"endRangeHour\":\"10:00\",\"statistics\":{\"densityClassification\":\"B\"}}]}}");
        assertEquals(2, slots.size());
        assertEquals("09:00", slots.get(1).getHoraInicio());
        // initRangeSS is kept as sent, with no scaling: 09:00 arrives as 32400 and is read back as
        // 32400.
        assertEquals(32400, slots.get(1).getMilisegHoraInicio());
        assertEquals("10:00", slots.get(1).getHoraFin());
        assertEquals("B", slots.get(1).getClasificacionDensidad());
        // a reply without station statistics has no slots
        assertNull(parser.parseStationStats("{\"error\":\"sin datos\"}"));

        // The rank's order comes from stationOrder, its name from the nested station object and
        // its class from stats.statistics.densityClassification.
        List<OccupancyStationRank> stations = parser.parseStations("{\"stations\":["
                + "{\"stationOrder\":2,\"station\":{\"name\":\"Sol\"},\"stats\":{\"statistics\":{\"densityClassification\":\"C\"}}}]}");
        assertEquals(2, stations.get(0).getOrden());
        assertEquals("Sol", stations.get(0).getNombreEstacion());
        assertEquals("C", stations.get(0).getClasificacionDensidad());
    }
}
