/*
 * Lets the user pick a grading system from a spinner and lists its grades; only the custom system
 * can get new rows. onCreateView reads the saved choice from PrefUtils, and switchGradeSys turns
 * the system number into a grade array. setAdapter then copies that array into myGs, the list each
 * MyAdapter reads and changes. A spinner selection reruns this path, and confirm writes the number
 * and grades back before handing control to ExamActivity. onCreateView must run first, since it
 * sets up addGrade and mRecyclerView.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.ExamActivity;
import ins.luk.projecttimetable.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Collections;

public class EditGradingFragment extends Fragment implements AdapterView.OnItemSelectedListener {
	
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private RecyclerView.Adapter mAdapter;
	private Button addGrade;
	private Spinner spinner;
	private ArrayAdapter<CharSequence> adapter;
	/**
	 * Current system: -1 for the stored custom list, 0 to 2 for the built-in arrays below; a
	 * number no case matches keeps the previous array, or the 1 to 5 list if there was none.
	 */
	private int gradingSys = -1;
	private String[] numericGrades1To5 = { "1", "2", "3", "4", "5" };
	private String[] numericGrades1To6 = { "1", "2", "3", "4", "5", "6" };
	private String[] letterGrades = { "A", "B", "C", "D", "E", "F" };
	private String[] currentGrades;
	/**
	 * Backing list of the shown grades, shared by every MyAdapter and refilled on each switch, so
	 * unsaved rows are dropped when the system changes.
	 */
	private ArrayList<String> myGs;

	
	public EditGradingFragment() {
		myGs = new ArrayList<String>();
	}

	public static EditGradingFragment newInstance() {
		EditGradingFragment fragment = new EditGradingFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_grading, container,
				false);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.gradesys_list);
		// improve performance if you know that changes in content
		// do not change the size of the RecyclerView
		mRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);

		addGrade = (Button) view.findViewById(R.id.gradesys_button_add);

		// spinner for choosing the grading system
		spinner = (Spinner) view.findViewById(R.id.gradesys_spinner);
		adapter = ArrayAdapter.createFromResource(getActivity(), R.array.grades,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(this);
		gradingSys = PrefUtils.getPrefGradeingSys(getActivity());
		// An empty stored custom array forces system 0, even if the saved number was another one.
		if (PrefUtils.getPrefGradeingSysA(getActivity()).length < 1)
			gradingSys = 0;
		Log.e("Exam", "which: " + gradingSys);
		// The spinner shows the saved system. The last entry stands for the custom list (-1). When
		// the listener fires for that position, onItemSelected turns it into -1, so the spinner
		// entries must stay in the same order as the cases in switchGradeSys.
		spinner.setSelection(gradingSys == -1 ? spinner.getCount() - 1 : gradingSys);
		switchGradeSys();

		((ExamActivity) getActivity()).changeMenu();
		
		return view;
	}
	
	/**
	 * Hidden first, so the add button is only visible for the custom system.
	 */
	private void switchGradeSys() {
		addGrade.setVisibility(View.GONE);
		switch (gradingSys) {
		case -1:
			currentGrades = PrefUtils.getPrefGradeingSysA(getActivity());
			addGrade.setVisibility(View.VISIBLE);
			break;
		case 0:
			currentGrades = numericGrades1To5;
			break;
		case 1:
			currentGrades = numericGrades1To6;
			break;
		case 2:
			currentGrades = letterGrades;
			break;
		}
		// Reached when the stored custom array is null, or when no case matched and no array was
		// chosen before.
		if (currentGrades == null)
			currentGrades = numericGrades1To5;
		setAdapter(currentGrades);
	}

	/**
	 * Copies the grades into myGs, so adding or editing rows changes the list and not the array. A
	 * new MyAdapter is made each time, which also rebinds the add button; swapAdapter with true
	 * drops the old views instead of reusing them.
	 */
	private void setAdapter(String[] grades) {
		myGs.clear();
		Collections.addAll(myGs, grades);
		mAdapter = new MyAdapter();
		mRecyclerView.swapAdapter(mAdapter, true);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Positions map straight to system numbers except the last; e.g. with four entries,
		// positions 0 to 2 stay and position 3 becomes -1.
		gradingSys = pos;
		Log.e("Spinner", pos+" "+spinner.getChildCount()+" getC "+spinner.getCount());
		if (pos == spinner.getCount()-1) {
			gradingSys = -1;
		}
		switchGradeSys();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	public void confirm() {
		Log.e("Exam", "menu_confirm "+gradingSys);
		PrefUtils.setPrefGradeingSys(getActivity(), gradingSys);
		// Only the custom system saves myGs with its added and edited rows; a built-in system
		// saves its fixed array.
		if (gradingSys == -1)
			PrefUtils.setPrefGradeingSysA(getActivity(), myGs.toArray(new String[myGs.size()]));
		else
			PrefUtils.setPrefGradeingSysA(getActivity(), currentGrades);
		((ExamActivity) getActivity()).revertEdit();
	}

	private class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

		public void add(int position, final String item) {
			// Non-empty duplicates are refused with a toast; empty strings pass, so the add button
			// can append several blank rows.
			if (!(item.equals("")) && myGs.contains(item))
				Toast.makeText(getActivity(), getResources().getString(R.string.grade_unable), Toast.LENGTH_SHORT).show();
			else {
				myGs.add(position, item);
				notifyItemInserted(position);
			}
		}
	
		/**
		 * Replaces the entry without the duplicate check that add makes.
		 */
		public void edit(int position, String item) {
			myGs.set(position, item);
			notifyItemChanged(position);
		}
	
		/**
		 * Removes the first entry equal to item, found by value rather than by position.
		 */
		public void remove(String item) {
			int position = myGs.indexOf(item);
			myGs.remove(position);
			notifyItemRemoved(position);
		}
		
	    public MyAdapter() {
	        // The add button's listener is set here, so it works even while the list is empty.
	        addGrade.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Appends an empty grade, to be filled in through that row's edit field.
					add(myGs.size(),"");
					
				}
			});
	    }

	    // Create new views (invoked by the layout manager)
	    @Override
	    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, 
	                                                   int viewType) {
	        // create a new view
	        View v = LayoutInflater.from(parent.getContext())
	                               .inflate(R.layout.edit_grading_listitem, parent, false);
	        ViewHolder vh = new ViewHolder(v);
	        return vh;
	    }

	    // Replace the contents of a view (invoked by the layout manager)
	    @Override
	    public void onBindViewHolder(final ViewHolder holder, final int position) {

	        // The label shows the stored grade; the row's button copies the EditText text into
	        // myGs at the position bound here.
	        final String item = myGs.get(position);
	        holder.icon.setText(item);
	        holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					edit(position, holder.change.getText().toString());
					
				}
			});
	    }

	    // Return the size of your dataset (invoked by the layout manager)
	    @Override
	    public int getItemCount() {
	        return myGs.size();
	    }
	    public class ViewHolder extends RecyclerView.ViewHolder {
	    	public TextView icon;
	    	public EditText change;
	    	public Button button;
	    	public ViewHolder(View v) {
	    		super(v);
	    		icon = (TextView) v.findViewById(R.id.icon);
	    		change = (EditText) v.findViewById(R.id.gradesys_edit);
	    		button = (Button) v.findViewById(R.id.gradesys_button);
	    	}
	    }

	}

}
