/*
 * Supplies the rows of a home-screen list widget. The intent's "label" extra chooses the data:
 * "Task Widget" lists the open tasks, and any other label lists today's events.
 * populateMyScheduleItem reads the database into the items list, at construction and again on each
 * onDataSetChanged. getViewAt then turns one item into a row with a tinted background bitmap and a
 * click fill-in intent that carries the item's id.
 */
package ins.luk.projecttimetable.ui;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.MyScheduleHelper;
import ins.luk.projecttimetable.db.model.MyScheduleItem;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.utils.HelpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

class ListProvider implements RemoteViewsService.RemoteViewsFactory{

    /**
     * Cleared and refilled on each populate, so the count and the rows always come from the latest
     * read.
     */
    private final ArrayList<MyScheduleItem> items = new ArrayList<>();
    private Context context = null;
    private final int appWidgetId;
    private String label;

    /**
     * Used to turn an event's day string into its index in BaseActivity.ALL_DAYS.
     */
    private final List<String> allDays =Arrays.asList(BaseActivity.ALL_DAYS);

    public ListProvider(Context context, Intent intent) {
        this.context = context;
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        label = intent.getStringExtra("label");
        Log.e("LP.Construct","is called");
        // With no label the list stays empty, here and in onDataSetChanged.
        if(label!=null)
            populateMyScheduleItem();
    }

    /**
     * Opens a DatabaseHelper for this read only and closes it at the end. Each task or event
     * becomes one MyScheduleItem.
     */
    private void populateMyScheduleItem() {
        items.clear();
        DatabaseHelper dbh = new DatabaseHelper(context);

        Calendar c = Calendar.getInstance();
        if (label.equals("Task Widget")) {
            ArrayList<Task> tasks = dbh.getAllTasks(false);
            for (Task t : tasks) {
                Log.e("LP", "TTAASSKK");
                MyScheduleItem item = new MyScheduleItem();
                item.eventId = t.getId();
                item.title = t.getName();
                item.startTime = t.getTimeL();
                // Keeps only the first two dot-separated fields of the task date for the second
                // line of the row. This needs at least two fields in the date.
                String[] date = t.getDate().split("\\.");
                item.t2 = date[0] + "." + date[1];
                // A task gets a colour only through its linked event; without one the colour stays
                // unset, and getViewAt gives it the default blue.
                if (t.getEv() != null) {
                    Event event = dbh.getEventByName(t.getEv());
                    item.backgroundColor = event.getColor();
                }


                if (t.getPlace() != null) {
                    item.subtitle = t.getPlace();
                } else if (t.getInfo() != null) {
                    item.subtitle = t.getInfo();
                }

                items.add(item);
            }


        } else {


            // DAY_OF_WEEK runs from 1 to 7, starting with Sunday, and the events are fetched for
            // the current day.
            ArrayList<Event> events = dbh.getEventByDay(c.get(Calendar.DAY_OF_WEEK), 1);

            for (Event e : events) {
                MyScheduleItem item = new MyScheduleItem();
                item.eventId = e.getId();

                item.title = e.getName();
                item.startTime = e.getTimeL();
                item.endTime = e.getTime2L();
                // indexOf gives -1 when the event's day string is not in ALL_DAYS.
                item.day = allDays.indexOf(e.getDays());
                item.backgroundColor = e.getColor();
                ArrayList<Task> tasks = dbh.getAllTasksByName(false, e.getName());
                item.tasks = tasks.size();
                // Only the first task in the list is checked for being soon. The check on tasks >
                // 0 stops get(0) from running on an empty list.
                item.task_warning = item.tasks > 0 && MyScheduleHelper.taskSoon(tasks.get(0));

                if (e.getPlace() != null) {
                    item.subtitle = e.getPlace();
                } else if (e.getInfo() != null) {
                    item.subtitle = e.getInfo();
                } else {
                    item.subtitle = "Add a place here";
                }


                items.add(item);
            }
        }
        dbh.close();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        if(label!=null)
            populateMyScheduleItem();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                R.layout.widget_item);

        final MyScheduleItem item = items.get(position);
        // The default colour is written back into the item, so later calls see it set.
        if(item.backgroundColor==null)
            item.backgroundColor="#5677fc";
        if (label.equals("Task Widget")) {
            remoteView.setTextViewText(R.id.start_time, HelpUtils.toTime(item.startTime) + "\n" + item.t2);
            remoteView.setViewVisibility(R.id.dv_tasks, View.INVISIBLE);

        } else {
            remoteView.setTextViewText(R.id.start_time, HelpUtils.toTime(item.startTime) + "\n" + HelpUtils.toTime(item.endTime));
            remoteView.setTextViewText(R.id.dv_tasks, "" + item.tasks);
            remoteView.setTextColor(R.id.dv_tasks, Color.parseColor(item.backgroundColor));

        }



        remoteView.setTextViewText(R.id.slot_title, item.title);
        remoteView.setTextViewText(R.id. slot_subtitle, item.subtitle);

        Drawable d = ContextCompat.getDrawable(context, R.drawable.schedule_item_free);
        // SRC_ATOP tints the pixels of the drawable that are not transparent, and the shape keeps
        // its outline.
        d.setColorFilter(Color.parseColor(item.backgroundColor), PorterDuff.Mode.SRC_ATOP);

        // The drawable is painted onto a bitmap because a RemoteViews row can take a bitmap but
        // not a tinted drawable. The bitmap's size comes from HelpUtils.getPx(300) by
        // HelpUtils.getPx(55).
        Bitmap bitmap = Bitmap.createBitmap(HelpUtils.getPx(300,context.getResources()),HelpUtils.getPx(55,context.getResources()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        remoteView.setImageViewBitmap(R.id.w_bg,bitmap);


        Bundle extras = new Bundle();
        extras.putLong("EVENT_ID", item.eventId);
        Intent fillIntent = new Intent();
        fillIntent.putExtras(extras);

        // The widget merges this intent into its collection's click template, so a tap carries
        // EVENT_ID for this row.
        remoteView.setOnClickFillInIntent(R.id.widget_item_id, fillIntent);

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, and hasStableIds returns true.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
