package com.taldarel.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's answer to FFmpegAndroid's native CPU probe (libARM_ARCH), which the host cannot load:
 * the ARMv7 CPU that the host's ABI, armeabi-v7a, stands for.
 */
@Implements(className = "com.github.hiteshsondhi88.libffmpeg.ArmArchHelper", isInAndroidSdk = false)
public class FfmpegCpuInfo {
    @Implementation
    protected String cpuArchFromJNI() {
        return "ARMv7";
    }
}
