/*
 * Robolectric tests drive the app from its start screen through its own views to cover holidays:
 * creating them from three entry points, the Holidays screen's header and list with deletion, a
 * holiday's effect on the overview card, auto-mute alarms and week counting, and importing lessons
 * and holidays from a calendar content provider. The provider is backed by an in-memory SQLite
 * database and must be registered before the app starts. Dates in expected strings come from at()
 * and dmy(), which offset today's midnight by a day count and format it without zero padding. Each
 * UI step is followed by idle() so work posted to the main looper runs before the next assertion.
 */
package ins.luk.projecttimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v14.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Holiday;
import ins.luk.projecttimetable.ui.CreateHolidayActivity;
import ins.luk.projecttimetable.ui.HolidayActivity;
import ins.luk.projecttimetable.ui.Fragments.HolidayFragment;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;

/**
 * Holidays (issue 6): create, the Holidays screen, what a holiday changes, and the import of lessons
 * and holidays from the device calendar, each from the app's start as a user goes.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayJobsTest {

    @Test
    public void createHolidayFromTheFabAndTheMenu() {
        // Drawer row 5 is the Holidays screen, as the second test asserts through its
        // HolidayActivity check.
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        Activity holidays = AppStartTest.clickDrawerRow(overview, 5);
        holidays.findViewById(R.id.fab).performClick();
        Activity create = AppStartTest.follow(holidays);
        assertTrue(create instanceof CreateHolidayActivity);
        // Days 3 and 9 are offsets from today, so the stored row must read name|dmy(3)|dmy(9) in
        // the same d.M.yyyy form the date pickers write.
        enterHoliday(create, "Autumn break", 3, 9);
        assertEquals(Arrays.asList("Autumn break|" + dmy(3) + "|" + dmy(9)), holidayRows(create));
        assertTrue(create.isFinishing());

        // the overview's FAB menu: lesson, task, holiday
        overview.findViewById(R.id.fab).performClick();
        // The first child of rec_multi_fabs holds the entries in the order lesson, task, holiday,
        // so index 2 is the holiday entry, and its first child is the view that gets clicked.
        ViewGroup entries = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.rec_multi_fabs)).getChildAt(0);
        ((ViewGroup) entries.getChildAt(2)).getChildAt(0).performClick();
        assertTrue(AppStartTest.follow(overview) instanceof CreateHolidayActivity);

        // the Week grid's menu
        Activity week = AppStartTest.clickDrawerRow(overview, 2);
        // The menu item is passed straight to onOptionsItemSelected rather than clicked, so only
        // the activity's handling of menu_create_holiday is exercised.
        week.onOptionsItemSelected(((Toolbar) week.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.menu_create_holiday));
        assertTrue(AppStartTest.follow(week) instanceof CreateHolidayActivity);
    }

    @Test
    public void holidaysScreenShowsCurrentAndComingHolidaysAndDeletes() {
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        // Created out of start order; "Ended" lies wholly in the past (-9 to -3) and must not
        // appear in the list.
        createHoliday(overview, "Ended", -9, -3);
        createHoliday(overview, "Next", 20, 25);
        createHoliday(overview, "Now", -2, 2);
        Activity holidays = AppStartTest.clickDrawerRow(overview, 5);
        assertTrue(holidays instanceof HolidayActivity);
        // Exactly one header view sits in the container; it shows "Now" because that holiday
        // started on day -2 and has not yet ended.
        assertEquals(1, ((ViewGroup) holidays.findViewById(R.id.container)).getChildCount());
        assertEquals("Now", text(holidays, R.id.session_title));
        assertEquals(dmy(-2) + " - " + dmy(2), text(holidays, R.id.session_subtitle));
        ListView list = holidays.findViewById(R.id.list);
        // as laid out on the screen, below the header
        assertTrue(list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.rec_next_del).isShown());
        assertEquals(Arrays.asList("Now", "Next"), listTitles(list));

        // Deleting "Now" moves the header to "Next"; the raw table still holds two rows, "Ended"
        // and "Next", because holidayRows does not filter out ended holidays.
        list.getChildAt(0).findViewById(R.id.rec_next_del).performClick();
        assertEquals(Arrays.asList("Next"), listTitles(list));
        assertEquals("Next", text(holidays, R.id.session_title));
        assertEquals(2, holidayRows(holidays).size());
        assertFalse(holidayRows(holidays).toString().contains("Now"));

        // back from its FAB's create screen, the screen shows the new one
        holidays.findViewById(R.id.fab).performClick();
        enterHoliday(AppStartTest.follow(holidays), "Later", 40, 44);
        // Resuming by hand mimics coming back from the create screen; the test expects the list to
        // be rebuilt on resume, with "Next" (day 20) ahead of "Later" (day 40).
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(holidays);
        idle();
        assertEquals(1, ((ViewGroup) holidays.findViewById(R.id.container)).getChildCount());
        assertEquals(Arrays.asList("Next", "Later"), listTitles((ListView) holidays.findViewById(R.id.list)));

        // All deleted, then reInit with new ones: the list shows again and follows the current one.
        list = holidays.findViewById(R.id.list);
        list.getChildAt(0).findViewById(R.id.rec_next_del).performClick();
        listTitles(list);
        list.getChildAt(0).findViewById(R.id.rec_next_del).performClick();
        HolidayFragment f = (HolidayFragment) holidays.getFragmentManager().findFragmentByTag("holi_frag");
        DatabaseHelper dbh = new DatabaseHelper(holidays);
        // Rows inserted straight into the database are not seen by the fragment until reInit
        // reloads them.
        dbh.createHoliday(holiday("Soon", -2, 1));
        f.reInit();
        // After every row was deleted, one new holiday is enough to make the list visible again.
        assertEquals(View.VISIBLE, list.getVisibility());
        dbh.createHoliday(holiday("Now", -1, 3));
        dbh.close();
        f.reInit();
        // Ordered by start: "Soon" (day -2) before "Now" (day -1); "Now" is current as the later
        // started one, so deleting it leaves "Soon" in the header.
        assertEquals(Arrays.asList("Soon", "Now"), listTitles(list));
        list.getChildAt(1).findViewById(R.id.rec_next_del).performClick();
        assertEquals("Soon", text(holidays, R.id.session_title));
    }

    @Test
    public void duringAHolidayTheOverviewShowsItMuteWaitsAndTheWeekSkipsIt() {
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        DatabaseHelper dbh = new DatabaseHelper(overview);
        // The lesson starts 30 minutes from now on the weekday of that moment; all_days is indexed
        // by DAY_OF_WEEK - 1, so Sunday (1) maps to index 0.
        Calendar in = Calendar.getInstance();
        in.add(Calendar.MINUTE, 30);
        dbh.createEvent(new Event("Maths", overview.getResources().getStringArray(R.array.all_days)
                [in.get(Calendar.DAY_OF_WEEK) - 1], String.format("%d:%02d", in.get(Calendar.HOUR_OF_DAY),
                in.get(Calendar.MINUTE)), "23:59", "Mat", "", "", "", "#5677fc", 1, 0));
        dbh.close();
        // A holiday from today to day +2 covers the lesson's start.
        createHoliday(overview, "Short break", 0, 2);

        // A fresh start is needed so the overview card reflects the holiday saved through the
        // other activity.
        Activity again = AppStartTest.startApp();
        assertEquals("Short break", text(again, R.id.card_title));
        assertEquals(dmy(0) + " - " + dmy(2), text(again, R.id.card_text));
        assertTrue(PrefUtils.isHoliday(again));
        // Settings → mute → auto mute on: no alarm for the lesson (one is set outside a holiday)
        Activity settings = AppStartTest.clickDrawerRow(again, 8);
        // settingsFragment is called again for the second lookup, so it finds whatever fragment
        // the container holds after the mute click.
        settingsFragment(settings).findPreference("pref_Mute").performClick();
        idle();
        settingsFragment(settings).findPreference("pref_auto_mute").performClick();
        assertTrue(PrefUtils.autoMute(settings));
        AlarmManager am = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        // No scheduled alarm may carry the lesson's alarm_message extra; the loop also passes when
        // no alarm is scheduled at all.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            assertFalse(shadowOf(alarm.operation).getSavedIntent().hasExtra("alarm_message"));
        }

        // auto week: semester started two weeks before this one; last week was all holiday
        Calendar now = Calendar.getInstance();
        // Days back to the start of this week; the + 7 keeps the remainder non-negative. E.g.
        // Sunday (1) with Monday (2) as first day gives -((1 - 2 + 7) % 7) = -6.
        int thisWeek = -((now.get(Calendar.DAY_OF_WEEK) - now.getFirstDayOfWeek() + 7) % 7);
        PreferenceManager.getDefaultSharedPreferences(again).edit().putString("weeks_count", "2")
                .putBoolean("pref_auto_holi_week", true).putString("pref_sem_start", dmy(thisWeek - 14)).commit();
        // Semester start 14 days before this week's start with a two-week cycle yields week 1
        // while no holiday intervenes.
        assertEquals(1, HelpUtils.getNewCurrentWeek(again, 1, 2));
        // Last week, day thisWeek - 7 to thisWeek - 1, is fully covered, so the test expects it
        // skipped and the result to become week 2.
        createHoliday(again, "Last week", thisWeek - 7, thisWeek - 1);
        assertEquals(2, HelpUtils.getNewCurrentWeek(again, 1, 2));
    }

    @Test
    public void importLessonsFromTheCalendar() {
        // Registered before startApp so calendar queries from the app resolve to CalendarRows
        // instead of failing.
        Robolectric.setupContentProvider(CalendarRows.class, CalendarContract.AUTHORITY);
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        Activity settings = AppStartTest.clickDrawerRow(overview, 8);
        // Sunday used and placed last (day_start_with is on by default)
        ((MultiSelectListPreference) settingsFragment(settings).findPreference("selected_days")).setValues(
                new HashSet<>(Arrays.asList("Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday")));
        long school = addCalendar(settings, "School");
        // nextDay returns 1 to 7 days ahead, which keeps both lessons inside the 0..9 import range
        // used below.
        Calendar monday = nextDay(Calendar.MONDAY, 9, 0);
        Calendar wednesday = nextDay(Calendar.WEDNESDAY, 10, 15);
        // 45 minutes from Monday 9:00 becomes end time 9:45; Physics' 90 minutes from 10:15
        // becomes 11:45.
        addEvent(settings, school, "English", "Room 12", "bring book", monday, 45);
        addEvent(settings, school, "Physics", "Lab", "", wednesday, 90);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DATE, 30);
        // Day +30 falls outside the range, and "Dentist" sits in another calendar, so neither may
        // be imported.
        addEvent(settings, school, "Outside", "", "", later, 60);
        addEvent(settings, addCalendar(settings, "Private"), "Dentist", "", "", monday, 30);

        // Request code 0 is the one passed back for the lesson import's permission result.
        Activity imported = importFromSettings(settings, "pref_get_data", 0, "School", 0, 9);
        ArrayList<String> lessons = new ArrayList<>();
        DatabaseHelper dbh = new DatabaseHelper(imported);
        for (Event e : dbh.getAllEvents()) {
            lessons.add(e.getName() + "|" + e.getShorterm() + "|" + e.getDays() + "|" + e.getTime() + "|" + e.getTime2()
                    + "|" + e.getPlace() + "|" + e.getInfo());
        }
        dbh.close();
        // Sorted so the assertion does not depend on the order getAllEvents returns; the short
        // names "Eng" and "Phy" are what the test expects derived from the titles.
        java.util.Collections.sort(lessons);
        assertEquals(Arrays.asList("English|Eng|Monday|9:00|9:45|Room 12|bring book",
                "Physics|Phy|Wednesday|10:15|11:45|Lab|"), lessons);
        assertTrue(imported.isFinishing());
    }

    @Test
    public void importHolidaysFromTheCalendar() {
        Robolectric.setupContentProvider(CalendarRows.class, CalendarContract.AUTHORITY);
        Activity overview = AppStartTest.passIntro(AppStartTest.startApp());
        Activity settings = AppStartTest.clickDrawerRow(overview, 8);
        long holis = addCalendar(settings, "Holidays");
        // Seven days from day 3 at 8:00 ends on day 10 at 8:00, so the stored dates are dmy(3) and
        // dmy(10).
        addEvent(settings, holis, "Winter break", "", "", at(3, 8, 0), 7 * 24 * 60);
        // "Gone" ran from day -6 to day -3: inside the -10..9 range but already over, and the raw
        // table must not contain it.
        addEvent(settings, holis, "Gone", "", "", at(-6, 8, 0), 3 * 24 * 60);

        // Request code 1 is used for the holiday import's permission result.
        Activity imported = importFromSettings(settings, "pref_get_holidays", 1, "Holidays", -10, 9);
        assertEquals(Arrays.asList("Winter break|" + dmy(3) + "|" + dmy(10)), holidayRows(imported));
        Activity holidays = AppStartTest.clickDrawerRow(overview, 5);
        assertEquals("Winter break", text(holidays, R.id.session_title));
    }

    @Test
    public void currentHolidayIsTheLastStartedElseTheNext() {
        Holiday started = holiday("Started", -40, 3), newer = holiday("Newer", -1, 1), next = holiday("Next", 5, 9);
        // Both "Started" and "Newer" have begun; the later start, "Newer" (day -1), wins over
        // "Started" (day -40).
        assertEquals("Newer", HolidayFragment.getC(new ArrayList<>(Arrays.asList(started, newer, next))).getName());
        assertEquals("Started", HolidayFragment.getC(new ArrayList<>(Arrays.asList(started, next))).getName());
        // With nothing started, the earliest coming holiday is chosen; an empty list yields null.
        assertEquals("Next", HolidayFragment.getC(new ArrayList<>(Arrays.asList(next, holiday("Later", 30, 40)))).getName());
        assertEquals(null, HolidayFragment.getC(new ArrayList<Holiday>()));
    }

    @Test
    public void endedHolidaysDropOutAndBothDateFormsParse() {
        // A bare activity serves only as the Context for DatabaseHelper.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        DatabaseHelper dbh = new DatabaseHelper(a);
        dbh.createHoliday(holiday("Yesterday", -5, -1));
        dbh.createHoliday(holiday("Today", -5, 0));
        // Written with zero-padded dd.MM.yyyy, unlike the d.M.yyyy from dmy, to check that both
        // forms are read.
        dbh.createHoliday(new Holiday("Padded", new SimpleDateFormat("dd.MM.yyyy").format(at(4, 0, 0).getTime()),
                new SimpleDateFormat("dd.MM.yyyy").format(at(6, 0, 0).getTime())));
        dbh.createHoliday(holiday("Soon", 2, 3));
        ArrayList<String> names = new ArrayList<>();
        for (Holiday h : dbh.getAllHolidays()) {
            names.add(h.getName());
        }
        dbh.close();
        // "Yesterday" ended on day -1 and is dropped, while "Today" ends on day 0 and stays; the
        // rest follow by start date: Today (-5), Soon (2), Padded (4).
        assertEquals(Arrays.asList("Today", "Soon", "Padded"), names);
    }

    // ---- helpers ----

    /** A test stand-in for the device calendar: calendars and events tables in an in-memory database. */
    public static class CalendarRows extends ContentProvider {
        /**
         * Created in onCreate and kept for the provider's lifetime; each query and insert goes
         * through it.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that holds only what the tests insert.
            db = SQLiteDatabase.create(null);
            // Column names equal the CalendarContract column constants, so the app's projections
            // and selections run unchanged.
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, name TEXT, account_name TEXT,"
                    + " account_type TEXT, visible INTEGER)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                    + " description TEXT, dtstart INTEGER, dtend INTEGER, eventLocation TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The last path segment of Calendars.CONTENT_URI is "calendars" and of
            // Events.CONTENT_URI is "events", matching the two table names; grouping and having
            // are not supported.
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the URI so addCalendar can read it back with parseId;
            // a failed insert yields -1 there.
            return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
        }

        @Override
        public String getType(Uri uri) {
            // getType, delete and update return fixed values and change nothing, since the tests
            // only query and insert.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static long addCalendar(Context c, String name) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("account_name", "me");
        v.put("account_type", "LOCAL");
        // visible = 1 for every added calendar, so each one can be offered in the picker.
        v.put("visible", 1);
        return ContentUris.parseId(c.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v));
    }

    private static void addEvent(Context c, long calendar, String title, String place, String info, Calendar start,
                                 int minutes) {
        ContentValues v = new ContentValues();
        v.put("calendar_id", calendar);
        v.put("title", title);
        v.put("eventLocation", place);
        v.put("description", info);
        v.put("dtstart", start.getTimeInMillis());
        // The 60000L literal makes the product long; e.g. 7 * 24 * 60 minutes gives 604800000 ms.
        v.put("dtend", start.getTimeInMillis() + minutes * 60000L);
        c.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    /**
     * Settings → the import preference: permission asked and granted, calendar picked by name, range
     * from today+from to today+to, and the import screen that follows.
     */
    private static Activity importFromSettings(Activity settings, String key, int request, String calendar,
                                               int from, int to) {
        // Clicking the import preference must first request READ_CALENDAR, which the next two
        // assertions check.
        settingsFragment(settings).findPreference(key).performClick();
        idle();
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(settings).getLastRequestedPermission()
                .requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(settings).getNextStartedActivity().getAction());
        // The grant is made on the shadow application, then the result callback is invoked by hand
        // with the same request code the preference used.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        settings.onRequestPermissionsResult(request, new String[]{Manifest.permission.READ_CALENDAR},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView calendars = pick.getListView();
        // Every row whose text equals the calendar name is clicked; when no row matches, nothing
        // is picked and the range dialog is not the one expected.
        for (int i = 0; i < calendars.getCount(); i++) {
            if (calendar.equals(calendars.getItemAtPosition(i).toString())) {
                calendars.performItemClick(null, i, i);
            }
        }
        idle();
        Dialog range = ShadowDialog.getLatestDialog();
        // Both pickers span today+from to today+to; the positive button starts the import, and
        // follow returns the screen it opens.
        setPicker((DatePicker) range.findViewById(R.id.dpStartDate), at(from, 0, 0));
        setPicker((DatePicker) range.findViewById(R.id.dpEndDate), at(to, 0, 0));
        ((AlertDialog) range).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return AppStartTest.follow(settings);
    }

    private static PreferenceFragment settingsFragment(Activity settings) {
        // The settings activity keeps its PreferenceFragment in R.id.container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void setPicker(DatePicker p, Calendar c) {
        // Calendar's zero-based month matches what DatePicker.updateDate expects, so no adjustment
        // is needed.
        p.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Holidays FAB → create screen → name and both days through the date pickers → save. */
    private static void createHoliday(Activity from, String name, int first, int last) {
        Activity holidays = AppStartTest.clickDrawerRow(from, 5);
        holidays.findViewById(R.id.fab).performClick();
        // Each call opens the Holidays screen again from the given activity, so it can be made
        // from any screen with the drawer.
        enterHoliday(AppStartTest.follow(holidays), name, first, last);
    }

    private static void enterHoliday(Activity create, String name, int first, int last) {
        ((EditText) create.findViewById(R.id.adhName)).setText(name);
        // Each date is set through its own picker dialog so the view stores it exactly as a user's
        // choice would.
        pickDate(create, R.id.adhDate1, first);
        pickDate(create, R.id.adhDate2, last);
        idle();
        ((Toolbar) create.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.menu_create_event, 0);
        idle();
    }

    private static void pickDate(Activity a, int view, int days) {
        a.findViewById(view).performClick();
        idle();
        // The date field's click must have opened a DatePickerDialog, or the cast fails.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = at(days, 0, 0);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static List<String> holidayRows(Context c) {
        DatabaseHelper dbh = new DatabaseHelper(c);
        // Raw SQL on the holiday table reads every stored row, ended ones included, without any
        // filtering getAllHolidays applies.
        Cursor cur = dbh.getReadableDatabase().rawQuery("SELECT name, date1, date2 FROM holiday", null);
        List<String> rows = new ArrayList<>();
        while (cur.moveToNext()) {
            rows.add(cur.getString(0) + "|" + cur.getString(1) + "|" + cur.getString(2));
        }
        cur.close();
        dbh.close();
        return rows;
    }

    private static List<String> listTitles(ListView list) {
        // A ListView has child views only after measure and layout; 1000 by 2000 pixels fits every
        // row the tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        List<String> ret = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Titles come from the row views as shown, so the result reflects the adapter after
            // any deletion.
            ret.add(((TextView) list.getChildAt(i).findViewById(R.id.slot_title)).getText().toString());
        }
        return ret;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Holiday holiday(String name, int first, int last) {
        return new Holiday(name, dmy(first), dmy(last));
    }

    /** Today plus days, as the date pickers write it ("d.M.yyyy"). */
    private static String dmy(int days) {
        // d.M.yyyy drops leading zeros, so the fifth of March prints as 5.3 followed by the year.
        return new SimpleDateFormat("d.M.yyyy").format(at(days, 0, 0).getTime());
    }

    private static Calendar at(int days, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        // Days are added before the time fields are set, so month and year rollovers are handled
        // by Calendar.
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The next given weekday after today (1 to 7 days ahead) at the given time. */
    private static Calendar nextDay(int dayOfWeek, int hour, int minute) {
        // Starting from tomorrow makes a request for today's weekday land 7 days ahead rather than
        // today.
        Calendar c = at(1, hour, minute);
        while (c.get(Calendar.DAY_OF_WEEK) != dayOfWeek) {
            c.add(Calendar.DATE, 1);
        }
        return c;
    }

    private static void idle() {
        // Runs main-looper tasks due within one second, including delayed posts such as dialog and
        // activity transitions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
