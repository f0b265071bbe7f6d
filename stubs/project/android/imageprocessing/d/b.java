// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.d;

import android.graphics.Bitmap;

/** Receives a rendered bitmap with its width and height. */
public interface b {
	void a(Bitmap bitmap, int width, int height);
}
