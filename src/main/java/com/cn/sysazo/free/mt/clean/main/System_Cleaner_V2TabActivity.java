/*
 * Builds a TabHost with one tab whose content is an intent, so the cleaner screen runs inside the
 * tab.
 */
package com.cn.sysazo.free.mt.clean.main;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.cn.sysazo.free.mt.clean.R;

/**
 * The launcher activity: one tab that shows System_Cleaner_V2Activity.
 */
public class System_Cleaner_V2TabActivity extends TabActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// The tag "clean" only identifies the spec; the visible label comes from
		// R.string.tab_clean.
		tabHost.addTab(tabHost.newTabSpec("clean").setIndicator(getString(R.string.tab_clean))
				.setContent(new Intent(this, System_Cleaner_V2Activity.class)));
	}
}
