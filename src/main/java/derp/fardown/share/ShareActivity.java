/*
 * Shows an mp4 panel and a gif panel, plus generate and open-folder controls, and follows
 * CreateService through its update broadcasts. onCreate registers the receiver, builds both panels
 * with the application context, then sends a status query. The reply puts both panels into loading
 * or display and attaches the generate listener only when no build is running. A generate click
 * sets both panels to loading, starts a build and detaches itself, and the completion broadcast
 * attaches it again.
 */
package derp.fardown.share;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import derp.fardown.PhotoFiles;
import derp.fardown.R;

public class ShareActivity extends Activity {

    private PreviewPanel mp4Presenter;
    private PreviewPanel gifPresenter;
    /**
     * The generate control has no listener until the first status reply arrives, so it does
     * nothing before then.
     */
    private View generateView;
    private Intent serviceIntent;

    private final View.OnClickListener generateClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            mp4Presenter.setState(PreviewPanel.PreviewState.LOADING);
            gifPresenter.setState(PreviewPanel.PreviewState.LOADING);
            Intent intent = new Intent(v.getContext(), CreateService.class);
            v.getContext().startService(intent);
            // Detaching the listener prevents repeated taps from sending more start requests while
            // this build runs.
            v.setOnClickListener(null);
        }
    };

    private final View.OnClickListener openFileListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            openChooser();
        }
    };

    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast carries no extra, and the false default maps it to DISPLAY.
            boolean status = intent.getBooleanExtra("is_currently_loading", false);
            if(status){
                mp4Presenter.setState(PreviewPanel.PreviewState.LOADING);
                gifPresenter.setState(PreviewPanel.PreviewState.LOADING);
                // Generating stays disabled while the service reports a build in progress,
                // including one started from another screen.
                generateView.setOnClickListener(null);
            } else {
                mp4Presenter.setState(PreviewPanel.PreviewState.DISPLAY);
                gifPresenter.setState(PreviewPanel.PreviewState.DISPLAY);
                generateView.setOnClickListener(generateClickListener);
            }
        }
    };

    public void openChooser(){

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri selectedUri = Uri.parse(PhotoFiles.appDir);

        intent.setDataAndType(selectedUri, "resource/folder");
        // Wrapping the intent in a chooser lets the user pick the app that opens the
        // "resource/folder" view of the app directory.
        startActivity(Intent.createChooser(intent, "Open folder"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.registerReceiver(updateReceiver, new IntentFilter("derp.fardown.update"));
        setContentView(R.layout.share);
        serviceIntent = new Intent(getApplicationContext(), CreateService.class);
        findViewById(R.id.open_file).setOnClickListener(openFileListener);

        FrameLayout mp4Layout = (FrameLayout)findViewById(R.id.mp4);
        FrameLayout gifLayout = (FrameLayout)findViewById(R.id.gif);

        // Each panel stores this context only through a weak reference.
        mp4Presenter = PreviewPanel.Mp4Preview.create(mp4Layout, getApplicationContext());
        gifPresenter = PreviewPanel.GifPreview.create(gifLayout, getApplicationContext());

        generateView = findViewById(R.id.generate);
        Intent service = new Intent(this, CreateService.class);
        // The extra's value is ignored, because the service only checks that it is non-null and
        // then broadcasts the current state.
        service.putExtra("is_currently_loading", "dummy");
        startService(service);

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        this.unregisterReceiver(updateReceiver);
    }

}
