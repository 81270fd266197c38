/*
 * Shows the fixed colors palette as a grid of tinted circles inside a plain Dialog and hands the
 * tapped hex string back according to the "id" argument: to a create or edit event screen, or into
 * the primary or secondary color preference followed by recreating the activity. onCreateDialog
 * reads the arguments, works out which cell to mark with a check from the "color" argument, then
 * attaches the inner ImageAdapter, which draws each cell. The adapter relies on the fragment's
 * oldPos and circleSize fields and on getActivity() being attached.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.CreateEventActivity;
import ins.luk.projecttimetable.ui.EditEventActivity;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.Arrays;

/**
 * Dialog to select a color, presented as a grid
 */
public class PickColorDialogFrag extends DialogFragment {

    /**
     * 22 hex strings; grid position and click position index straight into this array, so
     * reordering it changes which color each cell shows and returns.
     */
    public static final String[] colors = {"#d40000", "#e91e63", "#9c27b0", "#673ab7",
                                           "#7885ca", "#3f5ca9", "#5677fc", "#03a9f4",
                                           "#00bcd4", "#009688", "#33b679", "#0a7f42",
                                           "#8bc34a", "#cddc39", "#ffc107", "#FF9800",
                                           "#ff5722", "#e57b72", "#795548", "#9e9e9e",
                                           "#607d8b", "#636363"};

    public static final String[] grey = {"#212121", "#424242", "#616161", "#757575",
                                         "#9E9E9E", "#BDBDBD", "#E0E0E0", "#EEEEEE",
                                         "#F5F5F5", "#FAFAFA"};

    /**
     * Holds 22 style ids, the same count as colors; themes_sec below has 22 as well.
     */
    public static final int[] themes = {R.style.color_1, R.style.color_2, R.style.color_3,
                                        R.style.color_4, R.style.color_5, R.style.color_6,
                                        R.style.color_7, R.style.color_8, R.style.color_9,
                                        R.style.color_10, R.style.color_11, R.style.color_12,
                                        R.style.color_13, R.style.color_14, R.style.color_15,
                                        R.style.color_15a, R.style.color_16, R.style.color_17,
                                        R.style.color_18, R.style.color_19, R.style.color_21,
                                        R.style.color_20};

    public static final int[] themes_sec = {R.style.color_sec_1, R.style.color_sec_2, R.style.color_sec_3,
                                            R.style.color_sec_4, R.style.color_sec_5, R.style.color_sec_6,
                                            R.style.color_sec_7, R.style.color_sec_8, R.style.color_sec_9,
                                            R.style.color_sec_10, R.style.color_sec_11, R.style.color_sec_12,
                                            R.style.color_sec_13, R.style.color_sec_14, R.style.color_sec_15,
                                            R.style.color_sec_15a, R.style.color_sec_16, R.style.color_sec_17,
                                            R.style.color_sec_18, R.style.color_sec_19, R.style.color_sec_21,
                                            R.style.color_sec_20};

    /**
     * Selects the click branch: 0 create event, 1 edit event, 2 primary color preference, 3
     * secondary; any other value makes a tap do nothing and leaves the dialog open.
     */
    private int mId; // indicate which activity called
    private ViewGroup mRootview;
    /**
     * Grid position of the preselected color, or -1 when none was given or it is not in colors; -1
     * never equals a position, so no cell gets the check.
     */
    private int oldPos = -1;
    /**
     * Cell width and height in pixels, set when the adapter is built.
     */
    private int circleSize;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        Bundle args = getArguments();
        // Bundle.getInt yields 0 for a missing key, so without an "id" the create-event branch
        // runs; getArguments() must not be null.
        mId = args.getInt("id");

        String oldColor = args.getString("color");
        if (oldColor != null) {
            // indexOf is an exact, case-sensitive match, so "#ff9800" would not find the "#FF9800"
            // entry and oldPos stays -1.
            oldPos = Arrays.asList(colors).indexOf(oldColor);
        }

        // Inflated with a null parent; setContentView below attaches it to the Dialog.
        mRootview = (ViewGroup) inflater.inflate(R.layout.color_picker_dialog, null);
        GridView gridview = (GridView) mRootview.findViewById(R.id.gridview);
        gridview.setAdapter(new ImageAdapter(getActivity(), dialog));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String color = colors[position];
                switch (mId) {
                    case 0:
                        ((CreateEventActivity) getActivity()).onFinishColorDia(color);
                        dialog.dismiss();
                        break;
                    case 1:
                        ((EditEventActivity) getActivity()).onFinishColorDia(color);
                        dialog.dismiss();
                        break;
                    case 2:
                        PrefUtils.setPrimColor(getActivity(), color);
                        dialog.dismiss();
                        // The preference is written before recreate so the rebuilt activity reads
                        // the new color, and the dialog is dismissed before the activity is
                        // rebuilt.
                        getActivity().recreate();
                        break;
                    case 3:
                        PrefUtils.setSecColor(getActivity(), color);
                        dialog.dismiss();
                        getActivity().recreate();
                        break;
                }
            }
        });

        dialog.setContentView(mRootview);
        dialog.setTitle(getResources().getText(R.string.pick_title));

        return dialog;
    }

    /**
     * Converts density-independent pixels to screen pixels, truncating to int: 56 dp at density
     * 2.0 gives 112.
     */
    private int getPx(int dimensionDp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionDp,
                getResources().getDisplayMetrics());
    }

    // adapter to show the colors
    class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private Dialog dialog;

        public ImageAdapter(Context c, Dialog dialo) {
            mContext = c;
            dialog = dialo;
            // Sets the fragment's circleSize, so that value only exists once an adapter has been
            // built; getView reads it for new cells.
            circleSize = getPx(56);
        }

        public int getCount() {
            return colors.length;
        }

        public Object getItem(int position) {
            return colors[position];
        }

        public long getItemId(int position) {
            return position;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                // Recycled cells keep the square size set here, so it is applied only to new
                // views.
                imageView.setLayoutParams(new GridView.LayoutParams(circleSize, circleSize));
                imageView.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                imageView = (ImageView) convertView;
            }

            // A fresh drawable is fetched on each bind; SRC_ATOP paints the color only over the
            // drawable's own opaque pixels, so the color_item shape stays and takes the hue.
            Drawable myDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.color_item);
            myDrawable.setColorFilter(Color.parseColor(colors[position]), PorterDuff.Mode.SRC_ATOP);

            imageView.setBackground(myDrawable);

            if (oldPos == position) {
                // From API 23 the check is a foreground over the tinted background; earlier
                // versions lack View.setForeground, so the check is stacked as a second layer of a
                // LayerDrawable background instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageView.setForeground(ContextCompat.getDrawable(getActivity(), R.drawable.ic_check));
                } else {
                    Drawable[] layers = new Drawable[2];
                    layers[0] = myDrawable;
                    layers[1] = ContextCompat.getDrawable(getActivity(), R.drawable.ic_check);

                    LayerDrawable layerDrawable = new LayerDrawable(layers);

                    // Replaces the plain background set above; a later bind of this cell for
                    // another position calls setBackground(myDrawable) again, which drops the
                    // check.
                    imageView.setBackground(layerDrawable);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A recycled cell drops the check it showed for another position.
                imageView.setForeground(null);
            }

            return imageView;
        }

    }

}
