/*
 * Binds a list of AppVO to list rows, reusing row views through a ViewHolder stored in each row's
 * tag, and sorts that same list in place by cache size or by name. It never calls
 * notifyDataSetChanged itself, so after sorting or editing the list the caller must do that before
 * the rows on screen change.
 */
package com.cn.sysazo.free.mt.clean.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.sysazo.free.mt.clean.R;
import com.cn.sysazo.free.mt.clean.util.Constant;
import com.cn.sysazo.free.mt.clean.vo.AppVO;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows each AppVO as a row with icon, name, cache size and check box. The check box takes no
 * clicks; the activity sets both the box and the model.
 */
public class CacheCleanAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * The caller's list, kept by reference, so sorting here reorders it for the caller too.
	 */
	private final List<AppVO> appList;

	public CacheCleanAdapter(Context context, List<AppVO> appList) {
		this.context = context;
		this.appList = appList;
	}

	public static class ViewHolder {
		public ImageView iconImageView;
		public TextView nameTextView;
		public TextView sizeTextView;
		public CheckBox selectedCheckBox;
	}

	@Override
	public int getCount() {
		return appList.size();
	}

	@Override
	public Object getItem(int position) {
		return appList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so a row's id changes whenever the list is sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the ListView adds the row itself; parent only supplies
			// layout params.
			convertView = LayoutInflater.from(context).inflate(R.layout.cache_item, parent, false);
			holder = new ViewHolder();
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.appIcon);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.appName);
			holder.sizeTextView = (TextView) convertView.findViewById(R.id.cacheSize);
			holder.selectedCheckBox = (CheckBox) convertView.findViewById(R.id.selectedCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppVO appVO = appList.get(position);
		holder.iconImageView.setImageDrawable(appVO.icon);
		holder.nameTextView.setText(appVO.appName);
		holder.sizeTextView.setText(Constant.formatFileSize(appVO.cacheSize));
		// Set on every bind, checked or not, because a recycled row still shows the previous
		// item's state.
		holder.selectedCheckBox.setChecked(appVO.isChecked);
		return convertView;
	}

	/** Largest cache first. */
	public void sortBySize() {
		Collections.sort(appList, new Comparator<AppVO>() {
			public int compare(AppVO a, AppVO b) {
				// Putting b before a gives descending order, so 1572864 sorts ahead of 2048.
				return Long.compare(b.cacheSize, a.cacheSize);
			}
		});
	}

	public void sortByName() {
		Collections.sort(appList, new Comparator<AppVO>() {
			public int compare(AppVO a, AppVO b) {
				return a.appName.compareToIgnoreCase(b.appName);
			}
		});
	}
}
