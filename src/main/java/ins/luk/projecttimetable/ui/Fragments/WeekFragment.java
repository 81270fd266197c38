/*
 * Builds a week timetable screen: it reads preferences to choose the visible hour range and row
 * height, shows one column per used weekday, and places one coloured button per event of the
 * selected week. onCreateView does all setup in a fixed order: preferences, view lookup, theming,
 * column headings, screen width, then init, which loads events from the database and hands them to
 * an AsyncTask, and finally the hour labels. Every vertical position uses one scale: eventHeight
 * units per hour, shrunk to dp by minToDP and turned into pixels by getPx. Tapping a button opens
 * the detail screen for a result, and onActivityResult records the outcome in static fields.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.CreateEventActivity;
import ins.luk.projecttimetable.ui.DayViewDetailActivity;
import ins.luk.projecttimetable.utils.AnimationHelper;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * All view references and layout values are instance state filled by onCreateView; the static
 * fields added and id outlive any single instance and are written only by onActivityResult.
 */
public class WeekFragment extends Fragment {

    public static boolean added = false;
    /**
     * REQUEST_CODE is passed to startActivityForResult, and onActivityResult compares result codes
     * against these two values, 1 and 2.
     */
    public static final int REQUEST_CODE = 0, RESULT_OK = 1, RESULT_OK2 = 2;

    private String mContentDescription = null;
    private View mRoot = null;

    /**
     * Keyed 1 to 7 so keys match Calendar.DAY_OF_WEEK (Sunday is 1, Saturday is 7), which lets
     * onCreateView compare today directly with a key.
     */
    private final SparseArray<TextView> titles = new SparseArray<>();
    /**
     * Hour labels keyed 0 to 23 by hour of day; colums holds the day columns under the same keys
     * as titles.
     */
    private SparseArray<TextView> times = new SparseArray<>();
    private SparseArray<RelativeLayout> colums = new SparseArray<>();

    /**
     * Variables
     */
    public ArrayList<Event> all = new ArrayList<>();
    /**
     * Both defaults are replaced in onCreateView, where end is always start plus toShow.
     */
    private int start = 8, end = 20;
    /**
     * When true, the day at index 0 of all_days goes into column 7 and every other day moves one
     * column earlier (see setButtons and the heading loop).
     */
    private boolean specialSUN = false;

    /**
     * Filled by init and read by the click handler to find the event behind a tapped button.
     */
    private final ArrayList<EventForWeek> arrayListEvents = new ArrayList<>();
    private Context mContext;

    /**
     * Number of hours shown; eventHeight is the number of layout units per hour before minToDP
     * converts them.
     */
    private int toShow = 18;
    private int eventHeight = 60;
    /**
     * Last event id delivered through onActivityResult; static, so it is shared by every instance.
     */
    private static long id = 0;
    private int eventMins = 60;

    private TextView t18, t19, t20, t21, t22, t23;
    private TextView t0, t1, t2, t3, t4, t5, t6, t7, t8, t9, t10, t11, t12, t13, t14, t15, t16, t17;
    private TextView textViewSun, textViewMon, textViewTue, textViewWed, textViewThu, textViewFri, textViewSat;

    private RelativeLayout relativeLayout;
    private RelativeLayout relativeLayoutLines;

    private RelativeLayout relativeLayoutSunday, relativeLayoutMonDay, relativeLayoutTueDay, relativeLayoutWedDay, relativeLayoutThuDay, relativeLayoutFriDay, relativeLayoutSatDay;

    private String[] all_days;

    private ViewGroup container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is rebuilt on each call, so the added flag and the day and hour maps are reset
        // before new views are stored.
        added = false;
        mRoot = null;
        times = new SparseArray<>();
        colums = new SparseArray<>();

        all_days = getResources().getStringArray(R.array.all_days);

        mRoot = inflater.inflate(R.layout.fragment_week, container, false);
        mContext = getActivity();

