package ins.luk.projecttimetable.db.model;

/**
 * One row of the attendance table: a note for an event on one date ("dd.MM.yyyy").
 */
public class Attendance {

    private int id;
    private int event_id;
    private String date;
    private String info;

    public Attendance() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    /**
     * "dd.MM.yyyy"; getAllAtts sorts on its three dot-separated parts.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
