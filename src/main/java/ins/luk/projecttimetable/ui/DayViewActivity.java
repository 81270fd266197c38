/*
 * Shows a timetable as one swipeable tab page per day listed in the "used_days" array, with a
 * floating action button that hides and reappears as lists scroll. onCreate builds one
 * DayViewAdapter per used day before attaching the pager, and each page fragment later calls
 * onFragmentViewCreated, where it is bound to the adapter at its own index. onResume fills every
 * adapter through MyScheduleHelper. onPostCreate selects today's tab, or the saved one, and starts
 * a once-a-minute redraw of that day's adapter that ends when the activity is destroyed. Adapter
 * count, page count and tab titles are all read from the same day array, so they stay aligned only
 * while that array is unchanged.
 */
package ins.luk.projecttimetable.ui;

import android.app.Activity;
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
import android.widget.AbsListView;
import android.widget.ImageButton;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.model.MyScheduleHelper;
import ins.luk.projecttimetable.ui.Fragments.MyScheduleFragment;
import ins.luk.projecttimetable.utils.AnimationHelper;
import ins.luk.projecttimetable.utils.FabHelper;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DayViewActivity  extends BaseActivity implements MyScheduleFragment.Listener {

    private static final String TAG = "My Schedule";
    private static final String SCREEN_LABEL = "My Schedule";
    /**
     * Delay in milliseconds between two redraws posted by UpdateUIRunnable.
     */
    private static final long INTERVAL_TO_REDRAW_UI = 60000; // 1 min

    private static final String ARG_CONFERENCE_DAY_INDEX = "ARG_CONFERENCE_DAY_INDEX";

    private boolean mWideMode = false;
    /**
     * Set in onCreate and cleared once the current page has played its entrance animation, so the
     * animation runs at most once per activity instance.
     */
    private boolean created=false;
    public boolean createT=false;
    public String createTs="";
    /**
     * Pager index chosen in onPostCreate; onFragmentViewCreated compares page indexes against it
     * to decide which page animates.
     */
    private int current=0;

    static final String STATE_TAB = "state_tab";

    /** View Pager and its adapters */
    public ViewPager mViewPager = null;
    private OurViewPagerAdapter mViewPagerAdapter = null;
    TabLayout myTabLayout;
    /**
     * One adapter per used day, indexed exactly like pager positions and fragment day indexes.
     */
    private DayViewAdapter[] mScheduleAdapters;
    private boolean mDestroyed = false;
    /**
     * Shared by the scroll listeners of all pages; holds the first visible row from the last
     * scroll callback.
     */
    private int mLastVisItem = 0;
    private FloatingActionButton fab;
    private FabHelper fabHelper;
    public ImageButton b;
    private Activity thisA;

    // Fragments
    public final ArrayList<MyScheduleFragment> mMyScheduleFragments = new ArrayList<MyScheduleFragment>();

    private MyScheduleHelper mDataHelper = new MyScheduleHelper(this);
    /**
     * Self-reposting redraw task; the weak reference lets a finished activity be collected even
     * while a run is still queued on the handler.
     */
    static final class UpdateUIRunnable implements  Runnable {

        final WeakReference<DayViewActivity> weakRefToParent;
        final Handler handler;
        final int today;

        public UpdateUIRunnable(DayViewActivity parent, int today, Handler h) {
            this.weakRefToParent = new WeakReference<DayViewActivity>(parent);
            this.handler = h;
            this.today = today;
        }

        /**
         * Posts this same instance once; because run() posts again, one call starts an endless
         * chain until run() returns early.
         */
        public void scheduleNextRun() {
            handler.postDelayed(this, INTERVAL_TO_REDRAW_UI);
        }

        @Override
        public void run() {
            DayViewActivity parent = weakRefToParent.get();
            // Ends the chain: the activity was collected or onDestroy has set mDestroyed.
            if (parent == null || parent.hasBeenDestroyed()) {
                Log.d(TAG, "Ativity is not valid anymore. Stopping UI Updater");
                return;
            }

            Log.d(TAG, "Running MySchedule UI updater (now=" + new Date(UIUtils.getCurrentTime(parent))+")");
            // If the stored index has no adapter, nothing is reposted and the updater stops.
            if (parent.mScheduleAdapters != null && parent.mScheduleAdapters.length>today
                    && parent.mScheduleAdapters[today] != null) {
                // The finally block reposts even when forceUpdate throws, so one failure does not
                // end the minute-by-minute updates.
                try {
                    // forces redraw of items for this MyScheduleAdapter that are happening now
                    parent.mScheduleAdapters[today].forceUpdate();
                    Log.e("MYShed force Update()","on today: " + today);
                } finally { scheduleNextRun(); }
            }
        }
    }

    @Override
    public void weekChanged() {
        // Rebuilds adapters, pages and tabs from scratch for the new week.
        recreate();

    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_DAY;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView for the inflated
        // views to use it.
        if(PrefUtils.darkTheme(this)) setTheme(R.style.Theme_SSched_MySchedule_Dark);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_schedule_narrow);
        setTitle(getResources().getText(R.string.navdrawer_item_day));
        mViewPager=(ViewPager)findViewById(R.id.view_pager);
        thisA=this;
        created=true;

        // Adapters must exist before the pager adapter is set, because page creation leads to
        // onFragmentViewCreated indexing mScheduleAdapters.
        setUpAdapters();
        mViewPagerAdapter = new OurViewPagerAdapter(getFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);

        myTabLayout=(TabLayout)findViewById(R.id.tabLayout);
        myTabLayout.setupWithViewPager(mViewPager);

        // Tablets get scrollable tabs, phones fixed ones; both fill the tab bar width.
        mWideMode = getResources().getBoolean(R.bool.isTablet);
        if(mWideMode){
            myTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            myTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }
        else{
            myTabLayout.setTabMode(TabLayout.MODE_FIXED);
            myTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        // No transition animation when entering this activity
        overridePendingTransition(0, 0);

        ViewGroup multi_fabs_container;
        multi_fabs_container = (ViewGroup)findViewById(R.id.rec_multi_fabs);
        fab = (FloatingActionButton)findViewById(R.id.fab);
        fabHelper = new FabHelper(fab, (ViewGroup)findViewById(android.R.id.content),multi_fabs_container,this);
        fabHelper.init();
    }
    /**
     * Array length sets the adapter count; with five used days, adapters 0 to 4 are created.
     */
    private void setUpAdapters(){
        mScheduleAdapters = new DayViewAdapter[getDA("used_days",this).length];
        for (int i=0;i<getDA("used_days",this).length;i++) {
            mScheduleAdapters[i] = new DayViewAdapter(this, getLPreviewUtils());
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the tab makes onPostCreate restore it instead of jumping back to today.
        outState.putInt(STATE_TAB, mViewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mViewPager != null) {
            if (savedInstanceState == null) {

                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. With specialSUN, Sunday maps
                // to 7 and every other day shifts down by one (Monday 2 -> 1). Without it, the raw
                // value is used (Monday -> 2).
                int int_day_index = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                // If today's name is not among the used days, the loop ends without a match: the
                // pager stays on page 0 and no updater starts.
                for (int a = 0; a < getDA("used_days", this).length; a++) {
                    // Example: on Tuesday DAY_OF_WEEK is 3, giving index 2 with specialSUN and 3
                    // without; the name list is fetched with the same flag so both conventions
                    // match.
                    String todayName = getAllDays(getResources(),PrefUtils.specialSUN(this))[PrefUtils.specialSUN(this)?
                            (int_day_index==1?7:int_day_index-1)
                                        :int_day_index];
                    if (todayName.equals(getDA("used_days", this)[a])) {
                        // Make voewPager jump to today
                        mViewPager.setCurrentItem(a);
                        current = a;
                        setTimerToUpdateUI(a);
                        break;
                    }
                }
            } else {
                // getInt yields 0 if the key is absent.
                int selectedTab = savedInstanceState.getInt(STATE_TAB);
                mViewPager.setCurrentItem(selectedTab);
                current = selectedTab;
                // Both branches start a new updater chain; after recreate the old chain stops on
                // its next run because onDestroy set mDestroyed.
                setTimerToUpdateUI(selectedTab);
            }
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
     * Short name for a valid position, empty string otherwise; position 2 returns
     * used_days_short[2], so that array needs at least as many entries as used_days.
     */
    String getDayName(int day) {
        return (day>=0 && day<getDA("used_days", this).length) ?
                getDA("used_days_short", this)[day] : "";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume picks up changes made while the activity was in the
        // background.
        updateData();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Read by UpdateUIRunnable through hasBeenDestroyed to stop its chain.
        mDestroyed = true;
    }
    void updateData() {
        // With getItemPosition returning POSITION_NONE, this makes the pager treat every page as
        // changed.
        mViewPagerAdapter.notifyDataSetChanged();
        for (int a=0;a<getDA("used_days", this).length;a++) {
            mDataHelper = new MyScheduleHelper(this);
            if(PrefUtils.specialSUN(this)) {
                // With specialSUN, used_days_i counts Monday 1 .. Sunday 7, while the lessons are
                // looked up by Sunday 1 .. Saturday 7: Sunday 7 -> 1, every other day one up.
                int d = getDAI("used_days_i", this)[a];
                mDataHelper.setData(mScheduleAdapters[a], d == 7 ? 1 : d + 1);
            }
            else{
                // Without specialSUN the stored day numbers are passed on unchanged.
                mDataHelper.setData(mScheduleAdapters[a],getDAI("used_days_i",this)[a]);
            }
        }
    }
    @Override
    public void onFragmentViewCreated(ListFragment fragment) {
        fragment.getListView().addHeaderView(getLayoutInflater().inflate(R.layout.reserve_action_bar_space_header_view, null));
        // Index written by OurViewPagerAdapter.getItem; 0 if the argument is missing.
        int dayIndex = fragment.getArguments().getInt(ARG_CONFERENCE_DAY_INDEX, 0);
        // The fragment's index is past the current day list, so the days are reset and the
        // activity is rebuilt without this page, which is left unbound, as the adapters have no
        // entry for it; kept, it would be restored and rebuild the activity again.
        if(getDA("used_days",this).length<=dayIndex){
            setDays(this);
            getFragmentManager().beginTransaction().remove(fragment).commit();
            recreate();
            return;
        }
        // The same adapter serves as the list's recycler listener.
        fragment.setListAdapter(mScheduleAdapters[dayIndex]);
        fragment.getListView().setRecyclerListener(mScheduleAdapters[dayIndex]);
        fragment.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Scrolling down hides a visible button, scrolling up shows a hidden one; first
                // visible row 3 to 5 hides it, 5 to 4 shows it, and an unchanged row does nothing.
                if(mLastVisItem != firstVisibleItem){
                    int dif = firstVisibleItem - mLastVisItem;
                    if(mLastVisItem<firstVisibleItem && fab.getVisibility() == View.VISIBLE){
                        AnimationHelper.scaleAnimRev(fab,thisA,50,300);
                    } else if(dif < 0 && fab.getVisibility() == View.INVISIBLE){
                        AnimationHelper.scaleAnim(fab,thisA,50,300);
                    }
                }
                mLastVisItem = firstVisibleItem;
            }
        });
        // Only the current page, on the first binding after onCreate, is shown through a scale
        // animation; every other binding just sets the list visible.
        if((dayIndex==current)&&created){
            AnimationHelper.scaleAnim(fragment.getListView(),this,50,400);
            created=false;
        }
        else {
            fragment.getListView().setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onFragmentAttached(MyScheduleFragment fragment) {
        // Keeps a list of the currently attached schedule fragments; onFragmentDetached removes
        // them again.
        mMyScheduleFragments.add(fragment);
    }
    @Override
    public void onFragmentDetached(MyScheduleFragment fragment) {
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

        if (getLPreviewUtils().shouldChangeActionBarForDrawer() && isNavDrawerOpen()) {
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        // Back first collapses an expanded button menu; only a second press leaves the activity.
        if(this.fabHelper.isExpanded()){
            this.fabHelper.stateChange();
        } else {
            super.onBackPressed();
        }
    }
    private void setTimerToUpdateUI(int today) {
        // The Handler is bound to the calling thread's looper, and each call starts a separate,
        // independent chain.
        new UpdateUIRunnable(this, today, new Handler()).scheduleNextRun();
    }
    boolean hasBeenDestroyed() { return mDestroyed; }
    /**
     * Pager positions equal indexes into used_days and mScheduleAdapters.
     */
    private class OurViewPagerAdapter extends FragmentPagerAdapter {
        public OurViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "Creating fragment #" + position);
            MyScheduleFragment frag = new MyScheduleFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_CONFERENCE_DAY_INDEX, position);
            frag.setArguments(args);
            return frag;
        }
        @Override
        public int getCount() {
            // Read on every call, so the page count follows the current day array.
            return getDA("used_days", thisA).length;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return getDayName(position);
        }
        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone forces the pager to rebuild all pages whenever the data
            // set changes.
            return POSITION_NONE;
        }
    }
}
