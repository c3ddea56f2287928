/*
 * Builds its whole screen from the settings XML resource; the entries and what they open are
 * defined there, not in this code.
 */
package derp.fardown.settings;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import derp.fardown.R;

/**
 * The reminder time picker, and the entries that open AboutActivity and AttributionActivity.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
