package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.util.YouTubeAccountUtils;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Bridges YouTubeAccountUtils.StreamCompletion to RecorderActivity.StreamCreationCompletion, which
 * are separate types. The captured completion goes to the activity first, followed by the
 * broadcast, stream and string.
 */
final class RecorderActivity$$Lambda$19 implements YouTubeAccountUtils.StreamCompletion {
    private final RecorderActivity arg$1;
    private final RecorderActivity.StreamCreationCompletion arg$2;

    private RecorderActivity$$Lambda$19(RecorderActivity recorderActivity, RecorderActivity.StreamCreationCompletion streamCreationCompletion) {
        this.arg$1 = recorderActivity;
        this.arg$2 = streamCreationCompletion;
    }

    public static YouTubeAccountUtils.StreamCompletion lambdaFactory$(RecorderActivity recorderActivity, RecorderActivity.StreamCreationCompletion streamCreationCompletion) {
        return new RecorderActivity$$Lambda$19(recorderActivity, streamCreationCompletion);
    }

    @Override
    @LambdaForm$Hidden
    public void onStreamCreationComplete(LiveBroadcast liveBroadcast, LiveStream liveStream, String str) {
        this.arg$1._lambda$createLiveStream$26(this.arg$2, liveBroadcast, liveStream, str);
    }
}
