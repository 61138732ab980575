/*
 * Dagger member injector for UsbEventReceiverActivity; it fills the activity's cameraManager field
 * with the value its Provider returns.
 */
package com.taldarel.lyfieview.util;

import com.taldarel.lyfieview.camera.CameraManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UsbEventReceiverActivity_MembersInjector
		implements MembersInjector<UsbEventReceiverActivity> {
	private final Provider<CameraManager> cameraManagerProvider;

	public UsbEventReceiverActivity_MembersInjector(Provider<CameraManager> cameraManagerProvider) {
		// A Java assert, checked only when assertions are enabled.
		assert cameraManagerProvider != null;
		this.cameraManagerProvider = cameraManagerProvider;
	}

	public static MembersInjector<UsbEventReceiverActivity> create(
			Provider<CameraManager> cameraManagerProvider) {
		return new UsbEventReceiverActivity_MembersInjector(cameraManagerProvider);
	}

	@Override
	public void injectMembers(UsbEventReceiverActivity instance) {
		if (instance == null) {
			throw new NullPointerException("Cannot inject members into a null reference");
		}
		// Each injection calls get() again; whether that gives a shared CameraManager depends on
		// the provider's binding.
		instance.cameraManager = cameraManagerProvider.get();
	}

	public static void injectCameraManager(
			UsbEventReceiverActivity instance, Provider<CameraManager> cameraManagerProvider) {
		// Same assignment without the null check, so a null instance fails here with a plain
		// NullPointerException.
		instance.cameraManager = cameraManagerProvider.get();
	}
}
