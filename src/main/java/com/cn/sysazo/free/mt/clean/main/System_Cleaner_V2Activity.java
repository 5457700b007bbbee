/*
 * Lists installed apps that have a non-zero cache, shows total and free memory, and lets the user
 * check apps and clear their caches. onCreate builds the views, then initData asks PackageManager
 * for each package's sizes through reflective getPackageSizeInfo calls. Each answer arrives off
 * the main thread and is forwarded as a GET_CACHE_SIZE message, so MessageHandler adds rows on the
 * main thread. The row list, the adapter and the appCount and load_count counters are
 * package-private fields shared with MessageHandler and CleanTask. Two background loops post
 * PROGRESS_REFRESH to keep the memory figures current.
 */
package com.cn.sysazo.free.mt.clean.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.sysazo.free.mt.clean.R;
import com.cn.sysazo.free.mt.clean.adapter.CacheCleanAdapter;
import com.cn.sysazo.free.mt.clean.util.Constant;
import com.cn.sysazo.free.mt.clean.util.SharePreferenceManager;
import com.cn.sysazo.free.mt.clean.vo.AppVO;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class System_Cleaner_V2Activity extends Activity implements OnClickListener {
	public static final String TAG = System_Cleaner_V2Activity.class.getSimpleName();
	public static final int GET_CACHE_SIZE = 1;
	public static final int PROGRESS_DIALOG_CANCEL = 77;
	public static final int LOADING_SUCCESSFULLY = 78;
	public static final int PROGRESS_REFRESH = 99;
	public static final String ATTR_PACKAGE_STATS = "PackageStats";
	/**
	 * These are static, so the double-back exit state outlives a single instance. isExit is set by
	 * the first back press and cleared by exitTask, and hasTask becomes true once exitTask has
	 * run.
	 */
	static Boolean isExit = false;
	static Boolean hasTask = false;
	TextView freeMemoryTextView;
	TextView memoryInfoTextView;
	Button cacheCleanAllButton;
	Button cleanButton;
	Button showSearchButton;
	EditText searchEditText;
	Button showMenuButton;
	/**
	 * Holds every row shown when no filter is active. GET_CACHE_SIZE answers append to it.
	 */
	List<AppVO> data;
	/**
	 * Holds the rows that match the current search keyword. filterInput refills it.
	 */
	List<AppVO> tempAppVOs;
	ListView appListView;
	CacheCleanAdapter adapter;
	private LinearLayout search_main;
	LinearLayout animationShow;
	int searchMarginTop = 0;
	boolean isShowSearch = false;
	TextView emptyTextView;
	/**
	 * Holds the entries being cleaned. CleanTask fills it, and LOADING_SUCCESSFULLY sums and
	 * removes these entries.
	 */
	List<AppVO> willDeleteAppVOs;
	boolean isAllChecked;
	long total_memory;
	long free_memory;
	/**
	 * Counts the size queries issued by getData, one for each installed package.
	 */
	int appCount;
	/**
	 * Counts the GET_CACHE_SIZE answers handled so far. While it is below appCount, the polling
	 * task keeps posting refreshes.
	 */
	int load_count;
	ProgressBar progressBar;
	/**
	 * Created during construction, which runs on the main thread, so its messages are handled
	 * there.
	 */
	Handler mHandler = new MessageHandler(this);
	AppVO currAppVO;
	/**
	 * Set by onActivityResult when removing a row empties the list. The next zero-cache answer
	 * then switches to the empty view.
	 */
	boolean isLastOne = false;
	private int sortMode;
	Thread refreshThread;
	/**
	 * Registered in onCreate and unregistered in onDestroy. It builds the notification text from
	 * free_memory as last read, and notification id 0 makes each new notice replace the previous
	 * one.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("show_notify_action".equals(action)) {
				final CharSequence text = getString(R.string.notify_show_summary, Formatter.formatFileSize(context, free_memory));
				final CharSequence contentTitle = getString(R.string.notify_show_title);
				Intent notifyIntent = new Intent(context, System_Cleaner_V2TabActivity.class);
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				notifyIntent.putExtra("show_notify", true);
				Notification notification = new Notification(R.drawable.icon, text, System.currentTimeMillis());
				PendingIntent pIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, contentTitle, text, pIntent);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				final NotificationManager mManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
				mManager.notify(0, notification);
			}
		}
	};

	/**
	 * Also stores the raw byte count in free_memory, which the progress percentage and the
	 * notification read.
	 */
	final String getAvailMemory() {
		Log.d("[getAvailMemory]", "[getAvailMemory]");
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		MemoryInfo mi = new MemoryInfo();
		am.getMemoryInfo(mi);
		free_memory = mi.availMem;
		return Formatter.formatFileSize(getBaseContext(), mi.availMem);
	}

	/**
	 * Reads only the first line of /proc/meminfo, such as "MemTotal: 2048000 kB". That line splits
	 * on whitespace into fields where index 1 is the number, and 2048000 times 1024 gives
	 * 2097152000 bytes. On IOException the result stays 0 and total_memory keeps its earlier
	 * value.
	 */
	final String getTotalMemory() {
		Log.d("[getTotalMemory]", "[getTotalMemory]");
		long initial_memory = 0;
		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			String firstLine = bufferedReader.readLine();
			String[] fields = firstLine.split("\\s+");
			for (String num : fields) {
				Log.i(firstLine, num + "\t");
			}
			// MemTotal is given in kB
			initial_memory = Integer.parseInt(fields[1]) * 1024L;
			total_memory = initial_memory;
			bufferedReader.close();
		} catch (IOException e) {
		}
		return Formatter.formatFileSize(getBaseContext(), initial_memory);
	}

	/**
	 * Must run after setContentView and before initData, which reads these views. It also creates
	 * willDeleteAppVOs so that the field is never null.
	 */
	private void initView() {
		Log.d("[initView]", "[initView]");
		memoryInfoTextView = (TextView) findViewById(R.id.memoryInfo);
		freeMemoryTextView = (TextView) findViewById(R.id.freeMemory);
		showSearchButton = (Button) findViewById(R.id.showSearch);
		search_main = (LinearLayout) findViewById(R.id.search_main);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		animationShow = (LinearLayout) findViewById(R.id.animationShow);
		searchEditText = (EditText) findViewById(R.id.searchEdit);
		cleanButton = (Button) findViewById(R.id.cleanBtn);
		appListView = (ListView) findViewById(R.id.appListView);
		cacheCleanAllButton = (Button) findViewById(R.id.cacheCleanAllBtn);
		showMenuButton = (Button) findViewById(R.id.menuBtn);
		emptyTextView = (TextView) findViewById(R.id.emptyTextView);
		willDeleteAppVOs = new ArrayList<AppVO>();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * Sends the broadcast that receiver handles, so registerReceiver must run first in onCreate.
	 */
	private void isShowNotification() {
		Log.d("[isShowNotification]", "[isShowNotification]");
		boolean isShow = SharePreferenceManager.getInstance(this).getBooleanValue("show_notify");
		if (isShow) {
			Intent mIntent = new Intent();
			mIntent.setAction("show_notify_action");
			sendBroadcast(mIntent);
		}

	}

	/**
	 * Creates a new task on every call, because an AsyncTask instance can run only once.
	 */
	private void loadAsy(List<AppVO> appList) {
		CleanTask task = new CleanTask(this);
		task.execute(appList);
	}

	/**
	 * Does nothing if the package has no launch entry.
	 */
	final void startApplicationByPackageName(String packageName) {
		PackageManager pm = getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		if (launchIntent != null)
			startActivity(launchIntent);
	}

	/**
	 * Runs on CleanTask's background thread. freeStorageAndNotify is not in the public SDK, so it
	 * is looked up by reflection. It is called once for each list entry, with a size of
	 * Constant.getEnvironmentSize() minus one. Reflection failures are printed, and the loop moves
	 * on to the next entry.
	 */
	public void cleanCache(List<AppVO> appList) {
		Log.d("[cleanCache]", "[cleanCache]");
		for (AppVO appVO : appList) {
			PackageManager pManager = getPackageManager();
			Method mMethod;
			try {
				mMethod = pManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
				long size = Constant.getEnvironmentSize() - 1;
				mMethod.invoke(pManager, size, new CleanObserver(this));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first back press shows a hint and sets isExit. A second press while isExit is still set
	 * finishes the activity and ends the process. Returning true consumes the key, so the default
	 * back action never runs.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, getResources().getString(R.string.press_back), Toast.LENGTH_SHORT).show();
				if (!hasTask) {
					// exitTask clears isExit after 3000 ms. A TimerTask can be scheduled only
					// once, and hasTask gates any later attempt.
					exitTimer.schedule(exitTask, 3000);
				}
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	Timer exitTimer = new Timer();

	TimerTask exitTask = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	/**
	 * Expects an already lower-cased keyword and matches substrings of the lower-cased app name.
	 * It then installs a new adapter over tempAppVOs, so later sorting acts on the filtered rows.
	 */
	public void filterInput(String keyword) {
		tempAppVOs.clear();
		for (AppVO appVO : data) {
			if (appVO.appName.toLowerCase().contains(keyword)) {
				tempAppVOs.add(appVO);
			}
		}
		adapter = new CacheCleanAdapter(this, tempAppVOs);
		appListView.setAdapter(adapter);
	}

	/**
	 * Only starts the asynchronous size queries. It returns data before any answer arrives, and
	 * GET_CACHE_SIZE messages add the rows later.
	 */
	public List<AppVO> getData() {
		Log.d("[getData]", "[getData]");
		PackageManager pManager = this.getPackageManager();
		List<PackageInfo> packageInfoList = pManager.getInstalledPackages(0);
		appCount = packageInfoList.size();
		for (PackageInfo packageInfo : packageInfoList) {
			String packageName = packageInfo.packageName;
			handPackageByName(pManager, packageName);
		}
		return data;
	}

	/**
	 * The observer callback runs off the main thread. So it wraps the PackageStats in a Bundle
	 * under ATTR_PACKAGE_STATS and posts it, instead of touching views or data.
	 */
	public void handPackageByName(PackageManager pManager, String packageName) {
		Method mMethod;
		try {
			mMethod = pManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			mMethod.invoke(pManager, packageName, new IPackageStatsObserver.Stub() {
				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
					Message msg = mHandler.obtainMessage(GET_CACHE_SIZE);
					Bundle bundle = new Bundle();
					bundle.putParcelable(ATTR_PACKAGE_STATS, pStats);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			});
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Order matters here. The two memory reads set total_memory and free_memory before the
	 * percentage is taken, and data must exist before getData starts queries whose answers append
	 * to it.
	 */
	public void initData() {
		Log.d("[initData]", "[initData]");
		this.data = new ArrayList<AppVO>();
		tempAppVOs = new ArrayList<AppVO>();
		memoryInfoTextView.setText("Total:" + getTotalMemory());
		freeMemoryTextView.setText("Free:" + getAvailMemory());
		int progressDegree = (int) ((float) free_memory / (float) total_memory * 100);
		progressBar.setProgress(progressDegree);
		getData();
		adapter = new CacheCleanAdapter(this, this.data);
		appListView.setAdapter(adapter);
		appListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Stores the pressed row in currAppVO, which the dialog choices, showDetails and
				// onActivityResult all read.
				System_Cleaner_V2Activity.this.currAppVO = (AppVO) adapter.getItem(position);
				// Expects the row view's tag to be the adapter's ViewHolder, which gives access to
				// the row's checkbox.
				final CheckBox tempCheckBox = ((CacheCleanAdapter.ViewHolder) view.getTag()).selectedCheckBox;
				new AlertDialog.Builder(System_Cleaner_V2Activity.this).setTitle("功能列表").setItems(R.array.menu, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent mIntent = new Intent();
						switch (which) {
						case Constant.Menu_Check_All:
							// Flips the visible checkbox and the model flag together, so the two
							// stay in step without redrawing the list.
							tempCheckBox.setChecked(!currAppVO.isChecked);
							currAppVO.isChecked = !currAppVO.isChecked;
							break;
						case Constant.Menu_Start_Application:
							startApplicationByPackageName(currAppVO.packageName);
							break;
						case Constant.Menu_Delete_Application:
							// showDetails chooses the intent form from the current SDK level.
							showDetails(mIntent, Build.VERSION.SDK_INT);
							// Started for a result so that onActivityResult can check whether the
							// package still exists afterwards.
							startActivityForResult(mIntent, 0);
							break;
						case Constant.Menu_Application_Info:
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
								// Passing GINGERBREAD selects the same APPLICATION_DETAILS_SETTINGS
								// form as any later level.
								showDetails(mIntent, Build.VERSION_CODES.GINGERBREAD);
							} else {
								showDetails(mIntent, Build.VERSION.SDK_INT);
							}
							startActivity(mIntent);
							break;
						case Constant.Menu_Execute_Cancel:
							break;
						}
					}
				}).show();
				return true;
			}
		});

		// A tap only installs a long-click listener on that row view, and a later long press on it
		// toggles the check. Returning false leaves the long press unconsumed.
		appListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
				final AppVO appVO = (AppVO) adapter.getItem(position);
				final CheckBox tempCheckBox = ((CacheCleanAdapter.ViewHolder) view.getTag()).selectedCheckBox;
				view.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						tempCheckBox.setChecked(!appVO.isChecked);
						appVO.isChecked = !appVO.isChecked;
						return false;
					}
				});
			}
		});
		cacheCleanAllButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		showMenuButton.setOnClickListener(this);
		showSearchButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString().toLowerCase();
				if (adapter == null)
					return;
				// An empty keyword restores an adapter over the full data list.
				if (keyword.equals("")) {
					adapter = new CacheCleanAdapter(System_Cleaner_V2Activity.this, data);
					appListView.setAdapter(adapter);
				} else {
					filterInput(keyword);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}
		});
	}

	/**
	 * If getApplicationInfo succeeds, the package still exists. Its row is dropped and its size
	 * queried again, so the fresh answer re-adds it only if it still has cache. If the lookup
	 * throws, the package is gone, and its row is removed for good, or the empty view is shown
	 * when none are left.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("[onActivityResult]", "[onActivityResult]");
		try {
			if (currAppVO.packageName == null)
				return;
			getPackageManager().getApplicationInfo(currAppVO.packageName, 0);
			this.data.remove(currAppVO);
			if (this.data.size() == 0) {
				isLastOne = true;
			}
			handPackageByName(getPackageManager(), currAppVO.packageName);
		} catch (Exception e) {
			this.data.remove(currAppVO);
			if (this.data.size() == 0) {
				appListView.setVisibility(View.GONE);
				emptyTextView.setVisibility(View.VISIBLE);
				return;
			}
			adapter.notifyDataSetChanged();
		}

	}

	public void onClick(View currView) {
		switch (currView.getId()) {
		case R.id.showSearch:
			if (!isShowSearch) {
				showSearchButton.setBackgroundResource(R.drawable.show_search_sub);
				// Slides the search bar in from 50 px above while its top margin is set to 0.
				// searchMarginTop keeps the old top, so the hide branch can restore it.
				TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, -50.0f, 0.0f);
				animation.setDuration(1000);
				search_main.setAnimation(animation);
				animationShow.setAnimation(animation);
				searchMarginTop = search_main.getTop();
				int width = search_main.getWidth();
				int height = search_main.getHeight();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				params.topMargin = 0;
				search_main.setLayoutParams(params);
				isShowSearch = true;
			} else {
				showSearchButton.setBackgroundResource(R.drawable.show_search_main);
				if (!searchEditText.getText().toString().equals("")) {
					// Clearing the text fires afterTextChanged, which puts the full list back.
					searchEditText.setText("");
				}
				float initX = search_main.getHeight();
				TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, initX, 0.0f);

				animation.setDuration(1000);
				search_main.setAnimation(animation);
				animationShow.setAnimation(animation);
				int width = search_main.getWidth();
				int height = search_main.getHeight();
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
				params.topMargin = searchMarginTop;
				search_main.setLayoutParams(params);
				isShowSearch = false;
			}
			break;
		case R.id.cleanBtn:
			adapter = new CacheCleanAdapter(this, data);
			appListView.setAdapter(adapter);
			searchEditText.setText("");
			break;
		case R.id.cacheCleanAllBtn:
			// Only the model flags in data are examined, so a search filter does not narrow what
			// gets cleaned.
			List<AppVO> checkedAppList = new ArrayList<AppVO>();
			for (AppVO appVO : data) {
				if (appVO.isChecked) {
					checkedAppList.add(appVO);
				}
			}
			if (checkedAppList.size() == 0) {
				Toast.makeText(this, "Pleases select!", Toast.LENGTH_SHORT).show();
				return;
			}
			loadAsy(checkedAppList);
			break;
		case R.id.menuBtn:
			// Toggles every row's check state, then redraws the list once.
			if (!isAllChecked) {
				isAllChecked = true;
				for (AppVO appVO : data) {
					appVO.isChecked = true;
					showMenuButton.setBackgroundResource(R.drawable.select_all);
				}
				adapter.notifyDataSetChanged();
			} else {
				isAllChecked = false;
				for (AppVO appVO : data) {
					appVO.isChecked = false;
					showMenuButton.setBackgroundResource(R.drawable.select_none);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayout);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
		layout.addView(adView);
		adView.loadAd(new AdRequest());

		Log.d("[onCreate]", "[onCreate]");
		// Must run before isShowNotification, whose broadcast this receiver handles.
		registerReceiver(receiver, new IntentFilter("show_notify_action"));
		isShowNotification();
		initView();
		initData();
		// Only posts PROGRESS_REFRESH; the views are updated by the handler on the main thread.
		// onDestroy interrupts it, which ends the loop.
		refreshThread = new Thread() {
			public void run() {
				while (true) {
					mHandler.sendEmptyMessage(PROGRESS_REFRESH);
					try {
						Thread.sleep(20000);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		refreshThread.start();

		// Polls every 2 seconds and posts PROGRESS_REFRESH while fewer size answers than
		// appCount have arrived. The counter grows by 0.5/appCount per pass and stops once
		// counter/appCount*100 truncates to 100. For example, appCount 10 means 200 passes, about
		// 400 seconds. The loop also ends when the truncated counter equals the current package
		// count.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);
				float appCountF = appCount;
				float counter = 0;
				while ((int) counter != packageInfoList.size()) {
					if (appCount > load_count)
						mHandler.sendEmptyMessage(PROGRESS_REFRESH);
					if ((int) ((counter += 0.5f / appCountF) / appCountF * 100) == 100) {
						break;
					}
					try {
						Thread.sleep(2000);
						packageInfoList = getPackageManager().getInstalledPackages(0);
					} catch (InterruptedException e) {
						// An interrupt is only printed, and the loop carries on.
						e.printStackTrace();
					}
				}
				return null;
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.d("点击menu", "点击menu");
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		Log.d("[onDestroy]", "[onDestroy]");
		unregisterReceiver(receiver);
		// Interrupting refreshThread makes its sleep throw, which ends its loop.
		refreshThread.interrupt();
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.sort_by_size:
			// sortMode is kept so onPrepareOptionsMenu can check the matching item. Sorting acts
			// on whichever list the current adapter wraps.
			sortMode = R.id.sort_by_size;
			adapter.sortBySize();
			adapter.notifyDataSetChanged();
			break;
		case R.id.sort_by_name:
			sortMode = R.id.sort_by_name;
			adapter.sortByName();
			adapter.notifyDataSetChanged();
			break;
		case R.id.setting:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		Log.d("[onPause]", "[onPause]");
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Before any sort, sortMode is 0 and matches neither case, so neither item is checked.
		switch (sortMode) {
		case R.id.sort_by_name:
			menu.findItem(R.id.sort_by_name).setChecked(true);
			menu.findItem(R.id.sort_by_size).setChecked(false);
			break;
		case R.id.sort_by_size:
			menu.findItem(R.id.sort_by_name).setChecked(false);
			menu.findItem(R.id.sort_by_size).setChecked(true);
			break;
		default:
			break;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		Log.d("[onRestart]", "[onRestart]");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log.d("[onResume]", "[onResume]");
		super.onResume();
	}

	@Override
	protected void onStart() {
		Log.d("[onStart]", "[onStart]");
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d("[onStop]", "[onStop]");
		super.onStop();
	}

	/**
	 * Fills the intent with an app-details request for currAppVO, chosen by API level. GINGERBREAD
	 * and later use APPLICATION_DETAILS_SETTINGS with a package URI. Older levels open
	 * InstalledAppDetails directly, passing the package under the key "pkg" on FROYO and
	 * "com.android.settings.ApplicationPkgName" below it.
	 */
	public void showDetails(Intent intent, int apiVersion) {
		String appPkg;
		if (apiVersion >= Build.VERSION_CODES.GINGERBREAD) {
			appPkg = "package";
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts(appPkg, currAppVO.packageName, null));
		} else {
			if (apiVersion == Build.VERSION_CODES.FROYO) {
				appPkg = "pkg";
			} else {
				appPkg = "com.android.settings.ApplicationPkgName";
			}
			intent.setAction("android.intent.action.VIEW");
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkg, currAppVO.packageName);
		}
	}
}
