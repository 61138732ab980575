/*
 * Stand-in for the camera maker's USB camera library (native code, not served by any registry):
 * USBMonitor, written from its callers. It works over Android's UsbManager: attach and detach
 * come from the system broadcasts and a periodic look at the device list, permission goes
 * through UsbManager.requestPermission with a PendingIntent broadcast, and a permitted device is
 * opened into a UsbControlBlock. Listener calls arrive on the main thread.
 */
package com.esp.android.usb.camera.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class USBMonitor {

    private static final String TAG = "USBMonitor";

    /** Action of the broadcast the permission PendingIntent sends (with UsbManager's extras). */
    public static final String ACTION_USB_PERMISSION = "com.esp.android.usb.camera.core.USB_PERMISSION";
    /** How often the device list is compared with the known devices while registered. */
    private static final long DEVICE_CHECK_INTERVAL_MS = 2000;

    public interface OnDeviceConnectListener {
        /** A device was plugged in (or was already there when the monitor registered). */
        void onAttach(UsbDevice device);
        /** A device was unplugged. */
        void onDettach(UsbDevice device);
        /** A permitted device was opened; createNew is false when it was already open. */
        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);
        /** An open device went away; its control block is closed. */
        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);
        /** The user refused the permission. */
        void onCancel();
    }

    /** An opened device: its UsbDeviceConnection, handed to UVCCamera.open. */
    public static final class UsbControlBlock {
        private final UsbDevice mDevice;
        private UsbDeviceConnection mConnection;

        private UsbControlBlock(UsbDevice device, UsbDeviceConnection connection) {
            mDevice = device;
            mConnection = connection;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }

        public int getVenderId() {
            return mDevice.getVendorId();
        }

        public int getProductId() {
            return mDevice.getProductId();
        }

        /** The file descriptor of the open connection, or -1 once closed. */
        public synchronized int getFileDescriptor() {
            return mConnection != null ? mConnection.getFileDescriptor() : -1;
        }

        synchronized boolean isOpen() {
            return mConnection != null;
        }

        synchronized void close() {
            if (mConnection != null) {
                mConnection.close();
                mConnection = null;
            }
        }
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Devices seen attached, by device name. */
    private final Map<String, UsbDevice> mKnownDevices = new HashMap<>();
    /** Opened devices, by device name. */
    private final Map<String, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    processConnect(device);
                } else {
                    mListener.onCancel();
                }
            } else {
                checkDevices();
            }
        }
    };

    private final Runnable mDeviceCheck = new Runnable() {
        @Override
        public void run() {
            checkDevices();
            mHandler.postDelayed(this, DEVICE_CHECK_INTERVAL_MS);
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    /** Starts watching: devices already attached are reported through onAttach. */
    public synchronized void register() {
        if (mRegistered) {
            return;
        }
        final IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mReceiver, filter);
        mRegistered = true;
        mKnownDevices.clear();
        mHandler.post(mDeviceCheck);
    }

    public synchronized void unregister() {
        if (!mRegistered) {
            return;
        }
        mRegistered = false;
        mHandler.removeCallbacks(mDeviceCheck);
        mContext.unregisterReceiver(mReceiver);
    }

    /** Unregisters and closes every open device, without listener calls. */
    public synchronized void destroy() {
        unregister();
        for (UsbControlBlock block : mCtrlBlocks.values()) {
            block.close();
        }
        mCtrlBlocks.clear();
    }

    /** All attached USB devices. */
    public List<UsbDevice> getDeviceList() {
        return getDeviceList(null);
    }

    /** The attached USB devices that the filter matches (all of them for a null filter). */
    public List<UsbDevice> getDeviceList(DeviceFilter filter) {
        final List<UsbDevice> result = new ArrayList<>();
        final Map<String, UsbDevice> devices = mUsbManager.getDeviceList();
        if (devices != null) {
            for (UsbDevice device : devices.values()) {
                if (filter == null || filter.matches(device)) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    public int getDeviceCount() {
        return getDeviceList().size();
    }

    public boolean hasPermission(UsbDevice device) {
        return device != null && mUsbManager.hasPermission(device);
    }

    /**
     * Connects a permitted device at once; otherwise asks the system, whose answer comes back as
     * the ACTION_USB_PERMISSION broadcast and leads to onConnect or onCancel.
     */
    public void requestPermission(UsbDevice device) {
        if (device == null) {
            return;
        }
        if (mUsbManager.hasPermission(device)) {
            processConnect(device);
        } else {
            final Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, 0));
        }
    }

    private void processConnect(final UsbDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                UsbControlBlock block;
                boolean createNew = false;
                synchronized (USBMonitor.this) {
                    block = mCtrlBlocks.get(device.getDeviceName());
                    if (block == null || !block.isOpen()) {
                        final UsbDeviceConnection connection = mUsbManager.openDevice(device);
                        if (connection == null) {
                            Log.w(TAG, "could not open " + device.getDeviceName());
                            return;
                        }
                        block = new UsbControlBlock(device, connection);
                        mCtrlBlocks.put(device.getDeviceName(), block);
                        createNew = true;
                    }
                }
                mListener.onConnect(device, block, createNew);
            }
        });
    }

    /** Compares the attached devices with the known ones and reports the differences. */
    private void checkDevices() {
        final Map<String, UsbDevice> attached = new HashMap<>();
        for (UsbDevice device : getDeviceList()) {
            attached.put(device.getDeviceName(), device);
        }
        final List<UsbDevice> added = new ArrayList<>();
        final List<UsbDevice> removed = new ArrayList<>();
        final List<UsbControlBlock> closed = new ArrayList<>();
        synchronized (this) {
            for (UsbDevice device : attached.values()) {
                if (!mKnownDevices.containsKey(device.getDeviceName())) {
                    added.add(device);
                }
            }
            for (UsbDevice device : mKnownDevices.values()) {
                if (!attached.containsKey(device.getDeviceName())) {
                    removed.add(device);
                }
            }
            for (Iterator<UsbControlBlock> it = mCtrlBlocks.values().iterator(); it.hasNext(); ) {
                final UsbControlBlock block = it.next();
                if (!attached.containsKey(block.getDevice().getDeviceName())) {
                    block.close();
                    closed.add(block);
                    it.remove();
                }
            }
            mKnownDevices.clear();
            mKnownDevices.putAll(attached);
        }
        for (UsbControlBlock block : closed) {
            mListener.onDisconnect(block.getDevice(), block);
        }
        for (UsbDevice device : removed) {
            mListener.onDettach(device);
        }
        for (UsbDevice device : added) {
            mListener.onAttach(device);
        }
    }
}
