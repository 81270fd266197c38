/*
 * Shows a stored task in the task form so it can be changed and saved back. onCreateView loads the
 * task by the id in the arguments, fills each field and opens picker dialogs when date, time,
 * type, priority or event is tapped. setEvent and changeColor bring an event's color and time into
 * the form and restyle the screen. The menu item builds a Task from the fields in submitAll,
 * writes it over the stored one and finishes the activity. The DatabaseHelper opened in
 * onCreateView is closed in onDestroyView.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.db.model.Task;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.EditTaskActivity;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class EditTaskFrag extends Fragment {

	private ViewGroup mRootView;
	private DatabaseHelper db;
	static TimeZone tz = TimeZone.getDefault();
	public TextView mdate;
	public TextView time;
	public static long latestT;
	private EditText name;
	private EditText place;
	private EditText info;
	public TextView type;
	public TextView prio;
	private TextView event;
	private LinearLayout colorbg;
	/**
	 * Priority names from resources; a task stores the index into this list, not the text.
	 */
	private List<String> prios;
	private Task submittedTask;
	public long task_id;
	/**
	 * Color string for Color.parseColor, starting as the primary color preference and replaced by
	 * a chosen event's color.
	 */
	private String colorR;

	public EditTaskFrag() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
	}

	@SuppressLint("Override")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		db = new DatabaseHelper(getActivity().getApplicationContext());

		prios = Arrays.asList(getActivity().getResources().getStringArray(
				R.array.prios));
		
		// receive task id from the arguments
		task_id = getArguments().getLong("id");

		//get Event-Names (for event picker)
		final ArrayList<String> names = CreateTaskFrag.getNames(db.getAllEvents());

		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_add_task,
				container, false);

		Log.e("ETF task_id:", "" + task_id);
		
		// task_id comes from the "id" argument, which Bundle.getLong reads as 0 when the key is
		// absent.
		Task toEdit = db.getTask(task_id);

		colorbg = ((LinearLayout) mRootView.findViewById(R.id.adt_color_bg));
		// The status bar first gets this color scaled by 0.8; parseColor throws
		// IllegalArgumentException for a string it cannot read.
		colorR = PrefUtils.getPrimColor(getActivity());
		
		// change enabled color according to settings
		((BaseActivity) getActivity())
				.getLPreviewUtils().setStatusBarColor(
						UIUtils.scaleColor(Color.parseColor(colorR), 0.8f, false));

		// finding and setting up the TextViews and EditTexts
		name = (EditText) mRootView.findViewById(R.id.adtName);
		name.setText(toEdit
				.getName());
		
		place = (EditText) mRootView.findViewById(R.id.adtPlace);
		place.setText(toEdit
				.getPlace());

		info = (EditText) mRootView.findViewById(R.id.adtInfo);
		info.setText(toEdit
				.getInfo());

		type = ((TextView) mRootView.findViewById(R.id.adt_type));
		type.setText(toEdit
				.getType());
		
		prio = ((TextView) mRootView.findViewById(R.id.adt_prio));
		// A negative priority means none was set and leaves the field empty; submitAll turns text
		// not in prios back into -1.
		if (toEdit
				.getPrio() >= 0)
			prio.setText(prios.get(toEdit
					.getPrio()));
		
		mdate = (TextView) mRootView.findViewById(R.id.adtDate);
		mdate.setText(toEdit
				.getDate());
		
		time = (TextView) mRootView.findViewById(R.id.adtT);
		time.setText(toEdit
				.getTime());

		event = (TextView) mRootView.findViewById(R.id.adt_event);
		event.setText(toEdit
				.getEv());

		// mdate, time, type and prio are public, so picked values can be written into them from
		// outside; these listeners only open the dialogs.
		mdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("id", 1);
				b.putString("tag", "d");
				DialogFragment newFragment = new DatePickerFragment();
				newFragment.setArguments(b);
				newFragment.show(getFragmentManager(), "datePickerEDT");

			}
		});

		time.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString("tag", "t");
				b.putInt("which", 4);
				PickTimeDialogFrag timeDia = new PickTimeDialogFrag();
				timeDia.setArguments(b);
				timeDia.show(getFragmentManager(), "TIMEDIA");
			}
		});

		type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("which", 1);
				b.putString("tag", getResources().getString(R.string.adt_set_type));
				b.putInt("array_id", R.array.types);
				PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
				dia.setArguments(b);
				dia.show(getFragmentManager(), "DIA1");

			}
		});

		prio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("which", 1);
				b.putString("tag", getResources().getString(R.string.adt_set_prio));
				b.putInt("array_id", R.array.prios);
				PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
				dia.setArguments(b);
				dia.show(getFragmentManager(), "DIA2");

			}
		});

		// Unlike type and priority, the event picker gets its choices as a CharSequence array of
		// the event names read when the view was made, not as a resource id.
		event.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putInt("which", 4);
				b.putInt("which_d", 1);
				b.putString("tag", getResources().getString(R.string.intro_event));
				b.putCharSequenceArray("array", names
						.toArray(new CharSequence[names.size()]));
				PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
				dia.setArguments(b);
				dia.show(getFragmentManager(), "DIA1");
			}
		});

		return mRootView;

	}

	/**
	 * Looks the event up by name, takes its color, overwrites the time field with the event's time
	 * and then restyles the screen.
	 */
	public void setEvent(String name) {
		event.setText(name);
		Event e = db.getEventByName(name);
		colorR = e.getColor();
		time.setText(e.getTime());
		changeColor();
	}

	/**
	 * Uses colorR for the form background, the toolbar and, scaled by 0.8, the status bar; the
	 * host must be an EditTaskActivity.
	 */
	void changeColor() {
		colorbg.setBackgroundColor(Color.parseColor(colorR));
		((EditTaskActivity)getActivity()).toolbarC(Color.parseColor(colorR));
		((BaseActivity) getActivity())
				.getLPreviewUtils().setStatusBarColor(
						UIUtils.scaleColor(Color.parseColor(colorR), 0.8f, false));

	}

	/**
	 * Builds the Task from the current text; the priority text goes back to its index, e.g. the
	 * second name in prios gives 1, and an unmatched text gives -1. A null event text is stored as
	 * the string "null".
	 */
	private void submitAll() {
		submittedTask = new Task(name.getText().toString(), mdate.getText()
				.toString(), time.getText().toString(), place.getText()
				.toString(), type.getText().toString(), info.getText()
				.toString(), prios.indexOf(prio.getText().toString()), (event
				.getText() == null) ? "null" : event.getText().toString());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Reuses the create menu and renames its create item, so onOptionsItemSelected still
		// reacts to the menu_create_event id.
		inflater.inflate(R.menu.create, menu);
		menu.findItem(R.id.menu_create_event).setTitle(getResources().getString(R.string.submit_edit));
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public void onDestroyOptionsMenu() {
	};

	/** Closes the helper opened with this view, also when the screen is left without submitting. */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		db.close();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		int id = item.getItemId();

		switch (id) {

		case R.id.menu_create_event:
			// A missing or empty name blocks saving and shows a toast; the screen stays open.
			if (!(name.getText() == null) && !name.getText().toString().equals("")) {
				submitAll();
				// The form has no done field: the task keeps its done state.
				submittedTask.setDone(db.getTask(task_id).getDone());
				// Overwrites the stored task with this id rather than inserting a new one.
				db.update_task_byID(task_id, submittedTask);

				Log.e("Task created with: ", submittedTask.toString());
				db.close();

				HelpUtils.updateWidgetT(getActivity());

				getActivity().finish();

			} else {
				Toast.makeText(getActivity().getApplicationContext(),
						getResources().getText(R.string.must_not_be_empty1),
						Toast.LENGTH_LONG).show();
			}
			result = true;
			break;

		default:
			// Other menu items fall through to the default handling.
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

}
