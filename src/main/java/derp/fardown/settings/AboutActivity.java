/*
 * Shows a list of attributions, one row per entry, each with a title, a link and a license text
 * taken from three string arrays in the app resources. The entry at index 0 gets its license from
 * the Play services open source license info instead of the resource array. onCreate sets the
 * layout and then attaches the adapter. The adapter inflates a row only when no recycled view is
 * offered, and keeps the row's text views in a holder stored as the view's tag.
 */
package derp.fardown.settings;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import derp.fardown.R;

public class AboutActivity extends ListActivity {

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        setContentView(R.layout.attribution_layout);
        setListAdapter(new AttributionAdapter(this));
    }

    /**
     * The three arrays are parallel and indexed by list position. The count comes from titles
     * alone, so links and licenses need at least as many entries as titles, or getView goes out of
     * bounds.
     */
    public class AttributionAdapter extends BaseAdapter {
        private String[] titles;
        private String[] links;
        private String[] licenses;

        public AttributionAdapter(Context context) {
            Resources rs = context.getResources();
            titles = rs.getStringArray(R.array.attribution_titles);
            links = rs.getStringArray(R.array.attribution_links);
            licenses = rs.getStringArray(R.array.attribution_licenses);
            // This overwrites slot 0 of the loaded array, so the licenses resource must have at
            // least one entry.
            licenses[0] = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            class ViewHolder{
                TextView title;
                TextView link;
                TextView license;

            }
            // Only a fresh row is inflated and searched for its views. A recycled row already
            // carries its holder in the tag, so the lookups are skipped.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) AboutActivity.this
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ViewHolder holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.attribution_row, null);

                holder.title = (TextView) convertView
                        .findViewById(R.id.AttributionTitle);
                holder.link = (TextView) convertView
                        .findViewById(R.id.AttributionLink);
                holder.license = (TextView) convertView
                        .findViewById(R.id.AttributionLicense);
                convertView.setTag(holder);
            }
            // Reached for both fresh and recycled rows, because the tag was set just above when
            // the row is new.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.title.setText(titles[i]);
            holder.link.setText(links[i]);
            holder.license.setText(licenses[i]);
            return convertView;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int i) {
            // The item is the title string at that position.
            return titles[i];
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, so ids are stable only while the arrays keep their order.
            return i;
        }
    }
}
