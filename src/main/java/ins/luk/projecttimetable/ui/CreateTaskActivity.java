/*
 * Hosts the task-creation form in a single-pane screen and routes picker-dialog results into its
 * fields. onCreate reads the optional "task_ev" extra before super.onCreate, and onCreatePane then
 * passes it to a new CreateTaskFrag under "ev". One time-dialog callback serves the type, priority
 * and time pickers by matching the dialog tag, and the date callback fills the date field. c holds
 * the live form from onCreatePane or refreshFragState. Every callback and changeEvent reach the
 * form through it.
 */
package ins.luk.projecttimetable.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.CreateTaskFrag;
import ins.luk.projecttimetable.ui.Fragments.DatePickerFragment;
import ins.luk.projecttimetable.ui.Fragments.PickTimeDialogFrag;
import ins.luk.projecttimetable.utils.PrefUtils;

public class CreateTaskActivity extends SimpleSinglePaneActivity
        implements PickTimeDialogFrag.TimeDiaListener, DatePickerFragment.DateDiaListener {
    private CreateTaskFrag c;
    private static String SCREEN_LABEL = "Create task";
    protected String t;
    /**
     * Value of the "task_ev" extra, which is null when the intent lacks it, and is forwarded to
     * the form as "ev".
     */
    private String ev;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views built during that call use it.
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_SessionDetails_Dark);
        }

        if (shouldBeFloatingWindow()) {
            setupFloatingWindow();
        }

        // The static label is replaced with the localized adt_submit string and used as the title.
        SCREEN_LABEL = getResources().getString(R.string.adt_submit);
        setTitle(SCREEN_LABEL);
        ev = this.getIntent().getStringExtra("task_ev");
        super.onCreate(savedInstanceState);
        // super.onCreate may end the activity, so the toolbar is configured only while the
        // activity is still alive.
        if (!isFinishing()) {
            toolbar = getActionBarToolbar();
            toolbar.setNavigationIcon(shouldBeFloatingWindow() ? R.drawable.ic_close : R.drawable.ic_up);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void weekChanged() {

    }

    /**
     * Relies on toolbar, which is assigned only in onCreate.
     */
    public void toolbarC(int c) {
        toolbar.setBackgroundColor(c);
    }

    private void setupFloatingWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();

        // Configure window bounds and behavior
        params.width = getResources().getDimensionPixelSize(R.dimen.session_details_floating_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.session_details_floating_height);
        params.alpha = 1;
        params.dimAmount = 0.7f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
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
        c = new CreateTaskFrag();
        Bundle b = new Bundle();
        b.putString("ev", ev);
        c.setArguments(b);
        return c;
    }

    public void refreshFragState() {
        // Re-points c at the base class's current pane fragment so that later callbacks reach the
        // live instance.
        c = (CreateTaskFrag) mFragment;
    }


    public void startColorDia(View v) {
    }

    @Override
    public Intent getParentActivityIntent() {
        // Up navigation leads back to TaskViewActivity.
        return new Intent(this, TaskViewActivity.class);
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onFinishTimeDialog1(String tag, String t) {
        // Tags equal to the localized adt_set_type and adt_set_prio strings fill the type and
        // priority fields, "t" fills the time, and any other tag is ignored.
        if (tag.equals(getResources().getString(R.string.adt_set_type)))
            c.type.setText(t);
        else if (tag.equals(getResources().getString(R.string.adt_set_prio)))
            c.prio.setText(t);
        else if (tag.equals("t"))
            c.time.setText(t);
    }

    /**
     * Delegates to the form, so c must already be set by onCreatePane or refreshFragState.
     */
    public void changeEvent(String name) {
        c.setEvent(name);
    }

    @Override
    public void onFinishDateDialog(String tag, String d) {
        // Only the "d" tag fills the date field, and c is checked because the pane may not exist
        // yet.
        if (tag.equals("d")) {
            if (c != null)
                c.mdate.setText(d);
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
