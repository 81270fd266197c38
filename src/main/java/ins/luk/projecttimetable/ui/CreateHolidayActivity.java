/*
 * Hosts the holiday-creation form in a single-pane screen with a fixed green toolbar, and fills
 * the form's two date fields from date-picker results. onCreate sets the theme and title before
 * super.onCreate, then sets up navigation and colours only if the activity is still running. The
 * window becomes a dimmed floating window only when the current theme enables isFloatingWindow. c
 * holds the form fragment from onCreatePane or refreshFragState, so the date callback can reach
 * its fields.
 */
package ins.luk.projecttimetable.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.CreateHolidayFrag;
import ins.luk.projecttimetable.ui.Fragments.DatePickerFragment;
import ins.luk.projecttimetable.utils.PrefUtils;

public class CreateHolidayActivity  extends SimpleSinglePaneActivity implements DatePickerFragment.DateDiaListener {
    private CreateHolidayFrag c;
    private static final String SCREEN_LABEL = "Create holiday";
    protected String t;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views built during that call use it.
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_SessionDetails_Dark);
        }

        if (shouldBeFloatingWindow()) {
            setupFloatingWindow();
        }

        setTitle(getResources().getString(R.string.adh_submit));
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            toolbar = getActionBarToolbar();
            toolbar.setNavigationIcon(shouldBeFloatingWindow() ? R.drawable.ic_close : R.drawable.ic_up);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // The toolbar and status bar get fixed green shades, with the status bar set through
            // the base class's LPreviewUtils.
            toolbar.setBackgroundColor(Color.parseColor("#4CAF50"));
            super.getLPreviewUtils().setStatusBarColor(Color.parseColor("#388E3C"));
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void weekChanged() {

    }

    /**
     * Width and height come from dimens, and the content behind is dimmed to 70%. The dim flag is
     * added to the window's existing flags.
     */
    private void setupFloatingWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Configure window bounds and behavior
        params.width = getResources().getDimensionPixelSize(R.dimen.session_details_floating_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.session_details_floating_height);
        params.alpha = 1;
        params.dimAmount = 0.7f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
    }

    /**
     * Gives true only when a theme exists and resolves isFloatingWindow, following references, to
     * a nonzero value. A missing attribute gives false.
     */
    private boolean shouldBeFloatingWindow() {
        Resources.Theme theme = getTheme();
        TypedValue floatingWindowFlag = new TypedValue();
        return theme != null && theme.resolveAttribute(R.attr.isFloatingWindow,
                floatingWindowFlag, true) && floatingWindowFlag.data != 0;
    }

    @Override
    protected Fragment onCreatePane() {
        // The form gets no arguments here; c keeps a handle to it for the date callbacks.
        c = new CreateHolidayFrag();
        return c;
    }

    public void refreshFragState() {
        // Re-points c at the base class's current pane fragment so that later callbacks reach the
        // live instance.
        c = (CreateHolidayFrag) mFragment;
    }

    @Override
    public Intent getParentActivityIntent() {
        // Up navigation leads back to HolidayActivity.
        return new Intent(this, HolidayActivity.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    protected void onResume() {
        // The options menu is rebuilt each time the screen returns to the foreground.
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    public void onFinishDateDialog(String tag, String d) {
        // Tag dH1 fills the first date field and dH2 the second, while other tags are ignored. c
        // is checked because the pane may not be created yet.
        if (tag.equals("dH1")) {
            if (c != null)
                c.mdate1.setText(d);
        } else if (tag.equals("dH2")) {
            if (c != null)
                c.mdate2.setText(d);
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
}
