/*
 * Stand-in for Answers (Fabric's analytics kit, served only by Fabric's own repository): a kit that
 * records nothing.
 */
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
}
