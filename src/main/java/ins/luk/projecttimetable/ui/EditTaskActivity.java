/*
 * Hosts the task editor as a single pane and sends picker results back into it. The task id is
 * parsed from the launching Intent in onCreate, before super.onCreate, and is handed to a new
 * EditTaskFrag under the key "id". refreshFragState reloads the editor reference and id from the
 * fragment the base class holds. Type, priority and time choices come back through
 * onFinishTimeDialog1, dates through onFinishDateDialog, and each is routed by tag into one of the
 * fragment's fields.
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

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.Fragments.DatePickerFragment;
import ins.luk.projecttimetable.ui.Fragments.EditTaskFrag;
import ins.luk.projecttimetable.ui.Fragments.PickTimeDialogFrag;
import ins.luk.projecttimetable.utils.PrefUtils;

public class EditTaskActivity extends SimpleSinglePaneActivity implements PickTimeDialogFrag.TimeDiaListener, DatePickerFragment.DateDiaListener  {
    private static String SCREEN_LABEL = "Edit task";
    private EditTaskFrag e;
    private long task_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_SessionDetails_Dark);
        }
        if (shouldBeFloatingWindow()) {
            setupFloatingWindow();
        }

        // The title comes from the submit string rather than the default label held in
        // SCREEN_LABEL.
        SCREEN_LABEL = getResources().getString(R.string.menu_submit);
        setTitle(SCREEN_LABEL);
        Intent intent = getIntent();
        String id = intent.getStringExtra("TASK_ID");
        // Parsed before super.onCreate, so task_id is already set while the base class is being
        // created; a missing or non-numeric TASK_ID throws NumberFormatException.
        task_id = Long.parseLong(id);
        Log.e("ETA got task_id: ", task_id+"");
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


            overridePendingTransition(0, 0);
        }

    }

    private void setupFloatingWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.session_details_floating_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.session_details_floating_height);
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        // Every other window flag is replaced by FLAG_DIM_BEHIND.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
    }

    private boolean shouldBeFloatingWindow() {
        Resources.Theme theme = getTheme();
        TypedValue floatingWindowFlag = new TypedValue();
        // False unless the theme exists, the attribute resolves, and its value is non-zero.
        return theme != null &&
                theme.resolveAttribute(R.attr.isFloatingWindow, floatingWindowFlag, true) &&
                floatingWindowFlag.data != 0;
    }

    @Override
    public void weekChanged() {

    }

    @Override
    protected Fragment onCreatePane() {
        // The editor only gets the id; unlike the event editor, no caller tag is passed.
        e = new EditTaskFrag();
        Bundle b = new Bundle();
        b.putLong("id",task_id);
        e.setArguments(b);
        return e;
    }

    @Override
    public void refreshFragState() {
        e = (EditTaskFrag) mFragment;
        // Keeps the local id in step with the fragment that the base class currently holds.
        task_id = e.task_id;
    }

    public void toolbarC(int c){
        toolbar.setBackgroundColor(c);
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
        // The type and priority pickers are told apart by localized tag strings and the time
        // picker by the literal "t"; an unmatched tag changes nothing.
        if(tag.equals(getResources().getString(R.string.adt_set_type)))
            e.type.setText(t);
        else if(tag.equals(getResources().getString(R.string.adt_set_prio))){
            e.prio.setText(t);
        } else if(tag.equals("t")){
            e.time.setText(t);
        }
    }
    public void changeEvent(String name){
        e.setEvent(name);
    }

    @Override
    public void onFinishDateDialog(String tag, String d) {
        if(tag.equals("d")){
            // Only this callback checks for a missing editor; the date is dropped if no fragment
            // has been created yet.
            if (e != null)
                e.mdate.setText(d);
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
