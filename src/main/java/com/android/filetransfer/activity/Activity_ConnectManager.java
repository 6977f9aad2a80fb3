/*
 * Screen that finds peers and opens a connection for file transfer through FileTransferService. It
 * starts and binds the service, registers messageHandler with it, and reacts to the numbered
 * messages the service posts. Peers come from two sources: Wi-Fi access point names and socket
 * announcements. Both are merged into the clients list that ConnectMgrAdapter shows, and entries
 * not seen for five seconds are dropped. Tapping a peer joins its access point or connects to its
 * socket. Once a connection is made, either here or by accepting an incoming login,
 * Activity_FileTransfer is opened (or the static fileTransferHandler is messaged) and this screen
 * finishes.
 */
package com.android.filetransfer.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.filetransfer.adapter.ClientInfo;
import com.android.filetransfer.adapter.ConnectMgrAdapter;
import com.android.filetransfer.service.FileTransferService;
import com.android.filetransfer.weight.ConfirmDialog;
import com.android.filetransfer.weight.WaitDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.Logger;
import com.android.managementmaster.util.Prefs;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.HeaderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 连接管理界面
 * 
 *
 */
public class Activity_ConnectManager extends Activity implements HeaderView.HeaderClickListener
{
	private Context context;
	private ListView friendListView;
	private ConnectMgrAdapter friendAdapter;
	private TextView titleText;

	private Button startApButton;
	private Button goSettingButton;
	private RelativeLayout noWifiLayout;
	private LinearLayout noFriendLayout;

	private FileTransferService transferService;
	private WaitDialog waitDialog;
	private ConfirmDialog loginDialog;

	private List<ClientInfo> clients = new ArrayList<ClientInfo>();
	
