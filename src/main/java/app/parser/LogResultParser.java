package app.parser;

import android.text.TextUtils;

import app.json.JsonMap;
import app.json.ParseException2;

public class LogResultParser {

    private String json;

    public LogResultParser(final String jsonString) {
        this.json = jsonString;
    }

    /**
     * True only when Logs is exactly "OK", compared case-sensitively. Empty or absent json gives
     * false.
     */
    public boolean isOk() throws ParseException2 {
        boolean resultado = false;
        if ((json != null) && (json.length() > 0)) {
            final JsonMap jLogMsg = new JsonMap(json);
            final String jItem = jLogMsg.optString("Logs");
            if ((!TextUtils.isEmpty(jItem)) && (jItem.equals("OK"))) {
                resultado = true;
            }

        }

        return resultado;
    }
}
