package com.taldarel.lyfieview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import android.support.v4.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.segment.analytics.Analytics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;
import io.branch.referral.Branch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the phone has and the host lacks: Google Play services, the YouTube app, the MediaStore
 * and its video decoder, media files in the public folders.
 */
public class Device {

    /**
     * A phone runs the app in a new process each time; the host keeps one JVM, where the libraries'
     * statics still hold an earlier test's state: Segment's client, Branch's instance, ButterKnife's
     * click guard (re-opened by a post that an earlier looper may never have run), FileProvider's
     * roots and the signed-in user. Clears them; call before the application is created (tests run
     * with @LazyApplication(ON)). Also lays the public folders in external storage, as on a phone.
     */
    public static void freshProcess() {
        ((List<?>) ReflectionHelpers.getStaticField(Analytics.class, "INSTANCES")).clear();
        ReflectionHelpers.setStaticField(Analytics.class, "singleton", null);
        ReflectionHelpers.setStaticField(Branch.class, "branchReferral_", null);
        ReflectionHelpers.setStaticField(Branch.class, "isActivityLifeCycleCallbackRegistered_", false);
        for (String type : new String[]{"PrefHelper.prefHelper_", "ServerRequestQueue.SharedInstance", "DeviceInfo.thisInstance_"}) {
            String[] field = type.split("\\.");
            ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(Device.class.getClassLoader(), "io.branch.referral." + field[0]), field[1], null);
        }
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        FirebaseAuth.getInstance().signOut();
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** Installs Play services and the Play Store, signed with Google's key as the library checks it. */
    public static void installPlayServices() throws Exception {
        Object googleKey = ((Object[]) ReflectionHelpers.getStaticField(
                Class.forName("com.google.android.gms.common.zzh"), "zzx"))[0];
        java.lang.reflect.Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = app(name, "12.4.51");
            info.versionCode = 12451000;
            info.signatures = new Signature[]{new Signature((byte[]) bytes.invoke(googleKey))};
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    /** The YouTube app, which takes videos sent to it. */
    public static void installYouTube() throws Exception {
        installSendTarget("com.google.android.youtube", "video/*");
    }

    /** An app that takes ACTION_SEND of the type. */
    public static void installSendTarget(String name, String type) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app(name, "13.01.52"));
        ComponentName send = new ComponentName(name, name + ".Send");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(send);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(send, filter);
    }

    private static PackageInfo app(String name, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.enabled = true;
        return info;
    }

    /** Plugs in a USB camera, with or without the user's permission to use it. */
    public static UsbDevice camera(String name, boolean permitted) {
        UsbDevice camera = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(camera, "mName", name);
        ReflectionHelpers.setField(camera, "mVendorId", AppStart.CAMERA_VENDOR_ID);
        ReflectionHelpers.setField(camera, "mProductId", AppStart.CAMERA_PRODUCT_ID);
        ReflectionHelpers.setField(camera, "mConfigurations", new UsbConfiguration[0]);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(camera, permitted);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        return camera;
    }

    /** A file under external storage, e.g. "DCIM/lyfieview/a.jpg"; a .jpg holds a picture. */
    public static File file(String path) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (path.endsWith(".jpg")) {
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(new byte[4096]);
            }
        }
        return file;
    }

    /** A video the decoder plays for durationMs. */
    public static File video(String path, int durationMs) throws IOException {
        File file = file(path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file;
    }

    public static MediaRows mediaStore() {
        return Robolectric.setupContentProvider(MediaRows.class, "media");
    }

    /** Runs the main looper until the condition holds (background work may be running). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The MediaStore's rows for files: lookups by path, rows by id, and the files' contents. */
    public static class MediaRows extends ContentProvider {
        private final List<ContentValues> rows = new ArrayList<>();

        /** Indexes the file in "video" or "images"; returns its content Uri. */
        public Uri add(String table, File file, long durationMs) {
            ContentValues row = new ContentValues();
            row.put("_id", rows.size() + 1);
            row.put("table", table);
            row.put("_data", file.getAbsolutePath());
            row.put("duration", durationMs);
            rows.add(row);
            Uri uri = Uri.parse("content://media/external/" + table + "/media/" + rows.size());
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
                try {
                    return new FileInputStream(file);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : matching(uri, args)) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        private List<ContentValues> matching(Uri uri, String[] args) {
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues row : rows) {
                if (row.getAsString("table").equals(uri.getPathSegments().get(1))
                        && (args != null ? row.getAsString("_data").equals(args[0]) : row.getAsString("_id").equals(uri.getLastPathSegment()))) {
                    found.add(row);
                }
            }
            return found;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
