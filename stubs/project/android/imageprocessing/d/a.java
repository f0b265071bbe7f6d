// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.d;

import android.graphics.Bitmap;

/** Bitmap endpoint: hands each image to its callback. */
public class a extends project.android.imageprocessing.c.c {

	/** The endpoint's callback. */
	public interface a_2 extends b {
	}

	private final b callback;

	public a(a_2 callback) {
		this.callback = callback;
	}

	protected a(b callback) {
		this.callback = callback;
	}

	@Override
	public void newImage(Bitmap bitmap) {
		if (callback != null) {
			callback.a(bitmap, bitmap.getWidth(), bitmap.getHeight());
		}
	}
}
