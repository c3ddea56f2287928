/*
 * Keeps the app's photos and generated media under a folder in the public DCIM directory, and
 * gives the rest of the app its fixed paths. Photos are JPEGs named by millisecond timestamp in
 * the pictures folder. listPhotos returns them oldest first by modification time, and the
 * last-photo helpers, the pager and the GIF encoder all rely on that order. moveTmpPhoto moves the
 * file at the temporary path into that folder. The class also sizes grid cells from the display,
 * styles the faded overlay preview and formats dates.
 */
package derp.fardown;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

public class PhotoFiles {
  /**
   * Resolved once in the static block below. Static initializers run in textual order, so that
   * block must stay above the path constants that build on this value.
   */
  private static final String dcimDir;

  static {
    dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
  }

  public static final String picturesDir = dcimDir + "/Fardown/pictures/";
  public static final String appDir = dcimDir + "/Fardown/";
  public static final String videoPath = appDir + "FaceLapse.mp4";
  public static final String gifPath = appDir + "FaceLapse.gif";
  public static final String tmpPhotoPath = appDir + "tmp.jpg";

  /**
   * Renames rather than copies, so the temporary path is free again afterwards. The result of
   * renameTo is not checked, so a failed move leaves the file where it was.
   */
  public static void moveTmpPhoto() {
    File f = new File(tmpPhotoPath);
    File g = new File(newPhotoPath());

    f.renameTo(g);
  }

  /**
   * Uses the current epoch milliseconds as the name, so a clock of 1234 gives picturesDir +
   * "1234.jpg". Two calls within the same millisecond return the same path.
   */
  public static String newPhotoPath() {
    return picturesDir + System.currentTimeMillis() + ".jpg";
  }

  /**
   * Takes the last entry of listPhotos, which is the most recently modified photo. Returns null
   * when the folder is empty or missing, and callers treat null as having no photo.
   */
  public static String lastPhotoUri() {
    List<File> files = PhotoFiles.listPhotos();

    return files.isEmpty() ? null : "file:///" + files.get(files.size() - 1).getAbsolutePath();
  }

  /**
   * Divides the display size by numGrids on both axes using integer division, so a 1080x1920
   * display with 3 grids gives 360x640. A numGrids of 0 throws ArithmeticException.
   */
  public static Point gridCellSize(Context context, int numGrids) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);

    int width = size.x / numGrids;
    int height = size.y / numGrids;
    size.set(width, height);
    return size;
  }

  /**
   * listFiles returns null when the folder does not exist or cannot be read, and that case is
   * treated as empty. The ascending sort puts the newest file last, and the result is a new,
   * modifiable list.
   */
  public static List<File> listPhotos() {
    File[] files =  new File(picturesDir).listFiles();
    if (files == null) {
      files = new File[0];
    }
    Arrays.sort(files, new Comparator<File>() {

      @Override
      public int compare(File lhs, File rhs) {
        // A three-way comparison is used instead of casting the long difference to int, which
        // could overflow and invert the order.
        return lhs.lastModified() < rhs.lastModified() ? -1 : (lhs.lastModified() > rhs.lastModified() ? 1 : 0);
      }
    });
    return new ArrayList<File>(Arrays.asList(files));
  }

  /**
   * Shows the photo greyscale at 35% opacity by setting saturation to 0, and hides the view
   * entirely when overlayVisible is false. The image is loaded either way. bringToFront raises the
   * view above its siblings, such as the camera surface.
   */
  public static void loadPreview(ImageView imageView, String path, boolean overlayVisible) {
    imageView.setVisibility(overlayVisible ? View.VISIBLE : View.GONE);
    Context context = imageView.getContext();

    ColorMatrix cm = new ColorMatrix();
    cm.setSaturation(0);

    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
    imageView.setColorFilter(filter);
    imageView.setAlpha(.35f);

    Picasso.with(context)
            .load(path)
            .tag(context).into(imageView);

    imageView.bringToFront();
  }


  /**
   * Builds the GIF frames in listPhotos order, so the animation runs from oldest to newest. Each
   * frame is decoded at one eighth of its width and height, so a 4000x3000 photo becomes 500x375.
   */
  private static byte[] encodeGifBytes() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    AnimatedGifEncoder e = new AnimatedGifEncoder();
    e.start(bos);

    List<File> bitmaps = PhotoFiles.listPhotos();
    for (File bitmapFile : bitmaps) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 8;

      Bitmap bitmap = BitmapFactory.decodeFile(bitmapFile.getAbsolutePath(), options);
      e.addFrame(bitmap);
    }

    e.finish();
    return bos.toByteArray();
  }

  public static void saveGif() {
    try {
      // The whole GIF is built in memory before anything is written. A failure is printed and
      // leaves no GIF, so the screens that check the file show it as not generated.
      writeFile(PhotoFiles.gifPath, encodeGifBytes());
    } catch (Exception e1) {
      e1.printStackTrace();
      // Removes a partial or older GIF, so the file exists only after a complete write.
      new File(PhotoFiles.gifPath).delete();
    }
  }

  /**
   * The file is closed even when the write fails.
   */
  public static void writeFile(String path, byte[] data) throws IOException {
    FileOutputStream s = new FileOutputStream(path);
    try {
      s.write(data);
    } finally {
      s.close();
    }
  }


  /**
   * Uses the default time zone and no zero padding, so a single-digit month or day is written with
   * one digit.
   */
  public static String formatDate(long timeInMilli) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(timeInMilli);

    int year = calendar.get(Calendar.YEAR);
    // Calendar months are zero-based
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);

    return month + "/" + day + "/" + year;
  }
}
