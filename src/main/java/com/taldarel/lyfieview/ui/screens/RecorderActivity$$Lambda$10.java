package com.taldarel.lyfieview.ui.screens;

import java.io.File;
import java.lang.invoke.LambdaForm$Hidden;

/**
 * Sharing-dialog completion tied to one File: the File captured at creation is passed first, ahead
 * of the dialog's result flag, string and option flag.
 */
final class RecorderActivity$$Lambda$10 implements CustomSharingDialogUtil.DialogCompletion {
    private final RecorderActivity arg$1;
    private final File arg$2;

    private RecorderActivity$$Lambda$10(RecorderActivity recorderActivity, File file) {
        this.arg$1 = recorderActivity;
        this.arg$2 = file;
    }

    public static CustomSharingDialogUtil.DialogCompletion lambdaFactory$(RecorderActivity recorderActivity, File file) {
        return new RecorderActivity$$Lambda$10(recorderActivity, file);
    }

    @Override
    @LambdaForm$Hidden
    public void run(boolean result, String str, boolean option) {
        this.arg$1._lambda$showFacebookSharingDialog$10(this.arg$2, result, str, option);
    }
}
