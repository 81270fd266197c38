package ins.luk.projecttimetable.ui.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.share.ShareActivity;

/**
 * Asks whether the events of a shared file should be added to the current schedule. Yes lets
 * ShareActivity add them; either way ShareActivity then finishes, and its onDestroy opens the
 * overview.
 */
public class WantedDataDia extends DialogFragment {

    public WantedDataDia() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_import_t);
        builder.setMessage(R.string.share_import_q);
        builder.setPositiveButton(R.string.share_import, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Activity activity = getActivity();
                // addData finishes the activity itself, except when the file was empty.
                ((ShareActivity) activity).addData();
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getActivity().finish();
            }
        });
        return builder.create();
    }

    /**
     * Back or a touch outside counts as no.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
