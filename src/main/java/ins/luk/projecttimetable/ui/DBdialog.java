package ins.luk.projecttimetable.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v7.preference.DialogPreference;
import android.util.AttributeSet;

import ins.luk.projecttimetable.db.helper.DatabaseHelper;

class DBdialog extends DialogPreference {
    public DBdialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overridden to do nothing, so tapping the preference does not open the default dialog.
     */
    protected void onClick() {
        return;
    }

    /**
     * When b is true, wipes all stored data and then schedules RecentActivity to start about 100
     * ms later. It depends on SettingsActivity.currentActivity being set.
     */
    void delDB(boolean b) {
        if (b) {
            DatabaseHelper myDB = new DatabaseHelper(SettingsActivity.currentActivity.getBaseContext());

            myDB.deleteAll();
            myDB.close();
            // Schedule a restart of the app shortly after wiping the database
            Intent mStartActivity = new Intent(SettingsActivity.currentActivity.getBaseContext(), RecentActivity.class);
            int mPendingIntentId = 123456;
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this request code, so
            // repeated wipes schedule only one restart.
            PendingIntent mPendingIntent = PendingIntent.getActivity(SettingsActivity.currentActivity.getBaseContext(), mPendingIntentId, mStartActivity,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) SettingsActivity.currentActivity.getBaseContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        }
    }
}
