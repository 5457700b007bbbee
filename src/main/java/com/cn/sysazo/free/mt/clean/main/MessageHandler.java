/*
 * Applies on the main thread every UI change requested through the activity's mHandler, and
 * chooses what to do by msg.what. GET_CACHE_SIZE carries one package's PackageStats from a size
 * query; PROGRESS_DIALOG_CANCEL finishes the activity. LOADING_SUCCESSFULLY reports and drops the
 * cleaned rows, and PROGRESS_REFRESH rereads the memory figures. It reads and writes the
 * activity's package-private fields directly.
 */
package com.cn.sysazo.free.mt.clean.main;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cn.sysazo.free.mt.clean.util.Constant;
import com.cn.sysazo.free.mt.clean.R;
import com.cn.sysazo.free.mt.clean.vo.AppVO;

class MessageHandler extends Handler {
	final System_Cleaner_V2Activity activity;
	MessageHandler(System_Cleaner_V2Activity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case System_Cleaner_V2Activity.GET_CACHE_SIZE:
			Log.d("[GET_CACHE_SIZE]", "[GET_CACHE_SIZE]");
			// The counter grows before the null check, so every answer counts, even one without
			// stats. The polling task in onCreate compares this count with appCount.
			activity.load_count++;
			PackageStats stats = msg.getData().getParcelable(System_Cleaner_V2Activity.ATTR_PACKAGE_STATS);
			if (stats == null) {
				return;
			}
			// Packages with an empty cache get no row. If the label lookup fails, the row is still
			// added, holding only the size and the package name.
			if (stats.cacheSize != 0) {
				AppVO appVO = new AppVO();
				appVO.cacheSize = stats.cacheSize;
				appVO.packageName = stats.packageName;
				try {
					ApplicationInfo info = activity.getPackageManager().getApplicationInfo(stats.packageName, 0);
					appVO.icon = info.loadIcon(activity.getPackageManager());
					appVO.appName = info.loadLabel(activity.getPackageManager()).toString();
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				activity.data.add(appVO);
				activity.adapter.notifyDataSetChanged();
			} else {
				activity.adapter.notifyDataSetChanged();
				// 若是最后一个则判断空页，若是空，布局切换
				if (!activity.isLastOne || !activity.data.isEmpty()) {
					return;
				}
				activity.appListView.setVisibility(View.GONE);
				activity.emptyTextView.setVisibility(View.VISIBLE);
			}
			break;
		case System_Cleaner_V2Activity.PROGRESS_DIALOG_CANCEL:
			Log.d("[PROGRESS_DIALOG_CANCEL]", "[PROGRESS_DIALOG_CANCEL]");
			activity.finish();
			break;
		case System_Cleaner_V2Activity.LOADING_SUCCESSFULLY:
			Log.d("[LOADING_SUCCESSFULLY]", "[LOADING_SUCCESSFULLY]");
			// Sums the cache bytes of the cleaned apps for the toast.
			long cleanedSize = 0;
			for (AppVO appVO : activity.willDeleteAppVOs) {
				cleanedSize += appVO.cacheSize;
			}
			// Equal sizes mean every listed row was cleaned, so the whole list is hidden and the
			// empty text is shown instead of removing the rows.
			if (activity.willDeleteAppVOs.size() == activity.data.size()) {
				activity.appListView.setVisibility(View.GONE);
				activity.emptyTextView.setVisibility(View.VISIBLE);
			} else {
				activity.data.removeAll(activity.willDeleteAppVOs);
				activity.adapter.notifyDataSetChanged();
			}
			String formatFileSize = Constant.formatFileSize(cleanedSize);
			Toast.makeText(activity, activity.getString(R.string.clean_successfully, formatFileSize), Toast.LENGTH_SHORT).show();
			break;
		case System_Cleaner_V2Activity.PROGRESS_REFRESH:
			activity.memoryInfoTextView.setText("Total:" + activity.getTotalMemory());
			activity.freeMemoryTextView.setText("Free:" + activity.getAvailMemory());
			// Gives free memory as a percentage of total. For example, 512 MB free of 2048 MB
			// gives 25.
			int progressDegree = (int) ((float) activity.free_memory / (float) activity.total_memory * 100);
			activity.progressBar.setProgress(progressDegree);
			break;
		}
	}
}
