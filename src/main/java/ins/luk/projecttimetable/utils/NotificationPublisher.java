package ins.luk.projecttimetable.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.DayViewAdapter;
import ins.luk.projecttimetable.ui.DayViewDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Posts the notification of the current lesson (or, between lessons, the next one) with its open
 * tasks. It is also the receiver of the alarm that setUpNotification sets for the lesson's next
 * change (start or end); the alarm refreshes the notification from the database.
 */
public class NotificationPublisher extends BroadcastReceiver {

    private static final String TAG = "NotificationPublisher";
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "lesson";
    /**
     * Request code of the refresh alarm. The receiver differs from AlarmReceiver's, so it cannot
     * clash with the mute alarms (0 and 1).
     */
    private static final int REFRESH_REQUEST_CODE = 2;
    /**
     * Tasks listed in the expanded notification.
     */
    private static final int MAX_TASK_LINES = 5;

    /**
     * Refresh alarm: rebuilds the notification for whatever lesson is current now.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "refresh");
        HelpUtils.initNotify(context);
    }

    /**
     * Shows current (a lesson that is running, or else the next one) as the app's notification:
     * "Now: name" or "Next: name", its times and place, and the open tasks of that lesson. It
     * stores the event id (PrefUtils.setCurrentID), marks the notification as set, and sets an
     * alarm for the lesson's start (if it lies ahead) or end, when the notification must change.
     * An empty or invalid event removes the notification instead.
     */
    public static void setUpNotification(Context context, Event current, ArrayList<Task> tasksOfThatEvent) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (current == null || !current.isValid()) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }

        Calendar now = Calendar.getInstance();
        Calendar start = occurrence(context, current, current.getTime(), now);
        Calendar end = occurrence(context, current, current.getTime2(), now);
        if (end.before(now)) {
            // This week's occurrence is over; the lesson comes again next week.
            start.add(Calendar.DATE, 7);
            end.add(Calendar.DATE, 7);
        }
        boolean running = !now.before(start) && now.before(end);

        String title = context.getString(running ? R.string.notify_now : R.string.notify_next,
                current.getName());
        String text = HelpUtils.formatTime(current.getTime(), 2, context) + " - "
                + HelpUtils.formatTime(current.getTime2(), 2, context);
        if (!running && start.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
            text = current.getDays() + ", " + text;
        }
        if (current.getPlace() != null && current.getPlace().length() > 0) {
            text += ", " + current.getPlace();
        }

        Intent detail = new Intent(context, DayViewDetailActivity.class);
        // The detail screen reads the id as a String.
        detail.putExtra(DayViewAdapter.EXTRA_EVENTID, "" + current.getId());
        detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent open = PendingIntent.getActivity(context, 0, detail, pendingFlags());

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notify_channel), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_drawer_day)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(open)
                .setOnlyAlertOnce(true);

        if (tasksOfThatEvent != null && tasksOfThatEvent.size() > 0) {
            String tasks = context.getString(R.string.notify_tasks, tasksOfThatEvent.size());
            builder.setNumber(tasksOfThatEvent.size());
            Notification.InboxStyle inbox = new Notification.InboxStyle()
                    .setBigContentTitle(title)
                    .setSummaryText(tasks);
            inbox.addLine(text);
            for (int i = 0; i < tasksOfThatEvent.size() && i < MAX_TASK_LINES; i++) {
                Task t = tasksOfThatEvent.get(i);
                inbox.addLine(t.getName() + " (" + t.getDate() + ")");
            }
            builder.setStyle(inbox);
            builder.setSubText(tasks);
        }

        manager.notify(NOTIFICATION_ID, builder.build());
        PrefUtils.setCurrentID(context, current.getId());
        PrefUtils.notificationIsSet(context, true);

        // Next change: the start turns "Next" into "Now", the end moves on to the next lesson.
        long refreshAt = running ? end.getTimeInMillis() : start.getTimeInMillis();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent refresh = PendingIntent.getBroadcast(context, REFRESH_REQUEST_CODE,
                new Intent(context, NotificationPublisher.class), pendingFlags());
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            alarmMgr.set(AlarmManager.RTC, refreshAt, refresh);
        } else {
            alarmMgr.setExact(AlarmManager.RTC, refreshAt, refresh);
        }
        Log.d(TAG, (running ? "now " : "next ") + current.getName() + ", refresh at "
                + new java.util.Date(refreshAt));
    }

    /**
     * Removes the notification and its refresh alarm.
     */
    static void cancel(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(NOTIFICATION_ID);
        PendingIntent refresh = PendingIntent.getBroadcast(context, REFRESH_REQUEST_CODE,
                new Intent(context, NotificationPublisher.class), pendingFlags());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(refresh);
    }

    /**
     * The event's weekday in the current week (today or later, like AlarmHelper) at the given
     * time, seconds cleared. The day name's index in formatDaysSA(all_days) is its DAY_OF_WEEK.
     */
    private static Calendar occurrence(Context context, Event event, String time, Calendar now) {
        int dayOfWeek = Arrays.asList(Config.formatDaysSA(
                context.getResources().getStringArray(R.array.all_days))).indexOf(event.getDays());
        int days = dayOfWeek - now.get(Calendar.DAY_OF_WEEK);
        String[] t = HelpUtils.formatTime(time, 1, context).split(":");

        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DATE, days < 0 ? days + 7 : days);
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(t[1]));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static int pendingFlags() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
