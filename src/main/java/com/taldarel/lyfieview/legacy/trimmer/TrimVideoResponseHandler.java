package com.taldarel.lyfieview.legacy.trimmer;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

/**
 * FFmpeg response handler of a trim command that remembers the file the command writes.
 */
public class TrimVideoResponseHandler extends ExecuteBinaryResponseHandler {
    private final String outputPath;

    public TrimVideoResponseHandler(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }
}
