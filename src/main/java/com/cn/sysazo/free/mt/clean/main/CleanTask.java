/*
 * Cleans the checked apps off the main thread behind a cancelable progress dialog. onPreExecute
 * shows the dialog, and cancelling it posts PROGRESS_DIALOG_CANCEL so the handler finishes the
 * activity. doInBackground hands the list to the activity and calls cleanCache. onPostExecute
 * dismisses the dialog and posts LOADING_SUCCESSFULLY, so MessageHandler totals and removes those
 * rows.
 */
package com.cn.sysazo.free.mt.clean.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.cn.sysazo.free.mt.clean.vo.AppVO;

import java.util.List;

class CleanTask extends AsyncTask<List<AppVO>, Void, Void> {
	private ProgressDialog mProgressDialog;
	final System_Cleaner_V2Activity activity;
	CleanTask(System_Cleaner_V2Activity activity) {
		this.activity = activity;
	}
	@Override
	protected Void doInBackground(List<AppVO>... params) {
		Log.d("[参数的个数]", params.length + "");
		// This must be set before LOADING_SUCCESSFULLY is handled, because the handler sums and
		// removes exactly these entries.
		activity.willDeleteAppVOs = params[0];
		activity.cleanCache(activity.willDeleteAppVOs);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mProgressDialog == null) {
			return;
		}
		try {
			mProgressDialog.dismiss();
			activity.mHandler.sendEmptyMessage(System_Cleaner_V2Activity.LOADING_SUCCESSFULLY);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onPreExecute() {
		mProgressDialog = new ProgressDialog(activity);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage("Clean...");
		mProgressDialog.setCancelMessage(activity.mHandler.obtainMessage(System_Cleaner_V2Activity.PROGRESS_DIALOG_CANCEL));
		mProgressDialog.show();
		super.onPreExecute();
	}
}
