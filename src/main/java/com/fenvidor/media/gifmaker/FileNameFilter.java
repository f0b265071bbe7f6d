/*
 * Input filter for file-name fields that rejects inserted text containing : \ / % * ? | " < > and
 * shows a centred warning toast.
 */
package com.fenvidor.media.gifmaker;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class FileNameFilter implements InputFilter {
	
	FileNameFilter(Activity activity) {
		this.activity = activity;
		toast = null;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		CharSequence result = null;
		// Returning null keeps the typed text; returning the empty string drops the whole inserted
		// chunk, e.g. pasting "a/b" inserts nothing.
		for (int m = start; m < end; ++m) {
			String filter = "[:\\\\/%*?:|\"<>]";
			Pattern pat = Pattern.compile(filter);
			Matcher matcher = pat.matcher(source);
			if (matcher.find() == true) {
				result = "";
				// The toast is created once and reused, so repeated rejections reshow it rather
				// than stacking new toasts.
				if(toast == null) {
					toast =  Toast.makeText(activity,
							activity.getString(R.string.WARNING_INVALID), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.show();
				break;
			}
		}
		return result;
	}
	
	private final Activity activity;
	Toast toast;
	
}
