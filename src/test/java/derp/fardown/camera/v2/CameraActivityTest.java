/*
 * Robolectric tests of CameraActivity's screen states. They cover the preview with the newest
 * photo as ghost and thumbnail, the placeholder when there are no photos, and the take, keep and
 * retake path through the temporary photo. The camera's picture callbacks have already run when
 * each click returns, so its effects are checked right after it. Some tests reach private fields
 * by name, so renaming mCamera or mShutter in CameraActivity breaks them.
 */
package derp.fardown.camera.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.ImageView;

import derp.fardown.GridViewActivity;
import derp.fardown.PhotoFiles;
import derp.fardown.R;
import derp.fardown.Fixtures;
import derp.fardown.settings.SettingsActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
  private CameraActivity activity;

  @Before
  public void clearPhotos() throws Exception {
    // Each test starts with no photos, so the ones it creates are the only ones.
    Fixtures.clearAppDir();
  }

  /** Starts the camera screen as Android does: created, resumed, its surface created. */
  private Camera start() {
    activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
    Fixtures.createSurface(activity);
    // Read by reflection, because the activity keeps its camera in a private field.
    return ReflectionHelpers.getField(activity, "mCamera");
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
  }

  private int visibility(int id) {
    return activity.findViewById(id).getVisibility();
  }

  /** The last photo of the fixtures is blue, the placeholder grey. */
  private static boolean showsBlue(ImageView view) {
    // A null or non-bitmap drawable counts as not yet loaded.
    if (!(view.getDrawable() instanceof BitmapDrawable)) {
      return false;
    }
    // The thresholds leave room for JPEG colour error, and a grey pixel fails the blue test.
    int pixel = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4);
    return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
  }

  @Test
  public void startShowsPreviewWithLastPhotoAsGhostAndThumbnail() throws Exception {
    Fixtures.photo("1.jpg", 0xff0000, 64, 48, 1000);
    // The newer photo is blue, so blue in both views shows that they use the newest photo.
    Fixtures.photo("2.jpg", 0x0000ff, 64, 48, 2000);
    Camera camera = start();

    assertTrue(shadowOf(camera).isPreviewing());
    assertNotNull(shadowOf(camera).getPreviewDisplay());
    ImageView overlay = (ImageView) activity.findViewById(R.id.picture_overlay);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    // The ghost is drawn at 35% opacity with a colour filter.
    assertEquals(.35f, overlay.getAlpha(), 0.001);
    assertNotNull(overlay.getColorFilter());
    ImageView thumbnail = (ImageView) activity.findViewById(R.id.preview);
    // Images load off the main thread, so the test waits for both before asserting.
    Fixtures.waitFor(() -> showsBlue(overlay) && showsBlue(thumbnail));
    // Asserted again because waitFor returns without failing when time runs out.
    assertTrue(showsBlue(overlay));
    assertTrue(showsBlue(thumbnail));
    assertEquals(View.VISIBLE, visibility(R.id.takepic_layout));
    assertEquals(View.GONE, visibility(R.id.confirm));
  }

  @Test
  public void withoutPhotosThumbnailIsPlaceholderAndGalleryTapToasts() {
    start();
    ImageView thumbnail = (ImageView) activity.findViewById(R.id.preview);
    // With no photos, the thumbnail keeps the placeholder resource.
    assertEquals(R.drawable.preview, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());

    click(R.id.preview_layout);
    assertEquals(activity.getString(R.string.empty_bag_toast), ShadowToast.getTextOfLatestToast());
    // Nothing is started: tapping the gallery without photos only shows the toast.
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void takeWritesTmpAndShowsConfirm() {
    start();
    int[] takeControlsAtShutter = {-1};
    // Swapping the field works only because the activity reads mShutter when the click happens.
    ReflectionHelpers.setField(activity, "mShutter",
        (Camera.ShutterCallback) () -> takeControlsAtShutter[0] = visibility(R.id.takepic_layout));
    click(R.id.take_picture);

    // Hidden while the camera works, so a second tap can't start another capture.
    assertEquals(View.GONE, takeControlsAtShutter[0]);

    // The JPEG callback wrote the temporary photo during the click.
    assertTrue(new File(PhotoFiles.tmpPhotoPath).exists());
    assertEquals(View.GONE, visibility(R.id.takepic_layout));
    assertEquals(View.VISIBLE, visibility(R.id.confirm));
  }

  @Test
  public void keepMovesPhotoAndOpensGallery() {
    start();
    click(R.id.take_picture);
    click(R.id.yes_button);

    // Keeping moves the photo rather than copying it: the temporary file is gone. The app folder
    // was cleared, so the kept photo is the only one listed.
    assertFalse(new File(PhotoFiles.tmpPhotoPath).exists());
    File kept = PhotoFiles.listPhotos().get(0);
    assertTrue(kept.getName().matches("\\d{13}\\.jpg"));
    assertEquals(GridViewActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // The camera screen finishes and leaves the gallery in front.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void retakeRestartsPreviewAndBringsTakeControlsBack() {
    Camera camera = start();
    click(R.id.take_picture);
    // Stopped here so that a running preview afterwards proves that retake restarted it.
    camera.stopPreview();
    click(R.id.no_button);

    assertTrue(shadowOf(camera).isPreviewing());
    assertEquals(View.VISIBLE, visibility(R.id.takepic_layout));
    assertEquals(View.GONE, visibility(R.id.confirm));
  }

  @Test
  public void tapOnRootTogglesGhost() {
    start();
    click(R.id.new_camera_root);
    assertEquals(View.GONE, visibility(R.id.picture_overlay));
    // A second tap brings the ghost back.
    click(R.id.new_camera_root);
    assertEquals(View.VISIBLE, visibility(R.id.picture_overlay));
  }

  @Test
  public void galleryAndSettingsOpenTheirScreens() throws Exception {
    // A photo is needed, because without one the gallery tap only shows a toast.
    Fixtures.photo("1.jpg", 0xff0000, 64, 48, 1000);
    start();
    click(R.id.settings);
    assertEquals(SettingsActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    click(R.id.preview_layout);
    assertEquals(GridViewActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
