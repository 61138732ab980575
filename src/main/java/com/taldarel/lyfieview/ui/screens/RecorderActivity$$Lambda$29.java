package com.taldarel.lyfieview.ui.screens;

import android.content.DialogInterface;

import java.lang.invoke.LambdaForm$Hidden;

final class RecorderActivity$$Lambda$29 implements DialogInterface.OnClickListener {
    /**
     * A single shared instance is enough because the listener captures nothing; lambdaFactory$
     * always returns this same object.
     */
    private static final RecorderActivity$$Lambda$29 instance = new RecorderActivity$$Lambda$29();

    private RecorderActivity$$Lambda$29() {
    }

    public static DialogInterface.OnClickListener lambdaFactory$() {
        return instance;
    }

    @Override
    @LambdaForm$Hidden
    public void onClick(DialogInterface dialogInterface, int i) {
        RecorderActivity._lambda$null$5(dialogInterface, i);
    }
}
