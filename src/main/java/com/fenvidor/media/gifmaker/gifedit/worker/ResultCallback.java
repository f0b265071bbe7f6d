/*
 * Receives the preview's result; all three values are null when it is cancelled or discarded.
 */
package com.fenvidor.media.gifmaker.gifedit.worker;

public interface ResultCallback {
    void onResult(String resultUri, String resultPath, String workDir);
}
