/*
 * Checks the notification setting and the double-back exit, with each test launching the screen
 * itself. resetExit cancels the exit timer and clears the static isExit and hasTask flags, so one
 * test's back presses cannot affect the next.
 */
package com.cn.sysazo.free.mt.clean.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.cn.sysazo.free.mt.clean.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndExitTest {
	System_Cleaner_V2Activity activity;

	@After
	public void resetExit() {
		activity.exitTimer.cancel();
		System_Cleaner_V2Activity.isExit = false;
		System_Cleaner_V2Activity.hasTask = false;
	}

	NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void notificationSettingPostsFreeMemory() throws Exception {
		ListView settings = Robolectric.setupActivity(SettingsActivity.class).getListView();
		// Clicking the first preference turns show_notify on before launch, so the screen posts
		// its notification while starting.
		settings.performItemClick(settings.getChildAt(0), 0, 0);
		activity = AppStart.launch(1073741824L);
		Notification notification = shadowOf(notifications()).getNotification(0);
		assertEquals(R.drawable.icon, notification.icon);
		assertEquals("System Cleaner", shadowOf(notification).getContentTitle().toString());
		// 1073741824 bytes reads as 1.07 GB, the same decimal figure as the main screen.
		assertEquals("Free memory: 1.07 GB", shadowOf(notification).getContentText().toString());
		// Sending the content intent starts the tab activity with show_notify set to true.
		notification.contentIntent.send();
		Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(System_Cleaner_V2TabActivity.class.getName(), tapped.getComponent().getClassName());
		assertTrue(tapped.getBooleanExtra("show_notify", false));
	}

	@Test
	public void noNotificationWhenTheSettingIsOff() {
		activity = AppStart.launch(1073741824L);
		// show_notify is unset and reads as false, so nothing is posted.
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void secondBackExits() {
		activity = AppStart.launch(1073741824L);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows the press-back toast.
		assertTrue(activity.dispatchKeyEvent(back));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(activity.getString(R.string.press_back), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		SecurityManager original = System.getSecurityManager();
		// System.exit becomes a SecurityException, so the test JVM survives and the exit status
		// can be checked; checkPermission allows everything else, including restoring the old
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(java.security.Permission permission) {
			}
		});
		try {
			activity.dispatchKeyEvent(back);
			// Reached only if the second back press never called System.exit.
			throw new AssertionError("the process was not ended");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(original);
		}
		// The activity is finishing although exit threw, so finish runs before the exit call.
		assertTrue(activity.isFinishing());
	}
}
