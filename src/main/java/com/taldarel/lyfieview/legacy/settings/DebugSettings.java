/*
 * A settings screen whose activity only hosts a fragment. The fragment inflates a layout of check
 * boxes and display-mode radio buttons and mirrors them into the private SharedPreferences file
 * named by SETTINGS_PRF. Each setting lives in one fragment field: readData fills the fields from
 * preferences, updateUI copies them into the widgets, and onClick changes a field from the clicked
 * widget and calls writeData to store every field. Display mode and the 360VR flag are coupled,
 * and every click reconciles the two before saving.
 */
package com.taldarel.lyfieview.legacy.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.taldarel.lyfieview.R;

public class DebugSettings extends AppCompatActivity {
	private static final String TAG = "DebugSettings";
	private static final boolean DEBUG = true;
	private  static final String SETTINGS_PRF = "settings_prf";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Putting the fragment into android.R.id.content makes it the whole screen, and the
		// activity sets no layout of its own.
		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new SettingsFragment())
				.commit();
	}

	/**
	 * Although it extends PreferenceFragment, its UI comes from the layout returned by
	 * onCreateView, and it is the click listener of every widget it finds.
	 */
	public static class SettingsFragment extends PreferenceFragment implements
			View.OnClickListener
	{
		/**
		 * Set in onCreate; readData and writeData dereference it, so they cannot run before then.
		 */
		private Context mContext = null;

		private CheckBox mCheckBoxMonitor;
		private CheckBox mCheckBox360VR;
		private CheckBox mCheckBoxTag;
		private CheckBox mCheckBoxKeep;
		private CheckBox mCheckBoxGLDrawLogo;

		// display mode
		private RadioGroup  mRadioGroupDisplayMode;
		private RadioButton mRadioButtonDisplayModeLeft;
		private RadioButton mRadioButtonDisplayModeRight;
		private RadioButton mRadioButtonDisplayModeFisheye;
		private RadioButton mRadioButtonDisplayModeLR;

		private boolean mMonitor = false;
		private boolean m360VR = false;

		private boolean mNeedSetTAG  = true;
		private boolean mNeedKeepFile = false;
		private boolean mDrawLogo = false;
		/**
		 * Holds 270, 90 or 0 to match the radio buttons; readData replaces this 0 with 270 when
		 * nothing is stored.
		 */
		private int mDisplayMode = 0;

		private View mRootView;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			mContext = getActivity();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// initUI must run after this, since it looks up every widget inside mRootView.
			mRootView = inflater.inflate(R.layout.debug_settings, null);
			initUI();
			return mRootView;
		}

		@Override
		public void onResume() {
			super.onResume();

			// Reloading on every resume keeps the widgets in step with the stored values when the
			// screen comes back to the front.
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

		private void initUI() {
			// Each id must exist in the debug_settings layout; otherwise findViewById returns null
			// and the next setOnClickListener throws.
			mCheckBoxMonitor = (CheckBox) mRootView.findViewById(R.id.chkbox_monitor);
			mCheckBoxMonitor.setOnClickListener(this);

			mCheckBox360VR = (CheckBox) mRootView.findViewById(R.id.chkbox_360vr);
			mCheckBox360VR.setOnClickListener(this);

			mCheckBoxTag = (CheckBox) mRootView.findViewById(R.id.chkbox_setfishtag);
			mCheckBoxTag.setOnClickListener(this);

			mCheckBoxKeep = (CheckBox) mRootView.findViewById(R.id.chkbox_keep_tmp_file);
			mCheckBoxKeep.setOnClickListener(this);

			mRadioGroupDisplayMode = (RadioGroup) mRootView.findViewById(R.id.rgroup_display_mode);
			mRadioGroupDisplayMode.setOnClickListener(this);

			mCheckBoxGLDrawLogo  = (CheckBox) mRootView.findViewById(R.id.chkbox_gl_draw_logo);
			mCheckBoxGLDrawLogo.setOnClickListener(this);
			// display mode UI
			mRadioButtonDisplayModeLeft = (RadioButton) mRootView.findViewById(R.id.radiobtn_display_mode_left_at_middle);
			mRadioButtonDisplayModeLeft.setOnClickListener(this);

			mRadioButtonDisplayModeRight = (RadioButton) mRootView.findViewById(R.id.radiobtn_display_mode_right_at_middle);
			mRadioButtonDisplayModeRight.setOnClickListener(this);

			mRadioButtonDisplayModeLR = (RadioButton) mRootView.findViewById(R.id.radiobtn_display_mode_left_right);
			mRadioButtonDisplayModeLR.setOnClickListener(this);

			mRadioButtonDisplayModeFisheye = (RadioButton) mRootView.findViewById(R.id.radiobtn_display_mode_fisheye);
			mRadioButtonDisplayModeFisheye.setOnClickListener(this);

			// Loading here too means the widgets show stored values as soon as the view exists,
			// before onResume.
			readData();
			updateUI();
		}
		/**
		 * Only 270, 90 and 0 check a button, and 0 checks fisheye while 360VR is on, else the
		 * left-right button. Any other stored value leaves the group as it is.
		 */
		private void updateUI() {
			if (mCheckBoxMonitor != null) {
				mCheckBoxMonitor.setChecked(mMonitor);
			}
			if (mCheckBox360VR != null) {
				mCheckBox360VR.setChecked(m360VR);
			}
			if (mCheckBoxTag != null) {
				mCheckBoxTag.setChecked(mNeedSetTAG);
			}
			if (mCheckBoxKeep != null) {
				mCheckBoxKeep.setChecked(mNeedKeepFile);
				// The keep-file box is usable only while tagging is on, and onClick applies the
				// same rule when the tag box is clicked.
				mCheckBoxKeep.setEnabled(mNeedSetTAG);
			}
			if (mCheckBoxGLDrawLogo != null) {
				mCheckBoxGLDrawLogo.setChecked(mDrawLogo);
			}
			if (mRadioGroupDisplayMode != null) {
				if (mDisplayMode == 270) {
					mRadioButtonDisplayModeLeft.setChecked(true);
				}
				if (mDisplayMode == 90) {
					mRadioButtonDisplayModeRight.setChecked(true);
				}
				if (mDisplayMode == 0) {
					// Fisheye and left-right both store 0; 360VR stays on only with fisheye.
					(m360VR ? mRadioButtonDisplayModeFisheye : mRadioButtonDisplayModeLR).setChecked(true);
				}
			}
		}
		@Override
		public void onClick(View v) {
			// Only the check boxes have cases, so radio clicks fall to default. The display-mode
			// block after the switch runs for every click.
			switch(v.getId()){
				case R.id.chkbox_monitor:
					if (mCheckBoxMonitor.isChecked()) {
						mMonitor =  true;
					} else {
						mMonitor = false;
					}
					writeData();
					break;
				case R.id.chkbox_360vr:
					if (mCheckBox360VR.isChecked()) {
						m360VR =  true;
						// Turning 360VR on forces fisheye and mode 0, so the block below leaves
						// 360VR on.
						mRadioButtonDisplayModeFisheye.setChecked(true);
						mDisplayMode = 0;
					} else {
						m360VR = false;
					}
					writeData();
					break;
				case R.id.chkbox_setfishtag:
					if (mCheckBoxTag.isChecked()) {
						mNeedSetTAG = true;
					} else {
						mNeedSetTAG = false;
					}
					if (mCheckBoxKeep != null) {
						mCheckBoxKeep.setEnabled(mNeedSetTAG);
					}
					writeData();
					break;
				case R.id.chkbox_keep_tmp_file:
					if (mCheckBoxKeep.isChecked()) {
						mNeedKeepFile = true;
					} else {
						mNeedKeepFile = false;
					}
					writeData();
					break;
				case R.id.chkbox_gl_draw_logo:
					if (mCheckBoxGLDrawLogo.isChecked()) {
						mDrawLogo = true;
					} else {
						mDrawLogo = false;
					}
					writeData();
					break;
				default:
					break;
			}
			// For example, after clicking Left, mode becomes 270 and 360VR is cleared in both the
			// field and its box. With Fisheye checked, mode becomes 0, 360VR keeps its value and
			// its box is enabled.
			if(mRadioButtonDisplayModeFisheye.isChecked()) {
				mDisplayMode = 0;
				mCheckBox360VR.setEnabled(true);
			} else {
				if(mRadioButtonDisplayModeLeft.isChecked()) {
					mDisplayMode = 270;
				}
				if(mRadioButtonDisplayModeRight.isChecked()) {
					mDisplayMode = 90;
				}
				// Left-right stores the same 0 as fisheye, so on reload only m360VR tells them
				// apart, and updateUI relies on that.
				if(mRadioButtonDisplayModeLR.isChecked()) {
					mDisplayMode = 0;
				}
				m360VR = false;
				mCheckBox360VR.setChecked(false);
			}

			writeData();
		}
		/**
		 * When a key is missing, tagging defaults to on, display mode to 270 and every other flag
		 * to off. The key strings must match those used in writeData.
		 */
		private void readData() {
			SharedPreferences read = mContext.getSharedPreferences(SETTINGS_PRF, Context.MODE_PRIVATE);

			mMonitor      = read.getBoolean("mMonitor", false);
			m360VR        = read.getBoolean("m360VR", false);
			mNeedSetTAG   = read.getBoolean("mNeedSetTAG" , true);
			mNeedKeepFile = read.getBoolean("mNeedKeepFile", false);
			mDrawLogo     = read.getBoolean("mDrawLogo", false);
			mDisplayMode  = read.getInt("mDisplayMode",270);
			Log.i(TAG,"readData mMonitor:" + mMonitor);
			Log.i(TAG,"readData m360VR:"+ m360VR);
			Log.i(TAG,"readData mNeedSetTAG:"+ mNeedSetTAG);
			Log.i(TAG,"readData mNeedKeepFile:"+ mNeedKeepFile);
			Log.i(TAG,"readData mDrawLogo:"+ mDrawLogo);
			Log.i(TAG,"readData mDisplayMode:"+ mDisplayMode);
		}

		/**
		 * Stores all six fields on every call, including the two it does not log; commit blocks
		 * until the write finishes.
		 */
		public void writeData() {
			// We need an Editor object to make preference changes.
			SharedPreferences settings = mContext.getSharedPreferences(SETTINGS_PRF, Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = settings.edit();

			Log.i(TAG,"writeData mMonitor:" + mMonitor);
			Log.i(TAG,"writeData m360VR:"+ m360VR);
			Log.i(TAG,"writeData mDrawLogo:"+ mDrawLogo);
			Log.i(TAG,"writeData mDisplayMode:"+ mDisplayMode);

			ed.putBoolean("mMonitor", mMonitor);
			ed.putBoolean("m360VR", m360VR);
			ed.putBoolean("mNeedSetTAG", mNeedSetTAG);
			ed.putBoolean("mNeedKeepFile", mNeedKeepFile);
			ed.putBoolean("mDrawLogo", mDrawLogo);
			ed.putInt("mDisplayMode", mDisplayMode);
			ed.commit();
		}
	}
}
