/*
 * Lets the user pick a grade in a dialog themed to match the app's light or dark setting. A
 * horizontal RecyclerView lists each label of the grading system from PrefUtils. A tap on a label
 * goes through the ClickListener to changeGrade, which puts the label into the chosen-grade view
 * and reveals it. OK passes the shown label to the host's gradeSet, so the dialog must be shown
 * from a TaskViewDetailActivity that is also a BaseActivity, since setAnimR casts to that.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.TaskViewDetailActivity;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.Arrays;

public class GradeDialogFrag extends DialogFragment{

    /**
     * The chosen-grade view and its text are set in onCreateDialog and updated by changeGrade.
     */
    View choosenGrade;
    TextView grade;
    Button ok;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        int themeRes;
        if(PrefUtils.darkTheme(getActivity())){
            themeRes = R.style.Theme_SSched_Dialog;
        } else{
            themeRes = R.style.Theme_SSched_Dialog_Light;
        }

        Dialog dialog = new Dialog(getActivity(), themeRes);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the Dialog receives the view later through
        // setContentView.
        ViewGroup mRootview = (ViewGroup) inflater.inflate(R.layout.dialog_grade, null);

        choosenGrade = mRootview.findViewById(R.id.choosenGrade);
        grade = (TextView) choosenGrade.findViewById(R.id.icon);

        ok = (Button) mRootview.findViewById(R.id.ok_button);
        // OK reads the text currently in grade, so it sends whichever label was chosen last, or
        // the default.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TaskViewDetailActivity) getActivity()).gradeSet(grade.getText()+"");
            }
        });

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        RecyclerView mRecyclerView = (RecyclerView) mRootview.findViewById(R.id.grade_rv);
        mRecyclerView.setLayoutManager(layoutManager);

        MyAdapter myAdapter = new MyAdapter(PrefUtils.getPrefGradeingSysA(getActivity()));
        mRecyclerView.setAdapter(myAdapter);



        // The first label is shown before any tap, so a dialog confirmed without a choice sends
        // that label.
        grade.setText(myAdapter.mDataset[0]);


        dialog.setContentView(mRootview);
        dialog.setTitle(getResources().getText(R.string.grade_add));

        return dialog;
    }

    public void changeGrade(CharSequence text) {
        grade.setText(text);
        setAnimR(choosenGrade);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setAnimR(View myView) {
        // The reveal runs only where the preview utils report the needed APIs and the view is
        // attached, since a circular reveal cannot start on a detached view; otherwise the view is
        // simply made visible.
        if(((BaseActivity) getActivity()).getLPreviewUtils().hasLPreviewAPIs()&&myView.isAttachedToWindow()) {
            // get the center for the clipping circle
            int cx = (myView.getLeft() + myView.getRight()) / 2;
            int cy = (myView.getTop() + myView.getBottom()) / 2;

            // get the final radius for the clipping circle
            Animator anim =
                    ViewAnimationUtils.createCircularReveal(myView, cx, cy, 0, Math.max(myView.getWidth(), myView.getHeight()));
            // The reveal grows from radius 0 to the larger of the view's width and height, for
            // example 100 for a 100 by 80 view, over 400 ms.
            anim.setDuration(400);
            // The view is made visible before start so that it is drawn while the animation runs.
            myView.setVisibility(View.VISIBLE);
            anim.start();
        } else {
            myView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adapter over the grading labels; each holder gets a ClickListener that forwards the tapped
     * label to changeGrade.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{

        public String[] mDataset;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            public View v;
            public TextView mTextView;
            public ClickListener mListener;


            public ViewHolder(View v, ClickListener listener) {
                super(v);
                this.v = v;
                mTextView = (TextView) v.findViewById(R.id.icon);
                mListener = listener;
                v.setOnClickListener(this);
            }


            @Override
            public void onClick(View v) {
                // The label is read from the tapped view itself, not from a bound position.
                mListener.onGrade((TextView) v.findViewById(R.id.icon));
            }
        }

        public MyAdapter(String[] myDataset){
            mDataset = myDataset;
            Log.e("GradeDia", Arrays.toString(myDataset));
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
            // create a new view

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grade_iconview, parent, false);

            MyAdapter.ViewHolder vh = new MyAdapter.ViewHolder(v, new ClickListener() {
                @Override
                public void onGrade(TextView caller) {
                    changeGrade(caller.getText());
                }
            });
            return vh;
        }

        @Override
        public void onBindViewHolder(MyAdapter.ViewHolder holder, int position) {
            holder.mTextView.setText(mDataset[position]);
        }

        @Override
        public int getItemCount() {
            // One item per label, so an empty grading system shows an empty row.
            return mDataset.length;
        }

    }
    


    public interface AddGradeListener{
        public void gradeSet(String grade);
    }

    /**
     * Callback from a row to the dialog, carrying the TextView of the tapped label.
     */
    public interface ClickListener{
        public void onGrade(TextView caller);
    }
}
