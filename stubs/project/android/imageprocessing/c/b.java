// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.c;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingView;

/** A bitmap source: a new image renders at once while the view's pipeline runs. */
public class b extends c {

	private final FastImageProcessingView view;
	private Bitmap image;

	public b(FastImageProcessingView view, Bitmap bitmap) {
		this.view = view;
		this.image = bitmap;
	}

	/** Sets the image. */
	public void a(Bitmap bitmap) {
		image = bitmap;
		if (view == null || view.getPipeline() == null || view.getPipeline().isRunning()) {
			render();
		}
	}

	public void render() {
		Bitmap current = image;
		if (current != null && !current.isRecycled()) {
			newImage(current);
		}
	}
}
