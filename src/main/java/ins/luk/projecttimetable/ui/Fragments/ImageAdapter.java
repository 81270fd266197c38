/*
 * Serves a fixed set of subject images to an adapter view, in the order of the res table. The
 * constructor loads every drawable once, in init. When the colorImage preference is on, each
 * drawable is turned to grayscale and overlaid with the session colour, so getView only assigns a
 * drawable that is already prepared. getItem returns null and getItemId returns 0, so callers can
 * tell the chosen image only by its position.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.util.ArrayList;

class ImageAdapter extends BaseAdapter {


    /**
     * The adapter position indexes this array. It also indexes drawables, which init fills in the
     * same order, one entry for each element.
     */
    public static int[] res = {R.drawable.event, R.drawable.art, R.drawable.astronomy, R.drawable.biology,
            R.drawable.chemistry,R.drawable.economics,R.drawable.electro,R.drawable.english,R.drawable.french,
            R.drawable.geographics,R.drawable.informatics,R.drawable.italian,R.drawable.mathematics,
            R.drawable.physics,R.drawable.sports,R.drawable.russian,R.drawable.spain};

    private ArrayList<Drawable> drawables = new ArrayList<>();
    /**
     * Both fields are assigned before init runs, because init reads both of them.
     */
    public ImageAdapter(Context c,int sessionColor) {
        mContext = c;
        mSessionColor=sessionColor;
        init();

    }



    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    private void init(){

        Drawable drawable;

        for (int itemId : res) {

            drawable=mContext.getResources().getDrawable(itemId);


            // The preference is read once for each drawable while loading, so a change to it takes
            // effect only in a new adapter.
            if (PrefUtils.colorImage(mContext)) {
                drawable = UIUtils.convertToGrayscale(drawable,mContext.getResources());
                // The overlay uses the grayscale copy as its base, so every image takes the same
                // session hue.
                drawable.setColorFilter(mSessionColor, PorterDuff.Mode.OVERLAY);
            }

            drawables.add(drawable);
        }
    }
    @Override
    public int getCount() {
        // This count matches drawables.size(), because init adds exactly one drawable per entry of
        // res.
        return res.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Size, scale type and padding are set only on new views; a recycled ImageView keeps them.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // Each cell is fixed at getPx(250) by getPx(140), and CENTER_CROP fills that box,
            // cutting off whatever overflows.
            imageView.setLayoutParams(new AbsListView.LayoutParams(HelpUtils.getPx(250, mContext.getResources()),
                    HelpUtils.getPx(140, mContext.getResources())));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageDrawable(drawables.get(position));
        return imageView;

    }
    private int mSessionColor;
    private Context mContext;
}
