// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.d;

/** Bitmap endpoint taking a plain callback. */
public class a_2 extends a {

	public a_2(b callback) {
		super(callback);
	}
}
