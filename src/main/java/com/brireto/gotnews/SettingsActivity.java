package com.brireto.gotnews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Shows a single simple screen unless the device runs Honeycomb or later with an extra-large
 * screen, which gets a two-pane header layout.
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // A ListPreference summary shows the entry label rather than the stored value; a
                // value not in the list clears the summary. Returning true lets the new value be
                // saved.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary( index >= 0 && listPreference.getEntries() != null ? listPreference
                        .getEntries()[index] : null);
            } else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     * 
     * @see #sBindPreferenceSummaryToValueListener
     */
    static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Determines whether the simplified settings UI should be shown. This is
     * true if the device doesn't have newer APIs like {@link PreferenceFragment},
     * if the screen isn't extra-large, or if forced via {@link #ALWAYS_SIMPLE_PREFS}.
     */
    private static boolean isSimplePreferences(Context context) {
        // The two-pane UI needs all three: the flag off, API 11 or higher, and an extra-large
        // screen.
        return ALWAYS_SIMPLE_PREFS || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || !isXLargeTablet(context);
    }

    /** {@inheritDoc} */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // In the simple UI no headers are loaded; setupSimplePreferencesScreen builds the single
        // screen instead.
        if (!isSimplePreferences(this)) {
            loadHeadersFromResource(R.xml.pref_headers, target);
        }
    }

    /**
     * This method stops fragment injection in malicious applications. Make sure
     * to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only this fragment may be opened from a header; any new header fragment has to be
        // accepted here or it will not load.
        return NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // Keeps only the size bits of screenLayout; the sizes are ordered, so this accepts
        // extra-large and larger.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Forces the simplified single-pane settings UI when true.
     */
    private static final boolean ALWAYS_SIMPLE_PREFS = false;

    /**
     * This fragment shows notification preferences only. It is used when the
     * activity is showing a two-pane settings UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class NotificationPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification_advanced);
            // Bind the summaries of EditText/List/Dialog/Ringtone preferences
            // to their values. When their values change, their summaries are
            // updated to reflect the new value, per the Android Design
            // guidelines.
            bindPreferenceSummaryToValue(findPreference("notification_frequency"));
        }
    }

    /**
     * Notification settings as they were when the screen was opened.
     */
    private boolean alarmOn;
    private String frequency;

    /**
     * In Honeycomb, the preference headers (navigation pane) are shown in a
     * lefthand pane.
     */
    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The defaults true and "360" must match those in onDestroy, so an untouched setting
        // compares as unchanged.
        alarmOn = sp.getBoolean("enable_notifications", true);
        // The frequency is kept as a string, matching how ListPreference stores values and how
        // bindPreferenceSummaryToValue reads them.
        frequency = sp.getString("notification_frequency", "360");


        setupSimplePreferencesScreen();
    }

    /**
     * Shows the simplified settings UI if the device configuration if the
     * device configuration dictates that a simplified, single-pane UI should be
     * shown.
     */
    private void setupSimplePreferencesScreen() {
        if (!isSimplePreferences(this)) {
            return;
        }

        // In the simplified UI, fragments are not used at all and we instead
        // use the older PreferenceActivity APIs.

        // Add 'notifications' preferences, and a corresponding header.
        PreferenceCategory fakeHeader = new PreferenceCategory(this);
        fakeHeader.setTitle(R.string.pref_header_notifications);
        // No screen exists before the first addPreferencesFromResource, so in that case the header
        // is not added.
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().addPreference(fakeHeader);
        }
        addPreferencesFromResource(R.xml.pref_notification_advanced);
        // Bind the summaries of EditText/List/Dialog/Ringtone preferences to
        // their values. When their values change, their summaries are updated
        // to reflect the new value, per the Android Design guidelines.
        bindPreferenceSummaryToValue(findPreference("notification_frequency"));
    }

    @Override
    protected void onDestroy() {
        //Handle a change in notifications
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Also runs when the activity is recreated, for example on rotation; the new instance
        // takes a fresh snapshot, so each change is acted on once.
        boolean newAlarm = sp.getBoolean("enable_notifications", true);
        String newFrequency = sp.getString("notification_frequency", "360");

        // setAlarm is called only when the enabled flag or the frequency differs from the snapshot
        // taken in onPostCreate.
        if (newAlarm != alarmOn || (newFrequency != null && !newFrequency.equals(frequency))) {
            Utils.setAlarm(SettingsActivity.this, true);
        }

        super.onDestroy();
    }
}
