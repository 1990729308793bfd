/*
 * Lets Gson read a field that may arrive either as a JSON array of user profile entries or as one
 * bare object, and always produces a List. Each element is handed back to the Gson context to be
 * deserialized as UserProfileEntry.
 */
package es.eltara.metroandroid.modelo.ttp;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import es.eltara.metroandroid.modelo.ttp.TtpSearchResponse.UserProfileEntry;

/**
 * Deserializa una lista de ItemListaTTP que puede venir como array o como un unico objeto
 */
public class ListaItemDeserializer implements JsonDeserializer<List<UserProfileEntry>> {
    @Override
    public List<UserProfileEntry> deserialize(final JsonElement json, final Type typeOfT,
                                              final JsonDeserializationContext context) {
        final List<UserProfileEntry> result = new ArrayList<UserProfileEntry>();

        if (json.isJsonArray()) {
            for (final JsonElement entry : json.getAsJsonArray()) {
                result.add((UserProfileEntry) context.deserialize(entry, UserProfileEntry.class));
            }
        } else if (json.isJsonObject()) {
            result.add((UserProfileEntry) context.deserialize(json, UserProfileEntry.class));
        } else {
            // Any other shape, such as a string or a number, fails; the message names the
            // JsonElement class, for example JsonPrimitive.
            throw new RuntimeException("Unexpected JSON type: " + json.getClass());
        }

        return result;
    }
}
