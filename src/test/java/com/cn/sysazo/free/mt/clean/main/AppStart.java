/*
 * Shared setup for the tests. install and setFreeMemory fill Robolectric's package and activity
 * managers, launch builds the tab and the cleaner activity and keeps the controller in a static
 * field, and start prints what one run shows. Robolectric resets the environment between tests, so
 * installed packages last for only one test.
 */
package com.cn.sysazo.free.mt.clean.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.cn.sysazo.free.mt.clean.adapter.CacheCleanAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the app under Robolectric, its host here, and prints what the cleaner screen shows. It
 * plays the device's part only: it installs the apps given as -Dapps=Name:cacheBytes,..., reports
 * -DfreeMemory bytes free, runs AsyncTasks on the thread pool as a device does for an app that
 * targets SDK 12 or lower, starts the launcher activity and then its tab's activity from the tab's
 * intent (Robolectric's TabHost records tabs but does not start them). The tests start the app the
 * same way. Run: mvn -q test -Dtest=AppStart -Dapps=Mail:2048,Maps:0,Notes:1572864
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	static String install(String name, long cacheSize) throws NameNotFoundException {
		// The name is lower-cased, so "Mail" becomes com.example.mail, and labels that differ only
		// in case collide.
		String packageName = "com.example." + name.toLowerCase();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = name;
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		// The shadow returns these stats when the package's size is queried, so this cacheSize is
		// the size the screen later shows.
		PackageStats stats = new PackageStats(packageName);
		stats.cacheSize = cacheSize;
		ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		device.addPackage(info, stats);
		// A main activity with a MAIN/LAUNCHER filter gives the package a launch intent;
		// CleanerTest removes it to check that such an app is not started.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		device.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		device.addIntentFilterForActivity(main, filter);
		return packageName;
	}

	/**
	 * Static so CleanerTest can recreate the activity; each launch overwrites it.
	 */
	static ActivityController<System_Cleaner_V2Activity> controller;

	static void setFreeMemory(long freeMemory) {
		MemoryInfo memoryInfo = new MemoryInfo();
		memoryInfo.availMem = freeMemory;
		Context context = RuntimeEnvironment.getApplication();
		// The shadow answers later queries with this value, so calling it after launch feeds new
		// figures to a running screen.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
	}

	static System_Cleaner_V2Activity launch(long freeMemory) {
		setFreeMemory(freeMemory);
		AsyncTask.setDefaultExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		TabHost tabHost = Robolectric.setupActivity(System_Cleaner_V2TabActivity.class).getTabHost();
		// Tab 0 must be current for its spec to be read on the next line.
		tabHost.setCurrentTab(0);
		Intent intent = shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent();
		controller = Robolectric.buildActivity(System_Cleaner_V2Activity.class, intent).setup();
		// Runs what is already posted to the main looper; work still on pool threads may land
		// later, which is why CleanerTest polls for toasts.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	@Test
	public void start() throws Exception {
		// Each entry is Name:bytes; an entry without a colon throws
		// ArrayIndexOutOfBoundsException, and a size that is not a number throws
		// NumberFormatException.
		for (String app : System.getProperty("apps", "Mail:2048,Maps:0,Notes:1572864").split(",")) {
			install(app.split(":")[0], Long.parseLong(app.split(":")[1]));
		}
		System_Cleaner_V2Activity activity = launch(Long.getLong("freeMemory", 1073741824L));
		System.out.println(activity.memoryInfoTextView.getText() + "\n" + activity.freeMemoryTextView.getText());
		System.out.println("Free memory bar: " + activity.progressBar.getProgress() + "%");
		ListView list = activity.appListView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView inflates a fresh row, so its tag is a new ViewHolder bound to
			// item i.
			CacheCleanAdapter.ViewHolder row = (CacheCleanAdapter.ViewHolder) list.getAdapter().getView(i, null, list).getTag();
			System.out.println(row.nameTextView.getText() + "  " + row.sizeTextView.getText() + "  checked: " + row.selectedCheckBox.isChecked());
		}
	}
}
