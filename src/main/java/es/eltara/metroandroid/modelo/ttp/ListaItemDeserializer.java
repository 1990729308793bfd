package es.eltara.metroandroid.modelo.ttp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lista.ItemListaTTP;

/**
 * Deserializa una lista de ItemListaTTP que puede venir como array o como un unico objeto
 */
public class ListaItemDeserializer implements J2.i_2 {
    /**
     * Either branch fills the list, and any other input throws, so the result is never null. A
     * single item still comes back inside a list.
     */
    @Override
    public List<ItemListaTTP> deserialize(final J2.j_2 json, final Type typeOfT,
                                              final J2.h_2 context) {
        final List<ItemListaTTP> result = new ArrayList<ItemListaTTP>();

        if (json.e()) {
            for (final J2.j_2 entry : (Iterable<J2.j_2>) json.a()) {
                result.add((ItemListaTTP) context.a(entry, ItemListaTTP.class));
            }
        } else if (json.g()) {
            result.add((ItemListaTTP) context.a(json, ItemListaTTP.class));
        } else {
            throw new RuntimeException("Unexpected JSON type: " + json.getClass());
        }

        return result;
    }
}