	/**
	 * True only between onServiceConnected and unbindTransferService, and it guards against
	 * unbinding a connection that is not bound.
	 */
	private boolean bound = false;
	/**
	 * Set by a list tap, and read again when message 2017 opens the transfer screen with this
	 * peer's name and header.
	 */
	private ClientInfo selectedClient = null;
	/**
	 * The first onResume comes before the service is bound, so refreshState waits for message 2012
	 * from onServiceConnected.
	 */
	private boolean isFirstResume = true;
	/**
	 * Static and shared: when set, openFileTransfer posts to it instead of starting
	 * Activity_FileTransfer. It is cleared before each finish and in onDestroy.
	 */
	public static Handler fileTransferHandler = null;
	
	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			// The cast relies on the service running in this process and returning its
			// LocalBinder.
			FileTransferService.LocalBinder binder = (FileTransferService.LocalBinder) service;
			transferService = binder.getService();
			Logger.logTest("bind service");
			transferService.setHandler(messageHandler);
			bound = true;
			// Posts 2012 so the wait dialog shown by onResume is dismissed and the first
			// refreshState runs now that transferService exists.
			messageHandler.sendEmptyMessage(2012);
		}

		// transferService is left set here, so later calls still use the old reference.
		public void onServiceDisconnected(ComponentName arg0)
		{
		}
	};
	
	private void bindTransferService()
	{
		Logger.logTest("begin bind service");
		Intent bindIntent = new Intent(this, FileTransferService.class);
		// BIND_AUTO_CREATE creates the service if needed, and the startService call in onCreate
		// keeps it running after onStop unbinds.
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private void unbindTransferService()
	{
		if (bound)
		{
			unbindService(serviceConnection);
			bound = false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;

		clients.clear();
		
		setContentView(ResUtil.inflateLayout(context, "filetransfer_activity_connectmanager"));
		((HeaderView) findViewById(ResUtil.getIdResource(context, "master_title"))).setOnHeaderClickListener(this);
		friendListView = (ListView) findViewById(ResUtil.getIdResource(context, "lvFriendList"));
		friendAdapter = new ConnectMgrAdapter(this, clients);
		friendListView.setAdapter(friendAdapter);
		
		friendListView.setOnItemClickListener(friendClickListener);
		
		titleText = (TextView) findViewById(ResUtil.getIdResource(this, "tvTitle"));

		startApButton = (Button) findViewById(ResUtil.getIdResource(context, "btStartAp"));
		goSettingButton = (Button) findViewById(ResUtil.getIdResource(context, "btGo2Setting"));
		goSettingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);  
                startActivity(intent);
			}
		});
		
		noWifiLayout = (RelativeLayout) findViewById(ResUtil.getIdResource(context, "rlNowifiMain"));
		noFriendLayout = (LinearLayout) findViewById(ResUtil.getIdResource(context, "llNoFriend"));
		
		startApButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				waitDialog.setMessage("wait_wifiap");
				waitDialog.show();
				
				// The access point name is "17AMM-" plus the user name plus the header, for
				// example "17AMM-Tom3". handleClientUpdate splits such names back apart, which
				// works only when the header is a single character.
				transferService.startAp("17AMM-" + Prefs.getString(context, "name", "visitor") + 
											  Prefs.getString(context, "header", "1"), Prefs.getString(context, "ap_password", "12345678"), 19);
			}
		});

		// Starting the service as well as binding it lets it outlive the unbind done in onStop.
		startService(new Intent(this, FileTransferService.class));
		bindTransferService();
		
		// Built after the click listeners are set but before any click or onResume can use it.
		waitDialog = new WaitDialog(this);
		
		// Configured once here; the message and the button listeners are set again for each
		// request in showLoginConfirm.
		loginDialog = new ConfirmDialog(context);
		loginDialog.setTitle("confirm_login_dialog");
		loginDialog.setPositiveText("confirm_login_ok");
		loginDialog.setNegativeText("confirm_login_cancel");
	}
	
	private AdapterView.OnItemClickListener friendClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ConnectMgrAdapter.FriendViewHolder holder = (ConnectMgrAdapter.FriendViewHolder) view.getTag();
			// The peer comes from the tag on the row's name view rather than from clients by
			// position.
			selectedClient = (ClientInfo) holder.name.getTag();
			
			if(selectedClient.getType() == ClientInfo.TYPE_WIFI)
			{
				waitDialog.setMessage("wait_wifi_connect");
				waitDialog.show();
				
				// Wi-Fi entries are joined by SSID using the stored ap_password, or "12345678" if
				// none is stored, which is the same default used when starting an access point.
				transferService.connectWifi(selectedClient.getSsid(), Prefs.getString(context, "ap_password", "12345678"), 19);
			}
			else
			{
				waitDialog.setMessage("wait_connect_client");
				waitDialog.show();
				
				// Socket entries are contacted at the announced IP and port, sending this user's
				// name and header.
				transferService.connectToServer(selectedClient.getIp(), selectedClient.getPort(), 
						Prefs.getString(context, "name", "visitor"), Prefs.getString(context,"header", "1"));
			}
			Logger.logTest("currentFriend:" + selectedClient.getHeader());
		}
	};
	
	public Handler messageHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (isFinishing()) return; // the service may still post here after this screen has closed
			switch (msg.what)
			{
				case 2003:
					// Adds or refreshes a peer, and expires stale ones.
					handleClientUpdate(msg);
					break;

				case 2019:
				case 2020:
					// Forwards a fixed command string to the service for these two codes.
					transferService.handleCommand("Activity_ConnectManager118");
					break;

				case 1004:
					// 进入登陆的文件传输界面，已经连接好设备.
					openFileTransfer(1004, null, null);
					waitDialog.dismiss();
					// Cleared after use, so the next openFileTransfer starts Activity_FileTransfer
					// instead of posting.
					fileTransferHandler = null;
					finish();
					break;

				case 2022:
					Logger.logTest("REFUSEOPENCONN");
					waitDialog.dismiss();
					ToastUtil.showResToast(context, "socket_connect_refuse");
					refreshState();
					break;

				case 2017:
					waitDialog.dismiss();
					transferService.handleCommand("Activity_ConnectManager122");
					// Depends on selectedClient having been set by a tap on a list row.
					openFileTransfer(2013, selectedClient.getName(), selectedClient.getHeader());
					fileTransferHandler = null;
					finish();
					break;
				case 4001:
					Logger.logTest("handleMessage LSTNCMDERROR");
					refreshState();
					break;
				case 2021:
					String clientName = msg.getData().getString("client_name");
					String headPic = msg.getData().getString("head_pic");
					// An incoming login request, answered through the confirm dialog.
					showLoginConfirm(clientName, headPic);
					break;
				case 2014:
					waitDialog.dismiss();
					Bundle infoBundle = msg.getData();
					// Reached when this side accepts a login; the peer's name and picture come
					// from the bundle that showLoginConfirm builds.
					openFileTransfer(2013, infoBundle.getString("client_name"), infoBundle.getString("head_pic"));
					transferService.handleCommand("Activity_ConnectManager134");
					fileTransferHandler = null;
					finish();
					break;
				case 2012:
					waitDialog.dismiss();
					refreshState();
					break;
				case 2004:
					// msg.obj must be a String, or the cast fails.
					ToastUtil.showToast(context, (String)msg.obj);
					break;
				case 2001:
					Activity_ConnectManager.this.titleText.setVisibility(View.VISIBLE);
					Activity_ConnectManager.this.friendListView.setVisibility(View.VISIBLE);
					break;
			}
		};

	};
	
	private void refreshState()
	{
		// Three outcomes: on Wi-Fi it shows the empty list and starts scanning; off Wi-Fi with the
		// hotspot on it only hides the no-Wi-Fi panel; off Wi-Fi with the hotspot off it shows the
		// prompt to enable Wi-Fi. It requires transferService to be bound.
		if(!transferService.isWifiConnected())
		{
			if(transferService.isWifiApEnabled())
			{
				noWifiLayout.setVisibility(View.GONE);
			}
			else
			{
				showNoWifiState();
			}
		}
		else
		{
			showEmptyState();
		}
		
		Logger.logTest("initCurrent finish!!!");
	}

	protected void openFileTransfer(int what, String clientName, String headPic)
	{
		if (fileTransferHandler == null)
		{
			Logger.logTest("fileTransferHandler is null");
			// Starting a new activity always puts all three extras, even when the name or picture
			// is null.
			Intent intent = new Intent(context, Activity_FileTransfer.class);
			intent.putExtra("flag", what);
			intent.putExtra("client_name", clientName);
			intent.putExtra("head_pic", headPic);
			startActivity(intent);
		}
		else
		{
			Logger.logTest("fileTransferHandler is not null");
			Message m = new Message();
			m.what = what;
			// In the handler path a Bundle is attached only when there is a name or picture, and
			// only the non-null keys are set.
			if(clientName != null || headPic != null)
			{
				Bundle b = new Bundle();
				if(clientName != null)
				{
					b.putString("client_name", clientName);
				}
				if(headPic != null)
				{
					b.putString("head_pic", headPic);
				}
				m.setData(b);
			}
			fileTransferHandler.sendMessage(m);
		}
	}
	
	@Override
	protected void onPause()
	{
		Logger.logTest("on pause");
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		bindTransferService(); // onStop unbound it
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Logger.logTest("on resume");
		if(!isFirstResume)
		{
			refreshState();
		}
		isFirstResume = false;

		// Still unbound on first start, so a wait dialog covers the screen until message 2012
		// dismisses it.
		if(transferService == null)
		{
			waitDialog.setMessage("wait_wait");
			waitDialog.show();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The service may still post to messageHandler after this, because the handler stays
		// registered with the service.
		unbindTransferService();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		fileTransferHandler = null;
	}
	
	@Override
	public void OnHeaderClick(View v, int position)
	{
		switch (position)
		{
		// Header position 3 closes the screen, and other positions are ignored.
		case 3:
			finish();
			break;

		default:
			break;
		}
	}

	private void showEmptyState()
	{
		noWifiLayout.setVisibility(View.GONE);
		noFriendLayout.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		friendListView.setVisibility(View.GONE);
		
		// Entering the empty state also starts the service's work and a device scan, so discovery
		// begins as soon as Wi-Fi is connected.
		transferService.startService();
		transferService.startDeviceScan();
	}
	
	private void showNoWifiState()
	{
		titleText.setVisibility(View.GONE);
		friendListView.setVisibility(View.GONE);

		noWifiLayout.setVisibility(View.VISIBLE);
		noFriendLayout.setVisibility(View.GONE);
		
	}
	
	private void showLoginConfirm(final String clientName, final String headPic)
	{
		// The dialog is reused, so the message and both listeners are replaced on each request and
		// capture this peer's name and picture.
		loginDialog.setMessageText(clientName + this.context.getResources().getString(R.string.confirm_login_text));
		loginDialog.setPositiveListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Sends "150" to accept. On success it posts 2014 to reuse the open-and-finish
					// path, and on IOException the dialog stays open with a toast.
					transferService.sendRaw("150");
					ToastUtil.showResToast(context, "socket_connected");
					Message msg = new Message();
					msg.what = 2014;
					Bundle b = new Bundle();
					b.putString("client_name", clientName);
					b.putString("head_pic", headPic);
					msg.setData(b);
					messageHandler.sendMessage(msg);
					loginDialog.dismiss();
				}
				catch (IOException e)
				{
					ToastUtil.showToast(context, "socket connect failed");
					
				}
			}
		});
		
		loginDialog.setNegativeListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Sends "151" to decline and returns to the current state. If sending fails,
					// the dialog is still dismissed but no refresh is made.
					transferService.sendRaw("151");
					loginDialog.dismiss();
					refreshState();
				}
				catch (IOException e)
				{
					loginDialog.dismiss();
					e.printStackTrace();
				}
			}
		});
		
		loginDialog.show();
	}
	
	private void handleClientUpdate(Message msg)
	{
		// arg1 chooses the source: Wi-Fi rebuilds entries from the service's whole device list,
		// and socket takes one peer from the message bundle.
		if(msg.arg1 == ClientInfo.TYPE_WIFI)
		{
			List<String> nameList = transferService.getDeviceList();
			for(String name : nameList)
			{
				ClientInfo client = new ClientInfo();
				client.setSsid(name);
				// For an SSID such as "17AMM-Tom3", the last character gives the header "3", and
				// the text between the first '-' and the last character gives the name "Tom".
				client.setHeader(name.substring(name.length() - 1));
				client.setName(name.substring(name.indexOf('-') + 1, name.length() - 1));
				// Every Wi-Fi entry gets the same fixed IP, so the name-plus-IP duplicate check
				// matches Wi-Fi entries by name alone.
				client.setIp("0.0.0.0");
				client.setType(ClientInfo.TYPE_WIFI);
				client.setTimestamp(System.currentTimeMillis());
				
				Logger.logTest("ssid:" + name + ",name:" + client.getName() + ",header:" + client.getHeader());
				// With an empty list the first name is added without a check. Later names are
				// matched on name and IP, and a match only refreshes its timestamp.
				if(clients.size() == 0)
				{
					noWifiLayout.setVisibility(View.GONE);
					noFriendLayout.setVisibility(View.GONE);
					titleText.setVisibility(View.VISIBLE);
					friendListView.setVisibility(View.VISIBLE);
					clients.add(client);
				}
				else
				{
					boolean exist = false;
					for(ClientInfo info : clients)
					{
						if(info.getName().equals(client.getName()) && info.getIp().equals(client.getIp()))
						{
							exist = true;
							info.setTimestamp(System.currentTimeMillis());
							break;
						}
					}
					
					if(!exist)
					{
						noWifiLayout.setVisibility(View.GONE);
						noFriendLayout.setVisibility(View.GONE);
						titleText.setVisibility(View.VISIBLE);
						friendListView.setVisibility(View.VISIBLE);
						clients.add(client);
					}
				}
			}
		}
		else if(msg.arg1 == ClientInfo.TYPE_SOCKET)
		{
			ClientInfo client = new ClientInfo();
			Bundle bundle = msg.getData();
			client.setHeader(bundle.getString("head"));
			try {  
				// The header must parse to 1 through 9, matching the nine head pictures. A missing
				// or non-numeric header throws NumberFormatException, so the announcement is
				// dropped.
				int type = Integer.valueOf(client.getHeader());
				if(type < 1 || type > 9)
				{
					return;
				}
		    } catch(NumberFormatException e) {  
		        return;
		    }  
			client.setIp(bundle.getString("ip"));
			client.setName(bundle.getString("name"));
			client.setType(ClientInfo.TYPE_SOCKET);
			client.setPort(bundle.getInt("port"));
			client.setTimestamp(System.currentTimeMillis());
			
			boolean exist = false;
			for(ClientInfo info : clients)
			{
				if(info.getName().equals(client.getName()) && info.getIp().equals(client.getIp()))
				{
					exist = true;
					info.setTimestamp(System.currentTimeMillis());
					break;
				}
			}
			if(!exist)
			{
				noWifiLayout.setVisibility(View.GONE);
				noFriendLayout.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
				friendListView.setVisibility(View.VISIBLE);
				clients.add(client);
			}
			else
			{
				noWifiLayout.setVisibility(View.GONE);
				noFriendLayout.setVisibility(View.GONE);
				titleText.setVisibility(View.VISIBLE);
				friendListView.setVisibility(View.VISIBLE);	
				// A known socket peer only refreshes its timestamp, and this early return skips
				// both the expiry pass and the adapter notify.
				return;
			}
		}
		
		// Expired entries are collected first and removed afterwards, because removing while
		// iterating over clients would throw ConcurrentModificationException.
		List<ClientInfo> removeList = new ArrayList<ClientInfo>();
		for(ClientInfo info : clients)
		{
			// Entries older than 5000 ms expire. For example, a peer last seen at 0 ms is dropped
			// by an update at 6000 ms unless it reappeared in between.
			if(System.currentTimeMillis() - info.getTimestamp() > 5000)
			{
				removeList.add(info);
			}
		}
		
		for(ClientInfo info : removeList)
		{
			clients.remove(info);
		}
		
		if(clients.size() == 0)
		{
			noWifiLayout.setVisibility(View.GONE);
			noFriendLayout.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			friendListView.setVisibility(View.GONE);
		}
		
		// The adapter was built on this same clients list, so notifying it is enough to redraw.
		friendAdapter.notifyDataSetChanged();
	}
}
