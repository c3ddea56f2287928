/*
 * A started service that builds the gif on a background thread and reports on the
 * "derp.fardown.update" broadcast. A start intent carrying the "is_currently_loading" extra is
 * only a status query, and the reply contains the current flag. Any other start begins a build,
 * unless one is already running. The completion broadcast has no extra, so receivers that read it
 * with a false default treat it as finished.
 */
package derp.fardown.share;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import derp.fardown.PhotoFiles;

public class CreateService extends Service {

    /**
     * Set on the main thread and cleared by the worker thread, so it guards against a second
     * concurrent build started from the same service instance.
     */
    private boolean isLoading = false;

    public CreateService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        //used to ask the current status of whether or not its creating the gif
        if(intent.getStringExtra("is_currently_loading") != null){
            Intent statusIntent = new Intent("derp.fardown.update");
            statusIntent.putExtra("is_currently_loading", isLoading);
            sendBroadcast(statusIntent);

        } else if (!isLoading) {
            isLoading = true;
            Intent statusIntent = new Intent("derp.fardown.update");
            statusIntent.putExtra("is_currently_loading", isLoading);
            sendBroadcast(statusIntent);
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    PhotoFiles.saveGif();
                    isLoading = false;
                    sendBroadcast(new Intent("derp.fardown.update"));
                }
            };

            new Thread(runner).start();
        }

        // The service is not restarted after being killed.
        return START_NOT_STICKY;
    }

}
