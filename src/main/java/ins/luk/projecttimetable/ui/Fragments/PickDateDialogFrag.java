/*
 * Shows the day names from BaseActivity.USED_DAYS as an AlertDialog list and, on a tap, passes the
 * picked name with the "tag" and "int" arguments back to the hosting EditEventActivity, through
 * onFinishDayDialog when "which" is 1 or onFinishNewDayDialog when it is 2. The list closes after
 * a tap, as AlertDialog item lists do.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.CreateEventActivity;
import ins.luk.projecttimetable.ui.EditEventActivity;

/**
 * Dialog to select day
 */
public class PickDateDialogFrag extends DialogFragment {

    private String day, tag;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Bundle extras = getArguments();

        final int type = extras.getInt("which");
        tag = extras.getString("tag");
        // Read once here and captured by the listener; Bundle.getInt gives 0 when "int" is absent.
        final int intValue = extras.getInt("int");

        builder.setTitle(R.string.pick_day).setItems(BaseActivity.USED_DAYS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                day = BaseActivity.USED_DAYS[which];

                switch (type) {
                    case 0:
                        CreateEventActivity createEvent = (CreateEventActivity) getActivity();
                        break;
                    case 1:
                        EditEventActivity e = (EditEventActivity) getActivity();
                        e.onFinishDayDialog(tag, day, intValue);
                        break;
                    case 2:
                        EditEventActivity activity = (EditEventActivity) getActivity();
                        activity.onFinishNewDayDialog(tag, day, intValue);
                        break;
                }
            }
        });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
