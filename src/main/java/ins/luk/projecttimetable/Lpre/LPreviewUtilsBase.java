package ins.luk.projecttimetable.Lpre;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * Platform helpers for devices up to API 20. Calls that need newer APIs (status bar colour,
 * elevation, transition names) do nothing here; LPreviewUtilsImpl overrides them for API 21+.
 * Instances come from LPreviewUtils.getInstance.
 */
public class LPreviewUtilsBase {
    protected final Activity mActivity;

    public LPreviewUtilsBase(Activity activity) {
        mActivity = activity;
    }

    /**
     * True only when the API 21 calls (reveal animations, elevation) may be used.
     */
    public boolean hasLPreviewAPIs() {
        return false;
    }

    /**
     * Whether the action bar should drop its items while the navigation drawer is open. Before
     * API 21 the drawer opens beside the action bar, so the bar changes with it.
     */
    public boolean shouldChangeActionBarForDrawer() {
        return true;
    }

    /**
     * Without the medium font the text is set bold instead.
     */
    public void setMediumTypeface(TextView textView) {
        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    /**
     * The status bar cannot be coloured before API 21, so this does nothing.
     */
    public void setStatusBarColor(int color) {
    }

    /**
     * Read together with setStatusBarColor by the "statusBarColor" ObjectAnimator in BaseActivity.
     */
    public int getStatusBarColor() {
        return 0;
    }

    /**
     * Views have no elevation before API 21.
     */
    public void setViewElevation(View v, float elevation) {
    }

    /**
     * Shared element transition names need API 21.
     */
    public void setViewName(View v, String name) {
    }

    /**
     * Hands the activity's configuration and menu events to a drawer toggle.
     */
    public static class ActionBarDrawerToggleWrapper {
        private final ActionBarDrawerToggle mToggle;

        public ActionBarDrawerToggleWrapper(ActionBarDrawerToggle toggle) {
            mToggle = toggle;
        }

        /**
         * Lets the toggle resync its indicator after a configuration change.
         */
        public void onConfigurationChanged(Configuration newConfig) {
            mToggle.onConfigurationChanged(newConfig);
        }

        /**
         * True when the toggle handled the item (the home button opening or closing the drawer).
         */
        public boolean onOptionsItemSelected(MenuItem item) {
            return mToggle.onOptionsItemSelected(item);
        }
    }
}
