/*
 * Drives one preview tile (a frame holding a spinner, a thumbnail and a title) between a loading
 * state and a display state. Subclasses supply the file, thumbnail, placeholder text and click
 * action for an mp4 video or the gif. Views and context are held through weak references, so a
 * panel does not keep them alive, and setState does nothing once any of the title, thumbnail,
 * context or layout has been collected. Panels are built by the static create methods, which call
 * bind. bind must run before setState, because the references are null until then.
 */
package derp.fardown.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import derp.fardown.PhotoFiles;
import derp.fardown.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

abstract class PreviewPanel {

    private WeakReference<FrameLayout> layoutRef;
    private WeakReference<ImageView> loadingRef;
    private WeakReference<ImageView> thumbnailRef;
    private WeakReference<TextView> titleRef;
    private WeakReference<Context> contextRef;

    /**
     * Looks up the spinner, thumbnail and title inside the given layout, so the layout must
     * contain views with those three ids.
     */
    protected void bind(FrameLayout layout, Context context) {
        layoutRef = new WeakReference<>(layout);
        loadingRef= new WeakReference<>((ImageView) layout.findViewById(R.id.loadingview));
        thumbnailRef = new WeakReference<>((ImageView) layout.findViewById(R.id.playback_imageview));
        titleRef = new WeakReference<>((TextView) layout.findViewById(R.id.playback_textview));
        contextRef = new WeakReference<>(context);
    }

    /**
     * True when any of the title, thumbnail, context or layout has been collected. setState then
     * skips all work.
     */
    private boolean isDetached() {
        return titleRef.get() == null || thumbnailRef.get() == null || contextRef.get() == null || layoutRef.get() == null;
    }

    public void setState(PreviewState state) {

        if (!isDetached()) {

            // LOADING starts the spinner and hides the title but leaves the thumbnail as it was.
            // DISPLAY stops the spinner and rebuilds the thumbnail, title and click listener from
            // the file on disk.
            switch (state) {
                case LOADING:
                    Animation rotate = AnimationUtils.loadAnimation(contextRef.get(), R.anim.rotate);
                    loadingRef.get().startAnimation(rotate);
                    loadingRef.get().setVisibility(View.VISIBLE);
                    titleRef.get().setVisibility(View.GONE);
                    break;

                case DISPLAY:
                    loadingRef.get().clearAnimation();
                    loadingRef.get().setVisibility(View.GONE);
                    titleRef.get().setVisibility(View.VISIBLE);
                    // The file is checked on every DISPLAY, so a file deleted or created since the
                    // last state is reflected.
                    File file = getFile();

                    // When the file is missing, the thumbnail, play icon and click listener are
                    // removed and placeholder text is shown.
                    if (!file.exists()) {
                        thumbnailRef.get().setImageBitmap(null);
                        layoutRef.get().setOnClickListener(null);
                        titleRef.get().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        titleRef.get().setText(getPlaceholderText());
                    } else {
                        // createThumbnail can return null, for example when the frame cannot be
                        // decoded, and setImageBitmap(null) then leaves the thumbnail empty.
                        Bitmap thumbnail = createThumbnail();
                        // The title shows the file's last-modified time, formatted by PhotoFiles.
                        long timestamp = getFile().lastModified();
                        String dateString = PhotoFiles.formatDate(timestamp);
                        // Passed as the top drawable, so the play icon sits above the date text.
                        Drawable playback = contextRef.get().getResources().getDrawable(R.drawable.play_g);
                        thumbnailRef.get().setImageBitmap(thumbnail);
                        titleRef.get().setCompoundDrawablesWithIntrinsicBounds(null, playback, null, null);
                        titleRef.get().setText(dateString);
                        // A fresh listener is attached on each DISPLAY, replacing the one removed
                        // when the file was missing.
                        layoutRef.get().setOnClickListener(createClickListener());
                    }
                    break;
            }
        }
    }

    protected abstract Bitmap createThumbnail();
    protected abstract String getPlaceholderText();
    protected abstract File getFile();
    protected abstract View.OnClickListener createClickListener();

    /**
     * LOADING shows the spinner, and DISPLAY shows the file-based content.
     */
    public enum PreviewState {LOADING, DISPLAY};

    public static class Mp4Preview extends PreviewPanel {

        /**
         * Binds right after construction, so callers get a panel ready for setState.
         */
        public static Mp4Preview create(FrameLayout layout, Context context) {
            Mp4Preview preview = new Mp4Preview();
            preview.bind(layout, context);
            return preview;
        }

        @Override
        protected Bitmap createThumbnail() {
            Bitmap thumbnail = null;
            File file = getFile();

            if (file.exists()) {
                // MICRO_KIND asks for a small thumbnail of a frame from the video at videoPath.
                thumbnail = ThumbnailUtils.createVideoThumbnail(
                        file.getAbsolutePath(), MediaStore.Video.Thumbnails.MICRO_KIND);
            }
            return thumbnail;
        }

        @Override
        protected File getFile() {
            return new File(PhotoFiles.videoPath);
        }

        @Override
        protected View.OnClickListener createClickListener() {

            // Opens the video with ACTION_VIEW and the video/mp4 type. NEW_TASK lets the start
            // work even when the view's context is not an activity.
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    String mimeType = "video/mp4";
                    intent.setDataAndType(Uri.fromFile(getFile()), mimeType);
                    v.getContext().startActivity(intent);
                }
            };
        }

        @Override
        protected String getPlaceholderText() {
            return "MP4 not generated";
        }
    }

    public static class GifPreview extends PreviewPanel {

        public static GifPreview create(FrameLayout layout, Context context) {
            GifPreview preview = new GifPreview();
            preview.bind(layout, context);
            return preview;
        }

        @Override
        protected Bitmap createThumbnail() {
            Bitmap thumbnail = null;
            File file = getFile();

            // The gif's thumbnail is decoded from the first photo rather than the gif itself. It
            // is built only when the gif exists and the photo list is non-empty, and otherwise it
            // stays null.
            if (file.exists()) {
                List<File> files = PhotoFiles.listPhotos();
                if (!files.isEmpty()) {
                    File preview = files.get(0);
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // A sample size of 8 keeps every eighth pixel in each dimension, so a
                    // 1600x1200 photo decodes to 200x150, about 1/64 of the memory.
                    opts.inSampleSize = 8;
                    thumbnail = BitmapFactory.decodeFile(preview.getAbsolutePath(), opts);
                }
            }

            return thumbnail;
        }

        @Override
        protected File getFile() {
            return new File(PhotoFiles.gifPath);
        }

        @Override
        protected View.OnClickListener createClickListener() {
            // Same as the mp4 click handling, but with the gif path and the image/gif type.
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    String mimeType = "image/gif";
                    intent.setDataAndType(Uri.fromFile(getFile()), mimeType);
                    v.getContext().startActivity(intent);
                }
            };
        }

        @Override
        protected String getPlaceholderText() {
            return "GIF not generated";
        }
    }

}
