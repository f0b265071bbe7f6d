// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.a;

/** A filter; this stand-in passes the image on unchanged. */
public class a_2 extends project.android.imageprocessing.c.c {
}
