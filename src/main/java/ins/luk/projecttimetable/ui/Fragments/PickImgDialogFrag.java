/*
 * Shows a themed dialog whose list is filled by an ImageAdapter built with the session colour
 * passed in the fragment arguments. Tapping a row hands the image resource at that position, plus
 * the position itself, to the hosting DayViewDetailActivity and closes the dialog. getRes exposes
 * the same static array, so a stored position can be turned back into its resource.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.DayViewDetailActivity;
import ins.luk.projecttimetable.utils.PrefUtils;

public class PickImgDialogFrag extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.e("IMGDIA", "CREATED");
        // The dialog style follows the dark-theme preference, so the picker matches the rest of
        // the app.
        int theme = PrefUtils.darkTheme(getActivity()) ? R.style.Theme_SSched_Dialog : R.style.Theme_SSched_Dialog_Light;
        final Dialog dialog = new Dialog(getActivity(), theme);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Arguments must hold "color" before the dialog is shown; with no arguments set,
        // getArguments() returns null and this line throws.
        int sessionColor = getArguments().getInt("color");

        // A typed null root inflates the layout without attaching it to a parent; setContentView
        // below gives it its place in the dialog.
        final ViewGroup nullParent = null;
        ViewGroup dialogView = (ViewGroup) inflater.inflate(
                R.layout.img_picker_dialog, nullParent);

        ListView listView = (ListView) dialogView.findViewById(R.id.img_listview);
        listView.setAdapter(new ImageAdapter(getActivity(), sessionColor));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((DayViewDetailActivity) getActivity()).setImgBG(ImageAdapter.res[position], position);
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);

        dialog.setTitle(getResources().getText(R.string.intro_event));


        return dialog;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }



    /**
     * Returns the static array itself, so changes made by a caller are seen by every adapter that
     * reads it.
     */
    public static int[] getRes(){
        return ImageAdapter.res;
    }


}
