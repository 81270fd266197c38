/*
 * Stand-in for MPAndroidChart's Easing (the chart library is not served here): the easing curves a
 * chart animation can follow. Only EaseInOutQuad, which ExamFragment uses.
 */
package com.github.mikephil.charting.animation;

public class Easing {

    /** An easing curve: maps elapsed time (0..1) to progress (0..1). */
    public enum EasingOption {
        /** Quadratic: speeds up through the first half, slows down through the second. */
        EaseInOutQuad {
            @Override
            public float getInterpolation(float input) {
                float t = input * 2f;
                if (t < 1f) {
                    return 0.5f * t * t;
                }
                t -= 1f;
                return -0.5f * (t * (t - 2f) - 1f);
            }
        };

        /** Progress at the given elapsed fraction of the animation. */
        public abstract float getInterpolation(float input);
    }
}
