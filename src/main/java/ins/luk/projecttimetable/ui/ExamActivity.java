/*
 * Shows exams on two tabs and can swap the tabs for a grading-system editor in the same screen. A
 * FragmentPagerAdapter builds one ExamFragment per tab, numbered 1 and 2. Edit mode hides the tab
 * strip and pager, shows root_container and adds an EditGradingFragment there; the menu then
 * trades the edit item for a confirm item. Confirm saves and detaches the editor, and Back drops
 * it and restores the tabs. The selected tab and the notifyChangedSet flag survive recreation
 * through the saved-state Bundle.
 */
package ins.luk.projecttimetable.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.EditGradingFragment;
import ins.luk.projecttimetable.ui.Fragments.ExamFragment;
import ins.luk.projecttimetable.utils.PrefUtils;

public class ExamActivity extends BaseActivity {
    /**
     * True only while the grading editor is shown; it decides what Back does.
     */
    private boolean edit = false;
    MyFragmentPagerAdapter pagerAdapter;
    View editRoot;
    TabLayout myTabLayout;
    ViewPager mViewPager;
    private Menu myMenu;
    static final String STATE_TAB = "state_tab";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_MySchedule_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam);
        setTitle(getResources().getText(R.string.navdrawer_item_exams));
        mViewPager = (ViewPager)findViewById(R.id.viewpager);
        // Uses the platform FragmentManager because the adapter comes from the v13 support
        // package, which works with android.app.Fragment.
        pagerAdapter = new MyFragmentPagerAdapter(getFragmentManager(), this);
        mViewPager.setAdapter(pagerAdapter);
        myTabLayout = (TabLayout) findViewById(R.id.tabLayout);
        // Tab titles come from the adapter's getPageTitle, so the strip has one tab per page.
        myTabLayout.setupWithViewPager(mViewPager);
        myTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        myTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        editRoot = findViewById(R.id.root_container);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the open tab index, for example 1 when the list tab is showing, together with the
        // change flag.
        outState.putInt(STATE_TAB, mViewPager.getCurrentItem());
        outState.putBoolean(CHANGED, notifyChangedSet);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (savedInstanceState != null) {
            if (mViewPager != null) {
                // Restored here rather than in onCreate, after the pager and its adapter exist;
                // the tab that was saved as 1 reopens as 1.
                mViewPager.setCurrentItem(savedInstanceState.getInt(STATE_TAB));
            }
            notifyChangedSet = savedInstanceState.getBoolean(CHANGED);
        }
    }

    @Override
    public void weekChanged() {

    }

    static final String CHANGED = "changed";
    private boolean notifyChangedSet = false;

    /**
     * The flag is kept for other code to read and set; it is saved and restored alongside the tab.
     */
    public boolean isNotifyChangedSet() {
        return notifyChangedSet;
    }

    public void setNotifyChangedSet(boolean notifyChangedSet) {
        this.notifyChangedSet = notifyChangedSet;
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_EXAMS;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.exams, menu);
        myMenu = menu;
        // The confirm item starts hidden and is only shown by changeMenu while the editor is open.
        menu.findItem(R.id.menu_edit_confirm).setVisible(false);
        if (getLPreviewUtils().shouldChangeActionBarForDrawer() && isNavDrawerOpen()) {
        }
        return true;
    }

    /**
     * Does nothing until the menu has been created, because myMenu stays null until then.
     */
    public void changeMenu() {
        if(myMenu != null) {
            myMenu.findItem(R.id.menu_edit_gradesystem).setVisible(false);
            myMenu.findItem(R.id.menu_edit_confirm).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.menu_edit_gradesystem:
                editGradingSystem();
                break;
            case R.id.menu_edit_confirm:
                // The editor has to save before it is detached. The menu is flipped back to the
                // edit item, but the visibility changes made by editGradingSystem are not touched
                // here.
                editGradingFragment.confirm();
                item.setVisible(false);
                myMenu.findItem(R.id.menu_edit_gradesystem).setVisible(true);
                getFragmentManager().beginTransaction().detach(editGradingFragment).commit();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private EditGradingFragment editGradingFragment;

    /**
     * A new editor is added under the tag "edit" each time this is called, and the views switch so
     * only root_container is visible.
     */
    public void editGradingSystem() {
        myTabLayout.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        editRoot.setVisibility(View.VISIBLE);
        editGradingFragment = EditGradingFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.root_container, editGradingFragment, "edit").commit();
        edit = true;
    }

    /**
     * Undoes only the view switching and the mode flag; the editor fragment itself is handled by
     * the caller.
     */
    public void revertEdit() {
        Log.e("Exam", "revertEdit");
        mViewPager.setVisibility(View.VISIBLE);
        myTabLayout.setVisibility(View.VISIBLE);
        editRoot.setVisibility(View.GONE);
        edit = false;
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back restores the tab views instead of closing the activity. The editor is
        // dropped unsaved and the menu rebuilt, so confirm is hidden again.
        if (edit) {
            revertEdit();
            // Removing it discards the editor without calling confirm, so its changes are not
            // saved.
            getFragmentManager().beginTransaction().remove(editGradingFragment).commit();
            // Rebuilding the menu runs onCreateOptionsMenu again, which hides confirm and shows
            // the edit item.
            invalidateOptionsMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        super.onConnectionSuspended(i);
    }

    /**
     * An inner class, so getPageTitle can read resources from the enclosing activity.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;
        private Context context;


        public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are numbered from one, so position 0 gives ExamFragment 1 and position 1 gives
            // ExamFragment 2.
            return ExamFragment.newInstance(position + 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled with the overview string, and every other position with the
            // list string.
            return getResources().getText( position == 0 ? R.string.exam_ov : R.string.exam_list);
        }
    }
}