        if (mContentDescription != null) {
            mRoot.setContentDescription(mContentDescription);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Only the hour before the colon is used: "6:00" gives 6, and "1:00 pm" (AM/PM) gives 13.
        start = Integer.parseInt(HelpUtils.formatTime(sp.getString("pref_time_start", "6:00"), 1, mContext).split(":")[0]);

        // Example with start 6: a last hour of 0 gives 18 hours, a last hour of 9 (below 6 + 5)
        // gives 12, and a last hour of 20 gives 20 - 6 = 14.
        toShow = PrefUtils.getLastHour(mContext);
        if(toShow==0){
            toShow = 18;
        } else if(toShow < start+5){ //min
            toShow = 12;
        } else {
            toShow = toShow - start;
        }


        // A configured event count larger than the computed range widens it, e.g. 16 replaces 14.
        if(Integer.parseInt(sp.getString("pref_time_ev_count", "0"))>toShow){
            toShow = Integer.parseInt(sp.getString("pref_time_ev_count", "0"));
        }

        // With start 6 and 14 hours, end is 20; labels from 6 to 20 inclusive stay visible.
        end = start + toShow;
        eventHeight = 60;

        eventMins = Integer.parseInt(sp.getString("pref_time_hours", "60"));

        // Fewer than 12 hours makes each hour taller so the grid keeps about the same total
        // height: 8 hours give round(60 * 12 / 8) = 90 units per hour.
        if(toShow<12){
            eventHeight = Math.round(eventHeight*12f/toShow);
        }


        this.container = container;

        // The shifted layout is used only when this preference is on and the used days include the
        // day at all_days index 0.
        if(sp.getBoolean("day_start_with", true)){
            specialSUN = Arrays.asList(BaseActivity.getDA("used_days", getActivity())).contains(all_days[0]);
        }

        textViewSun = (TextView) mRoot.findViewById(R.id.textViewSun);
        textViewMon = (TextView) mRoot.findViewById(R.id.textViewMon);
        textViewTue = (TextView) mRoot.findViewById(R.id.textViewTue);
        textViewWed = (TextView) mRoot.findViewById(R.id.textViewWed);
        textViewThu = (TextView) mRoot.findViewById(R.id.textViewThu);
        textViewFri = (TextView) mRoot.findViewById(R.id.textViewFri);
        textViewSat = (TextView) mRoot.findViewById(R.id.textViewSat);

        titles.put(1, textViewSun);
        titles.put(2, textViewMon);
        titles.put(3, textViewTue);
        titles.put(4, textViewWed);
        titles.put(5, textViewThu);
        titles.put(6, textViewFri);
        titles.put(7, textViewSat);

        t0 = (TextView) mRoot.findViewById(R.id.textView12am);
        t1 = (TextView) mRoot.findViewById(R.id.textView1am);
        t2 = (TextView) mRoot.findViewById(R.id.textView2am);
        t3 = (TextView) mRoot.findViewById(R.id.textView3am);
        t4 = (TextView) mRoot.findViewById(R.id.textView4am);
        t5 = (TextView) mRoot.findViewById(R.id.textView5am);
        t6 = (TextView) mRoot.findViewById(R.id.textView6am);
        t7 = (TextView) mRoot.findViewById(R.id.textView7am);
        t8 = (TextView) mRoot.findViewById(R.id.textView8am);
        t9 = (TextView) mRoot.findViewById(R.id.textView9am);
        t10 = (TextView) mRoot.findViewById(R.id.textView10am);
        t11 = (TextView) mRoot.findViewById(R.id.textView11am);

        t12 = (TextView) mRoot.findViewById(R.id.textView12pm);
        t13 = (TextView) mRoot.findViewById(R.id.textView1pm);
        t14 = (TextView) mRoot.findViewById(R.id.textView2pm);
        t15 = (TextView) mRoot.findViewById(R.id.textView3pm);
        t16 = (TextView) mRoot.findViewById(R.id.textView4pm);
        t17 = (TextView) mRoot.findViewById(R.id.textView5pm);
        t18 = (TextView) mRoot.findViewById(R.id.textView6pm);
        t19 = (TextView) mRoot.findViewById(R.id.textView7pm);
        t20 = (TextView) mRoot.findViewById(R.id.textView8pm);
        t21 = (TextView) mRoot.findViewById(R.id.textView9pm);
        t22 = (TextView) mRoot.findViewById(R.id.textView10pm);
        t23 = (TextView) mRoot.findViewById(R.id.textView11pm);

        // Keys 0 to 23 must all be present, because the positioning loop and formatTimes call
        // times.get(i) for every hour.
        times.clear();
        times.put(0, t0);
        times.put(1, t1);
        times.put(2, t2);
        times.put(3, t3);
        times.put(4, t4);
        times.put(5, t5);
        times.put(6, t6);
        times.put(7, t7);
        times.put(8, t8);
        times.put(9, t9);
        times.put(10, t10);
        times.put(11, t11);
        times.put(12, t12);
        times.put(13, t13);
        times.put(14, t14);
        times.put(15, t15);
        times.put(16, t16);
        times.put(17, t17);
        times.put(18, t18);
        times.put(19, t19);
        times.put(20, t20);
        times.put(21, t21);
        times.put(22, t22);
        times.put(23, t23);

        relativeLayoutLines = (RelativeLayout) mRoot.findViewById(R.id.relativeLayoutLines);
        relativeLayout = (RelativeLayout) mRoot.findViewById(R.id.relativeLayout);

        Calendar cal = Calendar.getInstance();

        String[] all_s = getResources().getStringArray(R.array.all_days_short);

        boolean dark = PrefUtils.darkTheme(mContext);

        // The dark theme recolours the root and the fixed divider views; the header bar below
        // always takes the primary colour.
        if (dark) {
            mRoot.setBackgroundColor(getResources().getColor(R.color.background_material_dark));
            mRoot.findViewById(R.id.linetop).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));
            mRoot.findViewById(R.id.line).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));
            mRoot.findViewById(R.id.line1).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));
            mRoot.findViewById(R.id.line2).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));
            mRoot.findViewById(R.id.line3).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));
            mRoot.findViewById(R.id.line4).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));
            mRoot.findViewById(R.id.line5).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));
            mRoot.findViewById(R.id.line6).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));
            mRoot.findViewById(R.id.line7).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));

        }

        mRoot.findViewById(R.id.linearLayout1).setBackgroundColor(Color.parseColor(PrefUtils.getPrimColor(mContext)));

        // initCols must run before the loop, which calls colums.get(i) for each used day.
        initCols();
        int c = 0;
        // Each used day key makes its column and heading visible; c counts these days for the
        // column width later.
        for (int i: BaseActivity.getDAI("used_days_i", getActivity())) {
            colums.get(i).setVisibility(View.VISIBLE);
            // In the shifted layout, column i shows the next short name (all_s[i + 1]), and column
            // 7 wraps to all_s[1]; when today equals key i, the heading one column earlier is
            // highlighted, or column 7 when today is key 1.
            if(specialSUN){
                if (i == 7) {
                    titles.get(i).setText(all_s[1]);
                } else {
                    titles.get(i).setText(all_s[i + 1]);
                }
                if (cal.get(Calendar.DAY_OF_WEEK) == i) {
                    if (i == 1) {
                        titles.get(7).setTextColor(Color.WHITE);
                    } else {
                        titles.get(i - 1).setTextColor(Color.WHITE);
                    }
                }
            } else { //default SUN as first day
                // Default layout: key i shows all_s[i] and is highlighted in white when it is
                // today.
                titles.get(i).setText(all_s[i]);
                if (cal.get(Calendar.DAY_OF_WEEK) == i) {
                    titles.get(i).setTextColor(Color.WHITE);
                }
            }



            titles.get(i).setTextSize(18);
            titles.get(i).setVisibility(View.VISIBLE);
            // Every heading gets the same integer weight, so headings share the row equally: 5
            // used days give round(8 / 5) = 2, 7 days give round(8 / 7) = 1.
            titles.get(i).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, Math.round(8f/BaseActivity.getDAI("used_days_i", getActivity()).length)));

            c++;
        }


        // Screen width is split among the used days plus one for the hour column: 1080 px with 5
        // days gives colW = 1080 / 6 = 180.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        colW = width/(c+1);


        // init runs after colW is set, because getButton divides colW when sizing button text.
        init();

        // A label's top margin is its distance from start: with eventHeight 60 and hour start + 2,
        // 120 units become minToDP 80, plus 1 gives 81 dp; the first hour keeps no margin and
        // hours outside start..end are hidden.
        for (int i = 0; i < times.size(); i++) {
            if (i >= start && i <= end) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                if (i > start) {
                    params.topMargin = getPx(minToDP(eventHeight * i - eventHeight * start)+1);
                }

                times.get(i).setTextColor(dark?Color.WHITE:Color.parseColor("#999999"));
                times.get(i).setTextSize(12f);

                times.get(i).setLayoutParams(params);
            } else {
                times.get(i).setVisibility(View.GONE);
            }
        }

        // Relabelling happens after positioning and covers all 24 labels, hidden ones included.
        if(PrefUtils.usesAP(mContext)){
            formatTimes();
        }

        return mRoot;
    }

    /**
     * Reads the number before the colon in each label's current text and rewrites it in 12-hour
     * form: 0 becomes "0 am", 12 becomes "12 pm", 13 becomes "1 pm"; text without a leading number
     * makes parseInt throw.
     */
    private void formatTimes(){
        for(int i = 0; i<24; i++){
            TextView t = times.get(i);
            int h = Integer.parseInt((""+t.getText()).split(":")[0]);
            if(h<12){
                t.setText(h + " am");
            } else if (h == 12) {
                t.setText(h + " pm");
            } else {
                t.setText(h-12 + " pm");
            }

        }
    }


    /**
     * A RESULT_OK result stores the returned event id (1 if the extra is absent); RESULT_OK2 only
     * sets the static added flag; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            id = data.getLongExtra("ev_id", 1);
        } else if (resultCode == RESULT_OK2 && requestCode == REQUEST_CODE) {
            added = true;
        }
    }

    /**
     * Rebuilds arrayListEvents from the events of BaseActivity.selectedWeek, then starts the task
     * that creates and places one button per event.
     */
    private void init() {
        if (arrayListEvents.size() > 0) {
            arrayListEvents.clear();
        }
        DatabaseHelper dbh = new DatabaseHelper(mContext);
        all = dbh.getAllEventsW(BaseActivity.selectedWeek);
        for (Event e : all) {
            String time = e.getTime();
            if(PrefUtils.usesAP(mContext)) {
                time = HelpUtils.formatTime(e.getTime(), 1, mContext);
            }

            // start and end are the event times in whole minutes; hour is everything before the
            // last three characters and min the last two, so "9:30" gives 9 and 30 and the text
            // must end in ":MM".
            arrayListEvents.add(new EventForWeek(
                    e.getShorterm(),
                    e.getId(),
                    e.getDays(),
                    longToInt(e.getTimeL()),
                    longToInt(e.getTime2L()),
                    Integer.parseInt(time.substring(0, time.length()-3)),
                    Integer.parseInt(time.substring(time.length()-2, time.length())),
                    e.getColor()
            ));
        }

        try {
            new LoadViewsInToWeekView().execute(arrayListEvents);
        } catch(Exception e) {
            Log.getStackTraceString(e);
        }

        // The events were already copied into arrayListEvents, so the task started above reads no
        // database.
        dbh.close();

    } // END INIT

    /**
     * Stores each day column under the same key as its heading, Sunday 1 to Saturday 7.
     */
    private void initCols() {
        relativeLayoutSunday = (RelativeLayout) mRoot.findViewById(R.id.relativeLayoutSunday);
        relativeLayoutMonDay = (RelativeLayout) mRoot.findViewById(R.id.relativeLayoutMonDay);
        relativeLayoutTueDay = (RelativeLayout) mRoot.findViewById(R.id.relativeLayoutTueDay);
        relativeLayoutWedDay = (RelativeLayout) mRoot.findViewById(R.id.relativeLayoutWedDay);
        relativeLayoutThuDay = (RelativeLayout) mRoot.findViewById(R.id.relativeLayoutThuDay);
        relativeLayoutFriDay = (RelativeLayout) mRoot.findViewById(R.id.relativeLayoutFriDay);
        relativeLayoutSatDay = (RelativeLayout) mRoot.findViewById(R.id.relativeLayoutSatDay);

        colums.put(1, relativeLayoutSunday);
        colums.put(2, relativeLayoutMonDay);
        colums.put(3, relativeLayoutTueDay);
        colums.put(4, relativeLayoutWedDay);
        colums.put(5, relativeLayoutThuDay);
        colums.put(6, relativeLayoutFriDay);
        colums.put(7, relativeLayoutSatDay);
    }

    /**
     * Converts dp to pixels with the screen density: 80 dp at density 3 gives 240 px, truncated to
     * an int.
     */
    private int getPx(int dp) {

        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());

        return px;
    }

    /**
     * Inverse of getPx, rounded down: 45 px at density 3 gives 15 dp.
     */
    private int getDp(float px) {
        float density = getResources().getDisplayMetrics().density;
        float dp = px / density;
        return (int) Math.floor(dp);
    } // END getDp

    private static int longToInt(long l) {
        return (int) (l / 1000 / 60); // /1000/60 converts milliseconds -> minutes
    }

    /**
     * Buttons are built in doInBackground and attached to the day columns in onPostExecute, so
     * views are added to the layout only on the UI thread.
     */
    public class LoadViewsInToWeekView extends AsyncTask<ArrayList<EventForWeek>, Void, ArrayList<EventForWeek>> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<EventForWeek> doInBackground(ArrayList<EventForWeek>... list) {
            // Only the first list passed to execute is used; each event gets its button stored in
            // its b field.
            ArrayList<EventForWeek> myList = list[0];
            for (EventForWeek e : myList) {
                // Height is eventHeight per hour of duration, and the top offset is whole hours
                // past start plus the minutes scaled: a 9:30 event with start 8 and eventHeight 60
                // gets 60 + 30 = 90 units.
                Button b = getButton(
                        Math.round(getHeightOfButton(e.start, e.end)),
                        eventHeight * (e.hour - start) + Math.round(eventHeight / 60f * (e.min)), e.name_short, e.event_id, e.color
                );
                e.b = b;
            }

            return myList;
        }

        /**
         * Maps the event's weekday name to a column key through its index in all_days: default
         * layout adds 1 (index 0 becomes 1), the shifted layout sends index 0 to 7 and keeps the
         * rest; a name not found gives -1, so no column receives the button.
         */
        private void setButtons(EventForWeek e) {
            String day = e.week_day;
            int day_int = Arrays.asList(all_days).indexOf(day);

            int i;

            if(specialSUN){
                if(day_int == 0){
                    i = 7;
                } else {
                    i = day_int;
                }
            } else {
                i = day_int+1;
            }

            switch(i) {
                case 1:
                    //SUNDAY
                    relativeLayoutSunday.addView(e.b);
                    break;
                case 2:
                    //MONDAY
                    relativeLayoutMonDay.addView(e.b);
                    break;
                case 3:
                    //TUESDAY
                    relativeLayoutTueDay.addView(e.b);
                    break;
                case 4:
                    //WEDNESDAY
                    relativeLayoutWedDay.addView(e.b);
                    break;
                case 5:
                    //THURSDAY
                    relativeLayoutThuDay.addView(e.b);
                    break;
                case 6:
                    //FRIDAY
                    relativeLayoutFriDay.addView(e.b);
                    break;
                case 7:
                    //SATURDAY
                    relativeLayoutSatDay.addView(e.b);
                    break;
            } // END SWITCH

            // Runs for every event, including one whose day matched no column.
            AnimationHelper.fadeInAnim(e.b, mContext);
        }

        @Override
        protected void onPostExecute(ArrayList<EventForWeek> result) {
            // Runs on the UI thread after doInBackground, placing each event in order.
            for (EventForWeek e : result) {
                setButtons(e);
            }
        }
    }

    /**
     * heights and marginTop are in eventHeight units; both pass through minToDP and getPx before
     * use, and the button id is set to the event id so the click handler can find it.
     */
    Button getButton(int heights, int marginTop, String buttonText, long eventID, String color) {

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, getPx(minToDP(heights))
        );

        Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.week_b);
        // The shared background drawable is tinted with the event colour; a colour string
        // Color.parseColor cannot read throws here.
        drawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);

        final Button b = new Button(mContext.getApplicationContext());
        b.setLayoutParams(params);
        b.setMinHeight(0);
        b.setPadding(0, -5, 0, 0);
        b.setBackground(drawable);

        b.setText(buttonText);
        // Buttons start invisible and are passed to fadeInAnim once added to a column.
        b.setVisibility(View.INVISIBLE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the event whose id equals the button id; if none matches, id 1 is sent,
                // and the detail screen gets the id as a string.
                Button b = (Button) v;
                int id = b.getId();
                long retId;

                retId = 1;
                for (int j = 0; j < arrayListEvents.size(); j++) {
                    EventForWeek item = arrayListEvents.get(j);
                    if (item.event_id == id) {
                        retId = item.event_id;
                        break;
                    }
                }

                Intent intent = new Intent(mContext, DayViewDetailActivity.class);
                intent.putExtra("ins.luk.projecttimetable.ui.DayViewAdapter.EVENTID", ""+retId);
                intent.putExtra("CALLING", "week");
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // Text size aims to fit the label across the column: colW 180 with a 4-letter label gives
        // 45 px, 15 dp at density 3; landscape halves it and the result is capped at 18.
        int size = getDp(colW/buttonText.length());
        if(getResources().getBoolean(R.bool.isLand)){
            size = size/2;
        }
        b.setTextSize(size>18?18:size);
        Log.e("WEEK BUTTON", "height: "+heights + " textSize"+b.getTextSize()+ " calc: "+getDp(colW/buttonText.length()) + " with "+colW + " / "+buttonText);

        // Short buttons override the width-based size: under 30 units use 8, under 55 use 12.
        if(heights < 55){
            if(heights < 30){
                b.setTextSize(8);
            } else {
                b.setTextSize(12);
            }
        }
        b.setTypeface(Typeface.MONOSPACE);
        b.setGravity(Gravity.CENTER);
        b.setTextColor(getResources().getColor(R.color.navdrawer_background));
        // Parsing the decimal string of the event id makes an id beyond int range throw
        // NumberFormatException.
        b.setId(Integer.parseInt("" + eventID));
        b.bringToFront();

        // The top margin gets 1 extra pixel, unlike the hour labels, which get 1 extra dp before
        // conversion.
        params.setMargins(0, getPx(minToDP(marginTop))+1, 1, 0);

        return b;
    }

    /**
     * Takes 20 units off per hour so each 60-unit hour becomes 40 dp: 90 minutes give 90 -
     * round(30) = 60, 120 give 80.
     */
    private int minToDP(int min){
        float hours = min/60f;
        return min-(Math.round(20f * hours));
    } // END minToDP

    /**
     * Screen width per column in pixels, set in onCreateView before init creates any button.
     */
    float colW = 0;

    /**
     * Duration in minutes times eventHeight per hour: a 90-minute event with eventHeight 60 gives
     * 90 units, or 135 when eventHeight is 90.
     */
    float getHeightOfButton(int startTime, int endTime) {
        int timeH = endTime - startTime;
        float hours = timeH / 60f;
        float returns = eventHeight * hours;
        return returns;
    }

    /**
     * Sets the content description for this fragment.
     */
    public void setContentDescription(String desc) {
        // The value is kept so onCreateView can apply it when the view does not exist yet.
        mContentDescription = desc;
        if (mRoot != null) {
            mRoot.setContentDescription(mContentDescription);
        }
    } // END setContentDescription

    /**
     * Container class to hold list item data.
     */
    public static class EventForWeek {
        /**
         * start and end are minutes from longToInt; hour and min come from the parsed time text
         * and set the vertical offset.
         */
        public final String name_short;
        public final long event_id;
        public final String week_day;
        public final String color;
        public final int start;
        public final int end;
        public final int hour;
        public final int min;

        /**
         * Set in doInBackground and added to a column in onPostExecute.
         */
        public Button b;

        public EventForWeek (String name_short, long event_id, String week_day, int start, int end, int hour, int min, String color) {
            this.name_short = name_short;
            this.event_id = event_id;
            this.week_day = week_day;
            this.color = color;
            this.start = start;
            this.end = end;
            this.hour = hour;
            this.min = min;
        } // END EventForWeek constructor()
    } // END EventForWeek Class

    private void startAd() {
        startActivity(new Intent(mContext, CreateEventActivity.class));
    }


    @Override
    public void onResume() {
        super.onResume();
    }
}
