/*
 * Shows the details of one task by hosting a TaskViewDetailFragment in a single pane. onCreate
 * reads the task id, passed as a string extra, and parses it to a long. Before super.onCreate it
 * applies the dark theme and then either floating-window sizing or a translucent status bar;
 * afterwards it blanks the title and makes the toolbar transparent. onCreatePane hands the id to
 * the fragment. The delete menu action removes the task and refreshes the widget, while grades
 * from GradeDialogFrag reach the fragment through gradeSet.
 */
package ins.luk.projecttimetable.ui;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.ui.Fragments.GradeDialogFrag;
import ins.luk.projecttimetable.ui.Fragments.TaskViewDetailFragment;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;

/**
 * As AddGradeListener, this activity receives grades in gradeSet and passes them straight to the
 * held fragment.
 */
public class TaskViewDetailActivity extends SimpleSinglePaneActivity implements GradeDialogFrag.AddGradeListener{

    /**
     * Parsed before super.onCreate runs, because onCreatePane puts it into the fragment's
     * arguments.
     */
    private long task_id;
    private TaskViewDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set first: shouldBeFloatingWindow reads an attribute of it, and views
        // built later use it.
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_SessionDetails_Dark);
        }
        // If the extra is missing or not numeric, Long.parseLong throws and the activity does not
        // start.
        String id=getIntent().getStringExtra("ins.luk.projecttimetable.ui.TaskViewAdapter.TaskID");
        task_id=Long.parseLong(id);
        // floating window flags
        if (shouldBeFloatingWindow()) {
            setupFloatingWindow();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // translucent status bar (KitKat and later)
            Window w = getWindow();
            // The value and the mask are the same flag, so only the translucent-status bit is
            // turned on.
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);

        toolbar = getActionBarToolbar();
        // The same theme attribute picks a close icon for the floating window and an up arrow
        // otherwise; both just finish.
        toolbar.setNavigationIcon(shouldBeFloatingWindow() ? R.drawable.ic_close : R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setTitle("");
        // Alpha 00 in this ARGB string makes the toolbar fully transparent.
        toolbar.setBackgroundColor(Color.parseColor("#00000000"));
    }

    @Override
    protected Fragment onCreatePane() {
        // The fragment is kept so gradeSet can reach it; after recreation refreshFragState takes
        // the restored one.
        fragment = new TaskViewDetailFragment();
        Bundle args = new Bundle();
        args.putLong("id", task_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void refreshFragState() {
        // Points the held fragment at the superclass's current fragment, so gradeSet reaches the
        // visible instance; a different fragment type would fail the cast.
        fragment = (TaskViewDetailFragment) mFragment;
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_dvd;
    }

    @Override
    public Intent getParentActivityIntent() {
        // Up navigation leads to the task list activity.
        return new Intent(this, TaskViewActivity.class);
    }

    private void setupFloatingWindow() {
        // configure this Activity as a floating window
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.session_details_floating_width);
        params.height = getResources().getDimensionPixelSize(R.dimen.session_details_floating_height);
        // Alpha 1.0 keeps the window fully opaque, and dimAmount 0.7 darkens what lies behind it
        // by 70%.
        params.alpha = 1.0f;
        params.dimAmount = 0.7f;
        // Assignment, not OR: it replaces any earlier window flags with only FLAG_DIM_BEHIND.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
    }

    private boolean shouldBeFloatingWindow() {
        Resources.Theme theme = getTheme();
        TypedValue floatingWindowFlag = new TypedValue();
        // A null theme, an unresolved attribute or a zero value all count as not floating.
        return theme != null && theme.resolveAttribute(
                R.attr.isFloatingWindow, floatingWindowFlag, true) && floatingWindowFlag.data != 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_del_ev) {
            // The task is deleted before the widget update, so the widget reads the data without
            // it. finish only schedules closing, so dbh.close still runs.
            DatabaseHelper dbh = new DatabaseHelper(this);
            dbh.deleteTask(task_id);
            HelpUtils.updateWidgetT(this);
            finish();
            dbh.close();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
    @Override
    public void gradeSet(String op) {
        fragment.addGrade(op);
    }
    @Override
    public void weekChanged() {

    }
    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
    }
    @Override
    public void onConnectionSuspended(int cause) {
        super.onConnectionSuspended(cause);
    }
}
