/*
 * Shows the details of one event in a single fragment pane, and on tablets in a dimmed floating
 * window. onCreate reads the event id, caller tag and one-time flag from the launching intent into
 * fields. onCreatePane passes them to DayViewDetailFragment in a bundle, and the menu handlers
 * open either the edit screen or an image picker dialog. Choosing edit sets a flag so that finish
 * returns RESULT_FIRST_USER with the event id. setImgBG saves a picked image for weekly lessons
 * and forwards it to the fragment.
 */
package ins.luk.projecttimetable.ui;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.ui.Fragments.DayViewDetailFragment;
import ins.luk.projecttimetable.ui.Fragments.PickImgDialogFrag;
import ins.luk.projecttimetable.utils.PrefUtils;

public class DayViewDetailActivity extends SimpleSinglePaneActivity {

    /**
     * Static, so these values are shared by all instances and each onCreate overwrites them.
     */
    private static long event_id;
    private static boolean onetime=false;
    private DayViewDetailFragment d;
    /**
     * Caller tag from the CALLING extra, which is null when the extra is absent; it is passed to
     * the fragment and to the edit screen.
     */
    public String calling="call";
    public boolean noEdit=true;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and before any view is created, or it has
        // no effect on them.
        if (PrefUtils.darkTheme(this)) {
            setTheme(R.style.Theme_SSched_SessionDetails_Dark);
        }
        Intent intent = getIntent();
        String idExtra = intent.getStringExtra(DayViewAdapter.EXTRA_EVENTID);
        calling = intent.getStringExtra("CALLING");
        // The overview marks a one-time event with CALLING "DATE", the day view with ONETIME.
        onetime = intent.getBooleanExtra(DayViewAdapter.EXTRA_ONETIME, false ) || "DATE".equals(calling);
        // Assigns the static field. Throws NumberFormatException if the extra is missing or not
        // numeric.
        event_id = Long.parseLong(idExtra);
        Log.e("DVDAct got event_id: ", event_id + "" );
        super.onCreate(savedInstanceState);
        initActivityTransitions();
        if (shouldBeFloatingWindow()) {
            setupFloatingWindow();
        } else {
            // translucent status bar background
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window w = getWindow();
                w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }


        }
        // The navigation icon is a close mark in the floating window and an up arrow otherwise;
        // tapping it finishes the activity.
        toolbar = getActionBarToolbar();

        // Up icon in Toolbar:
        toolbar.setNavigationIcon(shouldBeFloatingWindow()
                ? R.drawable.ic_close : R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DayViewDetailActivity.this.finish();

            }

        });

        setTitle("");
        // A fully transparent color, so the toolbar has no background.
        toolbar.setBackgroundColor(Color.TRANSPARENT);


    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_dvd;
    }

    private void initActivityTransitions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Slide transition = new Slide();
            // Keeps the status bar background out of the slide so it stays still while the content
            // moves.
            transition.excludeTarget(android.R.id.statusBarBackground, true);
            getWindow().setEnterTransition(transition);
            getWindow().setReturnTransition(transition);
        }
    }

    @Override
    protected Fragment onCreatePane() {
        Bundle b = new Bundle();
        // The keys "id", "call" and "onetime" carry the values read in onCreate.
        b.putLong("id", event_id);
        b.putString("call", calling);
        b.putBoolean("onetime", onetime);
        d = new DayViewDetailFragment();
        d.setArguments(b);
        return d;
    }

    @Override
    public void refreshFragState(){
        // Re-reads the pane from mFragment, so d points at the fragment the superclass now holds.
        d = (DayViewDetailFragment)mFragment;
    }

    @Override
    public void weekChanged(){ }

    @Override
    public Intent getParentActivityIntent() {
        return new Intent(this, DayViewActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void setupFloatingWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = getResources().getDimensionPixelSize(R.dimen.session_details_floating_width);
        params.height = getResources().getDimensionPixelSize(
                R.dimen.session_details_floating_height);
        params.alpha = 1.0f;
        params.dimAmount = 0.4f;
        // This assignment replaces all window flags with FLAG_DIM_BEHIND alone, so everything
        // behind the window is dimmed by 0.4.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        getWindow().setAttributes(params);
    }

    private boolean shouldBeFloatingWindow() {
        // Floating mode is chosen by the isTablet boolean resource.
        return getResources().getBoolean(R.bool.isTablet);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Finishes with the Slide return transition set in initActivityTransitions.
            this.finishAfterTransition();
            return true;
        }else

        if (id == R.id.action_edit_ev) {

            Intent i = new Intent(this, EditEventActivity.class);
            i.putExtra("EVENT_ID", (event_id)+"");
            // A one-time event from the day view arrives with ONETIME; the edit screen knows it by
            // CALLING "DATE".
            i.putExtra("CALLING", onetime ? "DATE" : calling+"");
            // cleared must be set before finish so the result carries the event id; the edit
            // screen is started after finish.
            noEdit=false;
            cleared=true;
            finish();
            startActivity(i);
            return true;
        }
        if (id == R.id.action_img_ev) {

            // The dialog is built once, with the fragment's session color, and shown only while
            // not already added, so repeated taps show a single dialog.
            if(dia == null) {
                dia = new PickImgDialogFrag();
                Bundle b = new Bundle();
                b.putInt("color", d.getmSessionColor());
                dia.setArguments(b);
            }
            if (!dia.isAdded())
                dia.show(getFragmentManager(), "img");

        }

        // Unhandled items, including the image action, are passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }
    PickImgDialogFrag dia;

    public void setImgBG(int img,int which) {

        // Stores `which` as a weekly lesson's resource in the database (s_events has no res
        // column, so a one-time event's pick is only shown), then shows `img` in the fragment.
        if (!onetime) {
            DatabaseHelper dbh = new DatabaseHelper(this);
            Event e = dbh.getEvent(event_id);
            e.setRes(which);
            dbh.update_event_byID(event_id, e);
            dbh.close();
        }
        d.setImg(img);
    }
    private boolean cleared=false;
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putExtra("ev_id", event_id);
        // Only an exit toward the edit screen sets RESULT_FIRST_USER with ev_id; cleared is then
        // reset for any later finish.
        if (cleared) setResult(RESULT_FIRST_USER, data);
        cleared=false;
        super.finish();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
