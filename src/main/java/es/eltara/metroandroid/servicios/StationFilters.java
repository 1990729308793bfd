/*
 * Static helpers over the network data held by ServiceLocator. They drop stations and lines whose
 * line is in the discarded set and map ids back to keys through the line and notification
 * correspondence maps. They also sort line ids numerically, ranking the lettered lines after the
 * numbered ones. removeDiscardedStations relies on isLineaDiscarded, which reads the same
 * discarded set that getActiveLineas reads from a repository passed in.
 */
package es.eltara.metroandroid.servicios;

import android.text.TextUtils;

import es.eltara.metroandroid.modelo.red.estaciones.Estacion;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.network.NetworkInfo2;

public abstract class StationFilters {
    /**
     * Builds a new list and leaves the input untouched. A station is dropped only when it has
     * exactly one connection and that line is discarded. A station with two connections is kept
     * even if both are discarded.
     */
    public static List removeDiscardedStations(List estacionList) {
        List filteredList = new ArrayList();
        Iterator estacionIt = estacionList.iterator();
        while (estacionIt.hasNext()) {
            Estacion estacion = (Estacion) estacionIt.next();
            if (!(estacion.getConexiones().size() == 1 && isLineaDiscarded(estacion.getConexiones().get(0)))) {
                filteredList.add(estacion);
            }
        }
        return filteredList;
    }

    /**
     * Searches the map's values and returns the first key whose value equals id. HashMap order is
     * not fixed, so when two keys share a value, which key is returned can vary. Returns null for
     * a null id, a missing network or no match.
     */
    public static String reverseLineaCorrespondence(String id) {
        if (id == null) {
            return null;
        }
        if (ServiceLocator.getInstance().getNetwork() == null) {
            return null;
        }
        HashMap<String, String> lineaId2Name = ServiceLocator.getInstance().getNetwork().getCorrespondenciaLineas();
        for (String key : lineaId2Name.keySet()) {
            if (lineaId2Name.get(key).equals(id)) {
                return key;
            }
        }
        return null;
    }

    public static String reverseNotificationCorrespondence(String id) {
        // Only ids starting with a letter are looked up. Null, empty, digit-led and unmatched ids
        // come back unchanged; for example, "5" is returned as "5".
        if (id != null && id.length() > 0 && Character.isLetter(id.charAt(0))) {
            if (ServiceLocator.getInstance().getNetwork() == null) {
                return id;
            }
            HashMap<String, String> lineaId2Name = ServiceLocator.getInstance().getNetwork().getCorrespondenciaNotificacion();
            Iterator<String> it = lineaId2Name.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (lineaId2Name.get(key).equals(id)) {
                    return key;
                }
            }
        }
        return id;
    }

    public static String getTelephoneId(String lineaId) {
        // There is no null check, so a missing network throws NullPointerException here.
        return ServiceLocator.getInstance().getNetwork().getLinea(lineaId).getIdTel();
    }

    /**
     * Returns null when the repository is null. Returns the repository's own list, unfiltered,
     * when it has no discarded set. Otherwise returns a new list that leaves out lines whose id is
     * in that set.
     */
    public static List getActiveLineas(NetworkInfo2 networkRepository) {
        List allLineas = null;
        HashSet<String> lineasInactivas = null;
        if (networkRepository != null) {
            allLineas = networkRepository.getLineas();
            lineasInactivas = networkRepository.getLineasEstadoDescartadas();
        }
        if (lineasInactivas == null) {
            return allLineas;
        }
        List listaLineas = null;
        if (allLineas != null) {
            listaLineas = new ArrayList();
            Iterator it = allLineas.iterator();
            while (it.hasNext()) {
                Linea linea = (Linea) it.next();
                if (!lineasInactivas.contains(linea.getId())) {
                    listaLineas.add(linea);
                }
            }
        }
        return listaLineas;
    }

    public static boolean isLineaDiscarded(String lineaId) {
        boolean isDiscarded = false;
        // A NullPointerException, such as one from a missing network, is swallowed and yields
        // false, as does a null set.
        try {
            HashSet<String> discardedLinea = ServiceLocator.getInstance().getNetwork().getLineasEstadoDescartadas();
            if (discardedLinea == null || !discardedLinea.contains(lineaId)) {
                isDiscarded = false;
            } else {
                isDiscarded = true;
            }
        } catch (NullPointerException e) {
        }
        return isDiscarded;
    }

    /**
     * Sorts the given list in place and returns that same list. Its elements must be String ids,
     * or the casts in compare fail.
     */
    public static List sortByLineaNumber(List lineas) {
        if (lineas == null) {
            return null;
        }
        Collections.sort(lineas, new Comparator() {
            @Override
            public int compare(Object object1, Object object2) {
                return compareLineaNames((String) object1, (String) object2);
            }

            // Las líneas no numéricas se ordenan tras la 12: R, ML1, ML2, ML3
            private int compareLineaNames(String lineaId1, String lineaId2) {
                // An id with no letters, including the empty string, skips this mapping.
                if (!TextUtils.isDigitsOnly(lineaId1)) {
                    if (lineaId1.equals("R")) {
                        lineaId1 = "13";
                    }
                    if (lineaId1.equals("ML1")) {
                        lineaId1 = "14";
                    }
                    if (lineaId1.equals("ML2")) {
                        lineaId1 = "15";
                    }
                    if (lineaId1.equals("ML3")) {
                        lineaId1 = "16";
                    }
                }
                if (!TextUtils.isDigitsOnly(lineaId2)) {
                    if (lineaId2.equals("R")) {
                        lineaId2 = "13";
                    }
                    if (lineaId2.equals("ML1")) {
                        lineaId2 = "14";
                    }
                    if (lineaId2.equals("ML2")) {
                        lineaId2 = "15";
                    }
                    if (lineaId2.equals("ML3")) {
                        lineaId2 = "16";
                    }
                }
                return Integer.valueOf(Integer.parseInt(lineaId1)).compareTo(Integer.valueOf(Integer.parseInt(lineaId2)));
            }
        });
        return lineas;
    }
}
