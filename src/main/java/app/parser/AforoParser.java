/*
 * Builds an AforoStation from a JSON array of occupancy records. The constructor flattens line
 * breaks. parseControl walks the array and hands each object to parseControlAforo, which turns it
 * into an AforoControlInfo. Element 0 sets the station's open or closed state and its current
 * info, and each later element is appended to a history list that is created on first use. Time
 * bounds are read as epoch milliseconds and wrapped in Date.
 */
package app.parser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

import es.eltara.metroandroid.modelo.aforo.AforoControlInfo;
import es.eltara.metroandroid.modelo.aforo.AforoStation;

import java.util.ArrayList;
import java.util.Date;

public class AforoParser {

    private String json;

    public AforoParser(String jsonString) {

        if (jsonString != null) {
            // Runs of CR/LF become a single space. A null input leaves json null, and parseControl
            // then returns an empty station.
            json = jsonString.replaceAll("[\\r\\n]+", " ");
        }
    }

    /**
     * Returns null for a null object. aforo, pasos and aplicaConteo fall back to 0 when absent,
     * but a missing tramoHorario or tramoHorarioFin throws JSONException and aborts the whole
     * parse.
     */
    private AforoControlInfo parseControlAforo(JSONObject aforoInfo) throws JSONException {
        AforoControlInfo controlAforo = null;

        if (aforoInfo != null) {
            controlAforo = new AforoControlInfo();
            controlAforo.setAforo(aforoInfo.optInt("aforo"));
            controlAforo.setPasos(aforoInfo.optInt("pasos"));
            final long tsInicio = aforoInfo.getLong("tramoHorario");
            controlAforo.setFechaInicio(new Date(tsInicio));
            final long tsFin = aforoInfo.getLong("tramoHorarioFin");
            controlAforo.setFechaFin(new Date(tsFin));

            // Only the value 1 counts as true, so 0, 2 or an absent key all give false.
            controlAforo.setAplicaConteo(aforoInfo.optInt("aplicaConteo") == 1 ? true : false);

        }
        return controlAforo;
    }

    public AforoStation parseControl() throws JSONException {
        AforoStation aforoStation = new AforoStation();

        // Null or empty json yields a station with no state, no current info and a null history.
        if ((json != null) && (json.length() > 0)) {
            final JSONArray jAforos = new JSONArray(json);
            if (jAforos.length() >= 0) {
                for (int i = 0; i < jAforos.length(); i++) {
                    // Non-object entries are skipped but still use up their index. If element 0 is
                    // not an object, no current state is set, and element 1 still goes to the
                    // history.
                    final JSONObject jAforo = jAforos.optJSONObject(i);
                    if (jAforo != null) {


                        // The first entry is the current state, the rest form the history
                        if (i == 0) {
                            final int estado = jAforo.optInt("estado");
                            // estado 1 means closed, and any other value means open, including a
                            // missing key read as 0.
                            if (estado != 1) {
                                aforoStation.setEstado(AforoStation.AforoState.ABIERTA);
                            } else {
                                aforoStation.setEstado(AforoStation.AforoState.CERRADA);
                            }
                            AforoControlInfo aforoahora = parseControlAforo(jAforo);
                            aforoStation.setInfoControlAforoAhora(aforoahora);
                        } else {
                            // The history stays null when the array holds only one entry.
                            if (aforoStation.getHistorico() == null) {
                                aforoStation.setHistorico(new ArrayList<AforoControlInfo>());
                            }
                            AforoControlInfo aforohistorico = parseControlAforo(jAforo);
                            aforoStation.getHistorico().add(aforohistorico);
                        }
                    }
                }
            }
        }

        return aforoStation;
    }
}
