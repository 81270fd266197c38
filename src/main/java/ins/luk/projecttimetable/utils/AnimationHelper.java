package ins.luk.projecttimetable.utils;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import ins.luk.projecttimetable.ui.widget.CheckableFrameLayout;

/**
 * Show, hide and decoration animations. Every "in" animation leaves its view VISIBLE, and
 * scaleAnimRev leaves it INVISIBLE, because callers test the visibility afterwards.
 */
public class AnimationHelper {

    /**
     * Scales a view in from nothing after a 100 ms delay, over 300 ms (the detail screens' FAB).
     */
    public static void scaleAnim(View view, Context context) {
        scaleAnim(view, context, 100, 300);
    }

    /**
     * Makes the view VISIBLE at once and scales it from 0 to full size. A running hide animation
     * is cancelled first, so its end action cannot hide the view again.
     */
    public static void scaleAnim(View view, Context context, int startDelay, int duration) {
        view.animate().cancel();
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setVisibility(View.VISIBLE);
        view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(startDelay)
                .setDuration(duration)
                .setInterpolator(new OvershootInterpolator());
    }

    /**
     * Scales the view down to nothing, then sets it INVISIBLE and restores its scale.
     */
    public static void scaleAnimRev(final View view, Context context, int startDelay, int duration) {
        view.animate().cancel();
        view.animate()
                .scaleX(0f)
                .scaleY(0f)
                .setStartDelay(startDelay)
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(View.INVISIBLE);
                        view.setScaleX(1f);
                        view.setScaleY(1f);
                    }
                });
    }

    /**
     * Lets a detail block rise into place from slightly below while growing and fading in.
     */
    public static void scaleMoveAnim(View view, Context context) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        view.setTranslationY(Config.getPx(24, context.getResources()));
        view.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .translationY(0f)
                .setStartDelay(200)
                .setDuration(400)
                .setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Fades a view in from transparent and leaves it VISIBLE (the week grid's event buttons).
     */
    public static void fadeInAnim(View view, Context context) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setStartDelay(0).setDuration(300)
                .setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Spins the sync (account) icon until BaseActivity.cancleSyncRotate clears the animation. A
     * view animation, so clearAnimation stops it.
     */
    public static void syncRotateStart(View view, Context context) {
        if (view == null) {
            return;
        }
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        view.startAnimation(rotate);
    }

    /**
     * Holiday header: the sun turns slowly and the cloud drifts to and fro, without end. Views
     * that are GONE (winter image) stay GONE.
     */
    public static void animateHoli(ImageView sun, ImageView cloud, Activity activity) {
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(30000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        sun.startAnimation(rotate);

        TranslateAnimation drift = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.1f, Animation.RELATIVE_TO_SELF, 0.1f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        drift.setDuration(8000);
        drift.setRepeatCount(Animation.INFINITE);
        drift.setRepeatMode(Animation.REVERSE);
        drift.setInterpolator(new LinearInterpolator());
        cloud.startAnimation(drift);
    }

    /**
     * Plays the FAB intro: the dark overlay grows as a circle out of the FAB (a fade before API
     * 21), then the hint text fades in. Both end VISIBLE; the intro's dismiss button hides them.
     * Does nothing when the fragment has already left its activity.
     */
    public static void fabIntroBack(View introBack, TextView introText, CheckableFrameLayout fab,
                                    Activity activity) {
        if (activity == null) {
            return;
        }
        introBack.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] fabPos = new int[2];
            int[] backPos = new int[2];
            fab.getLocationInWindow(fabPos);
            introBack.getLocationInWindow(backPos);
            int cx = fabPos[0] - backPos[0] + fab.getWidth() / 2;
            int cy = fabPos[1] - backPos[1] + fab.getHeight() / 2;
            float radius = (float) Math.hypot(Math.max(cx, introBack.getWidth() - cx),
                    Math.max(cy, introBack.getHeight() - cy));
            Animator reveal = ViewAnimationUtils.createCircularReveal(introBack, cx, cy, 0f, radius);
            reveal.setDuration(500);
            reveal.start();
        } else {
            introBack.setAlpha(0f);
            introBack.animate().alpha(1f).setStartDelay(0).setDuration(500);
        }
        introText.setAlpha(0f);
        introText.setVisibility(View.VISIBLE);
        introText.animate().alpha(1f).setStartDelay(400).setDuration(300);
    }

    /**
     * Intro page 2: the overlay image drops into place and fades in.
     */
    public static void introAnim1(ImageView img, Context context) {
        dropIn(img, context, 0);
    }

    /**
     * Intro page 3: the first overlay drops in, the second follows 400 ms later.
     */
    public static void introAnim2(ImageView img1, ImageView img2, Context context) {
        dropIn(img1, context, 0);
        dropIn(img2, context, 400);
    }

    /**
     * Intro page 4: the main image pops in.
     */
    public static void introAnim3(ImageView img, Context context) {
        img.setVisibility(View.VISIBLE);
        img.setScaleX(0.8f);
        img.setScaleY(0.8f);
        img.setAlpha(0f);
        img.animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setStartDelay(100)
                .setDuration(500)
                .setInterpolator(new OvershootInterpolator());
    }

    /**
     * Intro page 5 (sync): the cloud image fades in while the sync icon slides from the left into
     * its place, turning once.
     */
    public static void introAnim4(ImageView img2a, ImageView img1, Context context) {
        img1.setVisibility(View.VISIBLE);
        img1.setAlpha(0f);
        img1.animate().alpha(1f).setStartDelay(0).setDuration(400);

        img2a.setVisibility(View.VISIBLE);
        img2a.setTranslationX(-Config.getPx(48, context.getResources()));
        img2a.setRotation(0f);
        img2a.animate()
                .translationX(0f)
                .rotation(360f)
                .setStartDelay(200)
                .setDuration(800)
                .setInterpolator(new DecelerateInterpolator());
    }

    private static void dropIn(View view, Context context, int startDelay) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setTranslationY(-Config.getPx(32, context.getResources()));
        view.animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(startDelay)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator());
    }
}
