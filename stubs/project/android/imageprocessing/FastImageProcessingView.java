// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/** The view the pipeline renders into: it draws the last bitmap that reached a screen endpoint. */
public class FastImageProcessingView extends View {

	private a_2 pipeline;
	private Bitmap shown;

	public FastImageProcessingView(Context context) {
		super(context);
	}

	public FastImageProcessingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPipeline(a_2 pipeline) {
		this.pipeline = pipeline;
		pipeline.setView(this);
	}

	public a_2 getPipeline() {
		return pipeline;
	}

	public void show(Bitmap bitmap) {
		shown = bitmap;
		postInvalidate();
	}

	public void requestRender() {
		postInvalidate();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (shown != null && !shown.isRecycled()) {
			canvas.drawBitmap(shown, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
	}
}
