/*
 * Shows the user's exams on one of two pager pages. Page 2 is a list of exams with their grade
 * labels and a delete button on each row; any other page is an overview with a pie chart of how
 * often each grade occurs, plus the average grade. Both pages read all exams from DatabaseHelper
 * in onCreateView and sort them with Exam.sortGrade. The grading system from PrefUtils is an array
 * of labels, and an exam's grade is an index into it. The pages coordinate through ExamActivity's
 * changed flag: a delete on the list sets it, and the overview reloads once and clears it when
 * resumed or when it comes into view.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Exam;
import ins.luk.projecttimetable.ui.ExamActivity;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.ArrayList;

public class ExamFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the page number and onCreate reads it back.
     */
    public static final String ARG_PAGE = "ARG_PAGE";

    private PieChart mChart;

    /**
     * Page number from the arguments; 2 selects the list layout and every other value selects the
     * overview layout.
     */
    private int mPage;

    /**
     * Exams loaded in onCreateView and replaced by reloadIfChanged; the list adapter keeps a
     * reference to the list object it was given.
     */
    private ArrayList<Exam> exams;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private CardView mCardView;
    private TextView mExamsT;
    private TextView mAverageG;
    private Button mEdit;
    private CardView intro;

    /**
     * Dark theme flag read in onCreateView; it turns chart text white and skips tinting the delete
     * icons.
     */
    private boolean dark;

    /**
     * Arguments go into a Bundle so the framework can re-create the fragment with the same page.
     */
    public static ExamFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ExamFragment fragment = new ExamFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the arguments set by newInstance; an instance built without them has no
        // arguments to read here.
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        DatabaseHelper dbh = new DatabaseHelper(getActivity());
        // The exams are read fresh each time the view is created, so a rebuilt view picks up
        // database changes.
        exams = Exam.sortGrade(dbh.getAllExams());

        dark = PrefUtils.darkTheme(getActivity());

        View view;
        // The helper is closed right after the read, and later reads open a new one.
        dbh.close();
        // On page 2 the chart, card and text fields stay null, so init and setData run only on the
        // other pages.
        if (mPage == 2) {
            view = inflater.inflate(R.layout.fragment_exam_list, container, false);

            mRecyclerView = (RecyclerView) view.findViewById(R.id.exam_recycler_view);
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            // The adapter gets the grading labels once and does not see later changes to the
            // grading system until the view is rebuilt.
            mAdapter = new MyAdapter(exams, PrefUtils.getPrefGradeingSysA(getActivity()));
            mRecyclerView.setAdapter(mAdapter);
        } else {
            view = inflater.inflate(R.layout.fragment_exam_ov, container, false);
            mChart = (PieChart) view.findViewById(R.id.chart1);
            mCardView = (CardView) view.findViewById(R.id.card_view);
            // The card background is the primary color string from preferences, which
            // Color.parseColor must be able to parse.
            mCardView.setCardBackgroundColor(Color.parseColor(PrefUtils.getPrimColor(getActivity())));
            mExamsT = (TextView) view.findViewById(R.id.exam_text);
            mAverageG = (TextView) view.findViewById(R.id.ag_text);
            mEdit = (Button) view.findViewById(R.id.edit_button);
            // The edit button hands off to the host activity, so this fragment must be shown
            // inside ExamActivity.
            mEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ExamActivity) getActivity()).editGradingSystem();
                }
            });
            // init needs the intro card, the stats card and the chart, so all three are looked up
            // before it runs.
            intro = (CardView) view.findViewById(R.id.exam_intro);
            init();

        }
        return view;
    }

    /**
     * With no exams, this hides the card and chart and shows the intro, and with exams it shows
     * them again. The chart is still configured either way, but it only gets data when exams exist.
     */
    private void init() {
        if (exams.size() < 1) {
            mCardView.setVisibility(View.GONE);
            mChart.setVisibility(View.GONE);
            intro.setVisibility(View.VISIBLE);
        } else {
            mCardView.setVisibility(View.VISIBLE);
            mChart.setVisibility(View.VISIBLE);
            intro.setVisibility(View.GONE);
        }
        // initChart runs whether or not there are exams, so the chart's styling is already in
        // place when exams appear after a reload.
        initChart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the check inside does nothing unless the activity flag is set.
        reloadIfChanged();
    }

    /**
     * Pages of the pager stay resumed while the user swipes, so the overview also reloads when it
     * comes into view after a delete on the list page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isResumed keeps this from running before the view and activity exist; page 2 is excluded
        // because it has no chart.
        if (isVisibleToUser && isResumed() && mPage != 2) {
            reloadIfChanged();
        }
    }

    private void reloadIfChanged() {
        // Only the overview reloads, and only when the activity flag says something changed. The
        // flag is then cleared, so a reload happens once per change. The list page has no chart.
        if (mPage != 2 && ((ExamActivity) getActivity()).isNotifyChangedSet()) {
            DatabaseHelper dbh = new DatabaseHelper(getActivity());
            // The reload replaces exams but leaves any list adapter alone.
            exams = Exam.sortGrade(dbh.getAllExams());
            dbh.close();
            init();
            ((ExamActivity) getActivity()).setNotifyChangedSet(false);
        }
    }


    private void initChart() {
        // With percent values each slice shows its share of the graded exams instead of a raw
        // count; PercentFormatter in setData formats them.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setHoleRadius(48f);
        mChart.setTransparentCircleRadius(52f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(false);
        mChart.setCenterText("GRADES");
        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        l.setTextSize(20);
        // Only the dark theme changes text colors; the light theme keeps the chart's default
        // colors.
        if (dark) {
            mChart.setCenterTextColor(Color.WHITE);
            l.setTextColor(Color.WHITE);
        }

        // With no exams setData is skipped, so the chart keeps whatever data was set earlier,
        // while init hides it.
        if (exams.size() > 0) {
            setData();
        }

        // The animation replays on every init, reloads included.
        mChart.animateY(1500, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Example with grade labels {"A","B","C"} and exam grades 0, 0 and 2: countG becomes {2,0,1},
     * the labels "A" and "C" are added as they first appear, the entries are (2, 0) and (1, 1),
     * and the mean index 2/3 rounds to 1, which shows "B".
     */
    private void setData() {

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        String[] grades = PrefUtils.getPrefGradeingSysA(getActivity());
        // Each exam's grade is used as an index into both countG and grades. An exam whose grade
        // lies beyond the current grading system has no label there, so it is left out of the
        // slices and the average.
        int[] countG = new int[grades.length];
        int graded = 0;

        // The count text uses every exam, including any that the loop below skips for lying
        // outside the grading system.
        mExamsT.setText(String.format(getResources().getString(R.string.averageGradesText), exams.size()));

        float avg = 0;
        int i = 0;
        for (Exam e : exams) {
            Log.e("Exam", e.getGrade()+"");
            if (e.getGrade() >= grades.length) {
                continue;
            }
            graded++;
            avg += e.getGrade();
            countG[e.getGrade()]++;
            // A label is added only on its first occurrence, so xVals holds one label per distinct
            // in-range grade, in the order the exams are listed.
            if(!xVals.contains(grades[e.getGrade()])){
                xVals.add(grades[e.getGrade()]);
            }
        }

        // Zero counts get no entry, and the running i gives the remaining counts consecutive x
        // positions 0, 1, 2 in grade-index order.
        for(int c : countG){
            if(c!=0) {
                yVals1.add(new Entry(c, i++));
            }
        }

        Log.e("Exam", avg + " " + avg/exams.size() +" "+ Math.round(avg/exams.size()));
        // Dividing by graded keeps skipped exams out of the average, and with none graded the text
        // is left blank. Each counted grade is below grades.length, so their rounded mean is a
        // valid index.
        mAverageG.setText(graded > 0 ? grades[Math.round(avg/graded)] : "");

        PieDataSet dataSet = new PieDataSet(yVals1, "Grades");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Slice colors are taken in order from PickColorDialogFrag.grey.
        for (String s : PickColorDialogFrag.grey) {
            colors.add(Color.parseColor(s));
        }

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        // invalidate redraws the chart with the new data.
        mChart.invalidate();
    }


    /**
     * Adapter for page 2, backed by the fragment's exams list and the grading labels it was given.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private ArrayList<Exam> mDataset;
        private String[] mGrades;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView txtHeader;
            public TextView txtFooter;
            public TextView icon;
            public ImageView back;
            public ImageView delete;

            public ViewHolder(View v) {
                super(v);
                txtHeader = (TextView) v.findViewById(R.id.firstLine);
                txtFooter = (TextView) v.findViewById(R.id.secondLine);
                icon = (TextView) v.findViewById(R.id.icon);
                back = (ImageView) v.findViewById(R.id.icon_back);
                delete = (ImageView) v.findViewById(R.id.delete_exam_button);
            }
        }

        public void add(int position, Exam item) {
            mDataset.add(position, item);
            notifyItemInserted(position);
        }

        /**
         * Deletes from the database first, then from the list and the RecyclerView, and finally
         * sets the activity flag so the overview reloads. The position is found with indexOf,
         * which relies on Exam.equals.
         */
        public void remove(Exam item) {
            int position = mDataset.indexOf(item);
            DatabaseHelper dbh = new DatabaseHelper(getActivity());
            dbh.deleteExam(item.getId());
            dbh.close();
            mDataset.remove(position);
            notifyItemRemoved(position);
            ((ExamActivity) getActivity()).setNotifyChangedSet(true);
        }

        public MyAdapter(ArrayList<Exam> myDataset, String[] grades) {
            mDataset = myDataset;
            mGrades = grades;
        }


        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.exam_list_item, parent, false);

            MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, final int position) {
            // The exam is captured as final, so a tap on delete removes this row's exam even if
            // positions shift later.
            final Exam exam = mDataset.get(position);
            holder.txtHeader.setText(exam.getName());


            // In the light theme the delete icon is tinted with the secondary body text color; in
            // the dark theme it keeps its own color.
            if(!dark){
                holder.delete.setColorFilter(getResources().getColor(R.color.body_text_2), PorterDuff.Mode.MULTIPLY);
            }

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remove(exam);
                }
            });

            holder.txtFooter.setText(exam.getDate() + ", " + exam.getTime());
            // A grade index beyond the grading system shows no grade.
            if(mGrades.length>exam.getGrade()) {
                holder.icon.setText(mGrades[exam.getGrade()]);
            } else {
                holder.icon.setText("");
            }

            // The circle behind the grade label takes the secondary color from preferences on
            // every bind.
            holder.back.setColorFilter(Color.parseColor(PrefUtils.getSecColor(getActivity())));
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }


}
