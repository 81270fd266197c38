/*
 * Lets the user edit a stored event together with every same-named event of the selected week as
 * one form. When the "call" argument is "DATE", it edits a single dated event instead.
 * onCreateView loads the event and fills the form, and initTimes builds one day/start/end row per
 * matching event, keeping evs, days, t1s and t2s aligned by index. addNewTime adds extra rows kept
 * in the separate new_ lists. On the submit menu item, submitAll rewrites every stored row through
 * editAllWithSameName, and only after that succeeds does createNew insert the added rows as clones
 * of the event submitAll built. Deleting the whole event or one stored row writes to the database
 * at once, not on submit.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.EditEventActivity;
import ins.luk.projecttimetable.ui.WeekActivity;
import ins.luk.projecttimetable.utils.Config;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.util.ArrayList;

/**
 * Must be hosted by an EditEventActivity that is also a BaseActivity, since changeColor casts to
 * both, and needs the arguments "id" and "call".
 */
public class EditEventFrag extends Fragment {
    /**
     * Week number starting at 1. It stays 1 when only one week exists; otherwise it is taken from
     * the edited event and read through weekTitles as week - 1.
     */
    public int week = 1;
    /**
     * Hex color string passed to Color.parseColor. onCreateView sets it first to the primary
     * color, then to the event's own color.
     */
    public String colorR = "#0277bd";
    public long event_id;
    public TextView mday, t1, t2, weekT;
    /**
     * Row views for stored events. Entry k of days, t1s and t2s belongs to evs.get(k), and removeT
     * drops entries from all four lists together so submit pairs each row with the right event id.
     */
    public ArrayList<TextView> days = new ArrayList<>();
    private ArrayList<TextView> t1s = new ArrayList<>(), t2s = new ArrayList<>();
    /**
     * Rows added with the add-time button. They have no stored event and are inserted only by
     * createNew on submit.
     */
    public ArrayList<TextView> new_days = new ArrayList<>(), new_t1s = new ArrayList<>(), new_t2s = new ArrayList<>();
    /**
     * Mode string: "DATE" switches every database call to the dated-event variants, and "week"
     * makes submit reopen WeekActivity.
     */
    public String call;
    private ArrayAdapter<String> nameAdapter, shortAdapter, placeAdapter, personAdapter;
    /**
     * Passed into the event built by submitAll, but editAllWithSameName overwrites res per row
     * with the stored event's value, so this one survives only in rows created by createNew.
     */
    private int res;
    private String[] evNames, evShorts, evPlaces, evPersons;
    /**
     * Name as loaded from the database, captured before the user can edit the name field.
     */
    private String oldname;
    private DatabaseHelper db;
    private AutoCompleteTextView name, shortN, place, pers;
    private EditText info;
    private ArrayList<Event> evs;
    /**
     * e is built by submitAll and cloned by createNew, so createNew must only run after a
     * successful submitAll.
     */
    private Event e, toEdit;
    private ViewGroup mRootView;
    private ImageView colorButton;
    private LinearLayout dttLayout;
    private PickColorDialogFrag colorPicker;
    /**
     * Only the first added row gets top padding as well as bottom padding.
     */
    boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and the submit item would
        // not appear.
        setHasOptionsMenu(true);
    }

    @SuppressLint("Override")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        db = new DatabaseHelper(getActivity().getApplicationContext());
        // Builds the four adapters before the views exist; they are attached to the fields further
        // down.
        setAutoCompleteArrays(db.getAllEvents());

        event_id = getArguments().getLong("id");
        Log.e("id", event_id + "");
        call = getArguments().getString("call");

        mRootView = (ViewGroup) inflater.inflate(R.layout.add_event_fragment, container, false);
        colorButton = (ImageView) mRootView.findViewById(R.id.color_button);
        dttLayout = (LinearLayout) mRootView.findViewById(R.id.ad_dttItems);

        mRootView.findViewById(R.id.ad_ev_sliding_tabs).setVisibility(View.GONE);
        mRootView.findViewById(R.id.ad_ev_view_pager).setVisibility(View.GONE);
        mRootView.findViewById(R.id.ad_dttItems).setVisibility(View.VISIBLE);

        final Button addTime = (Button) mRootView.findViewById(R.id.add_time_button);
        addTime.setVisibility(View.VISIBLE);
        addTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewTime();
            }
        });


        // Dated events are read from their own table and keep exactly one row, so the add-time
        // button is hidden.
        if (call != null && call.equals("DATE")) {
            toEdit = db.getS_Event(event_id);
            addTime.setVisibility(View.GONE);
        }else
            toEdit = db.getEvent(event_id);

        // A dated event is its own single row; weekly rows are all of the selected week.
        if ("DATE".equals(call)) {
            evs = new ArrayList<>();
            evs.add(toEdit);
        } else
            evs = db.getAllEventsW(BaseActivity.selectedWeek);

        res = toEdit.getRes();

        // Captured at load time, so delete targets the stored name even if the name field was
        // edited.
        final String toDelName = toEdit.getName();

        // Needs toEdit, evs and dttLayout to be set already.
        initTimes();

        // Status bar starts in the primary color; changeColor later repaints it with the event's
        // color.
        colorR = PrefUtils.getPrimColor(getActivity());
        ((BaseActivity)getActivity()).getLPreviewUtils().setStatusBarColor(UIUtils.scaleColor(Color.parseColor(colorR), 0.8f, false));

        final Button delete = (Button) mRootView.findViewById(R.id.delete_ev_button);
        delete.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on whether the edited event carries a date, not on call. The weekly
                // branch deletes every same-named event of the week from PrefUtils.getChosenWeek,
                // while the rows were loaded for BaseActivity.selectedWeek.
                if (toEdit.getDate() != null)
                    db.deleteS_Event(event_id);
                else {
                    ArrayList<Event> toDelete = db.getAllEventsByNameW(toDelName, PrefUtils.getChosenWeek(getActivity()));
                    for (int i = 0; i < toDelete.size(); i++)
                        db.deleteEvent(toDelete.get(i).getId());

                    // Widget, notifications and mute schedule are refreshed only after the weekly
                    // deletion.
                    HelpUtils.updateWidget(getActivity());
                    HelpUtils.initNotify(getActivity());
                    HelpUtils.initMute(getActivity());
                }
                getActivity().finish();
            }
        });

        mRootView.findViewById(R.id.ad_ev_one).setVisibility(View.GONE);

        name = (AutoCompleteTextView) mRootView.findViewById(R.id.adName);
        name.setAdapter(nameAdapter);
        shortN = (AutoCompleteTextView) mRootView.findViewById(R.id.adShort);
        shortN.setAdapter(shortAdapter);
        place = (AutoCompleteTextView) mRootView.findViewById(R.id.adPlace);
        place.setAdapter(placeAdapter);
        pers = (AutoCompleteTextView) mRootView.findViewById(R.id.adPerson);
        pers.setAdapter(personAdapter);
        info = (EditText) mRootView.findViewById(R.id.adInfo);

        name.setText(toEdit.getName());
        oldname = toEdit.getName();
        shortN.setText(toEdit.getShorterm());
        place.setText(toEdit.getPlace());
        pers.setText(toEdit.getPerson());
        info.setText(toEdit.getInfo());
        // The event's color replaces the primary color; if it is null, changeColor falls back to
        // the primary color again.
        colorR = toEdit.getColor();

        changeColor();

        weekT = (TextView) mRootView.findViewById(R.id.adweekChoose);
        // The week chooser is shown only when more than one week exists; otherwise week keeps its
        // default of 1.
        if (BaseActivity.weeks > 1) {
            week = toEdit.getWeek();
            weekT.setText(BaseActivity.weekTitles[week - 1]);

            weekT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putInt("which", 3);
                    b.putInt("which_d", 1);
                    b.putString("tag", getResources().getString(R.string.week_to_show));
                    PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
                    dia.setArguments(b);
                    dia.show(getFragmentManager(), "DIA1");
                }
            });
        } else {
            mRootView.findViewById(R.id.ad_week).setVisibility(View.GONE);
            weekT.setVisibility(View.GONE);
        }

        return mRootView;
    }

    private void initTimes() {
        Log.e("EEF", "evs size: " + evs.size());
        // Filters evs in place down to events named like toEdit, so afterwards index k of evs
        // matches index k of days, t1s and t2s, which is why days.get(i) is valid right after the
        // add. Example: names [A, B, A] with toEdit A: i=0 builds row 0; at i=1 B is removed and i
        // steps back; the second A moves to index 1 and becomes row 1.
        for (int i = 0; i < evs.size(); i++) {
            if (evs.get(i).getName().equals(toEdit.getName())) {

                // Inflated without a parent and attached to dttLayout at the end of the branch.
                ViewGroup vg = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.add_ev_dtt, null);
                vg.setPadding(0, 0, 0, Config.getPx(8, getResources()));

                days.add((TextView) vg.findViewById(R.id.day));
                t1s.add((TextView) vg.findViewById(R.id.t1));
                t2s.add((TextView) vg.findViewById(R.id.t2));

                TextView l = (TextView) vg.findViewById(R.id.lesson);
                l.setVisibility(View.GONE);

                days.get(i).setVisibility(View.VISIBLE);
                days.get(i).setText(evs.get(i).getDays());

                t1s.get(i).setText(evs.get(i).getTime());
                t2s.get(i).setText(evs.get(i).getTime2());

                // Picker results are addressed by the row's position, looked up at the tap, since
                // removing an earlier row shifts it.
                days.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("tag", "d1");
                        b.putInt("which", 1);
                        b.putInt("int", days.indexOf(v));
                        PickDateDialogFrag dayDia = new PickDateDialogFrag();
                        dayDia.setArguments(b);
                        dayDia.show(getFragmentManager(), "DATE_DIA");
                    }
                });
                // The activity holds the same list objects rather than copies, so a time picked in
                // the dialog for a row shows up in the list this fragment reads on submit.
                EditEventActivity.t1s = t1s;
                EditEventActivity.t2s = t2s;
                t1s.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("tag", "t1");
                        b.putInt("which", 3);
                        b.putInt("whichT", t1s.indexOf(v));
                        PickTimeDialogFrag timeDia = new PickTimeDialogFrag();
                        timeDia.setArguments(b);
                        timeDia.show(getFragmentManager(), "TIMEDIA");
                    }
                });

                t2s.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("tag", "t2");
                        b.putInt("which", 3);
                        b.putInt("whichT", t2s.indexOf(v));
                        PickTimeDialogFrag timeDia = new PickTimeDialogFrag();
                        timeDia.setArguments(b);
                        timeDia.show(getFragmentManager(), "TIMEDIA");
                    }
                });

                // The final copies capture this row's objects rather than its index, so removing
                // it still finds the right entries after earlier rows have shifted.
                final ViewGroup fvg = vg;
                final Event fe = evs.get(i);
                final TextView fd = days.get(i);
                final TextView ft1 = t1s.get(i);
                final TextView ft2 = t2s.get(i);
                vg.findViewById(R.id.rem_time).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeT(fe, fvg, fd, ft1, ft2);
                    }
                });
                dttLayout.addView(vg);
            } else {
                evs.remove(i);
                i--;//pass over element which is moved
            }
        }
    }

    /**
     * Starts each new row with the day and times of evs.get(0), so at least one stored row must
     * remain; removeT closes the screen when the last one goes.
     */
    private void addNewTime() {
        ViewGroup v = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.add_ev_dtt, null);
        int px = Config.getPx(8, getResources());
        if (isFirst) {
            v.setPadding(0, px, 0, px);
            isFirst = false;
        } else v.setPadding(0, 0, 0, px);

        new_days.add((TextView) v.findViewById(R.id.day));
        new_t1s.add((TextView) v.findViewById(R.id.t1));
        new_t2s.add((TextView) v.findViewById(R.id.t2));

        // j is only used during setup; the listeners look up their position with indexOf at tap
        // time.
        final int j = new_days.size() - 1;

        TextView l = (TextView) v.findViewById(R.id.lesson);
        l.setVisibility(View.GONE);

        new_days.get(j).setVisibility(View.VISIBLE);
        new_days.get(j).setText(evs.get(0).getDays());

        new_t1s.get(j).setText(evs.get(0).getTime());
        new_t2s.get(j).setText(evs.get(0).getTime2());

        new_days.get(j).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("tag", "d1");
                // Stored rows send 1 here and new rows send 2. The index counts within new_days.
                b.putInt("which", 2);
                b.putInt("int", new_days.indexOf(v));
                PickDateDialogFrag dayDia = new PickDateDialogFrag();
                dayDia.setArguments(b);
                dayDia.show(getFragmentManager(), "DATE_DIA");
            }
        });

        new_t1s.get(j).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("tag", "t1");
                // Stored rows send 3 as which and added rows send 8, so the time dialog can tell
                // which list whichT counts in.
                b.putInt("which", 8);
                b.putInt("whichT", new_t1s.indexOf(v));
                PickTimeDialogFrag timeDia = new PickTimeDialogFrag();
                timeDia.setArguments(b);
                timeDia.show(getFragmentManager(), "TIMEDIA");
            }
        });

        new_t2s.get(j).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("tag", "t2");
                b.putInt("which", 8);
                b.putInt("whichT", new_t2s.indexOf(v));
                PickTimeDialogFrag timeDia = new PickTimeDialogFrag();
                timeDia.setArguments(b);
                timeDia.show(getFragmentManager(), "TIMEDIA");
            }
        });

        final ViewGroup fvg = v;
        final TextView fd = new_days.get(j);
        final TextView ft1 = new_t1s.get(j);
        final TextView ft2 = new_t2s.get(j);
        v.findViewById(R.id.rem_time).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Added rows have no database entry, so removing one only drops it from the new_
                // lists.
                removeT(fvg, fd, ft1, ft2);
            }
        });
        dttLayout.addView(v);
    }

    /**
     * Deletes the stored event immediately, from the dated or weekly table according to call, so
     * the row is gone even if the user never submits.
     */
    private void removeT(Event ev, View v, TextView d, TextView t1, TextView t2) {
        DatabaseHelper dbh = new DatabaseHelper(getActivity());
        if ("DATE".equals(call))
            dbh.deleteS_Event(ev.getId());
        else
            dbh.deleteEvent(ev.getId());
        Log.e("EDIT_FRAG", " day: " + d.getText() + " t1: " + t1.getText() + " t2: " + t2.getText());

        // Keeps evs aligned with days, t1s and t2s, which lose the same row just below.
        evs.remove(ev);//mark as removed

        days.remove(d);
        t1s.remove(t1);
        t2s.remove(t2);
        // The row is hidden rather than detached from dttLayout.
        v.setVisibility(View.GONE);

        Log.e("EDIT_FRAG", evs.toString());
        for (int i = 0; i < days.size(); i++)
            Log.e("EDIT_FRAG", i + ": " + days.get(i).getText());

        dbh.close();
        // With no stored rows left there is nothing for submit to rewrite, so the screen closes.
        if (evs.size() < 1) getActivity().finish();
    }

    private void removeT(View v, TextView d, TextView t1, TextView t2) {
        new_days.remove(d);
        new_t1s.remove(t1);
        new_t2s.remove(t2);
        v.setVisibility(View.GONE);
    }

    /**
     * Validates the name and only the first row here; the other rows are checked one by one inside
     * editAllWithSameName.
     */
    private boolean submitAll() {
        boolean b = check(name, t1s.get(0), t2s.get(0));
        if (!b) return false;
        else {
            // Day and times come from the first row; editAllWithSameName replaces them per row,
            // and createNew clones this event for added rows.
            e = new Event(name.getText().toString(), days.get(0).getText().toString(), t1s.get(0).getText().toString(),
                    t2s.get(0).getText().toString(), shortN.getText().toString(), place.getText().toString(),
                    pers.getText().toString(), info.getText().toString(), colorR, week, res);

            return editAllWithSameName(oldname, e);
        }
    }

    /**
     * Returns true without touching the database when no rows were added. On the first added row
     * that fails check it returns false; rows before it are already created, and stored rows were
     * already updated by submitAll.
     */
    private boolean createNew() {
        if(new_days.size()>=1){

            Log.e("EEF", "createNew");
            DatabaseHelper dbh = new DatabaseHelper(getActivity());
            // One clone is reused, with its day and times overwritten for each row before
            // createEvent.
            Event newE = e.clone();
            int last = PrefUtils.getLastHour(getActivity());
            for (int i = 0; i < new_days.size(); i++) {
                if (!check(new_t1s.get(i), new_t2s.get(i))) {
                    dbh.close();
                    return false;
                } else {
                    newE.setDays("" + new_days.get(i).getText());
                    newE.setTime("" + new_t1s.get(i).getText());
                    newE.setTime2("" + new_t2s.get(i).getText());
                    // The hour is the part before the colon of the 24-hour form. For example,
                    // "5:45 pm" gives 17, and the stored last hour is only ever raised, never lowered.
                    int end = Integer.parseInt(HelpUtils.formatTime(newE.getTime2(), 1, getActivity()).split(":")[0]);
                    if (last < end) PrefUtils.setLastHour(getActivity(), last = end);
                    dbh.createEvent(newE);
                }
            }
            dbh.close();
        }

        return true;
    }

    /**
     * Opens the color picker with id 1 and the current color; endColorDia relies on colorPicker
     * being set here first.
     */
    public void startColorDia() {
        Bundle b = new Bundle();
        b.putInt("id", 1);
        b.putString("color", colorR);

        colorPicker = new PickColorDialogFrag();
        colorPicker.setArguments(b);
        colorPicker.show(getFragmentManager(), "color");
    }

    /**
     * Repaints from whatever colorR holds when called.
     */
    public void endColorDia() {
        colorPicker.dismiss();
        changeColor();
    }

    /**
     * Parses colorR four times, so it must be a color string that Color.parseColor accepts once
     * the null fallback has been applied.
     */
    public void changeColor() {
        if (colorR == null) colorR = PrefUtils.getPrimColor(getActivity());
        mRootView.findViewById(R.id.ad_color_bg).setBackgroundColor(Color.parseColor(colorR));
        mRootView.findViewById(R.id.delete_ev_button).setBackgroundColor(Color.parseColor(colorR));
        ((EditEventActivity)getActivity()).toolbarC(Color.parseColor(colorR));
        ((BaseActivity)getActivity()).getLPreviewUtils().setStatusBarColor(UIUtils.scaleColor(Color.parseColor(colorR), 0.8f, false));
    }

    /**
     * Collects the distinct non-null names, short terms, places and persons in first-seen order.
     * Each contains check scans the list so far.
     */
    private void setAutoCompleteArrays(ArrayList<Event> events) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> shorts = new ArrayList<>();
        ArrayList<String> places = new ArrayList<>();
        ArrayList<String> persons = new ArrayList<>();

        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getName() != null && !names.contains(events.get(i).getName()))
                names.add(events.get(i).getName());

            if (events.get(i).getShorterm() != null && !shorts.contains(events.get(i).getShorterm()))
                shorts.add(events.get(i).getShorterm());

            if (events.get(i).getPlace() != null && !places.contains(events.get(i).getPlace()))
                places.add(events.get(i).getPlace());

            if (events.get(i).getPerson() != null && !persons.contains(events.get(i).getPerson()))
                persons.add(events.get(i).getPerson());
        }

        evNames = names.toArray(new String[names.size()]);
        evShorts = shorts.toArray(new String[shorts.size()]);
        evPlaces = places.toArray(new String[places.size()]);
        evPersons = persons.toArray(new String[persons.size()]);

        nameAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, evNames);
        shortAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, evShorts);
        placeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, evPlaces);
        personAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, evPersons);

    }

    /**
     * Writes each stored row back under its own id, keeping that event's res and taking shared
     * fields from ev. If row k fails check, rows 0 to k-1 are already updated and the method
     * returns false.
     */
    private boolean editAllWithSameName(String name, Event ev) {
        Event changed = HelpUtils.copyEvent(ev);

        int last = PrefUtils.getLastHour(getActivity());
        // last follows each raise, so a later, smaller end hour never lowers the stored one.
        int end = Integer.parseInt(HelpUtils.formatTime(ev.getTime2(), 1, getActivity()).split(":")[0]);
        if (last < end) PrefUtils.setLastHour(getActivity(), last = end);

        for (int i = 0; i < evs.size(); i++) {
            Log.e("EEF", "changed " + evs.get(i).getDays() + " to " + days.get(i).getText().toString());
            if (!check(t1s.get(i), t2s.get(i))) return false;
            else {
                changed.setDays(days.get(i).getText().toString());
                changed.setTime(t1s.get(i).getText().toString());
                changed.setTime2(t2s.get(i).getText().toString());
                // Each stored event keeps its own res rather than the edited event's res.
                changed.setRes(evs.get(i).getRes());

                end = Integer.parseInt(HelpUtils.formatTime(changed.getTime2(), 1, getActivity()).split(":")[0]);
                if (last < end) PrefUtils.setLastHour(getActivity(), last = end);

                // In DATE mode evs holds one event, so this runs once, writing to event_id and
                // carrying over the original date, which ev lacks.
                if ("DATE".equals(call)) {
                    changed.setDate(toEdit.getDate());
                    db.updateS_Event(event_id, changed);
                } else
                    db.update_event_byID(evs.get(i).getId(), changed);
            }
        }
        return true;
    }

    /**
     * An empty or null name shows a toast and stops; otherwise the time order decides.
     */
    private boolean check(TextView name, TextView t1, TextView t2) {
        if (name.getText() == null|| name.getText().toString().equals("")) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getResources().getText(R.string.must_not_be_empty), Toast.LENGTH_LONG).show();
            return false;
        } else return check(t1, t2);
    }

    /**
     * Both times are formatted to "hour:minute" and compared hour first, then minute. Equal times
     * pass. Example: start "10:30" and end "10:15" have equal hours, then 30 > 15, so the check
     * fails with the wrong-time toast.
     */
    private boolean check(TextView t1, TextView t2) {
        String t1s = (String) t1.getText();
        String t2s = (String) t2.getText();
        String[] t1a = HelpUtils.formatTime(t1s, 1, getActivity()).split(":");
        String[] t2a = HelpUtils.formatTime(t2s, 1, getActivity()).split(":");
        if (Integer.parseInt(t1a[0]) > Integer.parseInt(t2a[0]) || (Integer.parseInt(t1a[0]) == Integer.parseInt(t2a[0]) &&
                Integer.parseInt(t1a[1]) > Integer.parseInt(t2a[1]))) {
            Toast.makeText(getActivity().getApplicationContext(),
                    getResources().getText(R.string.wrong_time), Toast.LENGTH_LONG).show();
            return false;
        } else
            return true;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onDestroyOptionsMenu() {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the create menu with its item retitled as the edit-submit action.
        inflater.inflate(R.menu.create, menu);
        MenuItem item = menu.findItem(R.id.menu_create_event);
        item.setTitle(getResources().getString(R.string.submit_edit));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_create_event: {
                // Short-circuit evaluation means createNew runs only after submitAll succeeded and
                // has set e. On false nothing else happens and the form stays open.
                if (submitAll() && createNew()) {
                    HelpUtils.updateWidget(getActivity());
                    // finish only schedules the activity's end, so getActivity is still usable for
                    // the calls that follow.
                    getActivity().finish();
                    db.close();
                    HelpUtils.initNotify(getActivity());
                    HelpUtils.initMute(getActivity());

                    // Reopens the week view only when the editor was started with call "week".
                    if ("week".equals(call))
                        getActivity().startActivity(new Intent(getActivity(), WeekActivity.class));
                }
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
