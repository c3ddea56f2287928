/*
 * A screen for the finished gif. It shows a spinning loading view while CreateService is building,
 * and otherwise shows buttons to open the app folder, play the gif and rebuild it. The update
 * receiver is registered in onCreate and unregistered in onDestroy, and it switches the screen
 * between the two modes using the broadcast's status extra. In onStart, an existing gif triggers a
 * status query to the service, while a missing gif shows the loading view and starts a build. The
 * first photo is then loaded as a preview image.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import derp.fardown.PhotoFiles;
import derp.fardown.R;

import java.io.File;
import java.util.List;

public class OnlyGifShareActivity extends Activity {

    private ViewGroup displayViews;
    private View loadingView;
    private Intent serviceIntent;


    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The completion broadcast carries no extra, so the false default turns it into a
            // switch to the display views.
            boolean status = intent.getBooleanExtra("is_currently_loading", false);
            if(status){
                showLoading();
            } else {
                showDisplay();
            }
        }
    };

    private final View.OnClickListener openFolderListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            openFolder();
        }
    };

    private final View.OnClickListener playGifListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // Opens the gif in a viewer with ACTION_VIEW and the image/gif type. NEW_TASK lets the
            // start work whatever kind of context the view holds.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String mimeType = "image/gif";
            File file = new File(PhotoFiles.gifPath);
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            v.getContext().startActivity(intent);

        }
    };

    private final View.OnClickListener recreateListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            // The loading view appears at once instead of waiting for the service's broadcast. If
            // a build is already running, the service ignores this start, and the screen stays
            // loading until that build's completion broadcast arrives.
            showLoading();
            Intent intent = new Intent(v.getContext(), CreateService.class);
            v.getContext().startService(intent);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here, before onStart sends its status query, so the service's reply is
        // received.
        this.registerReceiver(updateReceiver, new IntentFilter("derp.fardown.update"));
        setContentView(R.layout.only_gif_share);
        serviceIntent = new Intent(getApplicationContext(), CreateService.class);

        findViewById(R.id.open_in_folder).setOnClickListener(openFolderListener);
        findViewById(R.id.play_facelapse).setOnClickListener(playGifListener);
        findViewById(R.id.recreate_facelapse).setOnClickListener(recreateListener);
        loadingView = findViewById(R.id.loading_view);
        displayViews = (ViewGroup) findViewById(R.id.display_views);

    }

    @Override
    public void onStart(){
        super.onStart();
        // The preview uses files.get(0) below, so at least one photo must exist when the screen
        // starts.
        List<File> files = PhotoFiles.listPhotos();
        final File gifFile = new File(PhotoFiles.gifPath);
        if(gifFile.exists()){
            Intent service = new Intent(this, CreateService.class);
            // A status query only, since the service checks for a non-null extra. Its reply
            // decides between the loading and display views.
            service.putExtra("is_currently_loading", "dummy");
            startService(service);
        } else {
            showLoading();
            Intent service = new Intent(this, CreateService.class);
            startService(service);
        }

        Uri uri = Uri.fromFile(files.get(0));
        ImageView gifPreview = (ImageView)findViewById(R.id.gif_image_preview);
        // Tagging the request with this activity groups it in Picasso's requests under that tag.
        Picasso.with(this).load(uri).tag(this).into(gifPreview);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        this.unregisterReceiver(updateReceiver);
    }

    //called when open_in_folder is clicked
    public void openFolder() {
        // Views the app directory with the "resource/folder" type, which needs an app that handles
        // that type.
        Uri selectedUri = Uri.parse(PhotoFiles.appDir);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "resource/folder");

        startActivity(intent);
    }

    /**
     * Starts the rotate animation on the loading view and hides the buttons.
     */
    private void showLoading(){
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        loadingView.startAnimation(rotate);
        loadingView.setVisibility(View.VISIBLE);
        displayViews.setVisibility(View.GONE);
    }

    /**
     * Stops the animation before hiding the loading view, then shows the buttons again.
     */
    private void showDisplay(){
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
        displayViews.setVisibility(View.VISIBLE);
    }
}
