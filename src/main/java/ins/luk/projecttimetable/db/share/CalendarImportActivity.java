/*
 * Reads events from the Android calendar provider that start inside a given day range and belong
 * to one chosen calendar, and stores them either as weekly timetable events or as holidays through
 * DatabaseHelper. onCreate takes the mode and the range from the intent and reads the matching
 * calendar id from the default shared preferences. onStart queries the provider, converts every
 * cursor row into a row of strings in all, writes each row to the database and then finishes.
 * onDestroy closes the database helper and shows a toast. The fields which, calendarId, dateRange,
 * all and dbh carry this state between the lifecycle calls.
 */
package ins.luk.projecttimetable.db.share;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Holiday;
import ins.luk.projecttimetable.ui.BaseActivity;

import java.util.Calendar;

/**
 * Activity that imports the events from android calendar.
 * Events are saved in an internal database
 */

public class CalendarImportActivity extends BaseActivity {

    private DatabaseHelper dbh;
    /**
     * One row per cursor row: 9 columns in event mode, 3 in holiday mode; a row whose first column
     * stays null is skipped when stored.
     */
    private String[][] all;

    private int calendarId = 0;
    /**
     * Six values read by position: start day, month, year, then end day, month, year; the months
     * go unchanged into Calendar.set, which counts them from 0.
     */
    private int[] dateRange;

