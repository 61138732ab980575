package com.taldarel.lyfieview.ui.screens;

import com.taldarel.lyfieview.util.FacebookAccountUtils;
import com.taldarel.lyfieview.util.FacebookUploadUtils;

import java.io.File;
import java.lang.invoke.LambdaForm$Hidden;

/**
 * Login callback carrying a file, a string and an upload completion. All three are fixed at
 * creation and go to _lambda$null$9 ahead of the login flag and string.
 */
final class RecorderActivity$$Lambda$28 implements FacebookAccountUtils.LoginCallback {
    private final RecorderActivity arg$1;
    private final File arg$2;
    private final String arg$3;
    private final FacebookUploadUtils.UploadCompletion arg$4;

    private RecorderActivity$$Lambda$28(RecorderActivity recorderActivity, File file, String str, FacebookUploadUtils.UploadCompletion uploadCompletion) {
        this.arg$1 = recorderActivity;
        this.arg$2 = file;
        this.arg$3 = str;
        this.arg$4 = uploadCompletion;
    }

    public static FacebookAccountUtils.LoginCallback lambdaFactory$(RecorderActivity recorderActivity, File file, String str, FacebookUploadUtils.UploadCompletion uploadCompletion) {
        return new RecorderActivity$$Lambda$28(recorderActivity, file, str, uploadCompletion);
    }

    @Override
    @LambdaForm$Hidden
    public void onCompleted(boolean z, String str) {
        this.arg$1._lambda$null$9(this.arg$2, this.arg$3, this.arg$4, z, str);
    }
}
