/*
 * Static comparisons between Calendar values. after and before rank times within a week by day of
 * week, hour and minute, ignoring the actual date. equals, equalYMD and beforeYMD look only at
 * year, month and day of month.
 */
package ins.luk.projecttimetable.db.helper;

import android.util.Log;

import java.util.Calendar;

public class DateHelper {


    /**
     * Checks day of week first, then hour, then minute; seconds are ignored, so two times within
     * the same minute give false.
     */
    public static boolean after(Calendar d1, Calendar d2) {
        if (d1.get(Calendar.DAY_OF_WEEK) > d2.get(Calendar.DAY_OF_WEEK)) {
            return true;
        }
        if (d1.get(Calendar.DAY_OF_WEEK) == d2.get(Calendar.DAY_OF_WEEK)) {
            if (d1.get(Calendar.HOUR_OF_DAY) > d2.get(Calendar.HOUR_OF_DAY)) return true;
            else if (d1.get(Calendar.HOUR_OF_DAY) == d2.get(Calendar.HOUR_OF_DAY)) {
                // same hour
                return (d1.get(Calendar.MINUTE) > d2.get(Calendar.MINUTE));
            }
        }
        return false;
    }

    /**
     * Mirror of after with the comparisons reversed; equal times give false.
     */
    public static boolean before(Calendar d1, Calendar d2) {
        if (d1.get(Calendar.DAY_OF_WEEK) < d2.get(Calendar.DAY_OF_WEEK)) {
            return true;
        }

        if (d1.get(Calendar.DAY_OF_WEEK) == d2.get(Calendar.DAY_OF_WEEK)) {
            // Logged only when both days of week match, just before the hour comparison.
            Log.e("DateHelper:", "it was here: " + d1.get(Calendar.HOUR_OF_DAY) + "<" + d2.get(Calendar.HOUR_OF_DAY));
            if (d1.get(Calendar.HOUR_OF_DAY) < d2.get(Calendar.HOUR_OF_DAY)) {
                return true;
            } else if (d1.get(Calendar.HOUR_OF_DAY) == d2.get(Calendar.HOUR_OF_DAY)) {
                // same hour
                return (d1.get(Calendar.MINUTE) < d2.get(Calendar.MINUTE));
            }
        }
        return false;
    }

    /**
     * Same test as equalYMD: time of day is not compared.
     */
    public static boolean equals(Calendar d1, Calendar d2) {
        return (d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR) &&
                d1.get(Calendar.MONTH) == d2.get(Calendar.MONTH) &&
                d1.get(Calendar.DAY_OF_MONTH) == d2.get(Calendar.DAY_OF_MONTH));
    }

    /* ignoring hmss */
    public static boolean beforeYMD(Calendar d1, Calendar d2) {
        // Also true when both dates are the same day, because the last test uses <=; for example
        // day 5 against day 5 of the same month and year gives true.
        return ((d1.get(Calendar.YEAR) < d2.get(Calendar.YEAR)) ||
                (d1.get(Calendar.YEAR) == d2.get(Calendar.YEAR) && ((d1.get(Calendar.MONTH) < d2.get(Calendar.MONTH)) ||
                        (d1.get(Calendar.MONTH) == d2.get(Calendar.MONTH) && d1.get(Calendar.DAY_OF_MONTH) <= d2.get(Calendar.DAY_OF_MONTH)))));
    }


    public static boolean equalYMD(Calendar c1, Calendar c2) {
        return (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH) &&
                c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH));
    }
}
