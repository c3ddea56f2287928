/*
 * Robolectric tests of CreateService and AnimatedGifEncoder. The service tests run the service on
 * the real photo folder and read its GIF back through ImageIO's GIF reader, so a separate decoder
 * checks the output; the encoder test feeds bitmaps straight in. Colours are compared with
 * per-channel tolerances, because both JPEG and the 256-colour palette shift them.
 */
package derp.fardown.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import derp.fardown.AnimatedGifEncoder;
import derp.fardown.Fixtures;
import derp.fardown.PhotoFiles;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CreateServiceTest {

  @Before
  public void clearAppDir() throws Exception {
    Fixtures.clearAppDir();
  }

  private static ImageReader read(byte[] gif) throws Exception {
    // The first GIF reader that ImageIO offers; it reads every frame of the file.
    ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
    ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(gif));
    reader.setInput(in);
    return reader;
  }

  private static List<Intent> broadcasts() {
    return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
  }

  private static void assertClose(int expectedRgb, int actualRgb) {
    for (int shift = 0; shift <= 16; shift += 8) {
      int expected = expectedRgb >> shift & 0xff;
      int actual = actualRgb >> shift & 0xff;
      // Shift 0 is blue, which has 4 levels against 8 for red and green. The worst rounding error
      // is 42 for blue (value 42 maps to level 0) and 18 for red and green (value 18 maps to level
      // 0), each plus one.
      assertTrue(expected + " ~ " + actual, Math.abs(expected - actual) <= (shift == 0 ? 43 : 19));
    }
  }

  @Test
  public void buildsLoopingGifOfEveryPhotoAndBroadcastsLoadingThenDone() throws Exception {
    // The newer photo has a different size, so its frame must be sampled to the older one's.
    Fixtures.photo("new.jpg", 0x2040c0, 80, 48, 2000);
    Fixtures.photo("old.jpg", 0xc04020, 64, 40, 1000);
    Robolectric.buildService(CreateService.class).create()
        .startCommand(0, 1);
    // Waits until the done broadcast has been sent.
    Fixtures.waitForGif();

    // The first broadcast marks loading; the last one has no flag.
    assertTrue(broadcasts().get(0).getBooleanExtra("is_currently_loading", false));
    assertEquals(2, broadcasts().size());
    byte[] gif = Files.readAllBytes(new File(PhotoFiles.gifPath).toPath());
    // The loop extension's id text shows that the GIF repeats.
    assertTrue(new String(gif, StandardCharsets.ISO_8859_1).contains("NETSCAPE2.0"));
    ImageReader reader = read(gif);
    // true lets the reader scan the whole file to count frames.
    assertEquals(2, reader.getNumImages(true));
    BufferedImage first = reader.read(0);
    BufferedImage second = reader.read(1);
    // Photos are decoded at an eighth of their size; the GIF takes the oldest one's.
    assertEquals(8, first.getWidth());
    // 64x40 at an eighth is 8x5; the second frame, 80x48 at an eighth (10x6), is sampled to 8
    // wide.
    assertEquals(5, first.getHeight());
    assertEquals(8, second.getWidth());
    // The oldest photo is the first frame.
    assertClose(0xc04020, first.getRGB(4, 2));
    assertClose(0x2040c0, second.getRGB(4, 2));
  }

  @Test
  public void statusQueryOnlyAnswers() throws Exception {
    Fixtures.photo("old.jpg", 0xc04020, 64, 40, 1000);
    Intent query = new Intent(RuntimeEnvironment.getApplication(), CreateService.class);
    // The loading key with a string value marks a status query, not a build request.
    query.putExtra("is_currently_loading", "dummy");
    Robolectric.buildService(CreateService.class, query).create().startCommand(0, 1);
    // Runs the main looper so the reply is delivered.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(1, broadcasts().size());
    assertTrue(broadcasts().get(0).hasExtra("is_currently_loading"));
    // The reply reports nothing loading, and no GIF is built.
    assertFalse(broadcasts().get(0).getBooleanExtra("is_currently_loading", true));
    assertFalse(new File(PhotoFiles.gifPath).exists());
  }

  /** Noise fills the LZW table several times over; null frames add none; later frames take the first's size. */
  @Test
  public void encoderKeepsEveryPixelThroughTableResets() throws Exception {
    int[] noise = new int[200 * 150];
    // A fixed seed keeps the noise the same on every run.
    Random random = new Random(7);
    for (int i = 0; i < noise.length; i++) {
      // Opaque random colours give nearly random palette indices, so almost every pair is new. The
      // 3838 free codes fill about every 3838 pixels, which means about seven clear codes over
      // 30000 pixels.
      noise[i] = 0xff000000 | random.nextInt(0x1000000);
    }
    int[] solid = new int[20 * 10];
    Arrays.fill(solid, 0xff30d050);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    AnimatedGifEncoder encoder = new AnimatedGifEncoder();
    encoder.start(out);
    encoder.addFrame(Bitmap.createBitmap(noise, 200, 150, Bitmap.Config.ARGB_8888));
    // Must add nothing, so the GIF has two frames.
    encoder.addFrame(null);
    encoder.addFrame(Bitmap.createBitmap(solid, 20, 10, Bitmap.Config.ARGB_8888));
    encoder.finish();

    ImageReader reader = read(out.toByteArray());
    assertEquals(2, reader.getNumImages(true));
    BufferedImage first = reader.read(0);
    for (int y = 0; y < 150; y++) {
      for (int x = 0; x < 200; x++) {
        // Checks every pixel, so any code lost across a table reset would show.
        assertClose(noise[y * 200 + x], first.getRGB(x, y));
      }
    }
    BufferedImage second = reader.read(1);
    assertEquals(200, second.getWidth());
    // The bottom-right pixel reads source column 19 and row 9, the last ones of the 20x10 frame.
    assertClose(0x30d050, second.getRGB(199, 149));
  }
}
