/*
 * Shows the installed and uninstalled APK lists as two tabs, each running its activity from an
 * Intent. onCreate only sets the layout and adds handler to Activity_AppMgrMain.handlers. The tabs
 * are built, and the waiting layout hidden, only when message 1001 reaches that handler; until
 * then the screen shows only the waiting layout.
 */
package com.talvirio.guard.ui.appmgr;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.WaitLayout;

/**
 * 安装包管理主界面
 * 
 */

public class ApksManagerMain extends TabActivity {

	private WaitLayout waitLayout;

	/**
	 * Parallel with mTabItemClass: index i gives a tab's label and the activity it shows, so both
	 * arrays must keep the same length and order.
	 */
	private int[] mTabItemTextId = { R.string.apks_installed,
			R.string.apks_uninstalled };

	private Class<?>[] mTabItemClass = { ApksManagerInstalled.class,
			ApksManagerUninstalled.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appmgr_apks_main);

		Activity_AppMgrMain.handlers.add(handler);

		waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(this,
				"loading"));
	}

	/** 初始化界面布局 **/

	private void initViews() {

		TabHost tabHost = getTabHost();

		for (int i = 0; i < mTabItemTextId.length; i++) {
			// The localized label also serves as the tab's tag.
			tabHost.addTab(tabHost
					.newTabSpec(getString(mTabItemTextId[i]))
					.setIndicator(getTabItemView(i))
					.setContent(getTabItemIntent(i)));
			tabHost.getTabWidget().getChildAt(i)
					.setBackgroundResource(R.drawable.tab_selector1);
		}
	}

	/** 获取选项卡视图 **/

	private View getTabItemView(int index) {

		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_tab_item, null);
		((TextView) view.findViewById(R.id.tab_label))
				.setText(mTabItemTextId[index]);

		// Only the second tab hides its line view.
		if (index == 1) {
			((LinearLayout) view.findViewById(R.id.line))
					.setVisibility(View.GONE);
		}

		return view;
	}

	/** 为选项卡设置 Intent **/

	private Intent getTabItemIntent(int index) {
		return new Intent(this, mTabItemClass[index]);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				initViews();
				waitLayout.hide();
				break;
			}
		}
	};

}
