package com.taldarel.host;

import android.Manifest;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The host's part of installing the app: a phone grants the normal permissions that the manifest
 * asks for at install time, while Robolectric grants none unless told. Named in
 * robolectric.properties, so it is in force before the application is created.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class InstallTimePermissions extends ShadowContextImpl {
    private static final List<String> NORMAL = Arrays.asList(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

    @Implementation
    @Override
    protected int checkPermission(String permission, int pid, int uid) {
        return NORMAL.contains(permission) ? PackageManager.PERMISSION_GRANTED : super.checkPermission(permission, pid, uid);
    }
}
