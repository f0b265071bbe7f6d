// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing.c;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** A renderer in the chain: it hands each image on to its targets. */
public class c {

	private final List<c> targets = new ArrayList<c>();
	protected int width;
	protected int height;

	/** Adds a target. */
	public synchronized void a(c target) {
		if (!targets.contains(target)) targets.add(target);
	}

	/** Removes a target. */
	public synchronized void b(c target) {
		targets.remove(target);
	}

	/** Sets the render size. */
	public void a(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** Re-initialises after a size change; nothing is held to rebuild. */
	public void f() {
	}

	/** The renderer's name. */
	public String r() {
		return getClass().getName().substring("project.android.imageprocessing.".length());
	}

	/** Takes an image and hands it on unchanged. */
	public void newImage(Bitmap bitmap) {
		List<c> now;
		synchronized (this) {
			now = new ArrayList<c>(targets);
		}
		for (c target : now) {
			target.newImage(bitmap);
		}
	}
}
