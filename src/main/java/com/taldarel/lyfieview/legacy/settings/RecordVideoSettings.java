/*
 * Android settings screen for video recording that keeps four choices in the private preferences
 * file "settings_prf": a real-time spinner index, a lapse-mode flag, a lapse-mode spinner index
 * and a reverse flag. The activity only hosts a fragment, which inflates the layout, fills two
 * spinners from array resources and routes both checkboxes through one click listener. Each
 * spinner selection or checkbox click sets a field and then writes all four values back at once
 * through writeData. On view creation and on each resume, readData loads stored values into the
 * fields and updateUI pushes them into the widgets, where lapse mode enables one spinner and
 * disables the other.
 */
package com.taldarel.lyfieview.legacy.settings;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.taldarel.lyfieview.R;

/**
 * Holds no state of its own; the screen content comes entirely from SettingsFragment.
 */
public class RecordVideoSettings extends AppCompatActivity {
    private static final String TAG = "RecordVideoSettings";
    private static final boolean DEBUG = true;

    /**
     * File name used by both readData and writeData; keys inside it are the field names written as
     * strings.
     */
    private static final String SETTINGS_PRF = "settings_prf";
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Runs on every activity creation, including recreation, so whatever fragment sits in the
        // content container is replaced by a fresh one.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    /**
     * Fields mirror the stored preferences; the widgets are only a view of these fields and are
     * refreshed from them by updateUI.
     */
    public static class SettingsFragment extends Fragment {
        private View mRootView;
        /**
         * Set in onCreate; readData and writeData dereference it, so neither may run before
         * onCreate.
         */
        private Context mContext = null;
        private Spinner mSpinnerRealTime;
        private Spinner mSpinnerLapseMode;
        private CheckBox mCheckBoxReverseMode;
        private CheckBox mCheckBoxLapseMode;
        /**
         * Initial values match the defaults readData falls back to: index 0, lapse off, index 0,
         * reverse on.
         */
        private int mRealTimePosition = 0;
        private boolean mLapseMode = false;
        private int mLapseModePosition = 0;
        private boolean mReverse = true;

