/*
 * Converts an Alerta to and from two string forms: a key built from its line id and server key,
 * and a comma-separated schedule string with one entry per day and time interval. extractServerKey
 * undoes toKey by taking the text after the underscore, and fromScheduleString rebuilds an Alerta
 * from the output of toScheduleString. For that to work, the separators "_", "," and "-" must not
 * appear inside the parts they join.
 */
package app.parser;

import android.text.TextUtils;

import es.eltara.metroandroid.modelo.alertas.Alerta;
import es.eltara.metroandroid.modelo.alertas.Alerta.DiaSemana;
import es.eltara.metroandroid.modelo.alertas.IntervaloHorario;

import java.util.List;

public abstract class AlertSerializer {
    
    /**
     * Lowercases the line id and appends the server key, so line id "L1" with server key "abc"
     * gives "alerta#l1_abc"; a null or empty server key makes the whole result null.
     */
    public static String toKey(Alerta alerta) {
        String ret = null;
        ret = "alerta#" + alerta.getLinea().getId().toLowerCase();
        String claveServidor = alerta.getClaveServidor();
        if (!TextUtils.isEmpty(claveServidor)) {
            ret = ret + "_" + claveServidor;
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Returns the text after the only underscore; input with no underscore, or with more than one
     * (for example a line id that itself holds "_"), yields null.
     */
    public static String extractServerKey(String id) {

        String ret = null;
        if (id != null) {
            String[] splitted = id.split("_");
            if (splitted != null && splitted.length == 2) {
                ret = splitted[1];
            }
        }
        return ret;
    }

    /**
     * Pairs every day with every interval, so two days and three intervals give six
     * "key-day-start-end" entries; null or empty lists give an empty string, and a null alerta
     * gives null.
     */
    public static String toScheduleString(Alerta alerta, String key) {

        String ret = null;
        if (alerta != null) {
            boolean first = true;
            StringBuilder ids = new StringBuilder();
            // tendremos que iterar por todas las combinaciones
            List<DiaSemana> listaDias = alerta.getListaDiasSemana();
            if (listaDias != null) {
                for (DiaSemana dia : listaDias) {
                    List<IntervaloHorario> listaInter = alerta.getListaIntervalosHorarios();
                    if (listaInter != null) {
                        for (IntervaloHorario inter : listaInter) {
                            if (!first) {
                                ids.append(",");
                            }
                            ids.append(key).append("-").append(dia.abrevEN).append("-")
                                    .append(inter.getHoraInicio()).append("-")
                                    .append(inter.getHoraFin());
                            if (first) {
                                first = false;
                            }
                        }
                    }
                }
            }
            ret = ids.toString();
        }
        return ret;
    }

    /**
     * Entries that do not split into exactly four parts are dropped, and the leading key part of
     * each entry is ignored; an empty string yields an Alerta with nothing added.
     */
    public static Alerta fromScheduleString(String keyString) {
        Alerta ret = null;
        if (keyString != null) {
            String[] keys = keyString.split(",");
            if (keys != null) {
                ret = new Alerta();
                for (String key : keys) {
                    String[] splitted = key.split("-");
                    addScheduleEntry(ret, splitted);
                }
            }
        }
        return ret;
    }

    /**
     * Each valid entry adds one day and one interval, both taken from that entry.
     */
    private static void addScheduleEntry(Alerta alerta, String[] splitted) {
        if (isValidEntry(splitted)) {
            alerta.anyadirDiaSemana(Alerta.DiaSemana.getDiaSemanaEN(splitted[1]));
            String horaInicio = splitted[2];
            String horaFin = splitted[3];
            IntervaloHorario intervalo = new IntervaloHorario(horaInicio, horaFin);
            alerta.anyadirIntervaloHorario(intervalo);
        }
    }

    private static boolean isValidEntry(String[] splitted) {
        boolean ret = false;
        if (splitted != null && splitted.length == 4) {
            ret = true;
        }
        return ret;
    }
}
