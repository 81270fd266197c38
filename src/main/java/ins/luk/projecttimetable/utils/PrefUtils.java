/*
 * Gives typed, static access to the app's settings in the default SharedPreferences: each getter
 * reads one key and supplies a fixed default, and each setter writes that key with apply(). Most
 * values are booleans, ints or strings, but some are packed: schedule names form one '~'-joined
 * string, grading entries one '%'-joined string, and Drive ids a string set. The schedule helpers
 * work as a group, since the name that getPrefCurrentSchedule returns by default is the same
 * built-in entry getSchedules puts first. Change listeners are passed through to the same
 * preferences object, so they hear every write made here.
 */
package ins.luk.projecttimetable.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.ui.BaseActivity;
import ins.luk.projecttimetable.ui.Fragments.PickColorDialogFrag;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class PrefUtils {
   /**
    * These strings are the keys stored on the device; changing one makes existing installs fall
    * back to the getter's default and leaves the old value orphaned.
    */
   private static final String PREF_DEBUG_BUILD_WARNING_SHOWN = "pref_debug_build_warning_shown";
   public static final String PREF_COLORS_DETAILS = "colorImage";
   public static final String PREF_NOTIFY = "showNotification";
   public static final String PREF_AUTO_WEEKS = "pref_auto_holi_week";
   public static final String PREF_HAS_EVENTS = "hasEvents";
   public static final String PREF_APP_VERSION = "pref_app_version";
   public static final String PREF_HOLIDAY = "isHoliday";
   public static final String PREF_DRIVE_IDS = "pref_drive_ids";
   public static final String PREF_DRIVE_SEND_DATA = "pref_drive_send_data";
   public static final String PREF_USE_GOOGLEAPI = "pref_use_googleapi";
   public static final String PREF_NOTIFY_SET = "setNotification";
   public static final String PREF_CURRENT_ID = "currentID";
   public static final String PREF_AP = "pref_use_ampm";
   public static final String PREF_SEM = "pref_sem_start";
   public static final String PREF_USE_DARK_THEME = "pref_use_dark_theme";
   public static final String PREF_SA = "pref_start_activity";
   public static final String PREF_SCHEDULE = "pref_schedule";
   public static final String PREF_PRIM_COLOR = "pref_prim_color";
   public static final String PREF_SEC_COLOR = "pref_sec_color";
   public static final String PREF_CURRENT_SCHEDULE = "pref_cur_schedule";
   public static final String PREF_LAST_EV_HOUR = "pref_last_ev_hour";
   public static final String PREF_CHOSEN_WEEK = "pref_chosen_week";
   public static final String PREF_CHOSEN_WEEK_COR = "pref_chosen_week_cor";
   public static final String PREF_SHOW_DRAWERIMG = "pref_show_drawerimg";
   public static final String PREF_AUTO_MUTE = "pref_auto_mute";
   private static final String PREF_MUTE_MODE = "pref_mute_mode";
   private static final String PREF_MUTE_TIME = "pref_mute_time";
   private static final String PREF_UNMUTE = "pref_unmute";
   private static final String PREF_RINGER = "pref_ringer";
   private static final String PREF_COLORS_TV = "showColorInTV";
   private static final String PREF_WELCOME_DONE = "pref_welcome_done";
   private static final String PREF_TOS_ACCEPTED = "pref_tos_accepted";
   public static final String PREF_COLORED_NAV = "pref_colored_nav";
   public static final String PREF_FAB_INTRO1 = "pref_fab_intro1";
   public static final String PREF_FAB_INTRO2 = "pref_fab_intro2";
   public static final String PREF_GRADEING_SYS = "pref_grading_sys";
   public static final String PREF_GRADEING_SYS_A = "pref_grading_sys_a";

   /**
    * The returned object is discarded; the call only has the default preferences created before
    * the first real read.
    */
   public static void init(Context context) {
      PreferenceManager.getDefaultSharedPreferences(context);
   }

   public static boolean wasDebugWarningShown(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_DEBUG_BUILD_WARNING_SHOWN, false);
   }

   public static boolean showNotification(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_NOTIFY, true);
   }

   public static boolean autoSetCurrentWeek(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_AUTO_WEEKS, false);
   }

   public static void setHasEvents(Context context, boolean hasEvents) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // apply() updates the in-memory values at once, so a following hasEvents sees the new value,
      // while the disk write happens in the background.
      prefs.edit().putBoolean(PREF_HAS_EVENTS, hasEvents).apply();
   }

   public static boolean hasEvents(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_HAS_EVENTS, false);
   }

   public static void setPrefAppVersion(Context context, String version) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      prefs.edit().putString(PREF_APP_VERSION, version).apply();
   }

   public static String getPrefAppVersion(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // "v0" is returned until setPrefAppVersion has stored a version.
      return prefs.getString(PREF_APP_VERSION, "v0");
   }

   public static void setHoliday(Context context, boolean holiday) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      prefs.edit().putBoolean(PREF_HOLIDAY, holiday).apply();
   }

   public static boolean isHoliday(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_HOLIDAY, false);
   }

   /**
    * The set is created on the first stored id, and later ids go into a copy, since the set that
    * getStringSet returns must not be changed; adding an id that is already present leaves the
    * set unchanged.
    */
   public static void storeDriveId(Context context, String id) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      Set<String> ids = sharedPref.getStringSet(PREF_DRIVE_IDS, null);
      ids = ids == null ? new HashSet<String>() : new HashSet<>(ids);
      ids.add(id);
      sharedPref.edit().putStringSet(PREF_DRIVE_IDS, ids).apply();
   }

   public static Set<String> getDriveIds(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      // Returns null, not an empty set, until storeDriveId has run once, so callers must check for
      // null.
      return sharedPref.getStringSet(PREF_DRIVE_IDS, null);
   }

   public static void setDriveSent(Context context, boolean sent){
      Log.e("PrefUtils", "setDriveSent " + sent);
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      prefs.edit().putBoolean(PREF_DRIVE_SEND_DATA, sent).apply();
   }

   public static boolean isDriveSent(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_DRIVE_SEND_DATA, false);
   }

   public static void setUsesGoogleAPI(Context context, boolean uses) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      prefs.edit().putBoolean(PREF_USE_GOOGLEAPI, uses).apply();
   }

   public static boolean isUsingGoogleAPI(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Defaults to true, so the Google API is treated as in use until setUsesGoogleAPI(false) is
      // stored.
      return prefs.getBoolean(PREF_USE_GOOGLEAPI, true);
   }

   public static boolean isNotificationSet(Context context) {
      return false;
   }

   public static void notificationIsSet(Context context, boolean set) {
      // The application context reaches the same default preferences file as the passed context
      // would.
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
              .getApplicationContext());
      SharedPreferences.Editor managed = prefs.edit();
      managed.putBoolean(PREF_NOTIFY_SET, set);
      managed.apply();
   }

   public static long getCurrentID(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // -1 is returned when no id has been stored.
      return prefs.getLong(PREF_CURRENT_ID, -1);
   }

   public static void setCurrentID(Context context, long which) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
              .getApplicationContext());
      SharedPreferences.Editor managed = prefs.edit();
      managed.putLong(PREF_CURRENT_ID, which);
      managed.apply();
   }

   public static String[] getSchedules(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // The built-in "simpleSched" entry is always first. Stored "A~B" gives ["simpleSched", "A",
      // "B"]; with nothing stored, "simpleSched~" splits to ["simpleSched"] alone, because
      // String.split drops trailing empty strings.
      return ("simpleSched" + "~" + prefs.getString(PREF_SCHEDULE, "")).split("~");
   }

   public static String[] getSchedulesWOS(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      String schedules = prefs.getString(PREF_SCHEDULE, "");
      // Same list without the built-in entry. Stored "A~B" gives ["A", "B"], but with nothing
      // stored "".split("~") gives [""], an array of length 1 holding one empty name.
      return schedules == null ? null : schedules.split("~");
   }


   /**
    * Appends a name to the '~'-separated list. Null, "" and " " are ignored. Duplicates are not
    * checked, and a name containing '~' reads back as several entries. The first name A is stored
    * as "A", with no separator in front.
    */
   public static void setPrefSchedule(Context context, String scheduleName) {
      if (scheduleName == null || scheduleName.equals("") || scheduleName.equals(" ")) return;
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
              .getApplicationContext());
      SharedPreferences.Editor managed = prefs.edit();
      String newString;
      String oldString = prefs.getString(PREF_SCHEDULE, "");
      if (oldString != null && oldString.length() > 0) {
         newString = oldString + "~" + scheduleName;
      } else {
         newString = scheduleName;
      }
      managed.putString(PREF_SCHEDULE, newString);
      managed.apply();
   }

   public static void setPrefCurrentSchedule(Context context, String scheduleName) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
              .getApplicationContext());
      SharedPreferences.Editor managed = prefs.edit();
      managed.putString(PREF_CURRENT_SCHEDULE, scheduleName);
      managed.apply();
   }

   public static String getPrefCurrentSchedule(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // The default matches the first entry that getSchedules adds, so a fresh install selects the
      // built-in schedule.
      return prefs.getString(PREF_CURRENT_SCHEDULE, "simpleSched");
   }

   /**
    * True only when the "day_start_with" flag (true by default) is set and the days that
    * BaseActivity.getDA returns for "used_days" include the first entry of R.array.all_days. The
    * comparison is by exact string.
    */
   public static boolean specialSUN(Activity activity) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
      List<String> usedDays = Arrays.asList(BaseActivity.getDA("used_days", activity));
      boolean isSUN = usedDays.contains(activity.getResources().getStringArray(R.array.all_days)[0]);
      return sharedPref.getBoolean("day_start_with", true) && isSUN;
   }

   public static boolean usesAP(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      return sharedPref.getBoolean(PREF_AP, false);
   }

   public static String semStart(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      // Returns null until a semester start has been stored.
      return sharedPref.getString(PREF_SEM, null);
   }

   public static String whichActivity(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      // Stored as a string, so the default is the string "1" and not an int.
      return sharedPref.getString(PREF_SA, "1");
   }

   public static boolean darkTheme(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      return sharedPref.getBoolean(PREF_USE_DARK_THEME, false);
   }

   public static void setPrimColor(Context context, String color) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
              .getApplicationContext());
      SharedPreferences.Editor managed = prefs.edit();
      managed.putString(PREF_PRIM_COLOR, color);
      managed.apply();
   }

   public static String getPrimColor(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Both colours share this default until setPrimColor or setSecColor stores a value.
      return prefs.getString(PREF_PRIM_COLOR, "#5677fc");
   }

   public static void setSecColor(Context context, String color) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
              .getApplicationContext());
      SharedPreferences.Editor managed = prefs.edit();
      managed.putString(PREF_SEC_COLOR, color);
      managed.apply();
   }

   public static String getSecColor(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getString(PREF_SEC_COLOR, "#5677fc");
   }

   public static boolean showDrawerImg(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_SHOW_DRAWERIMG, true);
   }
   public static boolean autoMute(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_AUTO_MUTE, false);
   }

   public static int getMuteMode(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
              .getApplicationContext());
      // The value is stored as a string and parsed here; a stored value that is not a decimal
      // integer makes parseInt throw NumberFormatException. 0 is used when none is stored.
      return Integer.parseInt(prefs.getString(PREF_MUTE_MODE, "0"));
   }

   public static int getMuteTime(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
              .getApplicationContext());
      return Integer.parseInt(prefs.getString(PREF_MUTE_TIME, "0"));
   }


   public static boolean unmutePhone(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context
              .getApplicationContext());
      return prefs.getBoolean(PREF_UNMUTE, false);
   }

   public static int getRingerSet(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Unlike the mute settings, this is stored as an int, so no parsing is needed.
      return prefs.getInt(PREF_RINGER, 0);
   }

   public static void setRingerSet(Context context, int which) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      SharedPreferences.Editor edit = prefs.edit();
      edit.putInt(PREF_RINGER, which);
      edit.apply();
   }

   public static boolean showColorsTV(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_COLORS_TV, false);
   }

   public static boolean colorImage(Context context) {
      return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_COLORS_DETAILS, false);
   }

   public static void setChosenWeek(Context context, int week) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      sharedPref.edit().putInt(PREF_CHOSEN_WEEK, week).apply();
   }

   public static int getChosenWeek(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      // Week 1 is used until a week is chosen; the correction below defaults to 0.
      return sharedPref.getInt(PREF_CHOSEN_WEEK, 1);
   }

   public static void setChosenWeekCorrection(Context context, int week) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      sharedPref.edit().putInt(PREF_CHOSEN_WEEK_COR, week).apply();
   }

   public static int getChosenWeekCorrection(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      return sharedPref.getInt(PREF_CHOSEN_WEEK_COR, 0);
   }

   public static void setLastHour(Context context, int hour) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      sharedPref.edit().putInt(PREF_LAST_EV_HOUR, hour).apply();
   }

   public static int getLastHour(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      // 0 until setLastHour has stored an hour.
      return sharedPref.getInt(PREF_LAST_EV_HOUR, 0);
   }

   public static TimeZone getDisplayTimeZone(Context context) {
      // The context is not read; the device's default time zone is returned.
      return TimeZone.getDefault();
   }

   public static void markDebugWarningShown(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // Only these mark methods write these three flags, and they only write true, so none of them
      // is cleared here once set.
      prefs.edit().putBoolean(PREF_DEBUG_BUILD_WARNING_SHOWN, true).apply();
   }

   public static boolean isTosAccepted(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_TOS_ACCEPTED, false);
   }

   public static void markTosAccepted(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      prefs.edit().putBoolean(PREF_TOS_ACCEPTED, true).apply();
   }

   public static boolean isWelcomeDone(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      return prefs.getBoolean(PREF_WELCOME_DONE, false);
   }

   public static void markWelcomeDone(Context context) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      prefs.edit().putBoolean(PREF_WELCOME_DONE, true).apply();
   }

   public static void registerOnSharedPreferenceChangeListener(Context context,
           SharedPreferences.OnSharedPreferenceChangeListener listener) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      // SharedPreferences holds listeners through weak references, so the caller must keep its own
      // reference to the listener or it may stop receiving changes.
      prefs.registerOnSharedPreferenceChangeListener(listener);
   }

   public static void unregisterOnSharedPreferenceChangeListener(Context context,
           SharedPreferences.OnSharedPreferenceChangeListener listener) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      prefs.unregisterOnSharedPreferenceChangeListener(listener);
   }

   public static int getThemeFromColor(String hex) {
      // hex must match an entry of PickColorDialogFrag.colors exactly, since its position is used
      // directly as the index into the parallel themes array.
      int i = Arrays.asList(PickColorDialogFrag.colors).indexOf(hex);
      return PickColorDialogFrag.themes[i];
   }

   public static int getThemeSecFromColor(String hex) {
      int i = Arrays.asList(PickColorDialogFrag.colors).indexOf(hex);
      // Same lookup as getThemeFromColor, indexing the parallel themes_sec array.
      return PickColorDialogFrag.themes_sec[i];
   }

   public static boolean getPrefColoredNav(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      return sharedPref.getBoolean(PREF_COLORED_NAV, false);
   }

   public static void setPrefGradeingSys(Context context, int which) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      sharedPref.edit().putInt(PREF_GRADEING_SYS, which).apply();

   }

   public static int getPrefGradeingSys(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      return sharedPref.getInt(PREF_GRADEING_SYS, 0);
   }

   public static void setPrefGradeingSysA(Context context, String[] array) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      String ret = "";
      // Entries are joined with '%', so ["1", "2", "3"] becomes "1%2%3". An entry that contains
      // '%' reads back as several entries.
      for (String x : array) {
         ret += x + "%";
      }
      // Drops the '%' added after the last entry; an empty list is stored as "".
      if (ret.length() > 0) ret = ret.substring(0, ret.length() - 1);
      sharedPref.edit().putString(PREF_GRADEING_SYS_A, ret).apply();
   }

   public static String[] getPrefGradeingSysA(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      // "ERR" is returned as a one-entry array when nothing is stored. Trailing empty entries are
      // lost on read: ["A", ""] is stored as "A%" and reads back as ["A"].
      return sharedPref.getString(PREF_GRADEING_SYS_A, "ERR").split("%");
   }

   public static boolean showFabIntro1(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      // The intro hints default to true, so each shows until its setter stores false.
      return sharedPref.getBoolean(PREF_FAB_INTRO1, true);
   }
   public static void setFabIntro1(Context context, boolean b) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      sharedPref.edit().putBoolean(PREF_FAB_INTRO1, b).apply();
   }
   public static boolean showFabIntro2(Context context) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      return sharedPref.getBoolean(PREF_FAB_INTRO2, true);
   }
   public static void setFabIntro2(Context context, boolean b) {
      SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
      sharedPref.edit().putBoolean(PREF_FAB_INTRO2, b).apply();
   }
}
