/*
 * Robolectric tests that the reminder receiver stays silent when reminders are off or were just
 * set, and that AlarmService still schedules its alarm when started with no intent.
 */
package derp.fardown.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import derp.fardown.ReminderPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmBroadcastReceiverTest {

  @Test
  public void noReminderWhenOffOrWhenTheTimeWasJustSet() {
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // With default preferences, reminders are off, so no notification appears.
    app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class));
    // Broadcasts reach receivers through the main looper, so the looper is run before counting.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, shadowOf(notifications).size());

    ReminderPrefs.setShouldRemindUser(app, true);
    // Even with reminders on, a timestamp set just now must keep the receiver silent.
    ReminderPrefs.setTimestampToNow(app);
    app.sendBroadcast(new Intent(app, AlarmBroadcastReceiver.class));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0, shadowOf(notifications).size());
  }

  @Test
  public void serviceRecreatedWithoutIntentStillSchedulesTheAlarm() {
    Application app = RuntimeEnvironment.getApplication();
    // A sticky service that the system recreates gets a null intent.
    Robolectric.buildService(AlarmService.class).create().get().onStartCommand(null, 0, 1);
    // The alarm must still be scheduled when there are no intent extras to read.
    assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
  }
}
