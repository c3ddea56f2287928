/*
 * Robolectric test of the share screen's two playback panels, one for GIF and one for MP4. With
 * one photo seeded and a first service run, both panels show placeholder text. Clicking generate
 * and running the service again produces a GIF. The GIF panel then shows the file's formatted
 * modification date, a top icon and a thumbnail, while the MP4 panel keeps its placeholder. The
 * test ends by checking the play intent and the folder chooser intent.
 */
package derp.fardown.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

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
public class ShareActivityTest {
  private ShareActivity activity;

  @Before
  public void clearAppDir() throws Exception {
    Fixtures.clearAppDir();
  }

  private TextView panelText(int panel) {
    // Both panels reuse one layout, so the text view is looked up inside the given panel to keep
    // the shared id unambiguous.
    return (TextView) activity.findViewById(panel).findViewById(R.id.playback_textview);
  }

  @Test
  public void panelsShowPlaceholderThenGeneratedGif() throws Exception {
    Fixtures.photo("old.jpg", 0xff0000, 64, 48, 1000);
    activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
    Fixtures.runStartedService(CreateService.class);
    // Drains work posted to the main thread so the panel text reflects the finished service run.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("GIF not generated", panelText(R.id.gif).getText().toString());
    assertEquals("MP4 not generated", panelText(R.id.mp4).getText().toString());

    activity.findViewById(R.id.generate).performClick();
    Fixtures.runStartedService(CreateService.class);
    Fixtures.waitForGif();
    File gif = new File(PhotoFiles.gifPath);
    assertEquals(PhotoFiles.formatDate(gif.lastModified()), panelText(R.id.gif).getText().toString());
    // Index 1 of getCompoundDrawables is the top drawable. It is set once a file exists, and it
    // stays null for the MP4 panel below.
    assertNotNull(panelText(R.id.gif).getCompoundDrawables()[1]);
    ImageView thumbnail = (ImageView) activity.findViewById(R.id.gif).findViewById(R.id.playback_imageview);
    assertNotNull(thumbnail.getDrawable());
    assertEquals("MP4 not generated", panelText(R.id.mp4).getText().toString());
    assertNull(panelText(R.id.mp4).getCompoundDrawables()[1]);

    activity.findViewById(R.id.gif).performClick();
    Intent play = shadowOf(activity).getNextStartedActivity();
    assertEquals("image/gif", play.getType());

    activity.findViewById(R.id.open_file).performClick();
    // open_file wraps its real intent in a chooser, so the VIEW intent for the app folder is
    // unwrapped from EXTRA_INTENT.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent folder = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_VIEW, folder.getAction());
    assertEquals(PhotoFiles.appDir, folder.getData().toString());
  }
}
