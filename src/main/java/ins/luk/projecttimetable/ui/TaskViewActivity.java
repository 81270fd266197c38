/*
 * Shows the user's tasks in two lists, each backed by one TaskViewAdapter kept in
 * mScheduleAdapters. On a layout that contains container1, both lists sit side by side in fixed
 * fragments; otherwise a ViewPager with tabs creates them on demand. Every MyTaskFragment reports
 * its list view back through onFragmentViewCreated, where the activity attaches the adapter picked
 * by the fragment's index argument. onResume reloads both adapters from the shared DatabaseHelper,
 * which lives from onCreate until onDestroy closes it.
 */
package ins.luk.projecttimetable.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.ui.Fragments.MyTaskFragment;
import ins.luk.projecttimetable.utils.AnimationHelper;
import ins.luk.projecttimetable.utils.FabHelper;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class TaskViewActivity extends BaseActivity implements MyTaskFragment.Listener {


    private static final String SCREEN_LABEL = "My Tasks";
    private static final String TAG = "My Tasks";
    /**
     * Bundle key for the selected tab. It is written only in tab mode by onSaveInstanceState and
     * read back in onPostCreate.
     */
    static final String STATE_TAB = "state_tab";


    /**
     * True when the inflated layout provides container1, meaning both lists are shown at once
     * instead of as tabs.
     */
    private boolean mWideMode = false;

    private TextView label1;
    private TextView label2;

    /**
     * Slot 0 holds the tasks loaded with getAllTasks(false) and slot 1 those loaded with
     * getAllTasks(true). The index matches the fragment argument, the tab position and the title
     * in R.array.titles.
     */
    private final TaskViewAdapter[] mScheduleAdapters = new TaskViewAdapter[2];


    private ViewPager mViewPager = null;

    private OurViewPagerAdapter mViewPagerAdapter = null;
    TabLayout myTabLayout;

    /**
     * Set in onDestroy and polled by UpdateUIRunnable, so a pending redraw stops once the activity
     * is gone.
     */
    private boolean mDestroyed = false;
    /**
     * Fragments currently attached, kept up to date by onFragmentAttached and onFragmentDetached.
     */
    private final Set<MyTaskFragment> mMyScheduleFragments
            = new HashSet<MyTaskFragment>();

    private static final String ARG_CONFERENCE_DAY_INDEX
            = "com.google.samples.apps.iosched.ARG_CONFERENCE_DAY_INDEX";

    /**
     * Delay in milliseconds between UpdateUIRunnable runs, which is one minute.
     */
    private static final long INTERVAL_TO_REDRAW_UI = 60000;

    /**
     * True until the first fragment view is set up, so only that first list gets the scale-in
     * animation.
     */
    private boolean created = false;
    private DatabaseHelper dbh;
    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_TASKS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView inflate any views.
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_MySchedule_Dark);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_schedule);
        this.setTitle(getResources().getText(R.string.navdrawer_item_tasks));

        dbh = new DatabaseHelper(this);

        created = true;
        // initialize the schedule adapters
        for (int i = 0; i < mScheduleAdapters.length; i++) {
            // Adapters are created empty here. They are filled only by updateData, which runs from
            // onResume.
            mScheduleAdapters[i] = new TaskViewAdapter(this, getLPreviewUtils());
        }

        // The layout variant decides the mode, because container1 only exists in the wide layout.
        mWideMode = findViewById(R.id.container1) != null;
        Log.e("TaskView", "wide " + mWideMode);
        if (mWideMode) {
            // In wide mode the two fragments are fixed, so their "empty" argument reflects each
            // adapter's count at this moment.
            getFragmentManager().beginTransaction()
                    .replace(R.id.container1, getFragForWide(0))
                    .replace(R.id.container2, getFragForWide(1))
                    .commit();
            label1 = (TextView) findViewById(R.id.label_first);
            label2 = (TextView) findViewById(R.id.label_second);
            label1.setText(getDayName(0));
            label2.setText(getDayName(1));
        } else {

            // have the tabs
            mViewPager = (ViewPager) findViewById(R.id.view_pager);
            // The pager asks OurViewPagerAdapter for pages, and the TabLayout takes its tab titles
            // from getPageTitle.
            mViewPagerAdapter = new OurViewPagerAdapter(getFragmentManager());
            mViewPager.setAdapter(mViewPagerAdapter);
            myTabLayout = (TabLayout) findViewById(R.id.tabLayout);
            myTabLayout.setupWithViewPager(mViewPager);
            myTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            myTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);

        }

        ViewGroup fabsContainer = (ViewGroup) findViewById(R.id.rec_multi_fabs);
        FloatingActionButton fab= (FloatingActionButton) findViewById(R.id.fab);

        FabHelper fabHelper=new FabHelper(fab, (ViewGroup) findViewById(android.R.id.content),fabsContainer,this);
        fabHelper.initFabOnly(1);

        // Passing zero for both resources turns off the enter and exit transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Builds the fragment for list index day, which must be 0 or 1; any other value makes the
     * array access throw. The "empty" flag is true when that adapter currently holds no task.
     */
    private MyTaskFragment getFragForWide(int day) {
        MyTaskFragment frag = new MyTaskFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CONFERENCE_DAY_INDEX, day);
        args.putBoolean("empty",(mScheduleAdapters[day].getCount()<1));
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // In wide mode there is no pager position to keep.
        if (!mWideMode && mViewPager != null) {
            outState.putInt(STATE_TAB, mViewPager.getCurrentItem());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate has attached the pager adapter, so the restored position has
        // pages to land on. A bundle without the key selects tab 0.
        if (mViewPager!=null && savedInstanceState != null) {
            mViewPager.setCurrentItem(savedInstanceState.getInt(STATE_TAB));
        }
    }

    @Override
    protected void onNavDrawerStateChanged(boolean isOpen, boolean isAnimating) {
        super.onNavDrawerStateChanged(isOpen, isAnimating);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Only indexes 0 and 1 have a title; anything else yields an empty string.
     */
    private String getDayName(int index) {
        if (index >= 0 && index < 2) {
            return getResources().getStringArray(R.array.titles)[index];
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up task changes made in other screens, such as the detail
        // activity opened from a list row.
        updateData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy, so a queued UpdateUIRunnable sees the activity as dead on its
        // next run.
        mDestroyed = true;
        dbh.close();
    }

    /**
     * In tab mode the pager is told first. Because getItemPosition returns POSITION_NONE, its
     * pages are rebuilt and get a fresh "empty" flag. Then both adapters replace their items and
     * notify their lists.
     */
    void updateData() {
        if (!mWideMode) {
            mViewPagerAdapter.notifyDataSetChanged();
        }
        mScheduleAdapters[0].updateItems(dbh.getAllTasks(false));
        mScheduleAdapters[1].updateItems(dbh.getAllTasks(true));
    }

    @Override
    public void onFragmentViewCreated(ListFragment fragment) {

        // The header view is added before the adapter is set, which older platform versions
        // require for list headers.
        View headerView = getLayoutInflater().inflate(R.layout.reserve_action_bar_space_header_view, null);
        fragment.getListView().addHeaderView(headerView);
        // A fragment without the index argument falls back to list 0.
        int dayIndex = fragment.getArguments().getInt(
                ARG_CONFERENCE_DAY_INDEX, 0);
        fragment.setListAdapter(mScheduleAdapters[dayIndex]);
        // The adapter also acts as recycler listener, so rows moved to the scrap heap drop any
        // running animation on their image.
        fragment.getListView().setRecyclerListener(mScheduleAdapters[dayIndex]);
        // Only the first list view created after onCreate is animated. Later ones, including the
        // second list in wide mode, are simply made visible.
        if (created) {
            AnimationHelper.scaleAnim(fragment.getListView(), this,50,400);
            created = false;

        } else {
            fragment.getListView().setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onFragmentAttached(MyTaskFragment fragment) {
        mMyScheduleFragments.add(fragment);
    }

    @Override
    public void onFragmentDetached(MyTaskFragment fragment) {
        mMyScheduleFragments.remove(fragment);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        super.onConnectionSuspended(cause);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (getLPreviewUtils().shouldChangeActionBarForDrawer()
                && isNavDrawerOpen()) {
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void weekChanged() {
        // Does not have a week Picker
    }

    private void setTimerToUpdateUI(final int today) {
        // The Handler binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread.
        UpdateUIRunnable updater = new UpdateUIRunnable(this, today, new Handler());
        updater.scheduleNextRun();
    }

    boolean hasBeenDestroyed() {
        return mDestroyed;
    }

    /**
     * Periodic redraw task: each run calls forceUpdate on the adapter at index today and then
     * posts itself again after INTERVAL_TO_REDRAW_UI.
     */
    final static class UpdateUIRunnable implements Runnable {
        /**
         * Held weakly so the queued runnable does not keep a destroyed activity in memory.
         */
        final WeakReference<TaskViewActivity> weakRefToParent;
        final Handler handler;
        final int today;

        public UpdateUIRunnable(TaskViewActivity parent, int today, Handler h) {
            this.weakRefToParent = new WeakReference<TaskViewActivity>(parent);
            this.handler = h;
            this.today = today;
        }

        public void scheduleNextRun() {
            // update every INTERVAL_TO_REDRAW_UI
            handler.postDelayed(this, INTERVAL_TO_REDRAW_UI);
        }

        @Override
        public void run() {
            TaskViewActivity parent = weakRefToParent.get();
            // When the activity has been collected or destroyed, the loop ends here because
            // nothing is posted again.
            if (parent == null || parent.hasBeenDestroyed()) {
                Log.d(TAG, "Ativity is not valid anymore. Stopping UI Updater");
                // no need to schedule another run since the parent has forgotten about us. And hence
                // this process will eventually die.
            } else {
                Log.d(TAG, "Running MySchedule UI updater (now=" +
                        new Date(UIUtils.getCurrentTime(parent)) + ")");
                // If today is not a valid adapter index, nothing is refreshed and no further run
                // is posted.
                if (parent.mScheduleAdapters != null &&
                        parent.mScheduleAdapters.length > today &&
                        parent.mScheduleAdapters[today] != null) {
                    // The finally block reposts even when forceUpdate throws, and the exception
                    // still propagates out of run.
                    try {
                        parent.mScheduleAdapters[today].forceUpdate();
                    } finally {
                        // IMPORTANT TO RESCHEDULE
                        scheduleNextRun();
                    }
                }
            }
        }
    }

    /**
     * Pager adapter that produces one MyTaskFragment per list; the page position is used directly
     * as the adapter index.
     */
    private class OurViewPagerAdapter extends FragmentPagerAdapter {

        public OurViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MyTaskFragment f = new MyTaskFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_CONFERENCE_DAY_INDEX, position);
            // The "empty" flag is taken when the page is built, that is, when the pager first
            // creates it or rebuilds it after updateData.
            args.putBoolean("empty",(mScheduleAdapters[position].getCount()<1));
            f.setArguments(args);
            return f;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the length of mScheduleAdapters.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getDayName(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged discard the existing pages and call
            // getItem again.
            return POSITION_NONE;
        }
    }
}
