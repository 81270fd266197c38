/*
 * Checks the model rules that lesson code relies on, under Robolectric: `DateHelper`'s week-time
 * and date-only comparisons, `Event`'s reading of 24-hour and 12-hour times as milliseconds since
 * midnight, and the semicolon-separated data string with its validity check.
 */
package ins.luk.projecttimetable.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ins.luk.projecttimetable.db.helper.DateHelper;
import ins.luk.projecttimetable.db.model.Event;

/** The rules of the model classes and DateHelper that the lesson jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Only day of week, hour and minute are set; seconds and milliseconds keep the current values,
     * so the equal-minute assertions below expect comparison to stop at the minute.
     */
    private static Calendar at(int dayOfWeek, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    @Test
    public void weekTimesCompareByDayThenHourThenMinute() {
        Calendar monNine = at(Calendar.MONDAY, 9, 0);
        assertTrue(DateHelper.after(at(Calendar.TUESDAY, 8, 0), monNine));
        assertTrue(DateHelper.after(at(Calendar.MONDAY, 9, 1), monNine));
        assertFalse(DateHelper.after(monNine, at(Calendar.MONDAY, 9, 0)));
        assertTrue(DateHelper.before(at(Calendar.MONDAY, 8, 59), monNine));
        // Equal times give false, so `before` is strict.
        assertFalse(DateHelper.before(at(Calendar.MONDAY, 9, 0), monNine));
    }

    @Test
    public void beforeYMDIsInclusiveAndIgnoresTime() {
        Calendar a = Calendar.getInstance();
        a.set(2026, Calendar.DECEMBER, 31, 23, 0);
        Calendar b = Calendar.getInstance();
        b.set(2026, Calendar.DECEMBER, 31, 1, 0);
        // A 23:00 start counts as not after a 01:00 end on the same day.
        assertTrue(DateHelper.beforeYMD(a, b));
        assertTrue(DateHelper.equals(a, b));
        // Only the date changes; the hour stays 01:00.
        b.set(2027, Calendar.JANUARY, 1);
        assertTrue(DateHelper.beforeYMD(a, b));
        assertFalse(DateHelper.beforeYMD(b, a));
    }

    @Test
    public void eventTimesReadIn24And12HourForm() {
        Event e = new Event("Maths", "Monday", "8:05", "1:30 pm", "M", "", "", "", "", 0, 0);
        // "8:05" gives 29,100,000 ms.
        assertEquals(8 * 3600000L + 5 * 60000L, e.getTimeL());
        // "1:30 pm" adds twelve hours: 48,600,000 ms.
        assertEquals(13 * 3600000L + 30 * 60000L, e.getTime2L());
        e.setTime2("12:15 pm");
        // Noon with "pm" stays hour 12, not 24.
        assertEquals(12 * 3600000L + 15 * 60000L, e.getTime2L());
    }

    @Test
    public void dataStringHasElevenFieldsOrTwelveWithADate() {
        Event e = new Event("Maths", "Monday", "08:00", "08:45", "M", "R1", "Smith", "i", "#ff0000", 1, 3);
        assertEquals(11, e.toDataString().split(";").length);
        e.setDate("18.12.2026");
        String[] s = e.toDataString().split(";");
        assertEquals(12, s.length);
        // The date takes index 10, ahead of the last field.
        assertEquals("18.12.2026", s[10]);
        assertTrue(e.isValid());
        // An empty end time makes the event invalid.
        e.setTime2("");
        assertFalse(e.isValid());
    }
}
