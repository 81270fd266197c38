/*
 * Shows the holiday list in a single fragment with a transparent toolbar over a translucent status
 * bar and a floating action button. On first creation a HolidayFragment is added under the tag
 * "holi_frag"; after recreation the existing one is found by that tag. Each onResume then replaces
 * it with a fresh fragment built from the Intent's extras, so the list is rebuilt whenever the
 * screen comes back to the foreground. The static field f always points to the fragment added most
 * recently.
 */
package ins.luk.projecttimetable.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.HolidayFragment;
import ins.luk.projecttimetable.utils.FabHelper;
import ins.luk.projecttimetable.utils.PrefUtils;

public class HolidayActivity extends BaseActivity {
    private final static String SCREEN_LABEL = "holidayView";
    private static HolidayFragment f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be chosen before super.onCreate inflates any views.
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_Sessions_Dark);
        }

        if (!isFinishing()) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_holiday);
            setTitle(getResources().getText(R.string.navdrawer_item_holidays));
            overridePendingTransition(0, 0);
            // Translucent status bars need KitKat or later, so older versions keep the default
            // status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window w = getWindow();
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }

            // A null state means first launch, so the fragment has to be added; otherwise the
            // system has already restored it and it only needs to be looked up again.
            if (savedInstanceState == null) {
                f = new HolidayFragment();
                f.setArguments(intentToFragmentArguments(getIntent()));
                getFragmentManager().beginTransaction()
                        .add(R.id.container, f, "holi_frag")
                        .commit();
            } else {
                f = (HolidayFragment) getFragmentManager().findFragmentByTag("holi_frag");

            }

            // The zero alpha in this ARGB colour makes the toolbar fully transparent, so the
            // content under the translucent status bar shows through.
            getActionBarToolbar().setBackgroundColor(Color.parseColor("#00000000"));

            //FABs
            final ViewGroup fV = (ViewGroup) findViewById(R.id.rec_multi_fabs);
            final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            // The helper gets the main button, the activity's root content view and the group
            // holding the extra buttons.
            FabHelper fabHelper = new FabHelper(fab, (ViewGroup) findViewById(android.R.id.content), fV, this);
            fabHelper.initFabOnly(2);

        }
    }

    @Override
    public void weekChanged() {

    }

    @Override
    protected void onNavDrawerStateChanged(boolean isOpen, boolean isAnimating) {
        super.onNavDrawerStateChanged(isOpen, isAnimating);
    }

    @Override
    protected int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_HOLIDAY;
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
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        // Runs on every resume, including the first one straight after onCreate, so the fragment
        // added in onCreate is replaced at once. Reusing the tag keeps the lookup by "holi_frag"
        // valid after recreation.
        f = new HolidayFragment();
        f.setArguments(intentToFragmentArguments(getIntent()));
        getFragmentManager().beginTransaction()
                .replace(R.id.container, f, "holi_frag")
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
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
