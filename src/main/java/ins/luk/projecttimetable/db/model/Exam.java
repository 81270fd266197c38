/*
 * Data holder for one exam with title, date, time, place, info, a linked event name and a grade
 * index. calcGrade turns a grade label into its position in a label array, and sortGrade orders
 * exams by that stored number. getTimeL turns the time string into milliseconds since midnight,
 * and clone makes a field-by-field copy.
 */
package ins.luk.projecttimetable.db.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class Exam implements Cloneable{

    public int id;
    public String title;
    private String date, time;
    public String place;
    /**
     * Stored as a boolean but read and written as 0 or 1 through getDone and setDone.
     */
    public boolean isdone = false;
    private String info; // zusaetzliche informationen
    public String event;
    private int grade;

    public Exam(String title, String date, String time, String place, String info, String event, int grade) {
        this.title = title;
        this.date = date;
        this.time = time;
        this.place = place;
        this.info = info;
        this.event = event;
        this.grade = grade;
    }

    public Exam() {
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

    public String getPlace() {
        return place;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Maps the flag to 1 or 0 for integer storage.
     */
    public int getDone() {
        return isdone ? 1 : 0;
    }

    public String getEv() {
        return this.event;
    }

    public int getGrade() {
        return this.grade;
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

    public void setPlace(String place) {
        this.place = place;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    /**
     * Any positive value marks the exam done; zero and negatives clear it.
     */
    public void setDone(int d) {
        this.isdone = d > 0;
    }

    public void setEv(String ev) {
        this.event = ev;
    }

    public void setGrade(int g) {
        this.grade = g;
    }

    @Override
    public String toString() {
        return title + ", " + date + ", " + time + ", " + place + ", " + info + ", ev: " + event;
    }

    /**
     * Returns the position of notes in grade, matched with equals, or -1 when it is absent; with
     * grade {"1.0", "1.3"} and notes "1.3" the result is 1.
     */
    public static int calcGrade(String notes, String[] grade) {
        ArrayList<String> list = new ArrayList<>(Arrays.asList(grade));
        Log.e("Exam", "calc: " + list.indexOf(notes));
        return list.indexOf(notes);
    }

    public static ArrayList<Exam> sortGrade(ArrayList<Exam> e) {

        // Sorts the given list in place in ascending grade order and returns that same list; equal
        // grades keep their relative order because Collections.sort is stable.
        Collections.sort(e, new Comparator<Exam>() {
            @Override
            public int compare(Exam exam, Exam t1) {
                return exam.getGrade() == t1.getGrade() ? 0 : exam.getGrade() < t1.getGrade() ? -1 : 1;
            }
        });

        return e;
    }

    public long getTimeL() {
        return this.getLong(this.time);
    }

    /**
     * Same parsing as Event's, except 12 becomes 0 only when the marker is exactly "am", and an
     * hour of 12 with "pm" stays 12.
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
        // For "12:05 pm": 12 * 3600000 + 5 * 60000 = 43500000 ms after midnight.
        return (long) h * 3600000 + (long) m * 60000;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy; Exam implements Cloneable, so the call goes through.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new MyScheduleItem();
        }
    }
}
