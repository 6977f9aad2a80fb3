/*
 * Settings screen built from three SettingsListAdapter lists (kinds 1, 2 and 5) that share one
 * item-click handler. The handler tells them apart by the adapter behind the clicked list. The
 * user row opens a dialog that saves the "name" and "header" preferences and then refreshes the
 * first list through showUser. The second list dispatches by position to update check, about, QR
 * code, share and feedback. In the third list, position 0 toasts the data folder and any other
 * position flips "isShowDesk" and starts or stops FloatingService to match.
 */
package com.android.managementmaster.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.filetransfer.adapter.HeadPicAdapter;
import com.android.filetransfer.weight.ConfirmDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.adapter.SettingsListAdapter;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.Prefs;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.HeaderView;
import com.android.radialmenu.FloatingService;
import com.quatenex.stat.utils.UpdateChecker;

/**
 * 设置：用户名和头像(1)、检查更新/关于/二维码/分享/反馈(2)、传输目录和桌面悬浮窗(5)
 */
public class Activity_Settings extends Activity implements HeaderView.HeaderClickListener, OnItemClickListener {
	private SettingsListAdapter userAdapter;
	private SettingsListAdapter settingsAdapter;
	private SettingsListAdapter dirAdapter;
	/**
	 * Avatar number chosen in the user dialog. It is loaded from prefs when the dialog opens and
	 * changed by grid taps until saved.
	 */
	private int header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filetransfer_settings);
		((HeaderView) findViewById(R.id.filetransfer_settings_header)).setOnHeaderClickListener(this);
		userAdapter = new SettingsListAdapter(this, 1);
		settingsAdapter = new SettingsListAdapter(this, 2);
		dirAdapter = new SettingsListAdapter(this, 5);
		// showUser needs userAdapter to exist but not to be bound, since it only sets adapter
		// state and notifies.
		showUser();
		bindList(R.id.filetransfer_settings_lv1, userAdapter);
		bindList(R.id.filetransfer_settings_lv2, settingsAdapter);
		bindList(R.id.filetransfer_settings_lv5, dirAdapter);
	}

	private void bindList(int id, SettingsListAdapter adapter) {
		ListView list = (ListView) findViewById(id);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	private void showUser() {
		userAdapter.setDefaultTitle(Prefs.getString(this, "name", "visitor"));
		// Finds the avatar drawable by name: header "3" gives filetransfer_headpic_3, and an
		// unknown name gives id 0.
		userAdapter.setDefaultIcon(getResources().getIdentifier(
				"filetransfer_headpic_" + Prefs.getString(this, "header", "1"), "drawable", getPackageName()));
		userAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The three lists share this listener, so an identity check on the adapter tells them
		// apart.
		if (parent.getAdapter() == userAdapter) {
			showUserDialog();
		} else if (parent.getAdapter() == settingsAdapter) {
			switch (position) {
				case 0:
					new UpdateChecker(this).checkUpdate(true);
					break;
				case 1:
					final ConfirmDialog about = new ConfirmDialog(this);
					about.setTitle("setting_about");
					about.setMessage("about_message");
					about.setPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							about.dismiss();
						}
					});
					about.show();
					break;
				case 2:
					startActivity(new Intent(this, Activity_2DCodeShare.class));
					break;
				case 3:
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
					share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
					startActivity(Intent.createChooser(share, getString(R.string.share_title)));
					break;
				case 4:
					startActivity(new Intent(this, Activity_FeedBack.class));
					break;
			}
		} else if (position == 0) {
			ToastUtil.showToast(this, DeviceInfo.appDataPath);
		} else {
			// The default is true, so on a fresh install the first tap turns the floating window
			// off.
			boolean show = !Prefs.getBoolean(this, "isShowDesk", true);
			Prefs.putBoolean(this, "isShowDesk", show);
			Intent intent = new Intent(this, FloatingService.class);
			if (show) {
				startService(intent);
			} else {
				stopService(intent);
			}
			// Redraws the third list after the preference change.
			dirAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 修改用户名和头像，保存到"name"、"header"(头像序号1-9)，文件传输用它们
	 */
	private void showUserDialog() {
		final Dialog dialog = new Dialog(this, ResUtil.getStyle(this, "master_dialog"));
		dialog.setContentView(R.layout.filetransfer_activity_userinfosetting);
		final EditText name = (EditText) dialog.findViewById(R.id.editText1);
		name.setText(Prefs.getString(this, "name", "visitor"));
		// parseInt throws if a non-numeric "header" value was ever saved.
		header = Integer.parseInt(Prefs.getString(this, "header", "1"));
		GridView heads = (GridView) dialog.findViewById(R.id.gridView1);
		heads.setAdapter(new HeadPicAdapter(this));
		heads.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Grid position 0 maps to avatar 1, matching the 1-based numbering of the stored
				// value.
				header = position + 1;
			}
		});
		dialog.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is saved exactly as typed, even when it is empty.
				Prefs.putString(Activity_Settings.this, "name", name.getText().toString());
				Prefs.putString(Activity_Settings.this, "header", String.valueOf(header));
				showUser();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void OnHeaderClick(View v, int which) {
		// Only header button 3 does anything; it closes the screen.
		if (which == 3) {
			finish();
		}
	}
}
