/*
 * Drives the app through its real screens under Robolectric to test backup and sharing. It fills
 * the database through the overview's FAB menu and the task and exam screens, triggers export,
 * import, wipe, sharing, the Drive options, About, the changelog and support from the drawer and
 * settings, and then checks database rows, the XML file, toasts, dialogs, logs and preferences.
 * The helpers build on AppStartTest's startApp, passIntro, follow and clickDrawerRow, so every
 * test begins after a finished first run. tables() turns each backed-up table into strings, so a
 * before-and-after check is a single map equality. Dialog helpers read ShadowDialog's latest
 * dialog, so the order of clicks and resets matters.
 */
package ins.luk.projecttimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v14.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.share.ShareActivity;
import ins.luk.projecttimetable.ui.RecentActivity;
import ins.luk.projecttimetable.utils.HelpUtils;

/**
 * Backup and sharing: XML export and import, a shared timetable, Drive backup, About, the
 * changelog and support; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    /**
     * The export test expects exactly this many table elements in the XML, and tables() queries
     * them in this order, so a newly backed-up table must be added here too.
     */
    private static final String[] TABLES = {"events", "s_events", "time", "tasks", "exams", "holiday"};
    /**
     * Child positions in the drawer's item list as passed to clickDrawerRow: TASKS and EXAMS open
     * screens, SETTINGS opens the preference screen, and ABOUT and SUPPORT open dialogs.
     */
    private static final int ABOUT = 9, SUPPORT = 7, SETTINGS = 8, TASKS = 3, EXAMS = 4;

    @Before
    public void grantStorage() {
        // Runs before each test so the screens that write or read the XML file on external storage
        // find the permission already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        // Advancing the main looper by one second delivers posted work and AsyncTask results
        // before the next assertion, because startApp runs AsyncTasks on the calling thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Activity start() {
        // Each test starts after an intro that selected Monday to Friday.
        return AppStartTest.passIntro(AppStartTest.startApp());
    }

    /** A new start of the app's process, then its launcher. */
    private static Activity restart() {
        // Calling onCreate again on the same application object re-runs its start-up code while
        // the database and preferences written earlier in the test stay in place, which the
        // changelog, Drive and support tests rely on.
        RuntimeEnvironment.getApplication().onCreate();
        return AppStartTest.startApp();
    }

    /** Opens entry i (0 lesson, 1 task, 2 holiday) of the overview's FAB menu. */
    private static Activity fab(Activity overview, int i) {
        overview.findViewById(R.id.fab).performClick();
        // The FAB expands this container; each entry's first child is its clickable button, and
        // follow then opens the create screen that button starts.
        ViewGroup menu = (ViewGroup) ((ViewGroup) overview.findViewById(R.id.rec_multi_fabs)).getChildAt(0);
        ((ViewGroup) menu.getChildAt(i)).getChildAt(0).performClick();
        return AppStartTest.follow(overview);
    }

    private static void submit(Activity create) {
        shadowOf(create).clickMenuItem(R.id.menu_create_event);
        idle();
        // A screen that rejects its input stays open, so a validation failure shows up here and
        // not later as missing rows.
        assertTrue(create.isFinishing());
    }

    /** A weekly lesson on Monday (default slot). */
    private static void addLesson(Activity overview, String name) {
        Activity c = fab(overview, 0);
        ((TextView) c.findViewById(R.id.adName)).setText(name);
        ((TextView) c.findViewById(R.id.adPlace)).setText("Room 1");
        // Page 1 of the create screen's pager holds the slot list.
        ViewPager vp = c.findViewById(R.id.ad_ev_view_pager);
        vp.setCurrentItem(1, false);
        idle();
        for (int i = 0; i < vp.getChildCount(); i++) {
            // ViewPager lays its pages out side by side, so the child whose left edge equals the
            // scroll offset is the page on screen; clicking that list's first row picks the
            // default slot.
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
                ((ListView) vp.getChildAt(i)).getChildAt(0).performClick();
            }
        }
        idle();
        submit(c);
    }

    /** A one-time event (the one-day switch gives a row dated today). */
    private static void addOneTime(Activity overview, String name) {
        Activity c = fab(overview, 0);
        // The switch has to be turned on before the name is set, and idle lets the form redraw for
        // a one-time event.
        c.findViewById(R.id.switch_one_day).performClick();
        idle();
        ((TextView) c.findViewById(R.id.adName)).setText(name);
        submit(c);
    }

    /** A task of the given type (R.array.types). */
    private static void addTask(Activity overview, String name, int type) {
        Activity c = fab(overview, 1);
        ((TextView) c.findViewById(R.id.adtName)).setText(name);
        c.findViewById(R.id.adt_type).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, type, type);
        idle();
        submit(c);
    }

    /** Picks the first preset grading system, then marks the only task done and grades it. */
    private static void gradeTask(Activity overview) {
        Activity exams = AppStartTest.clickDrawerRow(overview, EXAMS);
        // A grading system is chosen and confirmed on the exam screen before the task detail is
        // opened.
        shadowOf(exams).clickMenuItem(R.id.menu_edit_gradesystem);
        idle();
        ((Spinner) exams.findViewById(R.id.gradesys_spinner)).setSelection(0);
        idle();
        shadowOf(exams).clickMenuItem(R.id.menu_edit_confirm);
        idle();
        Activity tasks = AppStartTest.clickDrawerRow(overview, TASKS);
        // Each pass shows page 0 and then page 1, clicks the last row of the first list with more
        // than one child, presses add_schedule_button on the detail screen, and follows whatever
        // that screen starts.
        for (int page = 0; page < 2; page++) {
            ((ViewPager) tasks.findViewById(R.id.view_pager)).setCurrentItem(page, false);
            idle();
            ListView list = taskList(tasks.getWindow().getDecorView());
            list.getChildAt(list.getChildCount() - 1).performClick();
            Activity detail = AppStartTest.follow(tasks);
            detail.findViewById(R.id.add_schedule_button).performClick();
            idle();
            tasks = AppStartTest.follow(detail);
        }
        // After the second pass the latest dialog is the one holding ok_button, and pressing it
        // confirms the grade.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        idle();
    }

    private static ListView taskList(View v) {
        // Depth-first search for the first ListView with more than one child. A list with zero or
        // one child is still a ViewGroup, so the search goes on into its children. Returns null
        // when no list matches.
        if (v instanceof ListView && ((ListView) v).getChildCount() > 1) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = taskList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    private static void addHoliday(Activity overview, String name) {
        Activity c = fab(overview, 2);
        ((TextView) c.findViewById(R.id.adhName)).setText(name);
        submit(c);
    }

    /** A lesson, a one-time event, an exam (a graded task), a task and a holiday, all through the screens. */
    private static void enterEverything(Activity overview) {
        // The order is fixed: Read is added after the graded Test 1, and the import test relies on
        // the id layout this produces.
        addLesson(overview, "Maths");
        addOneTime(overview, "Trip");
        addTask(overview, "Test 1", 1);
        gradeTask(overview);
        addTask(overview, "Read", 0);
        addHoliday(overview, "Summer");
    }

    private static PreferenceFragment settings(Activity overview) {
        Activity s = AppStartTest.clickDrawerRow(overview, SETTINGS);
        // The settings fragment sits in R.id.container, so tests can click its preferences by key.
        return (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.container);
    }

    private static void click(PreferenceFragment f, String key) {
        f.findPreference(key).performClick();
        idle();
    }

    private static void wipe(PreferenceFragment f) {
        // clearDB only asks for confirmation; the positive button performs the wipe.
        click(f, "clearDB");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Every row of the backed-up tables, columns joined by "|", NULL as "NULL". */
    private static Map<String, List<String>> tables(Context c) {
        DatabaseHelper db = new DatabaseHelper(c);
        Map<String, List<String>> all = new LinkedHashMap<>();
        for (String t : TABLES) {
            List<String> rows = new ArrayList<>();
            // Ordering by id keeps row order stable, so two snapshots compare equal only when both
            // contents and order match.
            Cursor cur = db.getReadableDatabase().query(t, null, null, null, null, null, "id");
            while (cur.moveToNext()) {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < cur.getColumnCount(); i++) {
                    // Every column is read as a string, and NULL becomes the text "NULL", e.g. a
                    // weekly lesson gives "1|Maths|Ma|R1|Mr X|Book|#5677fc|1|NULL|3".
                    b.append(i > 0 ? "|" : "").append(cur.isNull(i) ? "NULL" : cur.getString(i));
                }
                rows.add(b.toString());
            }
            cur.close();
            all.put(t, rows);
        }
        db.close();
        return all;
    }

    private static Map<String, List<String>> withoutIds(Map<String, List<String>> tables) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> t : tables.entrySet()) {
            List<String> rows = new ArrayList<>();
            for (String r : t.getValue()) {
                // Cutting at the first '|' keeps the separator and drops only the leading id, so
                // "3|Read|..." becomes "|Read|..." while foreign-key columns such as time's
                // event_id are still compared.
                rows.add(r.substring(r.indexOf('|')));
            }
            out.put(t.getKey(), rows);
        }
        return out;
    }

    private static File xmlFile() {
        // The same path serves export and import, and the column-count test writes its own XML
        // there to feed the import.
        return new File(Environment.getExternalStorageDirectory(), "simpleSched.xml");
    }

    /** The drawer's account picture; clicking it while connected lists the Drive options. */
    private static ImageView account(Activity a) {
        return a.findViewById(R.id.profile_image);
    }

    /**
     * which is the item position in the Drive options list: below, 1 uploads, 0 restores the
     * uploaded data, and 2 leaves the account picture tinted with no dialog on the next click.
     */
    private static void driveOption(Activity a, int which) {
        account(a).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        idle();
    }

    /** Titles of the files in the stand-in's Drive app folder. */
    private static List<String> driveTitles(Context c) throws Exception {
        List<String> titles = new ArrayList<>();
        // Only files ending in ".meta" are read; each is a properties file whose title and
        // mimeType become one "title mimeType" entry. A missing folder yields an empty list.
        File[] files = new File(c.getFilesDir(), "drive-appfolder").listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith(".meta")) {
                Properties p = new Properties();
                p.load(Files.newInputStream(files[i].toPath()));
                titles.add(p.getProperty("title") + " " + p.getProperty("mimeType"));
            }
        }
        return titles;
    }

    private static String message(Dialog d) {
        // android.R.id.message is the AlertDialog's message view.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void exportWritesEveryTableToTheScheduleXml() throws Exception {
        Activity overview = start();
        enterEverything(overview);
        Map<String, List<String>> db = tables(overview);
        click(settings(overview), "pref_share_data");
        assertEquals(overview.getString(R.string.pref_export_data_toast), ShadowToast.getTextOfLatestToast());
        // The loops below treat every child of a table element as a row and every child of a row
        // as a column, so they expect an XML file without whitespace text between elements.
        NodeList tables = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile())
                .getElementsByTagName("table");
        assertEquals(TABLES.length, tables.getLength());
        for (int t = 0; t < tables.getLength(); t++) {
            Element table = (Element) tables.item(t);
            List<String> rows = new ArrayList<>();
            for (Node row = table.getFirstChild(); row != null; row = row.getNextSibling()) {
                List<String> cols = new ArrayList<>();
                for (Node col = row.getFirstChild(); col != null; col = col.getNextSibling()) {
                    cols.add(col.getTextContent());
                }
                rows.add(String.join("|", cols));
            }
            List<String> expected = new ArrayList<>();
            for (String r : db.get(table.getAttribute("name"))) {
                // An exported null is an empty element, so "NULL" in the database snapshot is
                // compared as an empty string.
                expected.add(r.replace("NULL", ""));
            }
            assertEquals(table.getAttribute("name"), expected, rows);
            // Without this check an empty table would match an empty export, so it confirms that
            // enterEverything filled every backed-up table.
            assertFalse(table.getAttribute("name"), rows.isEmpty());
        }
    }

    @Test
    public void importBringsBackTheExportedDataAfterAWipe() throws Exception {
        Activity overview = start();
        PreferenceFragment f = settings(overview);
        click(f, "pref_get_database");
        // With no export made yet there is no file, and the import reports that with this literal
        // toast text.
        assertEquals("THERE IS NO XML BACKUP ON YOUR SD CARD", ShadowToast.getTextOfLatestToast());

        enterEverything(overview);
        Map<String, List<String>> before = tables(overview);
        f = settings(overview);
        click(f, "pref_share_data");
        wipe(f);
        // The wipe must empty all six backed-up tables, or the import below would prove nothing.
        for (List<String> rows : tables(overview).values()) {
            assertTrue(rows.isEmpty());
        }
        click(f, "pref_get_database");
        assertEquals(overview.getString(R.string.pref_import_data_t), ShadowToast.getTextOfLatestToast());
        // every column comes back, a weekly lesson's missing date included; a row whose id is
        // not there is inserted with a new id (the Read task, after the graded task left a gap)
        assertEquals(withoutIds(before), withoutIds(tables(overview)));
        // Confirms that the compared data really contained a null column, so the import must
        // restore NULL rather than an empty string.
        assertTrue(before.get("events").get(0).contains("|NULL|"));
    }

    @Test
    public void aSharedTimetableBecomesLessonsAndOneTimeEvents() throws Exception {
        Activity overview = start();
        // Three records joined by "~": a weekly lesson, a one-time event with a date, and a
        // three-field record that must not produce any row.
        String text = new Event("Maths", "Monday", "8:00", "9:00", "Ma", "R1", "Mr X", "Book", "#5677fc", 1, 3).toDataString()
                + "~" + new Event("Trip", "Friday", "10:00", "11:30", "Tr", "Zoo", "Mrs Y", "Lunch", "#ff0000", 2, "18.12.2030", 2)
                .toDataString() + "~Short;S;Monday";
        File shared = new File(overview.getCacheDir(), "timetable.txt");
        Files.write(shared.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(shared), "text/plain");
        // The ACTION_VIEW text/plain intent must reach ShareActivity through the manifest's
        // filters. The class is then set explicitly so the controller builds exactly that target.
        ResolveInfo target = overview.getPackageManager().resolveActivity(view, 0);
        assertEquals(ShareActivity.class.getName(), target.activityInfo.name);
        view.setClassName(overview, target.activityInfo.name);

        ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class, view).setup();
        idle();
        // a rotation while the question shows opens no other screen; a short record is left out
        share.recreate();
        idle();
        assertNull(shadowOf(share.get()).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(share.get().isFinishing());
        share.pause().stop().destroy();
        // follow reads the intents the finished share screen started and lands on the overview.
        assertTrue(AppStartTest.follow(share.get()) instanceof RecentActivity);

        Map<String, List<String>> t = tables(overview);
        assertEquals("[1|Maths|Ma|R1|Mr X|Book|#5677fc|1|NULL|3]", t.get("events").toString());
        assertEquals("[1|Trip|Tr|Zoo|Mrs Y|Lunch|#ff0000|2|18.12.2030]", t.get("s_events").toString());
        // orderDay is the Calendar.DAY_OF_WEEK value, Monday 2 and Friday 6. The lesson goes to
        // events and the trip to s_events, and time holds a slot for each.
        assertEquals("[1|1|Monday|8:00|9:00|2, 2|10001|Friday|10:00|11:30|6]", t.get("time").toString());
    }

    @Test
    public void driveUploadDownloadAndSwitchAccount() throws Exception {
        Activity overview = start();
        // The account picture starts untinted; option 2 later tints it, and the next click clears
        // the tint.
        assertNull(account(overview).getColorFilter());
        addOneTime(overview, "Trip");
        addHoliday(overview, "Summer");
        Map<String, List<String>> before = tables(overview);
        driveOption(overview, 1);
        // Uploading stores exactly one file, the schedule XML with mime type text/xml.
        assertEquals("[simpleSched.xml text/xml]", driveTitles(overview).toString());

        wipe(settings(overview));
        driveOption(overview, 0);
        // After a wipe, restoring brings back identical tables, ids included.
        assertEquals(before, tables(overview));

        driveOption(overview, 2);
        assertNotNull(account(overview).getColorFilter());
        ShadowDialog.reset();
        account(overview).performClick();
        idle();
        // While the picture is tinted, a click opens no options dialog and removes the tint.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(account(overview).getColorFilter());
    }

    @Test
    public void theFirstConnectWithoutStoredIdsDownloads() throws Exception {
        Activity overview = start();
        addOneTime(overview, "Trip");
        Map<String, List<String>> before = tables(overview);
        driveOption(overview, 1);
        wipe(settings(overview));
        // The wipe also leaves no stored Drive ids, so the next start counts as a first
        // connection.
        assertNull(PreferenceManager.getDefaultSharedPreferences(overview).getStringSet("pref_drive_ids", null));

        Activity again = restart();
        // That first connection restores the uploaded data and stores a single id.
        assertEquals(before, tables(again));
        Set<String> ids = PreferenceManager.getDefaultSharedPreferences(again).getStringSet("pref_drive_ids", null);
        assertEquals(1, ids.size());

        // the stored id is read back on the next start; with it stored nothing is downloaded
        wipe(settings(again));
        Activity third = restart();
        // With an id stored, this start leaves the wiped tables empty.
        assertTrue(tables(third).get("s_events").isEmpty());
        assertEquals(ids, PreferenceManager.getDefaultSharedPreferences(third).getStringSet("pref_drive_ids", null));

        // an id stored after the first is written to the preferences file too, not only kept in memory
        android.app.QueuedWork.waitToFinish();
        ins.luk.projecttimetable.utils.PrefUtils.storeDriveId(third, "DriveId:second");
        android.app.QueuedWork.waitToFinish();
        File file = new File(third.getDataDir(), "shared_prefs/" + third.getPackageName() + "_preferences.xml");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("DriveId:second"));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        Activity overview = start();
        ShadowDialog.reset();
        AppStartTest.clickDrawerRow(overview, ABOUT);
        Dialog about = ShadowDialog.getLatestDialog();
        // The About message is the app name, a space, and the version name.
        assertEquals(overview.getString(R.string.app_name) + " " + HelpUtils.getVersionName(overview), message(about));
    }

    @Test
    public void theChangelogShowsOnceAfterTheVersionChanges() {
        Activity overview = start();
        assertNull(ShadowDialog.getLatestDialog());
        restart();
        // The first start shows no changelog, the first restart does, the next restart does not,
        // and a new versionName shows it again.
        assertEquals("Updated to version 1.0.", message(ShadowDialog.getLatestDialog()));
        ShadowDialog.reset();
        restart();
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(overview.getPackageManager()).getInternalMutablePackageInfo(overview.getPackageName()).versionName = "2.0";
        restart();
        assertEquals("Updated to version 2.0.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void supportStartsAPurchaseThatEndsUnpaid() {
        start();
        // The log is cleared before the restart so only the new billing setup's messages are
        // checked, and that setup must not consume anything.
        ShadowLog.clear();
        Activity again = restart();
        assertTrue(logs("IabHelper").contains("Setup finished."));
        assertFalse(logs("IabHelper").contains("Consume"));

        Map<String, List<String>> data = tables(again);
        Map<String, ?> prefs = new LinkedHashMap<>(PreferenceManager.getDefaultSharedPreferences(again).getAll());
        ShadowDialog.reset();
        AppStartTest.clickDrawerRow(again, SUPPORT);
        AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
        // The support list offers one entry per id in SupportDialog.ids.
        assertEquals(HelpUtils.SupportDialog.ids.length, support.getListView().getAdapter().getCount());
        ShadowLog.clear();
        support.getListView().performItemClick(null, 1, 1);
        idle();
        assertTrue(logs("IabHelper").contains("Purchase flow ended"));
        // Item 1 starts a purchase for the product "simple_schedule" plus ids[1]; the flow ends
        // with no toast and leaves the database and preferences unchanged.
        assertTrue(logs("IabHelper").contains("simple_schedule" + HelpUtils.SupportDialog.ids[1]));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(data, tables(again));
        assertEquals(prefs, PreferenceManager.getDefaultSharedPreferences(again).getAll());
    }

    private static String logs(String tag) {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            b.append(item.msg).append('\n');
        }
        return b.toString();
    }

    @Test
    public void importSkipsRowsWithTheWrongColumnCount() throws Exception {
        Activity overview = start();
        // An events row needs all ten columns; bad lacks res, so with nine columns it must be
        // skipped while ok and the time row referring to event 1 are imported.
        String ok = "<row><id>1</id><name>Good</name><shortterm>Go</shortterm><place/><person/><info/>"
                + "<color>#5677fc</color><week>1</week><date/><res>0</res></row>";
        String bad = "<row><id>2</id><name>Bad</name><shortterm>Ba</shortterm><place/><person/><info/>"
                + "<color>#5677fc</color><week>1</week><date/></row>";
        String time = "<row><id>1</id><event_id>1</event_id><day>Monday</day><time>8:00</time>"
                + "<duration>9:00</duration><orderDay>2</orderDay></row>";
        Files.write(xmlFile().toPath(), ("<database><table name=\"events\">" + ok + bad + "</table>"
                + "<table name=\"time\">" + time + "</table></database>").getBytes(StandardCharsets.UTF_8));
        click(settings(overview), "pref_get_database");
        Map<String, List<String>> t = tables(overview);
        // The empty place, person and info elements come back as empty strings, while the empty
        // date stays NULL.
        assertEquals("[1|Good|Go||||#5677fc|1|NULL|0]", t.get("events").toString());
        assertEquals("[1|1|Monday|8:00|9:00|2]", t.get("time").toString());
        // a backup whose events have no time rows imports the rest and changes no stored lesson
        Files.write(xmlFile().toPath(), ("<database><table name=\"events\">" + ok + "</table><table name=\"holiday\">"
                + "<row><id>1</id><name>Summer</name><date1>1.1.2100</date1><date2>2.1.2100</date2><task>0</task></row>"
                + "</table></database>").getBytes(StandardCharsets.UTF_8));
        click(settings(overview), "pref_get_database");
        // The second file has no time rows; the expected state is the previous tables plus the
        // holiday, so the lesson is neither duplicated nor changed.
        t.put("holiday", List.of("1|Summer|1.1.2100|2.1.2100|0"));
        assertEquals(t, tables(overview));
    }
}
