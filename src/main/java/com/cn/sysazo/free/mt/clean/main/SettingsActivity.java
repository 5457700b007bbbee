/*
 * Inflates R.xml.settings into a preference screen; PreferenceActivity saves each change itself,
 * so no save code is needed here.
 */
package com.cn.sysazo.free.mt.clean.main;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.cn.sysazo.free.mt.clean.R;

/**
 * Holds the "show_notify" check box, stored in the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
