/*
 * Imports lessons from a text file opened through the intent's data URI. onCreate shows a
 * WantedDataDia dialog, and onStart reads the whole file into all. The public addData() splits
 * that text on "~" into records and each record on ";" into fields, then creates weekly events or
 * s_events from them. The static helpers build the same "~"-joined text from a list of events.
 * When the screen ends for any reason other than a configuration change, RecentActivity is opened.
 */
package ins.luk.projecttimetable.db.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.Fragments.WantedDataDia;
import ins.luk.projecttimetable.ui.RecentActivity;
import ins.luk.projecttimetable.utils.HelpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Activity that imports data from a TXT file
 */

public class ShareActivity extends BaseActivity {

    /**
     * The whole file as one string with its line breaks removed; null when reading failed.
     */
    private String all;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Nothing is stored until the public addData() is called.
        WantedDataDia d = new WantedDataDia();
        d.show(getFragmentManager(), "wanted");
    }

    @Override
    public void onStart(){
        super.onStart();
        Intent intent = getIntent();
        Uri u = intent.getData();

        // Reset on every start, so a failed read leaves null and addData() shows the empty-data
        // toast.
        all = null;
        try {
            all = readTextFromUri(u);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void weekChanged() {

    }

    public void addData() {
        if (all != null) {
            // split drops trailing empty strings, so the trailing "~" written by toDataString adds
            // no empty record.
            String[] s = all.split("~");
            addData(s);
        } else {
            Toast.makeText(getApplicationContext(), "The data is empty!", Toast.LENGTH_LONG).show();
        }
    }

    private String readTextFromUri(Uri uri) throws IOException {
        InputStream inputStream = getContentResolver().openInputStream(uri);
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        // readLine strips line breaks, so a record split over two lines is joined with no
        // separator between its parts.
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
        }
        inputStream.close();
        return stringBuilder.toString();
    }

    private void addData(String[] all) {
        DatabaseHelper dbh = new DatabaseHelper(this);
        for (String e : all) {
            String[] s = e.split(";");
            // a record needs at least name .. color and week; shorter ones are not a lesson
            if (s.length < 10) continue;
            // 10 or 11 fields make a weekly event; 12 or more make an s_event.
            if (s.length < 12) {
                int w = 1, r = 0;
                // The week comes from field 9 only when it is positive, otherwise it is 1: "0"
                // gives 1, "2" gives 2.
                if (s[9] != null && Integer.parseInt(s[9]) > 0)
                    w = Integer.parseInt(s[9]);
                // Field 10 supplies r only when there are exactly 11 fields; otherwise r stays 0.
                if (s.length == 11 && s[10] != null)
                    r = Integer.parseInt(s[10]);
                // Fields 3 and 4 are reformatted by HelpUtils.formatTime with mode 2; field 1 goes
                // to the same argument position as the short term in the calendar import.
                dbh.createEvent(new Event(s[0], s[2],
                        HelpUtils.formatTime(s[3], 2, this),
                        HelpUtils.formatTime(s[4], 2, this),
                        s[1], s[5], s[6], s[7], s[8], w, r));
            } else {
                int r = 0;
                if (s[11] != null)
                    r = Integer.parseInt(s[11]);
                // Field 9 must be an integer week here, field 10 is passed as text and field 11
                // gives r.
                dbh.createS_Event(new Event(s[0], s[2],
                        HelpUtils.formatTime(s[3], 2, this),
                        HelpUtils.formatTime(s[4], 2, this), s[1], s[5],
                        s[6], s[7], s[8], Integer.parseInt(s[9]), s[10], r));
            }
        }
        // The helper is closed only after all records are written, then the screen finishes.
        dbh.close();
        finish();

    }

    /**
     * Each event's data string is followed by "~", so two events give "a~b~", the form addData()
     * splits.
     */
    public static String toDataString(ArrayList<Event> all){
        String ret = "";
        for (Event e:all){
            ret += e.toDataString() + "~";
        }
        return ret;
    }

    /**
     * Same joining, but using each event's toString.
     */
    public static String toDataStringFull(ArrayList<Event> all){
        String ret = "";
        for (Event e:all){
            ret += e.toString() + "~";
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // a rotation recreates this screen; only its end opens the overview
        if (isChangingConfigurations()) return;
        // Opens the overview screen after the import screen has ended.
        Intent rec = new Intent(this, RecentActivity.class);
        startActivity(rec);
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
