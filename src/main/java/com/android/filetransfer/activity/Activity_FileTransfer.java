/*
 * Hosts a five-page file browser whose pages are child activities, and drives file sending and
 * receiving through a bound FileTransferService. onCreate builds the views and dialogs, then
 * starts and binds the service. Once the service connects, it is given this activity's handler,
 * and message 2012 dismisses the wait dialog and applies the launch intent. The service, the
 * connection layout and the dialogs post numbered messages to that one handler, which updates the
 * connection state, the progress dialog and the shared static selection. A send walks
 * selectedFileList by currentFileIndex: 2009 starts at index 0, and each 2008 either moves to the
 * next file or finishes.
 */
package com.android.filetransfer.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.android.filebrowser.activity.Activity_Sdcards;
import com.android.filetransfer.adapter.PageAdapter;
import com.android.filetransfer.service.FileTransferService;
import com.android.filetransfer.weight.ConfirmDialog;
import com.android.filetransfer.weight.ConnectStatesLayout;
import com.android.filetransfer.weight.SendProgressDialog;
import com.android.filetransfer.weight.WaitDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.Logger;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.StorageUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.HeaderView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Activity_FileTransfer extends Activity implements CompoundButton.OnCheckedChangeListener,
		HeaderView.HeaderClickListener{
	/**
	 * Null until onServiceConnected runs; onDestroy checks for null, but the handler cases use it
	 * directly and so rely on the binding having completed.
	 */
	private FileTransferService transferService;
	
	private Context context;
	private HorizontalScrollView tabScrollView;
	/**
	 * A third of the screen width, set in initTabs, so three tabs fit across the scroll view;
	 * onPageSelected also uses it to compute scroll offsets.
	 */
	private int tabWidth;
	private RadioButton tabButton1, tabButton2, tabButton3, tabButton4, tabButton5;
	private ArrayList<RadioButton> tabButtons = new ArrayList<RadioButton>();
	
	private ViewPager viewPager;
	private List<View> pages;
	/**
	 * Static and indexed by page position, so entry i is the handler that receives 1001 to load
	 * page i; initTabState clears it so handlers from an earlier instance are dropped.
	 */
	public static LinkedList<Handler> tabHandlers = new LinkedList<Handler>();
	/**
	 * True means the page at that index has not been loaded yet; initTabState fills all five
	 * entries with true and onPageSelected flips each to false once.
	 */
	public LinkedList<Boolean> tabLoaded = new LinkedList<Boolean>();
	/**
	 * onPageSelected compares the two page fields to tell whether the user moved forward or
	 * backward through the tabs.
	 */
	private int currentPage = 0;
	private int previousPage = -1;
	
	private LocalActivityManager localActivityManager = null;
	
	/**
	 * Static selection that other classes change through toggleSelectedFile; 2009 sends it and
	 * onDestroy clears it.
	 */
	public static ArrayList<File> selectedFiles = new ArrayList<File>();

	private static SendProgressDialog sendProgress;
	private ScanReceiver scanReceiver;
	/**
	 * The list being sent; 2009 points it at the same list object as selectedFiles rather than a
	 * copy.
	 */
	private List<File> selectedFileList = new ArrayList<File>();
	/**
	 * Index into selectedFileList of the file being sent; 2009 resets it to 0, and
	 * handleSendMessage advances it on each 2008.
	 */
	private static int currentFileIndex = 0;
	/**
	 * Held as a long, so selections whose byte lengths sum past Integer.MAX_VALUE keep their
	 * total.
	 */
	private static long totalFileSize = 0;
	private WaitDialog waitDialog;
	private ConfirmDialog loginDialog;
	private ConfirmDialog openDialog;
	/**
	 * Set in onServiceConnected and cleared in unbindTransferService, so unbindService is only
	 * called while bound and onResume knows when to bind again.
	 */
	private boolean serviceBound = false;
	
	public static ConnectStatesLayout connectStatesLayout;
	private String headPicName = "filetransfer_headpic_6";
	private String clientName = "visitor";
	/**
	 * fileListSize and fileIndex describe an incoming transfer: 2018 sets them, and 2008 compares
	 * fileIndex + 1 with fileListSize to detect the last received file.
	 */
	private static int fileListSize = 0;
	private static int fileIndex = 0;
	/**
	 * Direction flag: true after this side starts a send in 2009, false after an incoming 2018.
	 */
	private boolean sending = false;
	
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
		}

		@Override
		public void onServiceConnected(ComponentName arg0, IBinder service) {
			// The cast only succeeds for the local binder the service returns when it runs in the
			// same process.
			FileTransferService.LocalBinder binder = (FileTransferService.LocalBinder) service;
			transferService = binder.getService();
			Logger.logTest("bind service");
			// Routes the service's messages to this activity's handler; onResume repeats this when
			// the binding is kept.
			transferService.setHandler(handler);
			serviceBound = true;
			// 2012 can only follow a completed binding, so it is the point where the launch intent
			// is applied.
			handler.sendEmptyMessage(2012);
		}
	};
	
	/**
	 * Created on the UI thread without an explicit looper, so every case runs on the main thread
	 * and can touch views and dialogs directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2021:
				// A client is asking to log in; the dialog's buttons answer it.
				showLoginConfirm(msg.getData().getString("client_name"),
						msg.getData().getString("head_pic"));
				
				break;
				
			// 2023 and 4001 do the same work: with the hotspot on, the layout shows waiting (state
			// 2) and the service accepts a client; otherwise the socket and server are torn down
			// and the layout returns to state 0.
			case 2023:
				if(transferService.isWifiApEnabled()){
					connectStatesLayout.setState(2, "","");
					
					transferService.acceptClient();
				} else {
					transferService.disconnectSocket();
					transferService.stopServer();
					sendProgress.reset();
					connectStatesLayout.setState(0, null, null);
				}
				
				break;
				
			case 2005:
				// 2005 sizes the progress dialog to the whole selection's byte total, not to a
				// single file.
				sendProgress.setMax(msg.getData().getString("client_name"), msg.getData().getLong("file_size"));
				sendProgress.show();			
				break;
				
			case 2006:
			case 2008:
				handleSendMessage(msg);
											
				break;
				
			case 2007: {
				Bundle bundle=msg.getData();
				// The file name changes per file, while the maximum stays the total, so the bar
				// spans all files.
				sendProgress.updateInfo(bundle.getString("file_name"),totalFileSize,null);
				break;
			}
				
			case 2009:
				// Reset first so an earlier transfer's total is not added to this one.
				totalFileSize = 0;
				
				// An empty selection does nothing, which also keeps the get(0) calls below in
				// range.
				if (selectedFiles.size() != 0) {
					 selectedFileList = selectedFiles;
					
					for (File f : selectedFileList) {
						Logger.logTest(selectedFileList.size()+":"+f.getName());
						// The long byte lengths are summed into a long field, so totals past 2 GB stay right.
						totalFileSize += f.length();
					}
					
					// For files of 3 MB and 5 MB, totalFileSize is 8 MB; this 2005 is queued
					// rather than handled inline, so the dialog opens after this case returns.
					Message m = new Message();
					m.what = 2005;
					Bundle bundle = new Bundle();
					bundle.putLong("file_size", totalFileSize);
					bundle.putString("client_name", connectStatesLayout.getUserName());
					
					m.setData(bundle);
					handler.sendMessage(m);
					
					currentFileIndex=0;
                	// The abort flag is cleared before the first file goes out, so a cancel from a
                	// previous send does not stop this one.
                	transferService.setSendAborted(false);
					transferService.sendFiles(selectedFileList,currentFileIndex,totalFileSize);

                	Message m1=new Message();
                	m1.what=2007;
                	Bundle b = new Bundle();
                	// Announces the first file by name; later files get the same 2007 from
                	// handleSendMessage.
                	b.putLong("file_size", selectedFileList.get(0).length());
        			b.putString("file_name", selectedFileList.get(0).getName());
        			m1.setData(b);
        			handler.sendMessage(m1);
        			
        			// Marks this side as the sender so that a later 2024/2029 aborts the send
        			// instead of aborting a receive.
        			sending = true;
				}
				
				break;
				
			case 1016:
				Logger.logTest("scanstart");
				break;
			
			case 1017:
				Logger.logTest("scanend");
				// A finished media scan tells the visible page to reload with 1001.
				tabHandlers.get(viewPager.getCurrentItem()).sendEmptyMessage(
						1001);
				break;
				
			case 4001:
				if(transferService.isWifiApEnabled()){
					connectStatesLayout.setState(2, "", "");
					
					transferService.acceptClient();
				} else {
					transferService.disconnectSocket();
					transferService.stopServer();
					sendProgress.reset();
					connectStatesLayout.setState(0, null, null);
				}
				
				break;
				
			case 2019:
				transferService.handleCommand("Activity_FileTransfer163");
				
				break;
				
			// Cancel requests: the direction flag picks which abort runs.
			case 2024:
			case 2029:
				// The same cancel event does different work depending on direction: the sender
				// aborts its send, the receiver its receive.
				if(sending){
					transferService.abortSend();
					sendProgress.reset();
				} else {
					transferService.abortRecv();
				}
				transferService.handleCommand("Activity_FileTransfer138");
				
				break;
				
			// 2030 only resets and informs the user, while 2025 also sends "203" to the peer
			// before handing a command to the service.
			case 2030:
				Logger.logTest("cancel send file");
				sendProgress.reset();
				ToastUtil.showResToast(context, "cancel_send_file");
				break;
				
			case 2025:
				sendProgress.reset();
				ToastUtil.showResToast(context, "cancel_send_file");
				Logger.logTest("canceled send file");
				
				try {
					// A failed send is ignored so handleCommand below still runs.
					transferService.sendRaw("203");
				} catch (IOException e1) {
				}
				
				transferService.handleCommand("Activity_FileTransfer155");
				break;
				
			case 2027:
				ToastUtil.showResToast(context, "no_client_connect");
				
				break;
				
			case 1004:
			case 2013:
				handleUiMessage(msg);
				
				break;
				
			case 2014:
				// After a confirmed login, the layout shows state 3 with the client's avatar;
				// head_pic "3" gives the name "filetransfer_headpic_3".
				clientName = msg.getData().getString("client_name");
				headPicName = "filetransfer_headpic_" + msg.getData().getString("head_pic");
				connectStatesLayout.setState(3, headPicName, clientName);
				
				transferService.handleCommand("Activity_FileTransfer173");
				
				break;
				
			// An incoming transfer sizes the progress to the announced total, disables cancel and
			// marks this side as not sending.
			case 2018:
				Bundle bd=msg.getData();
				
				fileListSize = bd.getInt("file_list_size");
				fileIndex = bd.getInt("file_index");
				totalFileSize=bd.getLong("file_size");
				Logger.logTest("fileTotalSize:"+totalFileSize);
				sendProgress.setMax(clientName, totalFileSize);
				sendProgress.updateInfo(bd.getString("file_name"), totalFileSize, null);
				sendProgress.show();
				sendProgress.setCancelEnabled(false);
				sending = false;
				break;
				
			case 2026:
				ToastUtil.showResToast(context, "cancel_send_file");
				break;
				
			case 2012:
				waitDialog.dismiss();
				
				handleLaunchIntent();

				break;
				
			case 2031:
	        	// Sends the file at currentFileIndex and turns cancel back on, which 2018 had
	        	// turned off.
	        	transferService.sendFile(selectedFileList.get(currentFileIndex));
				transferService.handleCommand("Activity_FileTransfer191");
	        	sendProgress.setCancelEnabled(true);
				
				break;
			}
		};
	};
	
	/**
	 * Binding is asynchronous; transferService is only set once onServiceConnected runs.
	 */
	private void bindTransferService() {
		Logger.logTest("begin bind service");
		Intent serviceIntent = new Intent(this, FileTransferService.class);
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	private void unbindTransferService() {
		// The guard keeps unbindService from running while not bound, where Android throws
		// IllegalArgumentException.
		if(serviceBound){
			unbindService(serviceConnection);
			serviceBound = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		// Screen size goes into DeviceInfo before initViews, because initTabs reads screenWidth.
		DeviceInfo.screenWidth = this.getWindowManager().getDefaultDisplay()
				.getWidth();
		DeviceInfo.screenHeight = this.getWindowManager().getDefaultDisplay()
				.getHeight();

		this.setContentView(ResUtil.inflateLayout(context, "filetransfer_activity_filetransfer"));
		
		// The LocalActivityManager hosts the page activities; dispatching create and resume brings
		// them to the resumed state along with this activity.
		localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);
		localActivityManager.dispatchResume();

		// The layout gets the handler so it can post messages to it; state 0 is the starting
		// state.
		connectStatesLayout = (ConnectStatesLayout) findViewById(ResUtil.getIdResource(context, "filetransfer"));
		connectStatesLayout.setHandler(handler);
		connectStatesLayout.setState(0, "", "");
		
		HeaderView headerView = (HeaderView) findViewById(ResUtil.getIdResource(context, "master_title"));
		headerView.setOnHeaderClickListener(this);

		// Runs after setContentView and the LocalActivityManager setup, because the pages are
		// started through that manager and the views are looked up in the content view.
		initViews();
		
		waitDialog = new WaitDialog(this);
		
		loginDialog = new ConfirmDialog(context);
		loginDialog.setPositiveText("confirm_login_ok");
		loginDialog.setNegativeText("confirm_login_cancel");
		
		openDialog = new ConfirmDialog(context);

		// Shared with the handler, so messages can show, update and reset it.
		sendProgress = new SendProgressDialog(context, "", 0);
		sendProgress.setHandler(handler);
		
		// Started as well as bound, so it keeps running after onStop unbinds.
		startService(new Intent(this, FileTransferService.class));
		bindTransferService();
		registerMediaScanner();
	}

	/**
	 * 1004 shows the waiting state, and 2013 shows a connected client with its name and avatar.
	 */
	private void handleUiMessage(Message msg) {
		Bundle data = msg.getData();
		
		switch (msg.what) {
		case 1004:
			connectStatesLayout.setState(2, "","");
			
			break;
			
		case 2013:
			clientName = data.getString("client_name");
			headPicName = "filetransfer_headpic_" + data.getString("head_pic");
			connectStatesLayout.setState(3, headPicName, clientName);
			
			break;
		}
	}
	
	/**
	 * The "flag" extra picks the starting connection state; a missing intent or extra gives 0,
	 * which matches no case and leaves state 0.
	 */
	private void handleLaunchIntent() {
		Intent intent = getIntent();
		int flag = 0;
		if(intent != null){
			flag = intent.getIntExtra("flag", 0);
		}
		
		switch (flag) {
		case 1004:
			connectStatesLayout.setState(2, "", "");
			// report that no client connected if still waiting after 30 seconds
			new Thread(){
				public void run() {
					try {
						sleep(30000);
						if(connectStatesLayout.getState() == 2){
							handler.sendEmptyMessage(2027);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			}.start();
			
			break;
			
		case 2013:
			// The same connected state as 2013 in handleUiMessage, taken from intent extras
			// instead of a message.
			clientName = intent.getStringExtra("client_name");
			headPicName = "filetransfer_headpic_" + intent.getStringExtra("head_pic");
			connectStatesLayout.setState(3, headPicName, clientName);
			
			break;
		}
	}
	
	/**
	 * Order matters: tab state is reset before initPages reads tabHandlers, and the tab buttons
	 * exist before initPages checks one.
	 */
	private void initViews() {
		initTabState();
		
		initTabs();
		
		initPages();
	}
	
	private void initTabState() {
		tabHandlers.clear();
		tabLoaded.clear();
		
		for (int i = 0; i < 5; i++) {
			tabLoaded.add(i, true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// After onStop unbinds, the service is bound again; otherwise the service is pointed back
		// at this handler.
		if(!serviceBound){
			bindTransferService();
		} else {
			transferService.setHandler(handler);
		}
	}
	
	private void initTabs() {
		// A 1080 px wide screen gives 360 px tabs.
		tabWidth = DeviceInfo.screenWidth / 3;
		tabScrollView = (HorizontalScrollView) findViewById(ResUtil.getIdResource(context, "hsv"));
		tabButton1 = (RadioButton) findViewById(ResUtil.getIdResource(context, "text1"));
		tabButton2 = (RadioButton) findViewById(ResUtil.getIdResource(context, "text2"));
		tabButton3 = (RadioButton) findViewById(ResUtil.getIdResource(context, "text3"));
		tabButton4 = (RadioButton) findViewById(ResUtil.getIdResource(context, "text4"));
		tabButton5 = (RadioButton) findViewById(ResUtil.getIdResource(context, "text5"));
		tabButtons.add(tabButton1);
		tabButtons.add(tabButton2);
		tabButtons.add(tabButton3);
		tabButtons.add(tabButton4);
		tabButtons.add(tabButton5);

		// Every button reports to onCheckedChanged, which moves the pager.
		for (RadioButton rb : tabButtons) {
			rb.setWidth(tabWidth);
			rb.setOnCheckedChangeListener(this);
		}
	}
	
	private void initPages() {
		viewPager = (ViewPager) findViewById(ResUtil.getIdResource(context, "vPager"));
		pages = new ArrayList<View>();
		pages.clear();

		// Pages are added at indices 0 to 4 in the same order as tabButtons and tabLoaded, so one
		// index serves all three.
		Intent pictureIntent = new Intent(context, Activity_Picture.class);
		pages.add(0, startTabActivity("A", pictureIntent));

		Intent applicationIntent = new Intent(context,
				Activity_Application.class);
		pages.add(1, startTabActivity("B", applicationIntent));

		Intent vedioIntent = new Intent(context, Activity_Vedio.class);
		pages.add(2, startTabActivity("C", vedioIntent));

		Intent musicIntent = new Intent(context, Activity_Music.class);
		pages.add(3, startTabActivity("D", musicIntent));

		Intent fileIntent = new Intent(context, Activity_File.class);
		pages.add(4, startTabActivity("E", fileIntent));

		viewPager.setAdapter(new PageAdapter(pages));
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// The "page" extra comes from Activity_Main1's grid position; 0 is the default.
		int i = this.getIntent().getIntExtra("page", 0);

		// Checking the button moves the pager through onCheckedChanged. For page 0 the pager is
		// already there, so onPageSelected does not fire and 1001 is sent directly.
		tabButtons.get(i).setChecked(true);
		if (i == 0) {
			tabHandlers.get(i).sendEmptyMessage(1001);
		}
	}

	/**
	 * The page view is the decor view of the child activity started under the given id.
	 */
	private View startTabActivity(String name, Intent intent) {
		return localActivityManager.startActivity(name, intent).getDecorView();
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(final int position) {
			previousPage = currentPage;
			currentPage = position;
			
			// Moving forward scrolls the chosen tab to the left edge; moving back puts it at the
			// right of three visible tabs. Back to position 3 with 360 px tabs scrolls to 360,
			// showing tabs 1 to 3.
			if (currentPage - previousPage > 0) {
				// Posted so the scroll runs after any pending layout of the scroll view.
				tabScrollView.post(new Runnable() {
					public void run() {
						tabScrollView.smoothScrollTo(position * tabWidth, 0);
					}
				});
			} else {
				tabScrollView.post(new Runnable() {
					public void run() {
						tabScrollView.smoothScrollTo((position - 2) * tabWidth,
								0);
					}
				});
			}
			
			// Keeps the tab buttons in step with swipes; the resulting setCurrentItem targets the
			// page already shown.
			tabButtons.get(position).setChecked(true);
			// load the page's data only the first time it is shown
			if (tabLoaded.get(position)) {
				// The true entry is replaced with false, so 1001 is sent at most once per page
				// until initTabState runs again.
				tabLoaded.remove(position);
				tabLoaded.add(position, false);

				tabHandlers.get(position).sendEmptyMessage(
						1001);
			}
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			if (buttonView.getId() == ResUtil.getIdResource(context, "text1")) {
				viewPager.setCurrentItem(0);
			} else if (buttonView.getId() == ResUtil.getIdResource(context, "text2")) {
				viewPager.setCurrentItem(1);
			} else if (buttonView.getId() == ResUtil.getIdResource(context, "text3")) {
				viewPager.setCurrentItem(2);
			} else if (buttonView.getId() == ResUtil.getIdResource(context, "text4")) {
				viewPager.setCurrentItem(3);
			} else if (buttonView.getId() == ResUtil.getIdResource(context, "text5")) {
				viewPager.setCurrentItem(4);
			} else if (buttonView.getId() == ResUtil.getIdResource(context, "text6")) {
				viewPager.setCurrentItem(5);
			}
		}
	}
	
	/**
	 * Returns true when the file was added and false when it was removed.
	 */
	public static boolean toggleSelectedFile(File ff) {
		boolean select = false;
		
		if (isFileSelected(ff)) {
			Logger.logTest("remove file:" + ff.getName());
			selectedFiles.remove(ff);
		} else {
			Logger.logTest("add file:" + ff.getName());
			selectedFiles.add(ff);
			select = true;
		}
		
		return select;
	}
	
	/**
	 * Matches by absolute path, so two File objects for the same path count as the same file.
	 */
	public static boolean isFileSelected(File ff) {
		File file = null;
		
		for (File f : selectedFiles) {
			if (f.getAbsolutePath().equals(ff.getAbsolutePath())) {
				file = f;
			}
		}
		
		return file != null;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret =false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		
		return ret;
	}

	@Override
	public void OnHeaderClick(View v, int clickPosition) {
		switch (clickPosition) {
		case 3:
			finish();
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clearing the static selection prevents files from leaking into the next session; the
		// hotspot is stopped after the server stops.
		selectedFiles.clear();
		
		if (transferService == null) // ended before the service connection arrived
			return;
		transferService.disconnectSocket();
		transferService.stopServer();
		transferService.stopAp();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Unbinding in onStop clears serviceBound, so onResume binds again.
		unbindTransferService();
		// The field is set to null so a later onStop does not unregister the receiver a second
		// time.
		if (scanReceiver != null) {
			unregisterReceiver(scanReceiver);
			scanReceiver = null;
		}
	}
	
	
	/**
	 * 2006 adds a progress step parsed from msg.obj as a decimal string; 2008 marks a finished
	 * file.
	 */
	private void handleSendMessage(Message msg) {	
		
		switch (msg.what) {
		case 2006:
			sendProgress.incrementProgress(Integer.parseInt(msg.obj.toString()));
			break;
			
		case 2008:
			// When isReadyToSend is true, the counters from 2018 are used: at fileIndex 2 of 3
			// files the progress closes and the user is offered to open DeviceInfo.appDataPath.
			if(transferService.isReadyToSend()){
				transferService.handleCommand("Activity_FileTransfer571");
				
				if(fileIndex + 1 == fileListSize) {
					sendProgress.reset();
					
					openDialog.setPositiveText("open");
					openDialog.setNegativeText("cancel_txt");
					openDialog.setMessage("open_message");
					
					openDialog.setPositiveListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent();
							intent.setClass(context, Activity_Sdcards.class);
							intent.putExtra("path", DeviceInfo.appDataPath);
							
							startActivity(intent);
							
							openDialog.dismiss();
						}
					});
					
					openDialog.show();
				}
			} else {					
				// With three files, the first 2008 moves the index to 1 and sends the next file;
				// after the third, index 3 is not below 3, so the send finishes.
				currentFileIndex++;
				
				if(selectedFileList.size() > currentFileIndex){
					Message m5=new Message();
					m5.what=2007;
					Bundle b5 = new Bundle();
					b5.putLong("file_size", selectedFileList.get(currentFileIndex).length());
					b5.putString("file_name", selectedFileList.get(currentFileIndex).getName());
					
					m5.setData(b5);
        			handler.sendMessage(m5);
        			
        			// The same overall total is passed for every file.
        			transferService.sendFiles(selectedFileList, currentFileIndex, totalFileSize);
        			transferService.handleCommand("Activity_FileTransfer589");
				} else {					
					transferService.setSendAborted(false);
					transferService.handleCommand("Activity_FileTransfer592");
					fileIndex = 0;
					sendProgress.reset();
					ToastUtil.showResToast(context, "send_finish");
					
					Logger.log("tester", "finish send files");
				}
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Confirming sends "150" and posts 2014 to show the client; refusing sends "151" and waits for
	 * another client.
	 */
	private void showLoginConfirm(final String clientName, final String headPic) {
		loginDialog.setMessageText(clientName + context.getResources().getString(R.string.confirm_login_text));
		loginDialog.setPositiveListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					// If sendRaw throws, the dialog stays open and only a toast appears.
					transferService.sendRaw("150");
					ToastUtil.showResToast(context, "socket_connected");
					
					Message msg = new Message();
					msg.what = 2014; 
					Bundle data = new Bundle();
					data.putString("client_name", clientName);
					data.putString("head_pic", headPic);
					msg.setData(data);
					handler.sendMessage(msg);
					loginDialog.dismiss();
				} catch (IOException e) {
					ToastUtil.showToast(context, "socket connect failed");
				}
			}
		});
		
		loginDialog.setNegativeListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					transferService.sendRaw("151");
					
					Logger.logTest("dialog btn2 click initCurrent!!!!!!!!!!!!!");
					loginDialog.dismiss();
					transferService.acceptClient();
				} catch (IOException e) {
					loginDialog.dismiss();
					e.printStackTrace();
				}
			}
		});
		
		loginDialog.show();
	}

	/**
	 * Listens for scanner start and finish on file URIs, then broadcasts ACTION_MEDIA_MOUNTED for
	 * external storage so a scan runs and its events become 1016 and 1017.
	 */
	private void registerMediaScanner() {
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		intentFilter.addDataScheme("file");

		scanReceiver = new ScanReceiver();
		registerReceiver(scanReceiver, intentFilter);
		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://"+ StorageUtil.getExternalStoragePath())));
	}

	/**
	 * Turns scanner broadcasts into handler messages, so the reload runs on the UI thread.
	 */
	private class ScanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action)) {
				handler.sendEmptyMessage(1016);
			}

			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				handler.sendEmptyMessage(1017);
			}
		}
	}
}
