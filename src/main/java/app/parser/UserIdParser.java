/*
 * Reads server replies made of valor, descripcion and iduser. getUserId returns iduser when valor
 * is 1. getAvisoId pulls a numeric notice id out of descripcion, or returns -1 for one specific
 * error message.
 */
package app.parser;

import org.json.JSONObject;
import org.json.JSONException;

public class UserIdParser {

    private String json;

    public UserIdParser(final String jsonString) {
        this.json = jsonString;
    }

    /**
     * valor and descripcion are both required, and getInt or getString throw JSONException when
     * they are missing. The result is null unless valor is 1 and iduser is present.
     */
    public String getUserId() throws JSONException {
        String resultado = null;
        if ((json != null) && (json.length() > 0)) {
            final JSONObject jUserId = new JSONObject(json);
            final int valor = jUserId.getInt("valor");
            final String descripcion = jUserId.getString("descripcion");

            if (valor == 1) {
                if (jUserId.has("iduser")) {
                    resultado = jUserId.getString("iduser");
                }
            }

        }

        return resultado;
    }

    public Long getAvisoId() throws JSONException {
        Long resultado = null;
        if ((json != null) && (json.length() > 0)) {
            final JSONObject jAvisoId = new JSONObject(json);
            // Unlike getUserId, this reads with opt methods, so a missing valor reads as 0 and a
            // missing descripcion reads as "".
            final int valor = jAvisoId.optInt("valor");
            final String descripcion = jAvisoId.optString("descripcion");

            if ((valor == 1) && (!android.text.TextUtils.isEmpty(descripcion))) {
                // The id may come with a one character prefix
                if (android.text.TextUtils.isDigitsOnly(descripcion)) {
                    resultado = new Long(descripcion);
                } else {
                    // Drops only the first character. For example, "A123" gives 123, while "AB12"
                    // leaves "B12", which is not all digits, so the result is null.
                    String substring = descripcion.substring(1);
                    if (!android.text.TextUtils.isEmpty(substring) && android.text.TextUtils.isDigitsOnly(substring)) {
                        resultado = new Long(substring);
                    }
                }

            } else if ((valor == 0) && (!android.text.TextUtils.isEmpty(descripcion)) && (descripcion.equals("Error aviso anterior a 8 horas"))) {
                // -1 marks that one error text. Any other failure returns null.
                resultado = new Long(-1);
            }

        }

        return resultado;

    }
}
