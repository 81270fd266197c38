/*
 * Hosts the event-creation form fragment in a single-pane screen and relays results from picker
 * dialogs into that form. onCreate applies the theme, reads the "day" extra and sets up the
 * toolbar. onCreatePane then hands day to a new CreateEventFrag and keeps it in c. Dialog
 * callbacks write the picked text either into fragment fields through c or into the shared static
 * row lists aL, t1s and t2s, indexed by row. Both the toolbar icon and the Home item close the
 * screen through finish, which sets result code 2.
 */
package ins.luk.projecttimetable.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.CreateEventFrag;
import ins.luk.projecttimetable.ui.Fragments.DatePickerFragment;
import ins.luk.projecttimetable.ui.Fragments.PickTimeDialogFrag;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.ArrayList;

public class CreateEventActivity extends SimpleSinglePaneActivity
        implements PickTimeDialogFrag.TimeDiaListener, DatePickerFragment.DateDiaListener2 {
    /**
     * Shared row lists of the form's text views, indexed by the same row i that the dialog
     * callbacks receive. Whatever builds the form must fill them before a dialog for that row
     * reports back, or get(i) throws.
     */
    public static ArrayList<TextView> aL;
    public static ArrayList<TextView> t1s;
    public static ArrayList<TextView> t2s;
    /**
     * Default label, replaced in onCreate by the localized ad_submit string.
     */
    private static String SCREEN_LABEL = "Create Event";
    private CreateEventFrag c;
    protected String t1, t2;
    /**
     * Day handed on to the form; it stays 0 when the launching intent has no extras, and getInt
     * also gives 0 when the "day" key is absent.
     */
    private int day = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the views built during that call use it.
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_SessionDetails_Dark);
        }

        if (shouldBeFloatingWindow()) {
            setupFloatingWindow();
        }

        SCREEN_LABEL = getResources().getString(R.string.ad_submit);
        setTitle(SCREEN_LABEL);

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            day = b.getInt("day");
        }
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

    /**
     * Relies on toolbar, which is assigned only in onCreate.
     */
    public void toolbarC(int c) {
        toolbar.setBackgroundColor(c);
    }

    @Override
    protected Fragment onCreatePane() {
        c = new CreateEventFrag();
        Bundle b = new Bundle();
        b.putInt("day", day);
        c.setArguments(b);
        return c;
    }

    @Override
    public void weekChanged() {
    }

    @Override
    public void refreshFragState() {
        // Re-points c at the base class's current pane fragment so that later callbacks reach the
        // live instance.
        c = (CreateEventFrag) mFragment;
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; the work is delegated to the form.
     */
    public void startColorDia(View v) {
        c.startColorDia();
    }

    public void startAddDTT(View v) {
        c.startAddDTT();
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

    private boolean shouldBeFloatingWindow() {
        return false;
    }

    @Override
    public Intent getParentActivityIntent() {
        return new Intent(this, RecentActivity.class);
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
        super.onResume();
        invalidateOptionsMenu();
    }


    public void finish() {
        // Both the toolbar icon and the Home item route here, so the caller receives result code 2
        // in either case.
        setResult(2);
        super.finish();
    }


    public void onFinishArrayLDia(int i, String t, String ti1, String ti2) {
        Log.e("Add time", "baWTF");
        // Fills all three views of row i at once: the label text, then the start and end times.
        aL.get(i).setText(t);
        t1s.get(i).setText(ti1);
        t2s.get(i).setText(ti2);
    }

    public void onFinishTimeDia(int i, String t, int which) {
        // which selects the column: 1 writes the start time, 2 writes the end time, and any other
        // value is ignored.
        if (which == 1)
            t1s.get(i).setText(t);
        else if (which == 2)
            t2s.get(i).setText(t);
    }

    public void onFinishColorDia(String col) {
        // The colour string is stored on the form before changeColor, which re-applies it.
        c.colorR = col;
        c.changeColor();
    }

    @Override
    public void onFinishTimeDialog1(String tag, String t) {
        // Tag "t1" fills the form's first time field and "t2" its second; other tags change
        // nothing.
        if (tag.equals("t1"))
            c.t1.setText(t);
        else if (tag.equals("t2"))
            c.t2.setText(t);

    }

    public void onFinishWeekDialog(String tag, String d, int i) {
        // The tag is compared with the localized week_to_show string, so the dialog must be shown
        // under that same resource text. The label text and the numeric week are then updated
        // together.
        if (tag.equals(getResources().getString(R.string.week_to_show))) {
            Log.e("WEEK CHOOSEN ON CREATE", d + " " + i);
            c.weekT.setText(d);
            c.week = i;
        }
    }

    public void onFinishDateDialog(String tag, String d, int i) {
        // Only the "date" tag counts; c is checked because the pane may not exist yet, and i picks
        // the row in the form's days list.
        if (tag.equals("date")) {
            if (c != null)
                c.days.get(i).setText(d);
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
