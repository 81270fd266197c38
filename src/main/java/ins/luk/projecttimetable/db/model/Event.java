/*
 * Data holder for one timetable entry, either repeating on a named weekday or tied to one date
 * when date is set. Start and end times are strings, and getTimeL and getTime2L turn them into
 * milliseconds since midnight. toDataString writes the fields as one semicolon-joined line, and
 * clone rebuilds an entry through the full constructor.
 */
package ins.luk.projecttimetable.db.model;

import java.util.Calendar;

public class Event implements Cloneable{

    private int id;
    private String name; //z.B. System programmierung
    private String shorterm; //short name z.B. SystP
    private String day; // montag oder dienstag oder ...
    private String time, time2; // start- und endzeit
    private String place;
    private String person;
    private String info; // zusaetzliche informationen
    private String color; // background color
    /**
     * Null for weekly entries; toDataString uses this to choose its field layout.
     */
    private String date; // date only set for Date-Specific Events (not repeating)
    /**
     * Stays -1 unless a constructor or setRes sets it.
     */
    private int res = -1;
    /**
     * Defaults to 1 when the no-argument constructor is used.
     */
    private int week = 1;

    /**
     * Shared by the public constructors through this(...) chaining.
     */
    private Event(String name, String day, String time, String time2, String shorterm) {
        this.name = name;
        this.day = day;
        this.time = time;
        this.time2 = time2;
        this.shorterm = shorterm;
    }

    public Event(String name, String day, String time, String time2, String shorterm, String place, String person, String info, String color, int week, int resource) {
        this(name, day, time, time2, shorterm);
        this.place = place;
        this.person = person;
        this.info = info;
        this.color = color;
        this.week = week;
        this.res = resource;
    }

    public Event(String name, String day, String time, String time2, String shorterm, String place, String person, String info, String color, int week, String date, int resource) {
        this(name, day, time, time2, shorterm, place, person, info, color, week, resource);
        this.date = date;
    }

    public Event() {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getShorterm() {
        return shorterm;
    }

    public String getDays() {
        return day;
    }

    public String getTime() {
        return time;
    }

    public String getTime2() {
        return time2;
    }

    public String getPlace() {
        return place;
    }

    public String getPerson() {
        return person;
    }

    public String getInfo() {
        return info;
    }

    public String getColor() {
        return color;
    }

    public int getWeek() {
        return week;
    }

    public String getDate() {
        return date;
    }

    public int getRes() {
        return res;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShorterm(String shorterm) {
        this.shorterm = shorterm;
    }

    public void setDays(String day) {
        this.day = day;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setPerson(String person) {
        this.person = person;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setRes(int res) {
        this.res = res;
    }

    /**
     * Joins the array with ";" between elements; t needs at least one element, since t[0] is read
     * before the loop.
     */
    public String fAtoString(String[] t) {
        String re;
        re = t[0];
        for (int i = 1; i < t.length; i++) {
            re += ";" + t[i];
        }
        return re;
    }

    @Override
    public String toString() {
        return "ID:" + id + ", " + name + ", " + shorterm + ", " + day + ", " + time + ", " + time2 + ", " + place + ", " + person + ", " + info + ", " + color + ", " + week + ", " + date + ", " + res;
    }

    /**
     * Gives 11 fields without a date and 12 with one, date going just before res; null fields are
     * written as the text "null".
     */
    public String toDataString() {
        if (date == null) {
            return name + ";" + shorterm + ";" + day + ";" + time + ";" + time2 + ";" + place + ";" + person + ";" + info + ";" + color + ";" + week + ";" + res;
        } else {
            return name + ";" + shorterm + ";" + day + ";" + time + ";" + time2 + ";" + place + ";" + person + ";" + info + ";" + color + ";" + week + ";" + date + ";" + res;
        }
    }

    public long getTimeL() {
        return this.getLong(this.time);
    }

    public long getTime2L() {
        return this.getLong(this.time2);
    }

    /**
     * Reads "H:mm" as a 24-hour time; a longer string such as "1:30 pm" is taken to end in a space
     * and a two-letter am/pm marker.
     */
    private long getLong(String time) {
        String[] t = time.split(":");
        int h = Integer.parseInt(t[0]);
        // Only strings longer than five characters carry a marker, so "10:30" is parsed as
        // 24-hour.
        if (time.length() > 5) {
            t[1] = t[1].substring(0, t[1].length() - 3); // remove space + pm/am
            // Any marker other than "pm" counts as am, so 12 becomes 0 there; "1:30 pm" gives h =
            // 13.
            if (time.substring(time.length() - 2).equals("pm")) {
                if (h != 12) h += 12; // 12pm is still 12 not 24
            } else if (h == 12) h = 0; // 12am is 0
        }
        int m = Integer.parseInt(t[1]);
        // For "1:30 pm": 13 * 3600000 + 30 * 60000 = 48600000 ms after midnight.
        return (long) h * 3600000 + (long) m * 60000;
    }

    /**
     * Reads time2 as hour and minute and compares it with the current time of day; the date of the
     * entry is not looked at.
     */
    public boolean isTimePast() {
        Calendar c = Calendar.getInstance();
        String[] t = time2.split(":");
        if (Integer.parseInt(t[0]) < c.get(Calendar.HOUR_OF_DAY)) return true;
        return (Integer.parseInt(t[0]) == c.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(t[1]) < c.get(Calendar.MINUTE));
    }

    /**
     * Place, day and the other fields may be empty; only name and both times are required.
     */
    public boolean isValid() {
        return this.name != null && !this.name.equals("") &&
                this.time != null && !this.time.equals("") && this.time2 != null && !this.time2.equals("");
    }

    @Override
    public Event clone() {
        // The result of super.clone() is discarded; the copy comes from the full constructor, so
        // it carries no id and no date.
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return new Event(this.name, this.day, this.time, this.time2, this.shorterm, this.place, this.person, this.info, this.color, this.week, this.res);
    }
}
