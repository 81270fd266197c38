/*
 * Robolectric tests that drive the app from its first start through the settings screens and then
 * check the effect on the overview, day view, week view and lesson-creation screens; further tests
 * call the week and time-slot code directly. open() follows the intent the last screen started and
 * stores that screen's controller in ctl, so shown(), click() and Settings2 access always act on
 * the screen opened last, and settings(...) or open(...) must run before them. The dialog helpers
 * act on ShadowDialog.getLatestDialog(), so each must follow the click that shows its dialog.
 * Every interaction ends with idle() so that posted work has run before the next assertion.
 */
package ins.luk.projecttimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v14.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Holiday;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.DayViewActivity;
import ins.luk.projecttimetable.ui.RecentActivity;
import ins.luk.projecttimetable.ui.Settings2;
import ins.luk.projecttimetable.ui.SettingsActivity;
import ins.luk.projecttimetable.ui.TaskViewActivity;
import ins.luk.projecttimetable.ui.WeekActivity;
import ins.luk.projecttimetable.utils.HelpUtils;

/**
 * Issue 7, settings: each job from the app's start through the settings screens, then the rules
 * they rest on (week from the semester start, slot times, 12/24-hour formatting).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * columns() walks these ids in this fixed order and joins the texts of the visible ones, so
     * its result shows the labels the week screen wrote into each column, whatever the id names
     * say.
     */
    private static final int[] WEEK_TITLES = {R.id.textViewSun, R.id.textViewMon, R.id.textViewTue,
            R.id.textViewWed, R.id.textViewThu, R.id.textViewFri, R.id.textViewSat};

    /** The controller of the screen opened last; it follows recreate(). */
    private ActivityController<? extends Activity> ctl;

    /**
     * Runs tasks posted to the main looper within the next second, such as dialog shows and
     * activity starts, so the following check sees their effect.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static SharedPreferences prefs(Context c) {
        return PreferenceManager.getDefaultSharedPreferences(c);
    }

    /** Opens the screen the given one started, keeping its controller. */
    @SuppressWarnings("unchecked")
    private Activity open(Activity from) {
        // Idles first so that a start posted by the preceding click is recorded before
        // getNextStartedActivity reads it.
        idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent means the click started no screen, and the test fails here rather than
        // with a later NullPointerException.
        assertNotNull(next);
        try {
            // The intent is passed to buildActivity so the new screen receives its extras, and
            // setup() takes it through create, start and resume; replacing ctl points shown() and
            // click() at this screen.
            ctl = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        idle();
        return ctl.get();
    }

    /**
     * The row index counts the child views of the drawer list, so it shifts if rows are added or
     * removed; the tests use row 1 for the day view, 2 for the week view and 8 for settings.
     */
    private Activity drawer(Activity a, int row) {
        ((ViewGroup) a.findViewById(R.id.navdrawer_items_list)).getChildAt(row).performClick();
        return open(a);
    }

    private Activity settings(Activity a) {
        Activity s = drawer(a, 8);
        assertTrue(s instanceof SettingsActivity);
        return s;
    }

    /** The preference list shown now in Settings (after any recreate). */
    private PreferenceFragment shown() {
        // Reads ctl on each call, so it finds whichever fragment currently sits in R.id.container,
        // including a sub-screen or a fragment rebuilt after recreate().
        return (PreferenceFragment) ctl.get().getFragmentManager().findFragmentById(R.id.container);
    }

    private void click(String key) {
        // findPreference returns null for a key not on the shown screen, so a wrong key fails here
        // with a NullPointerException.
        shown().findPreference(key).performClick();
        idle();
    }

    /** A fresh overview, as up navigation or the drawer brings it. */
    private static Activity overview() {
        // Each call builds a new RecentActivity, so it reflects the preferences, theme and data as
        // they are at that moment.
        return AppStartTest.follow(Robolectric.buildActivity(RecentActivity.class).setup().get());
    }

    private static ListView list(Dialog d) {
        // Some screens show framework dialogs and others support-library ones; any other dialog
        // type fails the cast.
        return d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
                : ((android.support.v7.app.AlertDialog) d).getListView();
    }

    private static void pick(int index) {
        ListView lv = list(ShadowDialog.getLatestDialog());
        // Passes the item view from the list's adapter with the index as both position and id,
        // which matches what the tested lists accept.
        lv.performItemClick(lv.getAdapter().getView(index, null, lv), index, index);
        idle();
    }

    private static void ok() {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    private static void time(int h, int m) {
        // updateTime takes a 24-hour hour whether or not the picker shows AM/PM, so time(13, 0)
        // means 1 pm.
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(h, m);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks a row of the lesson-times list (framework preferences) as a user taps it. */
    private static void tapTime(Settings2 s, String key) {
        // The adapter also holds items that are not Preference objects, which the instanceof check
        // skips; a match is clicked with the adapter's own position and id, as a tap would, and a
        // key that is never found fails with that key as the message.
        ListView lv = s.c.getView().findViewById(android.R.id.list);
        ListAdapter ad = s.c.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof android.preference.Preference
                    && key.equals(((android.preference.Preference) ad.getItem(i)).getKey())) {
                lv.performItemClick(ad.getView(i, null, lv), i, ad.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(key);
    }

    private static void type(String text) {
        // The text field is the framework's android.R.id.edit, so this helper only suits framework
        // AlertDialogs that contain that field.
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String slot(Settings2 s, int n) {
        android.preference.Preference p = s.c.findPreference("pref_time_" + n);
        // A disabled slot preference is reported as "off", and an enabled one by its summary, such
        // as "Starts at 8:50".
        return p.isEnabled() ? String.valueOf(p.getSummary()) : "off";
    }

    private static String day(Calendar c) {
        // Calendar months count from zero, hence the +1; there is no zero padding, so DAY_OF_MONTH
        // 5 with MONTH 0 gives "5.1." followed by the year, the form the app stores in
        // pref_sem_start.
        return c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
    }

    private static Calendar daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        // Keeps the current time of day; only the date moves back.
        c.add(Calendar.DATE, -n);
        return c;
    }

    private static String tabs(Activity dayView) {
        TabLayout t = dayView.findViewById(R.id.tabLayout);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < t.getTabCount(); i++) {
            b.append(t.getTabAt(i).getText()).append(' ');
        }
        // Tab texts joined by single spaces, such as "Mon Tue Wed Thu Fri".
        return b.toString().trim();
    }

    private static String columns(Activity week) {
        StringBuilder b = new StringBuilder();
        for (int id : WEEK_TITLES) {
            TextView t = week.findViewById(id);
            if (t.getVisibility() == View.VISIBLE) {
                b.append(t.getText()).append(' ');
            }
        }
        return b.toString().trim();
    }

    private static int themeColor(Activity a, int attr) {
        TypedValue v = new TypedValue();
        // With resolveRefs true, data holds the final colour value rather than a reference to a
        // resource.
        a.getTheme().resolveAttribute(attr, v, true);
        return v.data;
    }

    private static int count(Context c, String table) {
        DatabaseHelper dbh = new DatabaseHelper(c);
        // The table name is concatenated into the SQL, so only fixed table names are passed;
        // COUNT(*) always yields exactly one row.
        Cursor cur = dbh.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        cur.moveToFirst();
        int n = cur.getInt(0);
        cur.close();
        dbh.close();
        return n;
    }

    private static void addLesson(Context c, String name) {
        DatabaseHelper dbh = new DatabaseHelper(c);
        // Every lesson added here falls on Monday from 8:00 to 9:00; the name must not be empty,
        // or substring(0, 1) throws.
        dbh.createEvent(new Event(name, "Monday", "8:00", "9:00", name.substring(0, 1), "R1", "P", "", "#d40000", 1, 0));
        dbh.close();
    }

    /** A new start of the app's process, then the launcher. */
    private static Activity restart() {
        // Sets the shared SimpleScheduleTest.started flag before launching again through
        // AppStartTest.startApp.
        SimpleScheduleTest.started = true;
        return AppStartTest.startApp();
    }

    @Test
    public void settingsSubScreensOpenAndBackReturns() {
        Activity s = settings(AppStartTest.passIntro(AppStartTest.startApp()));
        click("pref_UI");
        assertTrue(shown() instanceof SettingsActivity.SettingsFragment3);
        ctl.get().onBackPressed();
        idle();
        assertTrue(shown() instanceof SettingsActivity.SettingsFragment);
        click("pref_Mute");
        assertTrue(shown() instanceof SettingsActivity.SettingsFragment4);
        assertEquals("Auto mute", ((Toolbar) ctl.get().findViewById(R.id.toolbar_actionbar)).getTitle().toString());
        ctl.get().onBackPressed();
        idle();
        assertTrue(shown() instanceof SettingsActivity.SettingsFragment);
        assertEquals(0, ctl.get().getFragmentManager().getBackStackEntryCount());
        // Captured before open() replaces ctl with the Settings2 controller, so s still refers to
        // the settings screen afterwards.
        s = ctl.get();
        click("pref_title_further_time");
        assertTrue(open(s) instanceof Settings2);
        // Back on the settings screen itself, not on Settings2, finishes it.
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

    @Test
    public void weeksShowAutoWeekAndLabelAndFollowTheSemesterStart() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp());
        settings(home);
        // With the default single week, the automatic-week option is absent; it is only added once
        // two weeks are chosen.
        assertNull(shown().findPreference("pref_auto_holi_week"));
        click("weeks_count");
        pick(1);
        assertEquals("2", prefs(home).getString("weeks_count", null));
        assertNotNull(shown().findPreference("pref_auto_holi_week"));
        click("pref_auto_holi_week");
        click("pref_sem_start");
        Calendar start = daysAgo(7);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months also count from zero, so Calendar.MONTH is passed unchanged.
        d.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Both the stored value and the summary use the day() form.
        assertEquals(day(start), prefs(home).getString("pref_sem_start", null));
        assertEquals(day(start), shown().findPreference("pref_sem_start").getSummary().toString());
        // The week after the start week is the last of two: B.
        assertEquals(2, BaseActivity.selectedWeek);
        // A new overview is needed so the label is built from the new week count and start date.
        TextView label = overview().findViewById(R.id.weekT);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("B", label.getText().toString());
        click("weeks_count");
        pick(0);
        // Going back to one week removes the option again and hides the A/B label on a fresh
        // overview.
        assertNull(shown().findPreference("pref_auto_holi_week"));
        assertTrue(overview().findViewById(R.id.weekT).getVisibility() != View.VISIBLE);
    }

    @Test
    public void usedDaysAndSundayLastShapeDayTabsAndWeekColumns() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp());
        // By default the day view offers five tabs, Monday to Friday.
        assertEquals("Mon Tue Wed Thu Fri", tabs(drawer(home, 1)));
        settings(home);
        click("selected_days");
        // The two picks toggle two more entries of the multi-choice day list, which the assertions
        // below show as Saturday and Sunday; ok() confirms the choice.
        pick(6);
        pick(0);
        ok();
        assertEquals("Mon Tue Wed Thu Fri Sat Sun", tabs(drawer(home, 1)));
        assertEquals("Mon Tue Wed Thu Fri Sat Sun", columns(drawer(home, 2)));
        settings(home);
        // This click flips the option for Sunday as first day, which moves Sun to the front of
        // both the day tabs and the week columns.
        click("day_start_with");
        assertEquals("Sun Mon Tue Wed Thu Fri Sat", tabs(drawer(home, 1)));
        assertEquals("Sun Mon Tue Wed Thu Fri Sat", columns(drawer(home, 2)));
    }

    @Test
    public void lessonTimesMakeTheSlotsNewLessonsOffer() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp());
        settings(home);
        click("pref_title_further_time");
        Settings2 s = (Settings2) open(ctl.get());
        // Start 8:00, 45-minute lessons and 5-minute breaks give a 50-minute step: slot n starts
        // at 8:00 + (n − 1) × 50 min, so 8:00, 8:50, 9:40.
        tapTime(s, "pref_time_start");
        time(8, 0);
        tapTime(s, "pref_time_hours");
        type("45");
        tapTime(s, "pref_time_breaks");
        type("5");
        assertEquals("Starts at 8:00", slot(s, 1));
        assertEquals("Starts at 8:50", slot(s, 2));
        assertEquals("Starts at 9:40", slot(s, 3));
        tapTime(s, "pref_time_ev_count");
        // Lowering the count to 4 disables slot 5 and above; raising it to 6 enables slots 4 to 6
        // again at 10:30, 11:20 and 12:10.
        type("4");
        assertEquals("off", slot(s, 5));
        tapTime(s, "pref_time_ev_count");
        type("6");
        assertEquals("Starts at 10:30", slot(s, 4));
        assertEquals("Starts at 11:20", slot(s, 5));
        assertEquals("Starts at 12:10", slot(s, 6));
        assertEquals("off", slot(s, 7));
        tapTime(s, "pref_time_3");
        // Changing slot 3 keeps the earlier slots and rebuilds the later ones from it: slot 4 =
        // 10:00 + 50 min = 10:50.
        time(10, 0);
        assertEquals("Starts at 8:50", slot(s, 2));
        assertEquals("Starts at 10:00", slot(s, 3));
        assertEquals("Starts at 10:50", slot(s, 4));
        tapTime(s, "pref_time_ev_count");
        type("8");
        // Runs the Settings2 screen through pause, stop and destroy before the lesson screens are
        // opened.
        ctl.pause().stop().destroy();

        // A new lesson's time row takes the first slot; its lesson label offers the others.
        Activity create = newLessonRow(overview());
        ListView page = currentPage(create);
        // The test takes the last child of the visible page as the row that newLessonRow added.
        View row = page.getChildAt(page.getChildCount() - 1);
        assertEquals("8:00", ((TextView) row.findViewById(R.id.t1)).getText().toString());
        row.findViewById(R.id.lesson).performClick();
        idle();
        pick(2);
        // pick(2) is the third slot, 10:00, and the end is that start plus the 45-minute length.
        assertEquals("10:00", ((TextView) row.findViewById(R.id.t1)).getText().toString());
        assertEquals("10:45", ((TextView) row.findViewById(R.id.t2)).getText().toString());
        // After the changed slot, the raised count gives the picker all eight lessons.
        row.findViewById(R.id.lesson).performClick();
        idle();
        pick(7);
        // Eighth slot: 10:00 for slot 3, then 10:50, 11:40, 12:30, 13:20 and 14:10, ending 45
        // minutes later at 14:55.
        assertEquals("14:10", ((TextView) row.findViewById(R.id.t1)).getText().toString());
        assertEquals("14:55", ((TextView) row.findViewById(R.id.t2)).getText().toString());
    }

    /** Opens the create screen from the overview's FAB menu and adds a time row on the shown day. */
    private static Activity newLessonRow(Activity overview) {
        // Opens the FAB menu; the entry that starts the create screen is reached purely by child
        // positions, so layout changes to the menu move it.
        overview.findViewById(R.id.fab).performClick();
        ViewGroup menu = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.rec_multi_fabs)).getChildAt(0);
        ((ViewGroup) menu.getChildAt(0)).getChildAt(0).performClick();
        Activity create = AppStartTest.follow(overview);
        // The first child of the visible page is the entry that adds a time row.
        currentPage(create).getChildAt(0).performClick();
        idle();
        return create;
    }

    private static ListView currentPage(Activity create) {
        ViewPager vp = create.findViewById(R.id.ad_ev_view_pager);
        for (int i = 0; i < vp.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's horizontal scroll
            // offset; if none matches, the test fails.
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                return (ListView) vp.getChildAt(i);
            }
        }
        throw new AssertionError("no page");
    }

    @Test
    public void coloursThemeAndDisplaySwitchesChangeTheScreens() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp());
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 1);
        DatabaseHelper dbh = new DatabaseHelper(home);
        dbh.createTask(new Task("Essay", day(due), "8:00", "", "Task", "", 1, ""));
        dbh.close();
        // A task due tomorrow makes card_view1 visible on the overview, the baseline for the
        // display switch tested below.
        assertEquals(View.VISIBLE, overview().findViewById(R.id.card_view1).getVisibility());

        settings(home);
        click("pref_UI");
        click("primary_color");
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        // Item 0 of the colour grid must become colorPrimary on the settings screen itself, read
        // through ctl after the screen has been rebuilt.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        assertEquals(0xffd40000, themeColor(ctl.get(), R.attr.colorPrimary));
        click("secondary_color");
        grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        grid.performItemClick(grid.getAdapter().getView(9, null, grid), 9, 9);
        idle();
        click("showTaskInRecent");
        click("pref_use_dark_theme");
        // After the dark-theme switch, the UI sub-screen is still the one shown.
        assertTrue(shown() instanceof SettingsActivity.SettingsFragment3);

        Activity after = overview();
        assertEquals(0xffd40000, themeColor(after, R.attr.colorPrimary));
        assertEquals(0xff009688, themeColor(after, R.attr.colorAccent));
        // With showTaskInRecent toggled, the task card is gone even though the task is still
        // stored.
        assertEquals(View.GONE, after.findViewById(R.id.card_view1).getVisibility());
        assertEquals(after.getResources().getColor(R.color.background_material_dark),
                ((android.graphics.drawable.ColorDrawable) after.findViewById(R.id.navdrawer).getBackground()).getColor());
    }

    @Test
    public void theAppOpensOnTheChosenStartScreen() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp());
        Class<?>[] screens = {RecentActivity.class, DayViewActivity.class, WeekActivity.class, TaskViewActivity.class};
        // Runs from TaskViewActivity down to RecentActivity, so each restart checks a newly chosen
        // screen and the last choice leaves the overview as the start screen.
        for (int i = screens.length - 1; i >= 0; i--) {
            settings(home);
            click("pref_start_activity");
            pick(i);
            // Index i of the start-screen list must match screens[i].
            assertEquals(screens[i], restart().getClass());
        }
    }

    @Test
    public void amPmShowsTwelveHourTimes() {
        Activity intro = AppStartTest.startApp();
        View next = intro.findViewById(R.id.next_button);
        // Five clicks on next reach pager position 5, the intro's settings page.
        for (int i = 0; i < 5; i++) {
            next.performClick();
            idle();
        }
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
        // fragments, so this finds the page at position 5.
        View page = intro.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":5").getView();
        TextView start = page.findViewById(R.id.intro_set_1);
        page.findViewById(R.id.intro_useAP).performClick();
        idle();
        // With AM/PM turned on, the default start reads "6:00 am".
        assertEquals("6:00 am", start.getText().toString());
        start.performClick();
        idle();
        time(13, 0);
        page.findViewById(R.id.intro_useAP).performClick();
        // Two toggles, off then on, must redraw the chosen 13:00 as "1:00 pm".
        page.findViewById(R.id.intro_useAP).performClick();
        idle();
        assertEquals("1:00 pm", start.getText().toString());
        page.findViewById(R.id.intro_set_c_t2).performClick();
        // An empty length keeps 60 min; Monday chosen again within its fade keeps its circle.
        TextView len = page.findViewById(R.id.intro_set_2);
        len.performClick();
        ok();
        assertEquals("60 min", len.getText().toString());
        page.findViewById(R.id.intro_set_c_t2).performClick();
        page.findViewById(R.id.intro_set_c_t2).performClick();
        idle();
        assertNotNull(page.findViewById(R.id.intro_set_c_t2).getBackground());
        next.performClick();
        Activity home = AppStartTest.follow(intro);
        // The start time is stored in the 12-hour form shown on the page.
        assertEquals("1:00 pm", prefs(home).getString("pref_time_start", null));

        // The week grid starts at the first lesson's hour and labels hours in 12-hour form.
        Activity week = drawer(home, 2);
        // With lessons starting at 1 pm, the week grid hides the 12 pm row and labels hours as "1
        // pm".
        assertEquals(View.GONE, week.findViewById(R.id.textView12pm).getVisibility());
        assertEquals("1 pm", ((TextView) week.findViewById(R.id.textView1pm)).getText().toString());
        settings(home);
        click("pref_title_further_time");
        Settings2 s = (Settings2) open(ctl.get());
        // Slot 5 at 5:00 pm is four 60-minute steps after 1:00 pm.
        assertEquals("Starts at 5:00 pm", slot(s, 5));
        tapTime(s, "pref_time_ev_count");
        type("4");
        tapTime(s, "pref_time_ev_count");
        type("6");
        assertEquals("Starts at 6:00 pm", slot(s, 6));
        // Slots rebuilt from a changed one end before midnight; no "12:40 pm" comes first.
        tapTime(s, "pref_time_3");
        // 15:40 sets slot 3 to 3:40 pm; the later slots are rebuilt from it.
        time(15, 40);
        ctl.pause().stop().destroy();

        Activity create = newLessonRow(overview());
        ListView lessons = currentPage(create);
        View row = lessons.getChildAt(lessons.getChildCount() - 1);
        assertEquals("1:00 pm", ((TextView) row.findViewById(R.id.t1)).getText().toString());
        // The new row takes the first slot, 1:00 pm, and ends after the 60-minute length at 2:00
        // pm.
        assertEquals("2:00 pm", ((TextView) row.findViewById(R.id.t2)).getText().toString());
    }

    @Test
    public void aSecondScheduleHasItsOwnDataAndTheFirstKeepsItsOwn() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp());
        addLesson(home, "Maths");
        home = overview();
        home.findViewById(R.id.add_schedule_base).performClick();
        idle();
        android.support.v7.app.AlertDialog add = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The name field is found by searching the dialog's view tree, since it carries no known
        // id.
        findEdit(add.getWindow().getDecorView()).setText("Physics");
        ok();
        assertEquals("Physics", prefs(home).getString("pref_cur_schedule", null));
        // Once Physics is the current schedule, the events table holds none of the first
        // schedule's lessons.
        assertEquals(0, count(home, "events"));
        home = overview();
        assertEquals("Physics", ((TextView) home.findViewById(R.id.NDappName)).getText().toString());
        // The new schedule starts with the default Monday-to-Friday days.
        assertEquals("Mon Tue Wed Thu Fri", tabs(drawer(home, 1)));
        addLesson(home, "Optics");

        home.findViewById(R.id.NDappName).performClick();
        idle();
        // The schedule list opened from the drawer header puts "simpleSched" first, and choosing
        // it must bring back only Maths, not the Optics lesson added to Physics.
        pick(0);
        assertEquals("simpleSched", prefs(home).getString("pref_cur_schedule", null));
        DatabaseHelper dbh = new DatabaseHelper(home);
        ArrayList<Event> events = dbh.getAllEvents();
        dbh.close();
        assertEquals(1, events.size());
        assertEquals("Maths", events.get(0).getName());
    }

    private static EditText findEdit(View v) {
        // Depth-first search in child order; returns the first EditText found, or null if the tree
        // has none.
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    @Test
    public void wipingTheDataEmptiesTheScheduleAndRestartsOnTheOverview() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp());
        addLesson(home, "Maths");
        settings(home);
        // The confirmation dialog must be accepted before anything is deleted.
        click("clearDB");
        ok();
        assertEquals(0, count(home, "events"));
        assertEquals(0, count(home, "time"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // After the wipe, an alarm is scheduled whose PendingIntent opens RecentActivity.
        assertEquals(RecentActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theWeekInForceCountsSchoolWeeksFromTheSemesterStart() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp());
        prefs(home).edit().putString("weeks_count", "2").putBoolean("pref_auto_holi_week", true).apply();
        // Each pair is {days since the semester start, expected week}; with two weeks the result
        // alternates 1, 2, 1, 2 per seven days.
        int[][] cases = {{0, 1}, {7, 2}, {14, 1}, {21, 2}};
        for (int[] c : cases) {
            prefs(home).edit().putString("pref_sem_start", day(daysAgo(c[0]))).apply();
            // setWeeks stores its result both in the static selectedWeek and in pref_chosen_week,
            // and both are checked.
            BaseActivity.setWeeks(home, false);
            assertEquals(c[1], BaseActivity.selectedWeek);
            assertEquals(c[1], prefs(home).getInt("pref_chosen_week", 0));
        }
        prefs(home).edit().putString("weeks_count", "3").putString("pref_sem_start", day(daysAgo(14))).apply();
        BaseActivity.setWeeks(home, false);
        // With three weeks, fourteen days after the start is week 3.
        assertEquals(3, BaseActivity.selectedWeek);
        // A holiday over all of last week does not count: two weeks back is then week B of two.
        Calendar from = daysAgo(7);
        // Moves back to the first day of the locale's week: when the week starts on Monday and
        // from is a Thursday, (5 − 2 + 7) % 7 = 3 days; to then ends six days later, so the
        // holiday covers that whole week.
        from.add(Calendar.DATE, -((from.get(Calendar.DAY_OF_WEEK) - from.getFirstDayOfWeek() + 7) % 7));
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.DATE, 6);
        DatabaseHelper dbh = new DatabaseHelper(home);
        dbh.createHoliday(new Holiday("Break", day(from), day(to)));
        dbh.close();
        prefs(home).edit().putString("weeks_count", "2").apply();
        BaseActivity.setWeeks(home, false);
        assertEquals(2, BaseActivity.selectedWeek);
        assertEquals(2, prefs(home).getInt("pref_chosen_week", 0));
        // Without the automatic week the start week is week 1 too; a shift past the last week wraps to it.
        prefs(home).edit().putBoolean("pref_auto_holi_week", false).putInt("pref_chosen_week_cor", 0)
                .putString("pref_sem_start", day(daysAgo(0))).apply();
        BaseActivity.setWeeks(home, false);
        assertEquals(1, BaseActivity.selectedWeek);
        // The asserted 3 matches a shift of 5 from week 1 across three weeks, (0 + 5) mod 3 = 2
        // counted from zero.
        prefs(home).edit().putString("weeks_count", "3").putInt("pref_chosen_week_cor", 5).apply();
        BaseActivity.setWeeks(home, false);
        assertEquals(3, BaseActivity.selectedWeek);
    }

    @Test
    public void slotsAndTimesInTwentyFourHourForm() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp());
        // The arguments give a 50-minute step from 8:00; the stored set has no order, so sortTime
        // orders it before indexes are read.
        Settings2.SettingsFragment2.setTimesOnS(home, "8:00", 5, 45);
        ArrayList<String> slots = Settings2.sortTime(new ArrayList<>(prefs(home).getStringSet("pref_time_v", null)), home);
        assertEquals("8:00", slots.get(0));
        assertEquals("8:50", slots.get(1));
        assertEquals("12:10", slots.get(5));
        // Slots continue through the day: 8:00 + 19 × 50 min = 23:50, the last start before
        // midnight.
        assertEquals("23:50", slots.get(slots.size() - 1));
        assertEquals("13:05", HelpUtils.formatTime("13:05", 2, home));
        // In 24-hour mode, format 2 gives 24-hour text both for 24-hour input and for 12-hour
        // input.
        assertEquals("13:05", HelpUtils.formatTime("1:05 pm", 2, home));
    }

    /** AM/PM chosen on the intro's settings page, where the app makes that choice. */
    @Test
    public void slotsAndTimesInAmPmForm() {
        Activity home = AppStartTest.passIntro(AppStartTest.startApp(), true);
        // 10 and 50 give a 60-minute step, so after 11:20 am come 12:20 pm and 1:20 pm.
        Settings2.SettingsFragment2.setTimesOnS(home, "11:20 am", 10, 50);
        ArrayList<String> slots = Settings2.sortTime(new ArrayList<>(prefs(home).getStringSet("pref_time_v", null)), home);
        assertEquals("11:20 am", slots.get(0));
        assertEquals("12:20 pm", slots.get(1));
        assertEquals("1:20 pm", slots.get(2));
        // In AM/PM mode, format 2 gives 12-hour text, with 0:00 as 12:00 am and 12:30 as 12:30 pm;
        // format 1 gives 24-hour text, with 12:15 am as 0:15 and 11:59 pm as 23:59.
        assertEquals("1:05 pm", HelpUtils.formatTime("13:05", 2, home));
        assertEquals("12:00 am", HelpUtils.formatTime("0:00", 2, home));
        assertEquals("12:30 pm", HelpUtils.formatTime("12:30", 2, home));
        assertEquals("0:15", HelpUtils.formatTime("12:15 am", 1, home));
        assertEquals("12:30", HelpUtils.formatTime("12:30 pm", 1, home));
        assertEquals("23:59", HelpUtils.formatTime("11:59 pm", 1, home));

        // An evening lesson's end hour extends the week grid down to it.
        Activity create = newLessonRow(overview());
        ListView lessons = currentPage(create);
        // Sets the new row's end time, so the saved lesson ends at 20:30.
        lessons.getChildAt(lessons.getChildCount() - 1).findViewById(R.id.t2).performClick();
        idle();
        time(20, 30);
        ((TextView) create.findViewById(R.id.adName)).setText("Maths");
        shadowOf(create).clickMenuItem(R.id.menu_create_event);
        // A lesson ending at 20:30 makes the week grid show its 8 pm row.
        assertEquals(View.VISIBLE, drawer(overview(), 2).findViewById(R.id.textView8pm).getVisibility());
    }
}
