/*
 * Opens a TimePickerDialog at the current hour, minute 0, in 12- or 24-hour mode according to the
 * AM/PM preference. When a time is set, onTimeSet zero-pads it with formatT and passes it through
 * HelpUtils.formatTime with mode 2. It then sends the result to a receiver picked by the "which"
 * argument: a create or edit activity, the intro screen, or Settings2. The arguments must hold
 * "which" and "tag", plus "whichT", "whichTs" or "pref" for the cases that read them. The host
 * activity must match the cast in the chosen case.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TimePicker;

import ins.luk.projecttimetable.ui.CreateEventActivity;
import ins.luk.projecttimetable.ui.CreateTaskActivity;
import ins.luk.projecttimetable.ui.EditEventActivity;
import ins.luk.projecttimetable.ui.EditTaskActivity;
import ins.luk.projecttimetable.ui.IntroScreenActivity;
import ins.luk.projecttimetable.ui.Settings2;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class PickTimeDialogFrag extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	public interface TimeDiaListener {
		void onFinishTimeDialog1(String tag, String time);
	}

	/**
	 * Last formatted time, read through getTime; it stays null until onTimeSet has run.
	 */
	private String time;
	private int which;
	private String tag;
	/**
	 * Read once when the class loads, so a later change to the device's default zone does not
	 * reach the picker.
	 */
	private static final TimeZone tz = TimeZone.getDefault();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// use the current hour as the default value for the picker
        final Calendar c = Calendar.getInstance(tz);
        int hour = c.get(Calendar.HOUR_OF_DAY);

		// The 24-hour flag is the opposite of the AM/PM preference.
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hour, 0,
                !PrefUtils.usesAP(getActivity()));

		// Create a new instance of TimePickerDialog and return it
		return timePickerDialog;
	}

    @Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		time = hourOfDay + ":" + minute;
		time = formatT(minute, hourOfDay, PrefUtils.usesAP(getActivity()));
		Log.e("TIME", time);

		Bundle args = getArguments();
		which = args.getInt("which");
		tag = args.getString("tag");

		// This result is the value every receiver gets and the value getTime returns.
		time = HelpUtils.formatTime(time, 2, getActivity());
		Log.e("TIME", time);

		// Each case casts getActivity() to one type, so a host of another type throws
		// ClassCastException; an unknown value reaches no receiver but still dismisses.
		switch (which) {
		case 1:
			int whichT = args.getInt("whichT");
			int whichTs = args.getInt("whichTs");
			CreateEventActivity cre = (CreateEventActivity) getActivity();
			cre.onFinishTimeDia(whichT, time, whichTs);
			break;
		case 2:

			CreateTaskActivity creT = (CreateTaskActivity) getActivity();
			creT.onFinishTimeDialog1(tag, time);
			break;

		case 3:
			int wT = args.getInt("whichT");
			EditEventActivity ed = (EditEventActivity) getActivity();
			ed.onFinishTimeDia(wT, tag, time);
			break;

		case 4:
			EditTaskActivity edT = (EditTaskActivity) getActivity();
			edT.onFinishTimeDialog1(tag, time);
			break;

        case 5:
            IntroScreenActivity ia = (IntroScreenActivity) getActivity();
            ia.onFinishTimeDia(tag, time);
            break;

		// The preference write comes before setStart is called; apply() updates the in-memory
		// values at once and writes to disk in the background.
		case 6:
			// Store the chosen start time in the settings
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());

			SharedPreferences.Editor editor = settings.edit();
			editor.putString("pref_time_start", time);
			editor.apply();

			((Settings2)getActivity()).setStart();
			break;


        case 7:
            // The "pref" argument and the time go to onDiaSetPref on Settings2's field c.
            int pref = args.getInt("pref");
            ((Settings2) getActivity()).c.onDiaSetPref(pref, time);
            break;
		// Reads the same arguments as case 3 but calls onFinishNewTimeDia instead.
		case 8:

			int wiT = args.getInt("whichT");
			EditEventActivity ed2 = (EditEventActivity) getActivity();
			ed2.onFinishNewTimeDia(wiT, tag, time);
			break;
		default:
			break;

		}


        dismiss();

	}

	/**
	 * Only in AM/PM mode is hour 0 shown as 12: (5, 0, true) gives "12:05", while (5, 0, false)
	 * gives "0:05". Other hours pass through unchanged, so (30, 14, true) gives "14:30". Minutes
	 * below 10 get a leading zero.
	 */
	private static String formatT(int minute, int hourOfDay, boolean ap) {
		String time;

        if (ap && hourOfDay == 0 ) {
            if(minute == 0)
                time = "12:00";
            else if (minute < 10)
                time = "12:0" + minute;
            else
                time = "12:" + minute;

        } else {
            if (minute < 10)
                time = hourOfDay + ":0" + minute;
            else {
                if (minute == 0)
                    time = hourOfDay + ":00";
                else
                    time = hourOfDay + ":" + minute;
            }
        }
		return time;
	}

    /**
     * Returns null if no time has been set yet.
     */
    public String getTime(){
        return time;
    }
}
