package app.parser;

import android.text.TextUtils;

import es.eltara.metroandroid.modelo.red.lineas.DatosRed;
import es.eltara.metroandroid.modelo.red.lineas.Linea;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import L4.a_2;
import L4.b_2;
import L4.c_2;

public class NetworkParser {
    private String data;

    public NetworkParser(String data) {
        this.data = data;
    }

    /**
     * Returns null only when object is null; otherwise a map, possibly empty, from each entry's
     * idRedAlDia to its idA. A repeated idRedAlDia keeps the idA of the last entry.
     */
    private HashMap readLineMap(c_2 object)
            throws b_2 {
        HashMap ret = null;

        if (object != null) {
            a_2 lineas;
            ret = new HashMap();
            lineas = object.g("tablalineas").f("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.g(); i++) {
                    c_2 temp = lineas.k(i);
                    String idRed = temp.i("idRedAlDia");
                    String idApp = temp.i("idA");
                    ret.put(idRed, idApp);
                }
            }
        }
        return ret;
    }

    /**
     * Same shape as readLineMap, but reads the tablalineasCalculoMultimodal table and keys by
     * idTrayecto.
     */
    private HashMap readMultimodalMap(c_2 object)
            throws b_2 {
        HashMap ret = null;

        if (object != null) {
            a_2 lineas;
            ret = new HashMap();

            lineas = object.g("tablalineasCalculoMultimodal").f("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.g(); i++) {
                    c_2 temp = lineas.k(i);
                    ret.put(temp.i("idTrayecto"), temp.i("idA"));
                }
            }
        }
        return ret;
    }

    /**
     * Same shape as readLineMap, but reads the tablalineasNotificaciones table and keys by
     * idNotificaciones.
     */
    private HashMap readNotificationMap(c_2 object)
            throws b_2 {
        HashMap ret = null;

        if (object != null) {
            a_2 lineas;
            ret = new HashMap();

            lineas = object.g("tablalineasNotificaciones").f("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.g(); i++) {
                    c_2 temp = lineas.k(i);
                    ret.put(temp.i("idNotificaciones"), temp.i("idA"));
                }
            }
        }
        return ret;
    }

    private List readLines(c_2 object)
            throws b_2 {
        List ret = null;

        if (object != null) {
            ret = new ArrayList();

            a_2 lineas = object.g("lineas").f("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.g(); i++) {
                    c_2 temp = lineas.k(i);
                    String id = temp.i("id");
                    String idRed = temp.i("idTel");
                    String idOcupacion = temp.y("idOcupacion");
                    String nombre = temp.i("name");

                    String lName = temp.i("lname");
                    String origen = temp.i("origen");
                    String fin = null;

                    // fin is read only when temp.j("final") is true; otherwise it stays null.
                    if (temp.j("final")) {
                        fin = temp.i("final");
                    }

                    double R = temp.d("R");
                    double G = temp.d("G");
                    double B = temp.d("B");

                    boolean circular = temp.c("circular");
                    String temporal1 = null;
                    String temporal2 = null;
                    // Platform ids are read only for circular lines; for any other line both stay
                    // null.
                    if (circular) {
                        temporal1 = temp.i("tel_anden_1");
                        temporal2 = temp.i("tel_anden_2");
                    }
                    String via1 = temp.y("via1");
                    HashMap<Integer, String> hashVias = null;
                    // hashVias stays null when via1 is empty, and via2 is looked at only after
                    // via1 is found, so key 2 never appears without key 1.
                    if (!TextUtils.isEmpty(via1)) {
                        hashVias = new HashMap<Integer, String>();
                        hashVias.put(1, via1);
                        String via2 = temp.y("via2");
                        if (!TextUtils.isEmpty(via2)) {
                            hashVias.put(2, via2);
                        }
                    }
                    Linea linea = new Linea(id, idRed, idOcupacion, nombre, lName, origen, fin,
                            temporal1, temporal2, R, G, B, circular, hashVias);
                    ret.add(linea);
                }
            }
        }

        return ret;
    }

    /**
     * Returns null only when object is null; repeated ids collapse into one entry.
     */
    private HashSet readDiscardedLines(c_2 object)
            throws b_2 {
        HashSet ret = null;
        if (object != null) {
            ret = new HashSet();
            a_2 lineas = object.g("lineasdescartadas").f("linea");
            if (lineas != null) {
                for (int i = 0; i < lineas.g(); i++) {
                    c_2 temp = lineas.k(i);
                    String id = temp.i("id");
                    ret.add(id);
                }
            }
        }
        return ret;
    }

    /**
     * Null or empty data gives a DatosRed on which no setter has been called. All five readers get
     * the same "red" node, and each returns null only if that node is null.
     */
    public DatosRed parse() throws b_2 {
        DatosRed ret = new DatosRed();

        if (!TextUtils.isEmpty(data)) {
            c_2 red = new c_2(data).g("red");
            ret.setLineas(readLines(red));
            ret.setCorrespondenciaLineas(readLineMap(red));
            ret.setLineasEstadoDescartadas(readDiscardedLines(red));
            ret.setCorrespondenciaLineasMultimodal(readMultimodalMap(red));
            ret.setCorrespondenciaNotificaciones(readNotificationMap(red));
        }

        return ret;
    }
}
