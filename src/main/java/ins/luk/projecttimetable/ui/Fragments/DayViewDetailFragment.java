/*
 * Shows the detail screen for one timetable event: it loads the event by the id in the fragment
 * arguments from DatabaseHelper, fills a coloured header, a photo, times, place, person and info,
 * and lists the tasks whose event name matches. onCreate reads the arguments, and onCreateView
 * inflates the layout, hooks up scrolling, loads the event and its tasks, then calls
 * onSessionQueryComplete to populate the views. A global layout listener recomputes the photo and
 * header sizes after each layout pass and then replays onScrollChanged. onScrollChanged pins the
 * header and floating button over the photo, adds a parallax effect and raises elevation as the
 * photo scrolls away. A Handler runnable re-posts itself every 10 seconds while the fragment is
 * attached; onPause cancels it and onResume posts it again.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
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

import ins.luk.projecttimetable.Lpre.LPreviewUtilsBase;
import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.CreateTaskActivity;
import ins.luk.projecttimetable.ui.TaskViewDetailActivity;
import ins.luk.projecttimetable.ui.widget.CheckableFrameLayout;
import ins.luk.projecttimetable.ui.widget.ObservableScrollView;
import ins.luk.projecttimetable.utils.AnimationHelper;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.SubjectUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ObservableScrollView.Callbacks so the scroll view reports every scroll to
 * onScrollChanged.
 */
public class DayViewDetailFragment extends Fragment implements ObservableScrollView.Callbacks {

    private static final String TAG = "DVDetailFragment";
    private static final String VIEW_NAME_PHOTO = "photo";
    private Context mContext;
    /**
     * Static, so one value is shared by every instance of this fragment; each onCreate overwrites
     * it with its own "id" argument.
     */
    private static long event_id;
    /**
     * When this equals "DATE", the event is read with getS_Event instead of getEvent.
     */
    private String call;
    private String mRoomName;
    private String mTagsString;
    private boolean mStarred;
    private long mSessionStart;
    private long mSessionEnd;
    private int mSessionColor;
    /**
     * When true, the id validity check and the task list are skipped, and the event is read with
     * getS_Event.
     */
    public boolean onetime;
    /**
     * Delay in milliseconds between successive posts of mTimeHintUpdaterRunnable.
     */
    private static final int TIME_HINT_UPDATE_INTERVAL = 10000;
    /**
     * Width-to-height ratio of 16:9 used for the photo; for example, a 1080 px wide photo gets
     * int(1080 / 1.7777777) = 607 px of height.
     */
    private static final float PHOTO_ASPECT_RATIO = 1.7777777f;
    /**
     * The gap-fill distance is the header top clearance times this factor; for example, a
     * clearance of 168 px gives 252 px.
     */
    private static final float GAP_FILL_DISTANCE_MULTIPLIER = 1.5f;

    private ObservableScrollView mScrollView;
    private View mScrollViewChild;
    /**
     * Records whether the header background is currently stretched, so the scale animation starts
     * only when that state flips, not on every scroll event.
     */
    private boolean mGapFillShown;
    private int mHeaderHeightPixels;
    private int mPhotoHeightPixels;
    private float mMaxHeaderElevation;
    private float mFABElevation;
    private int mHeaderTopClearance;
    private Runnable mTimeHintUpdaterRunnable;
    private Handler mHandler = new Handler();

    private CheckableFrameLayout mAddScheduleButton;
    private int mAddScheduleButtonHeightPixels;
    private View mHeaderBox;
    private View mDetailsContainer;
    private TextView mTitle;
    private TextView mSubtitle;
    private TextView mPlace;
    private TextView mRequirements;
    private ImageView mPhotoView;
    private View mHeaderBackgroundBox;
    private View mHeaderContentBox;
    private View mPhotoViewContainer;
    private ViewGroup mRootView;
    private View mHeaderShadow;
    private boolean mSessionCursor = false;
    private final boolean mSpeakersCursor = false;
    private boolean mHasSummaryContent = false;
    private String mTitleString;
    private String mSpeakers;
    /**
     * Queue that showStarredDeferred and setupShareMenuItemDeferred append their runnables to.
     */
    private final List<Runnable> mDeferredUiOperations = new ArrayList<Runnable>();
    /**
     * Section header TextViews that onSessionQueryComplete tints with the event colour.
     */
    private static final int[] SECTION_HEADER_RES_IDS = new int[]{
            R.id.task_header,
            R.id.session_speakers_header,
            R.id.session_requirements_header,
            R.id.session_place_header};
    private StringBuilder mBuffer = new StringBuilder();
    private boolean mHasPhoto = true;

