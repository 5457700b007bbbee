/*
 * Exercises the cleaner screen through its package-visible fields and widgets. Each test starts
 * from Mail with 2048 bytes of cache, Maps with none, Notes with 1572864, and 1073741824 bytes
 * free. Rows are read from the adapter rather than from list children. Clean results finish on
 * pool threads, so the tests wait for them by polling the main looper until a toast appears.
 */
package com.cn.sysazo.free.mt.clean.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.cn.sysazo.free.mt.clean.R;
import com.cn.sysazo.free.mt.clean.adapter.CacheCleanAdapter;
import com.cn.sysazo.free.mt.clean.util.Constant;
import com.cn.sysazo.free.mt.clean.vo.AppVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanerTest {
	System_Cleaner_V2Activity activity;
	String mail;
	String maps;

	@Before
	public void start() throws Exception {
		mail = AppStart.install("Mail", 2048);
		maps = AppStart.install("Maps", 0);
		AppStart.install("Notes", 1572864);
		activity = AppStart.launch(1073741824L);
	}

	List<String> rows() {
		List<String> names = new ArrayList<String>();
		// Reads appName via getItem, so it reflects whatever list the adapter holds after
		// filtering or sorting, without building views.
		for (int i = 0; i < activity.appListView.getAdapter().getCount(); i++) {
			names.add(((AppVO) activity.appListView.getAdapter().getItem(i)).appName);
		}
		return names;
	}

	View row(int position) {
		ListView list = activity.appListView;
		// A null convertView forces a new row bound to the current model, so its check box shows
		// the model's isChecked.
		return list.getAdapter().getView(position, null, list);
	}

	boolean rowChecked(int position) {
		return ((CacheCleanAdapter.ViewHolder) row(position).getTag()).selectedCheckBox.isChecked();
	}

	int art(View view) {
		// Returns the resource id a view's background was created from, to tell which icon a
		// toggle button shows.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	void waitForToast() throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, idling the main looper each round so
		// results posted from pool threads run; on timeout it returns quietly and the next
		// assertion fails.
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void longPress(int position) {
		// Calls the listener directly, passing position as both position and id; the screen
		// answers with the row menu dialog.
		activity.appListView.getOnItemLongClickListener().onItemLongClick(activity.appListView, row(position), position, position);
	}

	@Test
	public void startListsOnlyAppsWithCache() {
		// Maps has no cache and this app's own package has no stats: neither is listed.
		assertEquals(4, activity.appCount);
		// Mail comes before Notes although Notes has the larger cache, so the first list is not
		// sorted by size.
		assertEquals(Arrays.asList("Mail", "Notes"), rows());
		assertTrue(activity.memoryInfoTextView.getText().toString().startsWith("Total:"));
		// 1073741824 bytes shows as 1.07 GB, a division by 10^9, whereas Constant.formatFileSize
		// would give 1.00GB.
		assertEquals("Free:1.07 GB", activity.freeMemoryTextView.getText().toString());
		assertEquals(View.GONE, activity.emptyTextView.getVisibility());
		assertEquals(1, ((android.widget.LinearLayout) activity.findViewById(R.id.linearLayout)).getChildCount());
	}

	@Test
	public void memoryRefreshShowsNewFigures() {
		AppStart.setFreeMemory(2000000000L);
		// Sends the refresh message by hand rather than waiting for the refresh thread, then idles
		// so the handler runs.
		activity.mHandler.sendEmptyMessage(System_Cleaner_V2Activity.PROGRESS_REFRESH);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Free:2.00 GB", activity.freeMemoryTextView.getText().toString());
		// The percentage is free over total times 100, truncated by the int cast; dividing in
		// float first keeps 2000000000 times 100 from overflowing int.
		assertEquals((int) (2000000000f / activity.total_memory * 100), activity.progressBar.getProgress());
	}

	@Test
	public void searchFiltersInAnyCaseAndHidingBringsAllBack() {
		activity.showSearchButton.performClick();
		assertEquals(R.drawable.show_search_sub, art(activity.showSearchButton));
		// "AI" matches Mail, ignoring case, but not Notes.
		activity.searchEditText.setText("AI");
		assertEquals(Arrays.asList("Mail"), rows());
		activity.searchEditText.setText("");
		assertEquals(Arrays.asList("Mail", "Notes"), rows());
		// Focus comes first so the key events reach the search field; typing N into the empty
		// field leaves only Notes.
		activity.searchEditText.requestFocus();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_N));
		assertEquals(Arrays.asList("Notes"), rows());
		activity.showSearchButton.performClick();
		assertEquals(R.drawable.show_search_main, art(activity.showSearchButton));
		assertEquals("", activity.searchEditText.getText().toString());
		assertEquals(Arrays.asList("Mail", "Notes"), rows());
	}

	@Test
	public void showAllEmptiesTheSearch() {
		activity.searchEditText.setText("note");
		// Clicking cleanButton clears a typed search and restores the full list.
		activity.cleanButton.performClick();
		assertEquals(Arrays.asList("Mail", "Notes"), rows());
		assertEquals("", activity.searchEditText.getText().toString());
	}

	@Test
	public void selectAllThenNone() {
		// Each click flips select-all: the first checks every row and shows select_all, the second
		// unchecks them and shows select_none.
		activity.showMenuButton.performClick();
		assertTrue(rowChecked(0) && rowChecked(1));
		assertEquals(R.drawable.select_all, art(activity.showMenuButton));
		activity.showMenuButton.performClick();
		assertFalse(rowChecked(0) || rowChecked(1));
		assertEquals(R.drawable.select_none, art(activity.showMenuButton));
	}

	@Test
	public void cleanToastsTheCheckedTotal() throws Exception {
		activity.showMenuButton.performClick();
		activity.cacheCleanAllButton.performClick();
		// The progress dialog shows at once, before the background clean finishes.
		assertEquals("Clean...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
		waitForToast();
		// Both rows are checked: 2048 + 1572864 = 1574912 bytes, and 1574912 / 1048576 = 1.50
		// gives 1.50MB.
		assertEquals("1.50MB cleaned", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.appListView.getVisibility());
		assertEquals(View.VISIBLE, activity.emptyTextView.getVisibility());
	}

	@Test
	public void cleanOfSomeRowsDropsThem() throws Exception {
		longPress(0);
		// Item 0 is Menu_Check_All, which here checks only the pressed row, Mail.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		activity.cacheCleanAllButton.performClick();
		waitForToast();
		// Only Mail's 2048 bytes are counted, giving 2.00KB; Mail's row is dropped and Notes
		// stays.
		assertEquals("2.00KB cleaned", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("Notes"), rows());
		assertEquals(View.VISIBLE, activity.appListView.getVisibility());
		assertEquals(View.GONE, activity.emptyTextView.getVisibility());
	}

	@Test
	public void cleanWithNothingCheckedStartsNoTask() {
		activity.cacheCleanAllButton.performClick();
		assertEquals("Pleases select!", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void cancellingTheCleanDialogClosesTheScreen() {
		activity.showMenuButton.performClick();
		activity.cacheCleanAllButton.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancelling the progress dialog finishes the whole activity, not only the clean.
		dialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rowMenuChecksStartsAndOpensDetails() {
		longPress(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constant.Menu_Check_All);
		assertTrue(rowChecked(0) && activity.data.get(0).isChecked);
		longPress(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constant.Menu_Start_Application);
		// The started intent targets the launcher activity that AppStart.install registered for
		// Mail.
		assertEquals(mail, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
		// An app without a launcher activity has nothing to start.
		shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(mail, mail + ".Main"));
		longPress(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constant.Menu_Start_Application);
		assertNull(shadowOf(activity).getNextStartedActivity());
		longPress(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constant.Menu_Application_Info);
		Intent details = shadowOf(activity).getNextStartedActivity();
		// The details screen is opened by action with a package: URI, the level-9 form checked in
		// showDetailsPicksTheIntentByLevel.
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:" + mail, details.getDataString());
		longPress(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constant.Menu_Execute_Cancel);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Arrays.asList("Mail", "Notes"), rows());
	}

	@Test
	public void uninstallDropsTheRowOrQueriesItAgain() {
		longPress(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constant.Menu_Delete_Application);
		// Started for a result; later results reuse this first intent even when another row was
		// pressed.
		Intent uninstall = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("package:" + mail, uninstall.getDataString());
		// Still installed: the row is queried again and comes back with its size.
		shadowOf(activity).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The re-queried Mail row is appended after Notes, so the order flips.
		assertEquals(Arrays.asList("Notes", "Mail"), rows());
		// Gone: the row is dropped, and with nothing left the empty text shows.
		longPress(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constant.Menu_Delete_Application);
		// The package is removed before the result arrives, so the screen finds it gone.
		shadowOf(activity.getPackageManager()).removePackage(mail);
		shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("Notes"), rows());
		// The last row, still installed, comes back; a later answer with no cache keeps it shown.
		longPress(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constant.Menu_Delete_Application);
		shadowOf(activity).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
		activity.handPackageByName(activity.getPackageManager(), maps);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Notes"), rows());
		assertEquals(View.VISIBLE, activity.appListView.getVisibility());
		longPress(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Constant.Menu_Delete_Application);
		// currAppVO is the pressed row, Notes, the last one left.
		shadowOf(activity.getPackageManager()).removePackage(activity.currAppVO.packageName);
		shadowOf(activity).receiveResult(uninstall, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, activity.emptyTextView.getVisibility());
		assertEquals(View.GONE, activity.appListView.getVisibility());
	}

	@Test
	public void showDetailsPicksTheIntentByLevel() {
		activity.currAppVO = activity.data.get(0);
		Intent intent = new Intent();
		// showDetails fills a caller's intent for the given API level; at 9 it sets a package:
		// URI.
		activity.showDetails(intent, 9);
		assertEquals("package:" + mail, intent.getDataString());
		intent = new Intent();
		activity.showDetails(intent, 8);
		// At 8 it targets InstalledAppDetails directly and passes the package as the extra pkg.
		assertEquals("com.android.settings.InstalledAppDetails", intent.getComponent().getClassName());
		assertEquals(mail, intent.getStringExtra("pkg"));
		intent = new Intent();
		activity.showDetails(intent, 7);
		assertEquals(mail, intent.getStringExtra("com.android.settings.ApplicationPkgName"));
	}

	@Test
	public void longPressAfterRowClickTogglesTheCheck() {
		// Uses the list's laid-out child, not a fresh getView row, so the box checked is the one
		// on screen.
		View view = activity.appListView.getChildAt(1);
		activity.appListView.performItemClick(view, 1, 1);
		// After the item click, each long click on that row toggles its check, in the model and on
		// the box.
		view.performLongClick();
		assertTrue(activity.data.get(1).isChecked);
		assertTrue(((CacheCleanAdapter.ViewHolder) view.getTag()).selectedCheckBox.isChecked());
		view.performLongClick();
		assertFalse(activity.data.get(1).isChecked);
	}

	@Test
	public void rotationLeavesOneRefreshThread() throws Exception {
		// Keeps the old refresh thread to check that recreate ends it within five seconds while
		// the new activity runs its own.
		Thread before = activity.refreshThread;
		AppStart.controller.recreate();
		before.join(5000);
		assertFalse(before.isAlive());
		assertTrue(AppStart.controller.get().refreshThread.isAlive());
	}

	@Test
	public void sortMenuReordersAndShowsTheChoice() {
		// The options menu is built into a RoboMenu by hand, and onPrepareOptionsMenu is called
		// after each click so its check marks update.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		shadowOf(activity).clickMenuItem(R.id.sort_by_name);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(Arrays.asList("Mail", "Notes"), rows());
		assertTrue(menu.findItem(R.id.sort_by_name).isChecked());
		shadowOf(activity).clickMenuItem(R.id.sort_by_size);
		activity.onPrepareOptionsMenu(menu);
		// Size order puts Notes, 1572864 bytes, ahead of Mail, 2048.
		assertEquals(Arrays.asList("Notes", "Mail"), rows());
		assertTrue(menu.findItem(R.id.sort_by_size).isChecked());
		assertFalse(menu.findItem(R.id.sort_by_name).isChecked());
		shadowOf(activity).clickMenuItem(R.id.setting);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
