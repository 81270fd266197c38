/*
 * Builds one AlertDialog list whose content and tap handling depend on the "which" argument:
 * resource string arrays for task times, week numbers or week titles, event names, calendar names,
 * timed slots, and schedule names. Each tap either calls back into the hosting create or edit
 * activity, writes shared preferences and static BaseActivity state, or opens PickDateRange to
 * continue a calendar import. Most branches pass the items through checkCSA to drop null entries
 * before display, and the timed-slot branch first labels entries with their times via getWithT,
 * which also sets ev_name_l for the tap handler. A "which" with no branch gives a dialog with only
 * the title.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.CreateEventActivity;
import ins.luk.projecttimetable.ui.CreateTaskActivity;
import ins.luk.projecttimetable.ui.EditEventActivity;
import ins.luk.projecttimetable.ui.EditTaskActivity;
import ins.luk.projecttimetable.utils.Config;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Mini dialog to select from certain "arrays"
 * Used for times, weeks, events, calendars and schedules.
 */
public class PickFromArrayDialogFrag extends DialogFragment {

    /**
     * tag doubles as the dialog title and is passed back to callbacks; result holds the text of
     * the last tapped row.
     */
    private String tag, result;
    private int arrayId;
    private int ev_name_l = 0; // length of the event name prefix of the timed slot entries
    private CharSequence[] items;
    /**
     * The "which_d" argument for branches 3 and 4: 0 routes taps to the create activity, 1 to the
     * edit activity, and -1 or any other value ignores taps.
     */
    private int source;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle extras = getArguments();

        final int w = extras.getInt("which");
        source = -1;
        tag = extras.getString("tag");

