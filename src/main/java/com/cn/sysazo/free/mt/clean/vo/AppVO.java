/*
 * Plain mutable record; the adapter reads every field on each bind, and isChecked holds the row's
 * selection.
 */
package com.cn.sysazo.free.mt.clean.vo;

import android.graphics.drawable.Drawable;

/**
 * One installed app with a cache, as listed by the cleaner screen.
 */
public class AppVO {
	public String appName;
	public String packageName;
	public Drawable icon;
	public long cacheSize;
	public boolean isChecked;
}
