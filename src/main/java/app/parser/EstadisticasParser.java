/*
 * Converts occupancy statistics JSON into lists using two independent, stateless methods.
 * parseStationStats reads stationStats.stats into one OccupancyInterval per time range.
 * parseStations reads stations into one OccupancyStationRank per station, holding its order, name
 * and density class. Both return null for null or empty input, and any missing required key throws
 * JSONException.
 */
package app.parser;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyInterval;
import es.eltara.metroandroid.modelo.estadisticasOcupacion.OccupancyStationRank;

import java.util.ArrayList;
import java.util.List;

public class EstadisticasParser {


    public EstadisticasParser() {
    }

    /**
     * Also returns null when stationStats is absent or not an object, because listaIntervalos is
     * then never assigned. A present but empty stats array gives an empty list, and a missing
     * "stats" key throws.
     */
    public List parseStationStats(String json) throws JSONException {
        if (!TextUtils.isEmpty(json)) {
            List<OccupancyInterval> listaIntervalos = null;
            final JSONObject stationStats = new JSONObject(json).optJSONObject("stationStats");

            if (stationStats != null) {

                final JSONArray arrayStats = stationStats.getJSONArray("stats");
                if (arrayStats != null && arrayStats.length() >= 0) {
                    listaIntervalos = new ArrayList<>();
                    for (int i = 0; i < arrayStats.length(); i++) {
                        final JSONObject object = arrayStats.getJSONObject(i);

                        // Each interval needs initRangeHour, initRangeSS, endRangeHour and
                        // statistics.densityClassification. One bad entry aborts the whole list,
                        // not just that interval.
                        final String initRangeHour = object.getString("initRangeHour");
                        final int initRangeSS = object.getInt("initRangeSS");
                        final String endRangeHour = object.getString("endRangeHour");
                        final String statistics = object.getJSONObject("statistics").getString("densityClassification");


                        final OccupancyInterval interval = new OccupancyInterval(initRangeHour, initRangeSS, endRangeHour, statistics);
                        listaIntervalos.add(interval);
                    }
                } else {
                    return null;
                }
            }
            return listaIntervalos;
        }
        return null;
    }

    /**
     * Requires a top-level "stations" array, and a missing key throws JSONException. The list
     * keeps array order; it is not sorted by stationOrder.
     */
    public List parseStations(String json) throws JSONException {
        if (!TextUtils.isEmpty(json)) {
            List<OccupancyStationRank> listaEstaciones = null;
            final JSONArray stations = new JSONObject(json).getJSONArray("stations");

            if (stations != null && stations.length() >= 0) {
                listaEstaciones = new ArrayList<>();
                for (int i = 0; i < stations.length(); i++) {

                    final JSONObject object = stations.getJSONObject(i);
                    final int stationOrder = object.getInt("stationOrder");
                    final String station = object.getJSONObject("station").getString("name");
                    // The density class sits two objects deep, under stats then statistics, unlike
                    // the single statistics level in parseStationStats.
                    final String statistics = object.getJSONObject("stats").getJSONObject("statistics").getString("densityClassification");

                    final OccupancyStationRank stationObject = new OccupancyStationRank(stationOrder, station, statistics);
                    listaEstaciones.add(stationObject);
                }
            } else {
                return null;
            }

            return listaEstaciones;
        }
        return null;
    }
}
