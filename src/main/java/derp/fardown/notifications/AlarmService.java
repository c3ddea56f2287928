/*
 * Starts a sticky service whose every start command reschedules the daily alarm through one held
 * AlarmBroadcastReceiver. The start intent is passed on, so a non-empty from_time_picker extra
 * reaches scheduleAlarm. start sends no extra.
 */
package derp.fardown.notifications;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * wrapper for AlarmBroadcastReceiver, allows us to pass in "from_time_picker" to the intent bundle.
 */
public class AlarmService extends Service {
  AlarmBroadcastReceiver receiver = new AlarmBroadcastReceiver();

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    receiver.scheduleAlarm(this, intent);
    // If the system kills the service it recreates it with a null intent, which reschedules the
    // alarm without the marker.
    return START_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public static void start(Context context) {
    startWithExtra(context, null);
  }

  /**
   * A null or empty value adds no extra, which makes it the same as start.
   */
  public static void startWithExtra(Context context, String from_time_picker) {
    Intent intent = new Intent(context, AlarmService.class);

    if (!TextUtils.isEmpty(from_time_picker)) {
      intent.putExtra("from_time_picker", from_time_picker);
    }
    context.startService(intent);
  }
}
