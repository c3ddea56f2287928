/*
 * Shows PhotoFiles' photo list in a grid of NUM_GRIDS-wide cells and swaps it for a full-size
 * ViewPager on a tap. Only one of the two views is visible at a time, and back undoes the swap
 * before leaving the screen. The grid position is passed straight to the pager as its index, so
 * the grid and pager adapters must list photos in the same order. The options menu starts one of
 * the two share screens.
 */
package derp.fardown;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import derp.fardown.share.OnlyGifShareActivity;
import derp.fardown.share.ShareActivity;

import java.io.File;
import java.util.List;

/**
 * Every photo in a grid, oldest first. A tapped photo opens full size in a pager that swipes to the
 * others; back returns to the grid.
 */
public class GridViewActivity extends Activity {
  /**
   * Passed to PhotoFiles.gridCellSize as the column count used to size each cell.
   */
  private static final int NUM_GRIDS = 3;

  private GridView grid;
  private ViewPager pager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.grid_view);

    grid = (GridView) findViewById(R.id.grid);
    grid.setAdapter(new PhotoGridAdapter());
    grid.setOnItemClickListener(photoClick);

    pager = (ViewPager) findViewById(R.id.pager);
    pager.setAdapter(new PhotoPagerAdapter());
  }

  private final AdapterView.OnItemClickListener photoClick = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // false jumps without the scroll animation, so the chosen photo shows at once.
      pager.setCurrentItem(position, false);
      pager.setVisibility(View.VISIBLE);
      grid.setVisibility(View.GONE);
    }
  };

  @Override
  public void onBackPressed() {
    // A visible pager means a photo is open, so back closes it instead of leaving the screen.
    if (pager.getVisibility() == View.VISIBLE) {
      pager.setVisibility(View.GONE);
      grid.setVisibility(View.VISIBLE);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.grid, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Any item other than gif_share opens ShareActivity.
    Class<?> screen = item.getItemId() == R.id.gif_share ? OnlyGifShareActivity.class : ShareActivity.class;
    startActivity(new Intent(this, screen));
    return true;
  }

  private class PhotoGridAdapter extends BaseAdapter {
    /**
     * Read once when the adapter is built, so photos saved later show only after the screen is
     * recreated.
     */
    private final List<File> photos = PhotoFiles.listPhotos();
    private final Point cellSize = PhotoFiles.gridCellSize(GridViewActivity.this, NUM_GRIDS);

    @Override
    public int getCount() {
      return photos.size();
    }

    @Override
    public Object getItem(int i) {
      return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
      // A recycled cell already has its scale type and size, so only new cells get them.
      ImageView view = (ImageView) convertView;
      if (view == null) {
        view = new ImageView(GridViewActivity.this);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new GridView.LayoutParams(cellSize.x, cellSize.y));
      }
      // Picasso replaces any earlier request for a reused view, so a recycled cell can't show the
      // photo it held before; the tag groups this screen's requests.
      Picasso.with(GridViewActivity.this)
              .load(photos.get(i))
              .tag(GridViewActivity.this)
              .into(view);
      return view;
    }
  }
}
