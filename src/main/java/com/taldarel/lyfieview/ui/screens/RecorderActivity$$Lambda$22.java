package com.taldarel.lyfieview.ui.screens;

import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveStream;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * SuccessRunnable bound to one broadcast and stream. The references are fixed at creation, so
 * reassigning any activity field later does not change which pair reaches _lambda$null$16.
 */
final class RecorderActivity$$Lambda$22 implements RecorderActivity.SuccessRunnable {
    private final RecorderActivity arg$1;
    private final LiveBroadcast arg$2;
    private final LiveStream arg$3;

    private RecorderActivity$$Lambda$22(RecorderActivity recorderActivity, LiveBroadcast liveBroadcast, LiveStream liveStream) {
        this.arg$1 = recorderActivity;
        this.arg$2 = liveBroadcast;
        this.arg$3 = liveStream;
    }

    public static RecorderActivity.SuccessRunnable lambdaFactory$(RecorderActivity recorderActivity, LiveBroadcast liveBroadcast, LiveStream liveStream) {
        return new RecorderActivity$$Lambda$22(recorderActivity, liveBroadcast, liveStream);
    }

    @Override
    @LambdaForm$Hidden
    public void run(boolean success) {
        this.arg$1._lambda$null$16(this.arg$2, this.arg$3, success);
    }
}
