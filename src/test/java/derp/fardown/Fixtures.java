/*
 * photo and clearAppDir work on the real folders named by PhotoFiles, so tests start by clearing
 * and then create only the photos they need. waitFor is the polling loop that waitForGif and the
 * screen tests build on; it returns instead of failing when time runs out, so callers assert
 * afterwards.
 */
package derp.fardown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Solid-colour JPEG photos in the pictures folder, a clean app folder, Android's part of a started
 * service and of the camera screen's surface, and waiting for work off the main thread.
 */
public class Fixtures {
  public static File photo(String name, int rgb, int width, int height, long modified) throws IOException {
    // ImageIO.write does not create folders, so the pictures folder must exist first.
    new File(PhotoFiles.picturesDir).mkdirs();
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        image.setRGB(x, y, rgb);
      }
    }
    // picturesDir is joined by plain concatenation, so it must end with a separator.
    File file = new File(PhotoFiles.picturesDir + name);
    ImageIO.write(image, "jpg", file);
    // Milliseconds since the epoch; tests give each photo a distinct time so that their order is
    // fixed.
    file.setLastModified(modified);
    return file;
  }

  public static void clearAppDir() throws IOException {
    Path dir = Paths.get(PhotoFiles.appDir);
    if (Files.exists(dir)) {
      try (Stream<Path> paths = Files.walk(dir)) {
        // Files.walk lists a folder before its contents, so reverse order deletes the contents
        // first and each folder is empty when it is deleted. Failed deletes are ignored, and the
        // app folder itself is deleted too.
        paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
    }
  }

  /** Runs the main looper, whose clock Picasso and the services' broadcasts need, until done holds. */
  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    // At most 100 rounds: up to 10 s of looper time and about 2 s of real sleep, which gives
    // background threads time to post their results.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(20);
    }
    // Runs whatever the last round posted, including when done never held.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Creates the camera screen's surface, as Android does once the screen shows. */
  public static void createSurface(Activity cameraScreen) {
    SurfaceView surface = (SurfaceView) cameraScreen.findViewById(R.id.surfaceView1);
    ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
      // Only surfaceCreated is called, not surfaceChanged.
      callback.surfaceCreated(holder);
    }
  }

  /** Creates the service that the app last started and hands it the start intent, as Android does. */
  public static void runStartedService(Class<? extends Service> service) {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    // Flags 0 and start id 1, as for a first start.
    Robolectric.buildService(service, intent).create().startCommand(0, 1);
  }

  /** Waits for CreateService's last broadcast, the one without the loading flag. */
  public static void waitForGif() throws InterruptedException {
    waitFor(() -> {
      List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
      return !sent.isEmpty() && !sent.get(sent.size() - 1).hasExtra("is_currently_loading");
    });
  }
}
