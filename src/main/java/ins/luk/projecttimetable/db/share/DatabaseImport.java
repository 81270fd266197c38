/*
 * Parses an XML backup into a DOM tree, either from a stream or from a named file under external
 * storage, and merges its records into the internal database. startImport walks every "table"
 * element and dispatches it by its name attribute to a row parser that fills an in-memory list. It
 * then attaches the time rows to events and s_events, and writes each record by updating the
 * stored one with the same id or creating a new one. A failed parse leaves doc null, which
 * checkForFile reports, so it should be checked before startImport. Imports built from a stream
 * also set the drive-sent preference when they finish.
 */
package ins.luk.projecttimetable.db.share;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Exam;
import ins.luk.projecttimetable.db.model.Holiday;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports the data of an XML file into the internal database
 */

public class DatabaseImport {
    private DatabaseHelper dbh;

    /**
     * Default name, replaced by the file-based constructor.
     */
    private String mXmlFilename = "export.xml";
    private Document doc;

    private Context context;

    private ArrayList<Event> events = new ArrayList<>();
    private ArrayList<Event> s_events = new ArrayList<>();
    /**
     * Time rows wait here until setTimes pairs them with events; each matched row is removed.
     */
    private ArrayList<Time> times = new ArrayList<>();
    private ArrayList<Task> tasks = new ArrayList<>();
    private ArrayList<Exam> exams = new ArrayList<>();
    private ArrayList<Holiday> holidays = new ArrayList<>();

    /**
     * These names match the table name attributes and are also the table names passed to
     * checkIsGiven.
     */
    private static final String E = "events";
    private static final String SE = "s_events";
    private static final String T = "tasks";
    private static final String TI = "time";
    private static final String EX = "exams";
    private static final String H = "holiday";

    /**
     * True only for the stream constructor; it makes startImport set the drive-sent preference.
     */
    private boolean setDrive = false;

