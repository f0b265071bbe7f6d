// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.d;

/** The screen endpoint under the name the older filter code (FilterView, GifPlayer) uses. */
public class e extends d {

	public e(project.android.imageprocessing.a_2 pipeline) {
		super(pipeline);
	}
}
