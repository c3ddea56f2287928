/*
 * Shows a list of attributions from three string arrays in the app resources, with a title, a link
 * and a license per row. The license at index 0 is replaced by the Play services open source
 * license info. onCreate sets the layout and attaches the adapter. getView reuses recycled rows
 * and caches their three text views in a holder kept as the view's tag, so findViewById runs once
 * per inflated row.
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

public class AttributionActivity extends ListActivity {

    @Override
    public void onCreate(Bundle b){
        super.onCreate(b);
        setContentView(R.layout.attribution_layout);
        setListAdapter(new AttributionAdapter(this));
    }

    /**
     * Titles, links and licenses are parallel arrays indexed by position. getCount uses
     * titles.length, so the other two arrays must be at least that long, or getView throws on the
     * missing index.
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
            // Writing slot 0 requires the licenses array to be non-empty. Row 0 then shows the
            // Play services license text instead of the resource string.
            licenses[0] = GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context);
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            class ViewHolder{
                TextView title;
                TextView link;
                TextView license;

            }
            // Inflation and view lookup happen only for new rows. A recycled convertView already
            // has its holder attached as the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) AttributionActivity.this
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
            // getItem returns the title string.
            return titles[i];
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position.
            return i;
        }
    }
}