    public DatabaseImport(DatabaseHelper dbh, Context context, InputStream in) {
        this.dbh = dbh;
        this.context = context;
        setDrive = true;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Entity references are kept as nodes instead of being replaced by their text.
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(in);
        } catch (Exception e) {
            // Any parse or I/O error is only printed; doc then stays null.
            e.printStackTrace();
        }

    }

    public DatabaseImport(DatabaseHelper dbh, String xml, Context context) {
        this.dbh = dbh;
        mXmlFilename = xml;
        this.context = context;
        try {

            // The name is resolved against the external storage root, so "export.xml" is read from
            // that root folder.
            File sdcard = Environment.getExternalStorageDirectory();
            File myFile = new File(sdcard, mXmlFilename);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.parse(myFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false and shows a toast when no document was parsed.
     */
    public boolean checkForFile() {
        boolean ret = true;
        if (doc == null) {
            Toast.makeText(context, "THERE IS NO XML BACKUP ON YOUR SD CARD", Toast.LENGTH_LONG).show();
            ret = false;
        }
        return ret;
    }

    public void startImport() {
        Log.e("ImportDB", "start");
        int i = 0;
        // Tables are processed in document order; the lookup inside the loop returns the same node
        // as list.item(i).
        NodeList list = doc.getElementsByTagName("table");
        while (i < list.getLength()) {
            Log.e("ImportDB", "hasTables " + list.getLength());
            Node table = doc.getElementsByTagName("table").item(i);
            // Each table needs a name attribute; importTable ignores names it does not know.
            String tableName = table.getAttributes().getNamedItem("name").getNodeValue();
            Log.e("ImportDB", table.hasChildNodes() + "");
            NodeList rows = table.getChildNodes();
            importTable(tableName, rows);
            i++;
        }
        // Runs only after all tables are parsed, because the time table may come before or after
        // the event tables.
        setTimes();

        Log.e("Import", "evs: " + events.size());
        // An event already stored under its id is updated, otherwise it is created.
        for (Event event : events) {

            // An event left without its time entry is not valid; createEvent skips it, so it
            // changes no stored lesson.
            if (event.isValid() && dbh.checkIsGiven(E, event.getId())) {
                dbh.update_event_byID(event.getId(), event);
            } else {
                dbh.createEvent(event);
            }
            Log.e("IMPORT", event.toString());
        }

        // S_events go through no validity check: an existing id is updated, any other is created.
        for (Event s : s_events) {
            if (dbh.checkIsGiven(SE, s.getId())) {
                dbh.updateS_Event(s.getId(), s);
            } else {
                dbh.createS_Event(s);
            }
        }

        for (Task t : tasks) {
            if (dbh.checkIsGiven(T, t.getId())) {
                dbh.update_task_byID(t.getId(), t);
            } else {
                dbh.createTask(t);
            }
        }

        for (Exam ex : exams) {
            if (dbh.checkIsGiven(EX, ex.getId())) {
                dbh.update_exam_byID(ex.getId(), ex);
            } else {
                dbh.createExam(ex);
            }
        }
        for (Holiday ho : holidays) {
            if (dbh.checkIsGiven(H, ho.getId())) {
                dbh.update_holiday_byID(ho.getId(), ho);
            } else {
                dbh.createHoliday(ho);
            }
        }

        // Only stream imports set this preference.
        if (setDrive) PrefUtils.setDriveSent(context, true);
    }

    /**
     * Unknown table names fall through the switch and add nothing.
     */
    private void importTable(String tableName, NodeList rows) {
        switch (tableName) {
            case E:
                importEvent(rows);
                break;
            case SE:
                importSEvent(rows);
                break;
            case T:
                importTask(rows);
                break;
            case TI:
                importTime(rows);
                break;
            case EX:
                importExam(rows);
                break;
            case H:
                importHoli(rows);
                break;
        }
    }

    // Assigns each event its time entry; events without a matching entry are left unchanged
    private void setTimes() {
        int i;
        eventLoop:
        for (Event e : events) {
            i = 0;
            // Linear search from the start of times for the first row whose event_id equals the
            // event id; when none matches, the labelled continue leaves the event unchanged.
            if (times.isEmpty()) continue;
            Time t = times.get(i);
            while (e.getId() != t.event_id){
                i++;
                if(i<times.size()) {
                    t = times.get(i);
                } else continue eventLoop;
            }
            e.setDays(t.day);
            e.setTime(t.time);
            e.setTime2(t.dur);
            // Removing the matched row means each time row is used at most once and shortens later
            // searches.
            times.remove(t);
        }
        sEventLoop:
        for (Event s : s_events) {
            i = 0;
            if (times.isEmpty()) continue;
            Time t = times.get(i);
            // S_event time rows carry the id plus 10000, so s_event 5 pairs with event_id 10005.
            while (s.getId()+10000 != t.event_id){
                i++;
                if(i<times.size()) {
                    t = times.get(i);
                } else continue sEventLoop;
            }
            s.setDays(t.day);
            s.setTime(t.time);
            s.setTime2(t.dur);
            times.remove(t);
        }
    }

    /**
     * Columns are read by position; a row is taken only with exactly 10 child nodes, so whitespace
     * text between column elements would make the row be skipped.
     */
    private void importEvent(NodeList rows) {
        Log.e("ImportDB", "event rows: " + rows.getLength());
        for (int i = 0; i < rows.getLength(); i++) {
            NodeList entries = rows.item(i).getChildNodes();
            Log.e("ImportDB", "entries.getLength(): " + entries.getLength());
            if (entries.getLength() == 10) {
                Event e = new Event();

                Log.e("ImportDB", entries.item(0).getTextContent() + "NV " + entries.item(0).getTextContent());
                // parseInt throws NumberFormatException on non-numeric text, and nothing here
                // catches it, so it leaves startImport.
                e.setId(Integer.parseInt(entries.item(0).getTextContent()));
                e.setName(entries.item(1).getTextContent());
                e.setShorterm(entries.item(2).getTextContent());
                e.setPlace(entries.item(3).getTextContent());
                e.setPerson(entries.item(4).getTextContent());
                e.setInfo(entries.item(5).getTextContent());
                e.setColor(entries.item(6).getTextContent());
                e.setWeek(Integer.parseInt(entries.item(7).getTextContent()));
                // Weekly events have no date: an empty element stays null, as it was stored.
                e.setDate(entries.item(8).hasChildNodes() ? entries.item(8).getTextContent() : null);
                e.setRes(Integer.parseInt(entries.item(9).getTextContent()));
                Log.e("ImportDB", e.toString());

                events.add(e);
            }
        }
    }

    private void importSEvent(NodeList rows) {
        for (int i = 0; i < rows.getLength(); i++) {
            NodeList entries = rows.item(i).getChildNodes();
            // Nine columns; an empty date element gives "" here instead of null.
            if (entries.getLength() == 9) {
                Event e = new Event();

                e.setId(Integer.parseInt(entries.item(0).getTextContent()));
                e.setName(entries.item(1).getTextContent());
                e.setShorterm(entries.item(2).getTextContent());
                e.setPlace(entries.item(3).getTextContent());
                e.setPerson(entries.item(4).getTextContent());
                e.setInfo(entries.item(5).getTextContent());
                e.setColor(entries.item(6).getTextContent());
                e.setWeek(Integer.parseInt(entries.item(7).getTextContent()));
                e.setDate(entries.item(8).getTextContent());

                s_events.add(e);
            }
        }
    }

    private void importTask(NodeList rows) {
        for (int i = 0; i < rows.getLength(); i++) {
            NodeList entries = rows.item(i).getChildNodes();

            // Ten columns read by position; columns 2 and 9 must be integers.
            if (entries.getLength() == 10) {
                Task e = new Task();
                e.setId(Integer.parseInt(entries.item(0).getTextContent()));
                e.setEv(entries.item(1).getTextContent());
                e.setDone(Integer.parseInt(entries.item(2).getTextContent()));
                e.setName(entries.item(3).getTextContent());
                e.setDate(entries.item(4).getTextContent());
                e.setTime(entries.item(5).getTextContent());

                e.setPlace(entries.item(6).getTextContent());
                e.setType(entries.item(7).getTextContent());
                e.setInfo(entries.item(8).getTextContent());
                e.setPrio(Integer.parseInt(entries.item(9).getTextContent()));

                tasks.add(e);
            }
        }
    }

    private void importTime(NodeList rows) {
        Log.e("ImportDB", "time rows: " + rows.getLength());
        for (int i = 0; i < rows.getLength(); i++) {
            NodeList entries = rows.item(i).getChildNodes();
            Log.e("ImportDB", "time getChildNodes: " + entries.getLength());
            // Six columns; column 0 is not read, and column 1 links the row to an event id or an
            // s_event id plus 10000.
            if (entries.getLength() == 6) {
                Time t = new Time();

                t.event_id = Integer.parseInt(entries.item(1).getTextContent());
                t.day = entries.item(2).getTextContent();
                t.time = entries.item(3).getTextContent();
                t.dur = entries.item(4).getTextContent();
                t.order = Integer.parseInt(entries.item(5).getTextContent());

                times.add(t);
                Log.e("ImportDB", "time: " + t.time);
            }
        }
    }

    private void importHoli(NodeList rows) {
        for (int i = 0; i < rows.getLength(); i++) {
            NodeList entries = rows.item(i).getChildNodes();
            // Five columns; the last one is parsed as an integer task id.
            if (entries.getLength() == 5) {
                Holiday e = new Holiday();

                e.setId(Integer.parseInt(entries.item(0).getTextContent()));
                e.setName(entries.item(1).getTextContent());
                e.setDate1(entries.item(2).getTextContent());
                e.setDate2(entries.item(3).getTextContent());
                e.setTaskId(Integer.parseInt(entries.item(4).getTextContent()));

                holidays.add(e);
            }
        }
    }

    private void importExam(NodeList rows) {
        for (int i = 0; i < rows.getLength(); i++) {
            NodeList entries = rows.item(i).getChildNodes();
            // Nine columns; columns 2 and 7 must be integers.
            if (entries.getLength() == 9) {
                Exam e = new Exam();

                e.setId(Integer.parseInt(entries.item(0).getTextContent()));
                e.setEv(entries.item(1).getTextContent());
                e.setDone(Integer.parseInt(entries.item(2).getTextContent()));
                e.setName(entries.item(3).getTextContent());
                e.setDate(entries.item(4).getTextContent());
                e.setTime(entries.item(5).getTextContent());

                e.setPlace(entries.item(6).getTextContent());
                e.setGrade(Integer.parseInt(entries.item(7).getTextContent()));
                e.setInfo(entries.item(8).getTextContent());

                exams.add(e);
            }
        }
    }

    /**
     * One time row: setTimes copies day, time and dur onto the matched event's days, time and
     * time2.
     */
    class Time {
        int event_id;
        String day, time, dur;
        int order;
    }
}
