// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.d;

/** An input endpoint; it ends the chain. */
public class c extends project.android.imageprocessing.c.c {

	@Override
	public void newImage(android.graphics.Bitmap bitmap) {
	}
}
