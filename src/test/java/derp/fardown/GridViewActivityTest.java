/*
 * Robolectric tests of GridViewActivity on three solid-colour photos. They check the cell sizes,
 * the swap from grid to pager and back, and the menu's two share targets.
 */
package derp.fardown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import derp.fardown.share.OnlyGifShareActivity;
import derp.fardown.share.ShareActivity;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridViewActivityTest {
  private GridViewActivity activity;
  private GridView grid;
  private ViewPager pager;

  @Before
  public void startWithThreePhotos() throws Exception {
    // Starts from an empty app folder, so only these three photos are listed.
    Fixtures.clearAppDir();
    // Written out of time order; by time the order is a, b, c, so b.jpg sits at position 1.
    Fixtures.photo("b.jpg", 0x00ff00, 64, 48, 2000);
    Fixtures.photo("a.jpg", 0xff0000, 64, 48, 1000);
    Fixtures.photo("c.jpg", 0x0000ff, 64, 48, 3000);
    // setup() creates, starts, resumes and shows the activity, so the grid lays out its cells.
    activity = Robolectric.buildActivity(GridViewActivity.class).setup().get();
    grid = (GridView) activity.findViewById(R.id.grid);
    pager = (ViewPager) activity.findViewById(R.id.pager);
  }

  @Test
  public void gridShowsEveryPhotoInSizedCellsAndTapOpensPager() {
    // All three cells are laid out as children, so they can be checked directly.
    assertEquals(3, grid.getChildCount());
    Point cell = PhotoFiles.gridCellSize(activity, 3);
    assertEquals(cell.x, grid.getChildAt(0).getLayoutParams().width);
    assertEquals(cell.y, grid.getChildAt(0).getLayoutParams().height);
    assertEquals("b.jpg", ((File) grid.getItemAtPosition(1)).getName());

    // Tapping position 1 must open the pager at the same position.
    grid.performItemClick(grid.getChildAt(1), 1, 1);
    assertEquals(View.VISIBLE, pager.getVisibility());
    assertEquals(View.GONE, grid.getVisibility());
    assertEquals(1, pager.getCurrentItem());
    // The pager lists the same three photos as the grid.
    assertEquals(3, pager.getAdapter().getCount());

    activity.onBackPressed();
    assertEquals(View.GONE, pager.getVisibility());
    assertEquals(View.VISIBLE, grid.getVisibility());
  }

  @Test
  public void menuOpensShareScreens() {
    // Each getNextStartedActivity call takes one started intent, so the second check sees the
    // second start.
    shadowOf(activity).clickMenuItem(R.id.gif_share);
    assertEquals(OnlyGifShareActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    shadowOf(activity).clickMenuItem(R.id.share);
    assertEquals(ShareActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }
}
