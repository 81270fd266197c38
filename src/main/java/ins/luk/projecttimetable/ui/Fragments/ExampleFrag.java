/*
 * Builds the home screen of the timetable and keeps it current. It shows the running event on a
 * main card with a tinted picture, a "next" toggle and a dismiss button, then a list of today's
 * later events, the open tasks and any event dated today. onCreateView reads preferences, checks
 * whether a holiday is running, inflates the layout and calls init, which also runs again on every
 * onResume. init fills all fields and views from DatabaseHelper and attaches the click handlers.
 * Those handlers, and forceTimeCheck, then change only the shared fields such as currentEvent,
 * nextEvent, cText, nText, isNext and isDismissed.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ins.luk.projecttimetable.Lpre.LPreviewUtils;
import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.helper.DateHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Holiday;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.DayViewDetailActivity;
import ins.luk.projecttimetable.ui.RecentActivity;
import ins.luk.projecttimetable.ui.TaskViewDetailActivity;
import ins.luk.projecttimetable.utils.Config;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class ExampleFrag extends Fragment {

    private ViewGroup mRootView;
    private Context mContext;
    private TextView week, title, text;
    private ImageView color;
    private ListView listView;
    private TextView t_title;
    private TextView t_text;
    private TextView taskT;
    private FrameLayout toEdit;
    private FrameLayout card_img;
    /**
     * Position of the slide-out task card when the view is created (tc_x, tc_y) and its target y
     * (tc_ny), which init sets to tc_y plus 235 dp; showTasksCard animates between tc_y and tc_ny.
     */
    private float tc_ny, tc_x, tc_y;
    /**
     * Height of the task card read in onCreateView; init adds the space needed for each task line
     * to this base height.
     */
    private int tc_h;
    private CardView tasks;
    /**
     * Height of the cardV_iL frame read in onCreateView; it is passed to showTasksCard, which sets
     * the frame height from the task count instead.
     */
    private int origH;

    private Button nextButton;
    private Button dismissButton;
    private Calendar calendar;
    /**
     * True while the main card shows the current event, so the next button would switch to the
     * next event; showNext flips it, and init resets it to true.
     */
    private boolean isNext = true;
    /**
     * Time text for the next event, built in init or forceTimeCheck and shown by showNext.
     */
    private String nText;
    /**
     * Time text for the current event, built by showText and put back whenever the card returns
     * from the next or dismissed view.
     */
    private String cText;
    private String nTitle;
    /**
     * Picture index of the next event; setCardBG and setCardBGcolor treat values below 1 as the
     * default event drawable.
     */
    private int next_img_res;
    private String cTitle;
    private int current_img_res;
    private boolean showNoti = true;
    private boolean hasRe = false;
    private Event currentEvent;
    private Event nextEvent;
    private long startOfCurrent;
    private long endofCurrent;
    private boolean prefNoti = true, showTask = true;
    private boolean isHoliday = false;
    private SharedPreferences prefs;
    private Holiday holiday;
    private int size;
    /**
     * isDismissed tracks the dismiss button state, hasNext is set once a next event was loaded,
     * and showT says whether the next tap on the task button opens the task card (true) or closes
     * it.
     */
    private boolean isDismissed = false, hasNext = false, showT = true;
    private DatabaseHelper db;
    /**
     * Count of open tasks for the current event; init sets it, and the task card animation uses it
     * to size the frame.
     */
    private int tasks_size;
    /**
     * From the "colorImage" preference; when true, setCardBGcolor turns the card picture grey and
     * overlays the event colour on it.
     */
    private boolean colorIMG = true;
    private TextView d_title, d_text;


    /**
     * Takes no arguments and puts nothing in the bundle; all state is loaded from the database in
     * onCreateView and init.
     */
    public static ExampleFrag newInstance() {
        ExampleFrag fragmentFirst = new ExampleFrag();

        return fragmentFirst;
    }

    @SuppressLint("Override")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        db = new DatabaseHelper(mContext.getApplicationContext());
        calendar = Calendar.getInstance(TimeZone.getDefault());

        // The three flags are read once per view creation, so a changed preference takes effect
        // only after the view is built again.
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefNoti = prefs.getBoolean("showNotification", true);
        showTask = prefs.getBoolean("showTaskInRecent", true);
        colorIMG = prefs.getBoolean("colorImage", true);

        // HolidayFragment.getC chooses one holiday from the full list; isHoli then decides whether
        // today falls inside it, and the result is saved so that forceTimeCheck can skip its
        // checks during a holiday.
        holiday = HolidayFragment.getC(db.getAllHolidays());
        isHoliday = isHoli(holiday);
        PrefUtils.setHoliday(mContext, isHoliday);

        // Inflate the layout containing a title and body text.
        mRootView = (ViewGroup) inflater
                .inflate(R.layout.example_fragment, container, false);
        listView = (ListView) mRootView.findViewById(R.id.listNext);
        title = (TextView) mRootView.findViewById(R.id.card_title);
        text = (TextView) mRootView.findViewById(R.id.card_text);

        // In the dark theme, all four cards get the dark card colour; the layout supplies the
        // light default.
        if (PrefUtils.darkTheme(mContext)) {
            ((CardView) mRootView.findViewById(R.id.card_view)).setCardBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.cardview_dark_background));
            ((CardView) mRootView.findViewById(R.id.card_view1)).setCardBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.cardview_dark_background));
            ((CardView) mRootView.findViewById(R.id.card_events)).setCardBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.cardview_dark_background));
            ((CardView) mRootView.findViewById(R.id.card_tasks)).setCardBackgroundColor(
                    ContextCompat.getColor(mContext, R.color.cardview_dark_background));

        }

        week = (TextView) mRootView.findViewById(R.id.weekT);
        dismissButton = (Button) mRootView.findViewById(R.id.rec_button1);
        nextButton = (Button) mRootView.findViewById(R.id.rec_button2);

        t_title = (TextView) mRootView.findViewById(R.id.card_title2);
        t_text = (TextView) mRootView.findViewById(R.id.card_subtitle2);
        color = (ImageView) mRootView.findViewById(R.id.card_color);
        taskT = (TextView) mRootView.findViewById(R.id.card_tasks_tv);
        card_img = (FrameLayout) mRootView.findViewById(R.id.card_img);

        // Without the newer platform APIs, the picture frame gets a rounded-corner bitmap from
        // getDraw, and corner-overlap padding is switched off on the main card.
        if (!LPreviewUtils.getInstance(getActivity()).hasLPreviewAPIs()) {
            card_img.setBackground(getDraw(R.drawable.event));
            CardView c = (CardView) mRootView.findViewById(R.id.card_view);
            c.setPreventCornerOverlap(false);
        }

        tasks = (CardView) mRootView.findViewById(R.id.card_view_tasks);
        toEdit = (FrameLayout) mRootView.findViewById(R.id.cardV_iL);
        // These sizes and positions are read before init and form the base values that init and
        // showTasksCard build on.
        origH = toEdit.getHeight();
        tc_x = tasks.getX();
        tc_y = tasks.getY();
        tc_h = tasks.getHeight();

        init();

        // Turns on CHANGING transitions with a one-second duration on the parent container, so
        // height changes such as a growing task card or a list that appears are animated there.
        LayoutTransition trans = container.getLayoutTransition();
        trans.enableTransitionType(LayoutTransition.CHANGING);
        trans.setDuration(1000);
        container.setLayoutTransition(trans);

        return mRootView;
    }


    @Override
    public void onResume() {
        // init also runs from onCreateView, so on first show it runs twice; it must rebuild its
        // views from scratch each time, and it does so with removeAllViews and by resetting
        // isNext.
        init();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the helper when the fragment stops; init on the next onResume uses the same
        // helper object.
        db.close();
    }

    /**
     * Refreshes every card from the database in three independent stages: the main event card (or
     * its no-event and holiday forms), the task cards, and the card for an event dated today. The
     * last stage may overwrite the task card.
     */
    private void init() {
        size = db.getAllEvents().size();
        Log.e("RECENT EVENTS", "INIT Called size: " + size);
        // Taken again because onResume can run on a different activity instance than the one seen
        // in onCreateView.
        mContext = getActivity();
        // The main card is filled only if there are events and no holiday is running; otherwise
        // the else branch shows either the no-events state or the holiday.
        if (size > 0 && !isHoliday) {
            PrefUtils.setHasEvents(mContext, true);
            currentEvent = db.getCurrentEvent();
            title.setText(currentEvent.getName());
            Log.e("REC", currentEvent.toString());
            showText(calendar);
            // The card shows the current event again, so a switch to the next one is undone.
            isNext = true;
            nextButton.setText(getResources().getText(R.string.card_b2c));
            dismissButton.setVisibility(View.VISIBLE);

            // Counts the open tasks whose name matches the current event's name; the same query is
            // run again below to build the lines.
            tasks_size = db.getAllTasksByName(false, currentEvent.getName()).size();

            LinearLayout items = (LinearLayout) mRootView.findViewById(R.id.tasks_card_items);
            int scale = 0;
            // Clears lines left from an earlier init call before one TextView per task is added.
            items.removeAllViews();
            for (Task t : db.getAllTasksByName(false, currentEvent.getName())) {
                TextView tv = new TextView(mContext);
                tv.setTextColor(Color.WHITE);
                tv.setTextSize(13);
                tv.setText(t.getDate() + ", " + t.getName());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = HelpUtils.getPx(8, this.getResources());
                tv.setLayoutParams(params);
                items.addView(tv);

                // Each task line adds 35 dp to the card height, and 10 dp more when there is just
                // one task. For example, one task gives 45 dp over tc_h, and three tasks give 105
                // dp.
                scale += HelpUtils.getPx(35, this.getResources());

                if (tasks_size < 2)
                    scale += HelpUtils.getPx(10, this.getResources());

                tasks.getLayoutParams().height = tc_h + scale;
                tasks.requestLayout();
            }
            // Target y for the task card slide: 235 dp below its starting y, so the slide distance
            // passed as scale is always 235 dp.
            tc_ny = tc_y + HelpUtils.getPx(235, this.getResources());
            if (tasks_size > 0) {
                // The task button gets a listener only when tasks exist; each tap alternates
                // between opening and closing the card by flipping showT after the call.
                mRootView.findViewById(R.id.card_task_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showTasksCard(showT, tc_x, tc_y, (tc_ny), origH, (tc_ny - tc_y), tasks, toEdit);
                        showT = !showT;
                    }
                });
            }

            cTitle = currentEvent.getName();
            startOfCurrent = currentEvent.getTimeL();
            endofCurrent = currentEvent.getTime2L();

            current_img_res = currentEvent.getRes();
            setCardBGcolor(currentEvent.getColor(), current_img_res);

            if (size > 1) {
                // A next event is looked up only when more than one event exists; otherwise the
                // next button is hidden and hasNext keeps its last value.
                nextEvent = db.getNextCurr();
                nTitle = nextEvent.getName();

                next_img_res = nextEvent.getRes();

                // nText is built only when the helper returned a real event and not its "No next
                // event" marker. Like showText, it leaves out the weekday when the event is on
                // today's weekday name (all_days index DAY_OF_WEEK minus 1, so Sunday is index 0).
                if (nTitle != null && !nTitle.equals("No next event")) {
                    if (nextEvent.getDays().equals(getResources().getStringArray(R.array.all_days)
                            [calendar.get(Calendar.DAY_OF_WEEK) - 1]))
                        nText = nextEvent.getTime() + " - " + nextEvent.getTime2();
                    else {
                        nText = nextEvent.getDays() + " " + nextEvent.getTime() + " - " + nextEvent.getTime2();
                    }
                }

                hasNext = true;

            } else {
                mRootView.findViewById(R.id.rec_button2).setVisibility(View.GONE);
            }

            // The "dismissedCard" preference holds the title of the dismissed event, or "FALSE"
            // when none is dismissed. A stored title keeps the card dismissed only while that same
            // event is current; otherwise the mark is cleared.
            String dis = prefs.getString("dismissedCard", "FALSE");
            if (!dis.equals("FALSE")) {
                if (cTitle.equals(dis))
                    setDismiss(true);
                else
                    prefs.edit().putString("dismissedCard", "FALSE").apply();
            }

            // Loads all events for today's weekday in the week selected in BaseActivity; only
            // those starting after the current event's start time make it into the "later today"
            // list.
            ArrayList<Event> todayAll = db.getEventByDay(
                    calendar.get(Calendar.DAY_OF_WEEK)
                    , BaseActivity.selectedWeek);
            Log.e("RECENT", todayAll.toString());

            Log.e("RECENT_TODAY", "has more");
            mRootView.findViewById(R.id.card_events).setVisibility(View.VISIBLE);

            ArrayList<String> tL = new ArrayList<>();
            ArrayList<String> stL = new ArrayList<>();
            ArrayList<String> idL = new ArrayList<>();
            for (int i = 0; i < todayAll.size(); i++) {
                if (currentEvent.getTimeL() < todayAll.get(i).getTimeL()) {
                    Log.e("ADD", todayAll.get(i).getName());
                    tL.add(todayAll.get(i).getName());
                    stL.add(todayAll.get(i).getTime() + " - " + todayAll.get(i).getTime2() + ", " + todayAll.get(i).getPlace());
                    // Ids are carried as strings and converted by toLongArray, so the three arrays
                    // stay parallel by position and feed the adapter.
                    idL.add(todayAll.get(i).getId() + "");
                }
            }
            final String[] t = toStringArray(tL);
            String[] st = toStringArray(stL);
            long[] ids = toLongArray(idL);
            final MySimpleArrayAdapter adapt = new MySimpleArrayAdapter(mContext, t, st, ids);

            listView.setAdapter(adapt);

            // Gives the list the full height of its rows, so it shows every item inside the
            // scrolling card layout.
            HelpUtils.setListViewHeightBasedOnItems(listView, mContext);

            // With no later events the whole events card is hidden and no item listener is set;
            // otherwise a tap opens the day detail for the id the adapter keeps for that row.
            if (t.length < 1)
                mRootView.findViewById(R.id.card_events).setVisibility(View.GONE);
            else {
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position,
                                            long id) {
                        long itemId = adapt.getItemId(position);
                        Intent intent = new Intent(mContext,
                                DayViewDetailActivity.class);
                        intent.putExtra("ins.luk.projecttimetable.ui.DayViewAdapter.EVENTID", "" + itemId);
                        startActivity(intent);
                    }
                });
            }

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNext(isNext);
                }
            });

            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles between dismissed and not dismissed, and saves the choice so that
                    // the next init keeps the card dismissed while this event is still current.
                    if (isDismissed) {
                        setDismiss(false);
                        prefs.edit().putString("dismissedCard", "FALSE").apply();
                    } else {
                        setDismiss(true);
                        prefs.edit().putString("dismissedCard", cTitle).apply();
                    }
                }
            });

            mRootView.findViewById(R.id.card_view).setOnClickListener(new View.OnClickListener() {
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext,
                            DayViewDetailActivity.class);
                    String extra;
                    // Opens the detail of whichever event the card shows: the current one while
                    // isNext is true, the next one after the toggle. It always opens the current
                    // one when no next event was loaded.
                    if (hasNext) {
                        extra = (isNext ? currentEvent.getId() : nextEvent.getId()) + "";
                    } else
                        extra = currentEvent.getId() + "";
                    intent.putExtra("ins.luk.projecttimetable.ui.DayViewAdapter.EVENTID", extra);
                    ImageView view1 = (ImageView) ((View) view.getParent()).findViewById(R.id.card_img_bg);
                    startActivity(intent);
                }
            });

            // Tints the small colour swatch with the event's hex colour; Color.parseColor throws
            // on a string it cannot read as a colour. Older than Jelly Bean uses
            // setBackgroundDrawable, since setBackground only exists from that level.
            Drawable drawable = HelpUtils.getDrawable(R.drawable.color_item, mContext);
            drawable.setColorFilter(
                    Color.parseColor(currentEvent.getColor()),
                    PorterDuff.Mode.SRC_ATOP);

            int sdk = android.os.Build.VERSION.SDK_INT;

            taskT.setText("" + tasks_size);

            if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                color.setBackgroundDrawable(drawable);
            } else {
                color.setBackground(drawable);
            }
        } else {
            // No events: the card shows a placeholder title on a grey picture, both buttons are
            // hidden and the click handlers are removed, so leftover listeners from an earlier
            // init do nothing.
            if (!isHoliday) {
                title.setText(getResources().getText(R.string.no_ev));
                text.setText("");
                listView.setVisibility(View.GONE);
                mRootView.findViewById(R.id.rec_button1).setVisibility(View.GONE);
                mRootView.findViewById(R.id.rec_button2).setVisibility(View.GONE);
                mRootView.findViewById(R.id.card_view).setOnClickListener(null);
                dismissButton.setOnClickListener(null);
                setCardBGcolor("#6b6b6b", 0);

                Drawable drawable = HelpUtils.getDrawable(R.drawable.color_item, mContext);
                drawable.setColorFilter(
                        getResources().getColor(R.color.body_text_2),
                        PorterDuff.Mode.SRC_ATOP);

                int sdk = android.os.Build.VERSION.SDK_INT;
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    color.setBackgroundDrawable(drawable);
                } else {
                    color.setBackground(drawable);
                }
            } else {

                // Holiday: the card shows the holiday name and its date range with a fixed
                // picture, rounded through getDraw on older platforms, and hides the buttons,
                // swatch and event list.
                title.setText(holiday.getName());
                text.setText(holiday.getDate1() + " - " + holiday.getDate2());

                ImageView i = (ImageView) mRootView.findViewById(R.id.card_img_bg);
                mRootView.findViewById(R.id.rec_button1).setVisibility(View.GONE);
                mRootView.findViewById(R.id.rec_button2).setVisibility(View.GONE);
                color.setVisibility(View.GONE);

                if (!LPreviewUtils.getInstance(getActivity()).hasLPreviewAPIs()) {
                    i.setImageDrawable(getDraw(R.drawable.holiday_spring));
                } else {
                    i.setImageDrawable(HelpUtils.getDrawable(R.drawable.holiday_spring, mContext));
                }

                listView.setVisibility(View.GONE);

            }
        }

        // Task stage, shown only when the "showTaskInRecent" preference is on. The first open task
        // gets its own card if HelpUtils.isTaskCurrent says it is current, and a second card lists
        // up to three more.
        ArrayList<Task> tasks = db.getAllCurTasks();
        Log.e("RECENT", "Tasks: " + tasks.toString());
        if (tasks.size() > 0 && showTask) {
            Log.e("RECENT", "Task card true");
            boolean isTaskCur;
            isTaskCur = HelpUtils.isTaskCurrent(tasks.get(0));
            if (isTaskCur) {
                Log.e("RECENT", "Task is current");
                CardView taskC = (CardView) mRootView.findViewById(R.id.card_view1);
                taskC.setVisibility(View.VISIBLE);
                long taskId = tasks.get(0).getId();
                final Intent intent = new Intent(mContext,
                        TaskViewDetailActivity.class);
                intent.putExtra("ins.luk.projecttimetable.ui.TaskViewAdapter.TaskID", taskId + "");
                taskC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(intent);
                    }
                });

                t_title.setText(tasks.get(0).getName());
                t_text.setText(tasks.get(0).getDate() + ", " + tasks.get(0).getTime());
            }
            if (tasks.size() > 1) {
                final CardView tasksC = (CardView) mRootView.findViewById(R.id.card_tasks);
                ListView lv = (ListView) tasksC.findViewById(R.id.listNextTasks);
                tasksC.setVisibility(View.VISIBLE);
                Log.e("RECENT", "more tasks vis");
                ArrayList<String> t = new ArrayList<>();
                ArrayList<String> st = new ArrayList<>();
                ArrayList<String> ids = new ArrayList<>();
                // The list skips index 0 when that task already has its own card. With five tasks
                // and a current first task it takes indices 1 to 3; with a non-current first task,
                // indices 0 to 2. The bounds check covers shorter lists.
                for (int i = isTaskCur ? 1 : 0; i < (isTaskCur ? 4 : 3); i++) {
                    if (i < tasks.size()) {
                        t.add(tasks.get(i).getName());
                        st.add(tasks.get(i).getDate() + ", " + tasks.get(i).getTime());
                        ids.add(tasks.get(i).getId() + "");
                    }
                }
                final MySimpleArrayAdapter mAdapter = new MySimpleArrayAdapter(mContext, toStringArray(t), toStringArray(st), toLongArray(ids));

                lv.setAdapter(mAdapter);
                HelpUtils.setListViewHeightBasedOnItems(lv, mContext);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position,
                                            long id) {
                        long itemId = mAdapter.getItemId(position);
                        Intent intent = new Intent(mContext,
                                TaskViewDetailActivity.class);
                        intent.putExtra("ins.luk.projecttimetable.ui.TaskViewAdapter.TaskID", itemId + "");
                        startActivity(intent);
                    }
                });
            }
        } else {
            mRootView.findViewById(R.id.card_view1).setVisibility(View.GONE);
        }


        ArrayList<Event> dateEvents = db.getAllDateEvents();

        // The list is sorted by weekday, not date: the card takes the first one dated today.
        for (Event dateEvent : dateEvents) {
            Log.e("RECENT", "dateEv card true");

            Calendar d = Calendar.getInstance();
            // Dates are stored as day.month.year separated by dots; a shorter or non-numeric
            // string throws here.
            String[] date = dateEvent.getDate().split("\\.");
            d.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[0]));
            d.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
            d.set(Calendar.YEAR, Integer.parseInt(date[2]));

            // The stored month is 1-based, Calendar.MONTH 0-based. This block runs after the task
            // section and uses the same card and text views, so a date event for today replaces
            // any task shown there.
            if (d.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                    && d.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)
                    && d.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {

                CardView taskC = (CardView) mRootView.findViewById(R.id.card_view1);
                taskC.setVisibility(View.VISIBLE);
                final Intent intent = new Intent(mContext,
                        DayViewDetailActivity.class);
                String extra = dateEvent.getId() + "";
                intent.putExtra("ins.luk.projecttimetable.ui.DayViewAdapter.EVENTID", extra);
                // The extra "CALLING" = "DATE" tells DayViewDetailActivity that the id belongs to
                // a dated event, not a weekly one.
                intent.putExtra("CALLING", "DATE");
                taskC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(intent);
                    }
                });

                t_title.setText(dateEvent.getName());
                t_text.setText(dateEvent.getDate() + ", " + dateEvent.getTime());
                break;
            }
        }
    }

    /**
     * Returns true when today lies strictly between the holiday's start and end dates, or equals
     * either one; it returns false for a null holiday. The stored months are 1-based and set into
     * Calendar.MONTH as they are, so "now" is moved forward one month as well, and all three
     * calendars are compared on the same footing.
     */
    private static boolean isHoli(Holiday hol) {
        boolean b = false;
        if (hol != null) {
            Calendar now = Calendar.getInstance(TimeZone.getDefault());
            now.set(Calendar.MONTH, now.get(Calendar.MONTH) + 1);

            Calendar c1 = Calendar.getInstance(TimeZone.getDefault());
            String[] s = hol.getDate1().split("\\.");
            c1.set(Calendar.YEAR, Integer.parseInt(s[2]));
            c1.set(Calendar.MONTH, Integer.parseInt(s[1]));
            c1.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s[0]));

            Calendar c2 = Calendar.getInstance(TimeZone.getDefault());
            String[] s2 = hol.getDate2().split("\\.");
            c2.set(Calendar.YEAR, Integer.parseInt(s2[2]));
            c2.set(Calendar.MONTH, Integer.parseInt(s2[1]));
            c2.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s2[0]));

            if (DateHelper.beforeYMD(c1, now) && DateHelper.beforeYMD(now, c2))
                b = true;
            else if (DateHelper.equals(c1, now) || DateHelper.equals(c2, now)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Builds cText from the current event. A start time longer than five characters loses its last
     * three, so "08:30:00" becomes "08:30". The weekday is left out when it matches today's name,
     * and a stored date is put in front.
     */
    private void showText(Calendar cal) {
        Log.e("EXAMPLE", currentEvent.getName());
        String time;
        if (currentEvent.getTime().length() > 5)
            time = currentEvent.getTime().substring(0, currentEvent.getTime().length() - 3);
        else
            time = currentEvent.getTime();

        if (currentEvent.getDays().equals(getResources().getStringArray(R.array.all_days)
                [cal.get(Calendar.DAY_OF_WEEK) - 1])) {
            cText = time + " - " + currentEvent.getTime2();
        } else {
            cText = currentEvent.getDays() + " " + time + " - " + currentEvent.getTime2();
        }
        if (currentEvent.getDate() != null && !currentEvent.getDate().equals("")) {
            cText = currentEvent.getDate() + ", " + cText;
        }
        text.setText(cText);
    }

    /**
     * Called from outside with the current time. Once the current event has ended (one second
     * early), it reloads the current and next events, rebuilds their texts and clears the
     * dismissed state. It then resets the notification flag when the saved id no longer matches
     * the event that should be notified. It does nothing during a holiday.
     */
    public void forceTimeCheck(long now, Context context) {
        if (!PrefUtils.isHoliday(context)) {
            // The helper may not exist yet when this is called before onCreateView; a fresh one is
            // made from the given context.
            if (db == null)
                db = new DatabaseHelper(context);
            try {
                // size comes from the last init, so before any init it is 0 and this branch is
                // skipped.
                if (endofCurrent - 1000 < now && size > 0) {
                    // Reloads only when the database reports a different current event than the
                    // one held, so repeated calls within the same event leave the views unchanged.
                    if (currentEvent == null || currentEvent.getId() != db.getCurrentEvent().getId()) {
                        currentEvent = db.getCurrentEvent();
                        if (size > 1) {
                            nextEvent = db.getNextCurr();
                            nTitle = nextEvent.getName();
                            if (nTitle != null && !nTitle.equals("No next event")) {
                                String time;
                                if (nextEvent.getTime().length() > 5)
                                    time = nextEvent.getTime().substring(0, nextEvent.getTime().length() - 3);
                                else
                                    time = nextEvent.getTime();
                                if (nextEvent.getDays().equals(getResources().getStringArray(R.array.all_days)
                                        [calendar.get(Calendar.DAY_OF_WEEK) - 1]))
                                    nText = time + " - " + nextEvent.getTime2();
                                else {
                                    nText = nextEvent.getDays() + " " + time + " - " + nextEvent.getTime2();
                                }
                                if (nextEvent.getDate() != null && !nextEvent.getDate().equals("")) {
                                    nText = nextEvent.getDate() + ", " + nText;
                                }
                            }
                        }

                        cTitle = currentEvent.getName();
                        title.setText(cTitle);
                        showText(calendar);

                        startOfCurrent = currentEvent.getTimeL();
                        endofCurrent = currentEvent.getTime2L();
                        isDismissed = false;
                    }
                    // After an event ends, the notification should point to the next event; before
                    // that, to the current one. A mismatch with the saved id marks the
                    // notification as not set.
                    if (PrefUtils.getCurrentID(context) != db.getNextCurr().getId()) {
                        PrefUtils.notificationIsSet(context, false);
                        Log.e("EF", "NOTIFY NOT SET");
                    }
                } else {
                    if (PrefUtils.getCurrentID(context) != db.getCurrentEvent().getId()) {
                        PrefUtils.notificationIsSet(context, false);
                        Log.e("EF", "NOTIFY NOT SET");
                    }
                }

            } catch (Exception ex) {
                PrefUtils.notificationIsSet(context,false);
            }
        }
    }

    /**
     * With b true, the card slides from y to ny over one second while the frame grows to 35 dp per
     * task plus the slide distance (plus 10 dp for a single task). With b false, it slides back in
     * half a second, then the frame returns to 242 dp and the card is hidden. setFillAfter keeps
     * the end position after each animation.
     */
    private void showTasksCard(boolean b, float x, float y, float ny, final int origH, final float scale, final CardView tasks, final FrameLayout toEdit) {
        if (b) {
            tasks.setVisibility(View.VISIBLE);

            TranslateAnimation anim = new TranslateAnimation(x, x, y, ny);
            anim.setDuration(1000);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    int i = 0;
                    if (tasks_size < 2)
                        i = HelpUtils.getPx(10, getResources());
                    // For example, with two tasks and a 235 dp scale the frame becomes 70 + 235 =
                    // 305 dp; with one task it becomes 35 + 235 + 10 = 280 dp.
                    toEdit.getLayoutParams().height = HelpUtils.getPx(35, getResources()) * tasks_size + (int) scale + i;
                    toEdit.requestLayout();
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tasks.startAnimation(anim);
        } else {
            TranslateAnimation anim = new TranslateAnimation(x, x, ny, y);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    toEdit.getLayoutParams().height = HelpUtils.getPx(242, getResources());
                    toEdit.requestLayout();
                    tasks.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            anim.setDuration(500);
            anim.setFillAfter(true);
            tasks.startAnimation(anim);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setAnimCard(View myView) {
        if (((RecentActivity)getActivity()).getLPreviewUtils().hasLPreviewAPIs() && myView.isAttachedToWindow()) {
            // get the center for the clipping circle
            int cx = (myView.getLeft() + myView.getRight()) / 2;
            int cy = (myView.getTop() + myView.getBottom()) / 2;

            // create the animator for this view (the start radius is zero)
            Animator anim = ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, Math.max(myView.getWidth(), myView.getHeight()));
            anim.setDuration(500);
            // make the view visible and start the animation
            myView.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            myView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Translates v down by to_y over one second when b is true. When b is false, it animates from
     * to_y below the view to to_y above it in half a second.
     */
    private void slideOthers(boolean b, View v, int to_y) {
        if (b) {
            TranslateAnimation anim = new TranslateAnimation(v.getX(), v.getX(), v.getY(), v.getY() + to_y);
            anim.setDuration(1000);
            anim.setFillAfter(true);
            v.startAnimation(anim);
        } else {
            TranslateAnimation anim = new TranslateAnimation(v.getX(), v.getX(), v.getY() + to_y, v.getY() - to_y);
            anim.setDuration(500);
            anim.setFillAfter(true);
            v.startAnimation(anim);
        }
    }

    /**
     * Switches the main card between the current and the next event. The argument is isNext, so
     * true means "show next". The dismiss button is hidden while the next event is shown, and the
     * dismissed look is applied again when returning if it was active.
     */
    private void showNext(boolean isCurrent) {
        if (isCurrent) {
            title.setText(nTitle);
            text.setText(nText);
            nextButton.setText(getResources().getText(R.string.card_b2n));
            // Draws the next picture in grey first; setCardBGcolor then tints it only when a next
            // event was loaded.
            setCardBG(1, true, next_img_res);

            if (hasNext) {
                setCardBGcolor(nextEvent.getColor(), next_img_res);
                setColor(nextEvent);

            }
            isNext = false;
            dismissButton.setVisibility(View.GONE);
        } else {
            setCardBGcolor(currentEvent.getColor(), current_img_res);
            title.setText(cTitle);
            text.setText(cText);
            nextButton.setText(getResources().getText(R.string.card_b2c));
            setColor(currentEvent);

            isNext = true;
            dismissButton.setVisibility(View.VISIBLE);
            if (isDismissed)
                setDismiss(true);
        }
    }

    /**
     * Dismissed shows the current picture with saturation 0 and a dismissed message. Undismissing
     * draws the grey picture and then tints it with the event colour again, restoring cText and
     * the button label.
     */
    private void setDismiss(boolean b) {
        if (b) {
            setCardBG(0, false, current_img_res);
            text.setText(getResources().getText(R.string.card_dismissed));
            dismissButton.setText(getResources().getText(R.string.card_unDismissed));
            isDismissed = true;
        } else {
            setCardBG(1, true, current_img_res);
            setCardBGcolor(currentEvent.getColor(), current_img_res);
            text.setText(cText);
            dismissButton.setText(getResources().getText(R.string.card_b1));
            isDismissed = false;
        }
    }

    /**
     * A res below 1 selects the default event drawable. A res inside ImageAdapter.res is used as
     * an index into that array; a larger value is used directly as a drawable resource id. The
     * view is hidden first so setAnimCard can reveal the new picture.
     */
    private void setCardBGcolor(String color, int res) {
        ImageView img = (ImageView) mRootView.findViewById(R.id.card_img_bg);
        img.setVisibility(View.INVISIBLE);
        Drawable drawable = null;
        if (res < 1)
            drawable = HelpUtils.getDrawable(R.drawable.event, mContext);
        else {
            drawable = HelpUtils.getDrawable(res < ImageAdapter.res.length ? ImageAdapter.res[res] : res, mContext);
        }

        if (colorIMG) {
            drawable = UIUtils.convertToGrayscale(drawable, getResources());
            int colorInt = Color.parseColor(color);
            // OVERLAY blends the event colour over the grey picture, so the picture keeps its
            // light and dark areas in that colour.
            drawable.setColorFilter(colorInt, PorterDuff.Mode.OVERLAY);
        }
        img.setImageDrawable(drawable);
        setAnimCard(img);
    }

    private void setColor(Event event) {
        Drawable drawable = HelpUtils.getDrawable(R.drawable.color_item, mContext);
        drawable.setColorFilter(Color.parseColor(event.getColor()), PorterDuff.Mode.SRC_ATOP);

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            color.setBackgroundDrawable(drawable);
        } else {
            color.setBackground(drawable);
        }
    }

    /**
     * Unlike setCardBGcolor, an out-of-range res here falls back to index 1 of ImageAdapter.res.
     * The drawable is always turned grey; when revert is false, a colour matrix with the given
     * saturation is added on top (0 gives full grey).
     */
    private void setCardBG(float sat, boolean revert, int res) {
        Drawable drawable;
        if (res < 1)
            drawable = HelpUtils.getDrawable(R.drawable.event, mContext);
        else {
            drawable = HelpUtils.getDrawable(ImageAdapter.res[res >= ImageAdapter.res.length ? 1 : res], mContext);
        }
        drawable  = UIUtils.convertToGrayscale(drawable, getResources());

        ImageView img = (ImageView) mRootView.findViewById(R.id.card_img_bg);
        img.setVisibility(View.INVISIBLE);
        if (revert) {
            img.setImageDrawable(drawable);
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(sat);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            drawable.setColorFilter(filter);
            img.setImageDrawable(drawable);
        }
        setAnimCard(img);
    }

    /**
     * Casts each element to String, so a list holding anything else throws ClassCastException; an
     * empty list gives an empty array.
     */
    private String[] toStringArray(ArrayList arrayList) {
        String[] ret = new String[arrayList.size()];
        for (int i = 0; i < arrayList.size(); i++) {
            ret[i] = (String) arrayList.get(i);
        }
        return ret;
    }

    /**
     * Each element must be a decimal number string; Long.parseLong throws NumberFormatException
     * otherwise. The ids built in init come from long values, so they parse back as they were.
     */
    private long[] toLongArray(ArrayList arrayList) {
        Object[] os = arrayList.toArray();
        long[] ret = new long[os.length];
        for (int i = 0; i < os.length; i++) {
            ret[i] = Long.parseLong((String) os[i]);
        }
        return ret;
    }

    /**
     * Decodes the drawable resource as a bitmap and rounds its corners by a radius of 4, converted
     * through Config.getPx. It is used where the newer platform APIs are missing, since those
     * would otherwise clip the card corners.
     */
    private Drawable getDraw(int id) {
        Bitmap bp = HelpUtils.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), id), Config.getPx(4, getResources()));
        return new BitmapDrawable(getResources(), bp);
    }

}
