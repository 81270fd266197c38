package ins.luk.projecttimetable.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import ins.luk.projecttimetable.R;

/**
 * Colour, size and text helpers for the screens. All methods are static.
 */
public class UIUtils {

    /**
     * Factor applied to a session colour for the background behind its photo.
     */
    private static final float SESSION_BG_COLOR_SCALE_FACTOR = 0.75f;

    /**
     * An event starting within this many minutes gets the "in N min" badge.
     */
    private static final int LIVE_BADGE_SOON_MINUTES = 60;

    /**
     * Multiplies red, green and blue (and alpha when scaleAlpha is set) by factor, clamped to
     * 0..255. A factor below 1 darkens, e.g. 0.8f gives the status bar shade of a toolbar colour.
     */
    public static int scaleColor(int color, float factor, boolean scaleAlpha) {
        return Color.argb(
                scaleAlpha ? clamp(Math.round(Color.alpha(color) * factor)) : Color.alpha(color),
                clamp(Math.round(Color.red(color) * factor)),
                clamp(Math.round(Color.green(color) * factor)),
                clamp(Math.round(Color.blue(color) * factor)));
    }

    /**
     * Replaces the alpha of color. alpha is a fraction and is clamped to 0..1, so any value of 1
     * or more (e.g. 255f) makes the colour opaque and 0.75f gives 75 % opacity.
     */
    public static int setColorAlpha(int color, float alpha) {
        float a = Math.max(0f, Math.min(1f, alpha));
        return Color.argb(Math.round(a * 255), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Mixes the colour toward white by amount (0 keeps it, 1 gives white). Alpha is kept.
     */
    public static int bleach(int color, float amount) {
        return Color.argb(Color.alpha(color),
                clamp(Math.round(Color.red(color) + (255 - Color.red(color)) * amount)),
                clamp(Math.round(Color.green(color) + (255 - Color.green(color)) * amount)),
                clamp(Math.round(Color.blue(color) + (255 - Color.blue(color)) * amount)));
    }

    /**
     * A darker shade of the session colour for the area behind the header photo.
     */
    public static int scaleSessionColorToDefaultBG(int color) {
        return scaleColor(color, SESSION_BG_COLOR_SCALE_FACTOR, false);
    }

    /**
     * Returns a new, mutable grayscale copy of the drawable, drawn into a bitmap. The grey is part
     * of the pixels, so a colour filter set on the result afterwards (e.g. OVERLAY with the session
     * colour) tints the grey image instead of replacing the grey.
     */
    public static Drawable convertToGrayscale(Drawable drawable, Resources res) {
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Drawable copy = drawable.getConstantState() != null
                ? drawable.getConstantState().newDrawable(res).mutate() : drawable.mutate();

        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        copy.setColorFilter(new ColorMatrixColorFilter(matrix));
        copy.setBounds(0, 0, w, h);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        copy.draw(new Canvas(bitmap));
        return new BitmapDrawable(res, bitmap).mutate();
    }

    /**
     * Height of the action bar in pixels from the theme, 56dp when the theme does not say.
     */
    public static int calculateActionBarSize(Context context) {
        Resources res = context.getResources();
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());
        }
        return Config.getPx(56, res);
    }

    /**
     * Position of value in min..max as (value - min) / (max - min); not clamped. Gives 0 when
     * min equals max.
     */
    public static float getProgress(int value, int min, int max) {
        if (min == max) {
            return 0f;
        }
        return (value - min) / (float) (max - min);
    }

    /**
     * The current wall-clock time in epoch milliseconds.
     */
    public static long getCurrentTime(Context context) {
        return System.currentTimeMillis();
    }

    /**
     * Badge for a time slot given as milliseconds since midnight: "(now)" while the current time
     * of day lies in start..end, "(in N min)" when the start is at most an hour away, otherwise
     * "".
     */
    public static String getLiveBadgeText(Context context, long start, long end) {
        Calendar c = Calendar.getInstance();
        long now = (c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60000L;
        if (start <= now && now < end) {
            return context.getString(R.string.live_now);
        }
        if (start > now && start - now <= LIVE_BADGE_SOON_MINUTES * 60000L) {
            return context.getString(R.string.live_soon, (int) ((start - now) / 60000L));
        }
        return "";
    }

    /**
     * Shows the text as HTML (with clickable links) when it contains tags or entities, otherwise
     * as plain text.
     */
    public static void setTextMaybeHtml(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            view.setText("");
            return;
        }
        if ((text.contains("<") && text.contains(">")) || text.matches("(?s).*&\\S+;.*")) {
            view.setText(Html.fromHtml(text));
            view.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            view.setText(text);
        }
    }

    /**
     * Takes a decorative view (e.g. a drawer separator) out of focus and accessibility.
     */
    public static void setAccessibilityIgnore(View view) {
        view.setClickable(false);
        view.setFocusable(false);
        view.setContentDescription("");
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
