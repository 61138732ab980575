/*
 * Watches USB for one UVC camera through USBMonitor, which is only created on Lollipop and later;
 * on older devices scanning, connecting and counting do nothing or return zero. startScanning
 * registers the monitor so that usbDeviceListener receives attach, detach, connect and disconnect
 * callbacks. An attach runs autoConnectFirstDevice, which asks for permission on the single
 * matching device. The connect or disconnect that follows updates connectionState and
 * currentDeviceControlBlock and is passed on to every registered EventListener. A detach only
 * informs the single AttachOrDetachListener.
 */
package com.taldarel.lyfieview.camera;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.taldarel.lyfieview.R;
import com.taldarel.lyfieview.util.WeakListenerManager;
import com.esp.android.usb.camera.core.DeviceFilter;
import com.esp.android.usb.camera.core.USBMonitor;
import com.esp.android.usb.camera.core.USBMonitor.UsbControlBlock;

import java.util.List;

public class CameraManager {

	private static final String TAG = CameraManager.class.getSimpleName();

	/** This interface allows listeners to be notified about plugging or
	 * unplugging of the camera **/
	public interface AttachOrDetachListener {
		void cameraUnplugged();
	}
	/**
	 * Holds one unplug listener at a time; setAttachOrDetachListener replaces it, and it is called
	 * only from onDettach.
	 */
	private AttachOrDetachListener listener;
	
	/**
	 * Event listener interface for listening to changes in camera state
	 */
	public interface EventListener {

		/**
		 * Called when the connection state changes
		 */
		void onCameraConnectionStateChange(@NonNull CameraConnectionState newState, @NonNull UsbControlBlock deviceControlBlock);
	}

	public enum CameraConnectionState {
		CONNECTED, DISCONNECTED
	}

	@NonNull private final WeakListenerManager<EventListener> eventListenerManager = new WeakListenerManager<>();

	@NonNull private final Context context;
	@Nullable private final USBMonitor usbMonitor;

	/**
	 * Keeps register and unregister paired, so repeated start or stop calls do not register or
	 * unregister the monitor twice.
	 */
	private boolean isScanning = false;

	/** CameraConnectionState instance that provides information about current camera connection state **/
	@NonNull private CameraConnectionState connectionState = CameraConnectionState.DISCONNECTED;

	/** UsbControlBlock instance of the currently connected device **/
	@Nullable private UsbControlBlock currentDeviceControlBlock = null;
	/**
	 * Events listener for changes in the state of the usb insert or removal to a tablet
	 */
	private final USBMonitor.OnDeviceConnectListener usbDeviceListener = new USBMonitor.OnDeviceConnectListener() {
		@Override
		public void onAttach(UsbDevice usbDevice) {
			Log.i(TAG, "New camera attached");
			// Passing false means permission is requested only when it was already granted, so
			// plugging in a camera alone should not prompt the user.
			autoConnectFirstDevice(false);
		}

		@Override
		public void onDettach(UsbDevice usbDevice) {
			Log.i(TAG, "Camera detached: " + usbDevice.getDeviceName());
			// To notify UI, if LYFIE is unplugged
			if (listener != null) {
				listener.cameraUnplugged();
			}
		}

		@Override
		public void onConnect(UsbDevice usbDevice, UsbControlBlock usbControlBlock, boolean connectedNew) {
			// State is stored before listeners are notified, so a listener that calls
			// getConnectionState or getCurrentDeviceControlBlock already sees the new connection.
			currentDeviceControlBlock = usbControlBlock;
			connectionState = CameraConnectionState.CONNECTED;
			Log.i(TAG, "New camera connection state: " + connectionState.name());
			notifyOnCameraConnectionStateChange(connectionState, usbControlBlock);
		}

		@Override
		public void onDisconnect(UsbDevice usbDevice, UsbControlBlock usbControlBlock) {
			// The field is cleared, but listeners still receive the block of the device that just
			// disconnected.
			currentDeviceControlBlock = null;
			connectionState = CameraConnectionState.DISCONNECTED;
			Log.i(TAG, "New camera connection state: " + connectionState.name());
			notifyOnCameraConnectionStateChange(connectionState, usbControlBlock);
		}

		@Override
		public void onCancel() {

		}
	};

