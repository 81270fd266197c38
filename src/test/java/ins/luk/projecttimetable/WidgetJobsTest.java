/*
 * Tests the home-screen widgets, the lesson notification and auto-mute under Robolectric, entering
 * every lesson and task through the app's own forms with lesson and task. Widgets are made with
 * the shadow AppWidgetManager. rows plays the launcher: it reads the list's service intent out of
 * the widget's last RemoteViews by reflection and draws WidgetService's rows into the widget's
 * ListView. Mute alarms are read from the shadow AlarmManager, filtered to AlarmReceiver and fired
 * by hand. Times are minutes of the day, often relative to now, and leaveRoomToday waits past
 * midnight when a test's lessons would not fit into what is left of today.
 */
package ins.luk.projecttimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.ui.DayViewAdapter;
import ins.luk.projecttimetable.ui.DayViewDetailActivity;
import ins.luk.projecttimetable.ui.RecentActivity;
import ins.luk.projecttimetable.ui.SettingsActivity;
import ins.luk.projecttimetable.ui.TaskViewDetailActivity;
import ins.luk.projecttimetable.ui.WidgetService;
import ins.luk.projecttimetable.ui.widget.WidgetProvider;
import ins.luk.projecttimetable.ui.widget.WidgetProviderTasks;
import ins.luk.projecttimetable.utils.AlarmHelper;
import ins.luk.projecttimetable.utils.AlarmReceiver;
import ins.luk.projecttimetable.utils.HelpUtils;

