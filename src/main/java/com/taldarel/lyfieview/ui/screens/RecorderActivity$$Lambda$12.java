package com.taldarel.lyfieview.ui.screens;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Credentials completion that captures only the activity; the credential and string reach
 * _lambda$startStreaming$18 unchanged, with nothing else added.
 */
final class RecorderActivity$$Lambda$12 implements RecorderActivity.GoogleCredentialsCompletion {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$12(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static RecorderActivity.GoogleCredentialsCompletion lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$12(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onCompleted(GoogleAccountCredential credential, String str) {
        this.arg$1._lambda$startStreaming$18(credential, str);
    }
}
