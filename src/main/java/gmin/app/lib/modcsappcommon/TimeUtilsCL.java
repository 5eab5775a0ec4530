/*
 * Formats hours, minutes, seconds, calendar dates, weekday names, month names and durations as
 * display strings, and applies text styles to dialog views. Every time formatter goes through
 * toTimeStr. On each call, toTimeStr asks isTimeFormat24 for the device's 12/24-hour setting, so
 * the output follows that setting without caching it. In 12-hour mode each time string ends in a
 * two-character marker: " p" for afternoon, or two spaces for morning.
 * calendarObjToDateTimeSecString relies on that fixed width to put the seconds in before the
 * marker.
 */
package gmin.app.lib.modcsappcommon;

import android.app.Dialog;
import android.content.Context;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class TimeUtilsCL {

    /**
     * Reads the system TIME_12_24 setting, and any stored value other than 12 counts as 24-hour.
     * When the setting has never been written, getInt throws SettingNotFoundException and 24-hour
     * format is assumed.
     */
    public
    static boolean isTimeFormat24(Context context) {


        boolean time24hourformat;
        try {
            time24hourformat = Settings.System.getInt(context.getContentResolver(), Settings.System.TIME_12_24) != 12;
        } catch (Settings.SettingNotFoundException e) {
            time24hourformat = true;
        }

        return time24hourformat;
    }

    //assume here minute from 0 to 59
    public static
    String toTimeStr(Context context, int hour, int minute) {
        String result = "";
        String padding = "";
        String am_pm = "";
        boolean time24hourformat = isTimeFormat24(context);

        // Only the minutes get a leading zero; the hour is never padded. In 24-hour mode hour 9,
        // minute 5 gives "9:05" and hour 14, minute 30 gives "14:30".
        if (minute < 10) {
            padding = "0";
        }

        if (time24hourformat) {
            result = hour + ":" + padding + minute;
        } else {
            // The hour and minute go into a Calendar for the current day so that Calendar.HOUR and
            // AM_PM can work out the 12-hour parts. Hour 14, minute 5 gives "2:05 p", and hour 0,
            // minute 5 gives "12:05" followed by two spaces.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            String hr = "";
            // Calendar.HOUR reports noon and midnight as 0, so "12" is shown for them instead.
            if (0 != hour % 12) {
                hr = "" + cal.get(Calendar.HOUR) + ":";
            } else {
                hr = "12:";
            }

            result = hr + padding + minute;

            // AM_PM is 0 for hours 0 to 11.
            if (0 == cal.get(Calendar.AM_PM)) {
                am_pm = "  "; //size as for 'p'
            } else {
                am_pm = " p";
            }
            result += am_pm;
        }

        return result;
    }

    public static
    String calendarObjToTimeString(Context context, Calendar cal) {
        return toTimeStr(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
    }

    public static
    String calendarObjToDateString(Context context, Calendar cal) {
        // The day of month is not padded and is followed by the month name abbreviated in the
        // default locale and the four-digit year, separated by single spaces.
        return String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal);
    }

    public static
    String calendarObjToDateNoYearString(Context context, Calendar cal) {
        return String.format(Locale.getDefault(), "%te %tb", cal, cal);
    }


    public static
    String calendarObjToDateTimeString(Context context, Calendar cal) {
        String retval = "";
        // The date is followed by two spaces and then toTimeStr's time, which already carries the
        // 12- or 24-hour form and any AM/PM marker.
        boolean time24hourformat = isTimeFormat24(context);

        if (time24hourformat) {
            retval = String.format(Locale.getDefault(), "%te %tb %tY  ", cal, cal, cal)
                    + toTimeStr(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        } else { // AM/PM format
            //assume 0 - am, 1 - pm
            if (0 == cal.get(Calendar.AM_PM)) {
                retval = String.format(Locale.getDefault(), "%te %tb %tY  ", cal, cal, cal)
                        + toTimeStr(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            } else {
                retval = String.format(Locale.getDefault(), "%te %tb %tY  ", cal, cal, cal)
                        + toTimeStr(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            }
        }


        return retval;
    }

    public static
    String calendarObjToDateTimeSecString(Context context, Calendar cal) {
        boolean time24hourformat = isTimeFormat24(context);
        // Pads the seconds to two digits, so 7 becomes "07". They follow the minutes after a
        // colon, before the AM/PM marker.
        String secSt = "" + cal.get(Calendar.SECOND);
        if (1 == secSt.length()) {
            secSt = "0" + secSt;
        }
        // In 12-hour mode the last two characters of timeSt are the AM/PM marker. They are cut
        // off, ":ss" is appended and the marker is put back, so 14:05:07 becomes "2:05:07 p" after
        // the date. In 24-hour mode the same time gives "14:05:07".
        String timeSt = toTimeStr(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

        if (time24hourformat) {
            return String.format(Locale.getDefault(), "%te %tb %tY  ", cal, cal, cal)
                    + timeSt + ":" + secSt;

        } else { // AM/PM format
            //assume 0 - am, 1 - pm
            if (0 == cal.get(Calendar.AM_PM)) {
                return String.format(Locale.getDefault(), "%te %tb %tY  ", cal, cal, cal)
                        + timeSt.substring(0, timeSt.length() - 2) + ":" + secSt + "  ";

            } else {
                return String.format(Locale.getDefault(), "%te %tb %tY  ", cal, cal, cal)
                        + timeSt.substring(0, timeSt.length() - 2) + ":" + secSt + " p";
            }
        }
    }

    //input: number minutes
    //output such as "1 hour 49 min" or "49 min" or "2 hours"
    public static
    String getDurationAsText(Context context, int minutes) {
        // The result starts as a single space, so 0 or any negative number returns just " ", and
        // values under 60 begin with that space: 49 gives " 49 " plus the minutes unit. For 109
        // the space is replaced by "1 " plus the hours unit, and then " 49 " plus the minutes unit
        // follows. For 120 the result is "2 " plus the hours unit, with no minutes part.
        String result = " ";
        if (minutes >= 60) {
            result = minutes / 60 + " " + context.getString(R.string.text_unit_hours);
        }

        if (0 < (minutes % 60)) {
            if (minutes > 60) {
                result += " ";
            }
            result += (minutes % 60) + " " + context.getString(R.string.text_unit_minutes);
        }

        return result;
    }

    public static String getRawMonthName(Calendar cal) {
        // The "MMM" pattern yields the abbreviated month name for the default locale. Only its
        // first letter is upper-cased, and a one-character name is returned unchanged.
        String rawString = (String) DateFormat.format("MMM", cal);
        if(rawString.length() > 1)
            rawString = rawString.substring(0, 1).toUpperCase(Locale.getDefault()) + rawString.substring(1); // First letter capitalized
        return rawString;
    }

    /**
     * %ta yields the locale's abbreviated weekday name. The result keeps at most its first two
     * letters, the first upper-cased and the second lower-cased, so an English Monday gives "Mo".
     */
    public static
    String getDayAbbrev(Context ctx, Calendar calObj) {
        // Firstly, letter capitalized as Sat,Mon, Sun...
        String retVal = String.format(Locale.getDefault(), "%ta", calObj, calObj).substring(0, 1).toUpperCase();
        // Secondly, where appropriate, add second letter in lower case to produce abbreviates as 'Sun, Tue'
        if (String.format(Locale.getDefault(), "%ta", calObj, calObj).length() > 1)
            retVal += String.format(Locale.getDefault(), "%ta", calObj, calObj).substring(1, 2).toLowerCase();
        return retVal;

    }

    /**
     * Returns without change when the dialog has no view with the platform title id; otherwise
     * that title gets dialog_menu_item_style.
     */
    public static
    void adjustDialogFont(Dialog dialog) {

        if (dialog.findViewById(android.R.id.title) == null) {
            // No title available in dialog
            return;
        }

        TextView dialogTitle = dialog.findViewById(android.R.id.title);
        dialogTitle.setTextAppearance(R.style.dialog_menu_item_style);
    }

    public static void adjustDialogBtnFont(Context context, Button btn, int style) {

        btn.setTextAppearance(style);
    }

    public static void adjustDialogTextViewFont(Context context, TextView tv, int style) {

        tv.setTextAppearance(style);
    }

}
