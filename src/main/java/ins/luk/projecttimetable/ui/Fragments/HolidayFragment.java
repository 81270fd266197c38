/*
 * Shows a holidays screen: a header for the current holiday above a list of every holiday stored
 * through DatabaseHelper. onCreateView picks background images by season, picks the current
 * holiday with getCurrent, and fills the header and list through setHolidays, which also builds
 * the adapter. HolidaysAdapter receives this fragment, and deleteH removes a holiday from the
 * database and from the three parallel lists. The static currentHoliday and hasC are shared by
 * every instance and by callers of getC.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Holiday;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.utils.AnimationHelper;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class HolidayFragment extends Fragment{

    private static final String TAG = "HolidayFrag";
    /**
     * Id of the holiday shown in the header; deleteH compares against it to decide whether the
     * header must change.
     */
    public int curId = 0;
    private Handler mHandler = new Handler();
    private TextView mTitle;
    private TextView mSubtitle;
    private View mHeaderShadow;
    private View mHeaderBackgroundBox;
    private View mScrollViewChild;
    private ViewGroup mRootView;
    private int mSessionColor;
    private ListView listView;
    private ArrayList<String> tL;
    private ArrayList<String> stL;
    private ArrayList<Long> idL;
    private HolidaysAdapter adapt;
    private ImageView sun;
    private ImageView cloud;
    private CardView card;
    /**
     * Static, so getC and every instance read and overwrite one shared value.
     */
    private static Holiday currentHoliday;
    private static boolean hasC = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_hv_detail, container, false);
        mScrollViewChild = mRootView.findViewById(R.id.scroll_view_child);
        mSessionColor = Color.parseColor("#4caf50");


        mHeaderBackgroundBox = mRootView.findViewById(R.id.header_background);
        mHeaderShadow = mRootView.findViewById(R.id.header_shadow);
        mTitle = (TextView) mRootView.findViewById(R.id.session_title);
        mSubtitle = (TextView) mRootView.findViewById(R.id.session_subtitle);

        card = (CardView) mRootView.findViewById(R.id.card_holis);
        // When R.bool.isTablet is false, the card gets a 56 dp top margin and a 12 dp bottom
        // margin and is centered; the cast requires the card's parent to be a FrameLayout.
        if(card!=null&&!getResources().getBoolean(R.bool.isTablet)){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) card.getLayoutParams();
            params.setMargins(0, HelpUtils.getPx(56, getResources()) ,0, HelpUtils.getPx(12, getResources()));
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
            card.setLayoutParams(params);

        }

        // Calendar months start at 0, so 1 is added. Months 4 to 10 keep the sun and cloud images;
        // the other months switch to the winter background and hide both.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        if(month <= 10 && month >= 4) {
            sun = (ImageView) mRootView.findViewById(R.id.hv_back1);
            cloud = (ImageView) mRootView.findViewById(R.id.hv_back2);
        } else{
            ((ImageView) mRootView.findViewById(R.id.hv_back)).setImageResource(R.drawable.holiday_winter);
            sun = (ImageView) mRootView.findViewById(R.id.hv_back1);
            cloud = (ImageView) mRootView.findViewById(R.id.hv_back2);
            sun.setVisibility(View.GONE);
            cloud.setVisibility(View.GONE);
        }
        // The animation starts in both cases, even when sun and cloud are hidden.
        AnimationHelper.animateHoli(sun, cloud, getActivity());

        DatabaseHelper dbh = new DatabaseHelper(getActivity());
        ArrayList<Holiday> holi = dbh.getAllHolidays();
        Log.e("HV", ""+holi.size());


        // With no holidays stored, a placeholder built from the title and subtitle strings fills
        // the header; its name equals hv_title, so setHolidays shows only its first date field.
        if (holi.size() < 1) {

            Holiday empty = new Holiday(getResources().getString(R.string.hv_title),
                    getResources().getString(R.string.hv_subtitle), "");

            setHolidays(empty, holi);

        } else {

            currentHoliday =getCurrent(holi);
            curId = currentHoliday.getId();
            setHolidays(currentHoliday, holi);
        }

        ((BaseActivity) getActivity()).getLPreviewUtils().setStatusBarColor(0);
        dbh.close();
        return mRootView;
    }

    /**
     * Returns null for an empty list and otherwise the current holiday; it also sets the shared
     * hasC and currentHoliday.
     */
    public static Holiday getC(ArrayList<Holiday> holidays){
        hasC = false;
        if(holidays.size() > 0){
            hasC = true;
            currentHoliday =getCurrent(holidays);
        }

        return hasC? currentHoliday : null;
    }

    /**
     * Dates are day.month.year strings split on dots, with the month lowered by 1 for Calendar.
     * Each holiday whose start date lies before now replaces ret, so the result is the last such
     * holiday in list order, or the first holiday when none qualifies.
     */
    private static Holiday getCurrent(ArrayList<Holiday> holidays){
        Calendar now = Calendar.getInstance(TimeZone.getDefault());
        Calendar cur = Calendar.getInstance(TimeZone.getDefault());
        Holiday ret = holidays.get(0);
        for(Holiday h: holidays){
            String[] parts = h.getDate1().split("\\.");
            cur.set(Calendar.YEAR, Integer.parseInt(parts[2]));
            cur.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
            cur.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0]));
            if(cur.before(now)){
                ret = h;
            }
        }
        return ret;
    }


    /**
     * Shows current in the header and keeps its id in curId. Rebuilds tL, stL and idL index-aligned
     * with all, and deleteH relies on that alignment. A new adapter is created on each call.
     */
    private void setHolidays(Holiday current, ArrayList<Holiday> all){
        Log.e("HF", "setHolidays called");
        curId = current.getId();
        mTitle.setText(current.getName());

        // The placeholder is recognised by its name, so a stored holiday with the same name as
        // hv_title also shows only its first date.
        if(current.getName().equals(getResources().getString(R.string.hv_title))){
            mSubtitle.setText(current.getDate1());
        }else {
            mSubtitle.setText(current.getDate1() + " - " + current.getDate2());
        }

        if (mHeaderBackgroundBox != null) {
            mHeaderBackgroundBox.setBackgroundColor(mSessionColor);
        }

        // tL, stL and idL are rebuilt index-aligned from all: titles, start-to-end date text and
        // ids as Long.
        listView = (ListView) mRootView.findViewById(R.id.list);

        tL = new ArrayList<>();
        stL = new ArrayList<>();
        idL = new ArrayList<>();
        for(int i = 0; i < all.size(); i++){
            tL.add(all.get(i).getName());
            stL.add(all.get(i).getDate1() + " - " + all.get(i).getDate2());
            idL.add(Long.valueOf(all.get(i).getId()));
        }



        adapt = new HolidaysAdapter(getActivity(), idL, tL, stL, this);

        listView.setAdapter(adapt);
        listView.setBackgroundColor(getResources().getColor(PrefUtils.darkTheme(getActivity()) ? R.color.background_material_dark : R.color.standard_bg));

        if(tL.size() < 1){
            listView.setVisibility(View.GONE);
        }else{
            listView.setVisibility(View.VISIBLE);
            // Posted to the handler, so the scroll content becomes visible on a later pass of the
            // main thread's message queue rather than inside this call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScrollViewChild.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Re-reads all holidays and rebuilds the header and list; getC also updates the shared current
     * holiday.
     */
    public void reInit(){
        DatabaseHelper dbh = new DatabaseHelper(getActivity());
        ArrayList<Holiday> all = dbh.getAllHolidays();
        dbh.close();
        setHolidays(getC(all), all);

        adapt.notifyDataSetChanged();
    }

    /**
     * The list position comes from idL, which setHolidays keeps aligned with tL and stL, so one
     * index removes the row from all three lists.
     */
    public void deleteH(long id){
        DatabaseHelper dbh = new DatabaseHelper(getActivity());
        dbh.deleteHoliday(id);
        int position = idL.indexOf(id);
        BaseActivity.setWeeks(getActivity(), true);

        // Only deleting the header's holiday changes the header. The current holiday is picked
        // again from the remaining database rows, or, when none remain, the empty-state texts
        // return and the list is hidden.
        if(curId == id){
            currentHoliday = getC(dbh.getAllHolidays());
            if(currentHoliday == null){
                mTitle.setText(getResources().getString(R.string.hv_title));
                mSubtitle.setText(getResources().getString(R.string.hv_subtitle));
                listView.setVisibility(View.GONE);
            }else {
                curId = currentHoliday.getId();
                mTitle.setText(currentHoliday.getName());

                if(currentHoliday.getName().equals(getResources().getString(R.string.hv_title))){
                    mSubtitle.setText(currentHoliday.getDate1());
                }else {
                    mSubtitle.setText(currentHoliday.getDate1() + " - " + currentHoliday.getDate2());
                }
            }
        }

        tL.remove(position);
        stL.remove(position);
        idL.remove(position);
        Log.e("HOLI", "pos "+position+ " size: "+tL.size());


        adapt.notifyDataSetChanged();
        dbh.close();
    }

}
