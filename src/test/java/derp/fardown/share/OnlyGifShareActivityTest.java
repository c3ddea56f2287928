/*
 * Robolectric test of the GIF-only share screen through one flow: two solid-colour photos are
 * seeded, the screen starts in its loading state, the service it started is run by hand, and the
 * test waits for the GIF. It then checks that the display views have replaced the spinner and that
 * the preview shows red. Finally it clicks play, open-in-folder and recreate, reading each
 * resulting intent from the activity shadow.
 */
package derp.fardown.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import derp.fardown.Fixtures;
import derp.fardown.PhotoFiles;
import derp.fardown.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlyGifShareActivityTest {
  private OnlyGifShareActivity activity;

  @Before
  public void clearAppDir() throws Exception {
    // Runs before each test, so the photos a test needs are the ones it creates itself.
    Fixtures.clearAppDir();
  }

  private int visibility(int id) {
    return activity.findViewById(id).getVisibility();
  }

  /**
   * Reads pixel (1,1), so the bitmap must be at least 2x2. The red photo 0xff0000 has red channel
   * 255, which passes the test against 200, while the blue 0x0000ff has 0.
   */
  private static boolean showsRed(ImageView view) {
    return view.getDrawable() instanceof BitmapDrawable
        && Color.red(((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1)) > 200;
  }

  @Test
  public void spinsWhileBuildingThenPlaysOpensAndRecreates() throws Exception {
    // The two photos differ in colour so the preview can be told apart. The assertions below
    // expect red, which is the colour of old.jpg.
    Fixtures.photo("old.jpg", 0xff0000, 64, 48, 1000);
    Fixtures.photo("new.jpg", 0x0000ff, 64, 48, 2000);
    activity = Robolectric.buildActivity(OnlyGifShareActivity.class).setup().get();
    assertEquals(View.VISIBLE, visibility(R.id.loading_view));
    assertEquals(View.GONE, visibility(R.id.display_views));

    // Under Robolectric a started service is only recorded, not run, so the test runs it
    // explicitly.
    Fixtures.runStartedService(CreateService.class);
    Fixtures.waitForGif();
    assertTrue(new File(PhotoFiles.gifPath).exists());
    assertEquals(View.GONE, visibility(R.id.loading_view));
    assertEquals(View.VISIBLE, visibility(R.id.display_views));
    ImageView preview = (ImageView) activity.findViewById(R.id.gif_image_preview);
    // The preview fills in after the GIF exists, so the test polls for it instead of asserting
    // straight away.
    Fixtures.waitFor(() -> showsRed(preview));
    assertTrue(showsRed(preview));

    activity.findViewById(R.id.play_facelapse).performClick();
    Intent play = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals("image/gif", play.getType());
    assertEquals(Uri.fromFile(new File(PhotoFiles.gifPath)), play.getData());

    activity.findViewById(R.id.open_in_folder).performClick();
    assertEquals("resource/folder", shadowOf(activity).getNextStartedActivity().getType());

    // Recreating returns the screen to its spinner and starts the service again, without the
    // is_currently_loading extra.
    activity.findViewById(R.id.recreate_facelapse).performClick();
    assertEquals(View.VISIBLE, visibility(R.id.loading_view));
    Intent recreate = shadowOf(activity).getNextStartedService();
    assertFalse(recreate.hasExtra("is_currently_loading"));
  }
}
