package ins.luk.projecttimetable.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.MyScheduleHelper;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.widget.WidgetProvider;
import ins.luk.projecttimetable.ui.widget.WidgetProviderTasks;
import ins.luk.projecttimetable.util.IabHelper;
import ins.luk.projecttimetable.util.IabResult;
import ins.luk.projecttimetable.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers used across the app: time strings, widget, notification and mute refresh,
 * permissions, the about/changelog/support/schedule dialogs, the automatic rotating week and a few
 * view and bitmap helpers.
 */
public class HelpUtils {

    private static final String TAG = "HelpUtils";

    public static final String STORAGE_PERM = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String CALENDAR_PERM = Manifest.permission.READ_CALENDAR;

    /**
     * Request code of the support purchase flow.
     */
    private static final int RC_PURCHASE = 10001;

    /**
     * Converts a time string. The input may be 24-hour ("H:mm" / "HH:mm") or 12-hour
     * ("h:mm am" / "h:mm pm", case and the space do not matter).
     * Mode 1 gives 24-hour "H:mm", the form the code splits on ':' and parses.
     * Mode 2 gives the display form: "h:mm am|pm" when the AM/PM setting (pref_use_ampm) is on,
     * otherwise 24-hour "H:mm". Examples: "1:30 pm" mode 1 is "13:30"; "0:05" mode 2 with AM/PM
     * is "12:05 am". An hour past 23 stays "H:mm" in mode 2, so checkTime still drops it.
     */
    public static String formatTime(String time, int mode, Context context) {
        String t = time.trim().toLowerCase(Locale.US);
        boolean twelveHour = t.endsWith("am") || t.endsWith("pm");
        boolean pm = t.endsWith("pm");
        if (twelveHour) {
            t = t.substring(0, t.length() - 2).trim();
        }
        String[] parts = t.split(":");
        int h = Integer.parseInt(parts[0].trim());
        int m = Integer.parseInt(parts[1].trim());
        if (twelveHour) {
            h = h % 12 + (pm ? 12 : 0);
        }

        if (mode == 2 && h < 24 && PrefUtils.usesAP(context)) {
            int h12 = h % 12 == 0 ? 12 : h % 12;
            return h12 + ":" + twoDigits(m) + (h < 12 ? " am" : " pm");
        }
        return h + ":" + twoDigits(m);
    }

    /**
     * Milliseconds since midnight as 24-hour "H:mm", e.g. 48600000 gives "13:30".
     */
    public static String toTime(long msOfDay) {
        long minutes = msOfDay / 60000;
        return (minutes / 60) + ":" + twoDigits((int) (minutes % 60));
    }

    private static String twoDigits(int m) {
        return m < 10 ? "0" + m : String.valueOf(m);
    }

    /**
     * dp to pixels, see Config.getPx.
     */
    public static int getPx(int dp, Resources res) {
        return Config.getPx(dp, res);
    }

    public static Drawable getDrawable(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * A copy of the bitmap with its corners rounded by radiusPx; the corners are transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radiusPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setColor(0xff000000);
        canvas.drawRoundRect(new RectF(rect), radiusPx, radiusPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Height of the system status bar in pixels, 0 when the system does not report one.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The manifest's versionName, "v0" (the "never stored" value) if it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "v0";
        }
    }

    /**
     * True when the permission is already granted. Otherwise it asks for it and returns false;
     * the answer arrives in BaseActivity.onRequestPermissionsResult under requestCode, which then
     * runs the action.
     */
    public static boolean checkForPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * Makes the day widgets (WidgetProvider) rebuild their rows.
     */
    public static void updateWidget(Context context) {
        updateWidgets(context, WidgetProvider.class);
    }

    /**
     * Makes the task widgets (WidgetProviderTasks) rebuild their rows.
     */
    public static void updateWidgetT(Context context) {
        updateWidgets(context, WidgetProviderTasks.class);
    }

