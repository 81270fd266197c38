/*
 * Builds the list of MyScheduleItem rows for one weekday from the database and hands it to a
 * DayViewAdapter. setData and getScheduleDataAsync run getScheduleData on a background AsyncTask,
 * which opens a DatabaseHelper, loads the one-time events into events_date and calls addSessions
 * while that helper is open. addSessions turns weekly and one-time events into sorted items and
 * stores the list in the shared items field, which onPostExecute then passes to the adapter.
 * taskSoon decides the per-item task warning.
 */
package ins.luk.projecttimetable.db.model;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.helper.DateHelper;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.DayViewAdapter;
import ins.luk.projecttimetable.utils.Config;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MyScheduleHelper {


    private static final String TAG = "myshedhelp";

    private final Context mContext;
    /**
     * Written on the background thread by doInBackground and addSessions, then read on the main
     * thread in onPostExecute.
     */
    private ArrayList<MyScheduleItem> items;
    /**
     * Replaced on each getScheduleData call; addSessions relies on it being open, so it must run
     * between the open and the close.
     */
    private DatabaseHelper dbh;
    private ArrayList<Event> events_date;
    private final List<String> allDays = Arrays.asList(BaseActivity.ALL_DAYS);
    private int day = 1;

    public MyScheduleHelper(Context cntx) {
        this.mContext = cntx;
    }

    /**
     * Returns the list built for this day. When no events are found, addSessions is skipped and
     * the list stays empty.
     */
    ArrayList<MyScheduleItem> getScheduleData(int day) {
        ArrayList<MyScheduleItem> itms = new ArrayList<>();
        // A new helper per call, closed again before returning.
        dbh = new DatabaseHelper(mContext);
        events_date = dbh.getAllDateEventsCurrent();
        // Weekly events are counted for the week chosen in preferences, whereas events_date needs
        // no week.
        if (dbh.getAllEventsW(PrefUtils.getChosenWeek(mContext)).size() > 0 || events_date.size() > 0)
            addSessions(day, itms);
        // Closed only after addSessions has finished its queries.
        dbh.close();
        return itms;
    }

    /**
     * Returns at once; the adapter is updated later on the main thread.
     */
    public void getScheduleDataAsync(final DayViewAdapter adapter, final int day) {


        // Create an AsyncTask to execute the database operations
        // in a background thread
        new AsyncTask<Long, Void, ArrayList<MyScheduleItem>>() {
            @Override
            protected ArrayList<MyScheduleItem> doInBackground(Long... args) {
                // Load items from database, and return them
                items = getScheduleData(day);
                return items;
            }

            // Passes the items field, which doInBackground set to the same list that arrives as
            // scheduleItems.
            @Override
            protected void onPostExecute(ArrayList<MyScheduleItem> scheduleItems) {
                // Set items to the adapter
                adapter.updateItems(items);
            }
        }.execute();
    }

    /**
     * The day is stored in the field and also passed on, so the async load uses the argument, not
     * the field.
     */
    public void setData(DayViewAdapter adapter, int day) {
        this.day = day;
        getScheduleDataAsync(adapter, day);
    }

    /**
     * Weekly events and the one-time events of this day, sorted by start time.
     */
    void addSessions(int day, ArrayList<MyScheduleItem> items) {
        // Weekly events for this weekday and the chosen week.
        ArrayList<Event> events = dbh.getEventByDay(day, PrefUtils.getChosenWeek(mContext)); // get events defined on days just like "Montag"

        for (Event e : events) {
            MyScheduleItem item = new MyScheduleItem();
            item.type = MyScheduleItem.BREAK;
            item.eventId = e.getId();
            item.title = e.getName();
            // Times become milliseconds since midnight, which is what the final sort compares.
            item.startTime = e.getTimeL();
            item.endTime = e.getTime2L();
            // Raw time strings are kept only when the am/pm preference is on; otherwise t1 and t2
            // stay empty.
            if (PrefUtils.usesAP(mContext)) {
                item.t1 = e.getTime();
                item.t2 = e.getTime2();
            }
            // Index of the day name in ALL_DAYS, -1 when the name is not listed.
            item.day = allDays.indexOf(e.getDays());

            item.backgroundColor = e.getColor();
            // The warning looks only at the first task in the returned list.
            ArrayList<Task> eventTasks = dbh.getAllTasksByName(false, e.getName());
            item.tasks = eventTasks.size();
            item.task_warning = eventTasks.size() > 0 && taskSoon(eventTasks.get(0));
            Log.e("MySchedHelper", "day " + allDays.indexOf(e.getDays()) + e.getDays() + " von " + allDays.toString());


            // Place wins over info; only when both are null does the placeholder text appear.
            if (e.getPlace() != null) item.subtitle = e.getPlace();
            else if (e.getInfo() != null) item.subtitle = e.getInfo();
            else item.subtitle = "Add a place here";

            items.add(item);
        }

        // add date-specific events that fall on this day

        if (events_date == null) events_date = dbh.getAllDateEventsCurrent();
        // One-time events are kept only when their day name maps to the requested day index, an
        // orderDay like the one getEventByDay takes (Sunday 1 .. Saturday 7).
        for (Event e : events_date) {
            MyScheduleItem item = new MyScheduleItem();
            // Set before the day filter, from ALL_DAYS, while the filter uses the formatted
            // all_days resource.
            item.day = allDays.indexOf(e.getDays());

            if (day != Arrays.asList(Config.formatDaysSA(mContext.getResources().getStringArray(R.array.all_days))).indexOf(e.getDays())) {
                continue;
            }

            item.type = MyScheduleItem.BREAK;
            item.onetime = true;
            item.eventId = e.getId();
            item.title = e.getName();
            item.startTime = e.getTimeL();
            item.endTime = e.getTime2L();
            if (PrefUtils.usesAP(mContext)) {
                item.t1 = e.getTime();
                item.t2 = e.getTime2();
            }
            item.backgroundColor = e.getColor();

            Log.e("MySchedHelper", "day " + allDays.indexOf(e.getDays()) + e.getDays() + " von " + allDays.toString());


            if (e.getPlace() != null) item.subtitle = e.getPlace();
            else if (e.getInfo() != null) item.subtitle = e.getInfo();
            else item.subtitle = "Add a place here";

            items.add(item);
        }

        // Weekly and one-time items are merged into one order by start time; items starting at the
        // same time keep their insertion order.
        Collections.sort(items);
        // Stored so the async path can read the same list.
        this.items = items;
    }

    /**
     * True when the task's date is today or tomorrow; a null task, a date not made of three
     * dot-separated parts, or any other date gives false.
     */
    public static boolean taskSoon(Task task) {
        boolean sameday = false;
        Calendar now = Calendar.getInstance();
        Calendar tdate = Calendar.getInstance();

        if (task != null) {
            // Expects "day.month.year"; the dot is escaped because split takes a regular
            // expression.
            String[] dateA = task.getDate().split("\\.");
            if (dateA.length == 3) {
                tdate.set(Calendar.YEAR, Integer.parseInt(dateA[2]));
                // Calendar months start at 0, so month 3 in the string becomes 2.
                tdate.set(Calendar.MONTH, Integer.parseInt(dateA[1]) - 1);
                tdate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateA[0]));
                if (DateHelper.equalYMD(tdate, now)) sameday = true;
                else if (DateHelper.beforeYMD(now, tdate)) {
                    tdate.add(Calendar.DAY_OF_MONTH, -1);
                    sameday = DateHelper.equalYMD(tdate, now);
                }
            }
        }
        return sameday;
    }

}
