/*
 * Drives the timetable app under Robolectric through its launcher, create, Day view, Week grid,
 * detail and overview screens, then reads back what landed in the schedule database and
 * preferences; the last tests call DatabaseHelper directly. Helpers chain: start() passes the
 * intro and stores all seven days, openCreate() reaches the create screen, and createLesson()
 * fills fields and adds time rows day page by day page before submitting. rows() checks the stored
 * result with raw SQL. Tests share the application's preferences, its database and the paused main
 * looper, which idle() advances so posted work and dialogs settle before each check.
 */
package ins.luk.projecttimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.CreateEventActivity;
import ins.luk.projecttimetable.ui.DayViewActivity;
import ins.luk.projecttimetable.ui.DayViewDetailActivity;
import ins.luk.projecttimetable.ui.Fragments.MyScheduleFragment;
import ins.luk.projecttimetable.ui.Fragments.PickImgDialogFrag;
import ins.luk.projecttimetable.ui.RecentActivity;
import ins.luk.projecttimetable.ui.WeekActivity;

/**
 * Lessons through the app's screens, then the rules they rest on. All seven days are used, so
 * Sunday comes last (day_start_with unset).
 */
@RunWith(RobolectricTestRunner.class)
public class LessonJobsTest {

    /**
     * Eight entries with index 0 unused, then Sunday to Saturday at 1 to 7, so a
     * Calendar.DAY_OF_WEEK value indexes it directly (DAYS[Calendar.MONDAY] is "Monday") and
     * subList(1, 8) is the whole week.
     */
    private static final String[] DAYS = new DateFormatSymbols(Locale.US).getWeekdays();
    /**
     * Extra key the screens put on the Intent that opens a lesson's detail; tests compare its
     * value with the id read from the events table.
     */
    private static final String EVENTID = "ins.luk.projecttimetable.ui.DayViewAdapter.EVENTID";
    /**
     * Order fixes what fill() sets: value 0 goes to the name, then short name, place, person and
     * info.
     */
    private static final int[] FIELDS = {R.id.adName, R.id.adShort, R.id.adPlace, R.id.adPerson, R.id.adInfo};
    /**
     * Paired by index with WEEK_COLS: title i heads column i, and weekButtons() walks both arrays
     * together.
     */
    private static final int[] WEEK_TITLES = {R.id.textViewSun, R.id.textViewMon, R.id.textViewTue, R.id.textViewWed,
            R.id.textViewThu, R.id.textViewFri, R.id.textViewSat};
    /**
     * A column is matched by the text its title shows, not by its slot, because with Sunday last
     * the Saturday slot can read "Sun".
     */
    private static final int[] WEEK_COLS = {R.id.relativeLayoutSunday, R.id.relativeLayoutMonDay, R.id.relativeLayoutTueDay,
            R.id.relativeLayoutWedDay, R.id.relativeLayoutThuDay, R.id.relativeLayoutFriDay, R.id.relativeLayoutSatDay};

    /** Keeps a test off midnight, so "now" and "today" hold for all of it (waits at most 5 minutes). */
    @Before
    public void notAtMidnight() throws InterruptedException {
        // Minutes since midnight, checked against a window from 23:57 to 0:01 inclusive.
        int m = nowMin();
        // The margin of three minutes before and two after covers the tests' hm(m + 3) and hm(m -
        // 2), so both stay within one day.
        if (m >= 1437 || m < 2) {
            // Sleeps until 0:02:00: before midnight the target is 1442 (1440 + 2). At 23:58:30, m
            // is 1438 and the wait is 4 * 60000 - 30000 = 210000 ms; at 0:01:10 it is 60000 -
            // 10000 = 50000 ms.
            Thread.sleep(((m < 2 ? 2 : 1442) - m) * 60000L - Calendar.getInstance().get(Calendar.SECOND) * 1000L);
        }
    }

    /**
     * Runs the main looper's queued messages and those falling due within the next second, so
     * clicks, dialogs and delayed posts have taken effect before assertions read views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Minutes since midnight, 0 to 1439; 14:05 gives 845.
     */
    private static int nowMin() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /**
     * 1 for Sunday to 7 for Saturday, the same numbering as DAYS and as the create screen's pages.
     */
    private static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Hour unpadded, minute padded to two digits, matching the stored times the tests compare
     * with: 700 gives "11:40", 65 gives "1:05".
     */
    private static String hm(int min) {
        return min / 60 + ":" + (min % 60 < 10 ? "0" : "") + min % 60;
    }

