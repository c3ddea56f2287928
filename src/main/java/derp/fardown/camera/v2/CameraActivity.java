/*
 * Shows a live camera preview under a faded grey copy of the newest photo, so each new shot can be
 * lined up with the last. Tapping the take control hides it and captures with the callbacks from
 * CameraHelper, whose JPEG callback is handed showConfirmRunnable. Yes moves the temporary photo
 * into the collection and opens the grid, and no restarts the preview. The camera is opened in
 * surfaceCreated and released in surfaceDestroyed, so mCamera is usable only between those two
 * callbacks.
 */
package derp.fardown.camera.v2;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import derp.fardown.GridViewActivity;
import derp.fardown.PhotoFiles;
import derp.fardown.R;
import derp.fardown.camera.v2.helper.CameraHelper;
import derp.fardown.settings.SettingsActivity;

public class CameraActivity extends Activity implements SurfaceHolder.Callback {
  private SurfaceHolder mHolder;
  private Camera mCamera;
  private SurfaceView mSurfaceView;
  private ImageView pictureOverlay;
  /**
   * Flipped by taps on the root view, and also passed to loadPreview to set the overlay's starting
   * visibility.
   */
  private boolean overlayVisible = true;

  private View takePictureLayout;
  private View confirmView;

  /**
   * Built once in onCreate and reused for every capture.
   */
  private Camera.PictureCallback mRaw;
  private Camera.ShutterCallback mShutter;
  private Camera.PictureCallback mJpeg;

  private View yesButton;
  private View noButton;
  private View settingsButton;
  private View previewLayout;

  /**
   * Handed to the JPEG callback so the yes and no controls can appear once the photo is taken.
   */
  private Runnable showConfirmRunnable = new Runnable() {
    @Override
    public void run() {
      showConfirmControls();
    }
  };


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_camera);

    // Null when there are no photos. The bundled preview drawable covers both the loading and the
    // error case for the thumbnail.
    String recentPhotoUri = PhotoFiles.lastPhotoUri();

    Picasso.with(this).load(recentPhotoUri).tag(this).placeholder(R.drawable.preview).error(R.drawable.preview).into((ImageView) findViewById(R.id.preview));

    mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
    pictureOverlay = (ImageView) findViewById(R.id.picture_overlay);

    findViewById(R.id.new_camera_root).setOnClickListener(overlayToggleClick);

    takePictureLayout = findViewById(R.id.take_picture);
    takePictureLayout.setOnClickListener(takePictureClick);
    // The variable is reassigned here. The click listener stays on the take_picture view, while
    // every later visibility change acts on takepic_layout.
    takePictureLayout = findViewById(R.id.takepic_layout);

    confirmView = findViewById(R.id.confirm);

    settingsButton = findViewById(R.id.settings);
    settingsButton.setOnClickListener(settingsClick);

    previewLayout = findViewById(R.id.preview_layout);
    previewLayout.setOnClickListener(previewClick);

    yesButton = findViewById(R.id.yes_button);
    yesButton.setOnClickListener(yesClick);
    noButton = findViewById(R.id.no_button);
    noButton.setOnClickListener(retakeClick);

    // Registering this activity as the callback makes the surface's creation and destruction open
    // and release the camera.
    mHolder = mSurfaceView.getHolder();
    mHolder.addCallback(this);
    mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

    mRaw = CameraHelper.rawCallback();
    mShutter = CameraHelper.shutterCallback();
    mJpeg = CameraHelper.jpegCallback(showConfirmRunnable);
    // Loads the same newest photo into the overlay as into the thumbnail.
    PhotoFiles.loadPreview(pictureOverlay, recentPhotoUri, overlayVisible);
    showTakePictureControls();
  }

  private final View.OnClickListener takePictureClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      takePicture();
    }
  };

  private void takePicture() {
    // Requires mCamera, which is assigned only in surfaceCreated. The take controls are hidden
    // first, so no second tap reaches the camera before the JPEG callback shows the confirm ones.
    takePictureLayout.setVisibility(View.GONE);
    mCamera.takePicture(mShutter, mRaw, mJpeg);
  }

  private void showTakePictureControls() {
    takePictureLayout.setVisibility(View.VISIBLE);
    confirmView.setVisibility(View.GONE);
  }

  /**
   * Swaps the take picture controls for the confirm controls.
   */
  private void showConfirmControls() {
    takePictureLayout.setVisibility(View.GONE);
    confirmView.setVisibility(View.VISIBLE);
  }

  private final View.OnClickListener retakeClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The Camera API stops the preview when it captures, so the preview must be restarted before
      // another shot.
      mCamera.startPreview();
      showTakePictureControls();
    }
  };

  private final View.OnClickListener yesClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The photo joins the collection only on yes. finish keeps the back button from returning to
      // this camera screen.
      PhotoFiles.moveTmpPhoto();
      startActivity(new Intent(getApplicationContext(), GridViewActivity.class));
      finish();
    }
  };

  private final View.OnClickListener previewClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Opens the grid only when at least one photo exists. Otherwise a toast explains that the
      // collection is empty.
      String lastImage = PhotoFiles.lastPhotoUri();
      if (TextUtils.isEmpty(lastImage)) {
        String toastMsg = getResources().getString(R.string.empty_bag_toast);
        Toast.makeText(getBaseContext(), toastMsg, Toast.LENGTH_SHORT).show();
      } else {
        startActivity(new Intent(v.getContext(), GridViewActivity.class));
        finish();
      }
    }
  };

  private final View.OnClickListener settingsClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      startActivity(new Intent(v.getContext(), SettingsActivity.class));
    }
  };


  private final View.OnClickListener overlayToggleClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      overlayVisible = !overlayVisible;
      pictureOverlay.setVisibility(overlayVisible ? View.VISIBLE : View.GONE);
    }
  };

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The measured surface size is passed so CameraHelper can configure the camera for it.
    int width = mSurfaceView.getMeasuredWidth();
    int height = mSurfaceView.getMeasuredHeight();
    mCamera = CameraHelper.openCamera(holder, width,  height);
    mCamera.startPreview();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Releasing frees the camera for other apps. A later surfaceCreated opens a new Camera instead
    // of reusing this one.
    mCamera.stopPreview();
    mCamera.release();
  }

}