    /**
     * Tasks whose event name equals this event's name. It is filled in onCreateView before
     * onSessionQueryComplete reads it for addTasks and the tasks animation.
     */
    private final ArrayList<Task> tasks = new ArrayList<>();

    /**
     * Android re-creates fragments through a public no-argument constructor, so all input arrives
     * through getArguments().
     */
    public DayViewDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        mFABElevation = getResources().getDimensionPixelSize(R.dimen.fab_elevation);
        mMaxHeaderElevation = getResources()
                .getDimensionPixelSize(R.dimen.session_detail_max_header_elevation);

        mHandler = new Handler();

        // The code assumes the arguments Bundle is present. Missing keys fall back to Bundle
        // defaults: 0 for "id", null for "call" and false for "onetime".
        Bundle args = getArguments();

        event_id = args.getLong("id");
        call = args.getString("call");
        onetime = args.getBoolean("onetime");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        mRootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_dv_detail, container, false);
        mScrollViewChild = mRootView.findViewById(R.id.scroll_view_child);
        // Revealed by the post in onSessionQueryComplete.
        mScrollViewChild.setVisibility(View.INVISIBLE);
        // Kept for PrefUtils and AnimationHelper calls that run later, in onSessionQueryComplete.
        mContext = getActivity();

        mDetailsContainer = mRootView.findViewById(R.id.details_container);
        mHeaderBox = mRootView.findViewById(R.id.header_session);
        mHeaderContentBox = mRootView.findViewById(R.id.header_session_contents);
        mHeaderBackgroundBox = mRootView.findViewById(R.id.header_background);
        mHeaderShadow = mRootView.findViewById(R.id.header_shadow);
        mTitle = (TextView) mRootView.findViewById(R.id.session_title);
        mSubtitle = (TextView) mRootView.findViewById(R.id.session_subtitle);
        mPlace = (TextView) mRootView.findViewById(R.id.session_place_text);
        mPhotoViewContainer = mRootView.findViewById(R.id.session_photo_container);
        mPhotoView = (ImageView) mRootView.findViewById(R.id.session_photo);
        mRequirements = (TextView) mRootView.findViewById(R.id.session_requirements);
        mAddScheduleButton = (CheckableFrameLayout) mRootView.findViewById(R.id.add_schedule_button);
        ImageView iv = ((ImageView) mAddScheduleButton
                .findViewById(R.id.add_schedule_icon));
        iv.setImageResource(R.drawable.ic_create_taks);

        ((BaseActivity) getActivity()).getLPreviewUtils().setViewName(mPhotoView, VIEW_NAME_PHOTO);

        // Registers the global layout listener before the first layout, so the photo and header
        // metrics are computed as soon as sizes are known.
        setupCustomScrolling(mRootView);

        DatabaseHelper db = new DatabaseHelper(getActivity());

        // redirect to home Activity if ID in the details is not valid
        if (!onetime) {
            // finish() only asks the activity to close; this method keeps running and still tries
            // to load the event below.
            if (!db.isValidEventID(event_id))
                getActivity().finish();
        }

        final Event e;
        // Picks the query: getS_Event for one-time events or date calls, getEvent otherwise.
        if (onetime || (call != null && call.equals("DATE"))) {
            e = db.getS_Event(event_id);
        } else {
            e = db.getEvent(event_id);
        }

        // The listener captures the final event e and passes its name as "task_ev", so
        // CreateTaskActivity can tie the new task to the event by name.
        mAddScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CreateTaskActivity.class);
                intent.putExtra("task_ev", e.getName());
                getActivity().startActivity(intent);
            }
        });

        // The field outlives the view, and onCreateView can run again for the same instance, so
        // old entries are dropped first.
        tasks.clear();
        if (!onetime) {
            for (Task t : db.getAllTasks(false)) {
                // Tasks are matched by event name, not by id. String.equals returns false for a
                // null getEv(), so such tasks are never added. A null event name shows the toast
                // once per task.
                String name = db.getEvent(event_id).getName();
                if (name == null) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.crash_toast_text), Toast.LENGTH_LONG).show();
                } else if (name.equals(t.getEv())) tasks.add(t);
            }
        }

        // Must run after the tasks loop, because it renders the tasks list and animates the tasks
        // block only when the list is non-empty.
        onSessionQueryComplete(e);

        // In the dark theme these two texts are switched to white; the per-row texts are handled
        // in addTasks and onSpeakersQueryComplete.
        if (PrefUtils.darkTheme(mContext)) {
            mPlace.setTextColor(getResources().getColor(R.color.white));
            mRequirements.setTextColor(getResources().getColor(R.color.white));
        }

        // Every database read for this screen happens above, so the helper is closed before the
        // view is returned.
        db.close();
        return mRootView;
    }

    /**
     * Derives the header height from the content box and the photo height from the photo width,
     * capped at two thirds of the root height. It then writes layout params only when a value has
     * changed, because each setLayoutParams triggers another layout pass and therefore another
     * call to this method.
     */
    private void recomputePhotoAndScrollingMetrics() {
        final int actionBarSize = UIUtils.calculateActionBarSize(getActivity());

        mHeaderTopClearance = actionBarSize - mHeaderContentBox.getPaddingTop();

        mHeaderHeightPixels = mHeaderContentBox.getHeight();

        mPhotoHeightPixels = mHeaderTopClearance;
        // Example: a 1080 px wide photo gives 607 px; with a 1500 px tall root the cap is 1000 px,
        // so 607 px is kept.
        mPhotoHeightPixels = (int) (mPhotoView.getWidth() / PHOTO_ASPECT_RATIO);
        mPhotoHeightPixels = Math.min(mPhotoHeightPixels, mRootView.getHeight() * 2 / 3);

        ViewGroup.LayoutParams lp = mPhotoViewContainer.getLayoutParams();
        if (lp.height != mPhotoHeightPixels) {
            lp.height = mPhotoHeightPixels;
            mPhotoViewContainer.setLayoutParams(lp);
        }

        lp = mHeaderBackgroundBox.getLayoutParams();
        if (lp.height != mHeaderHeightPixels) {
            lp.height = mHeaderHeightPixels;
            mHeaderBackgroundBox.setLayoutParams(lp);
        }

        ViewGroup.MarginLayoutParams mlp
                = (ViewGroup.MarginLayoutParams) mDetailsContainer.getLayoutParams();
        // Pushes the details below the photo plus the header; for example, 607 + 200 = 807 px of
        // top margin.
        if (mlp.topMargin != mHeaderHeightPixels + mPhotoHeightPixels) {
            mlp.topMargin = mHeaderHeightPixels + mPhotoHeightPixels;
            mDetailsContainer.setLayoutParams(mlp);
        }

        // Reapplies the header, button and photo positions with the new metrics, without waiting
        // for a real scroll.
        onScrollChanged(0, 0); // trigger scroll handling
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * The listener is added to the scroll view's tree observer, so it fires after every layout of
     * the screen, not just the first one.
     */
    private void setupCustomScrolling(View rootView) {
        mScrollView = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
        mScrollView.addCallbacks(this);
        ViewTreeObserver vto = mScrollView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    /**
     * Reads the button height first, because onScrollChanged uses half of it to centre the button
     * on the header's bottom edge.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener
            = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            mAddScheduleButtonHeightPixels = mAddScheduleButton.getHeight();
            recomputePhotoAndScrollingMetrics();
        }
    };

    /**
     * Removes the layout listener so the observer stops calling into views that belong to the
     * destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mScrollView != null) {
            ViewTreeObserver vto = mScrollView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
            }
        }
    }

    @Override
    public void onScrollChanged(int deltaX, int deltaY) {
        // Reposition the header bar -- it's normally anchored to the top of the content,
        // but locks to the top of the screen on scroll
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }

        // The deltas are ignored; every position here is derived from the absolute scroll offset.
        int scrollY = mScrollView.getScrollY();

        // Example with a 607 px photo and 168 px clearance: at scrollY 0 the header sits at 607.
        // From scrollY 439 onward, scrollY + 168 wins and the header stays just under the action
        // bar.
        float newTop = Math.max(mPhotoHeightPixels, scrollY + mHeaderTopClearance);
        mHeaderBox.setTranslationY(newTop);
        // Centres the button vertically on the header's bottom edge.
        mAddScheduleButton.setTranslationY(newTop + mHeaderHeightPixels
                - mAddScheduleButtonHeightPixels / 2);

        // The pivot sits at the bottom, so the scaleY below stretches the background upward into
        // the gap above the header.
        mHeaderBackgroundBox.setPivotY(mHeaderHeightPixels);
        int gapFillDistance = (int) (mHeaderTopClearance * GAP_FILL_DISTANCE_MULTIPLIER);

        // Example: with a 607 px photo and a 252 px gap distance, the gap fill turns on once
        // scrollY exceeds 355.
        final boolean showGapFill =
                !mHasPhoto || scrollY > mPhotoHeightPixels - gapFillDistance;
        // The scale covers the header plus the gap plus one pixel; for example, a 200 px header
        // gives (200 + 252 + 1) / 200 = 2.265.
        float desiredHeaderScaleY = showGapFill
                ? (mHeaderHeightPixels + gapFillDistance + 1) * 1f / mHeaderHeightPixels
                : 1f;

        // Without a photo the scale is applied at once. With a photo it animates over 250 ms, and
        // only when the show/hide state changes.
        if (!mHasPhoto) {
            mHeaderBackgroundBox.setScaleY(desiredHeaderScaleY);
        } else if (mGapFillShown != showGapFill) {
            mHeaderBackgroundBox.animate()
                    .scaleY(desiredHeaderScaleY)
                    .setInterpolator(new DecelerateInterpolator(2f))
                    .setDuration(250)
                    .start();
        }
        mGapFillShown = showGapFill;

        LPreviewUtilsBase lpu = activity.getLPreviewUtils();
        // The separate shadow view is shown only when LPreviewUtils reports no elevation API;
        // otherwise elevation draws the shadow.
        mHeaderShadow.setVisibility(lpu.hasLPreviewAPIs() ? View.GONE : View.VISIBLE);
        // With zero clearance both progress bounds equal the photo height, so the elevation update
        // is skipped.
        if (mHeaderTopClearance != 0) {
            // Progress runs from 0 to 1 while scrollY moves from photo - 2 * clearance to photo -
            // clearance; for example, 271 to 439 px for a 607 px photo and 168 px clearance.
            float progress = UIUtils.getProgress(
                    scrollY,
                    mPhotoHeightPixels - mHeaderTopClearance * 2,
                    mPhotoHeightPixels - mHeaderTopClearance);
            progress = Math.min(Math.max(progress, 0), 1);
            lpu.setViewElevation(mHeaderBackgroundBox,
                    mMaxHeaderElevation * progress + 4);
            // The extra 0.1 keeps the header content just above its background, so it draws on
            // top.
            lpu.setViewElevation(mHeaderContentBox,
                    mMaxHeaderElevation * progress + 0.1f + 4);
            lpu.setViewElevation(mAddScheduleButton, mMaxHeaderElevation * progress
                    + mFABElevation);
            if (!lpu.hasLPreviewAPIs()) {
                mHeaderShadow.setAlpha(progress);
            }
        }

        // scroll the photo
        mPhotoViewContainer.setTranslationY(scrollY * 0.5f);
    }

    /**
     * Re-posts the runnable that onPause removed, restarting the 10-second cycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Re-run the time hint handler.
        if (mTimeHintUpdaterRunnable != null) {
            mHandler.postDelayed(mTimeHintUpdaterRunnable, TIME_HINT_UPDATE_INTERVAL);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Populates every view from the loaded event. A null event, or one with an empty name, returns
     * early; the activity is finished if the event is null or the fragment is attached.
     */
    private void onSessionQueryComplete(Event e) {
        mSessionCursor = true;
        if (e == null || e.getName().isEmpty()) {
            // Session has been removed, finish the activity
            if (e == null || isAdded()) {
                getActivity().finish();
            }
            return;
        }

        mTitleString = e.getName();
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. A result
        // of 0 (fully transparent black) falls back to the default session colour.
        mSessionColor = Color.parseColor(e.getColor());

        if (mSessionColor == 0) {
            mSessionColor = getResources().getColor(R.color.default_session_color);
        } else {
            mSessionColor = UIUtils.setColorAlpha(mSessionColor, 255f);
        }

        mHeaderBackgroundBox.setBackgroundColor(mSessionColor);
        ((BaseActivity) getActivity()).getLPreviewUtils().setStatusBarColor(0);

        Drawable fab = mAddScheduleButton.getBackground();
        // The button background is multiplied by a bleached version of the event colour, giving it
        // a lighter tint.
        fab.setColorFilter(UIUtils.bleach(mSessionColor, 0.4f), PorterDuff.Mode.MULTIPLY);
        mAddScheduleButton.setBackground(fab);

        mSessionStart = e.getTimeL();
        mSessionEnd = e.getTime2L();
        mRoomName = e.getPlace();
        mSpeakers = e.getPerson();

        String subtitle;
        // The subtitle is "start - end" followed by the live badge text that UIUtils derives from
        // the start and end times.
        subtitle = e.getTime() + " - " + e.getTime2();
        subtitle += " " + UIUtils.getLiveBadgeText(getActivity(), mSessionStart, mSessionEnd);

        mTitle.setText(mTitleString);
        mSubtitle.setText(subtitle);

        // An empty place hides the place header; the place animation below is skipped on the same
        // condition.
        if (mRoomName.length() > 0) mPlace.setText(mRoomName);
        else mRootView.findViewById(R.id.session_place_header).setVisibility(View.GONE);

        for (int resId : SECTION_HEADER_RES_IDS) {
            ((TextView) mRootView.findViewById(resId)).setTextColor(mSessionColor);
        }

        Drawable drawable;

        SubjectUtils sub = new SubjectUtils(getResources());
        // A res of -1 means the drawable comes from the title through SubjectUtils. Otherwise
        // values above ImageAdapter.res.length are used as resource ids directly, and smaller
        // values index into that array.
        if (e.getRes() == -1) drawable = sub.getSubjectDrawable(mTitleString);
        else {
            drawable = getResources().getDrawable(e.getRes() > ImageAdapter.res.length ? e.getRes() : ImageAdapter.res[e.getRes()]);
        }

        // With the colorImage preference on, the photo is turned to grayscale and overlaid with
        // the event colour; setImg repeats the same rule.
        if (PrefUtils.colorImage(getActivity())) {
            drawable = UIUtils.convertToGrayscale(drawable, getResources());
            drawable.setColorFilter(mSessionColor, PorterDuff.Mode.OVERLAY);
        }

        mPhotoViewContainer.setBackgroundColor(UIUtils.scaleSessionColorToDefaultBG(mSessionColor));
        mPhotoView.setImageDrawable(drawable);
        // Tells onScrollChanged to animate the gap fill instead of applying it at once.
        mHasPhoto = true;

        setupShareMenuItemDeferred();

        mTagsString = "TAGS";
        ImageView iconView = (ImageView) mAddScheduleButton.findViewById(R.id.add_schedule_icon);
        iconView.setColorFilter(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY));

        onSpeakersQueryComplete(mSpeakers);
        addTasks(tasks);

        final View requirementsBlock = mRootView.findViewById(R.id.session_requirements_block);
        final String sessionRequirements = e.getInfo();
        // The info text may be HTML, so it goes through setTextMaybeHtml; an empty text hides the
        // whole requirements block.
        if (!TextUtils.isEmpty(sessionRequirements)) {
            UIUtils.setTextMaybeHtml(mRequirements, sessionRequirements);
            mHasSummaryContent = true;
        } else {
            requirementsBlock.setVisibility(View.GONE);
        }

        showStarredDeferred(true, false);

        // Posted to the handler so it runs after the current pass. The header is positioned before
        // the content is made visible, which onCreateView hid until now.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onScrollChanged(0, 0); // trigger scroll handling
                mScrollViewChild.setVisibility(View.VISIBLE);
            }
        });

        // Keep re-posting the time hint updater while the fragment is attached.
        mTimeHintUpdaterRunnable = new Runnable() {
            @Override
            public void run() {
                // The isAdded check ends the re-posting chain once the fragment is detached.
                if (isAdded()) {
                    mHandler.postDelayed(mTimeHintUpdaterRunnable, TIME_HINT_UPDATE_INTERVAL);
                }
            }
        };
        mHandler.postDelayed(mTimeHintUpdaterRunnable, TIME_HINT_UPDATE_INTERVAL);

        // Each section is animated only when it is shown: tasks when the list is non-empty, place
        // when non-empty, speakers when not empty, requirements when not empty.
        AnimationHelper.scaleAnim(mAddScheduleButton, mContext);
        if (tasks.size() > 0) {
            AnimationHelper.scaleMoveAnim(mRootView.findViewById(R.id.tasks_block), mContext);
        }
        if (mRoomName.length() > 0) {
            AnimationHelper.scaleMoveAnim(mRootView.findViewById(R.id.session_place_header), mContext);
            AnimationHelper.scaleMoveAnim(mPlace, mContext);
        }
        if (!TextUtils.isEmpty(mSpeakers)) {
            AnimationHelper.scaleMoveAnim(mRootView.findViewById(R.id.session_speakers_block), mContext);
        } else {
            // An empty person hides the whole speakers block, including its header.
            mRootView.findViewById(R.id.session_speakers_block).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(sessionRequirements)) {
            AnimationHelper.scaleMoveAnim(mRootView.findViewById(R.id.session_requirements_block), mContext);
        }

    }

    public int getmSessionColor() {
        return mSessionColor;
    }

    /**
     * Replaces the photo with the given resource using the same grayscale and tint rule. It relies
     * on mSessionColor having been set by onSessionQueryComplete.
     */
    public void setImg(int res) {
        Drawable drawable = getResources().getDrawable(res);
        if (PrefUtils.colorImage(getActivity())) {
            drawable = UIUtils.convertToGrayscale(drawable, getResources());
            drawable.setColorFilter(mSessionColor, PorterDuff.Mode.OVERLAY);
        }
        mPhotoViewContainer.setBackgroundColor(UIUtils.scaleSessionColorToDefaultBG(mSessionColor));
        mPhotoView.setImageDrawable(drawable);
    }

    /**
     * Rebuilds the task rows. Children are removed from the last one down to index 1, keeping the
     * header at index 0; going in reverse keeps the remaining indices valid while removing.
     */
    private void addTasks(ArrayList<Task> tasks) {
        ViewGroup tGr = (ViewGroup) mRootView.findViewById(R.id.tasks_block);

        for (int i = tGr.getChildCount() - 1; i >= 1; --i) {
            tGr.removeViewAt(i);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();

        if (tasks.size() > 0) {
            for (final Task t : tasks) {
                // Each task reuses the speaker_detail row layout and shows only the task name.
                View tView = inflater.inflate(R.layout.speaker_detail, tGr, false);
                TextView taskT = (TextView) tView.findViewById(R.id.speaker_header);
                taskT.setText(t.getName());
                if (PrefUtils.darkTheme(getActivity())) {
                    taskT.setTextColor(getResources().getColor(R.color.white));
                }
                taskT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startT = new Intent(getActivity(), TaskViewDetailActivity.class);
                        // The task id is sent as a String extra, built by concatenating it with an
                        // empty string.
                        startT.putExtra("ins.luk.projecttimetable.ui.TaskViewAdapter.TaskID", t.getId() + "");
                        startActivity(startT);
                    }
                });
                tGr.addView(tView);
            }
            ((TextView) mRootView.findViewById(R.id.session_place_header)).setTextAppearance(getActivity(),
                    R.style.SessionDetailSectionHeader);
        }
    }

    /**
     * Same remove-from-index-1 pattern as addTasks. The whole person string becomes a single row,
     * and an empty string adds no row.
     */
    private void onSpeakersQueryComplete(String person) {
        ViewGroup speakersGroup = (ViewGroup) mRootView.findViewById(R.id.session_speakers_block);

        // remove current speakers in the UI (if any)
        // we start at 1, instead of 0 since 0 is the speaker header view
        for (int i = speakersGroup.getChildCount() - 1; i >= 1; --i) {
            speakersGroup.removeViewAt(i);
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        if (person.length() > 0) {
            View speakerView = inflater.inflate(R.layout.speaker_detail, speakersGroup, false);
            TextView speakerHeaderView = (TextView) speakerView.findViewById(R.id.speaker_header);
            speakerHeaderView.setText(person);
            if (PrefUtils.darkTheme(getActivity())) {
                speakerHeaderView.setTextColor(getResources().getColor(R.color.white));
            }
            speakersGroup.addView(speakerView);
        
        }
        
    }

    /**
     * Cancels the pending time-hint post so it does not fire while paused; onResume posts it
     * again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTimeHintUpdaterRunnable != null) {
            mHandler.removeCallbacks(mTimeHintUpdaterRunnable);
        }
    }


    /**
     * Wraps a showStarred call in a runnable and appends it to mDeferredUiOperations instead of
     * calling it directly.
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
     * Stores the flag and sets the button's accessibility description; the icon image itself is
     * not changed here.
     */
    private void showStarred(boolean starred, boolean allowAnimate) {
        mStarred = starred;
        final ImageView iv = (ImageView) mAddScheduleButton.findViewById(R.id.add_schedule_icon);

        // Accessibility: for TalkBack--Provide a description that indicates what the button
        // *does*, not what the state *is*.
        mAddScheduleButton.setContentDescription(getString(R.string.dv_edit));

    }

    private void setupShareMenuItemDeferred() {
        mDeferredUiOperations.add(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Inflates the ev_detail menu into the host's options menu, which setHasOptionsMenu(true)
     * enabled.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ev_detail, menu);
    }

    @Override
    public void onDestroyOptionsMenu() {
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * No item is handled here; every selection goes to the default Fragment handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