    /**
     * Sends the provider an ACTION_APPWIDGET_UPDATE broadcast with its widget ids (the providers'
     * onReceive needs an action) and tells the list views their data changed, so the
     * RemoteViewsFactory reloads from the database.
     */
    private static void updateWidgets(Context context, Class<?> provider) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
        Intent update = new Intent(context, provider);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(update);
        if (ids != null && ids.length > 0) {
            manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
        }
    }

    /**
     * Shows the current (or next) lesson's notification when "showNotification" is on (default
     * true), otherwise, or without any lesson, removes it.
     */
    public static void initNotify(Context context) {
        if (!PrefUtils.showNotification(context)) {
            NotificationPublisher.cancel(context);
            return;
        }
        DatabaseHelper dbh = new DatabaseHelper(context);
        if (dbh.hasEvents()) {
            Event cur = dbh.getCurrentEvent();
            NotificationPublisher.setUpNotification(context, cur,
                    dbh.getAllTasksByName(false, cur.getName()));
        } else {
            NotificationPublisher.cancel(context);
        }
        dbh.close();
    }

    /**
     * Sets the auto-mute alarm for the current (or next) lesson when auto mute is on.
     */
    public static void initMute(Context context) {
        if (!PrefUtils.autoMute(context)) {
            return;
        }
        DatabaseHelper dbh = new DatabaseHelper(context);
        if (dbh.hasEvents()) {
            AlarmHelper.createMute(context, dbh.getCurrentEvent());
        }
        dbh.close();
    }

    public static int[] convertIntegers(ArrayList<Integer> integers) {
        int[] ret = new int[integers.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = integers.get(i);
        }
        return ret;
    }

    /**
     * An independent copy with every field, id and date included.
     */
    public static Event copyEvent(Event e) {
        Event copy = new Event();
        copy.setId(e.getId());
        copy.setName(e.getName());
        copy.setShorterm(e.getShorterm());
        copy.setDays(e.getDays());
        copy.setTime(e.getTime());
        copy.setTime2(e.getTime2());
        copy.setPlace(e.getPlace());
        copy.setPerson(e.getPerson());
        copy.setInfo(e.getInfo());
        copy.setColor(e.getColor());
        copy.setWeek(e.getWeek());
        copy.setDate(e.getDate());
        copy.setRes(e.getRes());
        return copy;
    }

    /**
     * Sets the list's height to the sum of its rows and dividers, so it shows every row inside a
     * ScrollView.
     */
    public static void setListViewHeightBasedOnItems(ListView listView, Context context) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        if (adapter.getCount() > 1) {
            height += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        height += listView.getPaddingTop() + listView.getPaddingBottom();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * A task is current when it is due today or tomorrow (MyScheduleHelper.taskSoon).
     */
    public static boolean isTaskCurrent(Task task) {
        return MyScheduleHelper.taskSoon(task);
    }

    /**
     * The 1-based rotating week (A = 1, B = 2, ...) of the current calendar week when holiday
     * weeks do not count: weeks are counted from the week of the semester start
     * (pref_sem_start, "d.M.yyyy"), which is week 1, and a week whose school days all lie in
     * holidays (the holiday table, any time) keeps the previous label going. Returns 0 (no
     * change) without a semester start or before it.
     */
    public static int getNewCurrentWeek(Context context, int currentWeek, int weeks) {
        String semStart = PrefUtils.semStart(context);
        if (semStart == null || weeks < 1) {
            return 0;
        }
        String[] sem = semStart.split("\\.");
        Calendar week = Calendar.getInstance();
        week.set(Integer.parseInt(sem[2]), Integer.parseInt(sem[1]) - 1, Integer.parseInt(sem[0]),
                0, 0, 0);
        toWeekStart(week);
        Calendar thisWeek = Calendar.getInstance();
        thisWeek.set(Calendar.HOUR_OF_DAY, 0);
        thisWeek.set(Calendar.MINUTE, 0);
        thisWeek.set(Calendar.SECOND, 0);
        toWeekStart(thisWeek);
        if (week.after(thisWeek)) {
            return 0;
        }

        DatabaseHelper dbh = new DatabaseHelper(context);
        List<int[]> holidays = readHolidays(dbh);
        List<Integer> schoolDays = schoolDaysOfWeek(context, dbh);
        dbh.close();

        int schoolWeeks = 0;
        while (week.before(thisWeek) && !sameDay(week, thisWeek)) {
            if (!isHolidayWeek(week, holidays, schoolDays)) {
                schoolWeeks++;
            }
            week.add(Calendar.DATE, 7);
        }
        int newWeek = schoolWeeks % weeks + 1;
        Log.d(TAG, "getNewCurrentWeek " + currentWeek + " -> " + newWeek);
        return newWeek;
    }

    /**
     * Moves the calendar back to the first day of its week (locale's first day, as WEEK_OF_YEAR).
     */
    private static void toWeekStart(Calendar c) {
        int back = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        c.add(Calendar.DATE, -back);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return dayKey(a) == dayKey(b);
    }

    /**
     * yyyymmdd as an int, so dates compare as numbers.
     */
    private static int dayKey(Calendar c) {
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100
                + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * "dd.MM.yyyy" as yyyymmdd, -1 when it is not a date.
     */
    private static int dayKey(String date) {
        if (date == null) {
            return -1;
        }
        String[] d = date.split("\\.");
        if (d.length != 3) {
            return -1;
        }
        return Integer.parseInt(d[2].trim()) * 10000 + Integer.parseInt(d[1].trim()) * 100
                + Integer.parseInt(d[0].trim());
    }

    /**
     * Every stored holiday, past ones included, as {first day, last day} in yyyymmdd. A holiday
     * without an end date is one day long.
     */
    private static List<int[]> readHolidays(DatabaseHelper dbh) {
        List<int[]> ret = new ArrayList<>();
        Cursor c = dbh.getReadableDatabase().query(DatabaseHelper.TABLE_HOLIDAY,
                new String[]{"date1", "date2"}, null, null, null, null, null);
        while (c.moveToNext()) {
            int from = dayKey(c.getString(0));
            int to = dayKey(c.getString(1));
            if (from > 0) {
                ret.add(new int[]{from, to > 0 ? to : from});
            }
        }
        c.close();
        return ret;
    }

    /**
     * The used days (days table) as Calendar.DAY_OF_WEEK values; Monday to Friday when none are
     * stored.
     */
    private static List<Integer> schoolDaysOfWeek(Context context, DatabaseHelper dbh) {
        List<String> all = Arrays.asList(Config.formatDaysSA(
                context.getResources().getStringArray(R.array.all_days)));
        List<Integer> ret = new ArrayList<>();
        for (String name : dbh.getDayString(true)) {
            int dow = all.indexOf(name);
            if (dow >= Calendar.SUNDAY && dow <= Calendar.SATURDAY) {
                ret.add(dow);
            }
        }
        if (ret.isEmpty()) {
            ret.addAll(Arrays.asList(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                    Calendar.THURSDAY, Calendar.FRIDAY));
        }
        return ret;
    }

    /**
     * True when every school day of the week starting at weekStart lies in some holiday.
     */
    private static boolean isHolidayWeek(Calendar weekStart, List<int[]> holidays, List<Integer> schoolDays) {
        for (int dow : schoolDays) {
            Calendar day = (Calendar) weekStart.clone();
            day.add(Calendar.DATE, (dow - weekStart.getFirstDayOfWeek() + 7) % 7);
            int key = dayKey(day);
            boolean free = false;
            for (int[] h : holidays) {
                if (h[0] <= key && key <= h[1]) {
                    free = true;
                    break;
                }
            }
            if (!free) {
                return false;
            }
        }
        return true;
    }

    /**
     * Title, app name and version.
     */
    public static void showAbout(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.title_about)
                .setMessage(activity.getString(R.string.app_name) + " " + getVersionName(activity))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * The "updated to version" note. BaseActivity shows it once per new version, only after the
     * welcome is done, and then stores the version.
     */
    public static void showChangelog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(activity.getString(R.string.changelog_text, getVersionName(activity)))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Lists the support options; picking one starts its purchase (see SupportDialog).
     */
    public static void showSupportDialog(Activity activity) {
        new SupportDialog().show(activity.getFragmentManager(), "support");
    }

    /**
     * Lists the schedules (PrefUtils.getSchedules, "simpleSched" first, empty entries left out)
     * with the current one checked. Picking another one switches to it.
     */
    public static void showSchedDialog(final AppCompatActivity activity) {
        final ArrayList<String> names = new ArrayList<>();
        for (String s : PrefUtils.getSchedules(activity)) {
            if (s.trim().length() > 0 && !names.contains(s)) {
                names.add(s);
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sched_pick_t)
                .setSingleChoiceItems(names.toArray(new CharSequence[names.size()]),
                        names.indexOf(PrefUtils.getPrefCurrentSchedule(activity)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                switchSchedule(activity, names.get(which));
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks for a name, adds it to the schedules (PrefUtils.setPrefSchedule, unless it exists) and
     * switches to it. An empty name does nothing; '~' separates the stored names and is dropped.
     */
    public static void showAddSchedDialog(final AppCompatActivity activity) {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        FrameLayout box = new FrameLayout(activity);
        int pad = Config.getPx(20, activity.getResources());
        box.setPadding(pad, pad / 2, pad, 0);
        box.addView(input);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.sched_add_t)
                .setView(box)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().replace("~", "").trim();
                        if (name.length() == 0) {
                            return;
                        }
                        if (!Arrays.asList(PrefUtils.getSchedules(activity)).contains(name)) {
                            PrefUtils.setPrefSchedule(activity, name);
                        }
                        switchSchedule(activity, name);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Makes name the current schedule (its own database file), writes the used days into it,
     * refreshes widgets, notification and mute alarm, and recreates the activity so it shows the
     * new schedule. Nothing happens when name is already current.
     */
    private static void switchSchedule(AppCompatActivity activity, String name) {
        if (name.equals(PrefUtils.getPrefCurrentSchedule(activity))) {
            return;
        }
        PrefUtils.setPrefCurrentSchedule(activity, name);
        if (BaseActivity.schedule != null) {
            BaseActivity.schedule.setText(name);
        }
        BaseActivity.setDays(activity);
        updateWidget(activity);
        updateWidgetT(activity);
        initNotify(activity);
        initMute(activity);
        activity.recreate();
    }

    /**
     * The support options (R.array.support_options). Option i buys the product
     * "simple_schedule" + ids[i] through BaseActivity.getIabHelper(); BaseActivity consumes owned
     * ones at start, so they can be bought again.
     */
    public static class SupportDialog extends DialogFragment {

        /**
         * Product id suffixes, in the order of R.array.support_options.
         */
        public static final String[] ids = {"1", "2", "3"};

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.navdrawer_item_support)
                    .setItems(R.array.support_options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            buy(getActivity(), ids[which]);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }

        private static void buy(Activity activity, String id) {
            final Context app = activity.getApplicationContext();
            IabHelper helper = ((BaseActivity) activity).getIabHelper();
            try {
                helper.launchPurchaseFlow(activity, "simple_schedule" + id, RC_PURCHASE,
                        new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                if (result.isSuccess()) {
                                    Toast.makeText(app, R.string.support_thanks, Toast.LENGTH_LONG).show();
                                } else {
                                    Log.d(TAG, "Purchase not completed: " + result);
                                }
                            }
                        });
            } catch (IllegalStateException e) {
                // Billing setup has not finished (or failed); nothing is bought.
                Log.d(TAG, "Billing not ready: " + e.getMessage());
            }
        }
    }
}
