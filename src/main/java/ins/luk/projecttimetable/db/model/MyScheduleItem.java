/*
 * Mutable row of the day view: type, start and end times in milliseconds since midnight, title,
 * subtitle, colour, task count and warning. Lists of items are ordered by startTime through
 * compareTo, while equals matches type, eventId, startTime and endTime.
 */
package ins.luk.projecttimetable.db.model;

import android.support.annotation.NonNull;

public class MyScheduleItem implements Cloneable, Comparable<MyScheduleItem> {

    /**
     * FREE, SESSION and BREAK are values for type; FLAG_CONFLICTS_WITH_PREVIOUS is a bit value
     * meant for flags.
     */
    public final static int FREE = 0;
    public final static int SESSION = 1;
    public final static int BREAK = 2;
    public final static int FLAG_CONFLICTS_WITH_PREVIOUS = 4;

    // Basic properties
    public int type = FREE;
    /**
     * Milliseconds since midnight, as produced by Event.getTimeL.
     */
    public long startTime = 0;
    public long endTime = 0;
    public long eventId = 0;
    public boolean onetime = false;

    // Session-item-specific properties
    public int tasks = 0;
    public String title = "";
    public String subtitle = "";
    public boolean task_warning;
    public String t1 = "";
    public String t2 = "";
    public int day = 0;

    public String backgroundColor = "#fff";

    // Free-time-specific properties
    public int flags = 0;


    @Override
    public Object clone() throws CloneNotSupportedException {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return new MyScheduleItem();
        }
    }

    @Override
    public int compareTo(@NonNull MyScheduleItem another) {
        // Orders by startTime alone, so two items starting at the same moment compare as 0 even
        // when every other field differs.
        if (this.startTime < another.startTime) {
            return -1;
        } else if (this.startTime > another.startTime) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is already false for null, so the null test adds nothing to the outcome.
        if (o == null || !(o instanceof MyScheduleItem)) {
            return false;
        }

        MyScheduleItem i = (MyScheduleItem) o;
        if (type != i.type) {
            return false;
        }

        if (eventId != i.eventId) {
            return false;
        }

        if (startTime != i.startTime) {
            return false;
        }

        if (endTime != i.endTime) {
            return false;
        }

        // Title, subtitle, day, colour, tasks and flags play no part in equality.
        return true;
    }

    @Override
    public String toString() {
        return String.format(
                "[item type=%d, startTime=%d, endTime=%d, title=%s, subtitle=%s, flags=%d]",
                type, startTime, endTime, title, subtitle, flags);
    }


}
