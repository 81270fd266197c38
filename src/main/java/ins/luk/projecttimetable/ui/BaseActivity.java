/*
 * Base for the app's screens. It applies the saved theme colors, builds the navigation drawer with
 * the schedule name, week label and account image, and keeps timetable state in static fields that
 * other classes read. Static helpers turn preferences into the used-day arrays and the current
 * week of a multi-week cycle, storing the days through DatabaseHelper and reading them back with
 * getDA and getDAI. onCreate applies the theme and builds the Drive client; while
 * SimpleScheduleTest.started is set, it also runs startup work: billing setup, Drive connect, week
 * calculation, notifications and a redirect to the preferred start screen. setContentView finds
 * the toolbar, onPostCreate builds the drawer from getSelfNavDrawerItem, and a connected Drive
 * client downloads or uploads one XML file per schedule in the app folder.
 */
package ins.luk.projecttimetable.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.events.ChangeEvent;
import com.google.android.gms.drive.events.ChangeListener;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import ins.luk.projecttimetable.Lpre.LPreviewUtils;
import ins.luk.projecttimetable.Lpre.LPreviewUtilsBase;
import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.SimpleScheduleTest;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;
import ins.luk.projecttimetable.ui.Fragments.PickFromArrayDialogFrag;
import ins.luk.projecttimetable.ui.Fragments.PickImgDialogFrag;
import ins.luk.projecttimetable.util.IabHelper;
import ins.luk.projecttimetable.util.IabResult;
import ins.luk.projecttimetable.util.Inventory;
import ins.luk.projecttimetable.util.Purchase;
import ins.luk.projecttimetable.utils.AlarmHelper;
import ins.luk.projecttimetable.utils.AnimationHelper;
import ins.luk.projecttimetable.utils.Config;
import ins.luk.projecttimetable.utils.HelpUtils;
import ins.luk.projecttimetable.utils.NotificationPublisher;
import ins.luk.projecttimetable.utils.PrefUtils;
import ins.luk.projecttimetable.utils.UIUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener,
        weekChanged, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Durations in milliseconds for the header show/hide animation, the content fade-out before a
     * drawer launch and the content fade-in in onPostCreate; the fade-in value also times
     * statusBarAnim.
     */
    private static final int HEADER_HIDE_ANIM_DURATION = 300;
    private static final int MAIN_CONTENT_FADEOUT_DURATION = 150;
    private static final int MAIN_CONTENT_FADEIN_DURATION = 250;

    /**
     * Shared day-name arrays filled by setDaysA: ALL_DAYS and ALL_DAYS_SHORT are indexed by the
     * same day slot, while USED_DAYS and USED_DAYS_SHORT hold only the chosen days, in slot order.
     */
    private static String[] ALL_DAYS_SHORT;
    public static String[] USED_DAYS;
    private static String[] USED_DAYS_SHORT;
    /**
     * Package-private so subclasses can reach it; filled lazily by getActionBarToolbar.
     */
    Toolbar mActionBarToolbar;
    private DrawerLayout mDrawerLayout;
    private ViewGroup mDrawerItemsListContainer;
    private LPreviewUtilsBase.ActionBarDrawerToggleWrapper mDrawerToggle;
    private Handler mHandler;

    private static final TypeEvaluator ARGB_EVALUATOR = new ArgbEvaluator();
    private ObjectAnimator mStatusBarColorAnimator;
    private int mThemedStatusBarColor;
    private int mPrimColor;
    private LPreviewUtilsBase mLPreviewUtils;
    /**
     * Set by the Drive change listeners registered in onConnected, and read there to decide
     * whether to download.
     */
    boolean sync;

    // When set, these components will be shown/hidden in sync with the action bar
    // to implement the "quick recall" effect (the Action Bar and the header views disappear
    // when you scroll down a list, and reappear quickly when you scroll up).
    private final ArrayList<View> mHideableHeaderViews = new ArrayList<>();
    /**
     * Number of weeks in the cycle, parsed from the "weeks_count" string preference with a default
     * of 1; weekTitles and weekT are filled by setWeeksArray.
     */
    public static int weeks = 1;
    public static String[] weekTitles;
    public static TextView weekT;
    // Primary navigation items (springboard activities)
    static final int NAVDRAWER_ITEM_RECENT = 0;
    static final int NAVDRAWER_ITEM_DAY = 1;
    static final int NAVDRAWER_ITEM_WEEK = 2;
    static final int NAVDRAWER_ITEM_TASKS = 3;
    static final int NAVDRAWER_ITEM_EXAMS = 4;
    static final int NAVDRAWER_ITEM_HOLIDAY = 5;

    // Secondary navigation items
    private static final int NAVDRAWER_ITEM_SETTINGS = 6;
    private static final int NAVDRAWER_ITEM_ABOUT = 7;
    private static final int NAVDRAWER_ITEM_SUPPORT = 8;
    private static final int NAVDRAWER_ITEM_DEBUG = 9;
    /**
     * Negative ids never index the resource arrays: INVALID means the activity has no drawer, and
     * both separator ids inflate a divider row with no title or click handler.
     */
    private static final int NAVDRAWER_ITEM_INVALID = -1;
    private static final int NAVDRAWER_ITEM_SEPARATOR = -2;
    private static final int NAVDRAWER_ITEM_SEPARATOR_SPECIAL = -3;

    // titles for navdrawer items (indices must correspond to the above)
    private static final int[] NAVDRAWER_TITLE_RES_ID = new int[]{
            R.string.navdrawer_item_recent,
            R.string.navdrawer_item_day,
            R.string.navdrawer_item_week,
            R.string.navdrawer_item_tasks,
            R.string.navdrawer_item_exams,
            R.string.navdrawer_item_holidays,
            R.string.navdrawer_item_settings,
            R.string.title_about,
            R.string.navdrawer_item_support,
            R.string.navdrawer_item_debug
    };

    /**
     * Icons by item id, parallel to the titles above; Debug reuses the About icon, and
     * makeNavDrawerItem sets an icon only for ids inside this array.
     */
    private static final int[] NAVDRAWER_ICON_RES_ID = new int[]{
            R.drawable.ic_drawer_recent, // Recent
            R.drawable.ic_drawer_day, // Day
            R.drawable.ic_drawer_week, // Week
            R.drawable.ic_drawer_tasks, // Tasks
            R.drawable.ic_drawer_experts, // Exams
            R.drawable.ic_drawer_holiday, // Holidays
            R.drawable.ic_drawer_settings, // Settings
            R.drawable.ic_drawer_about, // About
            R.drawable.ic_drawer_support, // Support
            R.drawable.ic_drawer_about, // Debug

    };
    /**
     * Built in onCreate with the app-folder scope; connected from onStart, the onCreate startup
     * block, connectAcc and the account image, and disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Run once and then cleared in onDrawerClosed, so work can wait until the drawer has finished
     * closing.
     */
    private Runnable mDeferredOnDrawerClosedRunnable;
    /**
     * Paging state shared by all Drive queries: getAppDataStart stores the token of the last
     * result, and the next query built in getAppData or deleteOldAppData starts from it.
     */
    private boolean mHasMore;
    private String mNextPageToken;

    /**
     * RESOLVE_CONNECTION_REQUEST_CODE marks the sign-in resolution started in onConnectionFailed,
     * and onActivityResult reconnects when it returns RESULT_OK; REQUEST_CODE_CREATOR is only
     * logged there on success.
     */
    final int RESOLVE_CONNECTION_REQUEST_CODE = 1;
    final int REQUEST_CODE_CREATOR = 2;
    // nav drawer item ids in row order
    private final ArrayList<Integer> mNavDrawerItems = new ArrayList<>();

    // the nav drawer item views
    private View[] mNavDrawerItemViews = null;

    private final boolean mActionBarAutoHideEnabled = false;
    private boolean mActionBarShown = true;
    /**
     * Static so other classes can update the drawer's schedule name; set in setSchedule.
     */
    public static TextView schedule;

    /**
     * Drive account image in the drawer: tinted grey while the client is disconnected, cleared in
     * onConnected, and used as the target of the sync rotation.
     */
    private ImageView account;
    /**
     * 1-based week of the cycle; computed in setWeeks and read back from preferences in
     * setWeeksArray.
     */
    public static int selectedWeek;
    private static String semStart;
    private static int semStartWeek;
    @SuppressWarnings("FieldCanBeLocal")
    private static int previousYearWeek;
    private static int currentWeek;

    private static Resources resources;

    /**
     * Labels for weeks 1 to 8; setWeeksArray copies the first weeks entries, so a count above 8
     * would run past this array.
     */
    public static final String[] weekNumbers = {"A", "B", "C", "D", "E", "F", "G", "H"};

    /**
     * Replaced by setDaysA with the resource-based array from getAllDays.
     */
    public static String[] ALL_DAYS = Config.ALL_DAYS;


    /**
     * Billing helper. It is created in onCreate while the startup flag is set, or lazily by
     * getIabHelper, and it is disposed and nulled in onDestroy.
     */
    private IabHelper mHelper;

    /**
     * Builds an 8-entry array with an empty slot 0 and day names in slots 1 to 7. Without
     * specialSunday, resource entry 0 goes to slot 1, entry 1 to slot 2, and so on. With
     * specialSunday, entries 1 to 6 go to slots 1 to 6 and entry 0 moves to slot 7. The slot
     * numbers equal the Calendar day constants only in the first layout, and only when the
     * resource lists Sunday first.
     */
    public static String[] getAllDays(Resources res, boolean specialSunday) {
        String[] all = new String[8];
        all[0] = "";
        if (specialSunday) {//put sunday at the end
            for (int i = 1; i < 7; i++) {
                all[i] = res.getStringArray(R.array.all_days)[i];
            }
            all[7] = res.getStringArray(R.array.all_days)[0];
        } else {//sunday=1,monday=2,tuesday=3,...
            for (int i = 1; i < 8; i++) {
                all[i] = res.getStringArray(R.array.all_days)[i - 1];
            }
        }
        return all;
    }
    /**
     * Short names aligned with getAllDays. Without specialSunday the resource array is returned
     * unchanged, so it must already start with a placeholder at index 0. With specialSunday,
     * entries 2 to 7 are copied to slots 1 to 6 and entry 1 goes to slot 7, because setDaysA
     * indexes both arrays with the same slot.
     */
    private static String[] getAllDaysShort(Resources res, boolean specialSunday) {
        String[] all = res.getStringArray(R.array.all_days_short);
        if (specialSunday) {//put sunday at the end
            all = new String[8];
            all[0] = "";
            System.arraycopy(res.getStringArray(R.array.all_days_short), 2, all, 1, 6);
            all[7] = res.getStringArray(R.array.all_days_short)[1];
        }
        return all;
    }

    /**
     * Starts as the Monday-to-Friday Calendar constants; setDaysA replaces it with the sorted
     * ALL_DAYS slots of the chosen days.
     */
    private static int[] USED_DAYS_I = {
            Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY
    };

    /**
     * Computes the current week of the cycle from the semester start preference (day.month.year)
     * and applies the stored week correction, or lets HelpUtils pick the week when auto-selection
     * is on. Results go to the static weeks, currentWeek and selectedWeek. With setArray true it
     * also refreshes the drawer label, which requires activity to be a BaseActivity.
     */
    public static void setWeeks(Activity activity, boolean setArray) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        weeks = Integer.parseInt(sharedPrefs.getString("weeks_count", "1"));

        Calendar currentCalendar = Calendar.getInstance();
        Calendar semCalendar = Calendar.getInstance();

        int current = currentCalendar.get(Calendar.WEEK_OF_YEAR);
        // When no start is stored a fixed default is used; the split below expects three
        // dot-separated numbers, or parseInt throws.
        semStart = sharedPrefs.getString("pref_sem_start", null);
        if (semStart == null) {
            semStart = "07.09.2015";
        }
        String[] sem = semStart.split("\\.");

        // Set the semester start date.
        semCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(sem[0]));
        semCalendar.set(Calendar.MONTH, Integer.parseInt(sem[1]) - 1);
        semCalendar.set(Calendar.YEAR, Integer.parseInt(sem[2]));

        // WEEK_OF_YEAR depends on the default locale's first day of week and minimal days, so the
        // same date can give a different week number in another locale.
        semStartWeek = semCalendar.get(Calendar.WEEK_OF_YEAR);
        if (Integer.parseInt(sem[2]) == currentCalendar.get(Calendar.YEAR)) {//current year equals sem start year
            // The start week is week 1, as in the other branch. Example: current week 40,
            // semester start week 37, weeks 2 gives 4, which the loop reduces to 2.
            currentWeek = current - semStartWeek + 1;
            while (currentWeek > weeks) {
                currentWeek = currentWeek - weeks;
            }
        } else {//semester started in a previous year
            // Counts the weeks from the semester start to year end as 52 minus the start week and
            // reduces that into 1..weeks, then adds one plus the current week and reduces again.
            // Example: start week 50 with weeks 2 gives 2, which stays 2 and becomes 3; in
            // calendar week 3 that gives 6, which is reduced to 2.
            previousYearWeek = 52 - semStartWeek;
            while (previousYearWeek > weeks) {
                previousYearWeek = previousYearWeek - weeks;
            }
            previousYearWeek++;
            currentWeek = previousYearWeek + current;
            while (currentWeek > weeks) {
                currentWeek = currentWeek - weeks;
            }

        }
        // If currentWeek is outside 1..weeks, for example zero or negative before the semester
        // start in the same year, selectedWeek keeps its previous static value.
        int correction = PrefUtils.getChosenWeekCorrection(activity);
        if (currentWeek > 0 && currentWeek <= weeks) {
            selectedWeek = currentWeek + correction;
        }
        // Auto-selection applies only to cycles of two or more weeks, and only a positive result
        // from getNewCurrentWeek is used.
        if (weeks > 1) {
            if (PrefUtils.autoSetCurrentWeek(activity)) {
                int newSelected = HelpUtils.getNewCurrentWeek(activity, currentWeek, weeks);
                if (newSelected > 0) {
                    // The correction is stored as a difference, so later calls keep following
                    // the auto-chosen week as the calendar week advances. The result equals
                    // newSelected. Stored even when newSelected equals currentWeek, so an
                    // older correction does not stay.
                    PrefUtils.setChosenWeekCorrection(activity, newSelected - currentWeek);
                    selectedWeek = currentWeek + (newSelected - currentWeek);
                    PrefUtils.setChosenWeek(activity,selectedWeek);
                    if (setArray) {
                        ((BaseActivity) activity).setWeeksArray();
                    }
                    Log.e("BASE-setWeek", selectedWeek + "");
                }
            }
        }

        // Wraps a week above weeks back into range, and a zero remainder becomes the last week.
        // Example with weeks 3: 5 becomes 2, 6 becomes 3, and 3 stays 3. weeks must be at least 1
        // here, because a modulo by zero throws ArithmeticException.
        if (selectedWeek > weeks) {
            selectedWeek = selectedWeek % weeks;
            if (selectedWeek == 0) {
                selectedWeek = weeks;
            }
        }

    }

    /**
     * Loads the "selected_days" set, falling back to the default_days resource when there is no
     * set or it is empty. orderDays puts the names in slot order, then setDaysA maps them to slots
     * and stores them.
     */
    public static void setDays(Activity activity) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        Set<String> days = sharedPrefs.getStringSet("selected_days", null);
        if(days!=null) {
            setDaysA((days.size() > 0) ? orderDays(days, getAllDays(activity.getResources(),PrefUtils.specialSUN(activity))) : activity.getResources().getStringArray(R.array.default_days)
                    , getAllDays(activity.getResources(),PrefUtils.specialSUN(activity)), getAllDaysShort(activity.getResources(),PrefUtils.specialSUN(activity)),activity);
        }else{
            setDaysA(activity.getResources().getStringArray(R.array.default_days),getAllDays(activity.getResources(),PrefUtils.specialSUN(activity)), getAllDaysShort(activity.getResources(),PrefUtils.specialSUN(activity)),activity);
        }
    }

    /**
     * Keeps each entry of all that is in the set, so the output follows the order of all. The
     * array is sized to the set, so a stored name missing from all leaves a null at the end.
     * setDaysA finds no index for that null and falls back to the default days.
     */
    private static String[] orderDays(Set<String> set, String[] all) {
        Object[] toOrder = set.toArray();
        ArrayList<String> ret = new ArrayList<>();
        ArrayList<String> used = new ArrayList<>();
        for (Object o : toOrder) {
            used.add((String) o);
        }

        for (int i = 0; i < all.length; i++) {
            if (used.contains(all[i])) {
                ret.add(all[i]);
            }
        }
        return ret.toArray(new String[toOrder.length]);
    }

    /**
     * Replaces the static day arrays. Each chosen name is looked up in allDays to get its slot,
     * the slots are sorted, and names and short names are rebuilt in that order. Example: names
     * found at slots 6 and 2 sort to 2, 6, so USED_DAYS lists the slot-2 name first.
     */
    private static void setDaysA(Object[] days, String[] allDays, String[] allShort, Activity activity) {
        ALL_DAYS = allDays;
        ALL_DAYS_SHORT = allShort;
        String[] newUsedDays = new String[days.length];
        int[] newUsedDaysI = new int[days.length];
        String[] newUsedDaysS = new String[days.length];
        for (int i = 0; i < days.length; i++) {
            newUsedDays[i] = (String) days[i];
        }
        for (int i = 0; i < newUsedDays.length; i++) {
            int index = Arrays.asList(ALL_DAYS).indexOf(newUsedDays[i]);
            // A name that is not found (index -1) restarts with the default_days resource and
            // discards the partial result; the return keeps this call from going on with it.
            if (index < 0 || index > 7) {
                setDaysA(activity.getResources().getStringArray(R.array.default_days)
                        , getAllDays(activity.getResources(),PrefUtils.specialSUN(activity)),
                        getAllDaysShort(activity.getResources(),PrefUtils.specialSUN(activity)),activity);
                return;
            } else {
                newUsedDaysI[i] = index;
            }
        }
        // Sorting the slot numbers puts the days in week order whatever the input order was.
        Arrays.sort(newUsedDaysI);
        for (int i = 0; i < newUsedDaysI.length; i++) {
            newUsedDays[i] = ALL_DAYS[newUsedDaysI[i]];
        }
        for (int i = 0; i < newUsedDaysI.length; i++) {
            newUsedDaysS[i] =  ALL_DAYS_SHORT[newUsedDaysI[i]];
        }
        USED_DAYS = newUsedDays;
        USED_DAYS_I = newUsedDaysI;
        USED_DAYS_SHORT = newUsedDaysS;

        // The arrays are also written to the database, where getDA and getDAI read them back.
        DatabaseHelper dbh = new DatabaseHelper(activity);
        dbh.createDays(USED_DAYS,USED_DAYS_SHORT,USED_DAYS_I);
        dbh.close();
    }

    /**
     * Reads day names back from the database written by setDaysA; the key "used_days_short"
     * selects the short names, and any other key selects the full names.
     */
    public static String[] getDA(String key, Activity activity) {
        String[] ret;
        DatabaseHelper dbh = new DatabaseHelper(activity);
        if (key.equals("used_days_short")) {
            ret = dbh.getDayString(false);
        } else {
            ret = dbh.getDayString(true);
        }
        dbh.close();
        return ret;
    }

    /**
     * The key is not consulted; the slot numbers always come from getDayInt.
     */
    public static int[] getDAI(String key, Activity activity) {
        DatabaseHelper dbh = new DatabaseHelper(activity);
        int[] ret = dbh.getDayInt();
        dbh.close();
        return ret;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The request code names the action to resume once the permission is granted: 0 and 1 open
        // the calendar dialog with different arguments, 2 imports and 3 exports the database. A
        // denial does nothing.
        switch (requestCode) {
            case 0: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SettingsActivity.SettingsFragment.showCalendarDialog(this, 5);
                }
                break;
            }
            case 1: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SettingsActivity.SettingsFragment.showCalendarDialog(this, 7);
                }
                break;
            }
            case 2: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DatabaseHelper dbh = new DatabaseHelper(this);
                    dbh.importDatabase(this);
                }
                break;

            }case 3: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DatabaseHelper dbh = new DatabaseHelper(this);
                    dbh.exportDatabase(this);
                }
                break;

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefUtils.init(this);
        resources = getResources();
        // finish() does not end this method, so the rest of onCreate still runs for this instance
        // before it closes.
        if (!PrefUtils.isTosAccepted(this)) {
            Intent intent = new Intent(this, IntroScreenActivity.class);
            startActivity(intent);
            finish();
        }
        // The theme is set here, before a subclass inflates its layout, so views use the chosen
        // primary and secondary colors; the status bar and drawer colors below are read back from
        // this theme.
        setTheme(PrefUtils.getThemeFromColor(PrefUtils.getPrimColor(this)));
        getTheme().applyStyle(PrefUtils.getThemeSecFromColor(PrefUtils.getSecColor(this)),true);

        // Assembles the string handed to IabHelper from fixed pieces and hex numbers in a fixed
        // order.
        String base64EncodedPublicKey = getStringEPK(1)+Integer.toHexString(61354).toUpperCase()
                +getStringEPK(2)+Integer.toHexString(104)+getStringEPK(3)
                +Integer.toHexString(170).toUpperCase()+ getStringEPK(5)+"95"+getStringEPK(4);

        mHandler = new Handler();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        // Paired with the unregister call in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mLPreviewUtils = LPreviewUtils.getInstance(this);

        // resolveAttribute with resolveRefs true leaves the final color in data. colorPrimaryDark
        // feeds the status bar, drawer and optional navigation bar; colorPrimary feeds the
        // selected drawer item.
        TypedValue darkColorValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(R.attr.colorPrimaryDark, darkColorValue, true);
        mThemedStatusBarColor = darkColorValue.data;
        TypedValue primColorValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorPrimary, primColorValue, true);
        mPrimColor = primColorValue.data;

        // setNavigationBarColor exists only from API 21, hence the version check.
        if(PrefUtils.getPrefColoredNav(this)&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            getWindow().setNavigationBarColor(mThemedStatusBarColor);
        }

        // Built on every create, but connected only when the Google API preference is on.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();

        // Startup work runs only while this static flag is set. onConnected and onConnectionFailed
        // clear it, so activities created later skip the block until something sets the flag
        // again.
        if(SimpleScheduleTest.started) {
            mHelper = new IabHelper(this, base64EncodedPublicKey);

            IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
                    new IabHelper.OnConsumeFinishedListener() {
                        public void onConsumeFinished(Purchase purchase, IabResult result) {

                        }
                    };

            // Once billing setup succeeds, each owned support purchase named "simple_schedule"
            // plus an id is consumed so the item can be bought again; the consume listener ignores
            // the result.
            IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {
                    if (mHelper != null) {
                        for (String id : HelpUtils.SupportDialog.ids) {
                            Purchase purchase = inventory.getPurchase("simple_schedule" + id);
                            if (purchase != null) {
                                mHelper.consumeAsync(inventory.getPurchase("simple_schedule" + id), mConsumeFinishedListener);
                            }
                        }
                    }
                }
            };
            if (mHelper != null) {
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            // Oh noes, there was a problem.
                            Log.d("BaseAct",
                                    "Problem setting up In-app Billing: " + result);
                        } else {
                            mHelper.queryInventoryAsync(mGotInventoryListener);
                        }
                    }
                });
            }


            // The terms are checked again here because the redirect above does not stop this
            // method.
            if (PrefUtils.isTosAccepted(this) && PrefUtils.isUsingGoogleAPI(this)) {
                mGoogleApiClient.connect();
                Log.e("Base", "onstarted connect");
            }
            // Time slot values and titles are stored as unordered sets, so they are sorted before
            // going into the static fields of Settings2.SettingsFragment2.
            ArrayList<String> timeValues = new ArrayList<>(prefs.getStringSet("pref_time_v", new HashSet<String>()));
            Settings2.SettingsFragment2.titles = Settings2.sortTitle(new ArrayList<>(prefs.getStringSet("pref_time_t", new HashSet<String>())));
            Settings2.SettingsFragment2.times = Settings2.sortTime(timeValues, this);
            // setArray is false because the drawer views do not exist yet during onCreate;
            // setupNavDrawer calls setWeeksArray later.
            setWeeks(this, false);

            DatabaseHelper dbh = new DatabaseHelper(this);
            // The events flag is refreshed first because the notification and mute setup below
            // read it back through PrefUtils.hasEvents.
            PrefUtils.setHasEvents(this, dbh.hasEvents());
            if(PrefUtils.hasEvents(this)){
                Event cur = dbh.getCurrentEvent();
                if(PrefUtils.showNotification(this)){
                    NotificationPublisher.setUpNotification(this,cur,dbh.getAllTasksByName(false,cur.getName()));
                }
                if(PrefUtils.autoMute(this)){
                    AlarmHelper.createMute(this,cur);
                }
            }
            dbh.close();

            // whichActivity is a numeric string: 2, 3 and 4 open the day, week or task screen on
            // top of this one, any other number stays here, and a non-numeric value throws.
            switch (Integer.parseInt(PrefUtils.whichActivity(this))) {
                case 2:
                    startActivity(new Intent(this, DayViewActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(this, WeekActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(this, TaskViewActivity.class));
                    break;
            }
            HelpUtils.updateWidget(this);
            HelpUtils.updateWidgetT(this);
            final String appVersion = HelpUtils.getVersionName(this);
            // The changelog is skipped on the first run, before the welcome is done, and shown
            // once after an update, because the stored version name is then replaced.
            if (PrefUtils.isWelcomeDone(this) && !PrefUtils.getPrefAppVersion(this).equals(appVersion)) {//show change log and set version name
                HelpUtils.showChangelog(this);
                PrefUtils.setPrefAppVersion(this, appVersion);
            }

            if(mGoogleApiClient.isConnected()){
                mGoogleApiClient.registerConnectionCallbacks(this);
            }
        }
    }

    /**
     * Returns one fixed piece of the key string for parts 1 to 5; any other part yields an empty
     * string.
     */
    private String getStringEPK(int part){
        String s = "";
        switch(part){
            case 1: s = ("MIIBIjANBgkqhkiG9w0BAQ");break;
            case 2: s = ("OCAQ8AMIIBCgKCAQEAjF21jfNKowMb43Cq5kX9pabA1wBEOpzDVddhKrcwfupUaRe17iTJYfS1Nn31L9bhliiqzAWs/5W1Cy");break;
            case 3: s = ("FkHAQ5hmq37I09447ulLMsVsbvGf/JvcjJs8GQAh/tMPjKgqsfsw0cD/40NjoRh04FfRuChveN9KefFaZLvXy2BSk2kRVLcqBkvo");break;
            case 4: s = ("mJakKYXSQz3lcxIuB+3fPnpG70Nvfqft3gxx4JDjSZ1iJIC7FYKqJeFQwDIqwIDAQAB");break;
            case 5: s = ("yi7mOoGAhnBK8j8MYaz0df0l8QNfoqzfYTb7jSusSTqvkEsPNDTFIt7Gt9oV9YcUj75k1rn97DWZVP9qjxJjkbyhyDjVFG2Kg");break;
        }
        return s;
    }




    /**
     * Connects only when the user has chosen to use the Google API; called after a suspension and
     * after a successful sign-in resolution.
     */
    protected void connectAcc(){
        if (PrefUtils.isUsingGoogleAPI(this)) {
            mGoogleApiClient.connect();
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Called whenever the API client is connected.
        PrefUtils.setUsesGoogleAPI(this, true);
        Log.e("BASE_LOGIN", "onConnected");
        // Clearing the grey tint marks the account as connected in the drawer; account is null
        // when this activity has no drawer.
        if (account != null) {
            account.clearColorFilter();
        }
        if(SimpleScheduleTest.started) {
            // Each stored Drive id gets a listener that only sets sync. sync is read right after
            // registering, so only a change already recorded by an earlier listener triggers a
            // download here. With no stored ids the data is downloaded at once, and
            // getAppDataStart then stores the ids.
            Set<String> ids = PrefUtils.getDriveIds(this);
            if (ids != null && ids.size() > 0) {
                for (String id : ids) {
                    DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, DriveId.decodeFromString(id));
                    file.addChangeListener(mGoogleApiClient, new ChangeListener() {
                        @Override
                        public void onChange(ChangeEvent changeEvent) {
                            sync = true;
                        }
                    });
                }
                if (sync) {
                    getAppData();
                    sync = false;
                }
            } else {
                getAppData();
            }
        }
        // Cleared after every connection, so the listener setup above and the startup block in
        // onCreate do not repeat until the flag is set again.
        SimpleScheduleTest.started = false;
    }

    /**
     * Stops the rotation started by AnimationHelper.syncRotateStart; safe to call when there is no
     * drawer image.
     */
    public void cancleSyncRotate() {
        if (account != null) {
            account.clearAnimation();
        }

    }

    /**
     * Uploads each schedule as its name plus ".xml" to the app folder. A new contents object is
     * requested per schedule, and dbh.getDatabase writes that schedule into its output stream. The
     * file is created only if the client is still connected when the callback runs.
     */
    public void storeData() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            final DriveFolder folder = Drive.DriveApi.getAppFolder(mGoogleApiClient);
            final BaseActivity activity = this;
            final DatabaseHelper dbh = new DatabaseHelper(this);
            String[] s = PrefUtils.getSchedules(this);
            for (final String dbName : s) {
                final String name = dbName+".xml";
                Drive.DriveApi.newDriveContents(mGoogleApiClient)
                        .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
                            @Override
                            public void onResult(DriveApi.DriveContentsResult result) {
                                if (!result.getStatus().isSuccess()) {
                                    Log.i("DRIVE", "Failed to create new contents.");
                                    return;
                                } else {
                                    OutputStream outputStream = result.getDriveContents().getOutputStream();
                                    dbh.getDatabase(activity,name,outputStream);

                                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                                            .setMimeType("text/xml")
                                            .setTitle(name).build();
                                    if(mGoogleApiClient.isConnected()) {
                                        folder.createFile(mGoogleApiClient, metadataChangeSet, result.getDriveContents());
                                    }
                                }
                            }
                        });
            }
            // Runs as soon as the requests are posted, before their callbacks finish.
            cancleSyncRotate();
        }
    }

    /**
     * Queries each schedule's file by title and hands the query to getAppDataDelete, which deletes
     * every match.
     */
    private void deleteOldAppData() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            for(String s : PrefUtils.getSchedules(this)) {
                Query query = new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.TITLE, s +".xml"))
                        .setPageToken(mNextPageToken)
                        .build();
                getAppDataDelete(query);
            }
        }
    }

    /**
     * Downloads each schedule through one title query per schedule, all starting from the shared
     * page token. The rotation starts here, and cancleSyncRotate is called right after the queries
     * are posted.
     */
    private void getAppData() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mHasMore = true;
            AnimationHelper.syncRotateStart(account,this);
            for(String s : PrefUtils.getSchedules(this)) {
                Query query = new Query.Builder()
                        .addFilter(Filters.eq(SearchableField.TITLE, s + ".xml"))
                        .setPageToken(mNextPageToken)
                        .build();
                getAppDataStart(query);
            }
            cancleSyncRotate();
        }
    }

    /**
     * Handles one query. The first match is taken and its id stored so onConnected can listen for
     * changes, then it is opened read-only and its stream is passed to dbh.setDatabase. An empty
     * result makes buffer.get(0) throw, which lands in the catch below.
     */
    private void getAppDataStart(Query query){
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {

            final DatabaseHelper dbh = new DatabaseHelper(this);
            final DriveFolder folder = Drive.DriveApi.getAppFolder(mGoogleApiClient);
            final BaseActivity activity = this;
            folder.queryChildren(mGoogleApiClient, query)
                    .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                        @Override
                        public void onResult(DriveApi.MetadataBufferResult result) {
                            if (!result.getStatus().isSuccess()) {
                                Log.e("DRIVE", "Problem while retrieving files");
                            } else {
                                try {
                                    MetadataBuffer buffer = result.getMetadataBuffer();

                                    DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, buffer.get(0).getDriveId());
                                    PrefUtils.storeDriveId(activity, file.getDriveId().toString());
                                    file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null)
                                            .setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {

                                                @Override
                                                public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
                                                    if (!driveContentsResult.getStatus().isSuccess()) {
                                                        return;
                                                    } else {
                                                        DriveContents contents = driveContentsResult.getDriveContents();
                                                        dbh.setDatabase(activity, contents.getInputStream());
                                                    }
                                                }

                                            });


                                    // The token of this page becomes the start of the next query,
                                    // and mHasMore stays true while more pages exist; the buffer
                                    // is released only after the file has been taken from it.
                                    mNextPageToken = buffer.getNextPageToken();
                                    mHasMore = mNextPageToken != null;
                                    buffer.release();
                                    Log.e("DRIVE", "nextPageToken " + mHasMore);
                                } catch (Exception e) {
                                    try{

                                        // Writes only the stack frames, not the message, to
                                        // "bugreportSimple" in external storage, replacing earlier
                                        // content; failures here are printed and ignored.
                                        String stacktrace = Arrays.toString(e.getStackTrace());
                                        File myFile = new File(Environment.getExternalStorageDirectory()+"/bugreportSimple");
                                        myFile.createNewFile();
                                        FileOutputStream fOut = new FileOutputStream(myFile);
                                        BufferedOutputStream bos = new BufferedOutputStream(fOut);
                                        bos.write(stacktrace.getBytes());
                                        Log.e("LOG", "WRITE BUGREPORT");
                                        bos.flush();
                                        bos.close();
                                    }catch (Exception o){
                                        o.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Deletes every file the query matches, then releases the buffer; exceptions are printed and
     * ignored.
     */
    private void getAppDataDelete(Query query){
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            final DriveFolder folder = Drive.DriveApi.getAppFolder(mGoogleApiClient);
            folder.queryChildren(mGoogleApiClient, query)
                    .setResultCallback(new ResultCallback<DriveApi.MetadataBufferResult>() {
                        @Override
                        public void onResult(DriveApi.MetadataBufferResult result) {
                            if (!result.getStatus().isSuccess()) {
                                Log.e("DRIVE", "Problem while retrieving files");
                            } else {
                                try {
                                    MetadataBuffer buffer = result.getMetadataBuffer();

                                    Iterator<Metadata> iter = buffer.iterator();
                                    while (iter.hasNext()) {
                                        DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, iter.next().getDriveId());

                                        file.delete(mGoogleApiClient);

                                    }
                                    buffer.release();
                                    Log.e("DRIVE", "nextPageToken " + mHasMore);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Tries to reconnect through connectAcc, which does nothing once the user has turned the
     * Google API off.
     */
    @Override
    public void onConnectionSuspended(int i) {
        connectAcc();
    }


    /**
     * Returns the billing helper, creating it and starting setup on first use. Setup is
     * asynchronous, so the helper may not be ready when this returns, and a setup failure is only
     * logged.
     */
    public IabHelper getIabHelper(){

        String base64EncodedPublicKey = getStringEPK(1)+Integer.toHexString(61354)+getStringEPK(2)+Integer.toHexString(1679)
                +getStringEPK(3)+Integer.toHexString(170)+ getStringEPK(5)+"95"+getStringEPK(4);
        if(mHelper==null){
            mHelper = new IabHelper(this, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        Log.d("BaseAct", "Problem setting up In-app Billing: " + result);
                    }
                }
            });
        }
        return mHelper;
    }
    /**
     * Connects each time the activity becomes visible, as long as the Google API preference is on.
     */
    @Override protected void onStart() {
        if (PrefUtils.isUsingGoogleAPI(this)) {
            mGoogleApiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Called whenever the API client fails to connect.
        Log.e("BASE_LOGIN", "what theee");
        // A failure turns the preference off, so onStart and connectAcc stop connecting until a
        // connection started from the account image succeeds.
        SimpleScheduleTest.started = false;
        PrefUtils.setUsesGoogleAPI(this, false);

        // Without a resolution the Play services error dialog is shown. With one, the sign-in flow
        // starts and its result reaches onActivityResult under RESOLVE_CONNECTION_REQUEST_CODE; a
        // failure to send that intent is ignored.
        if (!connectionResult.hasResolution()) {
            // show the localized error dialog.
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
            return;
        }
        try {
            connectionResult.startResolutionForResult(this, RESOLVE_CONNECTION_REQUEST_CODE);
        } catch (IntentSender.SendIntentException e) {

        }
    }


    /**
     * Returns the navigation drawer item that corresponds to this Activity. Subclasses
     * of BaseActivity override this to indicate what nav drawer item corresponds to them
     * Return NAVDRAWER_ITEM_INVALID to mean that this Activity should not have a Nav Drawer.
     */
    int getSelfNavDrawerItem() {
        return NAVDRAWER_ITEM_INVALID;
    }

    /**
     * Activities without a drawer layout return at once. When getSelfNavDrawerItem is
     * NAVDRAWER_ITEM_INVALID, the drawer view is removed and mDrawerLayout is nulled, so
     * isNavDrawerOpen returns false. Otherwise it fills the week label, schedule name, items,
     * account image and cover image.
     */
    private void setupNavDrawer() {
        int selfItem = getSelfNavDrawerItem();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout == null) {
            return;
        }
        if(PrefUtils.darkTheme(this)){
            mDrawerLayout.findViewById(R.id.navdrawer).setBackgroundColor(getResources().getColor(R.color.background_material_dark));
        }
        mDrawerLayout.setStatusBarBackgroundColor(mThemedStatusBarColor);
        View navDrawer = mDrawerLayout.findViewById(R.id.navdrawer);

        if (selfItem == NAVDRAWER_ITEM_INVALID) {
            // do not show a nav drawer
            if (navDrawer != null) {
                ((ViewGroup) navDrawer.getParent()).removeView(navDrawer);
            }
            mDrawerLayout = null;
            return;
        }

        // setWeeksArray and setSchedule look up views inside mDrawerLayout, so they must come
        // after the checks above.
        setWeeksArray();
        setSchedule();
        if (mActionBarToolbar != null) {
            mActionBarToolbar.setNavigationIcon(R.drawable.ic_drawer);
            mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            });
        }


        // Every drawer event is forwarded to the hooks onNavDrawerStateChanged and
        // onNavDrawerSlide, which subclasses can override; a deferred runnable runs once the
        // drawer has closed.
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                if (mDeferredOnDrawerClosedRunnable != null) {
                    mDeferredOnDrawerClosedRunnable.run();
                    mDeferredOnDrawerClosedRunnable = null;
                }
                onNavDrawerStateChanged(false, false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                onNavDrawerStateChanged(true, false);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                onNavDrawerStateChanged(isNavDrawerOpen(), newState != DrawerLayout.STATE_IDLE);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                onNavDrawerSlide(slideOffset);
            }
        });

        populateNavDrawer();
        // navDrawer is used without a null check, so any layout with a drawer_layout must also
        // contain navdrawer with a profile_image.
        account = (ImageView) navDrawer.findViewById(R.id.profile_image);
        if (!mGoogleApiClient.isConnected()) {
            account.setColorFilter(Color.parseColor("#474747"), PorterDuff.Mode.MULTIPLY);
        }

        final BaseActivity activity = this;
        account.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When connected, the dialog offers three actions by position: 0 downloads, 1
                // uploads, and 2 signs out by greying the image, clearing the default account and
                // disconnecting. When not connected, a tap starts a connection.
                if(mGoogleApiClient.isConnected()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setItems(getResources().getStringArray(R.array.drive_options), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which){
                                case 0:
                                    getAppData();
                                    break;
                                case 1:
                                    storeData();
                                    break;
                                case 2:
                                    account.setColorFilter(Color.parseColor("#474747"), PorterDuff.Mode.MULTIPLY);
                                    mGoogleApiClient.clearDefaultAccountAndReconnect();
                                    mGoogleApiClient.disconnect();
                                    break;
                            }
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                }else{
                    mGoogleApiClient.connect();
                }
            }
        });
        // The cover image comes from the current event's resource index into
        // PickImgDialogFrag.getRes(); an index of 0 or below keeps the layout's image.
        if(PrefUtils.showDrawerImg(this)){
            DatabaseHelper dbh = new DatabaseHelper(this);
            Event current = dbh.getCurrentEvent();
            Log.e("BASE",current.toString());
            int res = current.getRes();
            if (res > 0) {
                ((ImageView) navDrawer.findViewById(R.id.cover_image)).setImageResource(PickImgDialogFrag.getRes()[res]);
            }
            dbh.close();
        }
        // On the first run the drawer opens once and the welcome is marked done, which also
        // enables the changelog check in onCreate.
        if (!PrefUtils.isWelcomeDone(this)) {
            PrefUtils.markWelcomeDone(this);
            Settings2.first = true;
            mDrawerLayout.openDrawer(Gravity.START);
        }

    }

    /**
     * Shows the current schedule name in the drawer header; tapping it opens the schedule picker,
     * and the plus image opens the add-schedule dialog. mDrawerLayout must already be set.
     */
    public void setSchedule(){
        schedule = (TextView) mDrawerLayout.findViewById(R.id.NDappName);
        schedule.setText(PrefUtils.getPrefCurrentSchedule(this));
        final BaseActivity activity = this;
        schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpUtils.showSchedDialog(activity);
            }
        });
        ImageView add = (ImageView) mDrawerLayout.findViewById(R.id.add_schedule_base);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpUtils.showAddSchedDialog(activity);
            }
        });
    }

    /**
     * Rebuilds the stored schedule list without scheduleName: the "pref_schedule" entry is
     * removed, then each other non-blank name is passed to PrefUtils.setPrefSchedule. Does nothing
     * when no list is stored.
     */
    public static void removeSchedule(Context context,String scheduleName){
        String[] scheds = PrefUtils.getSchedulesWOS(context);
        if(scheds!=null) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor e = sp.edit();
            e.remove("pref_schedule").apply();
            for (String sched : scheds) {
                if (!sched.equals(scheduleName)) {
                    if (!sched.equals("") && !sched.equals(" ")) {
                        // appended, so every other schedule stays in the list
                        PrefUtils.setPrefSchedule(context, sched);
                    }
                }
            }
            e.apply();
        }
    }

    /**
     * Reads the week count and chosen week from preferences. With fewer than two weeks the week
     * label is hidden and the schedule name shown. Otherwise the label shows the letter for
     * selectedWeek, which must be between 1 and weeks, and a tap opens PickFromArrayDialogFrag
     * with "which" set to 2.
     */
    public void setWeeksArray(){
        weeks = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("weeks_count", "1"));
        selectedWeek = PrefUtils.getChosenWeek(this);
        if(mDrawerLayout == null){
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        }
        if(weeks<2){
            mDrawerLayout.findViewById(R.id.NDappName).setVisibility(View.VISIBLE);
            mDrawerLayout.findViewById(R.id.weekT).setVisibility(View.INVISIBLE);
        }else {
            String[] spinnerS = new String[weeks];
            for (int i = 0; i < weeks; i++) {
                spinnerS[i] = weekNumbers[i];
            }
            weekTitles = spinnerS;
                weekT  = (TextView) mDrawerLayout.findViewById(R.id.weekT);
                weekT.setText(spinnerS[selectedWeek-1]);
                final PickFromArrayDialogFrag dia =  new PickFromArrayDialogFrag();
                weekT.setVisibility(View.VISIBLE);
                weekT.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle args = new Bundle();
                        args.putInt("which",2);
                        args.putString("tag",getResources().getString(R.string.week_to_show));
                        dia.setArguments(args);
                        dia.show(getFragmentManager(),"DIA1");
                    }
                });
            // The picker changes the label text; any change closes the dialog and calls
            // weekChanged so the subclass can react to the new week.
            weekT.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    dia.dismiss();
                    weekChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
        }
    }

    /**
     * Finds the toolbar right after inflation, so it is the support action bar as soon as a layout
     * is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        getActionBarToolbar();

    }

    /**
     * Empty hooks called from the drawer listener; subclasses override them to react to the drawer
     * opening, closing or sliding.
     */
    void onNavDrawerStateChanged(boolean isOpen, boolean isAnimating) {
    }

    void onNavDrawerSlide(float offset) {
    }

    /**
     * False when the activity has no drawer, because setupNavDrawer nulls mDrawerLayout in that
     * case.
     */
    boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    /**
     * Fixed drawer order: six primary items, a separator, then Support, Settings and About.
     */
    private void populateNavDrawer() {
        mNavDrawerItems.clear();
        mNavDrawerItems.add(NAVDRAWER_ITEM_RECENT);
        mNavDrawerItems.add(NAVDRAWER_ITEM_DAY);
        mNavDrawerItems.add(NAVDRAWER_ITEM_WEEK);
        mNavDrawerItems.add(NAVDRAWER_ITEM_TASKS);
        mNavDrawerItems.add(NAVDRAWER_ITEM_EXAMS);
        mNavDrawerItems.add(NAVDRAWER_ITEM_HOLIDAY);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SEPARATOR);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SUPPORT);
        mNavDrawerItems.add(NAVDRAWER_ITEM_SETTINGS);
        mNavDrawerItems.add(NAVDRAWER_ITEM_ABOUT);

        createNavDrawerItems();
    }

    /**
     * Finds the toolbar on the first call and installs it as the support action bar with the
     * header elevation; returns null if the layout has none.
     */
    Toolbar getActionBarToolbar() {
        if (mActionBarToolbar == null) {
            mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
            if (mActionBarToolbar != null) {
                mActionBarToolbar.showOverflowMenu();
                setSupportActionBar(mActionBarToolbar);
                ViewCompat.setElevation(mActionBarToolbar, getResources().getDimension(R.dimen.headerbar_elevation));
            }
        }
        return mActionBarToolbar;
    }

    private void createNavDrawerItems() {
        mDrawerItemsListContainer = (ViewGroup) findViewById(R.id.navdrawer_items_list);
        if (mDrawerItemsListContainer == null) {
            return;
        }

        // One view is inflated per id in the same order, so mNavDrawerItemViews[i] belongs to
        // mNavDrawerItems.get(i), which setSelectedNavDrawerItem depends on.
        mNavDrawerItemViews = new View[mNavDrawerItems.size()];
        mDrawerItemsListContainer.removeAllViews();
        int i = 0;
        for (int itemId : mNavDrawerItems) {
            mNavDrawerItemViews[i] = makeNavDrawerItem(itemId, mDrawerItemsListContainer);
            mDrawerItemsListContainer.addView(mNavDrawerItemViews[i]);
            ++i;
        }
    }

    /**
     * Recolors every row, highlighting only the one whose id equals itemId.
     */
    private void setSelectedNavDrawerItem(int itemId) {
        if (mNavDrawerItemViews != null) {
            for (int i = 0; i < mNavDrawerItemViews.length; i++) {
                if (i < mNavDrawerItems.size()) {
                    int thisItemId = mNavDrawerItems.get(i);
                    formatNavDrawerItem(mNavDrawerItemViews[i], thisItemId, itemId == thisItemId);
                }
            }
        }
    }

    /**
     * Required by the listener interface registered in onCreate; changes are not acted on here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
    }

    /**
     * Runs after the subclass's onCreate has set the layout, so the drawer views exist; the main
     * content starts transparent and fades in.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setupNavDrawer();
        View mainContent = findViewById(R.id.main_content);
        if (mainContent != null) {
            mainContent.setAlpha(0);
            mainContent.animate().alpha(1).setDuration(MAIN_CONTENT_FADEIN_DURATION);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The drawer toggle gets the first chance at the item. Otherwise the create-event,
     * create-holiday and settings items start their screens, and any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (mDrawerToggle == null || !mDrawerToggle.onOptionsItemSelected(item)) {
            switch (id) {
                case R.id.menu_create_event1:
                    startActivity(new Intent(this, CreateEventActivity.class));
                    break;
                case R.id.menu_create_holiday:
                    startActivity(new Intent(this, CreateHolidayActivity.class));
                    break;
                case R.id.action_settings:
                    startActivity(new Intent(this, SettingsActivity.class));
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }

    /**
     * Primary screens replace this one by finishing after the start. About and Support open
     * dialogs, while Settings and Debug open on top of the current screen.
     */
    private void goToNavDrawerItem(int item) {
        switch (item) {
            case NAVDRAWER_ITEM_DAY:
                startActivity(new Intent(this, DayViewActivity.class));
                finish();
                break;
            case NAVDRAWER_ITEM_ABOUT:
                HelpUtils.showAbout(this);
                break;
            case NAVDRAWER_ITEM_WEEK:
                startActivity(new Intent(this, WeekActivity.class));
                finish();
                break;
            case NAVDRAWER_ITEM_TASKS:
                startActivity(new Intent(this, TaskViewActivity.class));
                finish();
                break;
            case NAVDRAWER_ITEM_RECENT:
                startActivity(new Intent(this, RecentActivity.class));
                finish();
                break;
            case NAVDRAWER_ITEM_SUPPORT:
                HelpUtils.showSupportDialog(this);
                break;
            case NAVDRAWER_ITEM_EXAMS:
                startActivity(new Intent(this, ExamActivity.class));
                finish();
                break;
            case NAVDRAWER_ITEM_HOLIDAY:
                startActivity(new Intent(this, HolidayActivity.class));
                finish();
                break;
            case NAVDRAWER_ITEM_DEBUG:
                startActivity(new Intent(this, IntroScreenActivity.class));
                break;
            case NAVDRAWER_ITEM_SETTINGS:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }

    /**
     * Tapping the current screen's item only closes the drawer. Settings, About and Support act at
     * once. Other items are launched after NAVDRAWER_LAUNCH_DELAY while the row is highlighted and
     * the main content fades out, so the close and fade can play first.
     */
    private void onNavDrawerItemClicked(final int itemId) {
        if (itemId == getSelfNavDrawerItem()) {
            mDrawerLayout.closeDrawer(Gravity.START);
            return;
        }

        if (isSpecialItem(itemId)) {
            goToNavDrawerItem(itemId);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goToNavDrawerItem(itemId);
                }
            }, NAVDRAWER_LAUNCH_DELAY);

            setSelectedNavDrawerItem(itemId);
            View mainContent = findViewById(R.id.main_content);
            if (mainContent != null) {
                mainContent.animate().alpha(0).setDuration(MAIN_CONTENT_FADEOUT_DURATION);
            }
        }
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * 250 ms, longer than the 150 ms content fade-out, so the fade ends before the next screen
     * starts.
     */
    private static final int NAVDRAWER_LAUNCH_DELAY = 250;

    /**
     * Copies the intent's data Uri under "_uri" and all extras into a new Bundle; a null intent
     * yields an empty Bundle, and fragmentArgumentsToIntent reverses the mapping.
     */
    static Bundle intentToFragmentArguments(Intent intent) {
        Bundle arguments = new Bundle();
        if (intent == null) {
            return arguments;
        }

        final Uri data = intent.getData();
        if (data != null) {
            arguments.putParcelable("_uri", data);
        }

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            arguments.putAll(intent.getExtras());
        }

        return arguments;
    }

    /**
     * Puts "_uri" back as the intent data and the other entries as extras, then drops "_uri" from
     * the extras; null arguments give an empty Intent.
     */
    public static Intent fragmentArgumentsToIntent(Bundle arguments) {
        Intent intent = new Intent();
        if (arguments == null) {
            return intent;
        }

        final Uri data = arguments.getParcelable("_uri");
        if (data != null) {
            intent.setData(data);
        }

        intent.putExtras(arguments);
        intent.removeExtra("_uri");
        return intent;
    }

    /**
     * Ignores calls that match the current state, so the header animation runs only on an actual
     * change.
     */
    void autoShowOrHideActionBar(boolean show) {
        if (show == mActionBarShown) {
            return;
        }

        mActionBarShown = show;
        onActionBarAutoShowOrHide(show);
    }

    /**
     * Inflates a separator or an item row. Separators are hidden from accessibility and get no
     * title or click. For items, the id indexes the icon and title arrays, and the row starts
     * highlighted when it is this activity's own item.
     */
    private View makeNavDrawerItem(final int itemId, ViewGroup container) {
        boolean selected = getSelfNavDrawerItem() == itemId;
        int layoutToInflate;
        if (itemId == NAVDRAWER_ITEM_SEPARATOR) {
            layoutToInflate = R.layout.navdrawer_separator;
        } else if (itemId == NAVDRAWER_ITEM_SEPARATOR_SPECIAL) {
            layoutToInflate = R.layout.navdrawer_separator;
        } else {
            layoutToInflate = R.layout.navdrawer_item;
        }

        View view = getLayoutInflater().inflate(layoutToInflate, container, false);

        if (isSeparator(itemId)) {
            // we are done
            UIUtils.setAccessibilityIgnore(view);
            return view;
        }

        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        int iconId = itemId >= 0 && itemId < NAVDRAWER_ICON_RES_ID.length ?
                NAVDRAWER_ICON_RES_ID[itemId] : 0;
        int titleId = itemId >= 0 && itemId < NAVDRAWER_TITLE_RES_ID.length ?
                NAVDRAWER_TITLE_RES_ID[itemId] : 0;

        // Holiday, Settings and ids 0 to 4 make the icon visible; for About and Support the
        // layout's own visibility is kept.
        if (itemId == NAVDRAWER_ITEM_HOLIDAY || itemId ==NAVDRAWER_ITEM_SETTINGS) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            if (itemId >= 0 && itemId < 5) {
                iconView.setVisibility(View.VISIBLE);
            }
        }

        // set icon and text
        if (iconId > 0) {
            iconView.setImageResource(iconId);
        }

        titleView.setText(getString(titleId));

        formatNavDrawerItem(view, itemId, selected);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNavDrawerItemClicked(itemId);
            }
        });

        return view;
    }

    /**
     * Items that open a dialog or stack a screen, so onNavDrawerItemClicked runs them without the
     * launch delay and fade.
     */
    private boolean isSpecialItem(int itemId) {
        return itemId == NAVDRAWER_ITEM_SETTINGS ||
                itemId == NAVDRAWER_ITEM_ABOUT ||
                itemId == NAVDRAWER_ITEM_SUPPORT;
    }

    private boolean isSeparator(int itemId) {
        return itemId == NAVDRAWER_ITEM_SEPARATOR ||
                itemId == NAVDRAWER_ITEM_SEPARATOR_SPECIAL;
    }

    /**
     * Selected rows use the theme's primary color for text and icon; other rows use white on the
     * dark theme, or the drawer text and icon colors otherwise.
     */
    private void formatNavDrawerItem(View view, int itemId, boolean selected) {
        if (isSeparator(itemId)) {
            // NOOP
            return;
        }

        TextView titleView = (TextView) view.findViewById(R.id.title);
        ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        if(PrefUtils.darkTheme(this)) {
            // configure its appearance according to whether or not it's selected
            titleView.setTextColor(selected ?
                    mPrimColor : getResources().getColor(R.color.white));
            iconView.setColorFilter(selected ? mPrimColor :
                    getResources().getColor(R.color.white));
        }else{
            titleView.setTextColor(selected ?
                    mPrimColor : getResources().getColor(R.color.navdrawer_text_color));
            iconView.setColorFilter(selected ? mPrimColor :
                    getResources().getColor(R.color.navdrawer_icon_tint));
        }
    }

    /**
     * Only the two request codes are handled: a successful sign-in resolution reconnects, and a
     * successful creator result is logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESOLVE_CONNECTION_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                connectAcc();
            }
        }else if(requestCode == REQUEST_CODE_CREATOR){
            if(resultCode == RESULT_OK){
                Log.i("DRIVE", "DATA successfully saved.");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mGoogleApiClient.isConnected()){
            if(!PrefUtils.isDriveSent(this)) {
            }
        }

    }
    /**
     * Undoes the registrations from onCreate: the connection callbacks and preference listener are
     * removed, the client is disconnected, and the billing helper is disposed and nulled so
     * getIabHelper would create a new one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.unregisterConnectionCallbacks(this);
        mGoogleApiClient.disconnect();
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(this);
        sp.unregisterOnSharedPreferenceChangeListener(this);

        if (mHelper != null) mHelper.dispose();
        mHelper = null;

    }


    public LPreviewUtilsBase getLPreviewUtils() {
        return mLPreviewUtils;
    }

    /**
     * Cancels any running color animation and animates the LPreviewUtils "statusBarColor" property
     * to the themed dark color, or to 0, which is fully transparent. The ARGB evaluator blends
     * each channel instead of interpolating the raw int, and ObjectAnimator needs a
     * setStatusBarColor(int) setter on that object.
     */
    void statusBarAnim(boolean shown) {
        if (mStatusBarColorAnimator != null) {
            mStatusBarColorAnimator.cancel();
        }
        mStatusBarColorAnimator = ObjectAnimator.ofInt(mLPreviewUtils, "statusBarColor",
                shown ? mThemedStatusBarColor : 0).setDuration(MAIN_CONTENT_FADEIN_DURATION);
        mStatusBarColorAnimator.setEvaluator(ARGB_EVALUATOR);
        mStatusBarColorAnimator.start();
    }

    /**
     * For each registered header view, slides it up by its bottom and fades it out, or moves it
     * back into place and makes it opaque, over HEADER_HIDE_ANIM_DURATION.
     */
    void onActionBarAutoShowOrHide(boolean shown) {
        for (View view : mHideableHeaderViews) {
            if (shown) {
                view.animate()
                        .translationY(0)
                        .alpha(1)
                        .setDuration(HEADER_HIDE_ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator());
                view.setVisibility(View.VISIBLE);
            } else {
                view.animate()
                        .translationY(-view.getBottom())
                        .alpha(0)
                        .setDuration(HEADER_HIDE_ANIM_DURATION)
                        .setInterpolator(new DecelerateInterpolator());
                view.setVisibility(View.GONE);
            }
        }
    }


}
