/*
 * Runs a settings screen whose dialogs edit record-time, time-lapse and display-angle choices and
 * show the firmware version of an attached USB camera. Each choice lives in a field and is
 * mirrored to the "settings_prf" shared preferences: entry handlers call readData before opening a
 * dialog, and every change calls writeData, which stores all fields at once. Switching record mode
 * on turns lapse mode off, and the reverse, so at most one is on after such a click. While the
 * screen is resumed a USBMonitor is registered; on connect a UVCCamera is opened on a background
 * executor and kept only if that succeeds while the screen is still resumed, so the about dialog
 * can read its firmware version.
 */
package com.taldarel.lyfieview.legacy.settings;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.legacy.usbcamera.CameraDialog;
import com.esp.android.usb.camera.core.USBMonitor;
import com.esp.android.usb.camera.core.UVCCamera;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Settings extends AppCompatActivity{
    private final static String TAG = "FirmwareVersionSettings";
    private static final boolean DEBUG = true;
    private static final String SETTINGS_PRF = "settings_prf";
    /**
     * The queue below is an unbounded LinkedBlockingQueue, so the executor never creates more than
     * CORE_POOL_SIZE threads and camera opens run one at a time, in the order submitted.
     */
    private static final int CORE_POOL_SIZE = 1;		// initial/minimum threads
    private static final int MAX_POOL_SIZE = 4;			// maximum threads
    /**
     * Seconds, given TimeUnit.SECONDS in the constructor below.
     */
    private static final int KEEP_ALIVE_TIME = 10;		// time periods while keep the idle thread
    TextView firmware_ver;
    ImageButton LanBtn;
    /**
     * Mirrors which switch drawable the time-lapse dialog shows; it is reset from mLapseMode each
     * time that dialog opens.
     */
    boolean timelapse_tooglestate= false; 
    /**
     * Same as timelapse_tooglestate, for the record-time dialog and mRecordMode.
     */
    boolean recordtime_tooglestate= false; 
	private short langeage_mode = 0;
	private USBMonitor mUSBMonitor = null;
	private UVCCamera mUVCCamera = null;
	private UsbDevice mUsbDevice = null;
    private Context mContext=null;
    /**
     * Static so the USB listener and the display dialog can reach the current activity; it is
     * overwritten by each onCreate.
     */
    private static Activity mActivity;
    /**
     * Index of the checked record-time radio: 0, 1 or 2 for radio3sec, radio5sec and radio8sec.
     */
    private int mRealTimePosition = 0;
    private boolean mLapseMode = false;
    private boolean mRecordMode = false;
    /**
     * Index of the checked time-lapse radio, 0 to 3 for radio1min through radio4min.
     */
    private int mLapseModePosition = 0;
    /**
     * Loaded by readData with a default of true but never stored by writeData.
     */
    private boolean mReverse = true;
    /**
     * Display angle in degrees, one of 0, 30, 90 or 270; readData falls back to 90 when nothing is
     * stored.
     */
    private int mDisplayMode = 0;
    /**
     * List index for mDisplayMode, derived in dialogDisplay and used only as the preselected item.
     */
    private int mDisplayModePosition = 0;

    /**
     * Static, so all instances of this activity share one pool and its thread.
     */
    private static ThreadPoolExecutor EXECUTER
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());;
	
    @Override
	protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Main View
        setContentView(R.layout.activity_settings_safin);
		setHeader(getString(R.string.settings)); 	//set header
		// Must be set before readData, which dereferences mContext.
		mContext=getApplicationContext();
		// The listener field is initialized when the object is built, so it is non-null here;
		// registration waits for onResume.
		mUSBMonitor = new USBMonitor(getApplicationContext(), mOnDeviceConnectListener);
		mActivity = this;
		// read saved settings
		readData();
		// change screen orientation
        if (mReverse) {
            // Only the reverse case is requested; when mReverse is false the orientation is left
            // as the manifest or system sets it.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
	}

    /**
     * Reloads stored values first so the dialog starts from the preferences rather than from
     * fields left by a cancelled display dialog.
     */
    public void recordtime(View v){
    	readData();
    	dialogrecordtime();
    }
     
    public void timelapse(View v){	
    	readData();
    	dialogtimelapse();
    }

    public void about (View v){	
        dialogabout();
    }
       
    public void back (View v){	
    	finish();
    }

    /**
     * Builds a new dialog on each call; each radio listener dismisses it as soon as a choice is
     * made, while the switch leaves it open.
     */
    public void dialogrecordtime(){
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_recordtime);
        RadioButton radio3sec=(RadioButton)dialog.findViewById(R.id.radio3sec);
        RadioButton radio5sec=(RadioButton)dialog.findViewById(R.id.radio5sec);
        RadioButton radio8sec=(RadioButton)dialog.findViewById(R.id.radio8sec);
        ImageView toggle_recordtime = (ImageView) dialog.findViewById(R.id.toggle_record);
       
        //default option
        if(mRealTimePosition==0){
        	radio3sec.setChecked(true);radio5sec.setChecked(false);radio8sec.setChecked(false);
        }else if(mRealTimePosition==1){
        	radio3sec.setChecked(false);radio5sec.setChecked(true);radio8sec.setChecked(false);
        }else if(mRealTimePosition==2){
        	radio3sec.setChecked(false);radio5sec.setChecked(false);radio8sec.setChecked(true);
        }else{
        	radio3sec.setChecked(true);radio5sec.setChecked(false);radio8sec.setChecked(false);
        	mRealTimePosition = 0;
        	writeData();
        }
        
        //toggle option
        if(mRecordMode){
        	recordtime_tooglestate=true;
        	toggle_recordtime.setImageResource(R.drawable.timelapse_settings_switch_on);
        }else{
        	recordtime_tooglestate=false;
        	toggle_recordtime.setImageResource(R.drawable.timelapse_settings_switch_off);
        }
       
       
        // Listeners are attached only after the radios are preset, so the setChecked calls above
        // do not dismiss the dialog or write data.
        radio3sec.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
            dialog.dismiss();
            // Clearing the other two radios keeps exactly one checked; their listeners then run
            // with isChecked false and do nothing.
            radio5sec.setChecked(false);radio8sec.setChecked(false);
            mRealTimePosition = 0;
            writeData();
            }
          }
        });	

        radio5sec.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
            dialog.dismiss();
            radio3sec.setChecked(false);radio8sec.setChecked(false);
            mRealTimePosition = 1;
            writeData();
            }
          }
        });	
       
        radio8sec.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
            dialog.dismiss();
            radio3sec.setChecked(false);radio5sec.setChecked(false);
            mRealTimePosition = 2;
            writeData();
            }
          }
        });
        
        //toggle condition
        toggle_recordtime.setOnClickListener(new OnClickListener() {	
        public void onClick(View v){	
        	if(recordtime_tooglestate){
        	recordtime_tooglestate = false;
        	toggle_recordtime.setImageResource(R.drawable.timelapse_settings_switch_off);
        	mRecordMode = false;
        	}else{
        	recordtime_tooglestate = true;
        	toggle_recordtime.setImageResource(R.drawable.timelapse_settings_switch_on);
        	mRecordMode = true;
        	mLapseMode = false;
        	}
        	//writeData
        	writeData();
        	}
        });
        
        dialog.show();   
    }
    
    /**
     * Same pattern as dialogrecordtime, with four interval radios bound to mLapseModePosition and
     * a switch bound to mLapseMode.
     */
    public void dialogtimelapse(){
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_timelapse);
        RadioButton radio1min=(RadioButton)dialog.findViewById(R.id.radio1min);
        RadioButton radio2min=(RadioButton)dialog.findViewById(R.id.radio2min);
        RadioButton radio3min=(RadioButton)dialog.findViewById(R.id.radio3min);
        RadioButton radio4min=(RadioButton)dialog.findViewById(R.id.radio4min);
        ImageView toggle_timelapse = (ImageView) dialog.findViewById(R.id.toggle);
        
        //default option
        if(mLapseModePosition==0){
        radio1min.setChecked(true);radio2min.setChecked(false);radio3min.setChecked(false);radio4min.setChecked(false);
        }else if(mLapseModePosition==1){
        radio1min.setChecked(false);radio2min.setChecked(true);radio3min.setChecked(false);radio4min.setChecked(false);
        }else if(mLapseModePosition==2){
        radio1min.setChecked(false);radio2min.setChecked(false);radio3min.setChecked(true);radio4min.setChecked(false);
        }else if(mLapseModePosition==3){
        radio1min.setChecked(false);radio2min.setChecked(false);radio3min.setChecked(false);radio4min.setChecked(true);
        }else{
        radio1min.setChecked(true);radio2min.setChecked(false);radio3min.setChecked(false);radio4min.setChecked(false);
        mLapseModePosition = 0;
        writeData();
        }
        
        //toggle option
        if(mLapseMode){
        	timelapse_tooglestate=true;
        	toggle_timelapse.setImageResource(R.drawable.timelapse_settings_switch_on);
        }else{
        	timelapse_tooglestate=false;
        	toggle_timelapse.setImageResource(R.drawable.timelapse_settings_switch_off);
        }
        
        // Attached after the preset so the initial setChecked calls cause no dismiss or write.
        radio1min.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              dialog.dismiss();
              radio2min.setChecked(false);radio3min.setChecked(false);radio4min.setChecked(false);
              mLapseModePosition = 0;
              writeData();
            }
          }
        });	

        radio2min.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              dialog.dismiss();
              radio1min.setChecked(false);radio3min.setChecked(false);radio4min.setChecked(false);
              mLapseModePosition = 1;
              writeData();
            }
          }
        });	
        
        radio3min.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              dialog.dismiss();
              radio2min.setChecked(false);radio1min.setChecked(false);radio4min.setChecked(false);
              mLapseModePosition = 2;
              writeData();
            }
          }
        });	
        
        radio4min.setOnCheckedChangeListener(new OnCheckedChangeListener() {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              dialog.dismiss();
              radio1min.setChecked(false);radio2min.setChecked(false);radio3min.setChecked(false);
              mLapseModePosition = 3;
              writeData();
            }
          }
        });	
        
       //toggle condition
        toggle_timelapse.setOnClickListener(new OnClickListener() {	
        // Mirror of the record-time switch: turning lapse on clears mRecordMode, turning it off
        // changes only mLapseMode.
        public void onClick(View v){
        	//click timelapse button
        	if(timelapse_tooglestate){
        	timelapse_tooglestate = false;
        	toggle_timelapse.setImageResource(R.drawable.timelapse_settings_switch_off);
        	mLapseMode = false;
        	}else{
        	timelapse_tooglestate = true;
        	toggle_timelapse.setImageResource(R.drawable.timelapse_settings_switch_on);
        	mLapseMode = true;
        	mRecordMode = false;
        	}
        	//writeData
        	writeData();
        	}
        });
        
        dialog.show();   
    }
    
    /**
     * mUVCCamera is non-null only after a successful open while resumed, so without a connected
     * camera the fw_not_find text is shown.
     */
    public void dialogabout(){
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_about);
        firmware_ver=(TextView)dialog.findViewById(R.id.firmware_ver);
       
        if(mUVCCamera!=null){
        firmware_ver.setText(mUVCCamera.getFwVersionVaule());
   	    }else{
   	    firmware_ver.setText(getString(R.string.fw_not_find));
   	    }
        
        dialog.show();   
    }
			
    /**
     * Replaces the action bar title with the custom_actionbar layout; requires the activity theme
     * to supply a support action bar, since mActionBar is used without a null check.
     */
    public void setHeader(String header_title) {
    	ActionBar mActionBar = getSupportActionBar();
    	mActionBar.setDisplayShowHomeEnabled(false);
    	mActionBar.setDisplayShowTitleEnabled(false);
    	mActionBar.setDisplayShowCustomEnabled(true);
    	View mCustomView = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.custom_actionbar, null);
    	TextView title = (TextView) mCustomView.findViewById(R.id.textTitle);
    	title.setText(header_title);
    	getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
    	LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	getSupportActionBar().setCustomView(mCustomView, layout);
	}
    
    /**
     * Preferences are reloaded first so the fields match storage; registering the monitor lets
     * attach and connect callbacks arrive, and any camera still held is released so a new connect
     * opens a fresh one.
     */
    @Override
    public void onResume() {
        super.onResume();
        readData();
        if (mUSBMonitor != null) {
        	mUSBMonitor.register();
        } if(mUVCCamera != null) {
	 	    mUVCCamera.destroy();
	 	    mUVCCamera = null;
        }
    }
    
    /**
     * The camera is released before the monitor is unregistered, and super.onPause runs last.
     */
    @Override
    public void onPause() {
    	if (mUVCCamera!=null) {
    		mUVCCamera.destroy();
    		mUVCCamera = null;
    	} if(mUSBMonitor!=null) {
    		mUSBMonitor.unregister();
    	}
        super.onPause();
    }
        
    /**
     * Unlike onPause, the monitor itself is destroyed and nulled, so nothing registers it again
     * for this instance.
     */
    @Override
    public void onDestroy() {
    	if (mUVCCamera != null) {
    		mUVCCamera.destroy();
    		mUVCCamera = null;
    	} if (mUSBMonitor != null) {
    		mUSBMonitor.destroy();
    		mUSBMonitor = null;
    	}
    	super.onDestroy();
    }

    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
		@Override
		public void onAttach(final UsbDevice device) {
			if (device != null) {
				mUsbDevice=device;
			} else {
				int n = mUSBMonitor.getDeviceCount();
				Log.v(TAG,">>>> onAttach getDeviceCount:"+n);
				if (n > 1) {
					CameraDialog.showDialog(mActivity,mUSBMonitor);
				}
				if (n == 1){
					mUsbDevice= mUSBMonitor.getDeviceList().get(0);
				}
			}
			Log.v(TAG,">>>> onAttach UsbDevice:"+mUsbDevice);
			if(mUsbDevice!=null){
				mUSBMonitor.requestPermission(mUsbDevice);
			}
		}

		@Override
		public void onConnect(final UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
			if(mUVCCamera==null){
				Log.v(TAG,">>>> onConnect UsbDevice:"+device);
				Log.v(TAG,">>>> onConnect UsbControlBlock:"+ctrlBlock);
				Log.v(TAG,">>>> onConnect createNew:"+createNew);
				Log.d(TAG, ">>>> getVenderId:" + ctrlBlock.getVenderId());
				Log.d(TAG, ">>>> getProductId:" + ctrlBlock.getProductId());
				Log.d(TAG, ">>>> getFileDescriptor:"+ ctrlBlock.getFileDescriptor());

				// The camera object is created here but opened on the executor thread so that
				// open() does not block the main thread.
				final UVCCamera camera = new UVCCamera();
				// open() runs off the main thread. mUVCCamera is assigned on the main thread, only
				// when it returns 1 while this screen is resumed and holds no camera; any other
				// outcome, or an exception, destroys the camera.
				EXECUTER.execute(new Runnable() {
					@Override
					public void run() {
						try{
							final int ret=camera.open(ctrlBlock);
							Log.d(TAG,"open uvccamera ret:"+ret);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 1 means the camera was opened
									if(ret==1 && mUVCCamera==null && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
										mUVCCamera=camera;
									} else {
										camera.destroy();
									}
								}
							});
						}catch (Exception e) {
							Log.e(TAG, "open uvccamera exception:" + e.toString());
							camera.destroy();
						}
					}
				});
			}
		}

		@Override
		public void onDisconnect(final UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
			Log.v(TAG,"onDisconnect");
			if(mUVCCamera!=null && device.equals(mUVCCamera.getDevice())){
				mUVCCamera.close();
				mUVCCamera.destroy();
				mUVCCamera=null;
			}
		}

		@Override
		public void onDettach(UsbDevice device) {
		}

		@Override
		public void onCancel() {
			Log.v(TAG,"onCancel:");
		}
	};

    /**
     * Defaults apply when a key is absent: both modes false, both positions 0, mReverse true and
     * mDisplayMode 90.
     */
    private void readData(){
        SharedPreferences read = mContext.getSharedPreferences(SETTINGS_PRF,
                Activity.MODE_PRIVATE);
        mRecordMode = read.getBoolean("mRecordMode", false);
        mRealTimePosition = read.getInt("mRealTimePosition", 0);
        mLapseMode = read.getBoolean("mLapseMode", false);
        mLapseModePosition = read.getInt("mLapseModePosition", 0);
        mReverse = read.getBoolean("mReverse", true);
        mDisplayMode = read.getInt("mDisplayMode", 90);
        Log.v(TAG,"writeData mRecordMode:"+mRecordMode);
        Log.v(TAG,"readData mRealTimePosition:"+mRealTimePosition);
        Log.v(TAG,"readData mLapseMode:"+mLapseMode);
        Log.v(TAG,"readData mLapseModePosition:"+mLapseModePosition);
        Log.v(TAG,"readData mReverse:"+mReverse);
        Log.i(TAG,"readData mDisplayMode:"+mDisplayMode);
    }

    /**
     * Stores every field except mReverse in one commit, so any single change also persists
     * whatever the other fields hold at that moment; commit writes synchronously on the calling
     * thread.
     */
    public void writeData() {
    	SharedPreferences settings = mContext.getSharedPreferences(SETTINGS_PRF, Activity.MODE_PRIVATE);
    	SharedPreferences.Editor ed = settings.edit();
    	Log.v(TAG,"writeData mRecordMode:"+mRecordMode);
    	Log.v(TAG,"writeData mRealTimePosition:"+mRealTimePosition);
        Log.v(TAG,"writeData mLapseMode:"+mLapseMode);
        Log.v(TAG,"writeData mLapseModePosition:"+mLapseModePosition);
        Log.i(TAG,"writeData mDisplayMode:"+mDisplayMode);
        ed.putBoolean("mRecordMode", mRecordMode);
        ed.putInt("mRealTimePosition", mRealTimePosition);
        ed.putBoolean("mLapseMode", mLapseMode);
        ed.putInt("mLapseModePosition", mLapseModePosition);
        ed.putInt("mDisplayMode", mDisplayMode);
        ed.commit();
    }

    // set display angle
    public void setDisplayAngle(View v) {
        readData();
        dialogDisplay();
    }

    /**
     * Maps the angle to its list index; an angle not among the four, for example 45, leaves
     * mDisplayModePosition at its previous value, which is 0 on first use.
     */
    private void dialogDisplay() {
        if (mDisplayMode == 0) {
            // 0
            mDisplayModePosition = 0;
        } else if (mDisplayMode == 30) {
            // 30
            mDisplayModePosition = 1;
        } else if (mDisplayMode == 90) {
            // 90
            mDisplayModePosition = 2;
        } else if (mDisplayMode == 270) {
            // 270
            mDisplayModePosition = 3;
        }
        Log.i(TAG, "mDisplayModePosition:" + mDisplayModePosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Item order must match both mappings in this method, angle to index above and index to
        // angle in the click listener.
        final String[] items={"0", "30" ,"90", "270"};
        builder.setSingleChoiceItems(items, mDisplayModePosition,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Selecting an item changes mDisplayMode in memory at once. Only OK
                        // persists it; after Cancel the next dialog reloads the stored value.
                        if (whichButton == 0) {
                            // 0
                            mDisplayMode = 0;
                        } else if (whichButton == 1) {
                            mDisplayMode = 30;
                        } else if (whichButton == 2) {
                            // 90
                            mDisplayMode = 90;
                        } else if (whichButton == 3) {
                            // 270
                            mDisplayMode = 270;
                        }
                    }
                }).setCancelable(true).setNegativeButton(
                mActivity.getResources().getString(R.string.dlg_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(mActivity.getResources().getString(R.string.dlg_ok),
                new DialogInterface.OnClickListener() {
                    // writeData also stores the current mode and position fields alongside the
                    // chosen angle.
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Write mode to sharedpreference
                        writeData();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
