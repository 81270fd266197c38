package ins.luk.projecttimetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ins.luk.projecttimetable.ui.IntroScreenActivity;
import ins.luk.projecttimetable.ui.RecentActivity;

/**
 * The start as Android runs it: the launcher, the intro on a first run, the overview and its drawer.
 * Also the README's start command: it writes target/start-intro.png and target/start-overview.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Starts the launcher activity of the manifest and follows the screens it opens. */
    static Activity startApp() {
        // Screens load their data in AsyncTasks: run them at once, so idling the looper shows it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("ins.luk.projecttimetable", RecentActivity.class.getName());
        Activity a = Robolectric.buildActivity(RecentActivity.class, launch).setup().get();
        return follow(a);
    }

    /** Runs posted work and opens each screen the current one starts, as Android would. */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity a) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next;
        while ((next = shadowOf(a).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                a = Robolectric.buildActivity(c, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return a;
    }

    /** Goes through the intro to its settings page, picks Monday to Friday and presses done. */
    static Activity passIntro(Activity intro) {
        return passIntro(intro, false);
    }

    /** The same, choosing AM/PM times on the settings page when amPm is set. */
    static Activity passIntro(Activity intro, boolean amPm) {
        View next = intro.findViewById(R.id.next_button);
        for (int i = 0; i < 5; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        View page = intro.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":5").getView();
        if (amPm) {
            page.findViewById(R.id.intro_useAP).performClick();
        }
        int[] days = {R.id.intro_set_c_t2, R.id.intro_set_c_t3, R.id.intro_set_c_t4, R.id.intro_set_c_t5, R.id.intro_set_c_t6};
        for (int day : days) {
            page.findViewById(day).performClick();
        }
        next.performClick();
        return follow(intro);
    }

    static void screenshot(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void firstRunGoesThroughTheIntroToTheOverview() throws Exception {
        Activity intro = startApp();
        assertTrue(intro instanceof IntroScreenActivity);
        screenshot(intro, "start-intro.png");
        Activity overview = passIntro(intro);
        assertTrue(overview instanceof RecentActivity);
        screenshot(overview, "start-overview.png");
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(overview).getStringSet("selected_days", null).size());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(overview).getStringSet("pref_time_v", null).size() > 0);
        assertNotNull(overview.findViewById(R.id.navdrawer_items_list));
    }

    @Test
    public void theDrawerReachesEveryScreen() throws Exception {
        Activity overview = passIntro(startApp());
        String[] screens = {"RecentActivity", "DayViewActivity", "WeekActivity", "TaskViewActivity",
                "ExamActivity", "HolidayActivity"};
        for (int row = 1; row < screens.length; row++) {
            Activity screen = clickDrawerRow(overview, row);
            assertEquals(screens[row], screen.getClass().getSimpleName());
        }
        assertEquals("SettingsActivity", clickDrawerRow(overview, 8).getClass().getSimpleName());
        clickDrawerRow(overview, 9);
        assertNotNull(ShadowDialog.getLatestDialog());
        ShadowDialog.reset();
        clickDrawerRow(overview, 7);
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    /** Clicks the drawer row at the given position and opens the screen it starts. */
    static Activity clickDrawerRow(Activity a, int row) {
        ViewGroup list = a.findViewById(R.id.navdrawer_items_list);
        list.getChildAt(row).performClick();
        return follow(a);
    }
}
