/*
 * Stand-in for MPAndroidChart's PieChart (the chart library is not served here): a plain View that
 * keeps the data and settings it is given and draws the data set's slices as arcs in the data
 * set's colours, starting at the rotation angle, with the gap between slices, the hole in the
 * middle, the translucent ring around the hole, highlighted slices moved out, and animateY growing
 * the slices in. Nothing else is drawn (no legend, labels or texts) and there is no touch handling.
 * Only the members ExamFragment uses, plus getData().
 */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class PieChart extends View {

    private PieData mData;
    private final Legend mLegend = new Legend();
    private Highlight[] mHighlights;

    private boolean mUsePercentValues = false;
    private String mDescription = "";
    private float mDragDecelerationFrictionCoef = 0.9f;
    private boolean mDrawHole = true;
    private boolean mHoleColorTransparent = false;
    private int mTransparentCircleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private String mCenterText;
    private int mCenterTextColor = Color.BLACK;

    /** Share of each slice's sweep drawn so far: 1 when not animating. */
    private float mPhaseY = 1f;
    private ValueAnimator mAnimator;

    private final Paint mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mOuter = new RectF();
    private final RectF mInner = new RectF();

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mSlicePaint.setStyle(Paint.Style.FILL);
        mHolePaint.setStyle(Paint.Style.FILL);
    }

    /** Values are shown as their share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    /** Description text of the chart. */
    public void setDescription(String desc) {
        mDescription = desc;
    }

    /** How quickly a fling-rotation slows down (0..1). */
    public void setDragDecelerationFrictionCoef(float coef) {
        mDragDecelerationFrictionCoef = coef;
    }

    /** Whether the pie has a hole in the middle. */
    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
        invalidate();
    }

    /** A transparent hole shows what is behind the chart; otherwise the hole is white. */
    public void setHoleColorTransparent(boolean enabled) {
        mHoleColorTransparent = enabled;
        invalidate();
    }

    /** Colour of the translucent ring around the hole. */
    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
        invalidate();
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    /** Outer radius of the translucent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
        invalidate();
    }

    /** Whether the centre text is shown. */
    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle % 360f;
        invalidate();
    }

    /** Whether the user may turn the pie by touch. */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    /** Text in the middle of the pie. */
    public void setCenterText(String text) {
        mCenterText = text;
    }

    /** Colour of the centre text. */
    public void setCenterTextColor(int color) {
        mCenterTextColor = color;
    }

    /** The chart's legend, to set up. */
    public Legend getLegend() {
        return mLegend;
    }

    /** The data to show. */
    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    /** The data last set, or null. */
    public PieData getData() {
        return mData;
    }

    /** Highlights the slices at the given x indices; null or empty clears all highlights. */
    public void highlightValues(Highlight[] highs) {
        mHighlights = highs;
        invalidate();
    }

    /** Grows the slices from nothing to full over durationMillis, following the easing curve. */
    public void animateY(int durationMillis, final Easing.EasingOption easing) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(durationMillis);
        mAnimator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float input) {
                return easing.getInterpolation(input);
            }
        });
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    private boolean isHighlighted(int xIndex) {
        if (mHighlights == null) {
            return false;
        }
        for (Highlight h : mHighlights) {
            if (h != null && h.getXIndex() == xIndex) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getDataSet() == null) {
            return;
        }
        PieDataSet set = mData.getDataSet();
        float total = set.getYValueSum();
        if (total <= 0f) {
            return;
        }
        float shift = set.getSelectionShift() * getResources().getDisplayMetrics().density;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(width, height) / 2f - shift;
        if (radius <= 0f) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float holeRadius = mDrawHole ? radius * mHoleRadiusPercent / 100f : 0f;

        List<Entry> entries = set.getYVals();
        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * 360f * mPhaseY;
            float gap = Math.min(set.getSliceSpace(), sweep);
            float start = angle + gap / 2f;
            // Path arcs treat 360 degrees as 0, so a lone full slice stops just short of a circle.
            float drawn = Math.min(sweep - gap, 359.99f);
            if (drawn > 0f) {
                float dx = 0f;
                float dy = 0f;
                if (isHighlighted(e.getXIndex())) {
                    double mid = Math.toRadians(start + drawn / 2f);
                    dx = (float) (Math.cos(mid) * shift);
                    dy = (float) (Math.sin(mid) * shift);
                }
                mOuter.set(cx + dx - radius, cy + dy - radius, cx + dx + radius, cy + dy + radius);
                mInner.set(cx + dx - holeRadius, cy + dy - holeRadius, cx + dx + holeRadius, cy + dy + holeRadius);
                mPath.reset();
                mPath.arcTo(mOuter, start, drawn, true);
                if (holeRadius > 0f) {
                    mPath.arcTo(mInner, start + drawn, -drawn);
                } else {
                    mPath.lineTo(cx + dx, cy + dy);
                }
                mPath.close();
                mSlicePaint.setColor(set.getColor(i));
                canvas.drawPath(mPath, mSlicePaint);
            }
            angle += sweep;
        }

        if (mDrawHole) {
            // The translucent ring lies over the inner edge of the slices, around the hole.
            float ringRadius = radius * mTransparentCircleRadiusPercent / 100f;
            if (ringRadius > holeRadius) {
                mHolePaint.setColor(mTransparentCircleColor);
                mHolePaint.setAlpha(100);
                mPath.reset();
                mPath.setFillType(Path.FillType.EVEN_ODD);
                mPath.addCircle(cx, cy, ringRadius, Path.Direction.CW);
                mPath.addCircle(cx, cy, holeRadius, Path.Direction.CW);
                canvas.drawPath(mPath, mHolePaint);
                mPath.setFillType(Path.FillType.WINDING);
            }
            if (!mHoleColorTransparent) {
                mHolePaint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, holeRadius, mHolePaint);
            }
        }
    }
}