    /** The date of today plus days, as one-time events store it. */
    private static String date(int days) {
        // add() rolls the month and year over, so a date a week on near the end of a month lands
        // in the next month.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Day and month are unpadded and the month is shifted by one, since Calendar months count
        // from 0.
        return c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The launcher and the intro, then all seven days used (as Settings sets them), to the overview. */
    private static Activity start() {
        // commit() writes synchronously, so the full week is already stored when app() starts the
        // app again.
        PreferenceManager.getDefaultSharedPreferences(AppStartTest.passIntro(app())).edit()
                .putStringSet("selected_days", new HashSet<>(List.of(DAYS).subList(1, 8))).commit();
        // With the intro passed and days set, a fresh start lands on the overview.
        Activity overview = app();
        assertTrue(overview instanceof RecentActivity);
        return overview;
    }

    /** The create screen through the overview's FAB menu (first entry). */
    private static Activity openCreate(Activity overview) {
        // The FAB opens its menu; the entry is the first child of the first child group of the
        // menu's first child, and clicking it starts the create screen.
        overview.findViewById(R.id.fab).performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.rec_multi_fabs)).getChildAt(0);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        Activity create = follow(overview);
        assertTrue(create instanceof CreateEventActivity);
        return create;
    }

    private static Activity app() {
        return AppStartTest.startApp();
    }

    private static Activity follow(Activity a) {
        return AppStartTest.follow(a);
    }

    /**
     * Starts the app afresh and taps a drawer row: row 1 leads to the Day view, row 2 to the Week
     * grid.
     */
    private static Activity drawer(int row) {
        return AppStartTest.clickDrawerRow(app(), row);
    }

    /** The create screen's page of a weekday (Calendar.DAY_OF_WEEK), brought on screen. */
    static ListView dayPage(Activity create, int dow) {
        ViewPager vp = create.findViewById(R.id.ad_ev_view_pager);
        // Pages are indexed dow - 1, so Sunday is page 0 here whatever order the other screens
        // use; no smooth scroll, so one idle() settles it.
        vp.setCurrentItem(dow - 1, false);
        idle();
        // The pager keeps neighbouring pages as children in no fixed order, so the page on screen
        // is the child whose left edge sits at the pager's scroll position.
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return (ListView) vp.getChildAt(i);
            }
        }
        // No child aligned means the page never came on screen.
        throw new AssertionError("page " + dow);
    }

    /** Taps a time field and sets the time (minutes of the day) in its dialog. */
    static void pickTime(View field, int min) {
        // The click opens a TimePickerDialog; idle() lets it show before getLatestDialog() reads
        // it.
        field.performClick();
        idle();
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Minutes split into hour and minute: 700 sets 11 and 40.
        d.updateTime(min / 60, min % 60);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the positive button's listener write the time into the field before the caller
        // reads it.
        idle();
    }

    /** Taps entry i (or, for -1, the entry reading text) of the list dialog shown last; gives its text. */
    private static String pick(int i, String text) {
        ListView lv = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Runs only when i is negative: it scans every entry and keeps the last index whose text
        // equals the given text. With i at 0 or above the loop body never runs.
        for (int k = 0; i < 0 && k < lv.getAdapter().getCount(); k++) {
            i = text.equals(String.valueOf(lv.getAdapter().getItem(k))) ? k : i;
        }
        // Position and id are both i; the row view comes from the adapter so no layout pass is
        // needed.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        idle();
        return String.valueOf(lv.getAdapter().getItem(i));
    }

    /**
     * Sets only the first values.length fields in FIELDS order, so a short call such as fill(a,
     * "Trip") leaves the others as they were.
     */
    private static void fill(Activity a, String... values) {
        for (int i = 0; i < values.length; i++) {
            ((TextView) a.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    private static void submit(Activity a) {
        // Clicks the save action; the assertion that the screen finishes is what shows the save
        // was accepted.
        shadowOf(a).clickMenuItem(R.id.menu_create_event);
        idle();
        assertTrue(a.isFinishing());
    }

    /** Enters a weekly lesson with one time row per {day, start, end} (minutes) and submits it. */
    private static void createLesson(Activity create, String name, String shortN, int[]... times) {
        // Each text field gets the name with a fixed prefix, so later checks can expect "Room
        // Maths" or "Mr Maths".
        fill(create, name, shortN, "Room " + name, "Mr " + name, "Info " + name);
        for (int[] r : times) {
            // Child 0 of a day page is the entry that appends a time row; the page is fetched
            // again after idle() because adding rows rebuilds its children, and the new row is the
            // last child.
            dayPage(create, r[0]).getChildAt(0).performClick();
            idle();
            ListView lv = dayPage(create, r[0]);
            View row = lv.getChildAt(lv.getChildCount() - 1);
            // t1 takes the start and t2 the end, each in minutes of the day.
            pickTime(row.findViewById(R.id.t1), r[1]);
            pickTime(row.findViewById(R.id.t2), r[2]);
        }
        submit(create);
    }

    /** Rows of a query on the schedule's database, columns joined by "|". */
    private static List<String> rows(String sql, String... args) {
        // A fresh helper on the application context sees what the screens stored; cursor and
        // helper are closed before returning.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        Cursor c = db.getReadableDatabase().rawQuery(sql, args);
        List<String> out = new ArrayList<>();
        while (c.moveToNext()) {
            // Each column is read as a string and joined with '|', so a row reads like "Maths|1".
            StringBuilder b = new StringBuilder(c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) {
                b.append('|').append(c.getString(i));
            }
            out.add(b.toString());
        }
        c.close();
        db.close();
        return out;
    }

    private static String idOf(String name) {
        // First match only; a missing name makes get(0) throw.
        return rows("select id from events where name = ?", name).get(0);
    }

    /** Row i of the Day view's page shown now. */
    private static View dayRow(DayViewActivity dv, int i) {
        idle();
        // Finds the fragment whose day index argument equals the pager's current item, since
        // fragment order need not match page order.
        int shown = ((ViewPager) dv.findViewById(R.id.view_pager)).getCurrentItem();
        for (MyScheduleFragment f : dv.mMyScheduleFragments) {
            if (f.getArguments().getInt("ARG_CONFERENCE_DAY_INDEX") == shown) {
                ListView lv = f.getListView();
                // With i below 0 the ListView itself comes back; otherwise a fresh row view for
                // data row i, offset past the headers because the wrapped adapter counts them.
                return i < 0 ? lv : lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
            }
        }
        throw new AssertionError("no page " + shown);
    }

    /** Titles of the rows of the Day view's page shown now. */
    private static List<String> dayRows(DayViewActivity dv) {
        ListView lv = (ListView) dayRow(dv, -1);
        List<String> out = new ArrayList<>();
        // The adapter count minus the headers is taken as the number of lesson rows.
        for (int i = 0; i < lv.getAdapter().getCount() - lv.getHeaderViewsCount(); i++) {
            out.add(((TextView) dayRow(dv, i).findViewById(R.id.slot_title)).getText().toString());
        }
        return out;
    }

    /** The buttons of the shown Week grid column with this title, top to bottom. */
    private static List<Button> weekButtons(Activity week, String title) {
        List<Button> out = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            ViewGroup col = week.findViewById(WEEK_COLS[i]);
            // A column counts only when it and its title are both shown and the title reads the
            // given text, so hidden slots with stale titles are skipped.
            if (col.isShown() && week.findViewById(WEEK_TITLES[i]).isShown() && title.equals(text(week, WEEK_TITLES[i]))) {
                for (int k = 0; k < col.getChildCount(); k++) {
                    // Only Button children are lessons; other children in the column are left out.
                    if (col.getChildAt(k) instanceof Button) {
                        out.add((Button) col.getChildAt(k));
                    }
                }
            }
        }
        // Buttons are placed by top margin, so sorting on it gives time order from top to bottom
        // whatever their child order.
        out.sort((x, y) -> top(x) - top(y));
        return out;
    }

    private static int top(View v) {
        // The layout params are cast to MarginLayoutParams, so this requires the button to sit in
        // a layout that uses them.
        return ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;
    }

    private static List<String> weekTexts(Activity week, String title) {
        return weekButtons(week, title).stream().map(b -> b.getText().toString()).collect(Collectors.toList());
    }

    private static Activity week() {
        // Drawer row 2; idle() lets the grid place its buttons before callers read them.
        Activity week = drawer(2);
        assertTrue(week instanceof WeekActivity);
        idle();
        return week;
    }

    /** The Week grid from the start, then the detail of the first lesson in that day's column. */
    private static Activity detailFromWeek(String day) {
        Activity week = week();
        // The topmost button of that day's column is the earliest lesson there.
        weekButtons(week, day).get(0).performClick();
        Activity detail = follow(week);
        assertTrue(detail instanceof DayViewDetailActivity);
        return detail;
    }

    /** Texts of the rows under a detail block's header. */
    private static List<String> blockRows(Activity detail, int block) {
        ViewGroup g = detail.findViewById(block);
        List<String> out = new ArrayList<>();
        // Child 0 is the block's header, so rows start at 1; each row's text is read from its
        // speaker_header view.
        for (int i = 1; i < g.getChildCount(); i++) {
            out.add(((TextView) g.getChildAt(i).findViewById(R.id.speaker_header)).getText().toString());
        }
        return out;
    }

    private static Event lesson(String name, String day, String from, String to, String date) {
        // Short name is the first two letters, so names need at least two characters. date is null
        // for a weekly lesson given to createEvent, or a D.M.YYYY string for a one-time event
        // given to createS_Event.
        return new Event(name, day, from, to, name.substring(0, 2), "", "", "", "#00ff00", 1, date, 0);
    }

    /** The overview's minute updates waiting in the main looper. */
    private static int timers() throws Exception {
        // Reads the main queue's private head and link fields to walk messages that are queued and
        // have not yet run.
        Field head = MessageQueue.class.getDeclaredField("mMessages"), next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int n = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // Counts only messages whose callback is RecentActivity's UpdateUIRunnable, so other
            // posted work does not change the count.
            n += m.getCallback() != null && m.getCallback().getClass().getName().endsWith("RecentActivity$UpdateUIRunnable") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void createWeeklyLesson() {
        // The test exercises the create screen only through its views: fields, colour dialog, day
        // pages and the lesson list dialog.
        Activity create = openCreate(start());
        fill(create, "Physics", "Phy", "Room 1", "Mrs Smith", "Bring book");
        create.findViewById(R.id.color_button).performClick();
        idle();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Picks the third colour; the expected row later holds it as "#9c27b0".
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        // Default lesson length in minutes, stored as a string and read with a default of "60";
        // each picked start gets this added for its end.
        int len = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(create).getString("pref_time_hours", "60"));
        // After an earlier row is removed, a later row's time dialog still fills that row.
        for (int k = 0; k < 2; k++) {
            // Two Tuesday rows are added; child 0 is the add entry, so the rows sit at 1 and 2.
            dayPage(create, Calendar.TUESDAY).getChildAt(0).performClick();
            idle();
        }
        // Removing the row at 1 moves the second row up to index 1, which is then the one timed.
        dayPage(create, Calendar.TUESDAY).getChildAt(1).findViewById(R.id.rem_time).performClick();
        idle();
        View kept = dayPage(create, Calendar.TUESDAY).getChildAt(1);
        pickTime(kept.findViewById(R.id.t1), 700);
        assertEquals("11:40", ((TextView) kept.findViewById(R.id.t1)).getText().toString());
        // Tuesday ends with no rows, which the Week grid check confirms.
        kept.findViewById(R.id.rem_time).performClick();
        List<String> expected = new ArrayList<>();
        // Monday and Wednesday each get a row filled from the lesson list dialog rather than from
        // time pickers.
        for (int dow : new int[]{Calendar.MONDAY, Calendar.WEDNESDAY}) {
            dayPage(create, dow).getChildAt(0).performClick();
            idle();
            ListView lv = dayPage(create, dow);
            lv.getChildAt(lv.getChildCount() - 1).findViewById(R.id.lesson).performClick();
            idle();
            // Entry dow - 1 is chosen: index 1 for Monday and 3 for Wednesday.
            String entry = pick(dow - 1, null);
            // The chosen entry carries its start in parentheses: "(9:30)" gives 570, and with a 60
            // minute length the row expects "9:30" and "10:30".
            String[] from = entry.substring(entry.indexOf('(') + 1, entry.indexOf(')')).split(":");
            int m = Integer.parseInt(from[0]) * 60 + Integer.parseInt(from[1]);
            // The duration column holds the end time, week holds 1 and orderDay the Calendar day
            // number.
            expected.add("Physics|Phy|Room 1|Mrs Smith|Bring book|#9c27b0|1|" + DAYS[dow] + "|" + hm(m) + "|" + hm(m + len) + "|" + dow);
        }
        submit(create);
        assertEquals(expected, rows("select name, shortterm, place, person, info, color, week, day, time, duration, orderDay"
                + " from events, time where events.id = time.event_id order by events.id"));

        // Every tab is checked, so Tuesday's removed rows and the other days show no lesson.
        DayViewActivity dv = (DayViewActivity) drawer(1);
        TabLayout tabs = (TabLayout) dv.findViewById(R.id.tabLayout);
        for (int t = 0; t < tabs.getTabCount(); t++) {
            tabs.getTabAt(t).select();
            String day = tabs.getTabAt(t).getText().toString();
            // The day name is the assertion message, so a failure names the tab.
            assertEquals(day, day.equals("Mon") || day.equals("Wed") ? 1 : 0, dayRows(dv).size());
        }
        Activity week = week();
        assertEquals(List.of("Phy"), weekTexts(week, "Mon"));
        assertEquals(List.of("Phy"), weekTexts(week, "Wed"));
        assertEquals(0, weekTexts(week, "Tue").size());
    }

    @Test
    public void createOpenEditDeleteOneTimeEvent() {
        // today() % 7 + 1 is tomorrow, with Saturday wrapping to Sunday (7 % 7 + 1 = 1), so Maths
        // stays off today's Day view and is the lesson that delete must leave.
        createLesson(openCreate(start()), "Maths", "Ma", new int[]{today() % 7 + 1, 480, 540});
        Activity create = openCreate(app());
        fill(create, "Trip", "", "Museum", "Mr Lee", "Bring lunch");
        // The one-time switch turns the screen to a dated event, saved here with the default time
        // row.
        create.findViewById(R.id.switch_one_day).performClick();
        idle();
        submit(create);
        String date = date(0);
        // An empty short name is stored as the name's first three letters, the default time row is
        // 10:00 to 11:00, and a one-time event's time rows use 10000 plus its s_events id as
        // event_id.
        assertEquals(List.of("1|Trip|Tri|Museum|Mr Lee|" + date + "|" + DAYS[today()] + "|10:00|11:00"),
                rows("select s_events.id, name, shortterm, place, person, date, day, time, duration from s_events, time"
                        + " where time.event_id = 10000 + s_events.id"));

        // the overview's card of today's date event (in any month) opens it; edited from there
        Activity overview = app();
        assertTrue(overview.findViewById(R.id.card_view1).isShown());
        assertEquals("Trip", text(overview, R.id.card_title2));
        overview.findViewById(R.id.card_view1).performClick();
        Activity detail = follow(overview);
        assertFalse(detail.isFinishing());
        assertEquals("Trip", text(detail, R.id.session_title));
        shadowOf(detail).clickMenuItem(R.id.action_edit_ev);
        Activity edit = follow(detail);
        // Only name, short name and place are set; person and info keep their loaded values.
        fill(edit, "Trip", "Tri", "Zoo");
        submit(edit);
        // Place changes while the date stays the same, and the weekly lesson is untouched.
        assertEquals(List.of("Zoo|" + date, "Maths|Room Maths"),
                rows("select place, date from s_events union all select name, place from events"));

        // the Day view's row opens it too; delete removes it and nothing else
        DayViewActivity dv = (DayViewActivity) drawer(1);
        assertEquals(List.of("Trip"), dayRows(dv));
        dayRow(dv, 0).performClick();
        detail = follow(dv);
        assertEquals("Trip", text(detail, R.id.session_title));
        shadowOf(detail).clickMenuItem(R.id.action_edit_ev);
        edit = follow(detail);
        assertEquals("Trip", text(edit, R.id.adName));
        edit.findViewById(R.id.delete_ev_button).performClick();
        // Only the one-time event is gone; the query joins both tables, so Maths must remain.
        assertEquals(List.of("Maths"), rows("select name from s_events union all select name from events"));
        // Time rows of one-time events are those at or above the 10000 offset.
        assertEquals(0, rows("select * from time where event_id >= 10000").size());
        assertEquals(0, dayRows((DayViewActivity) drawer(1)).size());
    }

    @Test
    public void overviewShowsCurrentAndLaterLessons() throws Exception {
        int m = nowMin();
        // Both lessons span now: at 10:00 (m = 600) Maths runs 9:00 to 11:00 and Art 9:01 to
        // 11:01. The clamps keep the start at least 0 and the end at most 23:58, so e1 + 1 still
        // fits the day.
        int s1 = Math.max(0, m - 60), e1 = Math.min(1438, m + 60);
        createLesson(openCreate(start()), "Maths", "Ma", new int[]{today(), s1, e1});
        createLesson(openCreate(app()), "Art", "Ar", new int[]{today(), s1 + 1, e1 + 1});
        // one-time events: a week on, earlier in the day, sorts before today's; the card takes today's
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.createS_Event(lesson("Trip", DAYS[today()], "0:00", "0:30", date(7)));
        db.createS_Event(lesson("Visit", DAYS[today()], "23:00", "23:30", date(0)));
        db.close();
        Activity overview = app();
        // The date card takes today's Visit even though Trip, a week on, sorts first.
        assertEquals("Visit", text(overview, R.id.card_title2));
        // Maths ends a minute before Art, so it is the current lesson and Art the later one.
        assertEquals("Maths", text(overview, R.id.card_title));
        assertEquals(hm(s1) + " - " + hm(e1), text(overview, R.id.card_text));
        ListView later = overview.findViewById(R.id.listNext);
        // The later list holds only Art, which the click then opens by its id.
        assertEquals(1, later.getAdapter().getCount());
        assertEquals("Art", later.getAdapter().getItem(0));
        later.performItemClick(later.getAdapter().getView(0, null, later), 0, 0);
        assertEquals(idOf("Art"), shadowOf(overview).getNextStartedActivity().getStringExtra(EVENTID));
        // rec_button2 flips the main card between current and next lesson, and its label flips
        // with it.
        assertEquals("Show next", text(overview, R.id.rec_button2));
        overview.findViewById(R.id.rec_button2).performClick();
        assertEquals("Art", text(overview, R.id.card_title));
        assertEquals("Show current", text(overview, R.id.rec_button2));
        overview.findViewById(R.id.rec_button2).performClick();
        assertEquals("Maths", text(overview, R.id.card_title));
        // Dismissing stores the card's lesson name and replaces the card text with the dismissed
        // message.
        overview.findViewById(R.id.rec_button1).performClick();
        assertEquals("Maths", PreferenceManager.getDefaultSharedPreferences(overview).getString("dismissedCard", null));
        assertEquals(overview.getString(R.string.card_dismissed), text(overview, R.id.card_text));
        // Left on the next lesson, the overview shows the current one on return; its minute
        // update runs once and only while shown, and after a rotation acts on the shown card.
        ActivityController<RecentActivity> ctl = Robolectric.buildActivity(RecentActivity.class).setup();
        ctl.get().findViewById(R.id.rec_button2).performClick();
        // Queued update count with this overview resumed and showing the next lesson.
        int timers = timers();
        ctl.pause();
        // Pausing drops exactly one queued update.
        assertEquals(timers - 1, timers());
        ctl.stop().restart().start().resume();
        // Resuming queues it again, one and no more.
        assertEquals(timers, timers());
        assertEquals("Show next", text(ctl.get(), R.id.rec_button2));
        ctl.get().findViewById(R.id.card_view).performClick();
        assertEquals(idOf("Maths"), shadowOf(ctl.get()).getNextStartedActivity().getStringExtra(EVENTID));
        ctl.recreate();
        // Reads a static field holding the overview's fragment; after recreate it must be the same
        // object as the fragment now in the container.
        Field f = RecentActivity.class.getDeclaredField("f");
        f.setAccessible(true);
        assertSame(ctl.get().getFragmentManager().findFragmentById(R.id.container), f.get(null));
    }

    @Test
    public void dayViewListsTodaysLessonsInTimeOrder() {
        // Lessons are stored out of time order: Maths at 10:00 first, then Art at 8:00.
        createLesson(openCreate(start()), "Maths", "Ma", new int[]{today(), 600, 660});
        createLesson(openCreate(app()), "Art", "Ar", new int[]{today(), 480, 540});
        Activity create = openCreate(app());
        fill(create, "Trip");
        create.findViewById(R.id.switch_one_day).performClick();
        idle();
        // In one-time mode the create screen shows one time row in ad_dttItems, set here to 7:00
        // to 7:30.
        View row = ((ViewGroup) create.findViewById(R.id.ad_dttItems)).getChildAt(0);
        pickTime(row.findViewById(R.id.t1), 420);
        pickTime(row.findViewById(R.id.t2), 450);
        submit(create);
        DatabaseHelper db = new DatabaseHelper(create);
        // Both tasks name Maths as their lesson and are dated far ahead; the Maths row later shows
        // their count.
        db.createTask(new Task("Homework", "1.1.2100", "8:00", "", "Homework", "", 0, "Maths"));
        db.createTask(new Task("Essay", "2.1.2100", "8:00", "", "Homework", "", 0, "Maths"));
        db.close();

        DayViewActivity dv = (DayViewActivity) drawer(1);
        TabLayout tabs = (TabLayout) dv.findViewById(R.id.tabLayout);
        // All seven days are used, so there is one tab per day.
        assertEquals(7, tabs.getTabCount());
        // The Day view opens on today's tab, labelled with the first three letters of the day's
        // name.
        assertEquals(DAYS[today()].substring(0, 3), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        // Sorted by start: Trip 7:00, Art 8:00, Maths 10:00, with the one-time event mixed in
        // among the weekly lessons.
        assertEquals(List.of("Trip", "Art", "Maths"), dayRows(dv));
        // each row, as laid out on the screen, shows its place in full
        ListView lv = (ListView) dayRow(dv, -1);
        // Laid-out children, not fresh adapter views, so their heights come from a real layout
        // pass.
        for (int i = lv.getHeaderViewsCount(); i < lv.getChildCount(); i++) {
            TextView place = lv.getChildAt(i).findViewById(R.id.slot_subtitle);
            assertTrue(place.getHeight() >= place.getLineHeight());
        }
        View maths = dayRow(dv, 2);
        assertEquals("2", ((TextView) maths.findViewById(R.id.dv_tasks)).getText().toString());
        maths.performClick();
        Intent open = shadowOf(dv).getNextStartedActivity();
        assertEquals(DayViewDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(idOf("Maths"), open.getStringExtra(EVENTID));
        // With a lesson going on now, a reused row shows each lesson's colour and task count.
        db = new DatabaseHelper(create);
        // A lesson from one minute ago to two minutes ahead, so one row is the current one; the
        // margins stay within the day since the test runs off midnight.
        db.createEvent(lesson("Now", DAYS[today()], hm(nowMin() - 1), hm(nowMin() + 2), null));
        db.close();
        lv = (ListView) dayRow((DayViewActivity) drawer(1), -1);
        View r = null;
        // Eight passes over the four rows (i % 4) reuse one row view as convertView, so each pass
        // draws a lesson over a view last drawn for another.
        for (int i = 0; i < 8; i++) {
            r = lv.getAdapter().getView(lv.getHeaderViewsCount() + i % 4, r, lv);
            boolean now = r.findViewById(R.id.session_image).getVisibility() == View.VISIBLE;
            // A row shows either the current lesson marker or its background colour.
            assertTrue(now || r.findViewById(R.id.background_image).getVisibility() == View.VISIBLE);
            String title = ((TextView) r.findViewById(R.id.slot_title)).getText().toString();
            // The task count shows for Maths only; a reused row must hide it for the others.
            assertEquals(title.equals("Maths") ? View.VISIBLE : View.GONE, r.findViewById(R.id.dv_tasks).getVisibility());
        }
    }

    @Test
    public void weekGridHasAButtonPerLesson() {
        // Two Monday rows for one lesson give two buttons, added in time order.
        createLesson(openCreate(start()), "Maths", "Ma", new int[]{Calendar.MONDAY, 480, 540}, new int[]{Calendar.MONDAY, 600, 660});
        createLesson(openCreate(app()), "Art", "Ar", new int[]{Calendar.WEDNESDAY, 540, 600});
        Activity week = week();
        List<Button> mon = weekButtons(week, "Mon");
        assertEquals(List.of("Ma", "Ma"), weekTexts(week, "Mon"));
        assertTrue(top(mon.get(0)) < top(mon.get(1)));
        // A button's view id is the event's id, so the grid can open the lesson from it.
        assertEquals(idOf("Maths"), String.valueOf(mon.get(0).getId()));
        assertEquals(List.of("Ar"), weekTexts(week, "Wed"));
        assertEquals(0, weekTexts(week, "Tue").size());
        weekButtons(week, "Wed").get(0).performClick();
        Intent open = shadowOf(week).getNextStartedActivity();
        assertEquals(DayViewDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(idOf("Art"), open.getStringExtra(EVENTID));
        // The detail is told it was opened from the Week grid.
        assertEquals("week", open.getStringExtra("CALLING"));
    }

    @Test
    public void lessonDetailShowsFieldsAndTasks() {
        // 8:00 to 9:15, so the subtitle reads "8:00 - 9:15" at its start.
        createLesson(openCreate(start()), "Maths", "Ma", new int[]{Calendar.TUESDAY, 480, 555});
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.createTask(new Task("Homework", "1.1.2100", "8:00", "", "Homework", "", 0, "Maths"));
        // Tied to Art, so it must not show among Maths's tasks.
        db.createTask(new Task("Other", "1.1.2100", "8:00", "", "Homework", "", 0, "Art"));
        db.close();
        Activity detail = detailFromWeek("Tue");
        assertEquals("Maths", text(detail, R.id.session_title));
        assertTrue(text(detail, R.id.session_subtitle).startsWith("8:00 - 9:15"));
        assertEquals("Room Maths", text(detail, R.id.session_place_text));
        assertEquals(List.of("Mr Maths"), blockRows(detail, R.id.session_speakers_block));
        assertEquals("Info Maths", text(detail, R.id.session_requirements));
        assertEquals(List.of("Homework"), blockRows(detail, R.id.tasks_block));
        detail.findViewById(R.id.add_schedule_button).performClick();
        Intent task = shadowOf(detail).getNextStartedActivity();
        assertEquals("ins.luk.projecttimetable.ui.CreateTaskActivity", task.getComponent().getClassName());
        // The task screen is started with the lesson's name, so a new task belongs to it.
        assertEquals("Maths", task.getStringExtra("task_ev"));
    }

    /** Picks picture i in the detail's picture dialog; gives its drawable. */
    private static int pickPicture(Activity detail, int i) {
        // The picture dialog is opened from the detail's menu; its list entries match getRes() by
        // index.
        shadowOf(detail).clickMenuItem(R.id.action_img_ev);
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.img_listview);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
        // The photo on the detail must be built from the resource at that index.
        assertEquals(PickImgDialogFrag.getRes()[i], shadowOf(((ImageView) detail.findViewById(R.id.session_photo)).getDrawable()).getCreatedFromResId());
        return PickImgDialogFrag.getRes()[i];
    }

    @Test
    public void changeLessonPicture() {
        createLesson(openCreate(start()), "Maths", "Ma", new int[]{Calendar.TUESDAY, 480, 540});
        int picked = pickPicture(detailFromWeek("Tue"), 5);
        // The events table stores the picked index, 5, not the resource id.
        assertEquals("5", rows("select res from events").get(0));
        // a one-time event today, whose s_events id is the lesson's id: its pick changes no lesson
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.createS_Event(lesson("Trip", DAYS[today()], "0:00", "0:30", date(0)));
        db.close();
        DayViewActivity dv = (DayViewActivity) drawer(1);
        // Trip at 0:00 is the first row of today's page whatever the day, since Maths sits at
        // 8:00.
        dayRow(dv, 0).performClick();
        pickPicture(follow(dv), 2);
        // The stored lesson index is still 5 after the pick on the one-time event.
        assertEquals("5", rows("select res from events").get(0));
        ImageView photo = detailFromWeek("Tue").findViewById(R.id.session_photo);
        assertEquals(picked, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void editAndDeleteLesson() {
        // Maths on Monday 8:00 to 9:00 and Wednesday 10:00 to 11:00.
        createLesson(openCreate(start()), "Maths", "Ma", new int[]{Calendar.MONDAY, 480, 540}, new int[]{Calendar.WEDNESDAY, 600, 660});
        Activity detail = detailFromWeek("Mon");
        shadowOf(detail).clickMenuItem(R.id.action_edit_ev);
        // the result the Week grid waits for
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(detail).getResultCode());
        assertEquals(Long.parseLong(idOf("Maths")), shadowOf(detail).getResultIntent().getLongExtra("ev_id", 0));
        Activity edit = follow(detail);
        fill(edit, "Algebra", "Ma", "Room 9");
        ViewGroup times = edit.findViewById(R.id.ad_dttItems);
        // The Monday row's end becomes 9:15 (555 minutes).
        pickTime(times.getChildAt(0).findViewById(R.id.t2), 555);
        // Two rows are added; the earlier new one is removed, and the last one's day is changed to
        // Friday.
        edit.findViewById(R.id.add_time_button).performClick();
        edit.findViewById(R.id.add_time_button).performClick();
        times.getChildAt(times.getChildCount() - 2).findViewById(R.id.rem_time).performClick();
        times.getChildAt(times.getChildCount() - 1).findViewById(R.id.day).performClick();
        idle();
        pick(-1, "Friday");
        submit(edit);
        // Saving the edit starts the Week grid.
        assertEquals(WeekActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
        // The Friday row keeps its prefilled times, stored as 8:00 to 9:00; the other rows keep
        // their days with the edited name and place.
        assertEquals(List.of("Algebra|Room 9|Monday|8:00|9:15", "Algebra|Room 9|Wednesday|10:00|11:00",
                "Algebra|Room 9|Friday|8:00|9:00"), rows("select name, place, day, time, duration from events, time"
                + " where events.id = time.event_id order by events.id"));
        assertEquals(1, weekTexts(week(), "Fri").size());

        detail = detailFromWeek("Fri");
        shadowOf(detail).clickMenuItem(R.id.action_edit_ev);
        edit = follow(detail);
        // After a stored row is removed, a later row's time dialog still fills that row.
        times = edit.findViewById(R.id.ad_dttItems);
        times.getChildAt(0).findViewById(R.id.rem_time).performClick();
        pickTime(times.getChildAt(2).findViewById(R.id.t2), 1080);
        assertEquals("18:00", ((TextView) times.getChildAt(2).findViewById(R.id.t2)).getText().toString());
        // Deleting finishes the editor and removes the event and all its time rows.
        edit.findViewById(R.id.delete_ev_button).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(0, rows("select id from events union all select id from time").size());
        Activity week = week();
        assertEquals(0, weekTexts(week, "Mon").size() + weekTexts(week, "Wed").size() + weekTexts(week, "Fri").size());
    }

    /** The stored last lesson hour follows the latest end, also when a smaller one comes after. */
    @Test
    public void lastLessonHourOnlyRises() {
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The latest end is 20:00 (1200 minutes), so the stored hour is 20.
        createLesson(openCreate(start()), "Maths", "Ma", new int[]{Calendar.MONDAY, 600, 1200}, new int[]{Calendar.TUESDAY, 480, 1080});
        assertEquals(20, sp.getInt("pref_last_ev_hour", 0));
        // Lowered to 8 so the next save must write the hour again.
        sp.edit().putInt("pref_last_ev_hour", 8).commit();
        Activity detail = detailFromWeek("Mon");
        shadowOf(detail).clickMenuItem(R.id.action_edit_ev);
        // Saving unchanged rows brings the hour back to 20 from Monday's 20:00 end.
        submit(follow(detail));
        assertEquals(20, sp.getInt("pref_last_ev_hour", 0));
        // Stored rows now end by 11:00; two new rows (prefilled 10:00 to 20:00), the second to 18:00.
        sp.edit().putInt("pref_last_ev_hour", 8).commit();
        detail = detailFromWeek("Mon");
        shadowOf(detail).clickMenuItem(R.id.action_edit_ev);
        Activity edit = follow(detail);
        ViewGroup times = edit.findViewById(R.id.ad_dttItems);
        // Monday now ends at 11:00 and Tuesday at 9:00.
        pickTime(times.getChildAt(0).findViewById(R.id.t2), 660);
        pickTime(times.getChildAt(1).findViewById(R.id.t2), 540);
        edit.findViewById(R.id.add_time_button).performClick();
        edit.findViewById(R.id.add_time_button).performClick();
        // Only the second new row changes, to 18:00; the first still ends at 20:00.
        pickTime(times.getChildAt(3).findViewById(R.id.t2), 1080);
        submit(edit);
        // 20:00 is the latest end, so the stored hour is 20 even though a later row ends earlier.
        assertEquals(20, sp.getInt("pref_last_ev_hour", 0));
    }

    @Test
    public void pickWeekAOrB() {
        // Two weeks turn on the A/B choice; Maths is then created in week A, stored as 1.
        PreferenceManager.getDefaultSharedPreferences(start()).edit().putString("weeks_count", "2").commit();
        createLesson(openCreate(app()), "Maths", "Ma", new int[]{Calendar.MONDAY, 480, 540});
        Activity home = app();
        ins.luk.projecttimetable.ui.BaseActivity.selectedWeek = 0; // no week worked out yet
        Activity create = openCreate(home);
        // With no week worked out, the create screen offers A.
        assertEquals("A", text(create, R.id.adweekChoose));
        create.findViewById(R.id.adweekChoose).performClick();
        idle();
        pick(-1, "B");
        createLesson(create, "Art", "Ar", new int[]{Calendar.MONDAY, 600, 660});
        // A is stored as 1 and B as 2.
        assertEquals(List.of("Maths|1", "Art|2"), rows("select name, week from events"));

        Activity week = week();
        assertEquals(List.of("Ma"), weekTexts(week, "Mon"));
        // The grid shows week A first, with only the week A lesson.
        assertEquals("A", text(week, R.id.weekT));
        week.findViewById(R.id.weekT).performClick();
        idle();
        pick(-1, "B");
        // Picking B in the grid stores 2 as the chosen week.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(week).getInt("pref_chosen_week", 0));

        week = week();
        // A reopened grid follows the stored choice and shows only the week B lesson.
        assertEquals("B", text(week, R.id.weekT));
        assertEquals(List.of("Ar"), weekTexts(week, "Mon"));
        DayViewActivity dv = (DayViewActivity) drawer(1);
        ((TabLayout) dv.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // Tab 0 is Monday, since Sunday comes last, and with week B chosen it lists only Art.
        assertEquals(List.of("Art"), dayRows(dv));
    }

    /** With Sunday last and gaps in the used days, each Day view tab and Week grid column holds its own day. */
    @Test
    public void dayIndexMappingWithSundayLast() {
        Activity a = start();
        // Four used days with gaps, including Sunday.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putStringSet("selected_days",
                new HashSet<>(List.of("Monday", "Wednesday", "Friday", "Sunday"))).commit();
        DatabaseHelper db = new DatabaseHelper(a);
        for (int d = 1; d <= 7; d++) {
            // One lesson per day, named after the day, so its short name is the day's first two
            // letters.
            db.createEvent(lesson(DAYS[d], DAYS[d], "9:00", "10:00", null));
        }
        db.close();
        // orderDay counts like Calendar.DAY_OF_WEEK
        assertEquals(List.of("Sunday|1", "Monday|2", "Saturday|7"),
                rows("select day, orderDay from time where day in ('Sunday', 'Monday', 'Saturday') order by orderDay"));
        DayViewActivity dv = (DayViewActivity) drawer(1);
        TabLayout tabs = (TabLayout) dv.findViewById(R.id.tabLayout);
        String[] used = {"Monday", "Wednesday", "Friday", "Sunday"};
        // One tab per used day, in order Monday, Wednesday, Friday, Sunday.
        assertEquals(4, tabs.getTabCount());
        Activity week = week();
        for (int t = 0; t < 4; t++) {
            tabs.getTabAt(t).select();
            assertEquals(used[t].substring(0, 3), tabs.getTabAt(t).getText().toString());
            assertEquals(List.of(used[t]), dayRows(dv));
            // The Week column titled with the day's first three letters holds only that day's
            // lesson.
            assertEquals(List.of(used[t].substring(0, 2)), weekTexts(week, used[t].substring(0, 3)));
        }
        // Sunday takes the last slot, the Saturday one, when it comes last.
        assertEquals("Sun", text(week, R.id.textViewSat));
        // Saturday is not used, so no column is titled "Sat".
        assertEquals(0, weekTexts(week, "Sat").size());
        // Rotated on the Sunday page after the used days lost Sunday, the Day view drops that page.
        ActivityController<DayViewActivity> c = Robolectric.buildActivity(DayViewActivity.class).setup();
        ((ViewPager) c.get().findViewById(R.id.view_pager)).setCurrentItem(3, false);
        idle();
        PreferenceManager.getDefaultSharedPreferences(a).edit().putStringSet("selected_days",
                new HashSet<>(List.of("Monday", "Wednesday", "Friday"))).commit();
        // The used days are read again before the recreate, so the new activity sees only three.
        ins.luk.projecttimetable.ui.BaseActivity.setDays(c.get());
        c.recreate();
        // The Sunday page that was shown is gone, leaving three tabs.
        assertEquals(3, ((TabLayout) c.get().findViewById(R.id.tabLayout)).getTabCount());
    }

    /** getCurrentEvent: the lesson ending soonest after now; time rows of one-time events are passed over. */
    @Test
    public void currentAndNextLessonChoice() {
        DatabaseHelper db = new DatabaseHelper(start());
        int m = nowMin();
        String day = DAYS[today()];
        // a one-time event today that ends first, stored first
        db.createS_Event(lesson("Trip", day, hm(m - 1), hm(m + 1), "1.1.2000"));
        // Late and Later are both running; Late ends at m + 2, one minute before Later, and
        // Earlier has already ended.
        db.createEvent(lesson("Late", day, hm(m), hm(m + 2), null));
        db.createEvent(lesson("Later", day, hm(m), hm(m + 3), null));
        db.createEvent(lesson("Earlier", day, hm(m - 2), hm(m - 1), null));
        // Trip ends soonest but is one-time, so Late is chosen.
        assertEquals("Late", db.getCurrentEvent().getName());
        // The next one after the current lesson is Later.
        assertEquals("Later", db.getNextCurr().getName());
        // Clears the stored events before the second case.
        db.deleteAll();
        // nothing left this week: the earliest lesson of the first day, not the one-time event there
        db.createS_Event(lesson("Trip", "Sunday", "0:00", "0:00", "1.1.2000"));
        db.createEvent(lesson("Early", "Sunday", "0:00", "0:01", null));
        // Early and Second tie on start and end; the one stored first is chosen.
        db.createEvent(lesson("Second", "Sunday", "0:00", "0:01", null));
        assertEquals("Early", db.getCurrentEvent().getName());
        db.close();
    }

    /** A day's lessons come by start hour, then minute; all lessons by day, then start. */
    @Test
    public void timeOrdering() {
        DatabaseHelper db = new DatabaseHelper(start());
        // Stored out of order, with starts a string sort would misplace: "10:05" sorts before
        // "9:45" as text.
        String[][] ls = {{"Tue", "Tuesday", "8:00"}, {"Mon3", "Monday", "10:30"}, {"Mon1", "Monday", "9:45"},
                {"Mon2", "Monday", "10:05"}};
        for (String[] l : ls) {
            db.createEvent(lesson(l[0], l[1], l[2], "23:00", null));
        }
        assertEquals(List.of("Mon1", "Mon2", "Mon3"),
                db.getEventByDay(Calendar.MONDAY, 1).stream().map(Event::getName).collect(Collectors.toList()));
        assertEquals(List.of("Mon1", "Mon2", "Mon3", "Tue"),
                db.getAllEvents().stream().map(Event::getName).collect(Collectors.toList()));
        db.close();
    }
}
