/*
 * Groups six Aviso-related notifications in one listener, carrying a reminder time with its state,
 * a loaded list or map, a presence flag, filter criteria or a saved Aviso.
 */
package app.callbacks;

import es.eltara.metroandroid.modelo.avisos.Aviso;

import java.util.HashMap;
import java.util.List;

public interface AvisoCallback {
    void onAvisoReminderSet(Aviso aviso, long reminderTime, Aviso.EstadoAviso state);

    void onAvisosLoaded(List avisos);

    void onAvisosMapLoaded(HashMap avisosMap);

    void onAvisoStatus(boolean hasAvisos);

    void onAvisoFiltered(long time, Aviso.TipoAviso tipoAviso, Aviso.EstadoAviso estadoAviso);

    void onAvisoSaved(Aviso aviso);
}
