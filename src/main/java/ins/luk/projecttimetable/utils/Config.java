package ins.luk.projecttimetable.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * App-wide constants and small conversions. Day tables here are indexed like
 * Calendar.DAY_OF_WEEK: index 0 is a placeholder, Sunday is 1 and Saturday is 7.
 */
public class Config {

    /**
     * English day names, used until BaseActivity.setDays replaces BaseActivity.ALL_DAYS with the
     * names from R.array.all_days. Never null, so code that runs before setDays (widgets) still
     * finds a table.
     */
    public static String[] ALL_DAYS = {"", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday",
            "Friday", "Saturday"};

    /**
     * 1-based week picked in the week dialog.
     */
    public static int SELECTED_WEEK = 1;

    /**
     * Converts density-independent pixels to whole pixels, rounded.
     */
    public static int getPx(int dp, Resources res) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                res.getDisplayMetrics()));
    }

    /**
     * Takes the 7 names of R.array.all_days (Sunday first) and returns 8 entries with "" at 0, so
     * that a name's index equals its Calendar.DAY_OF_WEEK: {"", Sunday, Monday, ..., Saturday}.
     */
    public static String[] formatDaysSA(String[] allDays) {
        String[] ret = new String[allDays.length + 1];
        ret[0] = "";
        System.arraycopy(allDays, 0, ret, 1, allDays.length);
        return ret;
    }
}
