/*
 * Shows one task, loaded from the database by its id, in a scrolling detail screen. The screen has
 * a photo, a colored header that pins below the action bar, and a floating button whose action
 * depends on the task's done state and type. onCreateView inflates and finds the views, reads the
 * task, wires the button, and fills the views through onSessionQueryComplete. A global layout
 * listener measures the button and header and recomputes the photo height and margins. Those
 * values feed onScrollChanged, which on every scroll moves the header, button and intro overlay
 * and adjusts elevation and the gap fill above the header. A Handler posts the content reveal and
 * a ten-second repeating runnable, which is removed in onPause and posted again in onResume.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ins.luk.projecttimetable.Lpre.LPreviewUtils;
import ins.luk.projecttimetable.Lpre.LPreviewUtilsBase;
import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Exam;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.EditTaskActivity;
import ins.luk.projecttimetable.ui.ExamActivity;
import ins.luk.projecttimetable.ui.TaskViewActivity;
import ins.luk.projecttimetable.ui.widget.CheckableFrameLayout;
import ins.luk.projecttimetable.ui.widget.ObservableScrollView;
import ins.luk.projecttimetable.utils.AnimationHelper;
import ins.luk.projecttimetable.utils.Config;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Displays the details of one task.
 */
public class TaskViewDetailFragment extends Fragment implements
        ObservableScrollView.Callbacks{

    private static final String TAG = "TVDetailFragment";

    /**
     * Handler bound to the looper of the thread that creates it; it runs the content reveal and
     * the repeating time runnable. onCreate replaces it with a new instance.
     */
    private Handler mHandler = new Handler();
    /**
     * Set to true once onSessionQueryComplete has started filling the views.
     */
    private boolean mSessionCursor = false;
    private final boolean mSpeakersCursor = false;
    // Views and UI components
    private ViewGroup mRootView;
    private View mScrollViewChild;
    private View mHeaderBox;
    private View mHeaderBackgroundBox;
    private View mHeaderContentBox;
    private View mHeaderShadow;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mEvent;
    private View mPhotoViewContainer;
    private ImageView mPhotoView;
    private TextView mPlace;
    private View mPrioContainer;
    private TextView mRequirements;
    private ObservableScrollView mScrollView;
    private CheckableFrameLayout mAddScheduleButton;
    // Whether or not the task has info text
    private boolean mHasSummaryContent = false;
    /**
     * Holds the runnables queued by showStarredDeferred and setupShareMenuItemDeferred.
     */
    private final List<Runnable> mDeferredUiOperations = new ArrayList<Runnable>();
    private StringBuilder mBuffer = new StringBuilder();
    // Caches various system properties that we shouldn't be querying on every frame
    private float mFABElevation;
    private float mMaxHeaderElevation;
    // Whether or not the current session is "starred"
    private boolean mStarred;
    // Whether or not the gap should be removed from beneath the header
    private boolean mGapFillShown;
    private String mRoomName;
    // The session's title
    private String mTitleString;
    // The session's tags
    private String mTagsString;
    // Whether or not there is a photo for this session (changes layout)
    private boolean mHasPhoto = true;
    // The session's color (taken from its event), as a Android color integer
    private int mSessionColor = 0;
    /**
     * Derived from the photo width and the 16:9 ratio, capped at two thirds of the root height;
     * see recomputePhotoAndScrollingMetrics.
     */
    private int mPhotoHeightPixels;
    // action bar height and header height
    private int mHeaderTopClearance;
    /**
     * Measured height of the header content, used for the header background height, the gap-fill
     * scale and the button offset.
     */
    private int mHeaderHeightPixels;
    /**
     * Half of this height is subtracted so the button sits centered on the header's bottom edge.
     */
    private int mAddScheduleButtonHeightPixels;
    /**
     * Stays null until onSessionQueryComplete builds it, so onResume and onPause skip it if the
     * task failed to load.
     */
    private Runnable mTimeHintUpdaterRunnable = null;
    private Task task;
    private long mSessionStart;
    private long mSessionEnd;
    private String mDate;
    private String mInfo;
    private String mSpeakers;
    private long task_id;
    private TextView mIntroText;
    private View mIntroBack;
    /**
     * Runs on every layout pass of the scroll view's tree. The button height is stored first
     * because recomputePhotoAndScrollingMetrics ends by calling onScrollChanged, which positions
     * the button using that height.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mAddScheduleButtonHeightPixels = mAddScheduleButton.getHeight();
            recomputePhotoAndScrollingMetrics();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the edit item appears.
        setHasOptionsMenu(true);
        mFABElevation = getResources().getDimensionPixelSize(R.dimen.fab_elevation);
        mMaxHeaderElevation = getResources().getDimensionPixelSize(
                R.dimen.session_detail_max_header_elevation);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Let's get the TASK_ID
        task_id = getArguments().getLong("id");

        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_tv_detail, container, false);

        mScrollViewChild = mRootView.findViewById(R.id.scroll_view_child);
        // Hidden until the runnable posted in onSessionQueryComplete has placed the header, so the
        // content never shows in its unscrolled, unpositioned state.
        mScrollViewChild.setVisibility(View.INVISIBLE);
        mPrioContainer = mRootView.findViewById(R.id.prio_container);
        mHeaderBox = mRootView.findViewById(R.id.header_session);
        mHeaderContentBox = mRootView.findViewById(R.id.header_session_contents);
        mHeaderBackgroundBox = mRootView.findViewById(R.id.header_background);
        mHeaderShadow = mRootView.findViewById(R.id.header_shadow);
        mTitle = (TextView) mRootView.findViewById(R.id.session_title);
        mSubtitle = (TextView) mRootView.findViewById(R.id.session_subtitle);
        mEvent = (TextView) mRootView.findViewById(R.id.tv_detail_event);
        mPlace = (TextView) mRootView.findViewById(R.id.session_place_text);
        mPhotoViewContainer = mRootView.findViewById(R.id.session_photo_container);
        mPhotoView = (ImageView) mRootView.findViewById(R.id.session_photo);
        mRequirements = (TextView) mRootView.findViewById(R.id.session_requirements);
        final DatabaseHelper dbh = new DatabaseHelper(getActivity());
        // Used only to decide which action the floating button gets; the view contents come from
        // task below.
        final Task current = dbh.getTask(task_id);
        mAddScheduleButton = (CheckableFrameLayout)
                mRootView.findViewById(R.id.add_schedule_button);

        ImageView fab = (ImageView) mRootView.findViewById(R.id.add_schedule_icon);
        mIntroBack = mRootView.findViewById(R.id.intro_fab);
        mIntroText = (TextView) mRootView.findViewById(R.id.intro_fab_text);

        // Load the task
        DatabaseHelper db = new DatabaseHelper(getActivity());
        task = db.getTask(task_id);
        // Set mAddScheduleButton accordingly
        if (current.getDone() == 0) {
            fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_done));
            // The listener changes this separately loaded copy: it sets done to 1, writes it back
            // by id, refreshes the widget, then opens TaskViewActivity and closes the current
            // activity.
            final Task toBeDone = dbh.getTask(task_id);
            mAddScheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toBeDone.setDone(1);
                    dbh.update_task_byID(task_id, toBeDone);
                    HelpUtils.updateWidgetT(getActivity());
                    Intent i = new Intent(getActivity(),
                            TaskViewActivity.class);
                    startActivity(i);
                    getActivity().finish();
                }
            });
            showIntro(1);
        } else if (current.getDone() == 1) {
            // The second entry of R.array.types is the type that onSessionQueryComplete also shows
            // with the exam image.
            if (task.getType().equals(getResources().getStringArray(R.array.types)[1])) {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_24dp));
                // open grade dialog
                mAddScheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the stored grading system's first entry is "ERR", a toast asks the
                        // user to set grading up and ExamActivity is opened instead of the grade
                        // dialog.
                        if (PrefUtils.getPrefGradeingSysA(getActivity())[0].equals("ERR")) {
                            Toast.makeText(getActivity(),
                                    getResources().getString(R.string.edit_grade_first),
                                    Toast.LENGTH_LONG).show();
                            Intent i = new Intent(getActivity(), ExamActivity.class);
                            startActivity(i);
                        } else {
                            GradeDialogFrag dialogFrag = new GradeDialogFrag();
                            dialogFrag.show(getFragmentManager(), "gradeDia");
                        }
                    }
                });
                showIntro(2);
            } else {
                fab.setImageDrawable(getResources().getDrawable(R.drawable.ic_delete));
                mAddScheduleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the row by id and closes the screen; no confirmation is asked.
                        dbh.deleteTask(task_id);
                        getActivity().finish();
                    }
                });
            }
        }

        ((BaseActivity) getActivity()).getLPreviewUtils().setViewName(
                mPhotoView, VIEW_NAME_PHOTO);

        // Registers the scroll callbacks and the layout listener before the views are filled, so
        // the first layout pass already triggers the metric computation.
        setupCustomScrolling(mRootView);
        // set EventColor
        if (task.getEv() == null || task.getEv().equals("")
                || task.getEv().equals("Event")) {
        } else {
            // Looks up the task's event by name to get its color string. A null or empty string
            // leaves 0, which onSessionQueryComplete replaces with the default color.
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, such
            // as a name it does not know.
            String sessionColorStr = db.getEventByName(task.getEv()).getColor();
            mSessionColor = (sessionColorStr != null && !sessionColorStr.equals(""))
                    ? Color.parseColor(sessionColorStr)
                    : 0;
        }
        // Must run after mSessionColor is set, because it tints the header, status bar, labels and
        // button with that color.
        onSessionQueryComplete(task);
        db.close();
        // The button's listeners reopen dbh when they write.
        dbh.close();

        // Apply theme
        if (PrefUtils.darkTheme(getActivity())) {
            // Only these two text views are switched to white for the dark theme; other views keep
            // their layout colors.
            mPlace.setTextColor(getResources().getColor(R.color.white));
            mRequirements.setTextColor(getResources().getColor(R.color.white));
        }

        return mRootView;
    }

    /**
     * Turns the loaded task into an Exam that carries the same title, date, time, place, info and
     * event. The grade comes from Exam.calcGrade, which takes the grade string and the stored
     * grading system. The exam is built from in-memory fields, so deleting the task row afterwards
     * does not affect it. The screen closes at the end.
     */
    public void addGrade(String grade) {
        // Here, we I need to add a grade
        Exam e = new Exam(task.title, task.getDate(), task.getTime(), task.getPlace(),
                task.getInfo(), task.getEv(),
                Exam.calcGrade(grade, PrefUtils.getPrefGradeingSysA(getActivity())));

        DatabaseHelper db = new DatabaseHelper(getActivity());
        db.createExam(e);
        db.deleteTask(task_id);
        db.close();
        getActivity().finish();
    }

    /**
     * Delay in milliseconds between runs of the time runnable.
     */
    private static final int TIME_HINT_UPDATE_INTERVAL = 10000; // 10 sec

    /**
     * Value 1 shows the mark-done intro with its own text; any other value keeps the overlay's
     * layout text. Each variant returns early when its preference reports the intro as no longer
     * wanted.
     */
    private void showIntro(int which) {
        if (which == 1) {
            if (!PrefUtils.showFabIntro1(getActivity())) {
                return;
            }
            mIntroText.setText(getResources().getString(R.string.intro_fab_task));
        } else {
            if (!PrefUtils.showFabIntro2(getActivity())) {
                return;
            }
        }

        // The animation waits for a layout change so the button has its final size and position
        // before the intro overlay is drawn around it.
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onLayoutChange(
                    View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Removing itself first makes the listener fire only once, even though layout
                // changes repeat on every scroll-driven layout.
                v.removeOnLayoutChangeListener(this);
                // The extra 600 ms delay lets the button's own scale animation from
                // onSessionQueryComplete finish before the intro appears.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AnimationHelper.fabIntroBack(mIntroBack, mIntroText, mAddScheduleButton, getActivity());
                    }
                }, 600);
            }
        });

        mRootView.findViewById(R.id.fab_intro_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismissing hides the overlay and stores the matching preference as false, so
                // showIntro returns early for that variant from then on.
                mIntroBack.setVisibility(View.INVISIBLE);
                mIntroText.setVisibility(View.INVISIBLE);

                if (which == 1) {
                    PrefUtils.setFabIntro1(getActivity(), false);
                } else {
                    PrefUtils.setFabIntro2(getActivity(), false);
                }
            }
        });
    }

    /**
     * Example: an action bar of 168 px and a top padding of 24 px give a clearance of 144. A photo
     * 1080 px wide gives 1080 / 1.7777777 = 607 px. If the root is 1800 px tall the cap is 1200,
     * so 607 stays. With a header of 200 px, the priority block then starts 807 px down.
     */
    private void recomputePhotoAndScrollingMetrics() {
        final int actionBarSize = UIUtils.calculateActionBarSize(getActivity());
        mHeaderTopClearance = actionBarSize - mHeaderContentBox.getPaddingTop();
        mHeaderHeightPixels = mHeaderContentBox.getHeight();

        mPhotoHeightPixels = mHeaderTopClearance;
        mPhotoHeightPixels = (int) (mPhotoView.getWidth() / PHOTO_ASPECT_RATIO);
        mPhotoHeightPixels = Math.min(mPhotoHeightPixels, mRootView.getHeight() * 2 / 3);

        ViewGroup.LayoutParams lp;

        lp = mPhotoViewContainer.getLayoutParams();
        // Layout params are only written when they change. Each write requests a new layout, which
        // fires the global layout listener again, so unconditional writes would keep that listener
        // firing.
        if (lp.height != mPhotoHeightPixels) {
            lp.height = mPhotoHeightPixels;
            mPhotoViewContainer.setLayoutParams(lp);
        }

        lp = mHeaderBackgroundBox.getLayoutParams();
        if (lp.height != mHeaderHeightPixels) {
            lp.height = mHeaderHeightPixels;
            mHeaderBackgroundBox.setLayoutParams(lp);
        }

        ViewGroup.MarginLayoutParams mlp =
                (ViewGroup.MarginLayoutParams) mPrioContainer.getLayoutParams();
        if (mlp.topMargin != mHeaderHeightPixels + mPhotoHeightPixels) {
            mlp.topMargin = mHeaderHeightPixels + mPhotoHeightPixels;
            mPrioContainer.setLayoutParams(mlp);
        }

        // Applies the new sizes to the current scroll position without waiting for the user to
        // scroll.
        onScrollChanged(0, 0); // trigger scroll handling
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void setupCustomScrolling(View rootView) {
        // The layout must contain an ObservableScrollView with this id; its callbacks route
        // scrolls to onScrollChanged.
        mScrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
        mScrollView.addCallbacks(this);
        ViewTreeObserver vto = mScrollView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the layout listener so it cannot run against views that belong to a destroyed
        // view hierarchy.
        if (mScrollView != null) {
            ViewTreeObserver vto = mScrollView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
            }
        }
    }

    /**
     * Width divided by height for a 16:9 photo.
     */
    private static final float PHOTO_ASPECT_RATIO = 1.7777777f;
    /**
     * How far above the photo's bottom edge the gap fill starts, as a multiple of the header
     * clearance.
     */
    private static final float GAP_FILL_DISTANCE_MULTIPLIER = 1.5f;

    /**
     * The deltas are ignored; every call works from the absolute scroll position, so calls with 0,
     * 0 are used to refresh the layout. It returns early once the fragment is detached.
     */
    @Override
    public void onScrollChanged(int deltaX, int deltaY) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        final int scrollY = mScrollView.getScrollY();

        // The header stays at the photo's bottom edge until the scroll would push it under the
        // action bar, and then follows the scroll. Example: with a photo of 607 and a clearance of
        // 144, scrollY 100 gives max(607, 244) = 607, while scrollY 600 gives 744.
        float newTop = Math.max(mPhotoHeightPixels, scrollY + mHeaderTopClearance);
        mHeaderBox.setTranslationY(newTop);
        // The button, intro text and intro button get the same offset so the intro overlay stays
        // aligned with the button while scrolling.
        mAddScheduleButton.setTranslationY(newTop + mHeaderHeightPixels - mAddScheduleButtonHeightPixels / 2);
        mIntroText.setTranslationY(newTop + mHeaderHeightPixels - mAddScheduleButtonHeightPixels / 2);
        mRootView.findViewById(R.id.fab_intro_button).setTranslationY(newTop + mHeaderHeightPixels - mAddScheduleButtonHeightPixels / 2);

        // With the pivot at the background's bottom, scaling stretches it upward into the gap
        // above the header.
        mHeaderBackgroundBox.setPivotY(mHeaderHeightPixels);
        final int gapFillDistance = (int) (mHeaderTopClearance * GAP_FILL_DISTANCE_MULTIPLIER);
        // Example: with a clearance of 144 the gap distance is 216. With a photo of 607, the fill
        // shows once scrollY exceeds 391, and it always shows without a photo.
        final boolean showGapFill = !mHasPhoto || scrollY > mPhotoHeightPixels - gapFillDistance;
        // The scale lets the background cover the header plus the gap. Example: a header of 200
        // and a gap of 216 give 417 / 200 = 2.085.
        final float desiredHeightScaleForceShow =
                (mHeaderHeightPixels + gapFillDistance + 1f) / mHeaderHeightPixels;
        final float desiredHeightScaleForceHide = 1;

        final float desiredHeaderScaleY = showGapFill
                ? desiredHeightScaleForceShow
                : desiredHeightScaleForceHide;

        if (!mHasPhoto) {
            // sessions w/o photos should always have this shown
            mHeaderBackgroundBox.setScaleY(desiredHeaderScaleY);
        } else {
            // The animation only starts when the state flips, because this method runs on every
            // scroll frame.
            if (mGapFillShown != showGapFill) {
                mHeaderBackgroundBox.animate()
                        .scaleY(desiredHeaderScaleY)
                        .setInterpolator(new DecelerateInterpolator(2f))
                        .setDuration(250)
                        .start();
            }
        }

        mGapFillShown = showGapFill;

        LPreviewUtilsBase lpu = activity.getLPreviewUtils();
        // Devices with the newer APIs use real elevation, so the separate shadow view is only
        // shown on devices without them.
        mHeaderShadow.setVisibility(lpu.hasLPreviewAPIs() ? View.GONE : View.VISIBLE);

        // With a clearance of 0 the progress range below would be empty, so elevations are only
        // updated once a clearance exists. The progress is clamped to 0..1 over the last two
        // clearances of scrolling before the header pins.
        if (mHeaderTopClearance != 0) {
            float gapFillProgress = Math.min(Math.max(UIUtils.getProgress(
                    scrollY,
                    mPhotoHeightPixels - mHeaderTopClearance * 2,
                    mPhotoHeightPixels - mHeaderTopClearance), 0), 1);

            float headerBackgroundElevation = gapFillProgress * mMaxHeaderElevation;
            // The extra 0.1 keeps the header content above its background when both scale with the
            // same progress.
            float contentElevation = gapFillProgress * mMaxHeaderElevation + 0.1f;
            // The button's base elevation is added to the header's rise, so the button always
            // stays above the header.
            float fabElevation = gapFillProgress * mMaxHeaderElevation + mFABElevation;

            lpu.setViewElevation(mHeaderBackgroundBox, headerBackgroundElevation);
            lpu.setViewElevation(mHeaderContentBox, contentElevation);
            lpu.setViewElevation(mAddScheduleButton, fabElevation);

            // On older devices the shadow view fades in with the progress as a substitute for
            // elevation.
            if (!lpu.hasLPreviewAPIs()) {
                mHeaderShadow.setAlpha(gapFillProgress);
            }
        }

        // The photo moves at half the scroll speed, which gives a parallax effect.
        mPhotoViewContainer.setTranslationY(scrollY * 0.5f);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reposts the runnable that onPause removed. It is null when the task never loaded.
        if (mTimeHintUpdaterRunnable != null) {
            mHandler.postDelayed(mTimeHintUpdaterRunnable, TIME_HINT_UPDATE_INTERVAL);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void updateTimeBasedUi() {
        mRootView.getContext();
    }

    private void setTextSelectable(TextView tv) {
        // Null-safe, and it only switches selection on when it is not already enabled.
        if (tv != null && !tv.isTextSelectable()) {
            tv.setTextIsSelectable(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onSessionQueryComplete(Task t) {
        mSessionCursor = true;

        // A missing task or an empty name closes the hosting activity, but only while the fragment
        // is attached, and leaves the views unfilled.
        if (t == null || t.getName() == null || t.getName().isEmpty()) {
            if (isAdded()) {
                getActivity().finish();
            }
            return;
        }

        mTitleString = t.getName();
        // 0 means that no event color was found in onCreateView.
        if (mSessionColor == 0) {
            mSessionColor = getResources().getColor(R.color.default_session_color);
        } else {
            mSessionColor = UIUtils.setColorAlpha(mSessionColor, 255f);
        }
        mHeaderBackgroundBox.setBackgroundColor(mSessionColor);

        ((BaseActivity) getActivity()).getLPreviewUtils().setStatusBarColor(
                UIUtils.scaleColor(mSessionColor, 0.8f, false));

        mSessionStart = t.getTimeL();
        mDate = t.getDate();
        mInfo = t.getInfo();
        mRoomName = t.getPlace();
        Calendar c = Calendar.getInstance();
        // The date is read as day, month and year separated by dots; the month is reduced by one
        // because Calendar months start at zero. Any other number of parts leaves the calendar at
        // the current time, so the weekday shown is today's. Non-numeric parts throw
        // NumberFormatException.
        String[] split = mDate.split("\\.");
        if (split.length == 3) {
            c.set(Integer.parseInt(split[2]), Integer.parseInt(split[1]) - 1, Integer.parseInt(split[0]));
        }

        // The "EEEE" pattern gives the full weekday name in the default locale, placed after the
        // time and the date.
        String subtitle = t.getTime() + ", " + mDate + " ("
                + new SimpleDateFormat("EEEE").format(c.getTime()) + ")";
        subtitle += " " + UIUtils.getLiveBadgeText(getActivity(), mSessionStart, mSessionEnd);

        mTitle.setText(mTitleString);
        mSubtitle.setText(subtitle);

        // A missing event, or the literal "Event", leaves the event label in its layout state.
        if (t.getEv() == null || t.getEv().equals("")
                || t.getEv().equals("Event")) {

        } else {
            Drawable rect = getResources().getDrawable(R.drawable.rect_back);
            // SRC mode replaces the drawable's own color with the session color, so the label
            // background shows in the event's color.
            rect.setColorFilter(mSessionColor, PorterDuff.Mode.SRC);

            mEvent.setVisibility(View.VISIBLE);
            if (LPreviewUtils.getInstance(getActivity()).hasLPreviewAPIs()) {
                mEvent.setElevation(Config.getPx(2, getResources()));
            }
            mEvent.setBackground(rect);
            mEvent.setText(t.getEv());
        }

        mPlace.setText(mRoomName);
        // The place header is hidden together with the text so no empty section remains.
        if (mRoomName == null || mRoomName.equals("")) {
            mPlace.setVisibility(View.GONE);
            mRootView.findViewById(R.id.session_place_header).setVisibility(View.GONE);
        }

        for (int resId : SECTION_HEADER_RES_IDS) {
            ((TextView) mRootView.findViewById(resId)).setTextColor(mSessionColor);
        }

        mPhotoViewContainer.setBackgroundColor(UIUtils.scaleSessionColorToDefaultBG(mSessionColor));
        String[] types = getResources().getStringArray(R.array.types);
        if (t.getType().equals(types[1])) {
            // Exam
            mPhotoView.setImageDrawable(getResources().getDrawable(R.drawable.exam));
        } else if (t.getType().equals(types[0])) {
            // Task
            mPhotoView.setImageDrawable(getResources().getDrawable(R.drawable.todo));
        } else {
            // Default - to be fine
            mPhotoView.setImageDrawable(getResources().getDrawable(R.drawable.todo));
        }

        mHasPhoto = true;
        // When this preference is on, the image is turned to grayscale and then tinted with the
        // session color using an overlay blend.
        if (PrefUtils.colorImage(getActivity())) {
            Drawable d = mPhotoView.getDrawable();
            mPhotoView.setImageDrawable(UIUtils.convertToGrayscale(
                    d, getActivity().getResources()));
            mPhotoView.setColorFilter(mSessionColor, PorterDuff.Mode.OVERLAY);
        }

        setupShareMenuItemDeferred();
        mTagsString = "TAGS";
        /* FAB color */
        Drawable fab = mAddScheduleButton.getBackground();
        // The button background is multiplied by a bleached session color, so it matches the
        // header in a lighter shade.
        fab.setColorFilter(UIUtils.bleach(mSessionColor, 0.4f), PorterDuff.Mode.MULTIPLY);
        mAddScheduleButton.setBackground(fab);
        View requirementsBlock = mRootView.findViewById(R.id.session_requirements_block);
        String sessionRequirements = t.getInfo();
        // The text is shown through UIUtils.setTextMaybeHtml; an empty or null info string hides
        // the whole block.
        if (!TextUtils.isEmpty(sessionRequirements)) {
            UIUtils.setTextMaybeHtml(mRequirements, mInfo);
            requirementsBlock.setVisibility(View.VISIBLE);
            mHasSummaryContent = true;
        } else {
            requirementsBlock.setVisibility(View.GONE);
        }

        showStarredDeferred(true, false);

        TextView prio = (TextView) mRootView.findViewById(R.id.prio);
        List<String> prios = Arrays.asList(getActivity()
                .getResources().getStringArray(R.array.prios));
        // The task's priority is used as an index into R.array.prios; a value outside the array
        // throws. An empty entry hides the label.
        if (!TextUtils.isEmpty(prios.get(t.getPrio()))) {
            prio.setVisibility(View.VISIBLE);
            prio.setTextSize(14);
            if (PrefUtils.darkTheme(getActivity())) {
                prio.setTextColor(Color.WHITE);
            }
            // Priority 0 is checked after the dark-theme white, so red wins in both themes.
            if (t.getPrio() == 0) {
                // Priority 0 overrides the dark-theme white.
                prio.setTextColor(Color.RED);
            }
            prio.setText(getResources().getString(R.string.adt_prio) + ": " + prios.get(t.getPrio()));
        } else {
            prio.setVisibility(View.GONE);
        }

        // Enforce measurement of scroll view child, and when that's done, perform
        // the next scroll recomputations.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the views set above have been measured, so the header is placed
                // before the content becomes visible.
                onScrollChanged(0, 0); // trigger scroll handling
                mScrollViewChild.setVisibility(View.VISIBLE);
            }
        });

        mTimeHintUpdaterRunnable = new Runnable() {
            @Override
            public void run() {
                // Reschedules itself only while the fragment is attached, so the chain stops on
                // its own after detachment.
                if (TaskViewDetailFragment.this.isAdded()) {
                    updateTimeBasedUi();
                    mHandler.postDelayed(this, TIME_HINT_UPDATE_INTERVAL);
                }
            }
        };

        mHandler.postDelayed(mTimeHintUpdaterRunnable, TIME_HINT_UPDATE_INTERVAL);

        // Animate the floating action button
        AnimationHelper.scaleAnim(mAddScheduleButton, getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimeHintUpdaterRunnable != null) {
            mHandler.removeCallbacks(mTimeHintUpdaterRunnable);
        }
    }

    private static final String VIEW_NAME_PHOTO = "photo";
    /**
     * These section headers are tinted with the session color in onSessionQueryComplete.
     */
    private static final int[] SECTION_HEADER_RES_IDS = new int[]{R.id.session_requirements_header,
            R.id.session_place_header};

    /**
     * Wraps showStarred in a runnable on the deferred queue instead of calling it directly.
     */
    private void showStarredDeferred(final boolean starred, final boolean allowAnimate) {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
                showStarred(starred, allowAnimate);
            }
        });
    }

    /**
     * Records the starred flag and sets the button's content description to the edit text; the
     * icon itself is not changed.
     */
    private void showStarred(boolean starred, boolean allowAnimate) {
        mStarred = starred;
        ImageView view = (ImageView) mAddScheduleButton.findViewById(
                R.id.add_schedule_icon);

        mAddScheduleButton.setContentDescription(getString(R.string.dv_edit));
    }

    private void setupShareMenuItemDeferred() {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.task_detail, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // The edit item passes the id as a string under "TASK_ID". The hosting activity is closed,
        // and EditTaskActivity is started through the same activity reference. Any other item goes
        // to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_edit:
                Intent intent = new Intent(getActivity(),
                        EditTaskActivity.class);
                intent.putExtra("TASK_ID", "" + task_id);
                getActivity().finish();
                getActivity().startActivity(intent);
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    @Override
    public void onDestroyOptionsMenu() {
    }
}
