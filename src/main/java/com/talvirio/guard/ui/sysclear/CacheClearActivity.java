/*
 * Lists apps that hold cache data, taken from SysClearManager, and clears that cache. At start,
 * hasRoot records whether a system service is registered under INJECT_SERVICE. When hasRoot is
 * true, rows show check boxes and the button clears only the checked packages. When it is false,
 * the check boxes are hidden and the button calls oneKeyCacheClear. If a clear frees more than
 * zero bytes, the list is redrawn, a toast shows the amount and the top bar is recounted.
 */
package com.talvirio.guard.ui.sysclear;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ServiceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.weight.HeaderView;
import com.android.managementmaster.weight.HeaderView.HeaderClickListener;
import com.talvirio.guard.AppCacheInfo;
import com.talvirio.guard.ByteUtil;
import com.talvirio.guard.CheckBoxView;
import com.talvirio.guard.ColorString;
import com.talvirio.guard.ColorString.ColorStringItem;
import com.talvirio.guard.DataMethod;
import com.talvirio.guard.SimpleBaseAdapter;
import com.talvirio.guard.SysClearManager;

import java.util.ArrayList;
import java.util.List;

public class CacheClearActivity extends Activity implements OnClickListener, OnItemClickListener,
	HeaderClickListener {
	
	private static final String INJECT_SERVICE = "17vee.inject";
	//存放全部应用的缓存列表
	private List<AppCacheInfo> mAppCacheList;
	//存放被勾选的应用列表
	private List<String> mClearList = new ArrayList<String>();
	/**
	 * Both values are recomputed from mAppCacheList on every updateTopBar call.
	 */
	private int appCount = 0;
	private long totalSize = 0l;
	private ListView mListView;
	//标志是否有root权限
	private boolean hasRoot = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_clear);
		
		// initData must run before initViews, because the adapter and the top bar both read
		// mAppCacheList.
		initData();
		initViews();
	}

	private void initData() {
		// The only test is whether a service is registered under this name; the service itself is
		// never called here.
		hasRoot = ServiceManager.getService(INJECT_SERVICE) != null;
		mAppCacheList = SysClearManager.getInstance().getAppCacheInfoList();
	}

	private void initViews() {
		HeaderView headerView = (HeaderView) findViewById(R.id.cache_clear_header);
		headerView.setOnHeaderClickListener(this);
		mListView = (ListView) findViewById(R.id.cache_clear_list);
		mListView.setAdapter(new AppCacheAdapter(this, mAppCacheList));
		mListView.setOnItemClickListener(this);
		
		Button clearBtn = (Button) findViewById(R.id.cache_clear_all);
		clearBtn.setOnClickListener(this);
		updateTopBar();
	}
	
	/**
	 * Recounts the apps and their total cache bytes, then colours both numbers green. For example,
	 * three apps with 1,000, 2,000 and 500 bytes give a count of 3 and a total of 3,500, formatted
	 * by ByteUtil.
	 */
	private void updateTopBar() {
		TextView detail = (TextView) findViewById(R.id.top_bar_info);
		String def = getResources().getString(R.string.cache_clear_detail);
		appCount = mAppCacheList.size();//计算
		totalSize = 0;
		for (AppCacheInfo info : mAppCacheList) {
			totalSize += info.mSize;
		}
		//字符串中的占位符被替换
		String str = String.format(def, appCount, ByteUtil.format(totalSize));
		ColorString cs = new ColorString(str);
		// The coloured substrings are built with the same calls used to fill the format, so they
		// match the text inside str.
		cs.setColor(new ColorStringItem(String.valueOf(appCount), Color.GREEN));
		cs.setColor(new ColorStringItem(ByteUtil.format(totalSize), Color.GREEN));
		try {
			detail.setText(cs.build());
		} catch (Exception e) {}
	}
	

	@Override
	public void OnHeaderClick(View v, int location) {
		switch (location) {
		// Location 3 from the header closes the screen, and every other location is ignored.
		case 3:
			finish();
			break;
		default:
			break;
		}
	}

	/*********************AppCacheAdapter模块*************************/
	private class AppCacheAdapter extends SimpleBaseAdapter<AppCacheInfo> {

		public AppCacheAdapter(Context context, List<AppCacheInfo> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppCacheInfo info = mList.get(position);
			// Each row is inflated fresh and convertView is not used, so the check state is read
			// back from mClearList every time.
			LinearLayout linearLayout = (LinearLayout) mLI.inflate(R.layout.cache_clear_item, null);
			((ImageView)linearLayout.findViewById(R.id.app_icon)).setImageDrawable(info.mIcon);
			((TextView)linearLayout.findViewById(R.id.app_name)).setText(info.mName);
			((TextView)linearLayout.findViewById(R.id.app_info)).setText(ByteUtil.format(info.mSize));
			CheckBoxView cb = (CheckBoxView)linearLayout.findViewById(R.id.app_check);
			if (hasRoot) {
				cb.setChecked(mClearList.contains(info.getPackageName()));
			} else {
				cb.setVisibility(View.INVISIBLE);
			}
			return linearLayout;
		}

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// When hasRoot is false, tapping a row changes nothing.
		if (hasRoot) {
			CheckBoxView cb = (CheckBoxView) view.findViewById(R.id.app_check);
			boolean isCheck = !cb.isChecked();
			cb.setChecked(isCheck);
			
			AppCacheInfo cacheinfo = (AppCacheInfo) parent.getAdapter().getItem(position);
			if (isCheck) {
				// This guard keeps at most one entry per package, so the single remove below is
				// enough to uncheck it.
				if (!mClearList.contains(cacheinfo.mPackageName)) {
					mClearList.add(cacheinfo.mPackageName);
				}
			} else {
				mClearList.remove(cacheinfo.mPackageName);
			}
		}
	}

	@Override
	public void onClick(View v) {
		long cache = 0;
		if (hasRoot) {
			// Both calls return the bytes freed. Zero or less leaves the list, the toast and the
			// top bar untouched.
			cache = SysClearManager.getInstance().cacheClear(mClearList);
		} else {
			cache = SysClearManager.getInstance().oneKeyCacheClear();
		}
		if (cache > 0) {
			mListView.invalidateViews();
			String def = getResources().getString(R.string.cache_clear_show);
			DataMethod.showShortToast(String.format(def, ByteUtil.format(cache)), this);
			updateTopBar();
		}
	}
	
}
