/*
 * Callback contract for frame work: progress, stage changes, frame range, each bitmap, and a
 * cancellation check.
 */
package com.fenvidor.media.gifmaker.make;

import android.graphics.Bitmap;

public interface FrameCallback {
	public void onProgress(int pc);

	public boolean isCancelled();

	public void onFrameRange(int totalFrames, int frameCount);

	public void onStageChanged(int stage, int pc);

	public boolean onFrame(Bitmap bmp);
}
