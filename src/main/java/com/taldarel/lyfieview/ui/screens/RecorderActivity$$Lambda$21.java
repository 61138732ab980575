package com.taldarel.lyfieview.ui.screens;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Stream creation completion that captures only the activity. Unlike Lambda$19 it carries no outer
 * completion; broadcast, stream and string pass to _lambda$null$17 unchanged.
 */
final class RecorderActivity$$Lambda$21 implements RecorderActivity.StreamCreationCompletion {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$21(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static RecorderActivity.StreamCreationCompletion lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$21(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onStreamCreationCompletion(LiveBroadcast liveBroadcast, LiveStream liveStream, String str) {
        this.arg$1._lambda$null$17(liveBroadcast, liveStream, str);
    }
}
