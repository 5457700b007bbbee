/*
 * Receives the completion callback of the storage-free request that cleanCache makes by
 * reflection; the callback takes no action, and the activity reference it holds is not read here.
 */
package com.cn.sysazo.free.mt.clean.main;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

class CleanObserver extends IPackageDataObserver.Stub {
	final System_Cleaner_V2Activity activity;

	CleanObserver(System_Cleaner_V2Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
	}
}
