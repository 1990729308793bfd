package app.parser;

import android.util.Log;

import es.eltara.metroandroid.modelo.red.lineas.EstadoLinea;
import es.eltara.metroandroid.modelo.red.lineas.Incidencia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import L4.a_2;
import L4.b_2;
import L4.c_2;

public class StatusParser {
    private String content;

    public StatusParser(String content) {
        if (content != null) {
            // Runs of CR and LF become one space, so "a\r\nb" turns into "a b". Null content stays
            // null, and parseLines then returns null.
            this.content = content.replaceAll("[\\r\\n]+", " ");
        }
    }

    private EstadoLinea.ColorSemaforo parseStatus(String status) {
        EstadoLinea.ColorSemaforo ret = null;

        if (status != null) {
            // The text is lowercased before valueOf, so its casing does not affect the lookup.
            // Text with no matching constant throws IllegalArgumentException.
            ret = EstadoLinea.ColorSemaforo.valueOf(status
                    .toLowerCase());
        }

        return ret;
    }

    private EstadoLinea parseLine(c_2 line) throws b_2 {
        EstadoLinea ret = new EstadoLinea();

        String aux = line.i("Semaforo");
        ret.setSemaforo(parseStatus(aux));

        a_2 situations = line.g("Situaciones")
                .f("Situacion");

        // setSituaciones is called only when situations is non-null; otherwise the value
        // EstadoLinea starts with is kept.
        if (situations != null) {
            List list = new ArrayList();
            for (int i = 0; i < situations.g(); i++) {
                c_2 situation = situations.k(i);
                Incidencia temp = parseSituation(situation);
                if (temp != null) {
                    list.add(temp);
                }
            }
            ret.setSituaciones(list);
        }
        return ret;
    }

    private Incidencia parseSituation(c_2 situation)
            throws b_2 {

        Incidencia ret = new Incidencia();

        String aux = situation.i("Circulacion");

        ret.setCirculacion(aux);

        aux = situation.i("Semaforo");
        ret.setSemaforo(parseStatus(aux));

        aux = situation.i("Descripcion");
        ret.setDescripcion(aux);

        if (situation.j("IdIncidencia")) {
            aux = situation.i("IdIncidencia");
            ret.setCodigoIncidencia(aux);
        }

        if (situation.j("Obras")) {
            ret.setObras(situation.c("Obras"));
        }
        return ret;
    }

    public HashMap parseLines() throws b_2 {
        HashMap ret = null;
        // Returns null when content is empty or there are no Lineas entries. Lines without a Linea
        // id are dropped, and a repeated id keeps the last line.
        if (content != null && content.length() > 0) {
            // Logs the whole payload at info level.
            Log.i("es.mm.metroandroid", "Red al dia: " + content);

            c_2 root = new c_2(content);

            a_2 lines = root.f("Lineas");
            if (lines != null) {
                ret = new HashMap();

                for (int i = 0; i < lines.g(); i++) {
                    c_2 line = lines.k(i);
                    String idLinea = line.i("Linea");

                    EstadoLinea estado = parseLine(line);
                    if (estado != null && idLinea != null) {
                        ret.put(idLinea, estado);
                    }
                }
            }
        }
        return ret;
    }

}
