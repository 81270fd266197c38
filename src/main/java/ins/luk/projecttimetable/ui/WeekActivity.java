/*
 * Shows the week view: a WeekFragment in R.id.container, under the navigation drawer of
 * BaseActivity. The fragment is kept in a static field that onResume and the nested runnable also
 * read. The create menu item starts CreateEventActivity with request 0; a result code of 2 sets
 * WeekFragment.added. onResume compares the number of stored events for BaseActivity.selectedWeek
 * with the size of the fragment's all list and swaps in a fresh fragment when they differ.
 * weekChanged rebuilds the whole activity.
 */
package ins.luk.projecttimetable.ui;

import android.annotation.TargetApi;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.ui.Fragments.WeekFragment;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class WeekActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // set this here because it depends on some preferences
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_Sessions_Dark);
        }

        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            // destroyed before it could start!
            return;
        }
        setTitle(getResources().getText(R.string.navdrawer_item_week));
        // Created on every onCreate, but committed only on first creation; otherwise the fragment
        // manager restores the earlier fragment into the container.
        weekFragment = new WeekFragment();
        setContentView(R.layout.activity_week);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, weekFragment).commit();
        }

        // Zero for both animations, so switching to this screen is not animated.
        overridePendingTransition(0, 0);

    }
    @Override
    public void weekChanged(){
       // recreate runs onCreate again, so a new fragment is built for the newly selected week.
       this.recreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The create item is left out only when the drawer is open and the action bar is meant to
        // change for the drawer.
        if (!getLPreviewUtils().shouldChangeActionBarForDrawer() || !isNavDrawerOpen()) {
            getMenuInflater().inflate(R.menu.create_event, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (R.id.menu_create_event1== id) {
            Intent intent = new Intent(this, CreateEventActivity.class);
            // Request code 0 is the one onActivityResult checks.
            startActivityForResult(intent, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both result code 2 and request 0 are required; any other result is ignored.
        if (resultCode == 2) {
            if (requestCode == 0) {
                WeekFragment.added=true;
            }
        }
    }
    @Override
    protected void onNavDrawerStateChanged(boolean isOpen, boolean isAnimating) {
        super.onNavDrawerStateChanged(isOpen, isAnimating);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_WEEK;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Forces onCreateOptionsMenu to run again, so the create item matches the current drawer
        // state.
        invalidateOptionsMenu();
        DatabaseHelper dbh=new DatabaseHelper(this);
        Log.e("WeekActivity","ON RESUME CALLED");
        // rebuild the fragment if the number of events in the selected week changed
        if(weekFragment != null) {
            // Only counts are compared: for example, 5 stored events against 4 in the fragment
            // triggers a rebuild, but an edit that keeps the count the same does not.
            if(dbh.getAllEventsW(BaseActivity.selectedWeek).size()!= weekFragment.all.size()) {
                WeekFragment frg = new WeekFragment();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.container, frg);
                ft.commit();
                // The static field is updated so later onResume checks and the runnable see the
                // new fragment.
                weekFragment=frg;
            }
        }
        dbh.close();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private static final String SCREEN_LABEL = "weekview";
    /**
     * Static, so it outlives any single activity instance and can be read by the static nested
     * runnable.
     */
    private static WeekFragment weekFragment;
    /**
     * The Handler binds to the calling thread's looper; the first run happens one minute after
     * this call.
     */
    private void setTimerToUpdateUI() {
            // schedule a Runnable on the main handler to trigger a UI update every minute
            new UpdateUIRunnable(this, new Handler()).scheduleNextRun();
        }

    /**
     * Static nested class, so it holds no implicit reference to the activity.
     */
    static final class UpdateUIRunnable implements Runnable {
        // weak reference so a pending runnable does not keep the activity alive
        final WeakReference<WeekActivity> weakRefToParent;

        // The handler that runs the scheduled runnables (this)
        final Handler handler;
        public UpdateUIRunnable(WeekActivity activity, Handler handler) {
            weakRefToParent = new WeakReference<WeekActivity>(activity);
            this.handler = handler;
        }

        public void scheduleNextRun() {
                // 60000 ms is one minute; each run schedules the next one, forming a chain.
                handler.postDelayed(this, 60000L);
            }
        /**
         * isDestroyed needs API 17, hence the target annotation.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void run() {
            WeekActivity activity = weakRefToParent.get();

            // If the reference has expired, nothing is referencing the activity anymore so quit
            // Similarly quit if the activity is destroyed.
            if (activity == null || activity.isDestroyed()) return;
            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            // Milliseconds since midnight, with seconds dropped. For 14:30 it is 14*3600000 +
            // 30*60000 = 52,200,000; the largest value, 23:59, still fits in an int.
            long nowMillis = now.get(Calendar.HOUR_OF_DAY)*3600000 + now.get(Calendar.MINUTE)*60000;
                Log.d(SCREEN_LABEL, "Running RECENT UI updater (now=" + nowMillis + ")");
            // The chain stops once no week fragment is held.
            if(weekFragment != null) {
                scheduleNextRun();
            }
            }
    }
    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
    }
    @Override
    public void onConnectionSuspended(int cause) {
        super.onConnectionSuspended(cause);
    }
}
