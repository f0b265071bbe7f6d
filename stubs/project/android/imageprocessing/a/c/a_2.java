// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.a.c;

import android.graphics.PointF;

/** The same filter as c.a, under the name FilterView uses. */
public class a_2 extends a {

	public a_2(PointF p0, float p1, float p2, float p3) {
		super(p0, p1, p2, p3);
	}
}
