/*
 * Binds the day view's schedule items into list rows and tells its own registered observers when
 * the data changes. updateItems stores clones of the given items in mItems and notifies each
 * observer, after which the list calls getCount and getView for each row. getView inflates or
 * reuses one row layout and compares the item's time range with the current time of day and
 * weekday to mark the ongoing item as NOW. It then styles the row by item type as free, lesson or
 * now. Tapping a row opens the detail screen with the item's event id and one-time flag.
 */
package ins.luk.projecttimetable.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import ins.luk.projecttimetable.Lpre.LPreviewUtilsBase;
import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.model.MyScheduleItem;
import ins.luk.projecttimetable.utils.Config;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * An adapter that feeds Day View data into the views that make up that UI. The data
 * is provided to this adapter through a call to {@link #updateItems(ArrayList)}.
 */
public class DayViewAdapter implements ListAdapter, AbsListView.RecyclerListener {
    /**
     * Intent extra key for the event id, sent as a string; the detail activity parses it with
     * Long.parseLong.
     */
    public static final String EXTRA_EVENTID = "ins.luk.projecttimetable.ui" +
            ".DayViewAdapter.EVENTID";
    /**
     * Intent extra key for a boolean that marks the item as a one-time event.
     */
    public static final String EXTRA_ONETIME = "ins.luk.projecttimetable.ui" +
            ".DayViewAdapter.ONETIME";
    private static final String TAG = "DVAdapter";
    /**
     * Plain tag set on every row built here; together with the keyed view-type tag it decides
     * whether a passed-in view can be reused.
     */
    private static final String MY_VIEW_TAG = "DVAdapter_MY_VIEW_TAG";
    /**
     * Read once when the class loads, so every later clock read in getView uses this zone.
     */
    private final static TimeZone tz = TimeZone.getDefault();

    /**
     * Holds the clones made in updateItems; getView writes the type field of these stored items on
     * every bind.
     */
    private final ArrayList<MyScheduleItem> mItems = new ArrayList<MyScheduleItem>();
    /**
     * Kept free of duplicates, so each observer gets exactly one onChanged per notification.
     */
    private final ArrayList<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();
    private final Context mContext;
    private final DayViewActivity mAct;
    private final int mDefaultSessionColor;
    private final int mDefaultStartTimeColor;
    private final int mDefaultEndTimeColor;
    private final LPreviewUtilsBase mLPreviewUtils;
    private int mContentTopClearance = 0;
    
    private static final int TAG_ID_FOR_VIEW_TYPE = R.id.myschedule_viewtype_tagkey;
    /**
     * Row view types 0 to 2; getViewTypeCount reports 3 so the list accepts all of them. Item type
     * fields also reuse VIEW_TYPE_NOW and VIEW_TYPE_PAST_DURING_CONFERENCE as markers.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_NOW = 1;
    private static final int VIEW_TYPE_PAST_DURING_CONFERENCE = 2;

    public DayViewAdapter(Context context, LPreviewUtilsBase lPreviewUtils) {
        mContext = context;
        mLPreviewUtils = lPreviewUtils;
        // The same context cast to DayViewActivity; construction throws ClassCastException for any
        // other kind of context.
        mAct = (DayViewActivity) context;
        boolean darkTheme = PrefUtils.darkTheme(mContext);
        mDefaultSessionColor = mContext.getResources().getColor(R.color.default_session_color);
        // Time colors follow the theme: white on dark, body text shades on light.
        mDefaultStartTimeColor = mContext.getResources().getColor(
                darkTheme ? R.color.white : R.color.body_text_2);
        mDefaultEndTimeColor = mContext.getResources().getColor(
                darkTheme ? R.color.white : R.color.body_text_3);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(final int position) {
        return true;
    }

    @Override
    public void registerDataSetObserver(final DataSetObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(final DataSetObserver observer) {
        if (mObservers.contains(observer)) {
            mObservers.remove(observer);
        }
    }
    
    /**
     * Stores the clearance in pixels between the top edge and the content of the list.
     */
    public void setContentTopClearance(int topClearance) {
        mContentTopClearance = topClearance;
    }
    
    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(final int position) {
        // Out-of-range positions, including every position on an empty list, yield null instead of
        // throwing.
        if (position < 0 || position >= mItems.size()) {
            return null;
        } else {
            return mItems.get(position);
        }
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id; with hasStableIds false, the list does not expect ids to
        // survive updateItems.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, final View view, final ViewGroup parent) {
        Resources res = mContext.getResources();

        // Every row uses view type 0 and the one layout, whatever getItemViewType reports for the
        // position.
        int itemViewType = VIEW_TYPE_NORMAL;
        int layoutId = R.layout.my_schedule_item;
        View itemView = view;

        if (position >= 0 && position < mItems.size()) {
            final MyScheduleItem item = mItems.get(position);

            // A passed-in view is reused only if it carries MY_VIEW_TAG and its keyed view-type
            // tag equals 0. Any row built here has both after its first bind, so only a null or
            // foreign view leads to inflation.
            final boolean recycle = view != null && MY_VIEW_TAG.equals(view.getTag())
                    && view.getTag(R.id.myschedule_viewtype_tagkey) != null
                    && view.getTag(R.id.myschedule_viewtype_tagkey).equals(
                    Integer.valueOf(itemViewType));

            if (!recycle) {
                final LayoutInflater inflater;
                inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated against the parent for its layout params but not attached, since the
                // list attaches the row itself.
                itemView = inflater.inflate(layoutId, parent, false);
                itemView.setTag(R.id.myschedule_viewtype_tagkey,
                        Integer.valueOf(itemViewType));
            }

            // Set on every bind so that a recycled view opens the item it currently shows
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                public void onClick(View view) {

                    Intent intent = new Intent(mContext, DayViewDetailActivity.class);
                    intent.putExtra(EXTRA_EVENTID, (item.eventId) + "");
                    intent.putExtra(EXTRA_ONETIME, item.onetime);
                    Log.e("Starting with ", item.eventId + "" );
                    mContext.startActivity(intent);
                }
            }

            );

            MyScheduleItem nextItem = null;
          if (position < mItems.size() - 1) {
              nextItem = mItems.get(position + 1);
          }
            // Marks the row so later getView calls recognise it for reuse.
            itemView.setTag(MY_VIEW_TAG);

            final TextView startTimeView = (TextView) itemView.findViewById(R.id.start_time);
            final TextView endTimeView = (TextView) itemView.findViewById(R.id.end_time);
            final ImageView bgImageView = (ImageView) itemView.findViewById(R.id.background_image);
            final ImageView sessionImageView = (ImageView) itemView.findViewById(R.id.session_image);
            final FrameLayout boxView = (FrameLayout) itemView.findViewById(R.id.box);
            final TextView slotTitleView = (TextView) itemView.findViewById(R.id.slot_title);
            final TextView slotSubtitleView = (TextView) itemView.findViewById(R.id.slot_subtitle);
            final TextView remainingTasks = (TextView) itemView.findViewById(R.id.dv_tasks);
            final ImageButton giveFeedbackButton = (ImageButton)itemView.findViewById(R.id.give_feedback_button);

            final int normalHeight = res.getDimensionPixelSize(R.dimen.my_schedule_item_height);
            final int pastHeight = res.getDimensionPixelSize(
                    R.dimen.my_schedule_item_height_past);
            boolean timesShouldBeVisible = false, endTimeShouldBeVisible = false;
            Calendar c = Calendar.getInstance(tz);
            // Milliseconds since local midnight, to the minute, compared with the items' start and
            // end times: at 09:30 this is 9 × 3,600,000 + 30 × 60,000 = 34,200,000.
            long now = (c.get(Calendar.HOUR_OF_DAY) * DateUtils.HOUR_IN_MILLIS) + (c.get(Calendar.MINUTE) * DateUtils.MINUTE_IN_MILLIS);
            // Calendar weekday, with Sunday = 1 through Saturday = 7.
            int nDay =c.get(Calendar.DAY_OF_WEEK);
            boolean isBlockNow=false;
            // In the dark theme both times are reset to white on each bind.
            if (PrefUtils.darkTheme(mContext)) {
                startTimeView.setTextColor(
                        mContext.getResources().getColor(
                                R.color.white
                        ));
                endTimeView.setTextColor(
                        mContext.getResources().getColor(
                                R.color.white
                        ));
            }
            // With the usesAP setting the range shows t1 without its last three characters, then
            // t2, and a t1 shorter than three characters throws StringIndexOutOfBoundsException.
            // Otherwise both times are formatted from the millisecond values by HelpUtils.toTime.
            if (PrefUtils.usesAP(mContext))
                startTimeView.setText(item.t1.substring(0, item.t1.length() - 3) + " - " + item.t2);
                else
                startTimeView.setText(HelpUtils.toTime(item.startTime)+" - "+HelpUtils.toTime(item.endTime));
            // An item is ongoing when startTime <= now < endTime; the end is exclusive. An item
            // typed NOW on an earlier bind is a lesson (BREAK) again until it is found ongoing.
            if (item.type == VIEW_TYPE_NOW) item.type = VIEW_TYPE_PAST_DURING_CONFERENCE;
            if (item.endTime > now &&  item.startTime <= now) {
                // The end time shows for any item whose range covers now, even when it falls on
                // another weekday.
                endTimeShouldBeVisible = true;
                // With specialSUN the weekday is shifted so that Monday is 1 and Sunday is 7:
                // Sunday 1 becomes 7, and Wednesday 4 becomes 3.
                if (PrefUtils.specialSUN((DayViewActivity) mContext)) {
                    if (nDay == 1) {
                        nDay = 7;
                    }else {
                        nDay--;
                    }
                }
                // Only a match on both time and weekday makes the item NOW.
                if (item.day == nDay) {
                    Log.e("isBlockNow", "day: "+item.day + " " + item.title + " nDay: " + nDay);
                    isBlockNow = true;
                    // This change stays on the stored item until a later bind after its end.
                    item.type = VIEW_TYPE_NOW;

                }
            }
              if (endTimeView != null) {
                    endTimeView.setVisibility(endTimeShouldBeVisible ? View.VISIBLE : View.GONE);
                }

            // The task count is red when the item has a task warning and is drawn in the item
            // color otherwise; Color.parseColor throws IllegalArgumentException for a color string
            // it cannot parse.
            if (item.task_warning)
                remainingTasks.setTextColor(Color.RED);
            else
                remainingTasks.setTextColor(Color.parseColor(item.backgroundColor));
            remainingTasks.setText(item.tasks+"");
            // A count of zero hides the view.
            remainingTasks.setVisibility(item.tasks == 0 ? View.GONE : View.VISIBLE);
            final View conflictWarning = itemView.findViewById(R.id.conflict_warning);

            if (conflictWarning != null) {
                conflictWarning.setVisibility(View.GONE);
            }

            // Cleared on every bind so a reused row keeps no stale event id; only the NOW branch
            // sets it again.
            itemView.setTag(R.id.myschedule_uri_tagkey, null);

            // timesShouldBeVisible stays false in this method, so each branch below takes its
            // normal-height and subtitle path.
            if (item.type == MyScheduleItem.FREE) {
                // FREE
                itemView.getLayoutParams().height = !timesShouldBeVisible ? normalHeight : pastHeight;
                boxView.setBackgroundResource(R.drawable.schedule_item_free);
                boxView.setForeground(res.getDrawable(R.drawable.schedule_item_touchoverlay_dark));
                bgImageView.setVisibility(View.GONE);
                sessionImageView.setVisibility(View.GONE);
                if(giveFeedbackButton != null) giveFeedbackButton.setVisibility(View.GONE);
                slotTitleView.setText(R.string.test_title);
                slotTitleView.setTextColor(res.getColor(R.color.dark_divider));
                slotTitleView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                if (!timesShouldBeVisible) {
                    if (slotSubtitleView != null) {
                        slotSubtitleView.setText(item.subtitle);
                        slotSubtitleView.setTextColor(res.getColor(R.color.body_text_2));
                    }

                    }
            } else if (item.type == MyScheduleItem.BREAK) {
                // BREAK
                itemView.getLayoutParams().height = !timesShouldBeVisible ? ViewGroup.LayoutParams.WRAP_CONTENT : pastHeight;
                boxView.setBackgroundResource(R.drawable.schedule_item_break);
                boxView.setForeground(null);

                // The item color fills the background image and is laid over it again as a filter
                // at 75% alpha.
                ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(item.backgroundColor));
                bgImageView.setImageDrawable(colorDrawable);
                bgImageView.setColorFilter(UIUtils.setColorAlpha(Color.parseColor(item.backgroundColor),
                        0.75f));
                // The showColorInDV preference defaults to true. When it is off, the colored
                // background is hidden and dark body text replaces the white text used over the
                // color.
                if(!PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("showColorInDV", true)) {
                    bgImageView.setVisibility(View.GONE);
                    slotTitleView.setTextColor(res.getColor(R.color.body_text_1));
                    slotSubtitleView.setTextColor(res.getColor(R.color.body_text_2));
                }else{
                    bgImageView.setVisibility(View.VISIBLE);
                    slotTitleView.setTextColor(res.getColor(R.color.white));
                    slotSubtitleView.setTextColor(res.getColor(R.color.white));
                }
                sessionImageView.setVisibility(View.GONE);
                if(giveFeedbackButton != null) giveFeedbackButton.setVisibility(View.GONE);
                slotTitleView.setText(item.title);
                slotTitleView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);



                if (!timesShouldBeVisible) {
                    if (slotSubtitleView != null) {
                            slotSubtitleView.setText(item.subtitle);
                        }
                    }

            }
            else if (item.type == VIEW_TYPE_NOW){
                // NOW

                itemView.getLayoutParams().height = !timesShouldBeVisible ? normalHeight : pastHeight;
                boxView.setBackgroundResource(R.drawable.schedule_item_session);
                boxView.setForeground(res.getDrawable(R.drawable.schedule_item_touchoverlay));
                bgImageView.setVisibility(View.INVISIBLE);
                sessionImageView.setVisibility(View.VISIBLE);
                // The feedback button opens task creation, passing the item's title as the task_ev
                // extra.
                if(giveFeedbackButton != null) {
                    giveFeedbackButton.setVisibility(View.VISIBLE);
                    giveFeedbackButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent i = new Intent(mContext, CreateTaskActivity.class);
                            i.putExtra("task_ev", item.title);
                            mContext.startActivity(i);

                        }
                    });
                }
                sessionImageView.setImageResource(R.drawable.event);
                // The event icon is tinted with the item color in OVERLAY mode.
                sessionImageView.setColorFilter(Color.parseColor(item.backgroundColor), PorterDuff.Mode.OVERLAY);
                slotTitleView.setText(item.title);
                // This branch is reached only when isBlockNow was set in this bind, because a NOW
                // type left from earlier was reset above, so the title comes out white.
                slotTitleView.setTextColor(isBlockNow?Color.WHITE:res.getColor(R.color.body_text_1_inverse));

                mLPreviewUtils.setMediumTypeface(slotTitleView);
                if (slotSubtitleView != null) {
                    slotSubtitleView.setText(item.subtitle);
                    slotSubtitleView.setTextColor(res.getColor(R.color.body_text_2_inverse));
                }

                // Stores the event id as a string under the uri tag key for this row.
                itemView.setTag(R.id.myschedule_uri_tagkey, (item.eventId) + "");
                if (!timesShouldBeVisible) {
                    // flag 4 marks a conflict with another item
                    boolean conflicting = (item.flags & 4) != 0;
                    conflictWarning.setVisibility(conflicting ? View.VISIBLE : View.GONE);

                    if (conflicting && !timesShouldBeVisible) {
                        final int color = res.getColor(R.color.my_schedule_conflict);
                        startTimeView.setTextColor(color);
                        if (endTimeView != null) {
                            endTimeView.setTextColor(color);
                        }
                    }

                }
            }

            else {
                // Any other type only logs and leaves the row as last bound or freshly inflated.
                Log.d(TAG, "Invalid item type in MyScheduleAdapter: " + item.type);
            }
        } else {
            // For an out-of-range position, the passed-in view is returned unchanged and may be
            // null.
            Log.d(TAG, "Invalid view position passed to MyScheduleAdapter: " + position);
        }

        return itemView;
    }

  /**
   * Slides the button up into place from Config.getPx(100, …) pixels below, over 500 ms after a
   * 100 ms delay.
   */
  private void animateBup(ImageButton b) {
        int down = Config.getPx(100, mAct.getResources());
        TranslateAnimation anim = new TranslateAnimation(0, 0, down, 0);
        anim.setDuration(500);
        anim.setStartOffset(100);

        b.startAnimation(anim);
    }

    /** {@inheritDoc} */
    @Override
    public int getItemViewType(final int position) {
        // Starts at NOW and keeps it only for an item typed NOW whose range contains timeNow, with
        // both ends inclusive. Any other item is PAST when it ended at or before timeNow and
        // timeNow is under one minute, and NORMAL otherwise.
        int viewType = VIEW_TYPE_NOW;
        if (position >= 0 && position < mItems.size()) {
            MyScheduleItem item = mItems.get(position);
            final long timeNow = UIUtils.getCurrentTime(mContext);
            if (!(item.startTime <= timeNow && timeNow <= item.endTime
                    && item.type == VIEW_TYPE_NOW)) {
                viewType = item.endTime <= timeNow && timeNow < DateUtils.MINUTE_IN_MILLIS
                        ? VIEW_TYPE_PAST_DURING_CONFERENCE : VIEW_TYPE_NORMAL;
            }

        } else {
            Log.d(TAG, "Invalid view position passed to MyScheduleAdapter: " + position);
            // Out-of-range positions fall back to NORMAL.
            viewType = VIEW_TYPE_NORMAL;
        }
        return viewType;
    }

    /** {@inheritDoc} */
    @Override
    public int getViewTypeCount() {
        // Must exceed 2, the largest value getItemViewType returns.
        return 3;
    }

    @Override
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public void clear() {
        // A null list empties the adapter and still notifies the observers.
        updateItems(null);
    }
    /**
     * Runs a callback on all registered observers.
     */
    private void notifyObservers() {
        for (final DataSetObserver observer : mObservers) {
            observer.onChanged();
        }

    }

    /**
     * Forces any registered observers to be notified of a data set change.
     */
    public void forceUpdate() {
        notifyObservers();
    }
    
    /**
     * Replaces the items in the adapter with clones of the given items and
     * notifies the registered observers.
     */
    public void updateItems(ArrayList<MyScheduleItem> newItems) {
        // Old items are dropped first, so a null argument leaves the adapter empty.
        mItems.clear();
        if (newItems != null) {
            for (MyScheduleItem item : newItems) {
                Log.d(TAG, "Adding schedule item: " + item + " start=" + new Date(item.startTime));

                // An item whose clone throws is skipped after its stack trace is printed, so the
                // adapter can end up with fewer items than it was given.
                try {
                    mItems.add((MyScheduleItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Observers are notified once, after the whole list has been rebuilt.
        notifyObservers();
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        if (view != null) {
            ImageView sessionImageView = (ImageView) view.findViewById(R.id.session_image);
            if (sessionImageView != null) {
                // Stops any animation on the session image so it does not keep playing after the
                // row is reused.
                sessionImageView.clearAnimation();
            }
        }
    }
}
