package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.util.YouTubeAccountUtils;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Account-choice callback that carries a GoogleCredentialsCompletion along. The captured
 * completion is passed first, then both strings from onChooseAccount in the order they arrive.
 */
final class RecorderActivity$$Lambda$14 implements YouTubeAccountUtils.ChooseAccountCompletion {
    private final RecorderActivity arg$1;
    private final RecorderActivity.GoogleCredentialsCompletion arg$2;

    private RecorderActivity$$Lambda$14(RecorderActivity recorderActivity, RecorderActivity.GoogleCredentialsCompletion googleCredentialsCompletion) {
        this.arg$1 = recorderActivity;
        this.arg$2 = googleCredentialsCompletion;
    }

    public static YouTubeAccountUtils.ChooseAccountCompletion lambdaFactory$(RecorderActivity recorderActivity, RecorderActivity.GoogleCredentialsCompletion googleCredentialsCompletion) {
        return new RecorderActivity$$Lambda$14(recorderActivity, googleCredentialsCompletion);
    }

    @Override
    @LambdaForm$Hidden
    public void onChooseAccount(String str, String str2) {
        this.arg$1._lambda$getGoogleCredentials$20(this.arg$2, str, str2);
    }
}
