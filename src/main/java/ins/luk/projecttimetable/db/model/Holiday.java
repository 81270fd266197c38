package ins.luk.projecttimetable.db.model;

/**
 * One row of the holiday table: a named period from date1 to date2, both "dd.MM.yyyy".
 */
public class Holiday {

    private int id;
    private String name;
    private String date1, date2;
    private int taskId;

    public Holiday() {
    }

    public Holiday(String name, String date1, String date2) {
        this.name = name;
        this.date1 = date1;
        this.date2 = date2;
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

    public void setName(String name) {
        this.name = name;
    }

    /**
     * First day of the holiday, "dd.MM.yyyy".
     */
    public String getDate1() {
        return date1;
    }

    public void setDate1(String date1) {
        this.date1 = date1;
    }

    /**
     * Last day of the holiday, "dd.MM.yyyy".
     */
    public String getDate2() {
        return date2;
    }

    public void setDate2(String date2) {
        this.date2 = date2;
    }

    /**
     * The task column; DatabaseHelper always stores 0 there.
     */
    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }
}
