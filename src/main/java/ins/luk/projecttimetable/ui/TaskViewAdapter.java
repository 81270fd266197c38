/*
 * Feeds the task list views by keeping its own copies of the tasks passed to updateItems and
 * turning each into a row with time, date, title, place and a done checkbox. Observers registered
 * by the list are told of every change through notifyObservers, which updateItems, clear and
 * forceUpdate all call. Rows can carry an event colour that is looked up in the database on each
 * bind. Tapping a row opens TaskViewDetailActivity with the task id, while toggling the checkbox
 * stores the done state and casts the context to TaskViewActivity to reload, so the context must
 * be that activity.
 */
package ins.luk.projecttimetable.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import ins.luk.projecttimetable.Lpre.LPreviewUtilsBase;
import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This adapter shows the user's tasks.
 */
public class TaskViewAdapter implements ListAdapter, AbsListView.RecyclerListener {

    /**
     * Intent extra under which the clicked task's id is sent, as a string, to
     * TaskViewDetailActivity.
     */
    public final static String EXTRA_TASKID =
            "ins.luk.projecttimetable.ui.TaskViewAdapter.TaskID";
    private static final String TAG = "TaskAdapter";
    /**
     * Marker stored as the view's plain tag; only views carrying it are reused by getView.
     */
    private static final String MY_VIEW_TAG = "DVAdapter_MY_VIEW_TAG";
    private static final int TAG_ID_FOR_VIEW_TYPE = R.id.myschedule_viewtype_tagkey;
    private final Context mContext;
    private final LPreviewUtilsBase mLPreviewUtils;
    private static final TimeZone tz = TimeZone.getDefault();
    /**
     * View type codes returned by getItemViewType; getViewTypeCount reports three to match.
     */
    private static final int VIEW_TYPE_NORMAL = 0;
    private static final int VIEW_TYPE_NOW = 1;
    private static final int VIEW_TYPE_PAST_DURING_CONFERENCE = 2;

    private int mContentTopClearance = 0;
    private final int mDefaultSessionColor;
    private final int mDefaultStartTimeColor;
    private final int mDefaultEndTimeColor;


    /**
     * Copies of the tasks, replaced wholesale by updateItems; row positions index into this list.
     */
    private final ArrayList<Task> mItems = new ArrayList<Task>();
    private final ArrayList<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();

    int mDataGeneration = 0;


