/*
 * Lets the user set a start and end date on two DatePickers in one AlertDialog and, on OK, packs
 * both into a six-int array and starts CalendarImportActivity with it under "range", plus a "Cal"
 * extra of "cal" when the "which" argument is 1 or "holi" when it is 2. PickFromArrayDialogFrag
 * opens it with those two values after storing the chosen calendar id in preferences.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.share.CalendarImportActivity;

import java.util.Calendar;

/**
 * Dialog to select two dates (range)
 */
public class PickDateRange extends DialogFragment {

    /**
     * Layout: [0] start day, [1] start month, [2] start year, [3] end day, [4] end month, [5] end
     * year; months come from DatePicker, so they are zero-based and March is stored as 2.
     */
    private int[] dateRange = new int[6];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle extras = getArguments();

        final int type = extras.getInt("which");

        Calendar calendar = Calendar.getInstance();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View customView = inflater.inflate(R.layout.date_range_picker_dialog, null);
        final DatePicker dpStartDate = (DatePicker) customView.findViewById(R.id.dpStartDate);
        final DatePicker dpEndDate = (DatePicker) customView.findViewById(R.id.dpEndDate);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(customView);
        builder.setTitle("Select start and end date");
        // Add action buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dateRange[2] = dpStartDate.getYear();
                dateRange[1] = dpStartDate.getMonth();
                dateRange[0] = dpStartDate.getDayOfMonth();
                dateRange[5] = dpEndDate.getYear();
                dateRange[4] = dpEndDate.getMonth();
                dateRange[3] = dpEndDate.getDayOfMonth();

                dialog.dismiss();
                // build import activity
                switch (type) {

                    case 1:
                        Intent cal = new Intent(getActivity(), CalendarImportActivity.class);
                        cal.putExtra("Cal", "cal");
                        cal.putExtra("range", dateRange);
                        startActivity(cal);
                        break;
                    case 2:
                        Intent holi = new Intent(getActivity(), CalendarImportActivity.class);
                        holi.putExtra("Cal", "holi");
                        // Both branches send the same range array; only the "Cal" extra differs
                        // between them.
                        holi.putExtra("range", dateRange);
                        startActivity(holi);
                        break;
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
