/*
 * Stores the reminder settings in one private SharedPreferences file: the hour and minute, an
 * on/off switch, and a timestamp written by setTimestampToNow. Every write commits synchronously.
 * getReminderTime combines today's date with the saved hour and minute for scheduling.
 * AlarmBroadcastReceiver reads the switch and the timestamp to decide whether a fired alarm
 * notifies.
 */
package derp.fardown;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

public class ReminderPrefs {
  private static String PREFS_NAME = "Fardown_shared_prefs";
  private static String MINUTE_KEY = "reminder_time_minute";
  private static String HOUR_KEY = "reminder_time_hour";
  private static String SHOULD_REMIND_KEY = "should_remind_user";
  private static String TIMESTAMP_KEY = "write_timestamp_from_picker";

  private static SharedPreferences getPreferences(Context context) {
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  // getter for reminder time minute, defaults to 0
  public static int getReminderTimeMinute(Context context) {
    return getPreferences(context).getInt(MINUTE_KEY, 0);
  }

  // getter for reminder time hour, defaults to 12
  public static int getReminderTimeHour(Context context) {
    return getPreferences(context).getInt(HOUR_KEY, 12);
  }

  // setter for reminder time minute
  public static void setReminderTimeMinute(Context context, int reminderTimeMinute) {
    getPreferences(context).edit().putInt(MINUTE_KEY, reminderTimeMinute).commit();
  }

  // setter for reminder time hour
  public static void setReminderTimeHour(Context context, int reminderTimeHour) {
    getPreferences(context).edit().putInt(HOUR_KEY, reminderTimeHour).commit();
  }

  /**
   * The first call writes false, so the key exists from then on. Both paths return false until
   * setShouldRemindUser stores true.
   */
  public static boolean shouldRemindUser(Context ctx) {
    if (!getPreferences(ctx).contains(SHOULD_REMIND_KEY)) {
      setShouldRemindUser(ctx, false);
    }
    return getPreferences(ctx).getBoolean(SHOULD_REMIND_KEY, false);
  }

  public static void setTimestampToNow(Context context) {
    Time time = new Time();
    time.setToNow();

    // Stored as epoch milliseconds. getTimestamp returns 0 when this has never run.
    getPreferences(context).edit().putLong(TIMESTAMP_KEY, time.toMillis(true)).commit();
  }

  public static long getTimestamp(Context context) {
    return getPreferences(context).getLong(TIMESTAMP_KEY, 0);
  }

  /**
   * Keeps today's date and the current second, and replaces only the hour and minute. With the
   * defaults of 12 and 0 this is noon today, which is in the past if noon has already gone by.
   */
  public static Time getReminderTime(Context context) {
    Time t = new Time();
    t.setToNow();
    t.hour = getReminderTimeHour(context);
    t.minute = getReminderTimeMinute(context);

    return t;
  }

  public static void setShouldRemindUser(Context ctx, boolean shouldRemind) {
    getPreferences(ctx).edit().putBoolean(SHOULD_REMIND_KEY, shouldRemind).commit();
  }
}
