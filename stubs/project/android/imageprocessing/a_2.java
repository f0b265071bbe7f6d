// Stand-in for the GPU image-filter library project.android.imageprocessing (obfuscated names as the app
// calls them); it cannot be had here. A plain pass-through: no filtering, the input bitmap goes to the outputs.
package project.android.imageprocessing;

import java.util.ArrayList;
import java.util.List;

import project.android.imageprocessing.c.b;
import project.android.imageprocessing.c.c;

/** The pipeline: its sources render while it runs (between d() and c()). */
public class a_2 {

	private final List<b> sources = new ArrayList<b>();
	private final List<c> toDestroy = new ArrayList<c>();
	private FastImageProcessingView view;
	private boolean running;

	void setView(FastImageProcessingView view) {
		this.view = view;
	}

	public FastImageProcessingView getView() {
		return view;
	}

	/** Adds a root source. */
	public synchronized void b(b source) {
		if (!sources.contains(source)) sources.add(source);
	}

	/** Keeps a renderer taken out of the chain. */
	public synchronized void a(c renderer) {
		toDestroy.add(renderer);
	}

	/** Stops rendering. */
	public synchronized void c() {
		running = false;
	}

	/** Starts rendering: each source hands its image on. */
	public void d() {
		List<b> started;
		synchronized (this) {
			running = true;
			started = new ArrayList<b>(sources);
		}
		for (b source : started) {
			source.render();
		}
	}

	public synchronized boolean isRunning() {
		return running;
	}
}
