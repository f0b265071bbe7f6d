package com.fenvidor.media.gifmaker.make.store;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The paths of the running make tasks, in running order, kept in the preferences so they outlive
 * the make process.
 */
public class ThumbnailStore {
	private static final String PREFS = "make_tasks";
	private static final String KEY = "tasks";

	/** Puts path at index of the list; an index outside it appends. */
	public static synchronized void add(Context context, int index, String path) {
		List<String> tasks = list(context);
		if (index >= 0 && index <= tasks.size()) {
			tasks.add(index, path);
		} else {
			tasks.add(path);
		}
		save(context, tasks);
	}

	/** Removes the entry at index; an index outside the list does nothing. */
	public static synchronized void remove(Context context, int index) {
		List<String> tasks = list(context);
		if (index >= 0 && index < tasks.size()) {
			tasks.remove(index);
			save(context, tasks);
		}
	}

	/** The stored paths; empty, never null. */
	public static synchronized List<String> list(Context context) {
		List<String> tasks = new ArrayList<String>();
		String json = prefs(context).getString(KEY, null);
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					tasks.add(array.getString(i));
				}
			} catch (JSONException e) {
				// a damaged list reads as empty
			}
		}
		return tasks;
	}

	public static synchronized void clear(Context context) {
		prefs(context).edit().remove(KEY).commit();
	}

	private static void save(Context context, List<String> tasks) {
		JSONArray array = new JSONArray();
		for (String path : tasks) {
			array.put(path);
		}
		prefs(context).edit().putString(KEY, array.toString()).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
