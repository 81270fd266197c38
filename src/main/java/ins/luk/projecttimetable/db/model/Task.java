/*
 * Data holder for one task with a due date in "day.month.year" form, a time, type, place, info,
 * priority and linked event name. getTimeL turns the time into milliseconds since midnight, and
 * isOutdated compares the due date with today unless the outdated flag already says so. getDone
 * and setDone store the done flag as 0 or 1.
 */
package ins.luk.projecttimetable.db.model;

import ins.luk.projecttimetable.db.helper.DateHelper;

import java.util.Calendar;

public class Task implements Cloneable{

    public int id;
    public String title;
    private String date, time;
    public String type;
    public String place;
    /**
     * Defaults to 2 when no other value is set.
     */
    public int viewtype = 2;
    public boolean isdone = false;
    /**
     * When true, isOutdated returns true without reading the date.
     */
    public boolean outdated = false;
    private String info; // zusaetzliche informationen
    private int prio;
    public String event;
    public int backgroundColor = 0;
    public int flags = 0;

    public Task(String title, String date, String time, String place, String type, String info, int prio, String event) {
        this.title = title;
        this.date = date;
        this.time = time;
        this.place = place;
        this.type = type;
        this.info = info;
        this.prio = prio;
        this.event = event;
    }

    public Task() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getPlace() {
        return place;
    }

    public String getInfo() {
        return info;
    }

    public int getPrio() {
        return prio;
    }

    public int getDone() {
        return isdone ? 1 : 0;
    }

    public String getEv() {
        return this.event;
    }

    public void setName(String name) {
        this.title = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setPrio(int prio) {
        this.prio = prio;
    }

    public void setDone(int d) {
        this.isdone = d > 0;
    }

    public void setEv(String ev) {
        this.event = ev;
    }

    @Override
    public String toString() {
        return title + ", " + date + ", " + time + ", " + type + ", " + place + ", " + info + ", " + prio + ", ev: " + event;
    }

    public long getTimeL() {
        return this.getLong(this.time);
    }

    /**
     * Same parsing as Exam's: "H:mm" is 24-hour, a longer string ends in " am" or " pm", 12 with
     * "pm" stays 12 and 12 with "am" becomes 0.
     */
    private long getLong(String time) {
        String[] t = time.split(":");
        int h = Integer.parseInt(t[0]);
        if (time.length() > 5) {
            t[1] = t[1].substring(0, t[1].length() - 3); // remove space + pm/am
            if (time.substring(time.length() - 2).equals("pm") && h != 12) {
                h += 12;
            } else if (time.substring(time.length() - 2).equals("am") && h == 12) {
                h = 0;
            }
        }
        int m = Integer.parseInt(t[1]);
        // For "12:30 am": 0 * 3600000 + 30 * 60000 = 1800000 ms after midnight.
        return (long) h * 3600000 + (long) m * 60000;
    }

    /**
     * date must split into at least three dot-separated numbers, otherwise parsing throws.
     */
    public boolean isOutdated() {
        if (!this.outdated) {
            Calendar c = Calendar.getInstance();
            Calendar cb = Calendar.getInstance();
            // The dot is escaped because split takes a regular expression.
            String[] dateA = date.split("\\.");
            cb.set(Calendar.YEAR, Integer.parseInt(dateA[2]));
            // Calendar months start at 0, hence the minus one.
            cb.set(Calendar.MONTH, Integer.parseInt(dateA[1]) - 1);
            cb.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateA[0]));
            // beforeYMD also returns true for equal dates, so a task due today already counts as
            // outdated; one due tomorrow does not.
            return DateHelper.beforeYMD(cb, c);
        }
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy; Task implements Cloneable, so the call goes through.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new MyScheduleItem();
        }
    }
}
