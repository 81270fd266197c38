/*
 * Builds a form for creating events. It has text fields that auto-complete from the names, short
 * terms, places and persons of stored events, plus a list of time rows. In weekly mode a ViewPager
 * shows seven day pages, each a ListView whose header adds a row for that day. In one-time mode a
 * plain layout holds rows that each carry a date. Every row's day, start, end and label TextViews
 * sit at the same index in four parallel lists, and the pickers opened from a row are given that
 * index. CreateEventActivity's static fields point at these lists. The submit menu item turns each
 * row into an Event, stores it through DatabaseHelper and finishes the activity.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ins.luk.projecttimetable.Lpre.LPreviewUtils;
import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.CreateEventActivity;
import ins.luk.projecttimetable.ui.Settings2;
import ins.luk.projecttimetable.ui.widget.SlidingTabLayout;
import ins.luk.projecttimetable.utils.Config;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class CreateEventFrag extends Fragment {


    /**
     * Returns a fragment with no arguments. onCreateView reads the "day" argument, so the caller
     * must set arguments before the fragment is shown.
     */
    public static CreateEventFrag newInstance() {
        return new CreateEventFrag();
    }

    /**
     * days, t1s, t2s and lessons are parallel: index i of each list belongs to the same row, in
     * the order rows were added. In weekly mode days holds hidden day-name views; in one-time mode
     * it holds visible date views.
     */
    public final ArrayList<TextView> days = new ArrayList<>();
    private final ArrayList<TextView> t1s = new ArrayList<>();
    private final ArrayList<TextView> t2s = new ArrayList<>();
    private final ArrayList<TextView> lessons = new ArrayList<>();

    /**
     * One ListView per pager page, indexes 0 to 6, filled in onCreateView and returned by
     * MyPagerAdapter.instantiateItem.
     */
    private final ArrayList<View> views = new ArrayList<>();

    private static final TimeZone tz = TimeZone.getDefault();

    /**
     * times and titles are loaded from default preferences and sorted in setTTs. addTimeAtDay
     * pairs them by index.
     */
    public static ArrayList<String> times = new ArrayList<>();
    private static ArrayList<String> titles = new ArrayList<>();
    /**
     * Reset to an empty list in every onCreateView; submitAll appends to it and the submit handler
     * saves its contents.
     */
    private static ArrayList<Event> events;
    /**
     * Set by the one-day switch; decides how submitAll builds events and which database call
     * stores them.
     */
    private boolean onetimeonly = false;

    private SharedPreferences sp;
    private DatabaseHelper db;

    private String[] evNames;
    private String[] evShorts;
    private String[] evPlaces;
    private String[] evPersons;

    private EditText  info;
    private AutoCompleteTextView name, shortN, place, pers;

    private ViewGroup mRootView;
    private LinearLayout dttLayout, colorbg;
    private PickColorDialogFrag colorPicker;
    /**
     * Color string passed to Color.parseColor. It starts as the primary color from PrefUtils, and
     * changeColor applies whatever it holds when called.
     */
    public String colorR;
    public TextView mday, t1, t2, weekT, visDay;

    /**
     * 1-based week number, used as weekTitles[week - 1]. It stays 1 when there is only one week.
     */
    public int week = 1;
    private boolean weekChooser = false;

    private ArrayAdapter<String> nameAdapter;
    private ArrayAdapter<String> shortAdapter;
    private ArrayAdapter<String> placeAdapter;
    private ArrayAdapter<String> personAdapter;

    /**
     * specialSun changes which getAllDays entry labels a weekly row; dark picks icon tinting and
     * the tab layout.
     */
    private boolean specialSun = false, dark = false;
    private Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // One helper per fragment instance; it is closed after a submit and again in onDestroy.
        db = new DatabaseHelper(getActivity().getApplicationContext());
        context = getActivity();

    }

    @SuppressLint("Override")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The four auto-complete adapters are built here so they exist before the fields below are
        // given them.
        setAutoCompleteArrays(db.getAllEvents());
        events = new ArrayList<>();

        specialSun = PrefUtils.specialSUN(getActivity());
        dark = PrefUtils.darkTheme(getActivity());
        // Builds the seven day pages. allTimes gets its list before TimeAdpater(i) is made,
        // because the constructor keeps allTimes.get(i), the same list addTimeAtDay appends that
        // day's rows to.
        for (int i = 0; i < 7; i++) {
            allTimes.add(new ArrayList<View>());

            ListView lv = new ListView(getActivity());

            final View addATime = inflater.inflate(R.layout.ad_time_day, null);

            if(!dark)
                ((ImageView)addATime.findViewById(R.id.ad_day_plus)).setColorFilter(getResources().getColor(R.color.navdrawer_icon_tint));

            // The header, its label and its plus icon all get the same listener, so a tap on any
            // of them adds a row for day i.
            setListener(addATime, i);
            setListener(addATime.findViewById(R.id.ad_day), i);
            setListener(addATime.findViewById(R.id.ad_day_plus), i);

            // The header is added before the adapter is set, the order older ListView versions
            // require.
            lv.addHeaderView(addATime);
            lv.setAdapter((new TimeAdpater(i)));

            views.add(lv);

        }
        mRootView = (ViewGroup) inflater.inflate(R.layout.add_event_fragment, container, false);
        colorbg = (LinearLayout) mRootView.findViewById(R.id.ad_color_bg);

        colorR = PrefUtils.getPrimColor(context);

        ((BaseActivity) getActivity()).getLPreviewUtils().setStatusBarColor(
                UIUtils.scaleColor(Color.parseColor(colorR), 0.8f, false));


        if (LPreviewUtils.getInstance(getActivity()).hasLPreviewAPIs())
            mRootView.findViewById(R.id.ad_shadow).setVisibility(View.GONE);
        dttLayout = (LinearLayout) mRootView.findViewById(R.id.ad_dttItems);

        final Calendar cal = Calendar.getInstance(tz);
        name = ((AutoCompleteTextView) mRootView.findViewById(R.id.adName));
        name.setAdapter(nameAdapter);
        shortN = ((AutoCompleteTextView) mRootView.findViewById(R.id.adShort));
        shortN.setAdapter(shortAdapter);
        place = ((AutoCompleteTextView) mRootView.findViewById(R.id.adPlace));
        place.setAdapter(placeAdapter);
        pers = ((AutoCompleteTextView) mRootView.findViewById(R.id.adPerson));
        pers.setAdapter(personAdapter);
        info = (EditText) mRootView.findViewById(R.id.adInfo);

        weekT = (TextView) mRootView.findViewById(R.id.adweekChoose);
        // With more than one week, the chooser starts on BaseActivity.selectedWeek when it is
        // positive, otherwise on week 1. For example, selectedWeek 0 gives week 1 and shows
        // weekTitles[0]. Tapping opens a PickFromArrayDialogFrag with "which" 3.
        if (BaseActivity.weeks > 1) {
            weekChooser = true;
            week = BaseActivity.selectedWeek > 0 ? BaseActivity.selectedWeek : 1;
            weekT.setText(BaseActivity.weekTitles[week - 1]);
            weekT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putInt("which", 3);
                    b.putInt("which_d", 0);
                    b.putString("tag", getResources().getString(R.string.week_to_show));
                    PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
                    dia.setArguments(b);
                    dia.show(getFragmentManager(), "DIA1");
                }

            });
        } else {
            mRootView.findViewById(R.id.ad_week).setVisibility(View.GONE);
            weekT.setVisibility(View.GONE);
            weekChooser = false;
        }


        // Loads times and titles before any row can be added, since addTimeAtDay reads both.
        setTTs();

        SwitchCompat switchCompat = (SwitchCompat) mRootView.findViewById(R.id.switch_one_day);
        // mPA, mViewPager and mSlidingTabLayout are assigned further down. This listener only
        // reads them when tapped, after onCreateView has returned.
        switchCompat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each toggle empties the four row lists first, so submitAll only sees rows added
                // in the current mode since the last toggle.
                days.clear();
                lessons.clear();
                t1s.clear();
                t2s.clear();
                mPA.notifyDataSetChanged();
                if (((SwitchCompat) v).isChecked()) {
                    if (weekChooser)
                        weekT.setVisibility(View.GONE);

                    // Turning on one-time mode empties the date-row layout, hides the pager, tabs
                    // and week chooser, shows the add icon and starts with one fresh row from
                    // startAddDTT.
                    onetimeonly = true;
                    dttLayout.removeAllViews();
                    dttLayout.setVisibility(View.VISIBLE);
                    mViewPager.setVisibility(View.GONE);
                    mSlidingTabLayout.setVisibility(View.GONE);
                    mRootView.findViewById(R.id.ad_week).setVisibility(View.GONE);

                    if (!PrefUtils.darkTheme(context))
                        ((ImageView) mRootView.findViewById(R.id.ad_ev_add)).setColorFilter(getResources().getColor(R.color.navdrawer_icon_tint));
                    mRootView.findViewById(R.id.ad_ev_add).setVisibility(View.VISIBLE);
                    startAddDTT();
                } else {
                    if (weekChooser) {
                        weekT.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.ad_week).setVisibility(View.VISIBLE);
                    }
                    // Turning it off hides the date-row layout without emptying it and shows the
                    // pager again. The week views return only when the chooser is in use.
                    onetimeonly = false;
                    dttLayout.setVisibility(View.GONE);
                    mViewPager.setVisibility(View.VISIBLE);
                    mSlidingTabLayout.setVisibility(View.VISIBLE);
                    mRootView.findViewById(R.id.ad_ev_add).setVisibility(View.GONE);
                }

            }

        });
        mViewPager = ((ViewPager) mRootView.findViewById(R.id.ad_ev_view_pager));

        mPA = new MyPagerAdapter();
        mViewPager.setAdapter(mPA);

        // Opens on the "day" argument when it is nonzero. Otherwise it opens on today: DAY_OF_WEEK
        // minus 1 maps Sunday (1) to page 0 and Saturday (7) to page 6.
        if(getArguments().getInt("day")!=0)
            mViewPager.setCurrentItem(getArguments().getInt("day"));
        else
            mViewPager.setCurrentItem(cal.get(Calendar.DAY_OF_WEEK) - 1 >= 0 ? cal.get(Calendar.DAY_OF_WEEK) - 1 : 1);


        mSlidingTabLayout = ((SlidingTabLayout) mRootView.findViewById(R.id.ad_ev_sliding_tabs));
        // The tab layout depends on the theme, and the indicator takes the primary color.
        mSlidingTabLayout.setCustomTabView(dark?R.layout.tab_indicator:R.layout.tab_indicator2,
                android.R.id.text1);
        mSlidingTabLayout.setSelectedIndicatorColors(Color.parseColor(PrefUtils.getPrimColor(context)));
        mSlidingTabLayout.setDistributeEvenly(true);

        mSlidingTabLayout.setViewPager(mViewPager);
        return mRootView;
    }

    /**
     * Sizes the pager to at least 40 dp per entry plus one spare. With a header added,
     * ListView.getAdapter returns a wrapper whose count includes the header. For example, two rows
     * give a count of 3, h = 4, and a minimum of 160 dp in pixels. The height only grows: if the
     * pager is already taller, its current height is kept. It is called before the new row is
     * added.
     */
    private void setPagerH(ListView lv) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);


        int wi = mViewPager.getWidth();
        int h = (lv.getAdapter().getCount() + 1);
        float pagerH = mViewPager.getHeight();

        if (mViewPager.getHeight() < Config.getPx(40, getResources()) * h)
            pagerH = Config.getPx(40, getResources()) * (h > 1 ? h : 2);

        layoutParams.width = wi;
        layoutParams.height = (int) (pagerH );
        mViewPager.setLayoutParams(layoutParams);
    }

    /**
     * Reads both string sets from default preferences, with an empty set when a key is missing. If
     * either comes back empty, it asks a Settings2.SettingsFragment2 to set times and reads both
     * sets again. The sets carry no order, so Settings2's sort helpers order times and titles,
     * each list separately.
     */
    private void setTTs() {
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Set<String> err = new HashSet<>();

        titles = new ArrayList<>(sp.getStringSet("pref_time_t", err));
        times = new ArrayList<>(sp.getStringSet("pref_time_v", err));

        if (times.size() < 1 || titles == null || titles.size() < 1) {
            Settings2.SettingsFragment2 sFrag = new Settings2.SettingsFragment2();
            sFrag.a = getActivity();
            sFrag.onstart = true;
            sFrag.setTimes(true);
            times = null;

            titles = new ArrayList<>(sp.getStringSet("pref_time_t", err));
            times = new ArrayList<>(sp.getStringSet("pref_time_v", err));
        }
        Settings2.sortTime(times, getActivity());
        Settings2.sortTitle(titles);
    }

    /**
     * Adds one one-time row showing today's date as day.month.year without zero padding; a 5th of
     * March shows as 5.3 and the year. The dd.MM.yyyy parse in submitAll reads that form. Start
     * and end default to 10:00 and 11:00, and the lesson label is hidden.
     */
    public void startAddDTT() {
        setTTs();

        ViewGroup v = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.add_ev_dtt, null);
        v.setPadding(Config.getPx(8, getResources()), 0, 0, 0);

        TextView t = (TextView) v.findViewById(R.id.day), t1 = (TextView) v.findViewById(R.id.t1), t2 = (TextView) v
                .findViewById(R.id.t2), l = (TextView) v.findViewById(R.id.lesson);
        Calendar c = Calendar.getInstance();
        t.setText(c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR));
        t1.setText("10:00");
        t2.setText("11:00");
        l.setVisibility(View.GONE);
        t.setVisibility(View.VISIBLE);
        final View rem = v;
        final TextView day = t, ti1 = t1, ti2 = t2, le = l;

        ImageView remT = (ImageView) v.findViewById(R.id.rem_time);
        if (dark){
            remT.setImageResource(R.drawable.ic_close);
        }
        remT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeD(dttLayout, rem, day, ti1, ti2, le);
            }
        });
        days.add(t);
        t1s.add(t1);
        t2s.add(t2);
        lessons.add(l);

        // Listeners are set again for every row, so each captured index matches the row's current
        // position.
        setCLdate(days);
        setLessons(lessons, t1s, t2s);
        setCLt(t1s, 1);
        setCLt(t2s, 2);


        // The row appears only after its views are in the lists, so its listeners are already in
        // place.
        dttLayout.addView(v);
    }

    private void removeD(LinearLayout layout, View v, TextView d, TextView t1, TextView t2,
                         TextView l) {
        // Removal is by object, so the remaining rows keep their relative order in all four lists.
        // The listeners are set again, so each row's captured index matches its new position.
        layout.removeView(v);
        days.remove(d);
        t1s.remove(t1);
        t2s.remove(t2);
        lessons.remove(l);
        setCLdate(days);
        setLessons(lessons, t1s, t2s);
        setCLt(t1s, 1);
        setCLt(t2s, 2);

    }

    /**
     * Gives each label row its own PickFromArrayDialogFrag ("which" 6), built now and reused on
     * every tap. It carries the titles array, the times list and the row index. The three lists
     * are also handed to CreateEventActivity's static fields.
     */
    private void setLessons(final ArrayList<TextView> labelViews, final ArrayList<TextView> startTimeViews, final ArrayList<TextView>
            endTimeViews) {
        CharSequence[] titleArray = titles.toArray(new CharSequence[titles.size()]);
        CreateEventActivity.aL = labelViews;
        CreateEventActivity.t1s = startTimeViews;
        CreateEventActivity.t2s = endTimeViews;
        for (int i = 0; i < labelViews.size(); i++) {
            final TextView t = labelViews.get(i);
            Bundle b = new Bundle();
            b.putInt("which", 6);
            b.putString("tag", getResources().getString(R.string.pref_time_subt));
            b.putCharSequenceArray("array", titleArray);
            b.putStringArrayList("list", times);
            b.putInt("int", i);
            final PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
            dia.setArguments(b);

            t.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dia.show(getFragmentManager(), "DIA2");
                }

            });
        }

    }


    /**
     * Turns every row into an Event appended to the static events list. The short name falls back
     * to the first three characters of the name, so "Mathematics" gives "Mat". Names shorter than
     * three characters are used whole.
     */
    private void submitAll() {


        for (int i = 0; i < days.size(); i++) {

            String sNauto, sN;

            if (name.getText().toString().length() > 2)
                sNauto = name.getText().toString().substring(0, 3);
            else
                sNauto = name.getText().toString();
            if (shortN.getText().toString().length() > 0)
                sN = shortN.getText().toString();
            else
                sN = sNauto;

            // In weekly mode the day string is the hidden day-name text that addTimeAtDay set on
            // the row.
            if (!onetimeonly) {
                events.add(new Event(name.getText().toString(), days.get(i).getText().toString(),
                        t1s.get(i).getText().toString(), t2s.get(i).getText().toString(), sN, place.getText().toString(),
                        pers.getText().toString(), info.getText().toString(), colorR, week, 0));
            } else {
                // In one-time mode the row's date is parsed and its weekday picks getAllDays(...,
                // false)[DAY_OF_WEEK]; Sunday gives index 1. A row whose date does not parse is
                // skipped by continue, so it creates no event.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat format1 = new SimpleDateFormat("dd.MM.yyyy");
                try {
                    Date dt1 = format1.parse(days.get(i).getText().toString() + "");


                    c.setTime(dt1);
                } catch (ParseException e) {
                    e.printStackTrace();
                    continue;
                }
                String day = BaseActivity.getAllDays(getResources(), false)[c.get(Calendar.DAY_OF_WEEK)];
                events.add(new Event(name.getText().toString(), day, t1s.get(i).getText().toString(),
                        t2s.get(i).getText().toString(), sN, place.getText().toString(), pers
                        .getText().toString(), info.getText().toString(), colorR, week, days.get(i).getText().toString(), 0));
            }
        }

    }

    /**
     * Keeps the dialog in colorPicker, which changeColor dismisses, so this must run before
     * changeColor.
     */
    public void startColorDia() {
        Bundle b = new Bundle();
        b.putInt("id", 0);
        b.putString("color", colorR);

        colorPicker = new PickColorDialogFrag();
        colorPicker.setArguments(b);
        colorPicker.show(getFragmentManager(), "color");

    }


    /**
     * Each date row opens a DatePickerFragment with id 4 and its row index in "i".
     */
    private void setCLdate(ArrayList<TextView> textViews) {
        for (int i = 0; i < textViews.size(); i++) {
            final int j = i;
            // Each listener captures its row's index when it is set. Listeners are re-set for
            // every row on each add and remove, so the captured index matches the row's position.
            textViews.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Bundle b = new Bundle();
                    b.putString("tag", "date");
                    b.putInt("id", 4);
                    b.putInt("i", j);
                    DatePickerFragment dateD = new DatePickerFragment();

                    dateD.setArguments(b);
                    dateD.show(getFragmentManager(), "DATE_DIA");
                }
            });
        }
    }

    /**
     * "which" is 1 for the start column and 2 for the end column; "whichT" is the row index. Every
     * call points CreateEventActivity's t1s and t2s at this fragment's lists again.
     */
    private void setCLt(ArrayList<TextView> textViews, final int which) {
        CreateEventActivity.t1s = t1s;
        CreateEventActivity.t2s = t2s;
        for (int i = 0; i < textViews.size(); i++) {
            final int j = i;
            textViews.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Bundle b = new Bundle();
                    b.putString("tag", "CEF");
                    b.putInt("which", 1);
                    b.putInt("whichT", j);
                    b.putInt("whichTs", which);
                    PickTimeDialogFrag timeDia = new PickTimeDialogFrag();

                    timeDia.setArguments(b);
                    timeDia.show(getFragmentManager(), "TIMEDIA");
                }
            });
        }
    }

    /**
     * Per-day row views, indexes 0 to 6. Each inner list is shared with that page's TimeAdpater,
     * which shows it directly.
     */
    private final ArrayList<ArrayList<View>> allTimes = new ArrayList<>();


    /**
     * Per-day counter of rows added, starting at -1. Each add raises it by one, and it is not
     * lowered on removal.
     */
    private int[] pos_id = {-1, -1, -1, -1, -1, -1, -1};

    /**
     * Adds a weekly row to day pos. The hidden day label uses getAllDays(...)[pos + 1], or, with
     * specialSun, index 7 for page 0 and pos otherwise. setPagerH runs first so the page has room
     * for the new row.
     */
    void addTimeAtDay(final int pos) {

        setPagerH((ListView) views.get(pos));

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.add_ev_dtt, null);
        v.setPadding(Config.getPx(8, getResources()), 0, 0, 0);

        TextView t = (TextView) v.findViewById(R.id.day), t1 = (TextView) v.findViewById(R.id.t1), t2 = (TextView) v
                .findViewById(R.id.t2), l = (TextView) v.findViewById(R.id.lesson);

        if (specialSun)
            t.setText(BaseActivity.getAllDays(getResources(), specialSun)[pos == 0 ? 7 : pos]);
        else
            t.setText(BaseActivity.getAllDays(getResources(), specialSun)[pos+1]);
        l.setVisibility(View.VISIBLE);
        t.setVisibility(View.GONE);

        // Once any row exists on any day, the start time and title come from the times and titles
        // slot this day's counter reaches, clamped to the last slot. With two times, a day's third
        // row gets pos_id 2, which is clamped to 1. The end time passes the start, formatted with
        // mode 1, and the pref_time_hours number (default 60) to PickFromArrayDialogFrag.format.
        if (t1s.size() > 0 && t2s.size() > 0) {
            pos_id[pos]++;

            int id1 = pos_id[pos];
            if (id1 >= times.size())
                id1 = times.size() - 1;

            t1.setText(times.get(id1));
            t2.setText(PickFromArrayDialogFrag.format(HelpUtils.formatTime(times.get(id1), 1, context), Integer.parseInt(sp.getString("pref_time_hours", "60"))));
            l.setText(titles.get(id1));
        } else {
            // For the first row overall, the start is times[0] formatted with mode 2, or 10:00
            // when there are no times. The end adds pref_time_hours to times[0], taken in mode-1
            // form when PrefUtils.usesAP is set. The label is always titles[0].
            pos_id[pos]++;

            t1.setText(times != null && times.size() > 0 ? HelpUtils.formatTime(times.get(0), 2, context) : "10:00");
            t2.setText(times != null && times.size() > 0 ? HelpUtils.formatTime(PickFromArrayDialogFrag.format(PrefUtils.usesAP(context) ? HelpUtils.formatTime(times.get(0), 1, context) : times
                    .get(0), Integer.parseInt(sp.getString("pref_time_hours", "60"))), 2, context) : "11:00");
            l.setText(titles.get(0));
        }
        final View rem = v;
        final TextView day = t, ti1 = t1, ti2 = t2, le = l;

        ImageView remT = (ImageView) v.findViewById(R.id.rem_time);
        if (dark){
            Log.e("Create", "dark ic_close");
            remT.setImageResource(R.drawable.ic_close);}
        remT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeT((ListView) views.get(pos), rem, day, ti1, ti2, le, pos);
            }
        });
        days.add(t);
        t1s.add(t1);
        t2s.add(t2);
        lessons.add(l);


        // Day views of weekly rows stay hidden, so only label and time listeners are set again,
        // not date ones.
        setLessons(lessons, t1s, t2s);
        setCLt(t1s, 1);
        setCLt(t2s, 2);

        allTimes.get(pos).add(v);


        // TimeAdpater keeps no observers, so the change is shown through this pager rebuild.
        // getItemPosition returns POSITION_NONE, so each page view is removed and added again.
        mPA.notifyDataSetChanged();
    }

    private void removeT(ListView lv, View v, TextView d, TextView t1, TextView t2, TextView l, int p) {
        // Same object-based removal as removeD, with the listeners set again. The row also leaves
        // its day's allTimes list, and the pager rebuild drops it from view.
        days.remove(d);
        t1s.remove(t1);
        t2s.remove(t2);
        lessons.remove(l);
        setLessons(lessons, t1s, t2s);
        setCLt(t1s, 1);
        setCLt(t2s, 2);

        // pos_id is not lowered here, so the next row added for this day takes the following times
        // slot.
        allTimes.get(p).remove(v);

        mPA.notifyDataSetChanged();
    }


    /**
     * Needs colorPicker from startColorDia. It applies colorR to the form background, the toolbar,
     * the status bar (scaled by 0.8) and the tab indicator.
     */
    public void changeColor() {
        colorPicker.dismiss();

        colorbg.setBackgroundColor(Color.parseColor(colorR));
        ((CreateEventActivity) getActivity()).toolbarC(Color.parseColor(colorR));
        ((BaseActivity) getActivity()).getLPreviewUtils().setStatusBarColor(
                UIUtils.scaleColor(Color.parseColor(colorR), 0.8f, false));

        mSlidingTabLayout.setSelectedIndicatorColors(Color.parseColor(colorR));


    }


    private ViewPager mViewPager = null;
    private SlidingTabLayout mSlidingTabLayout = null;
    private MyPagerAdapter mPA = null;

    /**
     * Serves the seven ListViews from views as pages. pos holds the position instantiated most
     * recently, which getP returns.
     */
    class MyPagerAdapter extends PagerAdapter {

        int pos;

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {

            pos = position;
            View mCurrentView = views.get(position);

            collection.addView(mCurrentView);

            return mCurrentView;
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles skip the first entry of all_days_short, so page 0 shows entry 1.
            return getResources().getStringArray(R.array.all_days_short)[position+1];
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == ((View) arg1);
        }

        public int getP() {
            return pos;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    /**
     * Shows one day's row views as they are: getView returns the stored view and ignores
     * convertView. Data-set observers are not kept.
     */
    class TimeAdpater implements ListAdapter {

        ArrayList<View> times;

        public TimeAdpater(int pos) {
            times = allTimes.get(pos);
        }

        public TimeAdpater() {
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return times.size();
        }

        @Override
        public Object getItem(int position) {
            return times.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = times.get(position);
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

    }

    /**
     * Collects the distinct non-null name, short term, place and person values of all stored
     * events, in first-seen order. For example, names "Math", null, "Math", "" become "Math" and
     * "", and checkForNull then removes the "".
     */
    private void setAutoCompleteArrays(ArrayList<Event> events) {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> shorts = new ArrayList<>();
        ArrayList<String> places = new ArrayList<>();
        ArrayList<String> persons = new ArrayList<>();

        for (int i = 0; i < events.size(); i++) {
            if (events.get(i).getName() != null && !names.contains(events.get(i).getName())) {
                names.add(events.get(i).getName());
            }
            if (events.get(i).getShorterm() != null && !shorts.contains(events.get(i).getShorterm())) {
                shorts.add(events.get(i).getShorterm());
            }
            if (events.get(i).getPlace() != null && !places.contains(events.get(i).getPlace())) {
                places.add(events.get(i).getPlace());
            }
            if (events.get(i).getPerson() != null && !persons.contains(events.get(i).getPerson())) {
                persons.add(events.get(i).getPerson());
            }
        }
        evNames = names.toArray(new String[names.size()]);
        evShorts = shorts.toArray(new String[shorts.size()]);
        evPlaces = places.toArray(new String[places.size()]);
        evPersons = persons.toArray(new String[persons.size()]);

        evNames = checkForNull(evNames);
        evShorts = checkForNull(evShorts);
        evPlaces = checkForNull(evPlaces);
        evPersons = checkForNull(evPersons);

        nameAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, evNames);
        shortAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, evShorts);
        placeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, evPlaces);
        personAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, evPersons);
    }

    /**
     * Returns a new array without null and empty strings, keeping the original order.
     */
    private String[] checkForNull(String[] sa) {
        List<String> list = new ArrayList<>();
        for (String s : sa)
            if (s != null && s.length() > 0)
                list.add(s);

        return list.toArray(new String[list.size()]);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the create menu and replaces the submit item's title with the ad_submit string.
        inflater.inflate(R.menu.create, menu);
        MenuItem item = menu.findItem(R.id.menu_create_event);
        item.setTitle(getResources().getString(R.string.ad_submit));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public void onDestroyOptionsMenu() {

    }

    /** Closes the helper also when the form is left without a submit. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        db.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_create_event: {
                // Refuses to submit with an empty name (the field shows an error) or with no rows
                // at all (a toast is shown); both cases return false without saving.
                if (name.getText() == null || name.getText().toString().equals("")) {
                    name.setError(getResources().getString(R.string.must_not_be_empty));
                    return false;
                }
                if (!(days.size() >= 1 && t1s.size() >= 1 && t2s.size() >= 1)) {
                    Toast.makeText(getActivity().getApplicationContext(),
                            getResources().getText(R.string.could_not) + " "
                                    + getResources().getText(R.string.no_time),
                            Toast.LENGTH_LONG).show();
                    return false;
                }
                // submitAll runs once per accepted submit, so events holds exactly this form's
                // rows.
                submitAll();
                int last = PrefUtils.getLastHour(context);
                for (Event e : events) {
                    // Weekly events go through createEvent; one-time events go through
                    // createS_Event.
                    if (!onetimeonly) {
                        if (e.getName() != null && e.getTime() != null && e.getTime2() != null && !e.getName().equals("") && !e
                                .getTime().equals("") && !e.getTime2().equals("")) {
                            // The end hour is the part before ':' of the 24-hour form, e.g.
                            // "5:30 pm" gives 17. The stored last hour only rises, and last follows
                            // it. One-time events skip both this update and the empty-field check.
                            int end = Integer.parseInt(HelpUtils.formatTime(e.getTime2(), 1, context).split(":")[0]);
                            if (last < end)
                                PrefUtils.setLastHour(context, last = end);
                            db.createEvent(e);
                        }
                    } else {
                        db.createS_Event(e);
                        Log.e("Create", "Onetime " + e.toString());
                    }
                }
                // After saving, notifications and mute are set up again, the helper is closed, the
                // widget is updated and the activity finishes.
                HelpUtils.initNotify(getActivity());
                HelpUtils.initMute(getActivity());
                db.close();
                HelpUtils.updateWidget(getActivity());
                getActivity().finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The listener captures pos, so each header part always adds to the day page it was built for.
     */
    private void setListener(View v, final int pos) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addTimeAtDay(pos);
            }
        });
    }
}
