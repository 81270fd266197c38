/*
 * Builds the form for a new task, fills it with defaults, and saves it as a Task through
 * DatabaseHelper. Clicking the date, time, type, priority or event fields opens a picker dialog.
 * The date dialog is given id 0, so DatePickerFragment hands its result to CreateTaskActivity
 * rather than to this fragment. Choosing an event through setEvent copies that event's colour and
 * time and works out its next date. The menu's submit item checks the name, builds the Task from
 * the field texts, stores it, refreshes the widget and finishes the activity. The helper opened in
 * onCreateView is closed after saving and again in onDestroyView.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ins.luk.projecttimetable.Lpre.LPreviewUtils;
import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.CreateTaskActivity;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class CreateTaskFrag extends Fragment {


    private TextView event;
    private LinearLayout colorbg;
    /**
     * Priority labels from R.array.prios; the position of the chosen label in this list is the
     * priority number saved with the task.
     */
    private List<String> prios;
    private EditText name;
    private EditText place;
    private EditText info;
    public TextView prio;
    public TextView type;
    public TextView mdate;
    public TextView time;
    /**
     * Holds the value createTask returns for the last saved task.
     */
    private long latestT;
    /**
     * A colour string for Color.parseColor; it is replaced by the preferred primary colour in
     * onCreateView and by the chosen event's colour in setEvent.
     */
    public String colorR = "#5677fc";
    private static final TimeZone tz= TimeZone.getDefault();
    private DatabaseHelper db;
    /**
     * Set by submitAll and then passed to createTask, so submitAll must run first.
     */
    private Task t;


    private PickColorDialogFrag colorPicker;
    private ViewGroup mRootView;

    private DialogFragment newFragment;

    public static CreateTaskFrag newInstance() {
        return new CreateTaskFrag();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and the submit item never appears.
        setHasOptionsMenu(true);
    }


    @Override
    @SuppressLint("Override")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        db = new DatabaseHelper(getActivity());
        prios= Arrays.asList(getActivity().getResources().getStringArray(R.array.prios));
        // Computed once per view, so events added while the form is open are not offered; the
        // event click listener reads this list.
        final ArrayList<String> names=getNames(db.getAllEvents());

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_task, container, false);
        colorbg=(LinearLayout) mRootView.findViewById(R.id.adt_color_bg);
        // The status bar gets the primary colour scaled by 0.8 with UIUtils.scaleColor.
        colorR=PrefUtils.getPrimColor(getActivity());
        ((BaseActivity)getActivity()).getLPreviewUtils().setStatusBarColor(UIUtils.scaleColor(Color.parseColor(colorR),0.8f,false));

        Date now=new Date();
        // This is the same pattern that getNextDate produces and that DatePickerFragment parses
        // for id 3.
        SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy");
        String ft=sdf.format(now);


        if(LPreviewUtils.getInstance(getActivity()).hasLPreviewAPIs())
        {

            // hide the shadow view when the L Preview APIs are available
            final View shadow = mRootView.findViewById(R.id.adt_shadow);
            shadow.setVisibility(View.GONE);

        }

        name = (EditText) mRootView.findViewById(R.id.adtName);
        place = (EditText) mRootView.findViewById(R.id.adtPlace);
        info = (EditText) mRootView.findViewById(R.id.adtInfo);

        type = (TextView) mRootView.findViewById(R.id.adt_type);
        // The type defaults to the first entry of R.array.types.
        type.setText(getResources().getStringArray(R.array.types)[0]);

        prio = (TextView) mRootView.findViewById(R.id.adt_prio);
        // The priority defaults to index 1, so a task saved without changes stores priority 1.
        prio.setText(getResources().getStringArray(R.array.prios)[1]);
        mdate = (TextView) mRootView.findViewById(R.id.adtDate);
        mdate.setText(ft);

        time=(TextView) mRootView.findViewById(R.id.adtT);
        time.setText("10:00");
        event= (TextView) mRootView.findViewById(R.id.adt_event);
        // getArguments() must not be null here. setEvent needs db, time, mdate and colorbg, so it
        // can run only after those are set above.
        if(getArguments().getString("ev")==null)
            event.setText(getResources().getText(R.string.intro_event));
        else setEvent(getArguments().getString("ev"));


        mdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle c = new Bundle();
                // id 0 makes DatePickerFragment deliver the result to CreateTaskActivity; tag "d"
                // is passed back with it.
                c.putInt("id",0);
                c.putString("tag","d");
                newFragment = new DatePickerFragment();
                newFragment.setArguments(c);
                newFragment.show(getFragmentManager(), "datePickerCTF");

            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle c = new Bundle();
                c.putString("tag","t");
                c.putInt("which",2);
                    PickTimeDialogFrag timeDia = new PickTimeDialogFrag();
                    timeDia.setArguments(c);
                    timeDia.show(getFragmentManager(), "TIMEDIA");
            }
        });

        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();

                // The type and priority dialogs both use which 0 with an array resource id; they
                // differ only in their tag text, which is a localized title.
                b.putInt("which",0);
                b.putString("tag", getResources().getString(R.string.adt_set_type));
                b.putInt("array_id", R.array.types);
                PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
                dia.setArguments(b);
                dia.show(getFragmentManager(), "DIA1");
            }
        });
        prio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();

                b.putInt("which",0);
                b.putString("tag", getResources().getString(R.string.adt_set_prio));
                b.putInt("array_id", R.array.prios);
                PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
                dia.setArguments(b);
                dia.show(getFragmentManager(), "DIA2");
            }
        });
        event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();

                // The event dialog uses which 4 and passes the names directly as "array" instead
                // of an "array_id". Its dialog tag "DIA1" is the same one the type dialog uses.
                b.putInt("which",4);
                b.putInt("which_d",0);
                b.putString("tag",getResources().getString(R.string.intro_event));
                b.putCharSequenceArray("array", names.toArray(new CharSequence[names.size()]));

                PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
                dia.setArguments(b);
                dia.show(getFragmentManager(), "DIA1");
            }
        });

        return mRootView;
    }


    /**
     * allDays starts with Sunday, so an event's index plus 1 is its Calendar.DAY_OF_WEEK (Sunday =
     * 1 … Saturday = 7). Today 3, event index 4 (day 5): diff 2, so the result is two days ahead;
     * an event on today's weekday gives the same day next week. Days not in allDays give 0 and
     * are skipped in the loop.
     */
    private String getNextDate(ArrayList<Event> events,String[] allDays){

        Calendar date= Calendar.getInstance();
        boolean allPast=true;
        for(Event e: events){
            // getDays() is looked up as an exact string in allDays, so any other spelling gives
            // index -1 and eventDay 0.
            int eventDay=Arrays.asList(allDays).indexOf(e.getDays()) + 1;
            Log.e("CTF", eventDay+ " today: " + date.get(Calendar.DAY_OF_WEEK)+" diff: "+(eventDay - date.get(Calendar.DAY_OF_WEEK)));
            if(eventDay<=date.get(Calendar.DAY_OF_WEEK))
                continue;
            allPast=false;
            int diff= eventDay - date.get(Calendar.DAY_OF_WEEK);
            // The first event in list order whose day is later this week wins, not the nearest
            // one. With today 3 and events on days 6 then 4, diff is 3.
            date.add(Calendar.DAY_OF_MONTH, diff);
            Log.e("CTF", "first IF");
            break;
        }
        // No later day found: uses the first event, so the list must not be empty. Today 5, index
        // 2 (day 3): diff -2, then 5, and the date moves 5 days.
        if(allPast) {
            int eventDay=Arrays.asList(allDays).indexOf(events.get(0).getDays()) + 1;
            int diff= eventDay - date.get(Calendar.DAY_OF_WEEK);
            if(diff<=0)diff=diff+7;
            Log.e("CTF", ""+diff);
            date.add(Calendar.DAY_OF_MONTH, diff);
        }

        return ""+new SimpleDateFormat("dd.MM.yyyy").format(date.getTime());


    }

    public void startColorDia(){
    }



    /**
     * The colour and time come from the single event getEventByName returns. The date is computed
     * from every event with this name, so that list must not be empty.
     */
    public void setEvent(String name){
        event.setText(name);
        Event e = db.getEventByName(name);
        colorR=e.getColor();
        time.setText(e.getTime());
        mdate.setText(getNextDate(db.getAllEventsByName(name),getResources().getStringArray(R.array.all_days)));
        changeColor();
    }
    /**
     * Applies colorR to the background, the toolbar and the status bar. The cast means the host
     * must be a CreateTaskActivity.
     */
    public void changeColor(){
        if (colorPicker != null)
            colorPicker.dismiss();

        colorbg.setBackgroundColor(Color.parseColor(colorR));

        ((CreateTaskActivity) getActivity()).toolbarC(Color.parseColor(colorR));
        ((BaseActivity) getActivity()).getLPreviewUtils().setStatusBarColor(UIUtils.scaleColor(Color.parseColor(colorR), 0.8f, false));
    }

    /**
     * Reads every field as shown on screen. A priority label missing from prios falls back to 0.
     * If no event was picked, the intro_event prompt text is saved as the event.
     */
    private void submitAll() {


        t = new Task(name.getText().toString(),
                mdate.getText().toString(),
                time.getText().toString(),
                place.getText().toString(),
                type.getText().toString(),
                info.getText().toString(),
                prios.indexOf(prio.getText().toString()) < 0 ? 0 : prios.indexOf(prio.getText().toString()),
                event.getText() != null?""+event.getText():"null"
                );

    }

    /**
     * Drops repeated names and keeps the order of first appearance. contains makes it quadratic in
     * the number of events.
     */
    public static ArrayList<String> getNames(ArrayList<Event> all){
        ArrayList<String> names=new ArrayList<>();
        for(int i=0;i<all.size();i++){
            if(!names.contains(all.get(i).getName()))names.add(all.get(i).getName());
        }
        return names;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the create menu and renames its create item to the submit label, so that id is
        // handled below.
        inflater.inflate(R.menu.create, menu);
        menu.findItem(R.id.menu_create_event).setTitle(getResources().getString(R.string.adt_submit));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId())
        {
            case R.id.menu_create_event:

                // An empty name only shows a toast; the form stays open and nothing is written.
                if(name.getText()==null||name.getText().toString().equals("")){
                    Toast.makeText(getActivity().getApplicationContext(),
                            getResources().getText(R.string.must_not_be_empty1),Toast.LENGTH_LONG).show();
                }else {

                    submitAll();
                    latestT = db.createTask(t);

                    db.close();

                    // The widget is refreshed after the insert, so it can show the new task before
                    // the activity closes.
                    HelpUtils.updateWidgetT(getActivity());
                    getActivity().finish();

                }
                break;

            default:
                // Any other item, such as navigation, goes to the default handling.
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }


    @Override
    public void onDestroyOptionsMenu(){

    }

    /** Closes the helper opened with this view, also when the form is left without saving. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        db.close();
    }

}
