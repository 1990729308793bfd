package app.parser;

import android.content.Context;

import es.eltara.metroandroid.modelo.red.estaciones.Servicio;

import java.util.HashMap;

import L4.a_2;
import L4.b_2;
import L4.c_2;

public class ServiceParser {
    private Context context;

    public ServiceParser(Context c) {
        context = c;
    }

    /**
     * Services are keyed by name, so a later entry with the same name replaces an earlier one. The
     * result is never null.
     */
    public HashMap parseServices(String content) throws b_2 {
        HashMap ret = new HashMap();
        c_2 root = new c_2(content);
        a_2 servicios = root.f("servicio");
        if (servicios != null) {
            for (int i = 0; i < servicios.g(); i++) {
                c_2 temp = servicios.k(i);
                Servicio servicio = new Servicio();
                servicio.setClave(temp.y("name"));
                servicio.setPrioridad(temp.t("prioridad"));
                ret.put(servicio.getClave(), servicio);
            }
        }
        return ret;
    }
}
