/*
 * Receives the mute and unmute alarms and switches the phone's ringer mode, reading the
 * "alarm_message" extra and matching it against MUTE or UNMUTE.
 */
package ins.luk.projecttimetable.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

	public static final String MUTE = "setMuteAlarm";
	public static final String UNMUTE = "setUnMuteAlarm";
	/**
	 * Holds the context of the latest broadcast for the posted Runnable.
	 */
	static Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		// Created on the thread running onReceive, normally the main thread; the posted work runs
		// after onReceive returns.
		Handler mMainThreadHandler = new Handler();
		try {
			// A broadcast with no extras throws here and ends in the toast below.
			final String message = intent.getExtras().getString("alarm_message");

			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if (message != null) {
						if (message.equals(MUTE)) {
							mute(true, mContext);
						} else if (message.equals(UNMUTE)) {
							mute(false, mContext);
						}
					}
				}
			});


		} catch (Exception ex) {
			Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
			ex.printStackTrace();
		}

	}

	/**
	 * Muting uses the mode chosen in preferences; unmuting always sets normal ringing.
	 */
	public static void mute(boolean mute, Context context) {
		if (mute) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setRingerMode(PrefUtils.getMuteMode(context));
		} else {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}
	}

	public static int getRinger(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getRingerMode();
	}
}
