/*
 * Shows a date picker and sends the chosen date back to the activity that opened it. The "id"
 * argument chooses the activity: 0 is create task, 1 is edit task, 2 is create holiday, 3 is
 * settings and 4 is create event. The picker starts at today, except for id 3 with a short "date"
 * argument, which is parsed as day.month.year. The result is built as day.(month+1).year without
 * zero padding. For id 3 it is also saved as "pref_sem_start".
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.DatePicker;

import ins.luk.projecttimetable.ui.CreateEventActivity;
import ins.luk.projecttimetable.ui.CreateHolidayActivity;
import ins.luk.projecttimetable.ui.CreateTaskActivity;
import ins.luk.projecttimetable.ui.EditTaskActivity;
import ins.luk.projecttimetable.ui.SettingsActivity;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener{

    /**
     * The three-argument form matches the callback used for id 4, which also passes back the row
     * index.
     */
    public static interface DateDiaListener {
        public void onFinishDateDialog(String tag, String date);
    }
    public static interface DateDiaListener2 {
        public void onFinishDateDialog(String tag, String date,int index);
    }
    private String tag;
    /**
     * The arguments are read again in onCreateDialog. Missing int keys give 0, so without an "id"
     * the result goes to CreateTaskActivity.
     */
    private int id=0;
    private int index=0;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        id=getArguments().getInt("id");
        index=getArguments().getInt("i");
        tag=getArguments().getString("tag");
        String date=getArguments().getString("date");
        int year;
        int month;
        int day;
        // dd.MM.yyyy is 10 characters, so longer strings use today. One is subtracted from the
        // month because DatePickerDialog months run from 0 to 11.
        if(id==3&&date!=null&&date.length()<11) {
            final String[] sdate = date.split("\\.");
            year = Integer.parseInt(sdate[2]);
            month = Integer.parseInt(sdate[1])-1;
            day = Integer.parseInt(sdate[0]);
        }
        else {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * month is zero-based, so 1 is added. A day of 5 in month index 2 gives "5.3." followed by the
     * year, with no leading zeros.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        switch (id){
            case 0:
                ((CreateTaskActivity)getActivity()).onFinishDateDialog(tag, day+"."+(month + 1)+"."+year);
            break;
            case 1:
                ((EditTaskActivity)getActivity()).onFinishDateDialog(tag, day+"."+(month + 1)+"."+year);
                break;
            case 2:
                ((CreateHolidayActivity)getActivity()).onFinishDateDialog(tag, day+"."+(month + 1)+"."+year);
                break;
            case 3:
                // apply() writes the preference in the background. The settings screen is updated
                // right away through setDate.
                SharedPreferences sharedPref = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("pref_sem_start", (day)+"."+(month + 1)+"."+year);
                editor.apply();
              ((SettingsActivity)getActivity()).setDate((day)+"."+(month + 1)+"."+year);
                break;
            case 4:
                ((CreateEventActivity)getActivity()).onFinishDateDialog(tag, day+"."+(month + 1)+"."+year,index);
                break;
            // Any other id drops the date without calling back.
            default:
                break;
        }

    }
}
