/*
 * Shows a preference screen built from settings_main and hides or restores five engineering
 * screens according to the "mEngMode" boolean in "settings_prf", the same preference file the
 * Settings activity uses. The flag is read again on every fragment resume, so a change to it
 * appears the next time the screen comes to the front.
 */
package com.taldarel.lyfieview.legacy.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.taldarel.lyfieview.R;

public class SettingsMainActivity extends AppCompatActivity {
    private final static String TAG = "SettingsMainActivity";
    private static final String SETTINGS_PRF = "settings_prf";
    private static final boolean DEBUG = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment fills the activity's content view; no layout file is set for this activity.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new SettingsFragment()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Holds references to the five optional screens so they can be put back on the root after
     * being removed.
     */
    public static class SettingsFragment extends PreferenceFragment {
        private Context mContext = null;
        private PreferenceScreen mRoot;
        private PreferenceScreen mDebugSettings;
        private PreferenceScreen mFirmwareRegister;
        private PreferenceScreen mCameraSensorSettings;
        private PreferenceScreen mFirmwareTableSettings;
        private PreferenceScreen mFirmwareUpdateSettings;
        private boolean mEngMode = false;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings_main);
            // Lookups happen once, right after the XML is inflated and before anything is removed,
            // so every reference is still reachable from the root.
            mRoot = (PreferenceScreen)findPreference("root");
            mDebugSettings = (PreferenceScreen)findPreference("debug_settings");
            mFirmwareRegister = (PreferenceScreen)findPreference("firmware_register");
            mCameraSensorSettings = (PreferenceScreen)findPreference("camera_sensor_settings");
            mFirmwareTableSettings = (PreferenceScreen)findPreference("firmware_table_settings");
            mFirmwareUpdateSettings = (PreferenceScreen)findPreference("firmware_update");
            mContext = getActivity();
        }
        @Override
        public void onResume() {
            super.onResume();
            readData();
            // engineering mode shows the extra screens
            if (mEngMode) {
                mRoot.addPreference(mDebugSettings);
                mRoot.addPreference(mFirmwareRegister);
                mRoot.addPreference(mCameraSensorSettings);
                mRoot.addPreference(mFirmwareTableSettings);
                mRoot.addPreference(mFirmwareUpdateSettings);
            } else {
                mRoot.removePreference(mDebugSettings);
                mRoot.removePreference(mFirmwareRegister);
                mRoot.removePreference(mCameraSensorSettings);
                mRoot.removePreference(mFirmwareTableSettings);
                mRoot.removePreference(mFirmwareUpdateSettings);
            }
        }

        private void readData() {
            SharedPreferences read = mContext.getSharedPreferences(SETTINGS_PRF,
                    Activity.MODE_PRIVATE);
            // Absent key means false, so the engineering screens stay hidden unless the flag is
            // stored as true; nothing in this class writes it.
            mEngMode = read.getBoolean("mEngMode", false);
            if (DEBUG) Log.v(TAG, "readData mEngMode:" + mEngMode);
        }
    }
}
