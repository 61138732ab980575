package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.util.YouTubeAccountUtils;

import java.lang.invoke.LambdaForm$Hidden;

/**
 * Viewer-count listener; the long count from YouTubeAccountUtils goes unchanged to
 * _lambda$null$15, with no narrowing to int.
 */
final class RecorderActivity$$Lambda$24 implements YouTubeAccountUtils.ListenerConcurrentViewers {
    private final RecorderActivity arg$1;

    private RecorderActivity$$Lambda$24(RecorderActivity recorderActivity) {
        this.arg$1 = recorderActivity;
    }

    public static YouTubeAccountUtils.ListenerConcurrentViewers lambdaFactory$(RecorderActivity recorderActivity) {
        return new RecorderActivity$$Lambda$24(recorderActivity);
    }

    @Override
    @LambdaForm$Hidden
    public void onConcurrentViewersResult(long viewers) {
        this.arg$1._lambda$null$15(viewers);
    }
}