	public CameraManager(Context context) {
		this.context = context;
		// Below Lollipop the monitor stays null, and every method that uses it checks for null
		// first.
		this.usbMonitor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new USBMonitor(context, usbDeviceListener) : null;
	}

	@Override
	protected void finalize() throws Throwable {
		// Scanning is stopped first so the monitor is unregistered before it is destroyed.
		stopScanning();
		if (null != usbMonitor) {
			usbMonitor.destroy();
		}
		super.finalize();
	}

	public void addEventListener(EventListener listener) {
		eventListenerManager.addListener(listener);
	}

	public void removeEventListener(EventListener listener) {
		eventListenerManager.removeListener(listener);
	}

	public void startScanning() {
		if (!isScanning && null != usbMonitor) {
			Log.i(TAG, "Start scanning for USB devices");
			usbMonitor.register();
			isScanning = true;
		}
	}

	public void stopScanning() {
		if (isScanning && null != usbMonitor) {
			Log.i(TAG, "Stop scanning for USB devices");
			usbMonitor.unregister();
			isScanning = false;
		}
	}

	public void autoConnectFirstDevice(boolean forceAlert) {
		if (usbMonitor == null) {
			Log.e(TAG, "USB Monitor not initialized");
			return;
		}
		List<UsbDevice> usbDeviceList = uvcDevicesFromUsbMonitor(usbMonitor);
		int deviceCount = usbDeviceList.size();
		Log.v(TAG, "Number of UVC devices:" + deviceCount);

		// Connects only when exactly one camera matches: with zero or two devices attached, no
		// permission is requested.
		if (deviceCount == 1) {
			UsbDevice usbDevice = usbDeviceList.get(0);
			// A forceAlert of true requests permission even when it has not been granted yet,
			// which lets the user be asked explicitly.
			if (usbMonitor.hasPermission(usbDevice) || forceAlert) {
				usbMonitor.requestPermission(usbDevice);
			}
		}
	}

	public int numberOfAttachedDevices() {
		if (usbMonitor == null) {
			Log.e(TAG, "USB Monitor not initialized");
			return 0;
		}
		List<UsbDevice> usbDeviceList = uvcDevicesFromUsbMonitor(usbMonitor);
		return usbDeviceList.size();
	}

	public boolean isScanning() {
		return isScanning;
	}

	@NonNull
	public CameraConnectionState getConnectionState() {
		return connectionState;
	}

	@Nullable
	public UsbControlBlock getCurrentDeviceControlBlock() {
		return currentDeviceControlBlock;
	}

	public void setAttachOrDetachListener (AttachOrDetachListener listener) {
		this.listener = listener;
	}

	/** Clears the unplug listener only while it is the given one, so a newer one stays. */
	public void removeAttachOrDetachListener (AttachOrDetachListener listener) {
		if (this.listener == listener) {
			this.listener = null;
		}
	}

	private void notifyOnCameraConnectionStateChange(
			@NonNull final CameraConnectionState newState,
			@NonNull final UsbControlBlock deviceControlBlock
	) {
		// The same state and control block are handed to each listener held by the manager.
		eventListenerManager.notifyListeners(new WeakListenerManager.Notifiable<EventListener>() {
			@Override
			public void notify(EventListener listener) {
				listener.onCameraConnectionStateChange(newState, deviceControlBlock);
			}
		});
	}

	@NonNull
	private List<DeviceFilter> createDeviceUVCFilter() {
		return DeviceFilter.getDeviceFilters(context, R.xml.device_filter);
	}

	@NonNull
	private List<UsbDevice> uvcDevicesFromUsbMonitor(@NonNull USBMonitor usbMonitor) {
		// Only the first filter parsed from R.xml.device_filter is applied, so the resource must
		// define at least one filter.
		return usbMonitor.getDeviceList(createDeviceUVCFilter().get(0));
	}

}
