/*
 * Schedules a repeating broadcast alarm that starts `UpdaterService` each time it fires.
 * `setupAlarmInterval` reads the interval from an integer resource, falling back to one day when
 * that resource is 0. It cancels any earlier alarm for the same intent, then sets a repeating one.
 */
package ph.com.calmebex.updater;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UpdateAlarmReceiver extends BroadcastReceiver {

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, so delay_daily is 86,400,000 ms.
     */
    private static final long hour = 60 * 60 * 1000; // in milliseconds
    private static final long delay_daily = hour * 24; // in milliseconds

    public UpdateAlarmReceiver() {
    }

    protected static void setupAlarmInterval(Context context) {
        long intervalToSet = fetchInterval(context);
        AlarmManager alarmManager;
        Intent intent;
        PendingIntent pendingIntent;

        intent = new Intent(context, UpdateAlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling the matching PendingIntent first leaves at most one repeating alarm, even
        // when this is called again.
        alarmManager.cancel(pendingIntent);
        // RTC alarms do not wake a sleeping device; the first run is one interval from now, then
        // one every interval.
        alarmManager.setRepeating(AlarmManager.RTC,
                System.currentTimeMillis() + intervalToSet, intervalToSet, pendingIntent);
    }

    private static long fetchInterval(Context context) {
        long returnValue = 0;
        // The resource value is used directly as milliseconds; for example, 3600000 gives hourly
        // checks.
        int integerValue = context.getResources().getInteger(R.integer.updater_alarm_interval);
        if (integerValue != 0) {
            Log.d("UpdaterAlarmReceiver", "The value of updater_alarm_interval is: " + integerValue);
            returnValue = integerValue;
        } else {
            returnValue = delay_daily;
            Log.d("UpdaterAlarmReceiver", "Value for updater_alarm_interval cannot be found.");
        }
        return returnValue;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UpdaterService.start(context);
    }

}
