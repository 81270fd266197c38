/*
 * Shows a form for entering a holiday: a name field plus start and end date fields, prefilled with
 * today and the same day one month later as two-digit day, two-digit month and four-digit year
 * joined by dots. Tapping either date opens a DatePickerFragment whose arguments carry id 2 and a
 * tag (dH1 or dH2) that is also its fragment-manager tag. The submit menu item checks the name,
 * builds a Holiday from the three current texts, and inserts it through the DatabaseHelper opened
 * in onCreateView. It then refreshes the weeks, closes the helper and finishes the host activity.
 * onCreateView must have run before the menu is used, because the handler relies on name and db.
 */
package ins.luk.projecttimetable.ui.Fragments;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Holiday;
import ins.luk.projecttimetable.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class CreateHolidayFrag extends Fragment {

    private ViewGroup mRootView;
    public TextView type;
    /**
     * The date texts are stored exactly as shown, unparsed, so whatever text these views hold at
     * submit time goes into the Holiday.
     */
    public TextView mdate1;
    public TextView mdate2;
    public TextView prio;
    public TextView time;
    private EditText name;
    /**
     * Set only in submitAll and read right after it in the submit branch.
     */
    private Holiday holiday;
    /**
     * Captured once when the class is initialised, so a later change of the device default zone is
     * not seen here.
     */
    private static final TimeZone tz = TimeZone.getDefault();
    /**
     * Static, so it is shared by every instance; it keeps the value returned by the latest
     * createHoliday call.
     */
    private static long latestT;
    /**
     * A new helper is opened on each onCreateView and is closed only on a successful submit.
     */
    private DatabaseHelper db;

    public CreateHolidayFrag() {
        // Empty constructor required for fragment subclasses
    }

    /**
     * No arguments bundle is attached; the fragment needs none.
     */
    public static CreateHolidayFrag newInstance() {
        CreateHolidayFrag frag = new CreateHolidayFrag();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        this.setHasOptionsMenu(true);
    }

    @SuppressLint("Override")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String startDate;
        String endDate;
        // The application context keeps the helper from holding on to the activity.
        db=new DatabaseHelper(getActivity().getApplicationContext());
        // attachToRoot is false because the container adds the returned view itself.
        mRootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_add_holi, container, false);
        // Both this calendar and the formatter use the default time zone, so the start and end
        // texts agree on the day.
        Calendar cal = Calendar.getInstance(tz);
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        startDate = sdf.format(now);
        // default end date: same day of the following month, or its last day when that month is
        // shorter. In December it rolls over to January, and the year goes up by one.
        cal.add(Calendar.MONTH, 1);
        endDate = sdf.format(cal.getTime());
        name = (EditText) mRootView.findViewById(R.id.adhName);
        mdate1 = ((TextView)mRootView.findViewById(R.id.adhDate1));
        mdate1.setText(startDate);
        mdate2 = ((TextView)mRootView.findViewById(R.id.adhDate2));
        mdate2.setText(endDate);
        // The two listeners differ only in the tag, which lets the picker's result be told apart
        // by tag.
        mdate1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("id", 2);
                args.putString("tag","dH1");
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "dH1");
            }
        });
        mdate2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("id", 2);
                args.putString("tag","dH2");
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.setArguments(args);
                newFragment.show(getFragmentManager(), "dH2");
            }
        });

        return mRootView;
    }

    /**
     * Must run before createHoliday, since the insert reads the holiday field this sets.
     */
    private void submitAll() {
        holiday=new Holiday(name.getText().toString(),mdate1.getText().toString(),mdate2.getText().toString());

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the generic create menu and only renames its create item to the submit label.
        inflater.inflate(R.menu.create, menu);
        menu.findItem(R.id.menu_create_event).setTitle(getResources().getString(R.string.adh_submit));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled=true;
        switch (id){
            case R.id.menu_create_event:
                // The null check short-circuits before toString; only an exactly empty name is
                // rejected, so a name of spaces passes.
                if (name.getText() == null || name.getText().toString().equals("")) {
                    // Nothing is saved and the screen stays open.
                    Toast.makeText(getActivity().getApplicationContext(), getResources().getText(R.string.must_not_be_empty2), Toast.LENGTH_LONG).show();
                } else {
                    submitAll();
                    latestT=db.createHoliday(holiday);
                    Log.e("Holiday created with: ",holiday.toString());
                    // setWeeks runs after the insert, so it sees the new holiday. This screen
                    // has no drawer, so there is no week label to refresh (setArray false).
                    BaseActivity.setWeeks(getActivity(),false);
                    // Closed before finishing; the helper is not used again, since the activity
                    // ends.
                    db.close();
                    getActivity().finish();
                }
                break;
            default:
                // Other items, such as Up, fall through to the default handling.
                handled=super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    /**
     * Leaves the menu as inflated; nothing is toggled before display.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }
    @Override
    public void onDestroyOptionsMenu(){

    }
}
