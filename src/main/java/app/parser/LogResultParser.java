/*
 * Checks a log-upload reply: isOk is true only when the JSON object's "Logs" value is exactly
 * "OK". Null or empty input gives false, and malformed JSON throws JSONException.
 */
package app.parser;

import android.text.TextUtils;

import org.json.JSONObject;
import org.json.JSONException;

public class LogResultParser {

    private String json;

    public LogResultParser(final String jsonString) {
        this.json = jsonString;
    }

    public boolean isOk() throws JSONException {
        boolean resultado = false;
        if ((json != null) && (json.length() > 0)) {
            final JSONObject jLogMsg = new JSONObject(json);
            final String jItem = jLogMsg.optString("Logs");
            if ((!TextUtils.isEmpty(jItem)) && (jItem.equals("OK"))) {
                resultado = true;
            }

        }

        return resultado;
    }
}
