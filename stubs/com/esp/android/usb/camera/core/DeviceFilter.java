/*
 * Stand-in for the camera maker's USB camera library (native code, not served by any registry):
 * DeviceFilter, written from its callers. It reads the <usb-device> entries of an XML resource
 * (vendor-id, product-id and optionally class, subclass, protocol; decimal or 0x hex) and
 * matches attached UsbDevices against one entry. A missing attribute matches anything.
 */
package com.esp.android.usb.camera.core;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class DeviceFilter {

    private static final String TAG = "DeviceFilter";

    private final int mVendorId;
    private final int mProductId;
    private final int mClass;
    private final int mSubclass;
    private final int mProtocol;

    private DeviceFilter(int vendorId, int productId, int clasz, int subclass, int protocol) {
        mVendorId = vendorId;
        mProductId = productId;
        mClass = clasz;
        mSubclass = subclass;
        mProtocol = protocol;
    }

    /** All <usb-device> entries of the XML resource, in file order. */
    public static List<DeviceFilter> getDeviceFilters(Context context, int deviceFilterXmlId) {
        final List<DeviceFilter> filters = new ArrayList<>();
        final XmlResourceParser parser = context.getResources().getXml(deviceFilterXmlId);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "usb-device".equals(parser.getName())) {
                    filters.add(new DeviceFilter(
                            attribute(parser, "vendor-id"),
                            attribute(parser, "product-id"),
                            attribute(parser, "class"),
                            attribute(parser, "subclass"),
                            attribute(parser, "protocol")));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e(TAG, "getDeviceFilters:", e);
        } finally {
            parser.close();
        }
        return filters;
    }

    private static int attribute(XmlPullParser parser, String name) {
        final String value = parser.getAttributeValue(null, name);
        return value != null ? Integer.decode(value) : -1;
    }

    public boolean matches(UsbDevice device) {
        if ((mVendorId != -1 && device.getVendorId() != mVendorId)
                || (mProductId != -1 && device.getProductId() != mProductId)) {
            return false;
        }
        if (matches(device.getDeviceClass(), device.getDeviceSubclass(), device.getDeviceProtocol())) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            final UsbInterface intf = device.getInterface(i);
            if (matches(intf.getInterfaceClass(), intf.getInterfaceSubclass(), intf.getInterfaceProtocol())) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(int clasz, int subclass, int protocol) {
        return (mClass == -1 || clasz == mClass)
                && (mSubclass == -1 || subclass == mSubclass)
                && (mProtocol == -1 || protocol == mProtocol);
    }
}
