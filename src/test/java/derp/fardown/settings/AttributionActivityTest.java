/*
 * Checks that About and Attribution, both ListActivity screens, show one row per attribution
 * title, with the title, link and licence filled from resources. Both screens go through the same
 * assertions.
 */
package derp.fardown.settings;

import static org.junit.Assert.assertEquals;

import android.app.ListActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import derp.fardown.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttributionActivityTest {

  private static String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private static void assertRows(ListActivity activity) {
    ListView list = activity.getListView();
    String[] titles = activity.getResources().getStringArray(R.array.attribution_titles);
    // All rows are laid out as children, so the child count equals the number of titles.
    assertEquals(titles.length, list.getChildCount());
    // Rows follow the titles array, and index 1 is Picasso.
    View picasso = list.getChildAt(1);
    assertEquals("Picasso", text(picasso, R.id.AttributionTitle));
    // The link text comes from the parallel links array, at the same index.
    assertEquals(activity.getResources().getStringArray(R.array.attribution_links)[1], text(picasso, R.id.AttributionLink));
    assertEquals("Apache License, Version 2.0", text(picasso, R.id.AttributionLicense));
    // Play services' own licence text: none without the Play services app.
    assertEquals("", text(list.getChildAt(0), R.id.AttributionLicense));
  }

  @Test
  public void bothScreensShowARowPerTitle() {
    assertRows(Robolectric.buildActivity(AboutActivity.class).setup().get());
    assertRows(Robolectric.buildActivity(AttributionActivity.class).setup().get());
  }
}