    /**
     * 1 imports timetable events, 2 imports holidays; it also picks the projection, the row width
     * and the add method used in onStart.
     */
    private int which = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry a "Cal" string and a "range" int array; any "Cal" value other than
        // "holi" selects event mode.
        which = (getIntent().getExtras().getString("Cal").equals("holi")) ? 2 : 1;
        dateRange = getIntent().getExtras().getIntArray("range");
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Each mode reads its own saved calendar id, falling back to 0 when none is stored; which
        // is only ever 1 or 2 here, so the default branch never runs.
        switch (which) {
            case 1:
                calendarId = sp.getInt("Cal", 0);
                break;
            case 2:
                calendarId = sp.getInt("Cal_Holi", 0);
                break;
            default:
                calendarId = sp.getInt("Cal", 0);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();


        Cursor c = null;

        Calendar startTime = Calendar.getInstance();
        // Calendar.set with five arguments sets 00:00 but keeps the seconds and milliseconds of
        // the current time from getInstance.
        startTime.set(dateRange[2], dateRange[1], dateRange[0], 0, 0);

        Calendar endTime = Calendar.getInstance();
        endTime.set(dateRange[5], dateRange[4], dateRange[3], 0, 0);
        // Keeps events of the chosen calendar whose start lies between the two midnights; the end
        // day only counts at 00:00, so an event at 10:00 on the end day is left out.
        String selection = "((" + " dtstart >= " + startTime.getTimeInMillis() + " ) AND ( calendar_id" + " = " + calendarId + " ) AND (" + " dtstart <= " + endTime.getTimeInMillis() + " ))";

        switch (which) {
            case 1:
                // Columns are later read by index: 1 title, 2 description, 3 start, 4 end, 5
                // location.
                c = getContentResolver().query(Uri
                        .parse("content://com.android.calendar/events"), new String[]{"_id", "title", "description", "dtstart", "dtend", "eventLocation"}, selection, null, null);

                all = new String[c.getCount()][9];
                break;
            case 2:
                // In this projection the start is at index 2 and the end at index 3.
                c = getContentResolver().query(Uri
                        .parse("content://com.android.calendar/events"), new String[]{"_id", "title", "dtstart", "dtend"}, selection, null, null);
                all = new String[c.getCount()][3];
                break;
            default:
                break;
        }
        if (c != null) {
            Log.e("CalendarImport", "Count " + c.getCount());

            // The helper is created only when a cursor exists; onDestroy closes it.
            dbh = new DatabaseHelper(this);
            if (c.moveToFirst()) {

                // i follows the cursor position, so all[i] always matches the current row; it also
                // advances for skipped rows.
                int i = 0;
                do {

                    Calendar s = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    // Titles that are null or a single character are skipped; their row keeps null
                    // in column 0, so the add methods ignore it.
                    if (c.getString(1) != null && c.getString(1).length() > 1) {
                        all[i][0] = c.getString(1);


                        switch (which) {
                            case 1:
                                s.setTimeInMillis(c.getLong(3));
                                end.setTimeInMillis(c.getLong(4));
                                // Short term: the first three characters, or the first character
                                // alone for a two-character title, e.g. "Math" gives "Mat" and
                                // "PE" gives "P".
                                all[i][1] = "" + ((c.getString(1).length() > 2) ? c.getString(1).substring(0, 3) : c.getString(1).charAt(0));
                                // Indexed by DAY_OF_WEEK, which runs from 1 (Sunday) to 7
                                // (Saturday).
                                all[i][2] = getAllDays(getResources(), false)[s.get(Calendar.DAY_OF_WEEK)];
                                // The hour is not padded and the minute is padded by checkMin, so
                                // 9 h 5 min gives "9:05".
                                all[i][3] = s.get(Calendar.HOUR_OF_DAY) + ":" + checkMin(s.get(Calendar.MINUTE));
                                all[i][4] = end.get(Calendar.HOUR_OF_DAY) + ":" + checkMin(end.get(Calendar.MINUTE));
                                all[i][5] = c.getString(5);
                                all[i][6] = "";
                                all[i][7] = c.getString(2);
                                all[i][8] = "#5677fc";
                                Log.e("CalendarImport", all[i][0] + " " + all[i][2] + ", " + all[i][3] + " - " + all[i][4]);
                                break;
                            case 2:
                                Calendar n = Calendar.getInstance();
                                s.setTimeInMillis(c.getLong(2));
                                end.setTimeInMillis(c.getLong(3));
                                // A holiday is kept when it ends now or later; months get +1
                                // because Calendar counts from 0, so day 3 of month index 11 in
                                // year Y gives "3.12.Y".
                                if (!end.before(n)) {
                                    all[i][1] = "" + s.get(Calendar.DAY_OF_MONTH) + "." + (s.get(Calendar.MONTH) + 1) + "." + s.get(Calendar.YEAR);
                                    all[i][2] = "" + end.get(Calendar.DAY_OF_MONTH) + "." + (end.get(Calendar.MONTH) + 1) + "." + end.get(Calendar.YEAR);
                                } else {
                                    // a holiday that has already ended is not imported
                                    all[i][0] = null;
                                }
                                break;
                        }
                    }
                    i++;
                } while (c.moveToNext());
            }
            // The cursor is closed before writing; all the data is already held in all.
            c.close();

            // Every row is passed on, including skipped ones, which addData and addDataH drop by
            // their null check.
            for (int i = 0; i < all.length; i++) {

                switch (which) {
                    case 1:
                        addData(all[i]);
                        break;
                    case 2:
                        addDataH(all[i]);
                        break;
                }
            }
            // Finishing ends the import; onDestroy then closes the helper and shows the toast.
            finish();
        }
    }

    @Override
    public void weekChanged() {

    }

    private String checkMin(int min) {
        // Pads minutes to two digits: 0 gives "00", 5 gives "05", 30 gives "30".
        String ret = min == 0 ? "00" : (min < 10 ? "0" + min : min + "");
        return ret;
    }

    private void addData(String[] s) {
        if (s[0] != null) {

            // The arguments follow the constructor's order, not the column order of all: name,
            // day, start, end, short term, location, the empty column, description, color, then 1
            // and 0.
            dbh.createEvent(new Event(s[0], s[2], s[3], s[4], s[1], s[5], s[6], s[7], s[8], 1, 0));
        }
    }

    private void addDataH(String[] s) {
        if (s[0] != null) {

            // Name, then the start and end dates in day.month.year form.
            dbh.createHoliday(new Holiday(s[0], s[1], s[2]));

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, so the toast shows after each import run.
        dbh.close();
        Toast.makeText(this, getResources().getString(ins.luk.projecttimetable.R.string.events_imported), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

}
