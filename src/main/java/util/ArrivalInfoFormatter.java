package util;

import android.content.Context;
import android.util.Pair;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.tiempoEspera.InfoTiempoEspera;

import java.util.List;

/**
 * Texto de un teleindicador: el tiempo de espera del próximo tren y la línea. Sin tiempos, el
 * texto es el mensaje de estado (sin información o sin próximas salidas) y la línea es null.
 */
public abstract class ArrivalInfoFormatter {

    public static Pair<String, String> format(Context context, InfoTiempoEspera info) {
        List<String> tiempos = info.getTiempos();
        if (tiempos == null) {
            return new Pair<String, String>(context.getString(R.string.isonot), null);
        }
        if (tiempos.isEmpty()) {
            return new Pair<String, String>(context.getString(R.string.noproxsalidas), null);
        }
        return new Pair<String, String>(tiempos.get(0) + " " + context.getString(R.string.minutes), info.getNombreLinea());
    }
}
