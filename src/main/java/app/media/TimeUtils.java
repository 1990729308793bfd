/*
 * Time-of-day and day-count helpers. The window checks format a time and parse it back with an H:m
 * or HH:mm:ss pattern, so only the time of day of each Date takes part in comparisons.
 * isBeforeCutoff takes its upper bound from the schedule stored by AppDataManager.
 */
package app.media;

import app.download.AppDataManager;

import es.eltara.metroandroid.EltaRaActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class TimeUtils {
    /**
     * Truncates the millisecond difference to whole days, adds 1 and clamps negatives to 0: 36
     * hours apart gives 2, the same instant gives 1, and three days backwards gives 0.
     */
    public static long daysBetween(Date first, Date second) {
        long result = second.getTime() - first.getTime();

        result = TimeUnit.DAYS.convert(result, TimeUnit.MILLISECONDS) + 1;
        if (result < 0) {
            result = 0;
        }

        return result;
    }

    private static Date now() {
        return Calendar.getInstance().getTime();
    }

    public static Date today() {
        return currentDate(true);
    }

    public static Date currentDate(boolean includeTime) {
        return now();
    }

    /**
     * Returns the stored schedule string as held by AppDataManager; isBeforeCutoff substitutes a
     * default when it is null.
     */
    public static String getStoredSchedule(EltaRaActivity activity) {
        AppDataManager manager = AppDataManager.getInstance(activity);
        String horarioSt = manager.getSchedule();

        return horarioSt;
    }

    /**
     * True only for times strictly after 1:30 and strictly before 6:00; both endpoints are
     * excluded.
     */
    public static boolean isEarlyMorning(Date dateToCheck) {
        SimpleDateFormat sdf = new SimpleDateFormat("H:m", Locale.getDefault());
        boolean result = false;
        Date lImba = null;
        Date uImba = null;
        Date today = null;
        try {
            lImba = sdf.parse("6:00");
            uImba = sdf.parse("1:30");
            today = sdf.parse(sdf.format(dateToCheck));
            if ((today.compareTo(lImba) < 0) && (today.compareTo(uImba) > 0)) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isWithinNow(String initialTime, String finalTime) {
        DateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        String now = simpleDateFormat.format(Calendar.getInstance().getTime());
        return isTimeInRange(initialTime, finalTime, now);
    }

    /**
     * Null bounds or a parse failure leave the result true. When the final time is earlier than
     * the initial one, the range wraps past midnight: with 22:00:00 to 02:00:00, 23:00:00 and
     * 01:00:00 are inside and 03:00:00 is outside. Otherwise both ends are inclusive.
     */
    public static boolean isTimeInRange(String initialTime, String finalTime, String currentTime) {
        boolean valid = true;
        if ((finalTime != null) && (initialTime != null)) {
            DateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            try {
                Date inTime = simpleDateFormat.parse(initialTime);
                Date finTime = simpleDateFormat.parse(finalTime);
                Date now = simpleDateFormat.parse(currentTime);
                if (finTime.compareTo(inTime) < 0) {
                    if (now.compareTo(inTime) >= 0) {
                        valid = true;
                    } else {
                        Date finTimeResolved = new Date(finTime.getTime() + 24 * 60 * 60 * 1000);
                        Date nowResolved = new Date(now.getTime() + 24 * 60 * 60 * 1000);
                        if (finTimeResolved.compareTo(nowResolved) < 0) {
                            valid = false;
                        }
                    }
                } else {
                    if ((inTime.compareTo(now) <= 0) && (finTime.compareTo(now) >= 0)) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return valid;
    }

    /**
     * True when the time of day lies from 6:00 to the stored schedule time, both inclusive; with
     * no stored schedule the bound is 6:15.
     */
    public static boolean isBeforeCutoff(EltaRaActivity activity, Date dateToCheck) {
        SimpleDateFormat sdf = new SimpleDateFormat("H:m", Locale.getDefault());
        Date lImba = null;
        Date uImba = null;
        Date today = null;
        boolean result = false;
        String horarioSt = getStoredSchedule(activity);
        if (horarioSt == null) {
            horarioSt = "6:15";
        }
        try {
            lImba = sdf.parse("6:00");
            uImba = sdf.parse(horarioSt);
            today = sdf.parse(sdf.format(dateToCheck));
            if ((today.compareTo(lImba) >= 0) && (today.compareTo(uImba) <= 0)) {
                result = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }
}