        builder.setTitle(tag);
        switch (w) {
            case 0:
                arrayId = extras.getInt("array_id");
                builder.setItems(arrayId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The array is looked up again from resources on tap, so arrayId must name
                        // a string array; the row index selects the same entry that was shown.
                        result = getActivity().getResources().getStringArray(arrayId)[which];
                        CreateTaskActivity create = (CreateTaskActivity) getActivity();
                        create.onFinishTimeDialog1(tag, result);

                    }
                });
                break;
            case 1:
                arrayId = extras.getInt("array_id");
                builder.setItems(arrayId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result = getActivity().getResources().getStringArray(arrayId)[which];
                        EditTaskActivity edit = (EditTaskActivity) getActivity();
                        edit.onFinishTimeDialog1(tag, result);
                    }
                });
                break;
            case 2:
                // Only the first BaseActivity.weeks entries of weekNumbers are offered;
                // weekNumbers must have at least that many or arraycopy throws.
                items = new CharSequence[BaseActivity.weeks];
                System.arraycopy(BaseActivity.weekNumbers, 0, items, 0, BaseActivity.weeks);

                items = checkCSA(items);

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result = String.valueOf(items[which]);
                        // save new selected week in static and sharedPref
                        Config.SELECTED_WEEK = which + 1;
                        BaseActivity.selectedWeek = (which + 1);
                        PrefUtils.setChosenWeek(getActivity(), which + 1);
                        BaseActivity.weekT.setText(result);
                    }
                });
                break;
            case 3:
                items = BaseActivity.weekTitles;
                items = checkCSA(items);
                source = extras.getInt("which_d");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result = String.valueOf(items[which]);

                        if (source == 0) {
                            CreateEventActivity create = (CreateEventActivity) getActivity();
                            // The row index plus one is passed as the week number, the same
                            // one-based rule as branch 2.
                            create.onFinishWeekDialog(tag, result, which + 1);
                        } else if (source == 1) {
                            EditEventActivity e = (EditEventActivity) getActivity();
                            e.onFinishWeekDialog(tag, result, which + 1);
                        }
                    }
                });
                break;
            case 4:
                source = extras.getInt("which_d");
                items = extras.getCharSequenceArray("array");
                items = checkCSA(items);
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result = String.valueOf(items[which]);
                        if (source == 0) {
                            CreateTaskActivity tas = (CreateTaskActivity) getActivity();
                            tas.changeEvent(result);
                        } else if (source == 1) {
                            EditTaskActivity ed = (EditTaskActivity) getActivity();
                            ed.changeEvent(result);
                        }
                    }
                });
                break;
            case 5:
                items = extras.getCharSequenceArray("array1");
                items = checkCSA(items);
                // Calendar ids are read by the tapped row's index, so array2 has to line up with
                // array1.
                final int[] cals = extras.getIntArray("array2");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // The id is saved under "Cal" before PickDateRange opens with which 1,
                        // whose OK then starts the import with "Cal" set to "cal".
                        sp.edit().putInt("Cal", cals[which]).apply();

                        Bundle args = new Bundle();
                        args.putInt("which", 1);
                        PickDateRange dia = new PickDateRange();
                        dia.setArguments(args);
                        dia.show(getFragmentManager(), "DIA1");
                    }
                });
                break;
            case 6:// array dialog showing timed slots list
                // Slot start times, one per entry of "array"; when the key is missing the branch
                // adds no items.
                final ArrayList<String> times = extras.getStringArrayList("list");

                if (times != null) {
                    items = getWithT(extras.getCharSequenceArray("array"), times);
                    items = checkCSA(items);
                    final int whichT = extras.getInt("int");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result = String.valueOf(items[which]);
                            CreateEventActivity cre = (CreateEventActivity) getActivity();
                            String ti = times.get(which);
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                            String newT = HelpUtils.formatTime(ti, 1, getActivity());
                            // The "pref_time_hours" string, default "60", is parsed as minutes and
                            // added to the start to prefill the end time; a non-numeric value
                            // throws NumberFormatException.
                            newT = format(newT, Integer.parseInt(prefs.getString("pref_time_hours", "60")));
                            // The name is cut back out of the labelled row: ev_name_l is the
                            // length of the first entry, and rows from index 9 on are taken one
                            // character longer, e.g. a first entry "Slot 1" gives 6, so row 9
                            // "Slot 10 (8:00)" yields "Slot 10".
                            cre.onFinishArrayLDia(whichT, result.substring(0, ((which > 8 ? 1 : 0) + ev_name_l)), ti,
                                    HelpUtils.formatTime(newT, 2, getActivity()));
                        }
                    });
                }
                break;
            case 7:// pick calendar dialog from list
                items = extras.getCharSequenceArray("array1");
                items = checkCSA(items);
                final int[] calends = extras.getIntArray("array2");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        // Same flow as branch 5, but the id goes under "Cal_Holi" and
                        // PickDateRange gets which 2, which sends "holi".
                        sp.edit().putInt("Cal_Holi", calends[which]).apply();

                        Bundle args = new Bundle();
                        args.putInt("which", 2);
                        PickDateRange dia = new PickDateRange();
                        dia.setArguments(args);
                        dia.show(getFragmentManager(), "DIA1");
                    }
                });
                break;
            case 8:// schedule list dialog
                items = extras.getCharSequenceArray("array1");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked name is shown in BaseActivity's schedule view and stored as
                        // the current schedule preference.
                        BaseActivity.schedule.setText("" + String.valueOf(items[which]));
                        PrefUtils.setPrefCurrentSchedule(getActivity(), "" + String.valueOf(items[which]));
                    }
                });
                break;
        }
        // Create the AlertDialog object and return it
        return builder.create();
    }

    // clean null entries from CharSequenceArray
    private static CharSequence[] checkCSA(CharSequence[] ar) {
        // Copies into a mutable list because the Arrays.asList view is fixed-size and rejects
        // removals; order is kept, e.g. {"A", null, "B"} becomes {"A", "B"}; ar must not be null.
        List<CharSequence> list = new ArrayList<>(Arrays.asList(ar));
        list.removeAll(Collections.singleton(null));
        return list.toArray(new CharSequence[list.size()]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // add minutes to slot to autofill end time (based on slot length)
    public static String format(String time, int min) {
        // time must be hour:minute with numeric parts, or parsing throws.
        String[] parts = time.split(":");
        int h = Integer.parseInt(parts[0]);
        int m = Integer.parseInt(parts[1]);

        m += min;
        // Carries whole hours out of the minutes, e.g. "8:50" plus 60 gives m 110, then 50 with h
        // 9.
        while (m > 59) {
            m = m - 60;
            h++;
        }

        // Pads one-digit minutes to two, so 5 minutes prints as "9:05"; the m == 0 branch gives
        // the same "00" the last branch would.
        if (m > 9)
            return h + ":" + m;
        else if (m == 0)
            return h + ":00";
        else
            return h + ":0" + m;
    }

    // append the slot times to the entries
    private CharSequence[] getWithT(CharSequence[] array, ArrayList<String> ts) {
        CharSequence[] changed = new CharSequence[array.length];
        // Records the first entry's length for the substring in the timed-slot tap handler; array
        // must have at least one entry.
        ev_name_l = array[0].length();


        for (int i = 0; i < array.length; i++) {
            CharSequence cs = array[i];
            // Entries beyond the size of ts stay null here and are dropped afterwards by checkCSA;
            // e.g. "Math" with "8:00" becomes "Math (8:00)".
            if (ts.size() > i) {
                changed[i] = cs + " (" + ts.get(i) + ")";
            }
        }

        return changed;
    }


}
