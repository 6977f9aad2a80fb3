/*
 * Checks a server for a newer app version and offers to download it. checkUpdate runs hasUpdate on
 * a worker thread, which fetches a JSON version list from Config.serverAddress plus
 * Config.jsonUrl. It compares each entry's verCode with the installed version code and keeps the
 * descriptions of the last newer entry. The result goes to the handler, which closes the wait
 * dialog and shows either an update prompt or an up-to-date notice. Accepting the prompt opens
 * UpdateActivity.
 */
package com.quatenex.stat.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.android.filetransfer.weight.ConfirmDialog;
import com.android.filetransfer.weight.WaitDialog;
import com.android.managementmaster.R;
import com.quatenex.stat.net.VersionParseException;
import com.quatenex.stat.net.VersionResponse;
import com.quatenex.stat.activity.UpdateActivity;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
	private Context context;
	/**
	 * Because this field is static, descriptions found by one checker stay visible to every
	 * instance until a later newer entry replaces them.
	 */
	private static JSONArray descriptions = null;
	private JSONArray versionInfos = null;
	private WaitDialog progressDialog;

	public UpdateChecker(Context context) {
		this.context = context;
		// Loads Config first because every URL used below comes from its static fields.
		new Config(context).loadConfig();
		progressDialog = new WaitDialog(context);
	}
	
	/**
	 * A what of 1 means an update was found; any other value shows the up-to-date dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The dismiss is tried even when the dialog was never shown, as in a silent check
				// that found an update; failures are only logged.
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				if(msg.what == 1) {
					showUpdateDialog(true);
				} else {
					showUpdateDialog(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public void checkUpdate(final boolean showProgress) {
		// With showProgress false the check is silent, and nothing is shown unless an update
		// exists.
		if(showProgress) progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				if(hasUpdate(context)) {
					handler.sendEmptyMessage(1);
				} else {
					if(showProgress) {
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();
	}
	
	private void showUpdateDialog(boolean hasUpdate) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		if(hasUpdate) {
			dialog.setTitle("update_note");
			if(descriptions != null) {
				try {
					StringBuffer sb = new StringBuffer();
					// Descriptions are joined with newlines, so "a" and "b" show on two lines; an
					// empty array throws at index 0, so no message text is set.
					sb.append(descriptions.getJSONObject(0).getString("description"));
					for(int i = 1; i < descriptions.length(); i++) {
						sb.append("\n");
						sb.append(descriptions.getJSONObject(i).getString("description"));
					}
					dialog.setMessageText(sb.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The download only starts when external storage is mounted; otherwise a toast
					// explains why, and the dialog still closes.
					boolean sdCardExistTag = Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED);
					if(sdCardExistTag) {
						Intent intent = new Intent(context, UpdateActivity.class);
						intent.putExtra("server", Config.serverAddress);
						context.startActivity(intent);
					} else {
						Toast.makeText(context, R.string.update_no_sdcard, Toast.LENGTH_LONG).show();
					}
					dialog.dismiss();
				}
			});
			dialog.setNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {
			dialog.setTitle("update_note1");
			dialog.setMessage("update_lastest");
			dialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.show();
	}

	public boolean hasUpdate(Context context) {
		try {
			// The && makes sure versionInfos is filled before hasNewerVersion reads it, and any
			// exception counts as no update.
			if (fetchVersions(Config.serverAddress + Config.jsonUrl) && hasNewerVersion(context))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private boolean fetchVersions(String url) {
		boolean fetched = false;
		VersionResponse versionResponse = requestServer(url);
		
		if (versionResponse != null) {
			try {
				versionInfos = versionResponse.getVersionArray();
				// A parse failure leaves fetched false, and versionInfos keeps whatever it held
				// before.
				if(versionInfos != null) fetched = true;
			} catch (VersionParseException e) {
			}
		}
		
		return fetched;
	}

	// True when any listed version is newer than the installed one
	private boolean hasNewerVersion(Context context) {
		int installedVerCode = getVersionCode(context);
		JSONObject obj = null;
		// A value of -1 from getVersionCode means the installed package was not found, which gives
		// false.
		if (installedVerCode >= 0) {
			boolean newer = false;
			for (int i = 0, length = versionInfos.length(); i < length; i++) {
				try {
					obj = versionInfos.getJSONObject(i);
					// Example: with installed 5 and list verCodes 4, 6, 7, the result is true with
					// the descriptions from the 7 entry, because later matches overwrite earlier
					// ones; a malformed entry makes the whole result false.
					if(obj != null && obj.getInt("verCode") > installedVerCode) {
						descriptions = obj.getJSONArray("descriptionArray");
						newer = true;
					}
				} catch (JSONException e) {
					return false;
				}
			}
			return newer;
		}
		return false;
	}
	
	private VersionResponse requestServer(String url) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		VersionResponse versionResponse = null;
		HttpResponse response;
		try {
			response = httpClient.execute(get);
			// Any status other than 200, or a network error, returns null.
			if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				versionResponse = new VersionResponse(response);
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		
		return versionResponse;
	}

	public int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}
}
