/*
 * Schedules and delivers channel reminders. setAlarm builds a broadcast intent whose data URI
 * holds the content id and trigger time, registers it with AlarmManager and adds the URI to a
 * string set in the PREFS_ALARM preferences; onReceive posts the notification and removes that URI
 * again; cancelAlarm walks the stored set to rebuild and cancel each pending broadcast. The URI's
 * hash is the request code of both PendingIntents and the notification id, so each reminder gets
 * its own.
 */
package com.telneno.thaitvlive.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.telneno.thaitvlive.SplashTVActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Sets one alarm per reminder (a channel and a time) and, when one fires, shows a notification
 * with the channel's title whose tap opens SplashTVActivity on that channel. The alarms set are
 * kept in SharedPreferences, so cancelAlarm can cancel every one of them.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_CONTENT_ID = "content_id";
    private static final String EXTRA_TITLE = "title";
    private static final String CHANNEL_ID = "reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives content id 0.
        int contentId = intent.getIntExtra(EXTRA_CONTENT_ID, 0);
        String title = intent.getStringExtra(EXTRA_TITLE);

        Intent open = new Intent(context, SplashTVActivity.class);
        // The content id is passed on as a string under openClipID.
        open.putExtra("openClipID", String.valueOf(contentId));
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent tap = PendingIntent.getActivity(context, requestCode(intent.getData()), open, pendingFlags());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs a channel; creating the same channel id again on
            // later alarms is allowed.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "เตือนรายการ", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(title)
                .setContentText("ถึงเวลารับชม " + title + " แล้ว")
                .setAutoCancel(true)
                .setContentIntent(tap);
        // Using the reminder's request code as the id means a reminder replaces only its own
        // notification.
        manager.notify(requestCode(intent.getData()), builder.build());
        forget(context, intent.getData());
    }

    public void setAlarm(Context context, int contentId, String title, long triggerAtMillis) {
        Uri reminder = Uri.parse("alarm://" + contentId + "/" + triggerAtMillis);
        Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
        intent.setData(reminder);
        intent.putExtra(EXTRA_CONTENT_ID, contentId);
        intent.putExtra(EXTRA_TITLE, title);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode(reminder), intent, pendingFlags());

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat, set may be delivered late in a batch, so setExact is used to fire on time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }

        Set<String> alarms = storedAlarms(context);
        alarms.add(reminder.toString());
        preferences(context).edit().putStringSet("alarms", alarms).apply();
    }

    /** Cancels every alarm set so far. */
    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (String alarm : storedAlarms(context)) {
            Uri reminder = Uri.parse(alarm);
            Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
            intent.setData(reminder);
            // Extras are left out because they take no part in matching a PendingIntent; the same
            // data and request code find the one setAlarm made.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode(reminder), intent, pendingFlags());
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        preferences(context).edit().remove("alarms").apply();
    }

    private static void forget(Context context, Uri reminder) {
        Set<String> alarms = storedAlarms(context);
        alarms.remove(String.valueOf(reminder));
        preferences(context).edit().putStringSet("alarms", alarms).apply();
    }

    /** A copy of the alarms set so far, each as its reminder URI. */
    private static Set<String> storedAlarms(Context context) {
        // The set that getStringSet returns must not be changed, so callers edit this copy and
        // write it back.
        return new HashSet<>(preferences(context).getStringSet("alarms", new HashSet<String>()));
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("PREFS_ALARM", Context.MODE_PRIVATE);
    }

    private static int requestCode(Uri reminder) {
        return String.valueOf(reminder).hashCode();
    }

    private static int pendingFlags() {
        // FLAG_IMMUTABLE is added from M on; FLAG_UPDATE_CURRENT lets a later setAlarm with the
        // same URI replace the extras.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
