/*
 * Boots whichever activity the manifest names as the launcher, not a fixed class, so the snapshot
 * follows the manifest. The surface step and a second of looper time come before drawing, so the
 * screen matches what a user first sees.
 */
package derp.fardown;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app under Robolectric, its host here, as Android starts it (the manifest's
 * launcher activity created, started and resumed, its camera surface created) and writes the screen
 * to target/start.png. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

  /**
   * Native graphics mode draws real pixels, so the saved PNG shows the actual screen.
   */
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

    Fixtures.createSurface(activity);
    // Lets delayed main-thread work, such as image loads posting their results, run before the
    // screen is drawn.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

    View screen = activity.getWindow().getDecorView();
    // Uses the decor view's laid-out size, so the bitmap covers the whole window.
    Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
    screen.draw(new Canvas(bitmap));
    // The path is relative to the working folder, which is the project folder under Maven.
    try (FileOutputStream out = new FileOutputStream("target/start.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Started " + launcher.getName() + "; its screen is in target/start.png");
  }
}
