package ins.luk.projecttimetable.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference row that shows a colour as a round swatch in its icon place. The colour itself is
 * stored elsewhere (pref_prim_color / pref_sec_color); the screen sets it with setColor and opens
 * the colour picker from its own click listener.
 */
public class ColorPreference extends Preference {

    /**
     * Diameter of the swatch in dp.
     */
    private static final int SWATCH_DP = 32;

    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows color as the swatch. border is the outline colour; 0 draws the border in a darker shade
     * of color, so light colours stay visible on a light background.
     */
    public void setColor(int color, int border) {
        int size = Config.getPx(SWATCH_DP, getContext().getResources());
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setSize(size, size);
        swatch.setColor(color);
        swatch.setStroke(Config.getPx(1, getContext().getResources()),
                border != 0 ? border : UIUtils.scaleColor(color, 0.8f, false));
        setIcon(swatch);
    }
}
