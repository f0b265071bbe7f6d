// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.d;

import android.graphics.Bitmap;

import project.android.imageprocessing.FastImageProcessingView;

/** Screen endpoint: shows each image in the pipeline's view. */
public class e extends project.android.imageprocessing.c.c {

	private final project.android.imageprocessing.a_2 pipeline;

	public e(project.android.imageprocessing.a_2 pipeline) {
		this.pipeline = pipeline;
	}

	@Override
	public void newImage(Bitmap bitmap) {
		FastImageProcessingView view = pipeline.getView();
		if (view != null) {
			view.show(bitmap);
		}
	}
}
