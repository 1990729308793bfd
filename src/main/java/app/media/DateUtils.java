/*
 * Static helpers that convert date strings between SimpleDateFormat patterns and parse day
 * boundaries and timestamp strings. They also pull a numeric id out of text, classify alert text
 * with regex resources and parse JSON. Each method builds its own formatter on every call and
 * shares no state, so the helpers can be called in any order. Failures are logged and turned into
 * null or a fallback string, except in parseStartOfDay and parseEndOfDay, which throw
 * ParseException to the caller.
 */
package app.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import es.eltara.metroandroid.R;
import es.eltara.metroandroid.modelo.alertas.MensajeAlerta.TipoAlerta;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DateUtils {
    /**
     * Formats the current instant with the given pattern, in the default locale and time zone.
     */
    public static String formatNow(String formatStr) {
        Date now = new Date();
        java.text.SimpleDateFormat formater = new java.text.SimpleDateFormat(formatStr);

        return formater.format(now);
    }

    /**
     * Returns null when the input is empty or does not parse with oldFormat; otherwise it parses
     * in the default locale and reformats through formatDate.
     */
    public static String reformatDate(String dateString, String oldFormat, String newFormat) {
        String reformatted = null;

        try {
            if (!TextUtils.isEmpty(dateString)) {
                java.text.SimpleDateFormat originalLocationFormat = new java.text.SimpleDateFormat(
                        oldFormat,
                        Locale.getDefault());
                Date originalLocationDate = originalLocationFormat.parse(dateString);
                reformatted = formatDate(originalLocationDate, newFormat);
            }
        } catch (ParseException e) {
            Log.e("es.mm.metroandroid", "Error al formatear la fecha: " + dateString);
        }

        return reformatted;
    }

    public static String formatDate(Date dateStr, String newFormat) {
        Date variable = dateStr;
        java.text.SimpleDateFormat formater = new java.text.SimpleDateFormat(newFormat);

        return formater.format(variable);
    }

    /**
     * Turns a yyyy-MM-dd string into dd-MM-yyyy. Empty or unparseable input is returned unchanged,
     * so callers get the original text back rather than null.
     */
    public static String convertIsoToDisplayDate(String dateInIsoFormat) {
        String result = dateInIsoFormat;

        try {
            if (!TextUtils.isEmpty(dateInIsoFormat)) {
                SimpleDateFormat formatOrig = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = formatOrig.parse(dateInIsoFormat);
                SimpleDateFormat formatDest = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                result = formatDest.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.e("es.mm.metroandroid", "Error al formatear la fecha: " + dateInIsoFormat);
        }

        return result;
    }

    /**
     * Parses a dd/MM/yyyy day and moves it to 23:59:59.999 in the default time zone, the last
     * millisecond of that day, so it can serve as an inclusive upper bound; unparseable input
     * throws ParseException.
     */
    public static Date parseEndOfDay(String dateStr)  throws ParseException {
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date date = (Date)formatter.parse(dateStr);

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTime();
    }

    /**
     * Parses a timestamp with milliseconds and a zone suffix, pattern yyyy-MM-dd'T'HH:mm:ss.SSSz,
     * in a Spanish locale; empty or unparseable input gives null.
     */
    public static Date parseIsoDate(String dateStr, String format) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz", new Locale("es","ES"));
        Date date = null;
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                date = formatter.parse(dateStr);
            } catch (ParseException e) {
                Log.e("es.mm.metroandroid", "Imposible parsear la fecha: " + dateStr);
            }
        }

        return date;
    }

    /**
     * Counterpart of parseEndOfDay: returns midnight at the start of the given day, usable as an
     * inclusive lower bound.
     */
    public static Date parseStartOfDay(String dateStr)  throws ParseException {
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date date = formatter.parse(dateStr);

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    /**
     * Reformats a full timestamp to dd-MM-yyyy. If parsing fails it keeps the text before the
     * first 'T', which for an ISO-like string is its date part still in year-month-day order; a
     * string without 'T' comes back whole.
     */
    public static String isoToDisplayDate(String isoDate) {
        String isoData = isoDate;
        String[] dateComponents = null;
        try {
            java.text.SimpleDateFormat originalLocationFormat = new java.text.SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSz",
                    Locale.getDefault());
            Date originalLocationDate = originalLocationFormat.parse(isoData);
            SimpleDateFormat formatDest = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            isoData = formatDest.format(originalLocationDate);
        } catch (ParseException e) {
            e.printStackTrace();
            dateComponents = isoData.split("T", 2);
            isoData = dateComponents[0];
        }

        return isoData;
    }

    /**
     * Returns the first run of digits, keeping a single 't' just before it as a prefix, or null if
     * there are no digits: "line t12b" gives "t12", "item45" gives "45".
     */
    public static String extractNumericId(String str) {
        Pattern p = Pattern.compile("t?\\d+");
        Matcher m = p.matcher(str);
        String result = null;
        if (m.find()) {
            result = m.group(0);
        }

        return result;
    }

    /**
     * The three patterns come from string resources and are tried in the order registered,
     * resolved, not applicable; the first one that finds a match anywhere in the text decides, and
     * null means none matched.
     */
    public static TipoAlerta classifyAlert(Context context, String info) {
        TipoAlerta result = null;

        Pattern r = Pattern.compile(context.getString(R.string.regex_pattern_status_registered));
        Pattern r2 = Pattern.compile(context.getString(R.string.regex_pattern_status_resolved));
        Pattern r3 = Pattern.compile(context.getString(R.string.regex_pattern_status_not_applicable));
        if (r.matcher(info).find()) {
            result = TipoAlerta.aviso_registrado;
        } else {
            if (r2.matcher(info).find()) {
                result = TipoAlerta.aviso_resuelto;
            } else {
                if (r3.matcher(info).find()) {
                    result = TipoAlerta.aviso_no_procede;
                }
            }
        }

        return result;
    }

    /**
     * Parses the argument as JSON object text; malformed text is logged and yields null.
     */
    public static JSONObject parseRecord(String xpath) {
        JSONObject result = null;
        try {
            result = new JSONObject(xpath);
        } catch (JSONException e) {
            Log.e("es.mm.metroandroid", e.getMessage());
        }

        return result;
    }


}
