package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.util.YouTubeAccountUtils;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Forwards the wait result from YouTubeAccountUtils to _lambda$stopStreaming$19 on the activity;
 * the boolean passes through unchanged.
 */
final class RecorderActivity$$Lambda$13 implements YouTubeAccountUtils.WaitCompletion {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$13(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static YouTubeAccountUtils.WaitCompletion lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$13(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onWaitCompleted(boolean completed) {
        this.arg$1._lambda$stopStreaming$19(completed);
    }
}
