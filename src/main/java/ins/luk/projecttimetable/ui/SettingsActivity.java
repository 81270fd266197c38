/*
 * Hosts the settings screens in one container: a main preference list and two sub-screens, one for
 * UI colors and one for auto-mute, which are swapped in by fragment transactions. Each fragment
 * registers itself as a shared-preference listener in onCreate and unregisters in onDestroy, and
 * reacts to changed keys by refreshing summaries or by starting side effects such as week
 * recalculation, day ordering, alarms, notifications or recreating the activity. Static fields
 * shared by the activity and its fragments record which screen is showing, the last main fragment
 * and the current activity. The up button and the back key read that screen flag to decide between
 * leaving the settings and returning to the main list.
 */
package ins.luk.projecttimetable.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v14.preference.PreferenceFragment;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.ui.Fragments.DatePickerFragment;
import ins.luk.projecttimetable.ui.Fragments.PickColorDialogFrag;
import ins.luk.projecttimetable.ui.Fragments.PickFromArrayDialogFrag;
import ins.luk.projecttimetable.utils.AlarmHelper;
import ins.luk.projecttimetable.utils.ColorPreference;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Activity that owns the fragment container and routes up, back and date results to the fragments
 * through the static fields below.
 */
public class SettingsActivity extends BaseActivity {


    private Toolbar toolbar;
    /**
     * Last main SettingsFragment created, assigned both in the fragment's onCreate and by the
     * activity; being static, it outlives any single activity instance.
     */
    private static SettingsFragment settingsFragment;
    /**
     * 0 while the main list is showing and 1 once a sub-screen's onCreate has run; static, so
     * every activity and fragment instance reads and writes the same value.
     */
    private static int frag = 0;
    /**
     * Dark-theme flag read from PrefUtils at the start of onCreate; only that method uses it.
     */
    private static boolean dark = false;


    /**
     * Assigned at the end of onCreate; delDB takes its base context for the database wipe and the
     * restart alarm.
     */
    static Activity currentActivity;

    /**
     * Auto-mute sub-screen that loads preferences_mute and keeps the summaries of mute time and
     * mute mode in step with the stored values.
     */
    public static class SettingsFragment4 extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setupSimplePreferencesScreen();

            PrefUtils.registerOnSharedPreferenceChangeListener(getActivity(), this);
            // Marks a sub-screen as showing, so up and back return to the main list instead of
            // leaving the activity.
            frag=1;

            Toolbar tb = ((SettingsActivity) getActivity()).getActionBarToolbar();
            if (tb != null) {
                tb.setTitle(getString(R.string.pref_auto_mute_t));
            }


            Preference muteTimePref = findPreference("pref_mute_time");
            // The summary is the stored value followed by a space and the unit string, for example
            // "15" becomes "15 " plus the unit text; an unset value shows as "0".
            muteTimePref.setSummary(muteTimePref.getSharedPreferences().getString("pref_mute_time", "0")+" "+getString(R.string.pref_mute_time_s));

