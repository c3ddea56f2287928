/*
 * Robolectric tests of the settings list: row 0 holds the reminder time picker with its save
 * checkbox, and rows 1 and 2 open About and Attribution. The reminder test follows the whole path.
 * The checkbox saves the time and queues AlarmService; the service sets a daily wake-up alarm for
 * that time aimed at AlarmBroadcastReceiver; firing it a day later posts a notification that opens
 * CameraActivity.
 */
package derp.fardown.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TimePicker;

import derp.fardown.Fixtures;
import derp.fardown.R;
import derp.fardown.ReminderPrefs;
import derp.fardown.camera.v2.CameraActivity;
import derp.fardown.notifications.AlarmBroadcastReceiver;
import derp.fardown.notifications.AlarmService;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

  @Test
  public void checkingTheBoxSchedulesADailyReminderThatNotifies() throws Exception {
    // One known photo in a cleared folder; the notification's large icon is checked at the end.
    Fixtures.clearAppDir();
    Fixtures.photo("last.jpg", 0x0000ff, 64, 48, 1000);
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    ListView list = activity.getListView();
    TimePicker picker = (TimePicker) list.getChildAt(0).findViewById(R.id.timepicker);
    picker.setCurrentHour(13);
    picker.setCurrentMinute(5);
    ((CheckBox) list.getChildAt(0).findViewById(R.id.timepicker_save)).performClick();

    // The checkbox click saves both the on flag and the picked time.
    assertTrue(ReminderPrefs.shouldRemindUser(activity));
    assertEquals(13, ReminderPrefs.getReminderTimeHour(activity));
    assertEquals(5, ReminderPrefs.getReminderTimeMinute(activity));
    // The toast gives the time in 12-hour form, so 13:05 shows as 1:05 PM.
    assertEquals("Okay, we'll remind you everyday at 1:05 PM", ShadowToast.getTextOfLatestToast());

    // The click only queued the service start; it runs here.
    Fixtures.runStartedService(AlarmService.class);
    AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
    assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    // Read back in the default time zone, so the alarm's hour and minute can be compared with the
    // picker's.
    Calendar at = Calendar.getInstance();
    at.setTimeInMillis(alarm.getTriggerAtMs());
    assertEquals(13, at.get(Calendar.HOUR_OF_DAY));
    assertEquals(5, at.get(Calendar.MINUTE));
    // The alarm's PendingIntent must target the receiver.
    Intent fired = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(AlarmBroadcastReceiver.class.getName(), fired.getComponent().getClassName());

    // A day on, the alarm fires again.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
    // Firing delivers the receiver's intent, and the idle that follows lets the receiver run.
    shadowOf(alarms).fireAlarm(alarm);
    shadowOf(Looper.getMainLooper()).idle();
    NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    Notification notification = shadowOf(notifications).getNotification(0);
    String title = shadowOf(notification).getContentTitle().toString();
    // The title may be any entry of the notifications array.
    assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.notifications)).contains(title));
    assertTrue(notification.getLargeIcon() != null);
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    // Tapping the notification opens the camera screen.
    assertEquals(CameraActivity.class.getName(), tap.getComponent().getClassName());
  }

  @Test
  public void entriesOpenAboutAndAttributions() {
    SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    ListView list = activity.getListView();
    // Row 1 opens About and row 2 opens Attribution; row 0 is the picker.
    list.performItemClick(list.getChildAt(1), 1, 1);
    assertEquals(AboutActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    list.performItemClick(list.getChildAt(2), 2, 2);
    assertEquals(AttributionActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
