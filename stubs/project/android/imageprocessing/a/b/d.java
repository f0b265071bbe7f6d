// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.a.b;

public class d extends project.android.imageprocessing.a.a_2 {

	/** The filter's settings are not used: the stand-in does not filter. */
	public d(float[] p0, float p1) {
	}
}