            Preference muteModePref = findPreference("pref_mute_mode");
            // The mode is stored as a string that must parse as an integer index into
            // R.array.pref_mute_modes; the default "0" picks the first entry.
            int mode = Integer.parseInt(muteModePref.getSharedPreferences().getString("pref_mute_mode", "0"));
            muteModePref.setSummary((getResources().getStringArray(R.array.pref_mute_modes)[mode]));

        }

        /**
         * Left empty because the preferences are added from XML in onCreate instead.
         */
        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
        }

        private void setupSimplePreferencesScreen() {
            addPreferencesFromResource(R.xml.preferences_mute);
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            PrefUtils.unregisterOnSharedPreferenceChangeListener(getActivity(), this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Re-runs the same summary formulas as onCreate, only for the key that changed; all
            // other keys are ignored.
            if (key.equals("pref_mute_time")) {
                Preference muteTimePref = findPreference("pref_mute_time");
                muteTimePref.setSummary(muteTimePref.getSharedPreferences().getString("pref_mute_time", "0")+" "+getString(R.string.pref_mute_time_s));

            } else if (key.equals("pref_mute_mode")) {
                Preference muteModePref = findPreference("pref_mute_mode");
                int mode = Integer.parseInt(muteModePref.getSharedPreferences().getString("pref_mute_mode", "0"));
                muteModePref.setSummary((getResources().getStringArray(R.array.pref_mute_modes)[mode]));
            }
        }

    }

    /**
     * UI sub-screen that shows the primary and secondary colors as swatches, each opening
     * PickColorDialogFrag when tapped.
     */
    public static class SettingsFragment3 extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Kept as fields so the change listener can redraw the swatches without looking them up
         * again.
         */
        ColorPreference primaryColor;
        ColorPreference secondaryColor;
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            setupSimplePreferencesScreen();

            final Context context = getActivity();
            PrefUtils.registerOnSharedPreferenceChangeListener(context, this);
            frag=1;

            Toolbar tb = ((SettingsActivity) context).getActionBarToolbar();
            if (tb != null) {
                tb.setTitle(getString(R.string.pref_ui_t));
            }

            primaryColor = (ColorPreference) findPreference("primary_color");
            // Color.parseColor needs a string such as "#RRGGBB", so the value PrefUtils returns
            // must be in a format it accepts.
            primaryColor.setColor(Color.parseColor(PrefUtils.getPrimColor(context)), 0);
            primaryColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Bundle args = new Bundle();
                    // The id tells the dialog which color it edits (2 here, 3 for the secondary
                    // one), and "color" gives it the current stored value to start from.
                    args.putInt("id",2);
                    args.putString("color", PrefUtils.getPrimColor(context));

                    PickColorDialogFrag colorDialog = new PickColorDialogFrag();
                    colorDialog.setArguments(args);
                    colorDialog.show(getFragmentManager(), "color");


                    return true;
                }
            });

            secondaryColor = (ColorPreference) findPreference("secondary_color");
            secondaryColor.setColor(Color.parseColor(PrefUtils.getSecColor(context)), 0);
            secondaryColor.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Bundle args = new Bundle();
                    args.putInt("id",3);
                    args.putString("color", PrefUtils.getSecColor(context));

                    PickColorDialogFrag colorDialog = new PickColorDialogFrag();
                    colorDialog.setArguments(args);
                    colorDialog.show(getFragmentManager(), "color");


                    return true;
                }
            });



        }

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
        }

        private void setupSimplePreferencesScreen() {
            addPreferencesFromResource(R.xml.preferences_ui);
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            PrefUtils.unregisterOnSharedPreferenceChangeListener(getActivity(), this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Swatches are redrawn when pref_prim_color or pref_sec_color change; these keys
                // differ from the preference keys primary_color and secondary_color used with
                // findPreference.
                if (key.equals("pref_prim_color")) {
                    primaryColor.setColor(Color.parseColor(PrefUtils.getPrimColor(getActivity())), 0);
                }else if (key.equals("pref_sec_color")) {
                    secondaryColor.setColor(Color.parseColor(PrefUtils.getSecColor(getActivity())), 0);
                }
        }

    }



    /**
     * Main settings list: data export and import, semester start, calendar and holiday import,
     * database wipe, and entry points to the sub-screens and to Settings2.
     */
    public static class SettingsFragment extends PreferenceFragment
            implements SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * Records whether autoCurrentW has been removed from the pref_title_wt category, so
         * addPreference runs only after a recorded removal; it starts as true.
         */
        boolean removed = true;
        /**
         * Held as a field because, once removed from its category, the preference can no longer be
         * found with findPreference and could not be added back.
         */
        Preference autoCurrentW;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            PrefUtils.registerOnSharedPreferenceChangeListener(getActivity(), this);
            frag=0;
            // Publishes this instance so that SettingsActivity.setDate can forward a picked date
            // to it.
            settingsFragment=this;

            Toolbar tb = ((SettingsActivity) getActivity()).getActionBarToolbar();
            if (tb != null) {
                tb.setTitle(R.string.navdrawer_item_settings);
            }

            // Preferences are added here rather than in onCreatePreferences, so every
            // findPreference below depends on this line having run first.
            addPreferencesFromResource(R.xml.preferences);
            autoCurrentW = findPreference("pref_auto_holi_week");


            Preference sharePref = findPreference("pref_share_data");
            sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Export runs only when the storage permission check passes; the request codes
                    // differ per action (3 export, 2 import, 0 and 1 for the calendar ones).
                    if(HelpUtils.checkForPermission(getActivity(),HelpUtils.STORAGE_PERM,3)) {
                        DatabaseHelper dbh = new DatabaseHelper(getActivity());
                        dbh.exportDatabase(getActivity());
                        dbh.close();
                    }
                    return true;
                }
            });

            Preference semStartPref=findPreference("pref_sem_start");
            // Shows the stored semester start as the summary; a null value falls back to the
            // default text in setDate.
            setDate(PrefUtils.semStart(getActivity()));

            semStartPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Bundle args = new Bundle();
                    // The picker gets id 3 and the current date string; the tag datePickerSETTING
                    // names this dialog in the fragment manager.
                    args.putInt("id",3);
                    args.putString("date",PrefUtils.semStart(getActivity()));

                    DialogFragment newFragment = new DatePickerFragment();
                    newFragment.setArguments(args);
                    newFragment.show(getFragmentManager(), "datePickerSETTING");

                    return true;
                }
            });

            Preference calendarPref = findPreference("pref_get_data");
            calendarPref.setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
                   @Override
                    public boolean onPreferenceClick(Preference preference) {
                       if(HelpUtils.checkForPermission(getActivity(),HelpUtils.CALENDAR_PERM,0)) {
                          // The which value (5 for calendar data, 7 for holidays) is passed
                          // unchanged to the picker dialog built by showCalendarDialog.
                          return showCalendarDialog(getActivity(), 5);
                       }
                       return true;
                    }
                });

            Preference timesPref = findPreference("pref_title_further_time");
            timesPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Further times open in a separate activity, so frag is left unchanged
                            // here.
                            startActivity(new Intent(getActivity(), Settings2.class));
                            return true;
                        }
                    });

            Preference uiPref = findPreference("pref_UI");
            uiPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            SettingsFragment3 f = new SettingsFragment3();
                            // Replacing with a back-stack entry lets popBackStack undo the swap;
                            // the sub-screen's onCreate then sets frag to 1.
                            getFragmentManager().beginTransaction().replace(R.id.container, f).addToBackStack(null).commit();
                            return true;
                        }
                    });

            Preference mutePref = findPreference("pref_Mute");
            mutePref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            SettingsFragment4 f = new SettingsFragment4();
                            getFragmentManager().beginTransaction().replace(R.id.container, f).addToBackStack(null).commit();
                            return true;
                        }
                    });

            Preference holidaysPref = findPreference("pref_get_holidays");
            holidaysPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            if(HelpUtils.checkForPermission(getActivity(),HelpUtils.CALENDAR_PERM,1)) {
                                return showCalendarDialog(getActivity(), 7);
                            }
                            return true;
                        }
                    });

            Preference importPref = findPreference("pref_get_database");
            importPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (HelpUtils.checkForPermission(getActivity(),HelpUtils.STORAGE_PERM,2)) {

                        DatabaseHelper dbh = new DatabaseHelper(getActivity());
                        dbh.importDatabase(getActivity());
                        dbh.close();
                    }
                    return true;
                }
            });

            Preference clearPref = findPreference("clearDB");
            clearPref.setOnPreferenceClickListener(
                    new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            // Confirmation dialog: only OK calls delDB with true, and Cancel
                            // passes false, which does nothing.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.pref_db_t);
                            builder.setMessage(R.string.pref_db_text);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                   delDB(true); //when you click OK
                                }
                            });
                            builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    delDB(false); //when you click cancel
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();

                            return true;
                        }
                    });



        }

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
        }

        /**
         * With confirmed true, deletes every row through DatabaseHelper.deleteAll, then schedules
         * RecentActivity 100 ms later through AlarmManager; with false it returns without effect.
         */
        private void delDB(boolean confirmed) {
            if(confirmed) {
                DatabaseHelper myDB = new DatabaseHelper(currentActivity.getBaseContext());
                myDB.deleteAll();
                myDB.close();

                // restart the app shortly after wiping the database
                Intent mStartActivity = new Intent(currentActivity.getBaseContext(), RecentActivity.class);
                int mPendingIntentId = 123456;
                // FLAG_CANCEL_CURRENT cancels any pending intent with the same request code before
                // making a new one, so repeated wipes leave only one scheduled restart.
                PendingIntent mPendingIntent = PendingIntent.getActivity(currentActivity.getBaseContext(), mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager)currentActivity.getBaseContext().getSystemService(Context.ALARM_SERVICE);
                // A non-wakeup RTC alarm at the current time plus 100 ms fires the pending intent
                // that starts RecentActivity.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            }
        }

        /**
         * Queries the visible calendars ordered by _ID, collects their names and IDs into parallel
         * lists and opens PickFromArrayDialogFrag with them. It returns false only when the query
         * yields no cursor and true otherwise, including the toast case. The context must be an
         * Activity, because it is cast to one to get the fragment manager.
         */
        public static boolean showCalendarDialog(Context context, int which) {
            String[] projection = new String[] {
                    CalendarContract.Calendars._ID,
                    CalendarContract.Calendars.NAME,
                    CalendarContract.Calendars.ACCOUNT_NAME,
                    CalendarContract.Calendars.ACCOUNT_TYPE
            };

            int i = 0;
            Cursor calCursor;
            calCursor = context.getContentResolver().
                    query(CalendarContract.Calendars.CONTENT_URI,
                            projection,
                            CalendarContract.Calendars.VISIBLE + " = 1",
                            null,
                            CalendarContract.Calendars._ID + " ASC");
            if (calCursor == null)
                 return false;

            final ArrayList<String> cals=new ArrayList<>();
            final ArrayList<Integer> ids=new ArrayList<>();

            if (calCursor.moveToFirst()) {

                do {
                    // Column 1 is NAME and column 0 is _ID; rows with a null name are skipped
                    // together with their ID, so both lists stay index-aligned, e.g. rows
                    // (1,"Home"), (2,null), (3,"Work") give names [Home, Work] and ids [1, 3].
                    if(calCursor.getString(1)!=null){
                        cals.add(calCursor.getString(1));
                        ids.add(calCursor.getInt(0));
                    }

                    Log.e("SettingsA","Calendar "+calCursor.getString(1)+", "+calCursor.getInt(0));

                    i++;
                } while (calCursor.moveToNext());
            }
            // The cursor is closed before any dialog is built, since only the copied lists are
            // used after this point.
            calCursor.close();
            // With no named visible calendar, a toast is shown and true is still returned, so the
            // click counts as handled.
            if(cals.size()==0){
                Toast.makeText(context,"Oops, seems like there are no visible calendars!",Toast.LENGTH_LONG).show();
                return true;
            }
            Bundle args = new Bundle();
            args.putInt("which",which);

            args.putString("tag", "Calendars");
            // array1 holds the labels and array2 the matching IDs in the same order, so position n
            // in one belongs to position n in the other.
            args.putCharSequenceArray("array1", cals.toArray(new String[cals.size()]));
            args.putIntArray("array2", HelpUtils.convertIntegers(ids));


            PickFromArrayDialogFrag dia = new PickFromArrayDialogFrag();
            dia.setArguments(args);
            dia.show(((Activity)context).getFragmentManager(), "DIA1");
            return true;

        }

        /**
         * Repeats the weeks_count check from the change listener each time the fragment starts, so
         * the auto current-week option appears only when more than one week is set.
         */
        @Override
        public void onStart() {
            super.onStart();

            PreferenceCategory cat = (PreferenceCategory) findPreference("pref_title_wt");
            if (cat != null) {
                // weeks_count is stored as a string with default "1"; for example "1" removes the
                // option, and "2" adds it back only if removed is true.
                if(Integer.parseInt(getPreferenceManager().getSharedPreferences().getString("weeks_count","1"))<=1){
                    cat.removePreference(autoCurrentW);
                    removed=true;
                } else if (removed) {
                    cat.addPreference(autoCurrentW);
                    removed=false;
                }
            }
        }

        /**
         * Sets the semester start summary; a null date shows the default summary string instead.
         */
        public  void setDate(String date) {

            Log.e("SA.setDate", date+" ");

            Preference semStartPref=findPreference("pref_sem_start");
            semStartPref.setSummary(date==null?getResources().getString(R.string.pref_sem_start_s):date);

            return;
        }

        /**
         * Replaces the selected values of the selected_days multi-select preference with the given
         * set.
         */
        public void setDaysToShow(Set<String> days) {
            MultiSelectListPreference mlp = (MultiSelectListPreference) findPreference("selected_days");
            mlp.setValues(days);
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            PrefUtils.unregisterOnSharedPreferenceChangeListener(getActivity(), this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Only the keys below cause work; any other key falls through the switch and is
            // ignored.
            switch (key){
                case "pref_sem_start":
                    // A change to the semester start or the weeks count is followed by a setWeeks
                    // call.
                    setWeeks(getActivity(),false);
                    return;
                case "weeks_count":
                    setWeeks(getActivity(),false);
                    Log.e("Settings", "changed weeks_count");
                    PreferenceCategory cat = (PreferenceCategory) findPreference("pref_title_wt");
                    if (cat != null) {
                        if(Integer.parseInt(getPreferenceManager().getSharedPreferences().getString("weeks_count","1"))<=1){
                            cat.removePreference(autoCurrentW);
                            removed=true;
                        } else if (removed) {
                            cat.addPreference(autoCurrentW);
                            removed=false;
                        }
                    }
                    return;
                case "day_start_with":
                case "selected_days":
                    // Twice: the order depends on PrefUtils.specialSUN, which reads the days the
                    // first call stores, so Sunday lands last as soon as it is chosen.
                    BaseActivity.setDays(getActivity());
                    BaseActivity.setDays(getActivity());
                    return;
                case "pref_use_dark_theme":
                    // Recreating re-runs the activity's onCreate, where the dark theme is chosen
                    // before the layout is inflated.
                    getActivity().recreate();
                    return;
                case "pref_auto_mute":
                    // Turning auto-mute on schedules it through initMute; turning it off cancels
                    // the alarm named setMuteAlarm.
                    boolean mute = sharedPreferences.getBoolean(key,false);
                    if(mute){
                        HelpUtils.initMute(getActivity());
                    }else {
                        AlarmHelper.cancelAlarm(getActivity(),"setMuteAlarm");
                    }
                    return;
                case "showNotification":
                    // Defaults to true here; turning it off calls cancelAll, which clears every
                    // notification this app has posted.
                    if(sharedPreferences.getBoolean(key,true)){
                        HelpUtils.initNotify(getActivity());
                    } else {
                        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    }
                    return;
                case "pref_cur_schedule":
                    // Recreates the activity after the current schedule changes.
                    getActivity().recreate();
                    return;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView for the theme to apply to
        // this activity.
        dark = PrefUtils.darkTheme(this);
        if(dark)setTheme(R.style.Theme_SSched_Pref_Dark);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        // The status bar color is derived from the primary color, scaled by 0.8 with
        // UIUtils.scaleColor.
        getLPreviewUtils().setStatusBarColor(UIUtils.scaleColor(Color.parseColor(PrefUtils.getPrimColor
                (this)), 0.8f, false));

        toolbar = getActionBarToolbar();
        toolbar.setTitle(R.string.navdrawer_item_settings);
        toolbar.setNavigationIcon(R.drawable.ic_up);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From the main list, up goes to RecentActivity. From a sub-screen, the back stack
                // is popped and a fresh main fragment replaces the current one.
                if(frag==0) {
                    // Builds a main-activity intent for RecentActivity and navigates up to it.
                    navigateUpToFromChild(SettingsActivity.this, IntentCompat.makeMainActivity(
                            new ComponentName(SettingsActivity.this, RecentActivity.class)));
                } else {
                    getFragmentManager().popBackStack();
                    settingsFragment=new SettingsFragment();
                    // No back-stack entry is added, and the new main fragment's onCreate resets
                    // frag to 0.
                    getFragmentManager().beginTransaction().replace(R.id.container, settingsFragment).
                            commit();
                }
            }
        });



        //first activity launch
        if (savedInstanceState == null) {
            // Display the fragment as the main content.
            settingsFragment=new SettingsFragment();
            // Added only on first launch; after recreation the fragment manager restores the
            // fragments itself.
            getFragmentManager().beginTransaction().add(R.id.container,settingsFragment).commit();
        }


        // Stored last, after the initial fragment transaction has been committed.
        currentActivity = this;

    }

    /**
     * Left as an empty override.
     */
    @Override
    public void weekChanged() {

    }

    public void setDate(String date) {
        // Forwards to the fragment stored in the static field, which is the last SettingsFragment
        // created, also after a rotation.
        settingsFragment.setDate(date);
    }

    @Override
    public void onBackPressed() {
        // Any frag value other than 1 leaves through the default back handling.
        switch (frag){
            case 0:
                super.onBackPressed();
                break;
            case 1:
                // On a sub-screen, back pops the back stack and shows a fresh main fragment, so the
                // stack does not grow.
                getFragmentManager().popBackStack();
                getFragmentManager().beginTransaction().
                        replace(R.id.container, new SettingsFragment()).commit();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        super.onConnected(bundle);
    }

    @Override
    public void onConnectionSuspended(int i) {
        super.onConnectionSuspended(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
