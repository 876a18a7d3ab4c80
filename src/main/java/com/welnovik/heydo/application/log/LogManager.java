/*
 * Lazily builds one shared log manager and returns null when no context is given.
 */
package com.welnovik.heydo.application.log;

import android.content.Context;

public class LogManager {

	private static ILogManager sManager = null;
	
	public synchronized static ILogManager getManager(Context context) {
		if (context == null) {
			return null;
		} else if (sManager == null) {
			// Only the first non-null context builds the manager, and later contexts are ignored.
			sManager = new LogManagerImpl(context);
		}
		return sManager;
	}
}
