/*
 * Schedules a daily repeating alarm at the saved reminder time and, when it fires, posts a
 * notification that opens the camera screen. onReceive first checks the reminder switch and skips
 * alarms within two hours of the last timestamp write. Otherwise it holds a partial wake lock
 * while it builds the notification. The title is picked at random from a string array, and the
 * large icon is the newest photo. scheduleAlarm is called from AlarmService and targets this
 * class, so the alarm comes back to onReceive.
 */
package derp.fardown.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import derp.fardown.PhotoFiles;
import derp.fardown.R;
import derp.fardown.ReminderPrefs;
import derp.fardown.camera.v2.CameraActivity;

import java.io.File;
import java.util.List;
import java.util.Random;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
  /**
   * Created lazily on the first title pick and reused by the same instance after that.
   */
  private Random random;

  @Override
  public void onReceive(Context ctx, Intent intent) {
    Log.d("asdf", "onReceive claled");
    if (!shouldRemind(ctx, intent)) {
      return;
    }
    Log.d("asdf", "onReceive executing");

    PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);

    // Keeps the CPU awake while the notification is built and posted, and is released at the end
    // of the method.
    PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
    wl.acquire();

    Notification mNotification;

    Intent notificationIntent = new Intent(ctx, CameraActivity.class);
    // Tapping the notification opens CameraActivity.
    PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, notificationIntent, 0);

    Bitmap largeIcon = null;

    try {
      // With no photos the path is null. A failed decode leaves the icon null and the notification
      // is posted without a large icon, and any exception is swallowed.
      largeIcon = BitmapFactory.decodeFile(getLastPhotoPath());
    } catch (Exception e) {
      // don't care about icon
    }
    mNotification = new Notification.Builder(ctx)
            .setContentTitle(getNotificationTitle(ctx))
            .setContentText("A friendly daily reminder to FaceLapse.")
            .setSmallIcon(R.drawable.app_icon)
            .setContentIntent(contentIntent)
            .setLargeIcon(largeIcon)
            .getNotification();

    NotificationManager myNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    // Auto-cancel removes the notification when it is tapped.
    mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
    mNotification.flags |= Notification.FLAG_SHOW_LIGHTS;


    // A fixed id of 0 means each reminder replaces the previous one instead of stacking.
    myNotificationManager.notify(0, mNotification);

    wl.release();
  }

  private boolean shouldRemind(Context context, Intent intent) {
    boolean remindUser = ReminderPrefs.shouldRemindUser(context);
    Log.d("asdf", "remindUser " + remindUser);
    if (!remindUser) {
      return false;
    }

    long lastSetTime = ReminderPrefs.getTimestamp(context);
    Time t = new Time();
    t.setToNow();

    long currentTime = t.toMillis(true);

    // Alarms within two hours of the last timestamp write are skipped. A never-set timestamp of 0
    // always passes.
    return (currentTime - lastSetTime) > 2 * AlarmManager.INTERVAL_HOUR;
  }

  private String getNotificationTitle(Context context) {
    String[] notificationTitles = context.getResources().getStringArray(R.array.notifications);
    if (this.random == null) {
      this.random = new Random();
    }
    // For example, with five titles and nextInt returning -12, the absolute value is 12 and 12 % 5
    // picks index 2.
    return notificationTitles[Math.abs(random.nextInt()) % notificationTitles.length];
  }

  /**
   * Same choice as PhotoFiles.lastPhotoUri, but as a plain path rather than a file URI.
   */
  private String getLastPhotoPath() {
    List<File> photos = PhotoFiles.listPhotos();
    return photos.isEmpty() ? null : photos.get(photos.size() - 1).getAbsolutePath();
  }

  public void scheduleAlarm(Context ctx, Intent intent) {
    AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    Intent i = new Intent(ctx, AlarmBroadcastReceiver.class);

    // Only the presence of the marker carries over. Its value is replaced by a fixed string. A
    // sticky service that the system recreates passes a null intent, which carries no marker.
    if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("from_time_picker"))) {
      i.putExtra("from_time_picker", "derpityDepr");
    }

    // The same request code and target with FLAG_UPDATE_CURRENT reuse one PendingIntent. Setting
    // the alarm again therefore replaces the earlier one, so repeated starts keep a single daily
    // alarm.
    PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    // The first trigger is today's reminder time, which AlarmManager fires right away if that time
    // has passed. It then repeats about daily, and being inexact, the system may shift each
    // firing.
    am.setInexactRepeating(AlarmManager.RTC_WAKEUP, ReminderPrefs.getReminderTime(ctx).toMillis(true), AlarmManager.INTERVAL_DAY, pi);
  }
}
