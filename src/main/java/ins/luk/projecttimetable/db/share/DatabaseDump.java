package ins.luk.projecttimetable.db.share;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the tables that DatabaseImport reads back as XML:
 * {@code <database name="..."><table name="events"><row><id>1</id><name>..</name>...</row>...</table>...</database>}.
 * Each row holds one element per column in the table's column order, and nothing is indented,
 * because the importer counts the child nodes of a row. A NULL value gives an empty element.
 */
public class DatabaseDump {
    private static final String TAG = "DatabaseDump";

    /**
     * The tables DatabaseImport knows; time holds the day and times of the lessons (events) and
     * one-time events (s_events, event_id + 10000).
     */
    private static final String[] TABLES = new String[]{DatabaseHelper.TABLE_EVENTS,
            DatabaseHelper.TABLE_S_EVENTS, "time", DatabaseHelper.TABLE_TASKS,
            DatabaseHelper.TABLE_EXAMS, DatabaseHelper.TABLE_HOLIDAY};

    private final SQLiteDatabase mDb;
    private final String mName;
    private String mDestXmlPath;
    private OutputStream mOut;

    /**
     * Dumps into the file at destXmlPath, which is created or overwritten by exportData.
     */
    public DatabaseDump(SQLiteDatabase db, String destXmlPath) {
        mDb = db;
        mDestXmlPath = destXmlPath;
        mName = new File(destXmlPath).getName();
    }

    /**
     * Dumps into out under the name fileName. The stream is flushed but left open for the caller.
     */
    public DatabaseDump(SQLiteDatabase db, String fileName, OutputStream out) {
        mDb = db;
        mName = fileName;
        mOut = out;
    }

    /**
     * Writes the XML file given to the constructor. An IOException is printed and the file may be
     * left incomplete.
     */
    public void exportData() {
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(mDestXmlPath);
            writeXml(fOut);
            Log.d(TAG, "exported to " + mDestXmlPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the XML into the stream given to the constructor.
     */
    public void getData() {
        try {
            writeXml(mOut);
            mOut.flush();
            Log.d(TAG, "written " + mName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeXml(OutputStream out) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("database");
        root.setAttribute("name", mName);
        doc.appendChild(root);

        for (String table : TABLES) {
            Cursor c = mDb.query(table, null, null, null, null, null, null);
            try {
                root.appendChild(tableElement(doc, table, c));
            } finally {
                c.close();
            }
        }

        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.setOutputProperty(OutputKeys.INDENT, "no");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
    }

    /**
     * One {@code <table name=..>} with a {@code <row>} per cursor row; the column elements are
     * named after the columns.
     */
    private Element tableElement(Document doc, String table, Cursor c) {
        Element tableEl = doc.createElement("table");
        tableEl.setAttribute("name", table);
        String[] columns = c.getColumnNames();
        while (c.moveToNext()) {
            Element row = doc.createElement("row");
            for (int i = 0; i < columns.length; i++) {
                Element col = doc.createElement(columns[i]);
                String value = c.getString(i);
                if (value != null && value.length() > 0) {
                    col.appendChild(doc.createTextNode(value));
                }
                row.appendChild(col);
            }
            tableEl.appendChild(row);
        }
        return tableEl;
    }
}