/**
 * Issue 8: the two home-screen widgets, the lesson notification and auto-mute, on lessons and tasks
 * entered through the app's screens. Days are given relative to today, so the tests run on any day.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /** The first colour of the lesson colour dialog, which lesson() picks. */
    private static final String RED = "#d40000";

    /** AlarmHelper keeps its AlarmManager and PendingIntents in static fields; a new process starts without them. */
    @Before
    public void freshProcess() throws Exception {
        // Tests share one JVM, so AlarmHelper's static fields would otherwise carry a manager and
        // intents over from an earlier test.
        for (String f : new String[]{"alarmMgr", "alarmIntent_Mute", "alarmIntent_UnMute"}) {
            Field field = AlarmHelper.class.getDeclaredField(f);
            field.setAccessible(true);
            // With a static field the receiver argument is ignored, so null clears the class's
            // value.
            field.set(null, null);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dayWidgetListsTodaysLessonsAndOpensThem() throws Exception {
        Activity overview = start();
        Context c = overview.getApplicationContext();
        PackageManager pm = c.getPackageManager();
        // The list service must demand BIND_REMOTEVIEWS so that only the widget host can bind it.
        assertEquals(Manifest.permission.BIND_REMOTEVIEWS,
                pm.getServiceInfo(new ComponentName(c, WidgetService.class), 0).permission);
        // Exactly two receivers in the package take widget updates: the day widget and the task
        // widget.
        assertEquals(2, pm.queryBroadcastReceivers(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setPackage(c.getPackageName()), 0).size());
        for (Class<?> provider : new Class<?>[]{WidgetProvider.class, WidgetProviderTasks.class}) {
            assertTrue(pm.getReceiverInfo(new ComponentName(c, provider), PackageManager.GET_META_DATA)
                    .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER) != 0);
        }
        int id = widget(c, WidgetProvider.class);
        // The update button is visible on the widget before any lesson exists.
        assertEquals(View.VISIBLE, view(c, id).findViewById(R.id.w_update).getVisibility());

        // Clears earlier broadcasts so refreshed sees only updates sent after this lesson is
        // saved.
        shadowOf(overview.getApplication()).clearBroadcastIntents();
        // Today from 480 to 570 minutes, that is 8:00 to 9:30.
        lesson(overview, "Math", 0, 8 * 60, 9 * 60 + 30);
        assertTrue(refreshed(c, WidgetProvider.class, id));
        // Art is tomorrow, so the day widget must not list it.
        lesson(overview, "Art", 1, 10 * 60, 11 * 60);
        task(overview, "Exercises", "Math");

        List<View> rows = rows(c, id);
        ListView list = view(c, id).findViewById(R.id.widget_list);
        assertEquals(1, rows.size());
        View row = rows.get(0);
        assertEquals("Math", text(row, R.id.slot_title));
        // Start and end times are drawn on two lines of one field.
        assertEquals("8:00\n9:30", text(row, R.id.start_time));
        assertEquals("1", text(row, R.id.dv_tasks));
        // The task count is drawn in the lesson's colour, and the row's background bitmap is
        // filled with it too.
        assertEquals(Color.parseColor(RED), ((TextView) row.findViewById(R.id.dv_tasks)).getCurrentTextColor());
        Bitmap bg = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.w_bg)).getDrawable()).getBitmap();
        assertEquals(Color.parseColor(RED), bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));

        // The row's click must start the lesson detail with the lesson's id as a string extra.
        list.performItemClick(row, 0, 0);
        idle();
        Intent detail = shadowOf(overview.getApplication()).getNextStartedActivity();
        assertEquals(DayViewDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("" + new DatabaseHelper(c).getEventByName("Math").getId(), detail.getStringExtra(DayViewAdapter.EXTRA_EVENTID));

        // Both header buttons lead to RecentActivity.
        for (int button : new int[]{R.id.w_back, R.id.w_update}) {
            view(c, id).findViewById(button).performClick();
            idle();
            assertEquals(RecentActivity.class.getName(),
                    shadowOf(overview.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        // A list intent without a label gives an empty list, also when it is refreshed.
        RemoteViewsService.RemoteViewsFactory bare = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent());
        bare.onDataSetChanged();
        // onCreate is not called on this factory; onDataSetChanged alone must cope with the
        // missing label.
        assertEquals(0, bare.getCount());
    }

    @Test
    public void taskWidgetListsOpenTasksAndOpensThem() throws Exception {
        Activity overview = start();
        Context c = overview.getApplicationContext();
        // Two days ahead, 675 to 720 minutes, that is 11:15 to 12:00. Tasks for this lesson take
        // that date and time.
        lesson(overview, "Chemistry", 2, 11 * 60 + 15, 12 * 60);
        int id = widget(c, WidgetProviderTasks.class);
        task(overview, "Lab report", "Chemistry");
        task(overview, "Old notes", "Chemistry");
        // Drawer row 3 is the Tasks screen.
        Activity tasks = AppStartTest.clickDrawerRow(overview, 3);
        shadowOf(overview.getApplication()).clearBroadcastIntents();
        for (View v : views(tasks.getWindow().getDecorView())) {
            // The checkbox's parent holds the row title, so only the box of the "Old notes" row is
            // ticked.
            if (v.getId() == R.id.checkbox_id && text((View) v.getParent(), R.id.slot_title).equals("Old notes")) {
                v.performClick();
            }
        }
        // Ticking a task must send an update to the task widget.
        assertTrue(refreshed(c, WidgetProviderTasks.class, id));

        List<View> rows = rows(c, id);
        ListView list = view(c, id).findViewById(R.id.widget_list);
        // Only open tasks are listed, so the ticked one is gone.
        assertEquals(1, rows.size());
        View row = rows.get(0);
        assertEquals("Lab report", text(row, R.id.slot_title));
        Calendar due = day(2);
        // Time, then day and month padded to two digits. For example, 11:15 two days ahead on 3
        // March gives 11:15 and 03.03 on the next line; the month is +1 because Calendar counts
        // from 0.
        assertEquals(String.format("11:15\n%02d.%02d", due.get(Calendar.DAY_OF_MONTH), due.get(Calendar.MONTH) + 1),
                text(row, R.id.start_time));

        list.performItemClick(row, 0, 0);
        idle();
        Intent detail = shadowOf(overview.getApplication()).getNextStartedActivity();
        assertEquals(TaskViewDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra is read under the full key string, and the id must match the remaining open
        // task.
        assertEquals("" + new DatabaseHelper(c).getAllTasks(false).get(0).getId(),
                detail.getStringExtra("ins.luk.projecttimetable.ui.TaskViewAdapter.TaskID"));
    }

    @Test
    public void lessonNotificationShowsTheNextLessonWithItsTasks() throws Exception {
        Activity overview = start();
        NotificationManager nm = (NotificationManager) overview.getSystemService(Context.NOTIFICATION_SERVICE);
        lesson(overview, "Biology", 1, 10 * 60, 11 * 60);
        // Saving a lesson posts the notification at once, titled after the next lesson.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Next: Biology", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));

        task(overview, "Read chapter 4", "Biology");
        // Calling the application's onCreate again runs its startup a second time, and the
        // notification is rebuilt with the new task.
        RuntimeEnvironment.getApplication().onCreate(); // the app starts again

        overview = AppStartTest.startApp();
        n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Next: Biology", "" + n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(Arrays.toString(n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES))
                .contains("Read chapter 4"));

        // Drawer row 8 is Settings; the main preference fragment sits in the container.
        Activity settings = AppStartTest.clickDrawerRow(overview, 8);
        // Tapping the notification switch turns it off, and every notification must be cancelled.
        settingsFragment(settings).findPreference("showNotification").performClick();
        idle();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void autoMuteMutesBeforeTheLessonAndStopsWhenSwitchedOff() throws Exception {
        Activity overview = start();
        lesson(overview, "Music", 1, 10 * 60, 11 * 60);
        Activity settings = AppStartTest.clickDrawerRow(overview, 8);
        SettingsActivity.SettingsFragment main = settingsFragment(settings);
        // Opens the mute screen, which replaces the fragment in the same container.
        main.findPreference("pref_Mute").performClick();
        idle();
        SettingsActivity.SettingsFragment4 mute = (SettingsActivity.SettingsFragment4)
                settings.getFragmentManager().findFragmentById(R.id.container);
        mute.findPreference("pref_mute_time").performClick();
        idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText("10");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        mute.findPreference("pref_mute_mode").performClick();
        idle();
        ListView modes = dialogList();
        // The list position is taken as the ringer-mode constant, so vibrate is the entry at
        // position RINGER_MODE_VIBRATE.
        modes.performItemClick(null, AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_VIBRATE);
        idle();
        // Switching auto-mute on schedules the next lesson's mute alarm.
        mute.findPreference("pref_auto_mute").performClick();
        idle();

        assertEquals(1, muteAlarms(settings).size());
        ShadowAlarmManager.ScheduledAlarm alarm = muteAlarms(settings).get(0);
        // Tomorrow at 600 - 10 = 590 minutes, that is 9:50.
        assertMinute(at(1, 9 * 60 + 50), alarm.getTriggerAtMs());
        alarms(settings).fireAlarm(alarm);
        idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE,
                ((AudioManager) settings.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());

        // Switching it off again must cancel the mute alarm.
        mute.findPreference("pref_auto_mute").performClick();
        idle();
        assertEquals(0, muteAlarms(settings).size());
    }

    /**
     * Current or next: the lesson whose end comes first from now on, wrapping to next week. The
     * next after a lesson: the one whose end comes first after that lesson's end.
     */
    @Test
    public void theCurrentOrNextLessonIsTheOneEndingSoonest() throws Exception {
        // Needs at least one minute left today, so that the lesson ending at 23:59 still ends
        // after now.
        leaveRoomToday(1);
        Activity overview = start();
        // Yesterday's weekday comes back only in six days, so Tomorrow ends first.
        lesson(overview, "Yesterday", -1, 8 * 60, 9 * 60);
        lesson(overview, "Later", 2, 8 * 60, 9 * 60);
        lesson(overview, "Tomorrow", 1, 8 * 60, 9 * 60);
        DatabaseHelper db = new DatabaseHelper(overview);
        assertEquals("Tomorrow", db.getCurrentEvent().getName());
        // It runs now and ends tonight, so its end is the soonest.
        lesson(overview, "Today", 0, 0, 23 * 60 + 59);
        assertEquals("Today", db.getCurrentEvent().getName());

        // The difference may be zero or negative; dow wraps it. For example, on a Wednesday (4), 2
        // - 4 = -2 gives ((4 - 1 - 2) % 7 + 7) % 7 + 1 = 2, Monday.
        lesson(overview, "First", Calendar.MONDAY - today(), 8 * 60, 8 * 60 + 10);
        lesson(overview, "Second", Calendar.MONDAY - today(), 8 * 60 + 10, 8 * 60 + 20);
        // Second ends at 8:20 on Monday, before any other lesson's end that follows First's end at
        // 8:10.
        assertEquals("Second", db.getNextCurrForReceiver(db.getEventByName("First")).getName());
    }

    /**
     * The mute alarm comes the set minutes before the start; unmute at the end, only after the
     * day's last lesson; during a holiday nothing is set.
     */
    @Test
    public void unmuteFollowsOnlyTheDaysLastLessonAndHolidaysMuteNothing() throws Exception {
        // Lessons end as late as now + 6, so at least eight minutes must be left today.
        leaveRoomToday(8);
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        Activity overview = start();
        PreferenceManager.getDefaultSharedPreferences(overview).edit()
                .putString("pref_mute_time", "1").putBoolean("pref_unmute", true).commit();
        lesson(overview, "First", 0, now + 3, now + 4);
        lesson(overview, "Last", 0, now + 5, now + 6);
        PreferenceManager.getDefaultSharedPreferences(overview).edit().putBoolean("pref_auto_mute", true).commit();
        // initMute sets only the next lesson's mute: First at now + 3, minus one minute.
        HelpUtils.initMute(overview);
        assertEquals(1, muteAlarms(overview).size());
        assertMinute(at(0, now + 2), muteAlarms(overview).get(0).getTriggerAtMs());

        DatabaseHelper db = new DatabaseHelper(overview);
        // Only the day's last lesson gets an unmute. Afterwards just two alarms exist, so Last's
        // mute at now + 4 took the place of First's, and its unmute sits at its end.
        AlarmHelper.createMute(overview, db.getEventByName("Last"));
        List<ShadowAlarmManager.ScheduledAlarm> set = muteAlarms(overview);
        assertEquals(2, set.size());
        // The two alarms come in no fixed order, so the earlier one is taken as the mute.
        ShadowAlarmManager.ScheduledAlarm mute = set.get(0).getTriggerAtMs() < set.get(1).getTriggerAtMs() ? set.get(0) : set.get(1);
        ShadowAlarmManager.ScheduledAlarm unmute = set.get(0) == mute ? set.get(1) : set.get(0);
        assertMinute(at(0, now + 4), mute.getTriggerAtMs());
        assertMinute(at(0, now + 6), unmute.getTriggerAtMs());
        AudioManager audio = (AudioManager) overview.getSystemService(Context.AUDIO_SERVICE);
        alarms(overview).fireAlarm(mute);
        idle();
        // No mute mode was chosen in this test, and firing the mute alarm gives silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        alarms(overview).fireAlarm(unmute);
        idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // Drawer row 5 is the holidays screen.
        Activity holidays = AppStartTest.clickDrawerRow(overview, 5);
        holidays.findViewById(R.id.fab).performClick();
        Activity create = AppStartTest.follow(holidays);
        ((EditText) create.findViewById(R.id.adhName)).setText("Break");
        // Accepting each picker unchanged makes the holiday start and end today.
        pickToday(create, R.id.adhDate1);
        pickToday(create, R.id.adhDate2);
        shadowOf(create).clickMenuItem(R.id.menu_create_event);
        idle();
        AppStartTest.clickDrawerRow(holidays, 0);
        AlarmHelper.createMute(overview, db.getEventByName("First"));
        // During the holiday no mute alarm remains at all, so the earlier pair is gone as well.
        assertEquals(0, muteAlarms(overview).size());
    }

    /**
     * A running lesson mutes at once and, as the day's last, unmutes at its end; each time auto
     * mute is switched on while it runs, the next lesson's mute is set again.
     */
    @Test
    public void aRunningLessonMutesAtOnceAndTheNextOneIsSetAgain() throws Exception {
        // The lessons end as late as now + 5, so at least six minutes must be left today.
        leaveRoomToday(6);
        // Hour plus minute is 0 only at 0:00, when now - 1 would fall on the day before; a
        // minute's wait avoids that.
        if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + Calendar.getInstance().get(Calendar.MINUTE) == 0) {
            Thread.sleep(60000); // the lesson starts a minute before now, today
        }
        Calendar c = Calendar.getInstance();
        int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        Activity overview = start();
        PreferenceManager.getDefaultSharedPreferences(overview).edit().putString("pref_mute_time", "1")
                .putBoolean("pref_unmute", true).putBoolean("pref_auto_mute", true).commit();
        lesson(overview, "Now", 0, now - 1, now + 2);
        // Now is already running, so initMute switches to silent at once. Its one alarm falls at
        // the lesson's end, because Now is the day's last lesson so far.
        HelpUtils.initMute(overview);
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) overview.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertEquals(1, muteAlarms(overview).size());
        assertMinute(at(0, now + 2), muteAlarms(overview).get(0).getTriggerAtMs());

        lesson(overview, "Next", 0, now + 4, now + 5);
        // Each round cancels the mute alarm and switches on again; afterwards exactly two alarms
        // must be set, so the next lesson's mute is back and not doubled.
        for (int i = 0; i < 2; i++) { // switched off, then on again
            AlarmHelper.cancelAlarm(overview, AlarmReceiver.MUTE);
            HelpUtils.initMute(overview);
            assertEquals(2, muteAlarms(overview).size());
        }
    }

    // ---- the screens, as a user uses them

    private static Activity start() {
        return AppStartTest.passIntro(AppStartTest.startApp());
    }

    /** The overview's FAB menu: entry 0 creates a lesson, 1 a task. */
    private static Activity fabEntry(Activity overview, int entry) {
        overview.findViewById(R.id.fab).performClick();
        // The multi-FAB's first child holds the menu entries, each a group whose first child is
        // the button.
        ViewGroup menu = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.rec_multi_fabs)).getChildAt(0);
        ((ViewGroup) menu.getChildAt(entry)).getChildAt(0).performClick();
        // AppStartTest.follow builds the activity that the tap started.
        return AppStartTest.follow(overview);
    }

    /** A weekly lesson in red on the day that many days from today, from start to end (minutes). */
    private static void lesson(Activity overview, String name, int fromToday, int start, int end) {
        Activity create = fabEntry(overview, 0);
        ((TextView) create.findViewById(R.id.adName)).setText(name);
        create.findViewById(R.id.color_button).performClick();
        idle();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        idle();
        // Tapping the day page's first child adds a time row to that day.
        dayPage(create, fromToday).getChildAt(0).performClick();
        idle();
        ListView page = dayPage(create, fromToday);
        // The page's adapter holds row views, and the newest row is its last item.
        View row = (View) page.getAdapter().getItem(page.getAdapter().getCount() - 1);
        // Times are minutes of the day; for example, 8 * 60 + 30 = 510 is picked as 8:30.
        pickTime(row.findViewById(R.id.t1), start);
        pickTime(row.findViewById(R.id.t2), end);
        shadowOf(create).clickMenuItem(R.id.menu_create_event);
        idle();
    }

    private static ListView dayPage(Activity create, int fromToday) {
        // LessonJobsTest.dayPage expects a DAY_OF_WEEK value, so the offset from today goes
        // through dow.
        return LessonJobsTest.dayPage(create, dow(fromToday));
    }

    private static void pickTime(View field, int minute) {
        LessonJobsTest.pickTime(field, minute);
    }

    /** A task for a lesson, chosen in the event dialog (date and time then come from the lesson). */
    private static void task(Activity overview, String name, String lesson) {
        Activity create = fabEntry(overview, 1);
        ((TextView) create.findViewById(R.id.adtName)).setText(name);
        create.findViewById(R.id.adt_event).performClick();
        idle();
        ListView items = dialogList();
        for (int i = 0; i < items.getCount(); i++) {
            // Lessons are matched by the item's text, and every item with the name is clicked.
            // With no match nothing is chosen and the task is saved without a lesson.
            if (lesson.equals("" + items.getItemAtPosition(i))) {
                items.performItemClick(null, i, i);
            }
        }
        idle();
        shadowOf(create).clickMenuItem(R.id.menu_create_event);
        idle();
    }

    /** The list of the latest dialog. */
    private static ListView dialogList() {
        // Returns the first ListView met in the latest dialog's view tree, searching the tree
        // level by level.
        for (View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof ListView) {
                return (ListView) v;
            }
        }
        throw new AssertionError("no list");
    }

    /** The view and all views inside it. */
    private static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // The list grows while it is walked, so an index loop is used and each added view is
        // visited in turn; an iterator would fail on the change.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                for (int k = 0; k < ((ViewGroup) views.get(i)).getChildCount(); k++) {
                    views.add(((ViewGroup) views.get(i)).getChildAt(k));
                }
            }
        }
        return views;
    }

    private static SettingsActivity.SettingsFragment settingsFragment(Activity settings) {
        // The fragment currently in the container, which is the main settings screen right after
        // Settings opens.
        return (SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    // ---- the home screen

    private static int widget(Context c, Class<? extends AppWidgetProvider> provider) {
        // Returns the id of a new widget bound to the given provider.
        return shadowOf(AppWidgetManager.getInstance(c)).createWidget(provider, R.layout.widget_layout);
    }

    private static View view(Context c, int id) {
        // The view the widget host last drew for that id.
        return shadowOf(AppWidgetManager.getInstance(c)).getViewFor(id);
    }

    /** Whether the provider was sent an update for the widget since the broadcasts were cleared. */
    private static boolean refreshed(Context c, Class<?> provider, int id) {
        // Idles first so that queued broadcasts are recorded. Only the first id in the update is
        // compared.
        idle();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            int[] ids = i.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction()) && provider.getName()
                    .equals(i.getComponent().getClassName()) && ids != null && ids[0] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * What the launcher does: binds WidgetService with the intent the provider gave the list, and
     * shows the factory's rows as children of the widget's list.
     */
    private static List<View> rows(Context c, int id) throws Exception {
        AppWidgetManager m = AppWidgetManager.getInstance(c);
        // Robolectric hands an explicit APPWIDGET_UPDATE to every receiver with that filter, so the
        // other provider may have drawn this widget last; Android updates it through its own.
        shadowOf(m).getAppWidgetProviderFor(id).onUpdate(c, m, new int[]{id});
        // The shadow keeps each widget's state in a private map, which is read by reflection.
        Object info = ((Map<?, ?>) field(shadowOf(m), "widgetInfos")).get(id);
        Intent service = null;
        // Each RemoteViews action is searched for Intent fields, and the last one found is used as
        // the service intent.
        for (Object action : (List<?>) field(field(info, "lastRemoteViews"), "mActions")) {
            for (Field f : action.getClass().getDeclaredFields()) {
                if (f.getType() == Intent.class) {
                    f.setAccessible(true);
                    service = (Intent) f.get(action);
                }
            }
        }
        RemoteViewsService.RemoteViewsFactory factory =
                Robolectric.setupService(WidgetService.class).onGetViewFactory(service);
        // The factory is called in the host's order: onCreate, then onDataSetChanged, before any
        // count or row is read.
        factory.onCreate();
        factory.onDataSetChanged();
        ListView list = view(c, id).findViewById(R.id.widget_list);
        final List<View> rows = new ArrayList<>();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Marks each row as a collection child, as the host does, so the row's fill-in click
            // intent works with the list's click template.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rows.add(row.apply(c, list));
        }
        // The list shows exactly the prebuilt rows, so the views returned here are the list's
        // children.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int i) { return rows.get(i); }
            public long getItemId(int i) { return i; }
            public View getView(int i, View v, ViewGroup p) { return rows.get(i); }
        });
        // Measures and lays out the list at 600 by 1000 pixels, so the rows are laid out as
        // children and item clicks reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1000);
        return rows;
    }

    private static Object field(Object o, String name) throws Exception {
        // Walks up the superclasses, because the field may be declared on a parent class.
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
        throw new NoSuchFieldException(name);
    }

    // ---- small helpers

    private static void idle() {
        // Runs the paused main looper for one simulated second, delivering posted work and
        // broadcasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static String text(View v, int id) {
        // Concatenating with "" turns a null text into the string "null" instead of failing.
        return "" + ((TextView) v.findViewById(id)).getText();
    }

    private static ShadowAlarmManager alarms(Context c) {
        return shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
    }

    /** The alarms set for AlarmReceiver (the notification sets its own refresh alarm beside them). */
    private static List<ShadowAlarmManager.ScheduledAlarm> muteAlarms(Context c) {
        List<ShadowAlarmManager.ScheduledAlarm> mute = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : alarms(c).getScheduledAlarms()) {
            // The notification's own refresh alarm targets another component and is left out.
            if (AlarmReceiver.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
                mute.add(a);
            }
        }
        return mute;
    }

    private static void pickToday(Activity a, int view) {
        a.findViewById(view).performClick();
        // The date picker opens on its preset date, and OK accepts that date unchanged.
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Today's Calendar.DAY_OF_WEEK. */
    private static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /** Calendar.DAY_OF_WEEK of the day that many days from today. */
    private static int dow(int fromToday) {
        // The double modulo keeps negative offsets in range. For example, on a Sunday (1), -1
        // gives ((0 - 1) % 7 + 7) % 7 + 1 = 7, Saturday.
        return ((today() - 1 + fromToday) % 7 + 7) % 7 + 1;
    }

    private static Calendar day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        return c;
    }

    private static Calendar at(int fromToday, int minute) {
        Calendar c = day(fromToday);
        c.set(Calendar.HOUR_OF_DAY, minute / 60);
        // For example, 590 minutes sets 9:50. Seconds and milliseconds are cleared so the value
        // marks the start of that minute.
        c.set(Calendar.MINUTE, minute % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The alarm falls within the given minute. */
    private static void assertMinute(Calendar minute, long at) {
        // The window runs from the start of the minute up to, but not including, the next one. On
        // failure the message shows the alarm's actual time.
        assertTrue(new java.util.Date(at).toString(), at >= minute.getTimeInMillis() && at < minute.getTimeInMillis() + 60000);
    }

    /** Waits past midnight when fewer than that many minutes of today are left. */
    private static void leaveRoomToday(int minutes) throws InterruptedException {
        Calendar c = Calendar.getInstance();
        // Minutes left until midnight; at 23:55 that is 5.
        int left = 24 * 60 - c.get(Calendar.HOUR_OF_DAY) * 60 - c.get(Calendar.MINUTE);
        if (left <= minutes) {
            // Sleeps until one second past midnight. For example, at 23:55:20 it sleeps 5 * 60000
            // - 20000 + 1000 = 281000 ms, waking at 0:00:01.
            Thread.sleep(left * 60000L - c.get(Calendar.SECOND) * 1000L + 1000);
        }
    }
}
