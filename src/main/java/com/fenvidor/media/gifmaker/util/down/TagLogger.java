/*
 * Wrapper over android.util.Log bound to one tag and priority level; callers check isLoggable
 * before building a message.
 */
package com.fenvidor.media.gifmaker.util.down;

import android.util.Log;

class TagLogger{
	private int level;
	private String tag;

	final boolean isLoggable() {
		return Log.isLoggable(this.tag, this.level);
	}

	final void log(String message) {
		Log.println(this.level, this.tag, message);
	}
}
