/*
 * Supplies one full-bleed page per photo, in listPhotos order from oldest to newest. The list is
 * read once in the constructor, so photos added later appear only in a new adapter. Each page is a
 * fresh ImageView filled by Picasso and tagged with the container's context. That view is also the
 * key object returned to the pager, so isViewFromObject compares by identity and destroyItem
 * removes that same view.
 */
package derp.fardown;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
  private List<File> photos;

  public PhotoPagerAdapter() {
    this.photos = PhotoFiles.listPhotos();
  }

  @Override
  public int getCount() {
    return photos.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ImageView view = new ImageView(container.getContext());
    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
    Uri url = Uri.fromFile(photos.get(position));
    Picasso.with(container.getContext())
            .load(url)
            .tag(container.getContext())
            .into(view);

    container.addView(view);
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
