/*
 * Runnable that saves the given file's absolute path in the default shared preferences.
 */
package com.fenvidor.media.gifmaker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

class SaveExternalPathTask implements Runnable {

	SaveExternalPathTask(GifApp gifApp, Context c, File f) {
		app = gifApp;
		context = c;
		file = f;
	}

	@Override
	public void run() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The key is spelled "exteranl"; any reader must use that exact spelling to find the
		// value.
		editor.putString("exteranl", file.getAbsolutePath());
		editor.commit();
	}

	final GifApp app;
	private final Context context;
	private final File file;
}
