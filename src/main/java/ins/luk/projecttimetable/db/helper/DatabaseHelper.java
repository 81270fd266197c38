/*
 * Stores a timetable in SQLite and turns its rows into Event, Task, Exam, Holiday and Attendance
 * objects, with sorting and "what is on now" logic on top. A weekly event lives in two rows: its
 * descriptive fields in the events table, and its day, start and end in the time table, joined by
 * event_id; date-bound events reuse the time table with event_id set to 10000 plus their s_events
 * id. Readers fetch ids first, build each object with a per-id lookup, then sort in memory by the
 * weekday's position in the days list and by hour and minute split from "HH:MM" strings, passing
 * times through HelpUtils.formatTime when PrefUtils.usesAP is true. Readable and writable handles
 * are cached in fields and reopened when closed, and onUpgrade points both caches at the database
 * being upgraded so the ordinary read and create methods can copy data across the rebuild. Event,
 * task, exam and holiday writes clear the drive-sent preference flag.
 */
package ins.luk.projecttimetable.db.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.model.Attendance;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Exam;
import ins.luk.projecttimetable.db.model.Holiday;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.db.share.DatabaseDump;
import ins.luk.projecttimetable.db.share.DatabaseImport;
import ins.luk.projecttimetable.db.share.ShareActivity;
import ins.luk.projecttimetable.utils.Config;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * One instance works on one schedule's database file, chosen at construction; the days list and
 * context captured then are used by every comparator and by the orderDay values written to the
 * time table.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG = "DatabaseHelper";

    /**
     * The constructor does not pass this name to SQLiteOpenHelper; it names the file after
     * PrefUtils.getPrefCurrentSchedule instead.
     */
    public static final String DATABASE_NAME = "simpleSched";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates every table
     * and re-inserts whatever it managed to read first; exams are carried over only when the
     * stored version was above 12.
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * Day names from the all_days resource after Config.formatDaysSA. A day's position in this
     * list is what gets stored as orderDay and what the comparators sort by, and indexOf yields -1
     * for a name that is not in the list.
     */
    private final List<String> days;

    /**
     * Needed for the preference reads and writes and for HelpUtils.formatTime inside the
     * comparators.
     */
    private Context mContext;

    /**
     * Column names shared by the CREATE statements, the ContentValues writes and the cursor reads,
     * so renaming one here changes all three together.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_SHORTERM = "shortterm";
    private static final String KEY_PLACE = "place";
    private static final String KEY_PERS = "person";
    private static final String KEY_INFO = "info";
    private static final String KEY_COLOR = "color";
    private static final String KEY_WEEK = "week";

    private static final String KEY_DATE = "date";
    private static final String KEY_RES = "res";

    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_DAY = "day";
    private static final String KEY_TIME = "time";
    /**
     * The column is named duration but holds a clock string that the code splits on ":" into hour
     * and minute; getCurrentEvent and the next-event methods read it as the event's end.
     */
    private static final String KEY_TIME2 = "duration";
    /**
     * Stores the day's position in days at write time; getCurrentEvent orders time rows by it and
     * getEventByDay filters on it.
     */
    private static final String KEY_ORDER_DAY = "orderDay";

    private static final String KEY_DATE1 = "date1";
    private static final String KEY_DATE2 = "date2";
    /**
     * This holiday column is written as 0 by both createHoliday and update_holiday_byID.
     */
    private static final String KEY_TASK_ID = "task";

    private static final String KEY_EVENT = "event";
    private static final String KEY_IS_DONE = "isdone";
    private static final String KEY_TITLE = "title";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PRIO = "priority";

    private static final String KEY_DAY_SHORT = "day_short";
    private static final String KEY_DAY_I = "day_i";
    private static final String KEY_USED_DAY = "used_day";

    private static final String KEY_GRADE = "grade";

    /**
     * Table names; the public ones are visible to other classes, the private ones only here.
     */
    public static final String TABLE_EVENTS = "events";
    public static final String TABLE_S_EVENTS = "s_events";
    private static final String TABLE_TIME = "time";
    public static final String TABLE_TASKS = "tasks";
    private static final String TABLE_DAYS = "days";
    public static final String TABLE_EXAMS = "exams";
    public static final String TABLE_HOLIDAY = "holiday";
    private static final String TABLE_ATTENDANCE = "attendance";

    /**
     * Column order here matches EVENT_KEYS further down. Weekly events carry a res integer that
     * the s_events table lacks.
     */
    private static final String CREATE_TABLE_EVENTS = "CREATE TABLE "
            + TABLE_EVENTS + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
            + KEY_NAME + " TEXT, " + KEY_SHORTERM + " TEXT, " + KEY_PLACE + " TEXT, "
            + KEY_PERS + " TEXT, " + KEY_INFO + " TEXT, " + KEY_COLOR + " TEXT, " + KEY_WEEK + " INTEGER, "
            + KEY_DATE + " TEXT, " + KEY_RES + " INTEGER );";

    /**
     * Same columns as events minus res, used for events tied to a calendar date.
     */
    private static final String CREATE_TABLE_S_EVENTS = "CREATE TABLE "
            + TABLE_S_EVENTS + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
            + KEY_NAME + " TEXT, " + KEY_SHORTERM + " TEXT, " + KEY_PLACE + " TEXT, "
            + KEY_PERS + " TEXT, " + KEY_INFO + " TEXT, " + KEY_COLOR + " TEXT, " + KEY_WEEK + " INTEGER, "
            + KEY_DATE + " TEXT );";

    /**
     * A task refers to its event by name text, not by id, so re-inserting events with new ids
     * leaves tasks attached.
     */
    private static final String CREATE_TABLE_TASKS = "CREATE TABLE "
            + TABLE_TASKS + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
            + KEY_EVENT + " TEXT, " + KEY_IS_DONE + " INTEGER, " + KEY_TITLE + " TEXT, "
            + KEY_DATE + " TEXT, " + KEY_TIME + " TEXT, " + KEY_PLACE + " TEXT, "
            + KEY_TYPE + " TEXT, " + KEY_INFO + " TEXT, " + KEY_PRIO + " INTEGER );";

    /**
     * One row per event: an event_id below 10000 points into events, while 10000 plus an s_events
     * id points at a date event.
     */
    private static final String CREATE_TABLE_TIME = "CREATE TABLE " + TABLE_TIME
            + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
            + KEY_EVENT_ID + " INTEGER, " + KEY_DAY + " TEXT, " + KEY_TIME + " TEXT, "
            + KEY_TIME2 + " TEXT, " + KEY_ORDER_DAY + " INTEGER );";

    /**
     * date1 and date2 are later split on "." as day, month and year by getAllHolidays and its
     * comparator.
     */
    private static final String CREATE_TABLE_HOLIDAY = "CREATE TABLE " + TABLE_HOLIDAY
            + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
            + KEY_NAME + " TEXT, " + KEY_DATE1 + " TEXT, " + KEY_DATE2 + " TEXT, "
            + KEY_TASK_ID + " INTEGER );";

    /**
     * The getDay methods read this table without ORDER BY, so they return rows in storage order.
     */
    private static final String CREATE_TABLE_DAYS = "CREATE TABLE " + TABLE_DAYS
            + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
            + KEY_DAY + " TEXT, " + KEY_DAY_SHORT + " TEXT, "
            + KEY_DAY_I + " INTEGER, " + KEY_USED_DAY + " TEXT );";

    /**
     * Same shape as the tasks table except that grade replaces type and priority.
     */
    private static final String CREATE_TABLE_EXAMS = "CREATE TABLE "
            + TABLE_EXAMS + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
            + KEY_EVENT + " TEXT, " + KEY_IS_DONE + " INTEGER, " + KEY_TITLE + " TEXT, "
            + KEY_DATE + " TEXT, " + KEY_TIME + " TEXT, " + KEY_PLACE + " TEXT, "
            + KEY_GRADE + " INTEGER, " + KEY_INFO + " TEXT );";

    /**
     * event_id here is matched against an event id in getAllAtts.
     */
    private static final String CREATE_TABLE_ATTENDANCE = "CREATE TABLE " + TABLE_ATTENDANCE
            + " (" + KEY_ID + " INTEGER PRIMARY KEY autoincrement, "
            + KEY_EVENT_ID + " INTEGER, " + KEY_DATE + " TEXT, " + KEY_INFO + " TEXT );";

    public DatabaseHelper(Context context) {
        // The schedule preference chooses the file name once; reaching a different schedule's
        // database needs a new helper instance.
        super(context, PrefUtils.getPrefCurrentSchedule(context), null, DATABASE_VERSION);

        // Arrays.asList gives a fixed-size list over the array; the code here only calls indexOf
        // on it.
        days = Arrays.asList(Config.formatDaysSA(context.getResources().getStringArray(R.array.all_days)));
        mContext = context;
    }

    //--Funktionen für die Tabellen--/
    // Create tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates all eight tables; onUpgrade and deleteAll reuse this after dropping them.
        db.execSQL(CREATE_TABLE_EVENTS);
        db.execSQL(CREATE_TABLE_S_EVENTS);
        db.execSQL(CREATE_TABLE_TASKS);
        db.execSQL(CREATE_TABLE_TIME);
        db.execSQL(CREATE_TABLE_HOLIDAY);
        db.execSQL(CREATE_TABLE_DAYS);
        db.execSQL(CREATE_TABLE_EXAMS);
        db.execSQL(CREATE_TABLE_ATTENDANCE);
    }

    /**
     * Cached handles returned by the two overrides below. A handle closed elsewhere, as createDays
     * and the getDay methods do, fails the isOpen check and is replaced on the next call.
     */
    private SQLiteDatabase dbR;
    private SQLiteDatabase dbW;

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Returning the open cached handle lets the many nested per-id lookups share one handle
        // instead of asking the base helper each time.
        if (dbR != null && dbR.isOpen()) {
            return dbR;
        } else {
            dbR = super.getReadableDatabase();
            return dbR;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Same caching scheme for the writable handle.
        if (dbW != null && dbW.isOpen()) {
            return dbW;
        } else {
            dbW = super.getWritableDatabase();
            return dbW;
        }
    }

    // Upgrade tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // While the helper is still opening, calling super.getReadableDatabase from here would
        // throw for recursive access, so both caches are set to the open db and every read and
        // create below runs on it.
        dbR = db;
        dbW = db;

        // All data is read into memory before any table is dropped. Only open tasks (isdone 0),
        // date events that have a date, and holidays that pass getAllHolidays' end-date filter
        // come back; attendance and days rows are not read, so they do not survive the rebuild.
        ArrayList<Event> events = getAllEvents();
        ArrayList<Event> s_events = getAllDateEvents();
        ArrayList<Task> tasks = getAllTasks(false);
        ArrayList<Exam> exams = new ArrayList<Exam>();
        // Exams are read only when the stored version is above 12; for older versions the list
        // stays empty and nothing is restored.
        if (oldVersion > 12) exams = getAllExams();
        ArrayList<Holiday> holidays = getAllHolidays();

        // Every table is dropped before onCreate builds them again with the current schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_S_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOLIDAY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DAYS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTENDANCE);

        onCreate(db);

        // Re-insertion goes through the normal create methods, which assign new autoincrement ids
        // and rebuild each time row, including the offset for date events; createEvent and
        // createS_Event skip any entry whose isValid is false.
        for (Event e : events) {
            createEvent(e);
        }

        for (Event s : s_events) {
            createS_Event(s);
        }
        for (Task t : tasks) {
            createTask(t);
        }

        // The list is empty rather than null when the old version was 12 or lower, so this loop
        // then inserts nothing.
        if (oldVersion > 12 && exams != null) {
            for (Exam ex : exams) {
                createExam(ex);
            }
        }

        for (Holiday ho : holidays) {
            createHoliday(ho);
        }
    }

    /**
     * True only when a row with this id exists in events and its name is neither null nor an empty
     * string.
     */
    public boolean isValidEventID(long id) {
        SQLiteDatabase db = getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE "
                + KEY_ID + " = " + id;
        Cursor c = db.rawQuery(selectQuery, null);
        String name = null;

        if (c.moveToFirst()) {
            name = c.getString(c.getColumnIndex(KEY_NAME));
        }
        return (name != null && !name.equals(""));
    }

    /**
     * tableName is concatenated into the query; the result is whether any row of that table has
     * this id.
     */
    public boolean checkIsGiven(String tableName, long id) {
        SQLiteDatabase sqldb = this.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + tableName + " WHERE " + KEY_ID + " = " + id;
        Cursor cursor = sqldb.rawQuery(selectQuery, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        } else {
            cursor.close();
            return true;
        }
    }

    // Create
    public long createEvent(Event e) {
        // An invalid event returns 0 with nothing written, and autoincrement ids start at 1, so 0
        // never collides with a real id.
        if (!e.isValid()) return 0;

        // Marks the schedule data as changed by clearing the drive-sent preference flag.
        PrefUtils.setDriveSent(mContext, false);
        long e_id = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, e.getName());
        values.put(KEY_SHORTERM, e.getShorterm());
        values.put(KEY_PLACE, e.getPlace());
        values.put(KEY_PERS, e.getPerson());
        values.put(KEY_INFO, e.getInfo());
        values.put(KEY_COLOR, e.getColor());
        values.put(KEY_WEEK, e.getWeek());
        values.put(KEY_DATE, e.getDate());
        values.put(KEY_RES, e.getRes());

        // The events row goes in first because its new id is the key that the time row below
        // stores as event_id.
        e_id = db.insert(TABLE_EVENTS, null, values);

        ContentValues v = new ContentValues();
        v.put(KEY_EVENT_ID, e_id);
        v.put(KEY_DAY, e.getDays());
        v.put(KEY_TIME, e.getTime());
        v.put(KEY_TIME2, e.getTime2());
        // orderDay is the day's position in days, or -1 if the day string is not in that list.
        v.put(KEY_ORDER_DAY, days.indexOf(e.getDays()));
        db.insert(TABLE_TIME, null, v);

        return e_id;
    }

    // Read
    public Event getEvent(long e_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE "
                + KEY_ID + " = " + e_id;
        String selectQueryTime = "SELECT * FROM " + TABLE_TIME + " WHERE "
                + KEY_EVENT_ID + " = " + e_id;

        Cursor c = db.rawQuery(selectQuery, null);

        Event e = new Event();

        if (c.moveToFirst()) {
            e.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            e.setName((c.getString(c.getColumnIndex(KEY_NAME))));
            e.setShorterm(c.getString(c.getColumnIndex(KEY_SHORTERM)));
            e.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
            e.setPerson(c.getString(c.getColumnIndex(KEY_PERS)));
            e.setInfo(c.getString(c.getColumnIndex(KEY_INFO)));
            e.setColor(c.getString(c.getColumnIndex(KEY_COLOR)));
            e.setWeek(c.getInt(c.getColumnIndex(KEY_WEEK)));
            e.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
            e.setRes(c.getInt(c.getColumnIndex(KEY_RES)));

            // The time query runs only after the events row is found, so a time row with no events
            // row behind it never produces data.
            Cursor c2 = db.rawQuery(selectQueryTime, null);
            if (c2.moveToFirst()) {
                e.setDays(c2.getString(c2.getColumnIndex(KEY_DAY)));
                e.setTime(c2.getString(c2.getColumnIndex(KEY_TIME)));
                e.setTime2(c2.getString(c2.getColumnIndex(KEY_TIME2)));
            }
            c2.close();
        }

        c.close();

        return e;
    }

    /**
     * Package-private. Same lookup as getEvent(long), but the events row must also match week, and
     * the date column is not copied; with no match the Event keeps its constructor defaults, which
     * getEventByDay relies on to drop it.
     */
    Event getEvent(long e_id, int week) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE "
                + KEY_ID + " = " + e_id + " AND " + KEY_WEEK + " = " + week;
        String selectQueryTime = "SELECT * FROM " + TABLE_TIME + " WHERE "
                + KEY_EVENT_ID + " = " + e_id;

        Cursor c = db.rawQuery(selectQuery, null);

        Event e = new Event();

        if (c.moveToFirst()) {
            e.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            e.setName(c.getString(c.getColumnIndex(KEY_NAME)));
            e.setShorterm(c.getString(c.getColumnIndex(KEY_SHORTERM)));
            e.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
            e.setPerson(c.getString(c.getColumnIndex(KEY_PERS)));
            e.setInfo(c.getString(c.getColumnIndex(KEY_INFO)));
            e.setColor(c.getString(c.getColumnIndex(KEY_COLOR)));
            e.setWeek(c.getInt(c.getColumnIndex(KEY_WEEK)));
            e.setRes(c.getInt(c.getColumnIndex(KEY_RES)));

            Cursor c2 = db.rawQuery(selectQueryTime, null);
            if (c2.moveToFirst()) {
                e.setDays(c2.getString(c2.getColumnIndex(KEY_DAY)));
                e.setTime(c2.getString(c2.getColumnIndex(KEY_TIME)));
                e.setTime2(c2.getString(c2.getColumnIndex(KEY_TIME2)));
            }
            c2.close();
        }

        c.close();

        return e;
    }

    /**
     * The name is bound as a query argument and the first matching events row wins; week and date
     * are not copied.
     */
    public Event getEventByName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE "
                + KEY_NAME + " = ?";
        String selectQueryTime;

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        Event e = new Event();

        if (c.moveToFirst()) {
            e.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            e.setName(c.getString(c.getColumnIndex(KEY_NAME)));
            e.setShorterm(c.getString(c.getColumnIndex(KEY_SHORTERM)));
            e.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
            e.setPerson(c.getString(c.getColumnIndex(KEY_PERS)));
            e.setInfo(c.getString(c.getColumnIndex(KEY_INFO)));
            e.setColor(c.getString(c.getColumnIndex(KEY_COLOR)));
            e.setRes(c.getInt(c.getColumnIndex(KEY_RES)));
        }

        // The time lookup uses whatever id the Event holds, so it runs even when no events row
        // matched the name.
        selectQueryTime = "SELECT * FROM " + TABLE_TIME + " WHERE "
                + KEY_EVENT_ID + " = " + e.getId();
        c = db.rawQuery(selectQueryTime, null);
        if (c.moveToFirst()) {
            e.setDays(c.getString(c.getColumnIndex(KEY_DAY)));
            e.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
            e.setTime2(c.getString(c.getColumnIndex(KEY_TIME2)));
        }

        c.close();

        return e;
    }

    /**
     * Collects events whose time row has orderDay equal to day, loading each with the week filter,
     * so events of other weeks fall out through the null-time check below.
     */
    public ArrayList<Event> getEventByDay(int day, int week) {
        SQLiteDatabase db = this.getReadableDatabase();

        // SQL orders by the start string; the comparator below then re-sorts by the hour alone.
        String selectQuery = "SELECT * FROM " + TABLE_TIME + " WHERE " + KEY_ORDER_DAY
                + " = " + day + " ORDER BY " + KEY_TIME;

        Cursor c = db.rawQuery(selectQuery, null);

        ArrayList<Event> events = new ArrayList<Event>();

        if (c.moveToFirst()) {
            do {
                Event e = getEvent(c.getLong(c.getColumnIndex(KEY_EVENT_ID)), week);
                // getEvent with a week keeps constructor defaults when the events row belongs to
                // another week or is missing, and such entries are skipped here.
                if (e.getTime() != null) events.add(e);
            } while (c.moveToNext());
        }

        // Sorting is skipped for zero or one entries.
        if (events.size() > 1) {
            Collections.sort(events, new Comparator<Event>() {
                @Override
                public int compare(Event e1, Event e2) {
                    // A null entry compares as smaller whichever side it is on.
                    if ((e1 == null || e2 == null)) {
                        return -1;
                    } else {
                        String e1t, e2t;
                        if (PrefUtils.usesAP(mContext)) {
                            e1t = HelpUtils.formatTime(e1.getTime(), 1, mContext);
                        } else e1t = e1.getTime();
                        if (PrefUtils.usesAP(mContext)) {
                            e2t = HelpUtils.formatTime(e2.getTime(), 1, mContext);
                        } else e2t = e2.getTime();
                        String[] s1 = e1t.split(":");
                        String[] s2 = e2t.split(":");
                        // Only the hour part is compared and equal hours return 0;
                        // Collections.sort is stable, so 09:15 and 09:45 keep the start-string
                        // order the query gave them.
                        if (s1[0].equals(s2[0])) {
                            return 0;
                        } else {
                            // Hours are parsed as integers, so "9" and "10" order as 9 before 10
                            // even though the strings differ in length.
                            return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                                    ? 1 : -1;
                        }
                    }
                }
            });
        }

        c.close();

        return events;
    }

    /**
     * Loads every events row with this name through getEvent, so each result carries its day and
     * times, then sorts by day position, hour and minute.
     */
    public ArrayList<Event> getAllEventsByName(final String name) {
        ArrayList<Event> events = new ArrayList<Event>();

        String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE "
                + KEY_NAME + " = ?";

        // The name is bound as an argument, so quotes in it need no escaping.
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(name)});

        if (c.moveToFirst()) {
            do {
                events.add(getEvent(c.getLong(c.getColumnIndex(KEY_ID))));
            } while (c.moveToNext());
        }

        if (events.size() > 1) {
            Collections.sort(events, new Comparator<Event>() {
                public int compare(Event e1, Event e2) {
                    // Day order is the day name's position in days; a name missing from the list
                    // gets -1 and sorts before every known day.
                    int d1 = days.indexOf(e1.getDays());
                    int d2 = days.indexOf(e2.getDays());
                    String e1t, e2t;
                    if (PrefUtils.usesAP(mContext)) {
                        e1t = HelpUtils.formatTime(e1.getTime(), 1, mContext);
                    } else e1t = e1.getTime();
                    if (PrefUtils.usesAP(mContext)) {
                        e2t = HelpUtils.formatTime(e2.getTime(), 1, mContext);
                    } else e2t = e2.getTime();
                    String[] s1 = e1t.split(":");
                    String[] s2 = e2t.split(":");
                    // Days decide first, then hour, then minute: on the same day, 10:30 against
                    // 10:05 ties on hour "10" and is settled by minutes 30 against 05, so 10:05
                    // comes first.
                    if (d1 != d2) {
                        return (d1 >= d2) ? 1 : -1;
                    } else {
                        if (!s1[0].equals(s2[0])) {
                            return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                                    ? 1 : -1;
                        } else {
                            if (!s1[1].equals(s2[1])) {
                                return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                                        ? 1 : -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                }
            });
        }
        c.close();

        return events;
    }

    /**
     * Same as getAllEventsByName but limited to rows whose week column equals week.
     */
    public ArrayList<Event> getAllEventsByNameW(final String name, final int week) {
        ArrayList<Event> events = new ArrayList<Event>();

        // The name is bound as an argument while the int week is concatenated into the query.
        String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE "
                + KEY_NAME + " = ?" + " AND " + KEY_WEEK + " = " + week;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, new String[]{String.valueOf(name)});

        if (c.moveToFirst()) {
            do {
                events.add(getEvent(c.getLong(c.getColumnIndex(KEY_ID))));
            } while (c.moveToNext());
        }

        if (events.size() > 1) {
            Collections.sort(events, new Comparator<Event>() {
                public int compare(Event e1, Event e2) {
                    int d1 = days.indexOf(e1.getDays());
                    int d2 = days.indexOf(e2.getDays());
                    String e1t, e2t;
                    if (PrefUtils.usesAP(mContext)) {
                        e1t = HelpUtils.formatTime(e1.getTime(), 1, mContext);
                    } else e1t = e1.getTime();
                    if (PrefUtils.usesAP(mContext)) {
                        e2t = HelpUtils.formatTime(e2.getTime(), 1, mContext);
                    } else e2t = e2.getTime();
                    String[] s1 = e1t.split(":");
                    String[] s2 = e2t.split(":");
                    if (d1 != d2) {
                        return (d1 >= d2) ? 1 : -1;
                    } else {
                        if (!s1[0].equals(s2[0])) {
                            return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                                    ? 1 : -1;
                        } else {
                            if (!s1[1].equals(s2[1])) {
                                return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                                        ? 1 : -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                }
            });
        }
        c.close();

        return events;
    }

    /**
     * True only when both the time table and the events table hold at least one row; a lone date
     * event fills time but not events and gives false.
     */
    public boolean hasEvents() {
        SQLiteDatabase db = this.getReadableDatabase();
        final String TIME_SELECT_query = "SELECT * FROM " + TABLE_TIME;
        final String EVENTS_SELECT_query = "SELECT * FROM " + TABLE_EVENTS;
        Cursor c = db.rawQuery(TIME_SELECT_query, null);
        Cursor c2 = db.rawQuery(EVENTS_SELECT_query, null);
        boolean hasRows = (c.getCount() > 0 && c2.getCount() > 0);
        c.close();
        c2.close();
        return hasRows;
    }

    /**
     * The default zone is captured once when the class loads and shared by all the Calendar work
     * below.
     */
    private static final TimeZone tz = TimeZone.getDefault();
    /**
     * Last result stored by setNextCurr or getNextCurrForReceiver and read back by getNextCurr;
     * null until one of them sets it.
     */
    private Event nextCurr;

    /**
     * Returns the weekly event whose end falls soonest after now within this week, scanning time
     * rows in orderDay order. Time rows of date events (event_id 10000 + id) and events that
     * carry a date are passed over. With no time rows at all, an empty Event is returned.
     */
    public Event getCurrentEvent() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_TIME + " ORDER BY " + KEY_ORDER_DAY + " ASC";
        Cursor c = db.rawQuery(selectQuery, null);

        // event is rewritten for each row and cur holds the best end found so far; both keep the
        // current date and only have day, hour and minute replaced.
        Calendar now = Calendar.getInstance(tz);
        Calendar event = Calendar.getInstance(tz);
        Calendar cur = Calendar.getInstance(tz);
        Event e = new Event();
        // first means no candidate has been taken yet; overwrite is raised when a later candidate
        // ends before cur and lowered once it has been applied.
        boolean overwrite = false, first = true;

        boolean hasEvent = false;

        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                if (c.getLong(c.getColumnIndex(KEY_EVENT_ID)) < 10000) {
                    long ev = c.getLong(c.getColumnIndex(KEY_EVENT_ID));
                    // The stored end passes through formatTime with mode 1 whatever the usesAP
                    // preference says, then splits into hour and minute.
                    String end = HelpUtils.formatTime(c.getString(c.getColumnIndex(KEY_TIME2)), 1, mContext);
                    String[] t = end.split(":");
                    // The day's position in days is set directly as the Calendar.DAY_OF_WEEK
                    // value.
                    event.set(Calendar.DAY_OF_WEEK, days.indexOf(c.getString(c.getColumnIndex(KEY_DAY))));
                    event.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
                    event.set(Calendar.MINUTE, Integer.parseInt(t[1]));
                    // The event is loaded once here only to read its date, and loaded again below
                    // if it becomes the pick.
                    String d = getEvent(ev).getDate();
                    if (d == null) {
                        // The first row with DateHelper.before(now, event) fills cur; each later
                        // such row replaces it only when DateHelper.before(event, cur) holds, so
                        // the kept row is the qualifying end that DateHelper ranks earliest.
                        if (DateHelper.before(now, event)) {
                            if (first) {
                                e = getEvent(ev);
                                setCals(cur, event);
                                first = false;
                                hasEvent = true;
                            }
                            if (DateHelper.before(event, cur)) overwrite = true;
                        }
                        if (overwrite) {
                            e = getEvent(ev);
                            hasEvent = true;
                            setCals(cur, event);
                            overwrite = false;
                        }
                    }
                }
                // The loop counts rows rather than testing moveToNext, so the cursor has to be
                // advanced here even for skipped rows.
                c.moveToNext();
            }
        }

        // No upcoming event this week: fall back to the earliest one of the first day
        if (c.getCount() > 0 && !hasEvent) {
            c.moveToFirst();
            // Time rows of date events (event_id 10000 + id) are passed over here too.
            while (c.getLong(c.getColumnIndex(KEY_EVENT_ID)) >= 10000 && !c.isLast()) c.moveToNext();
            // If every time row belongs to a date event, the skip loop stops on the last row and
            // that row is used here anyway.
            String end = HelpUtils.formatTime(c.getString(c.getColumnIndex(KEY_TIME2)), 1, mContext);
            String[] t = end.split(":");
            // d is the orderDay of the first day; the scan below stops at the first row of another
            // day, which is enough because the query sorted rows by orderDay.
            int d = c.getInt(c.getColumnIndex(KEY_ORDER_DAY));

            Calendar eventReturn = Calendar.getInstance(tz);

            eventReturn.set(Calendar.DAY_OF_WEEK, days.indexOf(c.getString(c.getColumnIndex(KEY_DAY))));
            eventReturn.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
            eventReturn.set(Calendar.MINUTE, Integer.parseInt(t[1]));

            long ev = c.getLong(c.getColumnIndex(KEY_EVENT_ID));

            e = getEvent(ev);

            // Keeps the row with the earliest end on that day, comparing hours first and minutes
            // on equal hours; a row with the same hour and minute does not replace the current
            // pick.
            while (c.moveToNext()) {
                if (c.getLong(c.getColumnIndex(KEY_EVENT_ID)) >= 10000) continue;
                // The stored orderDay is compared with the day's position recomputed from days.
                if (d == days.indexOf(c.getString(c.getColumnIndex(KEY_DAY)))) {
                    t = HelpUtils.formatTime(c.getString(c.getColumnIndex(KEY_TIME2)), 1, mContext).split(":");
                    ev = c.getLong(c.getColumnIndex(KEY_EVENT_ID));
                    if (Integer.parseInt(t[0]) < eventReturn.get(Calendar.HOUR_OF_DAY)) {
                        eventReturn.set(Calendar.DAY_OF_WEEK, days.indexOf(c.getString(c.getColumnIndex(KEY_DAY))));
                        eventReturn.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
                        eventReturn.set(Calendar.MINUTE, Integer.parseInt(t[1]));
                        e = getEvent(ev);
                    } else if (Integer.parseInt(t[0]) == eventReturn.get(Calendar.HOUR_OF_DAY) &&
                            Integer.parseInt(t[1]) < eventReturn.get(Calendar.MINUTE)) {
                        eventReturn.set(Calendar.DAY_OF_WEEK, days.indexOf(c.getString(c.getColumnIndex(KEY_DAY))));
                        eventReturn.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
                        eventReturn.set(Calendar.MINUTE, Integer.parseInt(t[1]));
                        e = getEvent(ev);
                    }
                } else break;
            }
        }

        c.close();

        // The follow-up event is refreshed only when more than one event exists; otherwise
        // nextCurr keeps its earlier value.
        if (getAllEvents().size() > 1) {
            setNextCurr(e);
        }

        return e;
    }

    /**
     * Package-private. Looks for the event whose end comes soonest after curr's end and stores it
     * in nextCurr; if no end qualifies, temp still holds the first event from getAllEvents, so the
     * result wraps to the earliest event in day-and-start order. A null curr, or one without an
     * end, leaves nextCurr unchanged.
     */
    void setNextCurr(Event curr) {
        Calendar c = Calendar.getInstance(tz), b = Calendar.getInstance(tz);
        boolean first = true;

        Event temp = null;

        if (curr != null && curr.getTime2() != null) {
            // curr's end always goes through formatTime, while the other events' ends go through
            // it only when usesAP is true.
            String[] t = HelpUtils.formatTime(curr.getTime2(), 1, mContext).split(":");

            c.set(Calendar.DAY_OF_WEEK, days.indexOf(curr.getDays()));
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(t[1]));

            Calendar e = Calendar.getInstance(tz);

            for (Event ev : getAllEvents()) {
                // The first event in sorted order is kept as the fallback result.
                if (temp == null) temp = ev;
                String nt = PrefUtils.usesAP(mContext) ? HelpUtils.formatTime(ev.getTime2(), 1, mContext) : ev.getTime2();
                String[] s = nt.split(":");
                e.set(Calendar.DAY_OF_WEEK, days.indexOf(ev.getDays()));
                e.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s[0]));
                e.set(Calendar.MINUTE, Integer.parseInt(s[1]));

                // c holds curr's end; an event counts only if DateHelper.before(c, e) holds, and
                // among those b tracks the earliest end seen so far.
                if (DateHelper.before(c, e)) {
                    if (first) {
                        temp = ev;
                        setCals(b, e);
                        first = false;
                        // The first qualifying event only seeds b; continue skips comparing e with
                        // b, which are now equal.
                        continue;
                    }
                    if (DateHelper.before(e, b)) {
                        temp = ev;
                        setCals(b, e);
                    }
                }
            }

            nextCurr = temp;
        }
    }

    /**
     * Copies only day of week, hour and minute from b into a, so the year, week, seconds and
     * milliseconds of a stay as they were when it was created.
     */
    private void setCals(Calendar a, Calendar b) {
        a.set(Calendar.DAY_OF_WEEK, b.get(Calendar.DAY_OF_WEEK));
        a.set(Calendar.HOUR_OF_DAY, b.get(Calendar.HOUR_OF_DAY));
        a.set(Calendar.MINUTE, b.get(Calendar.MINUTE));
    }

    /**
     * Returns the stored value without recomputing; getCurrentEvent or getNextCurrForReceiver must
     * run first to refresh it.
     */
    public Event getNextCurr() {
        return this.nextCurr;
    }

    /**
     * curr must be non-null and have an end time. Returns null when fewer than two events exist.
     * Otherwise the other event whose end comes soonest after curr's end within the week, or an
     * empty Event when none ends later. The result is also stored in nextCurr.
     */
    public Event getNextCurrForReceiver(Event curr) {
        Calendar c = Calendar.getInstance(tz), b = Calendar.getInstance(tz);
        boolean first = true;
        Event temp = new Event();
        String[] t = HelpUtils.formatTime(curr.getTime2(), 1, mContext).split(":");

        c.set(Calendar.DAY_OF_WEEK, days.indexOf(curr.getDays()));
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(t[1]));

        Calendar e = Calendar.getInstance(tz);
        ArrayList<Event> all = getAllEvents();
        if (all.size() < 2) {
            return null;
        } else {
            for (Event ev : all) {
                Log.e("DBH", curr.getDays() + " == " + ev.getDays() + " " + ev.getName());
                // Events are compared by id, so curr never becomes its own successor.
                if (curr.getId() != ev.getId()) {
                    String nt = PrefUtils.usesAP(mContext) ? HelpUtils.formatTime(ev.getTime2(), 1, mContext) : ev.getTime2();
                    String[] s = nt.split(":");
                    e.set(Calendar.DAY_OF_WEEK, days.indexOf(ev.getDays()));
                    e.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s[0]));
                    e.set(Calendar.MINUTE, Integer.parseInt(s[1]));

                    // One condition covers both cases: the first later event is taken outright and
                    // any further one only if it ends before b; with curr ending at 10:00 and ends
                    // of 12:00 then 11:00 visited on the same day, 12:00 is taken first and 11:00
                    // then replaces it.
                    if (DateHelper.before(c, e) && (first || DateHelper.before(e, b))) {
                        first = false;
                        temp = ev;
                        Log.e("DBH", "setNextREC to " + ev.getName());
                        setCals(b, e);
                    }
                }
            }

            nextCurr = temp;
            return nextCurr;
        }
    }

    /**
     * Computes the current event first, which can itself refresh nextCurr through setNextCurr, and
     * then overwrites nextCurr with the result for that event.
     */
    public Event getNextCurrForReceiver() {
        Event curr = getCurrentEvent();
        return getNextCurrForReceiver(curr);
    }

    /**
     * Loads every events row through getEvent, costing two further queries per row, then sorts by
     * day position, hour and minute.
     */
    public ArrayList<Event> getAllEvents() {
        ArrayList<Event> events = new ArrayList<Event>();

        String selectQuery = "SELECT * FROM " + TABLE_EVENTS;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                events.add(getEvent(c.getLong(c.getColumnIndex(KEY_ID))));
            } while (c.moveToNext());
        }

        // Ordering is the same day-hour-minute comparison used by the by-name readers.
        if (events.size() > 1) {
            Collections.sort(events, new Comparator<Event>() {
                public int compare(Event e1, Event e2) {
                    int d1 = days.indexOf(e1.getDays());
                    int d2 = days.indexOf(e2.getDays());
                    String e1t, e2t;

                    if (PrefUtils.usesAP(mContext)) {
                        e1t = HelpUtils.formatTime(e1.getTime(), 1, mContext);
                    } else e1t = e1.getTime();

                    if (PrefUtils.usesAP(mContext)) {
                        e2t = HelpUtils.formatTime(e2.getTime(), 1, mContext);
                    } else e2t = e2.getTime();

                    String[] s1 = e1t.split(":");
                    String[] s2 = e2t.split(":");

                    if (d1 != d2) {
                        return (d1 >= d2) ? 1 : -1;
                    } else {
                        if (!s1[0].equals(s2[0])) {
                            return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0])) ? 1 : -1;
                        } else {
                            if (!s1[1].equals(s2[1])) {
                                return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1])) ? 1 : -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                }
            });
        }
        c.close();

        return events;
    }

    /**
     * Same loading and ordering as getAllEvents, restricted to rows whose week column equals week.
     */
    public ArrayList<Event> getAllEventsW(final int week) {
        ArrayList<Event> events = new ArrayList<Event>();

        String selectQuery = "SELECT * FROM " + TABLE_EVENTS + " WHERE " + KEY_WEEK + " = " + week;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                events.add(getEvent(c.getLong(c.getColumnIndex(KEY_ID))));
            } while (c.moveToNext());
        }

        if (events.size() > 1) {
            Collections.sort(events, new Comparator<Event>() {
                public int compare(Event e1, Event e2) {
                    int d1 = days.indexOf(e1.getDays());
                    int d2 = days.indexOf(e2.getDays());
                    String e1t, e2t;
                    if (PrefUtils.usesAP(mContext)) {
                        e1t = HelpUtils.formatTime(e1.getTime(), 1, mContext);
                    } else e1t = e1.getTime();
                    if (PrefUtils.usesAP(mContext)) {
                        e2t = HelpUtils.formatTime(e2.getTime(), 1, mContext);
                    } else e2t = e2.getTime();
                    String[] s1 = e1t.split(":");
                    String[] s2 = e2t.split(":");
                    if (d1 != d2) {
                        return (d1 >= d2) ? 1 : -1;
                    } else {
                        if (!s1[0].equals(s2[0])) {
                            return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                                    ? 1 : -1;
                        } else {
                            if (!s1[1].equals(s2[1])) {
                                return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                                        ? 1 : -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                }
            });
        }
        c.close();

        return events;
    }

    // Update
    public void update_event_byID(long id, Event e) {
        PrefUtils.setDriveSent(mContext, false);
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, e.getName());
        values.put(KEY_SHORTERM, e.getShorterm());
        values.put(KEY_PLACE, e.getPlace());
        values.put(KEY_PERS, e.getPerson());
        values.put(KEY_INFO, e.getInfo());
        values.put(KEY_COLOR, e.getColor());
        values.put(KEY_WEEK, e.getWeek());
        values.put(KEY_RES, e.getRes());

        getWritableDatabase().update(TABLE_EVENTS, values, KEY_ID + "=" + id, null);

        ContentValues v = new ContentValues();
        v.put(KEY_DAY, e.getDays());
        v.put(KEY_TIME, e.getTime());
        v.put(KEY_TIME2, e.getTime2());
        v.put(KEY_ORDER_DAY, days.indexOf(e.getDays()));

        // Only the time row keyed by this event id is updated; none is created if it is missing.
        getWritableDatabase().update(TABLE_TIME, v, KEY_EVENT_ID + "=" + id, null);
    }

    // Date-based events; their time rows use event_id = 10000 + s_events id
    public long createS_Event(Event e) {
        Log.e("S_EV", e.toString());

        // An invalid event returns 0 with nothing written.
        if (!e.isValid()) return 0;

        PrefUtils.setDriveSent(mContext, false);
        long e_id = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, e.getName());
        values.put(KEY_SHORTERM, e.getShorterm());
        values.put(KEY_PLACE, e.getPlace());
        values.put(KEY_PERS, e.getPerson());
        values.put(KEY_INFO, e.getInfo());
        values.put(KEY_COLOR, e.getColor());
        // The event's res value is not stored, since the s_events table has no res column.
        values.put(KEY_WEEK, e.getWeek());
        values.put(KEY_DATE, e.getDate());

        e_id = db.insert(TABLE_S_EVENTS, null, values);

        ContentValues v = new ContentValues();
        // getCurrentEvent, getS_Event, updateS_Event and deleteS_Event all locate this row through
        // the same 10000 offset.
        v.put(KEY_EVENT_ID, 10000 + e_id);
        v.put(KEY_DAY, e.getDays());
        v.put(KEY_TIME, e.getTime());
        v.put(KEY_TIME2, e.getTime2());
        v.put(KEY_ORDER_DAY, days.indexOf(e.getDays()));

        db.insert(TABLE_TIME, null, v);


        return e_id;
    }

    /**
     * Returns the number of s_events rows that update changed, not an id; an invalid event returns
     * 0 with nothing written.
     */
    public long updateS_Event(long id, Event e) {
        Log.e("S_EV", e.toString());

        if (!e.isValid()) return 0;

        PrefUtils.setDriveSent(mContext, false);
        long e_id = 0;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, e.getName());
        values.put(KEY_SHORTERM, e.getShorterm());
        values.put(KEY_PLACE, e.getPlace());
        values.put(KEY_PERS, e.getPerson());
        values.put(KEY_INFO, e.getInfo());
        values.put(KEY_COLOR, e.getColor());
        values.put(KEY_WEEK, e.getWeek());
        values.put(KEY_DATE, e.getDate());

        e_id = db.update(TABLE_S_EVENTS, values, KEY_ID + "=" + id, null);

        ContentValues v = new ContentValues();
        // The time row is located and rewritten under the same 10000 offset that creation used.
        v.put(KEY_EVENT_ID, 10000 + id);
        v.put(KEY_DAY, e.getDays());
        v.put(KEY_TIME, e.getTime());
        v.put(KEY_TIME2, e.getTime2());
        v.put(KEY_ORDER_DAY, days.indexOf(e.getDays()));

        db.update(TABLE_TIME, v, KEY_EVENT_ID + "=" + (10000 + id), null);

        return e_id;
    }

    /**
     * Reads the s_events row and then its time row under 10000 plus the id; a missing id yields an
     * Event with constructor defaults.
     */
    public Event getS_Event(long e_id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery_event = "SELECT * FROM " + TABLE_S_EVENTS + " WHERE "
                + KEY_ID + " = " + e_id;
        String selectQuery_time = "SELECT * FROM " + TABLE_TIME + " WHERE "
                + KEY_EVENT_ID + " = " + (10000 + e_id);
        Cursor c_event = db.rawQuery(selectQuery_event, null);

        Event e = new Event();

        if (c_event.moveToFirst()) {
            e.setId(c_event.getInt(c_event.getColumnIndex(KEY_ID)));
            e.setName((c_event.getString(c_event.getColumnIndex(KEY_NAME))));
            e.setShorterm(c_event.getString(c_event.getColumnIndex(KEY_SHORTERM)));
            e.setPlace(c_event.getString(c_event.getColumnIndex(KEY_PLACE)));
            e.setPerson(c_event.getString(c_event.getColumnIndex(KEY_PERS)));
            e.setInfo(c_event.getString(c_event.getColumnIndex(KEY_INFO)));
            e.setColor(c_event.getString(c_event.getColumnIndex(KEY_COLOR)));
            e.setWeek(c_event.getInt(c_event.getColumnIndex(KEY_WEEK)));
            e.setDate(c_event.getString(c_event.getColumnIndex(KEY_DATE)));

            Cursor c_time = db.rawQuery(selectQuery_time, null);
            if (c_time.moveToFirst()) {
                e.setDays(c_time.getString(c_time.getColumnIndex(KEY_DAY)));
                e.setTime(c_time.getString(c_time.getColumnIndex(KEY_TIME)));
                e.setTime2(c_time.getString(c_time.getColumnIndex(KEY_TIME2)));
            }
            c_time.close();
        }

        c_event.close();

        return e;
    }

    /**
     * Each row is loaded twice through getS_Event, once for the date check and once for the list;
     * rows without a date are left out, and the rest are sorted like getAllEvents.
     */
    public ArrayList<Event> getAllDateEvents() {
        ArrayList<Event> events = new ArrayList<Event>();

        String selectQuery = "SELECT * FROM " + TABLE_S_EVENTS;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                if (getS_Event(c.getLong(c.getColumnIndex(KEY_ID))).getDate() != null)
                    events.add(getS_Event(c.getLong(c.getColumnIndex(KEY_ID))));
            } while (c.moveToNext());
        }

        if (events.size() > 1) {
            Collections.sort(events, new Comparator<Event>() {
                public int compare(Event e1, Event e2) {
                    int d1 = days.indexOf(e1.getDays());
                    int d2 = days.indexOf(e2.getDays());
                    String e1t, e2t;
                    if (PrefUtils.usesAP(mContext)) {
                        e1t = HelpUtils.formatTime(e1.getTime(), 1, mContext);
                    } else e1t = e1.getTime();
                    if (PrefUtils.usesAP(mContext)) {
                        e2t = HelpUtils.formatTime(e2.getTime(), 1, mContext);
                    } else e2t = e2.getTime();
                    String[] s1 = e1t.split(":");
                    String[] s2 = e2t.split(":");
                    if (d1 != d2) {
                        return (d1 >= d2) ? 1 : -1;
                    } else {
                        if (!s1[0].equals(s2[0])) {
                            return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                                    ? 1 : -1;
                        } else {
                            if (!s1[1].equals(s2[1])) {
                                return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                                        ? 1 : -1;
                            } else {
                                return 0;
                            }
                        }
                    }
                }
            });
        }
        c.close();

        return events;
    }

    // Deletes date-based events before this week's Monday, returns those within the next 7 days
    public ArrayList<Event> getAllDateEventsCurrent() {
        // getAllDateEvents already drops entries without a date, so the null check below is a
        // second guard.
        ArrayList<Event> events = getAllDateEvents(), returnEvs = new ArrayList<Event>();
        Calendar now = Calendar.getInstance();
        // Midnight of the current week's Monday, the week starting on Monday in any locale. Dates
        // parse to midnight, so an event dated this Monday or later is kept.
        now.setFirstDayOfWeek(Calendar.MONDAY);
        now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        now.set(Calendar.MILLISECOND, 0);

        // evC is reused for every event; setTime replaces its whole value each time.
        Calendar evC = Calendar.getInstance();

        for (Event e : events) {
            if (e.getDate() != null) {
                // Dates are parsed as day.month.year; a string that fails to parse is logged and
                // skipped, neither deleted nor returned.
                SimpleDateFormat format1 = new SimpleDateFormat("dd.MM.yyyy");
                Date dt1;
                try {
                    dt1 = format1.parse(e.getDate());
                    evC.setTime(dt1);
                } catch (ParseException e1) {
                    e1.printStackTrace();
                    continue;
                }
                Log.e("DBH_DateCurrentEvs", e.toString());
                // Removal happens during what is otherwise a read: both the s_events row and its
                // offset time row go, and the event is not returned.
                if (evC.before(now)) {
                    this.deleteS_Event(e.getId());
                    Log.e("DBH_DateCurrentEvs", "delete it");
                    continue;
                }

                // limit is seven days from this moment, time of day included: at 15:00, an event
                // dated seven days ahead parses to midnight, falls before limit and is returned,
                // while one eight days ahead is not.
                Calendar limit = Calendar.getInstance();
                limit.add(Calendar.DAY_OF_MONTH, 7);

                Log.e("DBH_DateCurrentEvs", "try adding");
                // Events dated earlier this week but before today also pass, since the lower bound
                // is this week's Monday rather than today.
                if (evC.before(limit)) {
                    returnEvs.add(e);
                    Log.e("DBH_DateCurrentEvs", "adding");
                }
            }
        }

        return returnEvs;
    }

    // Tasks
    public long createTask(Task t) {
        SQLiteDatabase db = this.getWritableDatabase();

        PrefUtils.setDriveSent(mContext, false);

        ContentValues values = new ContentValues();

        values.put(KEY_EVENT, t.getEv());
        values.put(KEY_IS_DONE, t.getDone());
        values.put(KEY_TITLE, t.getName());
        values.put(KEY_DATE, t.getDate());
        values.put(KEY_TIME, t.getTime());
        values.put(KEY_PLACE, t.getPlace());
        values.put(KEY_TYPE, t.getType());
        values.put(KEY_INFO, t.getInfo());
        values.put(KEY_PRIO, t.getPrio());

        long id = db.insert(TABLE_TASKS, null, values);
        return id;
    }

    /**
     * A missing id returns a Task with constructor defaults.
     */
    public Task getTask(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_TASKS + " WHERE "
                + KEY_ID + " = " + id;

        Cursor c = db.rawQuery(selectQuery, null);
        Task t = new Task();

        if (c.moveToFirst()) {
            t.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            t.setDone(c.getInt(c.getColumnIndex(KEY_IS_DONE)));
            t.setName(c.getString(c.getColumnIndex(KEY_TITLE)));
            t.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
            t.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
            t.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
            t.setType(c.getString(c.getColumnIndex(KEY_TYPE)));
            t.setInfo(c.getString(c.getColumnIndex(KEY_INFO)));
            t.setPrio(c.getInt(c.getColumnIndex(KEY_PRIO)));
            t.setEv(c.getString(c.getColumnIndex(KEY_EVENT)));
        }

        c.close();
        return t;
    }

    /**
     * done chooses rows with isdone 1 or 0; each row is reloaded by id and the list sorted by date
     * and then time.
     */
    public ArrayList<Task> getAllTasks(boolean done) {
        ArrayList<Task> tasks = new ArrayList<Task>();

        String selectQuery = "";
        if (done) selectQuery = "SELECT * FROM " + TABLE_TASKS + " WHERE " + KEY_IS_DONE + " = 1";
        else selectQuery = "SELECT * FROM " + TABLE_TASKS + " WHERE " + KEY_IS_DONE + " = 0";

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                tasks.add(getTask(c.getLong(c.getColumnIndex(KEY_ID))));
            } while (c.moveToNext());
        }

        if (tasks.size() > 1) {
            Collections.sort(tasks, new Comparator<Task>() {
                public int compare(Task t1, Task t2) {
                    // Dates split on "." into day, month and year, and the comparison runs year,
                    // month, day, hour, minute, so a task in month 3 sorts after every task in
                    // month 2 of the same year whatever their days.
                    String[] s1 = t1.getDate().split("\\.");
                    String[] s2 = t2.getDate().split("\\.");
                    String t1t, t2t;
                    if (PrefUtils.usesAP(mContext)) {
                        t1t = HelpUtils.formatTime(t1.getTime(), 1, mContext);
                    } else t1t = t1.getTime();
                    if (PrefUtils.usesAP(mContext)) {
                        t2t = HelpUtils.formatTime(t2.getTime(), 1, mContext);
                    } else t2t = t2.getTime();
                    String[] ti1 = t1t.split(":");
                    String[] ti2 = t2t.split(":");
                    if (!s1[2].equals(s2[2])) return (Integer.parseInt(s1[2]) >= Integer.parseInt(s2[2]))
                            ? 1 : -1;
                    if (!s1[1].equals(s2[1])) return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                            ? 1 : -1;
                    if (!s1[0].equals(s2[0])) return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                            ? 1 : -1;
                    if (!ti1[0].equals(ti2[0])) return (Integer.parseInt(ti1[0]) >= Integer.parseInt(ti2[0]))
                            ? 1 : -1;
                    if (!ti1[1].equals(ti2[1])) return (Integer.parseInt(ti1[1]) >= Integer.parseInt(ti2[1]))
                            ? 1 : -1;

                    return 0;
                }
            });
        }
        c.close();

        return tasks;
    }

    /**
     * Like getAllTasks(false), but tasks whose isOutdated is true are dropped before sorting.
     */
    public ArrayList<Task> getAllCurTasks() {
        ArrayList<Task> tasks = new ArrayList<Task>();

        String selectQuery = "SELECT * FROM " + TABLE_TASKS + " WHERE " + KEY_IS_DONE + " = 0";

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Task t = getTask(c.getLong(c.getColumnIndex(KEY_ID)));
                if (!t.isOutdated()) tasks.add(t);
            } while (c.moveToNext());
        }

        if (tasks.size() > 1) {
            Collections.sort(tasks, new Comparator<Task>() {
                public int compare(Task t1, Task t2) {
                    String[] s1 = t1.getDate().split("\\.");
                    String[] s2 = t2.getDate().split("\\.");
                    String t1t, t2t;
                    if (PrefUtils.usesAP(mContext)) {
                        t1t = HelpUtils.formatTime(t1.getTime(), 1, mContext);
                    } else t1t = t1.getTime();
                    if (PrefUtils.usesAP(mContext)) {
                        t2t = HelpUtils.formatTime(t2.getTime(), 1, mContext);
                    } else t2t = t2.getTime();
                    String[] ti1 = t1t.split(":");
                    String[] ti2 = t2t.split(":");
                    if (!s1[2].equals(s2[2])) return (Integer.parseInt(s1[2]) >= Integer.parseInt(s2[2]))
                            ? 1 : -1;
                    if (!s1[1].equals(s2[1])) return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                            ? 1 : -1;
                    if (!s1[0].equals(s2[0])) return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                            ? 1 : -1;
                    if (!ti1[0].equals(ti2[0])) return (Integer.parseInt(ti1[0]) >= Integer.parseInt(ti2[0]))
                            ? 1 : -1;
                    if (!ti1[1].equals(ti2[1])) return (Integer.parseInt(ti1[1]) >= Integer.parseInt(ti2[1]))
                            ? 1 : -1;

                    return 0;
                }
            });
        }
        c.close();

        return tasks;
    }

    /**
     * Filters getAllTasks by exact equality of each task's event name with name, keeping the
     * date-and-time order from getAllTasks.
     */
    public ArrayList<Task> getAllTasksByName(boolean done, String name) {
        ArrayList<Task> tasks = getAllTasks(done), ret = new ArrayList<Task>();

        for (Task t : tasks) {
            if (t.getEv().equals(name)) ret.add(t);
        }

        return ret;
    }

    /**
     * Rewrites every column of the task row from t, isdone included.
     */
    public void update_task_byID(long id, Task t) {

        ContentValues values = new ContentValues();
        PrefUtils.setDriveSent(mContext, false);
        values.put(KEY_EVENT, t.getEv());
        values.put(KEY_IS_DONE, t.getDone());
        values.put(KEY_TITLE, t.getName());
        values.put(KEY_DATE, t.getDate());
        values.put(KEY_TIME, t.getTime());
        values.put(KEY_PLACE, t.getPlace());
        values.put(KEY_TYPE, t.getType());
        values.put(KEY_INFO, t.getInfo());
        values.put(KEY_PRIO, t.getPrio());

        getWritableDatabase().update(TABLE_TASKS, values, KEY_ID + "=" + id, null);
    }

    // Exams
    public long createExam(Exam t) {
        SQLiteDatabase db = this.getWritableDatabase();

        PrefUtils.setDriveSent(mContext, false);

        ContentValues values = new ContentValues();
        values.put(KEY_EVENT, t.getEv());
        values.put(KEY_IS_DONE, t.getDone());
        values.put(KEY_TITLE, t.getName());
        values.put(KEY_DATE, t.getDate());
        values.put(KEY_TIME, t.getTime());
        values.put(KEY_PLACE, t.getPlace());
        values.put(KEY_GRADE, t.getGrade());
        values.put(KEY_INFO, t.getInfo());

        long id = db.insert(TABLE_EXAMS, null, values);

        return id;
    }

    /**
     * A missing id returns an Exam with constructor defaults.
     */
    public Exam getExam(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_EXAMS + " WHERE "
                + KEY_ID + " = " + id;

        Cursor c = db.rawQuery(selectQuery, null);
        Exam t = new Exam();

        if (c.moveToFirst()) {
            t.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            t.setDone(c.getInt(c.getColumnIndex(KEY_IS_DONE)));
            t.setName(c.getString(c.getColumnIndex(KEY_TITLE)));
            t.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
            t.setTime(c.getString(c.getColumnIndex(KEY_TIME)));
            t.setPlace(c.getString(c.getColumnIndex(KEY_PLACE)));
            t.setGrade(c.getInt(c.getColumnIndex(KEY_GRADE)));
            t.setInfo(c.getString(c.getColumnIndex(KEY_INFO)));
            t.setEv(c.getString(c.getColumnIndex(KEY_EVENT)));
        }

        c.close();
        return t;
    }

    /**
     * All exams, done or not, sorted like tasks by year, month, day, hour and minute.
     */
    public ArrayList<Exam> getAllExams() {
        ArrayList<Exam> exams = new ArrayList<Exam>();

        String selectQuery = "SELECT * FROM " + TABLE_EXAMS;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                exams.add(getExam(c.getLong(c.getColumnIndex(KEY_ID))));
            } while (c.moveToNext());
        }

        if (exams.size() > 1) {
            Collections.sort(exams, new Comparator<Exam>() {
                public int compare(Exam t1, Exam t2) {
                    String[] s1 = t1.getDate().split("\\.");
                    String[] s2 = t2.getDate().split("\\.");
                    String t1t, t2t;
                    if (PrefUtils.usesAP(mContext)) {
                        t1t = HelpUtils.formatTime(t1.getTime(), 1, mContext);
                    } else t1t = t1.getTime();
                    if (PrefUtils.usesAP(mContext)) {
                        t2t = HelpUtils.formatTime(t2.getTime(), 1, mContext);
                    } else t2t = t2.getTime();
                    String[] ti1 = t1t.split(":");
                    String[] ti2 = t2t.split(":");
                    if (!s1[2].equals(s2[2])) return (Integer.parseInt(s1[2]) >= Integer.parseInt(s2[2]))
                            ? 1 : -1;
                    if (!s1[1].equals(s2[1])) return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                            ? 1 : -1;
                    if (!s1[0].equals(s2[0])) return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                            ? 1 : -1;
                    if (!ti1[0].equals(ti2[0])) return (Integer.parseInt(ti1[0]) >= Integer.parseInt(ti2[0]))
                            ? 1 : -1;
                    if (!ti1[1].equals(ti2[1])) return (Integer.parseInt(ti1[1]) >= Integer.parseInt(ti2[1]))
                            ? 1 : -1;

                    return 0;
                }
            });
        }
        c.close();

        return exams;
    }

    /**
     * Same as getAllExams but restricted to isdone 1 or 0 by the flag.
     */
    public ArrayList<Exam> getAllExams(boolean done) {
        ArrayList<Exam> exams = new ArrayList<Exam>();

        String selectQuery = "";
        if (done) selectQuery = "SELECT * FROM " + TABLE_EXAMS + " WHERE " + KEY_IS_DONE + " = 1";
        else selectQuery = "SELECT * FROM " + TABLE_EXAMS + " WHERE " + KEY_IS_DONE + " = 0";

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                exams.add(getExam(c.getLong(c.getColumnIndex(KEY_ID))));
            } while (c.moveToNext());
        }

        if (exams.size() > 1) {
            Collections.sort(exams, new Comparator<Exam>() {
                public int compare(Exam t1, Exam t2) {
                    String[] s1 = t1.getDate().split("\\.");
                    String[] s2 = t2.getDate().split("\\.");
                    String t1t, t2t;
                    if (PrefUtils.usesAP(mContext)) {
                        t1t = HelpUtils.formatTime(t1.getTime(), 1, mContext);
                    } else t1t = t1.getTime();
                    if (PrefUtils.usesAP(mContext)) {
                        t2t = HelpUtils.formatTime(t2.getTime(), 1, mContext);
                    } else t2t = t2.getTime();
                    String[] ti1 = t1t.split(":");
                    String[] ti2 = t2t.split(":");
                    if (!s1[2].equals(s2[2])) return (Integer.parseInt(s1[2]) >= Integer.parseInt(s2[2]))
                            ? 1 : -1;
                    if (!s1[1].equals(s2[1])) return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                            ? 1 : -1;
                    if (!s1[0].equals(s2[0])) return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                            ? 1 : -1;
                    if (!ti1[0].equals(ti2[0])) return (Integer.parseInt(ti1[0]) >= Integer.parseInt(ti2[0]))
                            ? 1 : -1;
                    if (!ti1[1].equals(ti2[1])) return (Integer.parseInt(ti1[1]) >= Integer.parseInt(ti2[1]))
                            ? 1 : -1;

                    return 0;
                }
            });
        }
        c.close();

        return exams;
    }

    /**
     * Filters getAllExams(done) by exact equality of each exam's event name with name, keeping its
     * order.
     */
    public ArrayList<Exam> getAllExamsByName(boolean done, String name) {
        ArrayList<Exam> exams = getAllExams(done), ret = new ArrayList<Exam>();

        for (Exam e : exams) {
            if (e.getEv().equals(name)) ret.add(e);
        }

        return ret;
    }

    /**
     * Rewrites every column of the exam row from t, grade and isdone included.
     */
    public void update_exam_byID(long id, Exam t) {

        ContentValues values = new ContentValues();
        PrefUtils.setDriveSent(mContext, false);
        values.put(KEY_EVENT, t.getEv());
        values.put(KEY_IS_DONE, t.getDone());
        values.put(KEY_TITLE, t.getName());
        values.put(KEY_DATE, t.getDate());
        values.put(KEY_TIME, t.getTime());
        values.put(KEY_PLACE, t.getPlace());
        values.put(KEY_GRADE, t.getGrade());
        values.put(KEY_INFO, t.getInfo());

        getWritableDatabase().update(TABLE_EXAMS, values, KEY_ID + "=" + id, null);
    }

    // Holidays
    public long createHoliday(Holiday h) {
        SQLiteDatabase db = this.getWritableDatabase();

        PrefUtils.setDriveSent(mContext, false);

        ContentValues values = new ContentValues();

        values.put(KEY_NAME, h.getName());
        values.put(KEY_DATE1, h.getDate1());
        values.put(KEY_DATE2, h.getDate2());
        // The task column is always written as 0 here.
        values.put(KEY_TASK_ID, 0);

        return db.insert(TABLE_HOLIDAY, null, values);
    }

    /**
     * Package-private; a missing id returns a Holiday with constructor defaults.
     */
    Holiday getHoliday(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_HOLIDAY + " WHERE "
                + KEY_ID + " = " + id;

        Cursor c = db.rawQuery(selectQuery, null);
        Holiday h = new Holiday();

        if (c.moveToFirst()) {
            h.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            h.setName(c.getString(c.getColumnIndex(KEY_NAME)));
            h.setDate1(c.getString(c.getColumnIndex(KEY_DATE1)));
            h.setDate2(c.getString(c.getColumnIndex(KEY_DATE2)));
            h.setTaskId(c.getInt(c.getColumnIndex(KEY_TASK_ID)));
        }

        c.close();
        return h;
    }

    /**
     * Keeps only holidays whose end date passes DateHelper.beforeYMD against today, then sorts
     * them by start date year, month and day.
     */
    public ArrayList<Holiday> getAllHolidays() {
        ArrayList<Holiday> holidays = new ArrayList<Holiday>();

        String selectQuery = "SELECT * FROM " + TABLE_HOLIDAY;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        // hc is reused for every row and only its year, month and day are set each time.
        Calendar now = Calendar.getInstance(), hc = Calendar.getInstance();

        if (c.moveToFirst()) {
            do {
                Holiday h = getHoliday(c.getLong(c.getColumnIndex(KEY_ID)));
                String[] d = h.getDate2().split("\\.");
                hc.set(Calendar.YEAR, Integer.parseInt(d[2]));
                // Calendar months count from 0, so a stored month 3 becomes index 2.
                hc.set(Calendar.MONTH, (Integer.parseInt(d[1]) - 1));
                hc.set(Calendar.DAY_OF_MONTH, Integer.parseInt(d[0]));

                if (DateHelper.beforeYMD(now, hc)) holidays.add(h);

            } while (c.moveToNext());
        }

        if (holidays.size() > 1) {
            Collections.sort(holidays, new Comparator<Holiday>() {
                public int compare(Holiday h1, Holiday h2) {
                    // The list is ordered by start date, while the filter above used the end date.
                    String[] s1 = h1.getDate1().split("\\.");
                    String[] s2 = h2.getDate1().split("\\.");
                    if (!s1[2].equals(s2[2])) return (Integer.parseInt(s1[2]) >= Integer.parseInt(s2[2]))
                            ? 1 : -1;
                    if (!s1[1].equals(s2[1])) return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                            ? 1 : -1;
                    if (!s1[0].equals(s2[0])) return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                            ? 1 : -1;

                    return 0;
                }
            });
        }
        c.close();

        return holidays;
    }

    /**
     * Rewrites name and both dates and resets the task column to 0.
     */
    public void update_holiday_byID(long id, Holiday h) {

        ContentValues values = new ContentValues();
        PrefUtils.setDriveSent(mContext, false);
        values.put(KEY_NAME, h.getName());
        values.put(KEY_DATE1, h.getDate1());
        values.put(KEY_DATE2, h.getDate2());
        values.put(KEY_TASK_ID, 0);

        getWritableDatabase().update(TABLE_HOLIDAY, values, KEY_ID + "=" + id, null);
    }

    // Attendance
    public long addAttendance(Attendance a) {
        // Unlike the other create methods this does not clear the drive-sent flag; it returns the
        // new row id.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_EVENT_ID, a.getEvent_id());
        values.put(KEY_DATE, a.getDate());
        values.put(KEY_INFO, a.getInfo());

        return db.insert(TABLE_ATTENDANCE, null, values);
    }

    /**
     * A missing id returns an Attendance with constructor defaults.
     */
    public Attendance getAtt(long id) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_ATTENDANCE + " WHERE "
                + KEY_ID + " = " + id;

        Cursor c = db.rawQuery(selectQuery, null);
        Attendance a = new Attendance();

        if (c.moveToFirst()) {
            a.setId(c.getInt(c.getColumnIndex(KEY_ID)));
            a.setEvent_id(c.getInt(c.getColumnIndex(KEY_EVENT_ID)));
            a.setDate(c.getString(c.getColumnIndex(KEY_DATE)));
            a.setInfo(c.getString(c.getColumnIndex(KEY_INFO)));
        }

        c.close();
        return a;
    }

    /**
     * Reads every attendance row, reloads each by id and keeps those whose event_id equals ev_id,
     * then sorts by date year, month and day.
     */
    public ArrayList<Attendance> getAllAtts(long ev_id) {
        ArrayList<Attendance> atts = new ArrayList<Attendance>();

        String selectQuery = "SELECT * FROM " + TABLE_ATTENDANCE;

        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            do {
                Attendance a = getAtt(c.getLong(c.getColumnIndex(KEY_ID)));

                if (a.getEvent_id() == ev_id) atts.add(a);

            } while (c.moveToNext());
        }

        if (atts.size() > 1) {
            Collections.sort(atts, new Comparator<Attendance>() {
                public int compare(Attendance h1, Attendance h2) {
                    String[] s1 = h1.getDate().split("\\.");
                    String[] s2 = h2.getDate().split("\\.");
                    if (!s1[2].equals(s2[2])) return (Integer.parseInt(s1[2]) >= Integer.parseInt(s2[2]))
                            ? 1 : -1;
                    if (!s1[1].equals(s2[1])) return (Integer.parseInt(s1[1]) >= Integer.parseInt(s2[1]))
                            ? 1 : -1;
                    if (!s1[0].equals(s2[0])) return (Integer.parseInt(s1[0]) >= Integer.parseInt(s2[0]))
                            ? 1 : -1;

                    return 0;
                }
            });
        }
        c.close();

        return atts;
    }

    // Days of week
    public long createDays(String[] all, String[] shorts, int[] ids) {
        // Replaces the days table: it is dropped and recreated, then filled with one row per entry
        // of all using the same index in shorts and ids, so those arrays must be at least as long
        // as all. Returns the last inserted id, or 0 when all is empty; used_day is not written.
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DAYS);

        db.execSQL(CREATE_TABLE_DAYS);

        long id = 0;

        for (int i = 0; i < all.length; i++) {
            ContentValues values = new ContentValues();
            values.put(KEY_DAY, all[i]);
            values.put(KEY_DAY_SHORT, shorts[i]);
            values.put(KEY_DAY_I, ids[i]);

            id = db.insert(TABLE_DAYS, null, values);
        }

        // Closing the cached writable handle is tolerated because getWritableDatabase opens a new
        // one when the cached one fails isOpen.
        db.close();

        return id;
    }

    /**
     * Returns day names in storage order, full or short by the flag; the array is sized from the
     * row count, so every slot is filled.
     */
    public String[] getDayString(boolean full) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_DAYS;

        Cursor c = db.rawQuery(selectQuery, null);

        String[] ret = new String[c.getCount()];

        int i = 0;
        if (c.moveToFirst()) {
            do {
                if (full) {
                    ret[i] = c.getString(c.getColumnIndex(KEY_DAY));
                } else {
                    ret[i] = c.getString(c.getColumnIndex(KEY_DAY_SHORT));
                }
                i++;
            } while (c.moveToNext());
        }
        c.close();
        // The handle is closed after reading, so the next caller gets a reopened one through the
        // isOpen check.
        db.close();

        return ret;
    }

    /**
     * Returns the day_i values in storage order and closes the handle afterwards.
     */
    public int[] getDayInt() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_DAYS;

        Cursor c = db.rawQuery(selectQuery, null);

        int[] ret = new int[c.getCount()];

        int i = 0;
        if (c.moveToFirst()) {
            do {
                ret[i] = c.getInt(c.getColumnIndex(KEY_DAY_I));
                i++;
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return ret;
    }

    /**
     * Same values as getDayInt, returned as a list.
     */
    public ArrayList<Integer> getDayIntList() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_DAYS;

        Cursor c = db.rawQuery(selectQuery, null);

        ArrayList<Integer> ret = new ArrayList<Integer>(c.getCount());

        if (c.moveToFirst()) {
            do {
                ret.add(c.getInt(c.getColumnIndex(KEY_DAY_I)));
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return ret;
    }

    // Delete
    public void deleteEvent(long e_id) {
        // Deletes the events row and the time row keyed by the same id; tasks, exams and
        // attendance that refer to the event are left in place.
        PrefUtils.setDriveSent(mContext, false);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_EVENTS, KEY_ID + " = ?",
                new String[]{String.valueOf(e_id)});
        db.delete(TABLE_TIME, KEY_EVENT_ID + " = ?",
                new String[]{String.valueOf(e_id)});
    }

    /**
     * The s_events row goes by its own id and its time row by 10000 plus that id.
     */
    public void deleteS_Event(long e_id) {
        PrefUtils.setDriveSent(mContext, false);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_S_EVENTS, KEY_ID + " = ?",
                new String[]{String.valueOf(e_id)});
        db.delete(TABLE_TIME, KEY_EVENT_ID + " = ?",
                new String[]{String.valueOf((10000 + e_id))});
    }

    /**
     * Rebuilds the events and time tables and re-inserts every event in getAllEvents order, so the
     * new autoincrement ids follow day-and-start order.
     */
    private void reorderData() {
        ArrayList<Event> all = getAllEvents();
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME);

        db.execSQL(CREATE_TABLE_EVENTS);
        db.execSQL(CREATE_TABLE_TIME);

        for (Event e : all) {
            createEvent(e);
        }
    }

    /**
     * Deletes the holiday row with this id.
     */
    public void deleteHoliday(long e_id) {
        PrefUtils.setDriveSent(mContext, false);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HOLIDAY, KEY_ID + " = ?",
                new String[]{String.valueOf(e_id)});
    }

    /**
     * Deletes the exam row with this id.
     */
    public void deleteExam(long e_id) {
        PrefUtils.setDriveSent(mContext, false);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_EXAMS, KEY_ID + " = ?",
                new String[]{String.valueOf(e_id)});
    }

    /**
     * Deletes the task row with this id.
     */
    public void deleteTask(long t_id) {
        PrefUtils.setDriveSent(mContext, false);
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TASKS, KEY_ID + " = ?",
                new String[]{String.valueOf(t_id)});
    }

    /**
     * Drops every table, days and attendance included, and recreates them empty through onCreate.
     */
    public void deleteAll() {
        PrefUtils.setDriveSent(mContext, false);
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_S_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HOLIDAY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DAYS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXAMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTENDANCE);
        onCreate(db);
    }

    // Closing
    public void closeDB() {
        // Closes the handle from getReadableDatabase, which first opens one if none is open; later
        // calls reopen through the isOpen checks.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Reports the schema version passed to SQLiteOpenHelper in the constructor.
     */
    public int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Column names of each table, listed in the order their CREATE statements declare them.
     */
    private static final String[] EVENT_KEYS = new String[]{"id", "name", "shortterm", "place", "person", "info", "color", "week", "date", "res"};
    private static final String[] TIME_KEYS = new String[]{"id", "event_id", "day", "time", "duration", "orderDay"};
    private static final String[] HOLIDAY_KEYS = new String[]{"id", "name", "date1", "date2", "task"};
    private static final String[] TASK_KEYS = new String[]{"id", "event", "isdone", "title", "date", "time", "place", "type", "info", "priority"};
    private static final String[] DAY_KEYS = new String[]{"id", "day", "day_short", "day_i", "used_day"};
    private static final String[] EXAM_KEYS = new String[]{"id", "event", "isdone", "title", "date", "time", "place", "grade", "info"};
    private static final String[] ATTENDANCE_KEYS = new String[]{"id", "event_id", "date", "info"};

    /**
     * Writes the ShareActivity.toDataStringFull text of all events to eventsDEBUG.txt at the root
     * of external storage, creating the file if needed; IO errors are only printed.
     */
    private void createDataDebugFile() {
        String share = ShareActivity.toDataStringFull(getAllEvents());
        File myFile = new File(Environment.getExternalStorageDirectory().getPath() + "/eventsDEBUG.txt");
        try {
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            myOutWriter.append(share);
            myOutWriter.close();

            fOut.close();

            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_STREAM, Uri.parse(myFile.getPath()));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dumps the readable database with DatabaseDump to an XML file named after the current
     * schedule at the root of external storage, then shows the export toast.
     */
    public void exportDatabase(Context context) {
        File sd = Environment.getExternalStorageDirectory();
        String path = sd + "/" + PrefUtils.getPrefCurrentSchedule(context)+ ".xml";
        DatabaseDump databaseDump = new DatabaseDump(this.getReadableDatabase(), path);
        databaseDump.exportData();
        Toast.makeText(context, context.getResources().getString(R.string.pref_export_data_toast), Toast.LENGTH_LONG).show();
    }

    /**
     * Hands the readable database, fileName and the caller's stream to DatabaseDump and writes the
     * dump through getData.
     */
    public void getDatabase(Context context, String fileName, OutputStream stream) {
        DatabaseDump databaseDump = new DatabaseDump(this.getReadableDatabase(), fileName, stream);
        databaseDump.getData();
    }

    /**
     * Passes this helper, the context and the stream to DatabaseImport, runs the import, then
     * shows the import toast.
     */
    public void setDatabase(Context context, InputStream inputStream) {
        DatabaseImport databaseImp = new DatabaseImport(this, context, inputStream);
        databaseImp.startImport();
        Toast.makeText(context, context.getResources().getText(R.string.pref_import_data_t), Toast.LENGTH_LONG).show();

    }

    /**
     * Looks for the schedule's XML file through DatabaseImport.checkForFile; the import and its
     * toast happen only when the file is found.
     */
    public void importDatabase(Context context) {
        String file = PrefUtils.getPrefCurrentSchedule(context) + ".xml";
        DatabaseImport databaseImp = new DatabaseImport(this, file, context);
        if (databaseImp.checkForFile()) {
            databaseImp.startImport();
            Toast.makeText(context, context.getResources().getText(R.string.pref_import_data_t), Toast.LENGTH_LONG).show();
        }
    }
}
