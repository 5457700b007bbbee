/*
 * One static instance reads boolean settings from the default shared preferences of the context
 * given to the latest getInstance call.
 */
package com.cn.sysazo.free.mt.clean.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the default shared preferences, which SettingsActivity writes.
 */
public class SharePreferenceManager {
	private static final SharePreferenceManager instance = new SharePreferenceManager();
	private Context context;

	public static SharePreferenceManager getInstance(Context context) {
		// Keeps the application context, so the static instance holds no activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	/** False when the key was never set. */
	public boolean getBooleanValue(String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}
}
