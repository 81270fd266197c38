/*
 * Shows the recent events screen, which hosts an ExampleFrag in the container and offers a
 * floating action button menu. The fragment is held in a static field so that a static runnable
 * can reach it. Each onResume starts a chain on mHandler that passes the time of day to the
 * fragment once a minute, and onPause clears the chain. Scrolling hides or shows the button,
 * through the API 23 scroll listener or a view-tree listener on older versions. Back closes an
 * expanded button menu before leaving the screen.
 */
package ins.luk.projecttimetable.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.ExampleFrag;
import ins.luk.projecttimetable.utils.AnimationHelper;
import ins.luk.projecttimetable.utils.FabHelper;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

public class RecentActivity extends BaseActivity{
    /**
     * Static so that UpdateUIRunnable, a static class, can reach the fragment; onDestroy clears
     * it.
     */
    private static ExampleFrag f;
    private static final String SCREEN_LABEL = "Recent events";
    private final int mId = 1;
    private FloatingActionButton fab;
    private FabHelper fabHelper;
    /** Runs the minute update; emptied on pause, so only one chain runs, and only while resumed. */
    private final Handler mHandler = new Handler();

    /**
     * Holds the activity through a WeakReference, so a posted runnable does not keep a destroyed
     * activity in memory.
     */
    static final class UpdateUIRunnable implements Runnable {

        public UpdateUIRunnable(RecentActivity activity, Handler handler) {
            weakRefToParent = new WeakReference<>(activity);
            this.handler = handler;
        }

        final WeakReference<RecentActivity> weakRefToParent;
        final Handler handler;

        /**
         * Each successful run queues the next one a minute later, which gives a repeating chain on
         * the shared handler.
         */
        public void scheduleNextRun() {
            handler.postDelayed(UpdateUIRunnable.this, 60 * 1000);
        }

        @Override
        public void run() {
            RecentActivity parent = weakRefToParent.get();

            // Each early return ends the chain without queuing a next run: when the activity is
            // gone, when it is finishing, on holiday, or when no fragment is set. It starts again
            // only on the next onResume.
            if (parent == null) {
                return;
            }
            if(parent.isFinishing())
                return;

            if (PrefUtils.isHoliday(parent))
                return;

            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            // Milliseconds since midnight, rounded down to the minute. Example: 14:30 gives 14 × 3
            // 600 000 + 30 × 60 000 = 52 200 000.
            long now = c.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + c.get(Calendar.MINUTE) * 60 * 1000;
            if (f != null) {
                try {
                    f.forceTimeCheck(now, parent);
                } finally {
                    scheduleNextRun();
                }
            }

        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dark theme has to be set before super.onCreate so that it applies to the window and
        // its views.
        if (PrefUtils.darkTheme(this)) setTheme(R.style.Theme_SSched_Sessions_Dark);
        super.onCreate(savedInstanceState);

        BaseActivity.setDays(this);
        // setDays may finish the activity, in which case the rest of the setup is skipped.
        if (isFinishing()) {
            return;
        }
        // On restore the fragment manager has already re-added the shown fragment.
        f = savedInstanceState == null ? ExampleFrag.newInstance() : (ExampleFrag) getFragmentManager().findFragmentById(R.id.container);


        setContentView(R.layout.activity_recent);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.container, f).commit();
            getFragmentManager().executePendingTransactions();
        }
        // Passing zero for both animations shows this screen with no transition.
        overridePendingTransition(0,0);

        // Removes the toolbar's shadow where the device supports elevation.
        if (getLPreviewUtils().hasLPreviewAPIs()) {
            mActionBarToolbar.setElevation(0);
        }

        ViewGroup fV = (ViewGroup) findViewById(R.id.rec_multi_fabs);
        fab = (FloatingActionButton) findViewById(R.id.fab);


        fabHelper = new FabHelper(fab,(ViewGroup) findViewById(android.R.id.content),fV,this);
        fabHelper.init();



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            // With a translucent status bar the content draws under it. The padding set on the
            // next line moves the scroll content down by the bar's height.
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        findViewById(R.id.scroll_view_child).setPadding(0, HelpUtils.getStatusBarHeight(this), 0, 0);


        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.setFillViewport(true);


        // View.setOnScrollChangeListener exists from API 23 on
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Log.e("scroll",scrollY+" > old: "+oldScrollY);
                    // hide is true when the view scrolls down, that is, when scrollY grows; dif is
                    // the change in pixels.
                    scrolled(scrollY>oldScrollY,scrollY-oldScrollY);
                }
            });
        }else{
            // older versions: track the previous scroll position manually

            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int scrollY = scrollView.getScrollY();
                    scrolled(scrollY>oldScrollYpre,scrollY-oldScrollYpre);
                    // Stores the position after handling it, so the next callback measures its
                    // change from here.
                    oldScrollYpre=scrollView.getScrollY();
                }
            });

        }

    }

    private int oldScrollYpre = 0;

    /**
     * The button hides only when a downward scroll moves more than 20 px in one step. Any other
     * scroll, including a change of zero, shows it again if it is not visible.
     */
    public void scrolled(boolean hide,int dif){
        if (hide){
            if(dif>20) {
                AnimationHelper.scaleAnimRev(fab, this, 50, 300);
            }
        }else{
            if(fab.getVisibility()!=View.VISIBLE){
                AnimationHelper.scaleAnim(fab,this,50,300);
            }
        }
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_RECENT;
    }

    @Override
    public void weekChanged() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        // Each resume starts the chain again, with its first run one minute later.
        setTimerToUpdateUI();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending callback, which ends the update chain while the
        // screen is in the background.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        // Drops the static reference to this screen's fragment, so neither stays in memory.
        if (f == getFragmentManager().findFragmentById(R.id.container)) f = null;
        super.onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // While the button menu is expanded, Back only toggles it shut.
        if(fabHelper.isExpanded()){
            fabHelper.stateChange();
        }else
        super.onBackPressed();
    }

    /**
     * Builds a new runnable on each call; its first run comes one minute later.
     */
    private void setTimerToUpdateUI() {
        UpdateUIRunnable uiRunnable = new UpdateUIRunnable(this, mHandler);
        uiRunnable.scheduleNextRun();
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        super.onConnectionSuspended(i);
    }
}
