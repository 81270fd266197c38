package ins.luk.projecttimetable.Lpre;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * API 21+ version of LPreviewUtilsBase: colours the status bar through the window, sets view
 * elevation and transition names, and uses the medium sans-serif font.
 */
public class LPreviewUtilsImpl extends LPreviewUtilsBase {

    public LPreviewUtilsImpl(Activity activity) {
        super(activity);
    }

    @Override
    public boolean hasLPreviewAPIs() {
        return true;
    }

    /**
     * From API 21 the drawer slides over the toolbar, so the action bar keeps its items.
     */
    @Override
    public boolean shouldChangeActionBarForDrawer() {
        return false;
    }

    @Override
    public void setMediumTypeface(TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    /**
     * A color of 0 makes the status bar transparent.
     */
    @Override
    public void setStatusBarColor(int color) {
        mActivity.getWindow().setStatusBarColor(color);
    }

    @Override
    public int getStatusBarColor() {
        return mActivity.getWindow().getStatusBarColor();
    }

    @Override
    public void setViewElevation(View v, float elevation) {
        v.setElevation(elevation);
    }

    @Override
    public void setViewName(View v, String name) {
        v.setTransitionName(name);
    }
}
