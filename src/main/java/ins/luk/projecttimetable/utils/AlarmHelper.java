package ins.luk.projecttimetable.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import ins.luk.projecttimetable.R;
import ins.luk.projecttimetable.db.helper.DatabaseHelper;
import ins.luk.projecttimetable.db.model.Event;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Keeps one AlarmManager and the mute and unmute PendingIntents in static fields. Each is created
 * on first use and reused afterwards.
 */
public class AlarmHelper {

	private static AlarmManager alarmMgr;
	private static PendingIntent alarmIntent_Mute;
	private static PendingIntent alarmIntent_UnMute;

	/**
	 * Limits tryScheduleNext to one event ahead.
	 */
	private static boolean schedNext = false;

	// schedules an alarm to mute the phone before the event starts and, if wanted, one to unmute it when it ends;
	// mutes right away if the event is already running
	public static void createMute(Context context, Event currentEvent) {
		if (currentEvent == null || !currentEvent.isValid()) {
			return;
		}

		if (PrefUtils.isHoliday(context)) {
			return;
		}
		if (alarmMgr == null) {
			alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}

		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("alarm_message", AlarmReceiver.MUTE);

		if (alarmIntent_Mute == null) {
			// Request code 0 is the one cancelAlarm targets.
			alarmIntent_Mute = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		Calendar now = Calendar.getInstance();
		Calendar event = Calendar.getInstance();
		String day = currentEvent.getDays();
		String[] all_days = context.getResources().getStringArray(R.array.all_days);
		String[] time = HelpUtils.formatTime(currentEvent.getTime(), 1, context).split(":");
		String[] timeEnd = HelpUtils.formatTime(currentEvent.getTime2(), 1, context).split(":");

		// The index + 1 is compared with DAY_OF_WEEK (Sunday = 1), so all_days must start on
		// Sunday. For example, index 1 on a Thursday (5) gives 1+1-5 = -3, which becomes 4 days
		// ahead.
		int days = Arrays.asList(all_days).indexOf(day) + 1 - now.get(Calendar.DAY_OF_WEEK);

		event.add(Calendar.DATE, days < 0 ? days + 7 : days);

		event.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
		event.set(Calendar.MINUTE, Integer.parseInt(time[1]));

		Calendar eventEnd = (Calendar) event.clone();

		eventEnd.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeEnd[0]));
		eventEnd.set(Calendar.MINUTE, Integer.parseInt(timeEnd[1]));

		DatabaseHelper dbh = new DatabaseHelper(context);
		Event next = dbh.getNextCurrForReceiver(currentEvent);
		dbh.close();

		// This only happens when days is 0 and the event started earlier today.
		if (event.before(now)) {
			if (eventEnd.after(now)) {
				AlarmReceiver.mute(true, context);
			}
			tryScheduleNext(context, next);
		}
		else {
			Log.e("MUTE", "at " + event.getTime().toString());

			// This is an absolute wall-clock time in ms. With a mute time of 5 it fires 300000 ms
			// before the start.
			long muteAt = event.getTimeInMillis();
			if (muteAt / (60 * 1000) > PrefUtils.getMuteTime(context)) {
				muteAt -= PrefUtils.getMuteTime(context) * 60 * 1000;
			} else if (muteAt > 60000) {
				muteAt -= 30000;
			}
			// if alarm is disabled, cancel it!!!
			if (PrefUtils.autoMute(context)) {
				// setExact exists from API 19; before that, set was exact.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					alarmMgr.set(AlarmManager.RTC_WAKEUP, muteAt, alarmIntent_Mute);
				} else {
					alarmMgr.setExact(AlarmManager.RTC_WAKEUP, muteAt, alarmIntent_Mute);
				}
			} else if (alarmMgr != null) {
				alarmMgr.cancel(alarmIntent_Mute);
			}
			if (next != null) {
				Log.e("PREP UNMUTE", "what is next: " + next.toString());
			}
		}

		// Only events today that have not ended yet (running or ahead) get an unmute alarm, and
		// only if no later event follows on the same day.
		if (PrefUtils.unmutePhone(context) &&
				days == 0 && eventEnd.after(now) &&
				(next == null || !day.equals(next.getDays()) ||
						next.getTimeL() < currentEvent.getTimeL())) {
			// unmute at the end of today's event unless another event follows on the same day
			Intent intentM = new Intent(context, AlarmReceiver.class);
			intentM.putExtra("alarm_message", AlarmReceiver.UNMUTE);

			if (alarmIntent_UnMute == null) {
				// own request code so this does not replace the mute alarm's intent
				alarmIntent_UnMute = PendingIntent.getBroadcast(context, 1, intentM, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			Log.e("UNMUTE", "unmute in " + eventEnd.getTime().toString());
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				alarmMgr.set(AlarmManager.RTC_WAKEUP, eventEnd.getTimeInMillis(), alarmIntent_UnMute);
			} else {
				alarmMgr.setExact(AlarmManager.RTC_WAKEUP, eventEnd.getTimeInMillis(), alarmIntent_UnMute);
			}
		}
	}

	/**
	 * Handles the following event when the current one has already begun. The nested createMute
	 * sees the flag and skips its own follow-up; the flag is cleared once it returns.
	 */
	private static void tryScheduleNext(Context context, Event next) {
		if (schedNext) {
			schedNext = false;
			return;
		}
		if (next != null) {
			schedNext = true;
			createMute(context,next);
			schedNext = false;
		}
	}

	public static void cancelAlarm(Context context, String message) {
		if (alarmMgr == null) {
			alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}

		// PendingIntent matching ignores extras, so any message still finds the request-code-0
		// mute alarm.
		if (alarmIntent_Mute == null) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			intent.putExtra("alarm_message", message);

			alarmIntent_Mute = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		alarmMgr.cancel(alarmIntent_Mute);
	}
}
