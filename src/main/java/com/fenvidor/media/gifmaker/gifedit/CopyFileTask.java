/*
 * Runnable that copies one file to a target path, then puts the target first in the fragment's
 * sticker paths, refreshes the adapter and selects position 0.
 */
package com.fenvidor.media.gifmaker.gifedit;

import android.os.Handler;

import com.fenvidor.media.gifmaker.util.FileUtil;

import java.io.File;
import java.io.IOException;

class CopyFileTask implements Runnable {
    final DecorateFragment fragment;
    private final String sourcePath;
    private final String targetPath;
    private final Handler resultHandler;

    CopyFileTask(DecorateFragment fragment, String source, String target, Handler result) {
        this.fragment = fragment;
        sourcePath = source;
        targetPath = target;
        resultHandler = result;
    }

    @Override
    public void run() {
        File from = new File(sourcePath);
        File to = new File(targetPath);

        try {
            FileUtil.copyFile(from, to, false, null);

            // Inserting at index 0 is what makes setSelectedPosition(0) point at the newly copied
            // file.
            fragment.stickerPaths.add(0, targetPath);
            fragment.stickerAdapter.notifyDataSetChanged();
            fragment.stickerAdapter.setSelectedPosition(0);
        } catch (IOException e) {
            // On an IOException the list is left unchanged.
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so whoever waits on resultHandler is always
            // signalled.
            resultHandler.sendEmptyMessage(0);
        }
    }
}
