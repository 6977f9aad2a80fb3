/*
 * Shows download progress for an app update and installs the downloaded package when done.
 * onCreate builds the download address from the "server" extra plus Config.fileUrl and starts a
 * DownloadThread that reports back through the handler. Codes 1, 2 and 3 update the progress bar,
 * install and close the screen, or reveal the retry layout. Retry starts another thread with the
 * same address, and cancel closes the screen.
 */
package com.quatenex.stat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.quatenex.stat.utils.Config;
import com.quatenex.stat.utils.DownloadThread;

public class UpdateActivity extends Activity {
	
	private Context context;
	
	private RelativeLayout updateLayout;
    private Button retryButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private String serverUrl;
    
    /**
     * Message codes: 1 carries a Long percentage in obj, 2 means the file is ready to install, and
     * 3 shows the retry/cancel layout.
     */
    Handler handler = new Handler() {
 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 				case 1:
 					// The value is unboxed as Long and then narrowed to int for the bar, so 42L
 					// shows as 42%.
 					long progress = (Long) msg.obj;
 					updateProgress((int)progress);
 					break;
 				case 2:
 					DownloadThread.installApk(Config.fileUrl, context);
 					finish();
 					break;
 				case 3:
 					showUpdateLayout();
 					break;
 			}
 		}
     };
     
	protected void showUpdateLayout() {
		updateLayout.setVisibility(View.VISIBLE);
	}

	protected void updateProgress(int pg) {
		progressBar.setProgress(pg);
		progressText.setText(pg + "%");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managementmaster_update);
		context = this;
		initViews();
		Intent intent = getIntent();
		serverUrl = intent.getStringExtra("server");
		// Config.fileUrl is a static field filled by Config.loadConfig, so that method must have
		// run earlier in the process.
		if(serverUrl != null) {
			serverUrl += Config.fileUrl;
		}
		startDownload(); 
	}
	
	private void initViews() {
		retryButton = (Button) findViewById(R.id.update_btnretry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload();
				// Hides the retry layout again once a new download thread has begun.
				updateLayout.setVisibility(View.GONE);
			}
		});
		cancelButton = (Button) findViewById(R.id.update_btncancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		progressBar = (ProgressBar)findViewById(R.id.updatepb);
		progressText = (TextView)findViewById(R.id.tvPb);

		updateLayout = (RelativeLayout) findViewById(R.id.update_rl);
		// Stays hidden until the handler receives code 3.
		updateLayout.setVisibility(View.GONE);
	}
	
	private void startDownload() {
		new DownloadThread(context, handler, serverUrl, Config.fileUrl).start();
	}
	
	// The back key is ignored on this screen
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