        private AdapterView.OnItemSelectedListener mSpinnerListenerRealTime =
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (DEBUG) Log.v(TAG, "mSpinnerListenerRealTime onItemSelected position:" + position);
                        // The spinner can also report selections made in code by updateUI; the
                        // position then equals the loaded value, so the write stores what was just
                        // read.
                        mRealTimePosition = position;
                        writeData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                };

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views with other ids change no field but still reach the writeData call below.
                switch (v.getId()) {
                    case R.id.chkbox_lapse_mode:
                        if (mCheckBoxLapseMode.isChecked()) {
                            mLapseMode = true;
                        } else {
                            mLapseMode = false;
                        }

                        // Real-time and lapse spinners are mutually exclusive: only the one
                        // matching the current mode is enabled, the same rule updateUI applies.
                        if (mSpinnerRealTime != null) {
                            mSpinnerRealTime.setEnabled(!mLapseMode);
                        }

                        if (mSpinnerLapseMode != null) {
                            mSpinnerLapseMode.setEnabled(mLapseMode);
                        }
                        break;
                    case R.id.chkbox_reverse_mode:
                        if (mCheckBoxReverseMode.isChecked()) {
                            mReverse = true;
                        } else {
                            mReverse = false;
                        }
                        break;
                }
                // Saves all four fields, not just the one that changed, so the file always holds a
                // complete snapshot.
                writeData();
            }
        };

        private AdapterView.OnItemSelectedListener mSpinnerListenerLapseMode =
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (DEBUG) Log.v(TAG, "mSpinnerListenerLapseMode onItemSelected position:" + position);
                        mLapseModePosition = position;
                        writeData();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mContext = getActivity();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Passing null as parent means the layout's root attributes are not resolved against
            // the container.
            mRootView = inflater.inflate(R.layout.record_video_settings, null);

            initUI();
            return mRootView;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Reloads on each resume so values changed in the file while the screen was paused are
            // shown.
            readData();
            updateUI();
        }

        @Override
        public void onPause() {
            super.onPause();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Looks up widgets, attaches adapters and listeners, then loads and shows stored values;
         * it needs mContext, so it depends on onCreate having run.
         */
        private void initUI() {
            mSpinnerRealTime = (Spinner)mRootView.findViewById(R.id.spinner_real_time);
            ArrayAdapter<CharSequence>adapter_real_time = ArrayAdapter.createFromResource(mContext,
                    R.array.spinner_real_time_item, android.R.layout.simple_spinner_item);
            adapter_real_time.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerRealTime.setAdapter(adapter_real_time);
            mSpinnerRealTime.setOnItemSelectedListener(mSpinnerListenerRealTime);

            mCheckBoxLapseMode = (CheckBox)mRootView.findViewById(R.id.chkbox_lapse_mode);
            mCheckBoxLapseMode.setOnClickListener(mOnClickListener);

            mSpinnerLapseMode = (Spinner)mRootView.findViewById(R.id.spinner_lapse_mode);
            ArrayAdapter<CharSequence>adapter_lapse_mode = ArrayAdapter.createFromResource(mContext,
                    R.array.spinner_lapse_mode_item, android.R.layout.simple_spinner_item);
            adapter_lapse_mode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerLapseMode.setAdapter(adapter_lapse_mode);
            mSpinnerLapseMode.setOnItemSelectedListener(mSpinnerListenerLapseMode);

            mCheckBoxReverseMode = (CheckBox)mRootView.findViewById(R.id.chkbox_reverse_mode);
            mCheckBoxReverseMode.setOnClickListener(mOnClickListener);
            // On first display readData and updateUI run here and again in onResume; the second
            // pass repeats the same values.
            readData();
            updateUI();
        }

        private void updateUI() {
            // Null checks let this run safely even if initUI has not yet looked up the widgets.
            if (mSpinnerRealTime != null) {
                mSpinnerRealTime.setSelection(mRealTimePosition);
                mSpinnerRealTime.setEnabled(!mLapseMode);
            }

            if (mCheckBoxLapseMode != null) {
                mCheckBoxLapseMode.setChecked(mLapseMode);
            }

            if (mSpinnerLapseMode != null) {
                mSpinnerLapseMode.setSelection(mLapseModePosition);
                mSpinnerLapseMode.setEnabled(mLapseMode);
            }

            if (mCheckBoxReverseMode != null) {
                mCheckBoxReverseMode.setChecked(mReverse);
            }
        }

        private void readData() {
            // Absent keys return the defaults, so on a fresh install the fields become 0, false, 0
            // and true.
            SharedPreferences read = mContext.getSharedPreferences(SETTINGS_PRF, Context.MODE_PRIVATE);
            mRealTimePosition = read.getInt("mRealTimePosition", 0);
            mLapseMode = read.getBoolean("mLapseMode", false);
            mLapseModePosition = read.getInt("mLapseModePosition", 0);
            mReverse = read.getBoolean("mReverse", true);

            if (DEBUG) Log.v(TAG, "readData mRealTimePosition:" + mRealTimePosition);
            if (DEBUG) Log.v(TAG, "readData mLapseMode:" + mLapseMode);
            if (DEBUG) Log.v(TAG, "readData mLapseModePosition:" + mLapseModePosition);
            if (DEBUG) Log.v(TAG, "readData mReverse:" + mReverse);
        }

        /**
         * Opens the same file as readData, so a later readData returns exactly these values.
         */
        public void writeData() {
            SharedPreferences settings = mContext.getSharedPreferences(SETTINGS_PRF, Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = settings.edit();

            if (DEBUG) Log.v(TAG, "writeData mRealTimePosition:" + mRealTimePosition);
            if (DEBUG) Log.v(TAG, "writeData mLapseMode:" + mLapseMode);
            if (DEBUG) Log.v(TAG, "writeData mLapseModePosition:" + mLapseModePosition);
            if (DEBUG) Log.v(TAG, "writeData mReverse:" + mReverse);

            ed.putInt("mRealTimePosition", mRealTimePosition);
            ed.putBoolean("mLapseMode", mLapseMode);
            ed.putInt("mLapseModePosition", mLapseModePosition);
            ed.putBoolean("mReverse", mReverse);
            // commit writes synchronously on the calling thread, here the UI thread, before
            // returning.
            ed.commit();
        }
    }
}
