/*
 * Shows one day of the schedule as a list page. onCreateView turns the day index from the
 * arguments and BaseActivity.selectedWeek into a calendar date, stores it in DAY, MONTH and YEAR,
 * and shows it in the header. When the host activity implements Listener, it is told when the
 * fragment attaches, creates its view and detaches.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.CreateEventActivity;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.Arrays;
import java.util.Calendar;

public class MyScheduleFragment extends ListFragment {
    private static final String ARG_CONFERENCE_DAY_INDEX = "ARG_CONFERENCE_DAY_INDEX";
    private ImageButton addButton;
    private ViewGroup container;

    private String mContentDescription = null;

    public View mRoot = null;

    public int pos = 0;


    /**
     * These defaults hold until onCreateView computes the real date.
     */
    public int DAY = 1;
    public int MONTH = 1;
    public int YEAR = 2000;

    public MyScheduleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(R.layout.fragment_my_schedule, container, false);
        if (mContentDescription != null) {
            mRoot.setContentDescription(mContentDescription);
        }
        // The key is written out literally, but it has the same value as ARG_CONFERENCE_DAY_INDEX.
        pos = getArguments().getInt("ARG_CONFERENCE_DAY_INDEX");

        mRoot.findViewById(R.id.dv_date_ll).setVisibility(View.VISIBLE);

        if (PrefUtils.darkTheme(getActivity())){
            mRoot.findViewById(R.id.dv_date_ll).setBackgroundColor(getResources().getColor(R.color.background_floating_material_dark));

        }


//  display date showing...
        Calendar today = Calendar.getInstance();
        int correct=1;
        // This gives the day of month of this week's Monday, since Calendar.MONDAY is 2. On
        // Wednesday the 10th, DAY_OF_WEEK is 4, so the result is 10 - 2 = 8. On a Sunday,
        // DAY_OF_WEEK is 1, so the result is the following day.
        int fixedDay=today.get(Calendar.DAY_OF_MONTH) - (today.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY);
        // The page's day is that Monday, plus 7 days per week after the first, plus the page
        // index. For example, with Monday the 8th, selectedWeek 2 and pos 2, the result is 8 + 7 +
        // 2 = 17.
        int day= fixedDay + ((BaseActivity.selectedWeek-1) * 7) + pos;
        String[] usedDays=BaseActivity.getDA("used_days",getActivity());
        String sund=getActivity().getResources().getStringArray(R.array.all_days)[0];
        // When Sunday is a used day and specialSUN is off, every page moves back one day, so page
        // 0 falls on the Sunday before Monday.
        if (Arrays.asList(usedDays).contains(sund)){
            if (!PrefUtils.specialSUN(getActivity()))
                day--;
        }

        // A day before the 1st borrows the length of the previous month, and correct 0 marks that
        // month. Calendar months start at 0, so correct 1 gives the current month in human
        // numbering and 2 gives the next one. For example, -2 with a 30-day previous month gives
        // 28.
        if (day < 1) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.MONTH, today.get(Calendar.MONTH) - 1);
            correct=0;
            day = day + (cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        } else if (day > today.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            correct = 2;
            day = day - today.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // Calendar.MONTH runs from 0 to 11. For example, a December page spilling forward gives 11
        // + 2 = 13, so correct becomes -10 and MONTH becomes 1. A January page spilling back gives
        // 0 + 0 = 0, so correct becomes 12 and MONTH becomes 12.
        if (today.get(Calendar.MONTH)+correct>12) // december + 1 wraps to january
            correct=-10;
        else if (today.get(Calendar.MONTH)+correct<1) // january - 1 wraps to december
            correct=12;

        TextView date = (TextView) mRoot.findViewById(R.id.dv_date);

        DAY=day;

        MONTH = today.get(Calendar.MONTH) +correct;
        YEAR=today.get(Calendar.YEAR);
        // A page wrapped into January or back into December lies in the next or previous year.
        if (correct == -10) YEAR++;
        else if (correct == 12) YEAR--;

        // The date is shown as day.month.year without zero padding.
        date.setText(DAY + "."+MONTH + "." + YEAR);
        this.container = container;
        return  mRoot;
    }


    private void startAddEvent() {
        Intent intent = new Intent(getActivity(), CreateEventActivity.class);
        startActivity(intent);
    }


    /**
     * The description can be set before the view exists. It is kept, and onCreateView applies it
     * when the view is created.
     */
    public void setContentDescription(String description) {
        mContentDescription = description;
        if (mRoot != null) {
            mRoot.setContentDescription(mContentDescription);
        }
    }

    public interface Listener {
        void onFragmentViewCreated(ListFragment fragment);
        void onFragmentAttached(MyScheduleFragment fragment);
        void onFragmentDetached(MyScheduleFragment fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onFragmentViewCreated(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {


        super.onAttach(activity);
        // The activity is reachable here only after super.onAttach has run.
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onFragmentAttached(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() instanceof Listener) {
            ((Listener) getActivity()).onFragmentDetached(this);
        }
    }
}
