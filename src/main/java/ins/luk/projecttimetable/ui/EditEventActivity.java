/*
 * Hosts the event editor as a single pane and relays results from the editor's pickers back into
 * that pane's views. The event id and caller tag come from the launching Intent and are passed to
 * a fresh EditEventFrag as arguments. refreshFragState copies them back from whichever fragment
 * the base class currently holds. Time, day, week and colour dialogs report through the onFinish
 * callbacks, which pick a target view by the dialog's tag and, for list rows, by index. The theme
 * and floating-window setup run before super.onCreate so the window is styled before any content
 * is built.
 */
package ins.luk.projecttimetable.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.EditEventFrag;
import ins.luk.projecttimetable.ui.Fragments.PickTimeDialogFrag;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.ArrayList;

public class EditEventActivity extends SimpleSinglePaneActivity implements PickTimeDialogFrag.TimeDiaListener  {
    private static String SCREEN_LABEL = "Edit event";
    private EditEventFrag e;
    private String calling;
    private long event_id;
    public static ArrayList<TextView> t1s;
    public static ArrayList<TextView> t2s;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and before shouldBeFloatingWindow, which
        // reads an attribute from whichever theme is active at that moment.
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_SessionDetails_Dark);
        }
        if (shouldBeFloatingWindow()) {
            setupFloatingWindow();
        }

        // Overwrites the shared static label with the localized string, so the English default
        // only lasts until the first instance is created.
        SCREEN_LABEL = getResources().getString(R.string.edit_event);
        setTitle(SCREEN_LABEL);
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            toolbar = getActionBarToolbar();
            // The close icon fits the floating dialog-like window, and the up arrow fits the
            // full-screen form; both just finish the activity.
            toolbar.setNavigationIcon(shouldBeFloatingWindow() ? R.drawable.ic_close : R.drawable.ic_up);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });


            // Passing zero for both animations opens the screen with no transition.
            overridePendingTransition(0, 0);
        }

    }

    @Override
    public void weekChanged() {

    }

    /**
     * Lets the fragment recolour the toolbar, which only exists after onCreate has run past
     * getActionBarToolbar.
     */
    public void toolbarC(int c){
        toolbar.setBackgroundColor(c);
    }

    /**
     * Sizes the window from dimension resources and dims whatever is behind it to 70%. The flags
     * assignment replaces every existing window flag with FLAG_DIM_BEHIND alone.
     */
    private void setupFloatingWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.session_details_floating_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.session_details_floating_height);
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
    }

    /**
     * True only when a theme exists, the isFloatingWindow attribute resolves in it, and its value
     * is non-zero, so a theme without the attribute gives a full-screen window.
     */
    private boolean shouldBeFloatingWindow() {
        Resources.Theme theme = getTheme();
        TypedValue floatingWindowFlag = new TypedValue();
        return theme != null &&
                theme.resolveAttribute(R.attr.isFloatingWindow, floatingWindowFlag, true) &&
                floatingWindowFlag.data != 0;
    }

    @Override
    protected Fragment onCreatePane() {
        Log.e("EEA","onCreatePane called");
        Intent intent = getIntent();
        String id = intent.getStringExtra("EVENT_ID");
        calling = intent.getStringExtra("CALLING");
        // Long.parseLong throws NumberFormatException when EVENT_ID is missing or not numeric, so
        // callers must always send the id as a decimal string.
        event_id = Long.parseLong(id);
        Log.e("EEA got event_id: ", event_id+"");
        e = new EditEventFrag();
        Bundle b = new Bundle();
        // The fragment reads its event id and caller from the keys "id" and "call".
        b.putLong("id",event_id);
        b.putString("call", calling);
        e.setArguments(b);
        return e;
    }

    @Override
    public void refreshFragState() {
        // Re-reads the id and caller from the fragment the base class now holds, so this
        // activity's copies match the fragment's own fields.
        e = (EditEventFrag) mFragment;
        calling = e.call;
        event_id = e.event_id;
    }
    public void startColorDia(View view){
        e.startColorDia();
    }

    @Override
    public Intent getParentActivityIntent(){
        return new Intent(this, DayViewDetailActivity.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();
    }

    @Override
    public void onFinishTimeDialog1(String tag, String t) {
        // Tag "t1" targets the start-time view and "t2" the end-time view; any other tag is
        // ignored.
        if(tag.equals("t1"))
            e.t1.setText(t);
        else if(tag.equals("t2")){
            e.t2.setText(t);
        }
    }
    public void onFinishTimeDia(int i, String tag, String t) {
        // The index i selects an existing row in the static lists, which must already be filled;
        // an index outside the list throws IndexOutOfBoundsException.
        if(tag.equals("t1"))
            t1s.get(i).setText(t);
        else if(tag.equals("t2")){
            t2s.get(i).setText(t);
        }
    }
    public void onFinishNewTimeDia(int i, String tag, String t) {
        // Like onFinishTimeDia, but writes into the fragment's lists for rows that have just been
        // added.
        if(tag.equals("t1"))
            e.new_t1s.get(i).setText(t);
        else if(tag.equals("t2")){
            e.new_t2s.get(i).setText(t);
        }
    }

    public void onFinishDayDialog(String tag, String d, int i) {
        if (tag.equals("d1"))
            e.days.get(i).setText(d);
    }
    public void onFinishNewDayDialog(String tag, String d, int i) {
        if (tag.equals("d1"))
            e.new_days.get(i).setText(d);
    }

    public void onFinishColorDia(String col) {
        // The fragment's colour field has to be set before changeColor, which applies it.
        e.colorR = col;
        e.changeColor();
    }

    public void onFinishWeekDialog(String tag, String d, int i) {
        // The tag is matched against a localized string, so the dialog must be opened with the
        // same resource text. Besides updating the label, the chosen index is stored as the
        // fragment's week.
        if(tag.equals(getResources().getString(R.string.week_to_show))) {
            e.weekT.setText(d);
            e.week = i;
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
