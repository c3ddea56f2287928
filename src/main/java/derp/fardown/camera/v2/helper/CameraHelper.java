/*
 * Static helpers around the android.hardware.Camera API. openCamera picks a camera and a preview
 * size and binds the preview surface, and the three callback factories fit Camera.takePicture's
 * shutter, raw and JPEG slots. The JPEG callback hands the capture to PhotoFiles by writing it to
 * the temporary photo path, then runs the caller's continuation.
 */
package derp.fardown.camera.v2.helper;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import derp.fardown.PhotoFiles;

import java.io.File;
import java.io.IOException;

public class CameraHelper {

  /**
   * Opens the front-facing camera where there is one, since the face is the subject, and shows its
   * preview in holder at the supported size nearest width x height. The caller starts, stops and
   * releases it.
   */
  public static Camera openCamera(SurfaceHolder holder, int width, int height) {
    Camera camera = Camera.open(frontCameraId());
    Camera.Parameters params = camera.getParameters();
    Camera.Size best = null;
    for (Camera.Size size : params.getSupportedPreviewSizes()) {
      // Strict less-than keeps the first of equal candidates. Worked example: for 1280x720, a
      // 1280x960 size scores 240 and 1024x768 scores 304, so 1280x960 wins.
      if (best == null || distance(size, width, height) < distance(best, width, height)) {
        best = size;
      }
    }
    // With no supported sizes, the camera keeps its default preview size.
    if (best != null) {
      params.setPreviewSize(best.width, best.height);
      camera.setParameters(params);
    }
    try {
      camera.setPreviewDisplay(holder);
    } catch (IOException e) {
      // If this fails, the camera is still returned, but without a preview display.
      e.printStackTrace();
    }
    return camera;
  }

  private static int frontCameraId() {
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
      Camera.getCameraInfo(id, info);
      if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        return id;
      }
    }
    // Camera 0 is the first back-facing camera, the one Camera.open() gives.
    return 0;
  }

  private static int distance(Camera.Size size, int width, int height) {
    // Sizes are ranked by the sum of the width and height gaps, not by aspect ratio.
    return Math.abs(size.width - width) + Math.abs(size.height - height);
  }

  /**
   * A shutter callback, even an empty one, makes the device play its shutter sound.
   */
  public static Camera.ShutterCallback shutterCallback() {
    return new Camera.ShutterCallback() {
      @Override
      public void onShutter() {}
    };
  }

  /**
   * Raw data is ignored; only the JPEG is kept.
   */
  public static Camera.PictureCallback rawCallback() {
    return new Camera.PictureCallback() {
      @Override
      public void onPictureTaken(byte[] data, Camera camera) {}
    };
  }

  /**
   * Writes the JPEG to PhotoFiles.tmpPhotoPath, where PhotoFiles.moveTmpPhoto finds it, then runs
   * onSaved. The pictures folder is made first, since moveTmpPhoto can't move into a missing one.
   */
  public static Camera.PictureCallback jpegCallback(final Runnable onSaved) {
    return new Camera.PictureCallback() {
      @Override
      public void onPictureTaken(byte[] data, Camera camera) {
        new File(PhotoFiles.picturesDir).mkdirs();
        try {
          PhotoFiles.writeFile(PhotoFiles.tmpPhotoPath, data);
        } catch (IOException e) {
          e.printStackTrace();
        }
        // onSaved runs even when the write failed, so the caller goes on without a saved file.
        onSaved.run();
      }
    };
  }
}
