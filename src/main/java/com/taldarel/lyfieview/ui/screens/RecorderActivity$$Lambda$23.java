package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.util.YouTubeAccountUtils;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * StreamCompletion that goes straight to _lambda$null$13 with the broadcast, stream and string;
 * unlike Lambda$19 it captures no StreamCreationCompletion to pass along.
 */
final class RecorderActivity$$Lambda$23 implements YouTubeAccountUtils.StreamCompletion {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$23(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static YouTubeAccountUtils.StreamCompletion lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$23(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onStreamCreationComplete(LiveBroadcast liveBroadcast, LiveStream liveStream, String str) {
        this.arg$1._lambda$null$13(liveBroadcast, liveStream, str);
    }
}