    public TaskViewAdapter(Context context, LPreviewUtilsBase lPreviewUtilsBase) {
        mContext = context;
        mLPreviewUtils = lPreviewUtilsBase;

        // In the dark theme both time colours become white; otherwise they use the secondary and
        // tertiary body text colours.
        boolean needDarkText = PrefUtils.darkTheme(mContext);
        mDefaultSessionColor = mContext.getResources().getColor(R.color.default_session_color);
        mDefaultStartTimeColor = mContext.getResources().getColor(
                needDarkText ? R.color.white : R.color.body_text_2);
        mDefaultEndTimeColor = mContext.getResources().getColor(
                needDarkText ? R.color.white : R.color.body_text_3);

    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Adding the same observer twice keeps a single entry, so it is notified once per change.
     */
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        if (!mObservers.contains(dataSetObserver)) {
            mObservers.add(dataSetObserver);
        }
    }

    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        if (mObservers.contains(dataSetObserver)) {
            mObservers.remove(dataSetObserver);
        }
    }

    /**
     * Stores the clearance to keep above the content.
     * @param clearance The clearance to use.
     */
    public void setContentTopClearance(int clearance) {
        mContentTopClearance = clearance;
    }

    public int getCount() {
        return mItems.size();
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public Object getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }
        return mItems.get(position);
    }

    /**
     * The position doubles as the id, which is why hasStableIds reports false: ids shift whenever
     * the list is reloaded.
     */
    public long getItemId(int position) {
        return position;
    }

    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Resources res = mContext.getResources();
        // getView always binds rows as VIEW_TYPE_NORMAL with the my_task_item layout.
        int type = VIEW_TYPE_NORMAL;
        int resId = R.layout.my_task_item;

        // An invalid position hands back convertView unchanged, which may be null.
        if (position < 0 || position >= mItems.size()) {
            Log.d(TAG, "Invalid view position passed to MyScheduleAdapter: " + position);
            return convertView;
        }

        final Task item = mItems.get(position);

        // check if we can reuse the view
        if (convertView == null || !MY_VIEW_TAG.equals(convertView.getTag())
                || convertView.getTag(TAG_ID_FOR_VIEW_TYPE) == null
                || !convertView.getTag(TAG_ID_FOR_VIEW_TYPE).equals(type)) {
            // A fresh row is inflated when there is nothing to recycle, or when the recycled view
            // lacks the marker tag or has a different type under the keyed tag. It is not attached
            // to parent, because the list adds the row itself.
            convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(resId, parent, false);

            convertView.setTag(TAG_ID_FOR_VIEW_TYPE, type);
        }
        // listeners are rebound on every call so reused views open the current task
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskViewDetailActivity.class);
                intent.putExtra(EXTRA_TASKID, ""+item.id);
                mContext.startActivity(intent);

            }
        });
        // The box frame gets the same handler as the whole row, so taps on it also open the detail
        // screen.
        convertView.findViewById(R.id.box).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskViewDetailActivity.class);
                intent.putExtra(EXTRA_TASKID, ""+item.id);
                mContext.startActivity(intent);

            }
        });
        // The plain tag is set on every bind, so even a freshly inflated row passes the marker
        // check next time.
        convertView.setTag(MY_VIEW_TAG);
        TextView start = (TextView) convertView.findViewById(R.id.start_time);
        FrameLayout box = (FrameLayout) convertView.findViewById(R.id.box);
        ImageView bg = (ImageView) convertView.findViewById(R.id.background_image);
        TextView title = (TextView) convertView.findViewById(R.id.slot_title);
        TextView subtitle = (TextView) convertView.findViewById(R.id.slot_subtitle);


        // Set start time
        int layoutHeight = res.getDimensionPixelSize(R.dimen.my_schedule_item_height_past);

        // The task time becomes an hour:minute string in UTC, goes through HelpUtils.formatTime,
        // and is shown above the padded date.
        String tx=toTime(item.getTimeL());
        tx= HelpUtils.formatTime(tx,2,mContext);
        start.setText(tx+"\n"+formatDate(item.getDate()));

        start.setTextColor(mDefaultStartTimeColor);

        String colorString=null;
        // A helper is opened per bind only to look up the colour of the task's event. The lookup
        // is skipped when colours are disabled in the preferences or the task has no event name.
        DatabaseHelper dbh=new DatabaseHelper(mContext);
        if(PrefUtils.showColorsTV(mContext)&&item.event!=null&&!item.event.equals(""))
        {
            colorString=dbh.getEventByName(item.event).getColor();
        }
        dbh.close();
        final CheckBox checkbox= (CheckBox) convertView.findViewById(R.id.checkbox_id);
        // setChecked runs before the click listener is replaced; a click listener does not react
        // to setChecked, so binding never writes to the database.
        checkbox.setChecked(item.isdone);
        // Each click writes the done state straight to the database through its own helper, which
        // is closed after the write. Both lists then reload, so the task moves to the other one.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper dbh=new DatabaseHelper(mContext);
                if (checkbox.isChecked()) {
                    item.setDone(1);
                    dbh.update_task_byID(item.id,item);
                } else {
                    item.setDone(0);
                    dbh.update_task_byID(item.id,item);
                }
                dbh.close();
                ((TaskViewActivity) mContext).updateData();
                HelpUtils.updateWidgetT(mContext);
            }
        });

        // Clears a keyed tag that a reused view may still hold.
        convertView.setTag(R.id.myschedule_uri_tagkey, null);

        convertView.getLayoutParams().height = layoutHeight;

        box.setBackgroundResource(R.drawable.schedule_item_break);

        // Removes any foreground drawable left from the view's previous use.
        box.setForeground(null);

        // With an event colour, the background image shows that colour tinted at 0.75 alpha and
        // the texts turn white. Color.parseColor throws IllegalArgumentException if the stored
        // string is not a valid colour.
        if(colorString!=null)
        {
            ColorDrawable temp_image=new ColorDrawable(Color.parseColor(colorString));
            bg.setImageDrawable(temp_image);
            bg.setVisibility(View.VISIBLE);

            bg.setColorFilter(UIUtils.setColorAlpha(Color.parseColor(colorString),0.75f));


            title.setTextColor(Color.WHITE);
            if (subtitle != null) {
                subtitle.setText(item.place);
                subtitle.setTextColor(Color.WHITE);
            }

        }
        else{
            // Without a colour the image is hidden. The title uses body_text_1 only when the
            // task's viewtype equals VIEW_TYPE_PAST_DURING_CONFERENCE, and the disabled text
            // colour otherwise.
            bg.setVisibility(View.GONE);
            title.setTextColor(res.getColor(
                    item.viewtype == VIEW_TYPE_PAST_DURING_CONFERENCE ? R.color.body_text_1
                            : R.color.body_text_disabled));
            if (subtitle != null) {
                subtitle.setText(item.place);
                subtitle.setTextColor(res.getColor(R.color.body_text_2));
            }
        }

        title.setText(item.title);
        title.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

        return convertView;
    }

    /**
     * Reads hours and minutes in UTC, so the stored milliseconds are taken without any zone shift.
     * For example, 3,900,000 ms gives 1 h 5 min and the string "1:05"; hours are not padded.
     */
    private String toTime(long time)
    {
        Calendar cl = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cl.setTimeInMillis(time);

        StringBuilder sb = new StringBuilder();
        sb.append(cl.get(Calendar.HOUR_OF_DAY)).append(":");
        if (cl.get(Calendar.MINUTE) == 0) sb.append("00");
        else sb.append(cl.get(Calendar.MINUTE) < 10 ? "0" + cl.get(Calendar.MINUTE) : cl.get(Calendar.MINUTE));

        return sb.toString();

    }

    /**
     * Zero-pads the first two dot-separated parts and copies the third as is, so "5.3.x" yields
     * "05.03.x". Fewer than three parts throws ArrayIndexOutOfBoundsException, and a non-numeric
     * day or month throws NumberFormatException.
     */
    private String formatDate(String date)
    {
        String temp=date;
        String[] temp_split=temp.split("\\.");
        int day=Integer.parseInt(temp_split[0]);
        int month=Integer.parseInt(temp_split[1]);
        temp="";
        temp+=day<10 ?"0"+day:day;
        temp+=".";
        temp+=month<10?"0"+month:month;
        temp+=".";
        temp+=temp_split[2];

        return temp;
    }
    /**
     * Classifies a row by comparing the task time with the current time; 600000 ms is ten minutes.
     */
    public int getItemViewType(int position) {
        int viewtype = VIEW_TYPE_NORMAL;
        if (position >= 0 && position < mItems.size()) {
            Task item = mItems.get(position);
            long now = UIUtils.getCurrentTime(mContext);

            // A task counts as current when its time is not before now and updateItems marked it
            // outdated with viewtype 1.
            if (item.getTimeL() >= now && now <= item.getTimeL() + 600000L && item.viewtype==1) {
                viewtype = VIEW_TYPE_NOW;
            }
            else if (item.getTimeL() + 600000L <= now && now < DateUtils.MINUTE_IN_MILLIS)
            {
                viewtype = VIEW_TYPE_PAST_DURING_CONFERENCE;
            }

        } else {
            Log.d(TAG, "Invalid view position passed to MyScheduleAdapter: " + position);
        }
        return viewtype;
    }

    /**
     * Must cover every value getItemViewType can return, here 0 to 2.
     */
    public int getViewTypeCount() {
        return 3;
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    /**
     * Passing null empties the list and still notifies the observers.
     */
    public void clear() {
        updateItems(null);
    }

    private void notifyObservers() {
        for (DataSetObserver observer : mObservers) {
            observer.onChanged();
        }
    }

    /**
     * Rebinds the visible rows without reloading data, as the periodic redraw in TaskViewActivity
     * does.
     */
    public void forceUpdate() {
        notifyObservers();
    }

    /**
     * Replaces the whole list, and observers are notified once at the end, even when the input is
     * null or empty.
     */
    public void updateItems(ArrayList<Task> items) {
        mItems.clear();
        if (items != null) {
            for (Task item : items) {
                Log.d(TAG, "Adding schedule item: " + item + " start=" +
                        new Date(item.getTimeL()));
                // The mark is set on the caller's task before cloning, so both the original and
                // the copy carry viewtype 1.
                if(item.isOutdated())
                    item.viewtype = 1;
                // A task whose clone fails is only logged and left out, so the list can end up
                // shorter than the input.
                try {
                    mItems.add((Task) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
        notifyObservers();
    }

    /**
     * Called when a row leaves the screen; views without a session_image child are ignored.
     */
    public void onMovedToScrapHeap(View view) {
        if (view != null) {
            ImageView img = ((ImageView) view.findViewById(R.id.session_image));
            if (img != null) {
                img.clearAnimation();
            }
        }
    }
}
