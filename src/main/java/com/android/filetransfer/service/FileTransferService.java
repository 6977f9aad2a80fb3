/*
 * Runs peer-to-peer file transfer over Wi-Fi or a self-hosted hotspot as a bound service. Peers
 * announce and discover each other through UDP broadcasts on port 8081 while a multicast lock is
 * held. One side runs a TCP server on 9090, and the other connects to it and sends a login
 * carrying its name and header. The Wi-Fi, hotspot, server, connection and UDP callbacks report to
 * the UI by posting numeric codes to the static Handler. setHandler must therefore be called
 * before any callback fires. Most network work runs on new threads that read and replace the
 * shared socket fields and flags.
 */
package com.android.filetransfer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.filetransfer.adapter.ClientInfo;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.Logger;
import com.android.managementmaster.util.Prefs;
import com.b.net.callback.ServerLogger;
import com.b.net.callback.TransferLogger;
import com.b.net.callback.UdpLogger;
import com.normerex.transfer.NetUtils;
import com.normerex.transfer.TransferConnection;
import com.normerex.transfer.TransferServer;
import com.normerex.transfer.UdpBroadcaster;
import com.app.wifi.callback.ApStateCallback;
import com.app.wifi.callback.ReceiverCallback;
import com.app.wifi.manager.WifiApManager;
import com.app.wifi.manager.WifiConnector;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class FileTransferService extends Service {

    /**
     * Server listening on 9090. startServer and the hotspot callback stop it before creating a new
     * one.
     */
    private TransferServer serverSocket;

    /**
     * Current peer connection. It is either accepted from serverSocket or opened by
     * connectToServer or the Wi-Fi callback. The send, abort and command methods dereference it
     * directly, so a connection must exist first.
     */
    private TransferConnection clientSocket;

    private WifiConnector wifiInfoHelper;

    private WifiApManager wifiApHelper;

    private WifiManager.MulticastLock multicastLock;

    private UdpBroadcaster udpListener;

    private LocalBinder binder = new LocalBinder();

    private List<String> deviceList = new ArrayList<String>();

    private Context context;

    /**
     * Static, so every instance posts to whichever Handler was set last; all UI codes go here.
     */
    private static Handler mainHandler;

    /**
     * Set true by onServerStart, false by onServerStop, stopServer, onDestroy or a failed
     * startServer.
     */
    private boolean serverReady = false;

    private boolean clientConnected = false;

    /**
     * Starts true. It is cleared by sendFiles and by a "200" reply, set again when a receive
     * begins, and read through isReadyToSend.
     */
    private boolean readyToSend = true;

    /**
     * File named in the last upload request; a "200" reply only proceeds when this is non-null.
     */
    private File currentSendFile = null;

    private String connectedWifiName = "";

    /**
     * True only while a handleCommand thread is inside clientSocket.handleCommand.
     */
    private boolean commandRunning = false;
    /**
     * Set when an upload request is sent from sendFiles.
     */
    private boolean sendingFiles = false;
    /**
     * Registers the hotspot and Wi-Fi callbacks and creates the multicast lock from the hotspot
     * helper's WifiManager. It also installs static listeners on TransferConnection and
     * TransferServer, so connections and servers created later report back to this service.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        wifiApHelper = WifiApManager.getInstance(this);
        wifiApHelper.setApCallback(wifiApCallback);
        wifiInfoHelper = WifiConnector.getInstance(this);
        WifiConnector.setReceiverCallback(wifiConnectCallback);
        createMulticastLock();
        TransferConnection.setListener(clientCallback);
        TransferServer.setListener(serverCallback);
    }

    /**
     * Closes UDP discovery and releases the multicast lock before enabling the hotspot. Any
     * exception is only printed; success is reported through wifiApCallback.
     */
    public void startAp(String ssid, String password, int type) {
        try {
            if (udpListener != null && !udpListener.isClosed())
                udpListener.close();
            if (multicastLock != null && multicastLock.isHeld())
                multicastLock.release();
            wifiApHelper.startAp(ssid, password, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAp() {
        wifiApHelper.stopAp();
    }

    /**
     * Tears down discovery and the server on a background thread, then joins the network. The
     * outcome arrives later through wifiConnectCallback.
     */
    public void connectWifi(final String ssid, final String password,
                            final int type) {
        new Thread() {
            @Override
            public void run() {
                releaseMulticastLock();
                closeUdpListener();
                stopServer();
                wifiInfoHelper.connectNetwork(wifiInfoHelper.createConfiguration(ssid,
                        password, type));
            }
        }.start();
    }

    /**
     * Closes the existing connection and server on the calling thread; an IOException closing the
     * client skips stopping the server. A new server on 9090 is then created, started and asked
     * for a client on a background thread. serverReady becomes true only via onServerStart.
     */
    public void startServer() {
        try {
            if (clientSocket != null) {
                clientSocket.close();
            }
            if (serverSocket != null) {
                serverSocket.stop();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    Logger.logTest("file transfer service start service");
                    serverSocket = TransferServer.create(9090, serverCallback);
                    serverSocket.start();
                    clientSocket = serverSocket.acceptClient();
                    Logger.logTest("file transfer service start service finish,wait for client login");
                } catch (Exception e) {
                    e.printStackTrace();
                    serverReady = false;
                }
            }
        }.start();
    }

    /**
     * Replaces the current connection with the next one accepted from serverSocket, which must
     * already exist.
     */
    public void acceptClient() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (clientSocket != null) clientSocket.close();
                    clientSocket = serverSocket.acceptClient();
                    Logger.logTest("acceptClient finish");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Runs the connection's command handling on its own thread; an IOException posts 4001 and
     * clears commandRunning.
     */
    public void handleCommand(final String who) {
        new Thread() {
         public void run() {
             try {
                 commandRunning = true;
                 Logger.logTest(who + " file transfer lstcmd");
                 clientSocket.handleCommand(who);
                 Logger.logTest(who + " file transfer lstcmd finish");
                 commandRunning = false;
             } catch (IOException e) {
                 mainHandler.sendEmptyMessage(4001);
                 commandRunning = false;
                 e.printStackTrace();
             }
    }
        }.start();
    }

    /**
     * serverReady is cleared only when stop returns without throwing.
     */
    public void stopServer() {
        try {
            if (serverSocket != null) {
                serverSocket.stop();
                serverReady = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Server and UDP discovery are shut down synchronously, so this device acts purely as a client
     * before connecting and sending its login.
     */
    public void connectToServer(final String ip, final int port, final String name, final String header) {
        stopServer();
        closeUdpListener();
        new Thread() {
            @Override
            public void run() {
                try {
                    clientSocket = TransferConnection.connect(ip, port, clientCallback);
                    clientSocket.sendLogin(name, header);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * clientConnected ends false whether close succeeds or throws; the clientSocket reference
     * itself is kept.
     */
    public void disconnectSocket() {
        Logger.logTest("socket client disconnect begin");
        if (clientSocket == null) {
            return;
        }
        try {
            clientSocket.close();
            clientConnected = false;
            Logger.logTest("socket client disconnect");
        } catch (IOException e) {
            clientConnected = false;
            Logger.logTest("disconnectSocket :" + e.getMessage());
        }
    }

    /**
     * 获取MulticastLock，使程序能接收Udp广播
     */
    public void createMulticastLock() {
        // Creates the lock but does not acquire it; acquireMulticastLock does that.
        multicastLock = wifiApHelper.getWifiManager().createMulticastLock("test wifi");
    }

    // wifi开启、多播地址
    private void acquireMulticastLock() {
        // Lazily recreates the lock so acquire never runs on null.
        if (multicastLock == null) {
            createMulticastLock();
        }
        multicastLock.acquire();
    }

    // wifi关闭、多播地址
    private void releaseMulticastLock() {
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    /**
     * Binds UDP on 8081 and routes discovered peers to udpCallback. On SocketException,
     * udpListener keeps its previous value.
     */
    private void startUdpListener() {
        try {
            udpListener = UdpBroadcaster.create(8081);
            udpListener.setListener(udpCallback);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the TCP server, then every 2 seconds broadcasts the saved name and header, defaulting
     * to "visitor" and "1". The loop ends only when udpListener is null or closed. An exception
     * releases the multicast lock without ending the loop, and that path skips the 2-second sleep.
     */
    private void startHeartbeat() {
        new Thread() {
            public void run() {
                startServer();
                while (udpListener != null && !udpListener.isClosed()) {
                    try {
                        udpListener.sendUserBroadcast(Prefs.getString(context, "name", "visitor"), Prefs.getString(context, "header", "1"));
                        Thread.sleep(2000);
                    } catch (SocketException e) {
                        System.out.println(e.getMessage());
                        if (multicastLock != null && multicastLock.isHeld()) {
                            multicastLock.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (multicastLock != null && multicastLock.isHeld()) {
                            multicastLock.release();
                        }
                    }
                }
            }
        }.start();
    }

    public void closeUdpListener() {
        if (udpListener != null && !udpListener.isClosed()) {
            udpListener.close();
        }
    }

    /**
     * Calls receiveBroadcast until the listener closes; any exception ends the loop silently.
     */
    public void startReceiveLoop() {
        new Thread() {
            @Override
            public void run() {
                try {
                    while (udpListener != null && !udpListener.isClosed()) {
                        udpListener.receiveBroadcast();
                    }
                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Every 3 seconds it rescans Wi-Fi and keeps SSIDs with the "17AMM-" prefix, then posts 2003
     * with TYPE_WIFI. deviceList is reassigned to a new list each round, so earlier references to
     * it are left cleared. The loop needs udpListener to be non-null and runs until it closes.
     */
    public void startDeviceScan() {
        new Thread() {
            @Override
            public void run() {
                while (!udpListener.isClosed()) {
                    deviceList.clear();
                    wifiInfoHelper.scan();
                    deviceList = wifiInfoHelper.scanSsids("17AMM-");
                    for (String ssid : deviceList) {
                        Logger.logTest(ssid);
                    }
                    Message msg = new Message();
                    msg.what = 2003;
                    msg.arg1 = ClientInfo.TYPE_WIFI;
                    mainHandler.sendMessage(msg);
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * The lock is acquired before the listener opens so broadcasts can be received. startHeartbeat
     * also starts the TCP server, and the receive loop then reads peers' broadcasts.
     */
    public void startService() {
        acquireMulticastLock();
        startUdpListener();
        startHeartbeat();
        startReceiveLoop();
    }

    /**
     * A send failure posts 2030.
     */
    public void sendFile(final File file) {
        new Thread() {
            public void run() {
                try {
                    clientSocket.sendFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    mainHandler.sendEmptyMessage(2030);
                }
            }
        }.start();
    }

    /**
     * Starts one file of a batch by sending an upload request, not the data. For example, "a.jpg"
     * at index 0 of 3 files totalling 5000 gives "a.jpg@3@0@5000". The peer's "200" reply posts
     * 2031 via onReturn. files.get runs on the calling thread, so an out-of-range fileIndex throws
     * there.
     */
    public void sendFiles(final List<File> files, final int fileIndex, final long totalSize) {
        currentSendFile = files.get(fileIndex);
        readyToSend = false;
        new Thread() {
            public void run() {
                try {
                    sendingFiles = true;
                    clientSocket.requestUpload(currentSendFile.getName() + "@" + files.size() + "@" + fileIndex + "@" + totalSize);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void abortSend() {
        clientSocket.abortSend();
    }

    public void abortRecv() {
        try {
            clientSocket.abortRecv();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rethrows so the caller sees the IOException.
     */
    public void sendRaw(String s) throws IOException{
        try {
            clientSocket.sendString(s);
        } catch (IOException e) {
            throw e;
        }
    }

    public void setHandler(Handler handler) {
        mainHandler = handler;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Stops the server, closes the connection and UDP, then releases the lock. An IOException from
     * the server or connection skips the remaining steps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (serverSocket != null) {
                serverSocket.stop();
                serverReady = false;
            }
            if (clientSocket != null){
                clientSocket.close();
                clientConnected = false;
            }
            if (udpListener != null && !udpListener.isClosed()) {
                udpListener.close();
            }
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * After the hotspot starts, posts 1004 and stops discovery. It then replaces the server on
     * 9090 and takes a client from it on the thread that delivered the callback.
     */
    private ApStateCallback wifiApCallback = new ApStateCallback() {

        @Override
        public void onStartWifiAp() {
            mainHandler.sendEmptyMessage(1004);
            Logger.logTest("acm on start wifi ap");
            if (udpListener != null && !udpListener.isClosed()) {
                udpListener.close();
            }
            try {
                if (serverSocket != null) {
                    serverSocket.stop();
                }
                serverSocket = TransferServer.create(9090, serverCallback);
                serverSocket.start();
                clientSocket = serverSocket.acceptClient();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStartWifiFailed() {
            mainHandler.sendEmptyMessage(2012);
        }
    };

    /**
     * Acts only for SSIDs containing "17AMM-". It waits 3 seconds, closes discovery and any old
     * connection, then connects to the DHCP gateway on 9090 and sends the saved login. On a
     * hotspot network the gateway is the hosting device.
     */
    private ReceiverCallback wifiConnectCallback = new ReceiverCallback() {
        @Override
        public void onWifiConnected(String ssid) {
            try {
                connectedWifiName = ssid;
                if (ssid.contains("17AMM-")) {
                    Thread.sleep(3000);
                    if (udpListener != null && !udpListener.isClosed()) {
                        udpListener.close();
                    }
                    if (clientSocket != null) {
                        clientSocket.close();
                        clientConnected = false;
                    }
                    Logger.logTest("wifiStateCallBack-onNotifyWifiConnected-start connect to svr");
                    clientSocket = TransferConnection.connect(NetUtils.intToIp(wifiInfoHelper
                            .getWifiManager().getDhcpInfo().gateway), 9090, clientCallback);
                    clientSocket.sendLogin(Prefs.getString(context, "name", "visitor"), Prefs.getString(context, "header", "1"));
                    Logger.logTest("wifiStateCallBack-onNotifyWifiConnected-finish send handler");
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A failed join posts 2012, the same code as a failed hotspot start.
        @Override
        public void onConnectFailed() {
            super.onConnectFailed();
            mainHandler.sendEmptyMessage(2012);
        }
    };

    /**
     * onClientAccept closes UDP discovery once a peer connects, then posts 2019 with the accept
     * string.
     */
    private ServerLogger serverCallback = new ServerLogger() {
        @Override
        public void onClientAccept(String s) {
            if (udpListener != null) {
                udpListener.close();
            }
            Logger.log("dbgdbg", "socket accept");
            Message msg = new Message();
            msg.what = 2019;
            msg.obj = s;
            mainHandler.sendMessage(msg);
        }

        @Override
        public void onServerStart() {
            super.onServerStart();
            serverReady = true;
            // Posts 2015 when this device hosts the hotspot and 2016 otherwise, so the UI can tell
            // which role started the server.
            if (wifiApHelper.isWifiApEnabled()) {
                mainHandler.sendEmptyMessage(2015);
            } else {
                mainHandler.sendEmptyMessage(2016);
            }
        }

        @Override
        public void onServerStop() {
            super.onServerStop();
            serverReady = false;
        }
    };

    private TransferLogger clientCallback = new TransferLogger() {

        @Override
        public void onConnected() {
            Logger.logTest("file transfer service socketClientCallBack onConnect");
            clientConnected = true;
        }

        // Posts 2021 with the peer's name and header in a Bundle.
        @Override
        public void onLogin(String clientName, String headPic) {
            super.onLogin(clientName, headPic);
            Message msg = new Message();
            msg.what = 2021;
            Bundle data = new Bundle();
            data.putString("client_name", clientName);
            data.putString("head_pic", headPic);
            msg.setData(data);
            mainHandler.sendMessage(msg);
        }

        // Maps peer reply strings to Handler codes. Both "204" and "REOF" post 2024, and unmatched
        // strings are ignored.
        @Override
        public void onReturn(String s) {
            if (s.equals("150")) {
                mainHandler.sendEmptyMessage(2017);
            } else if (s.equals("151")) {
                mainHandler.sendEmptyMessage(2022);
            } else if (s.equals("200")) {
                // A "200" reply only proceeds when sendFiles has set currentSendFile; otherwise an
                // error is logged.
                if (currentSendFile == null) {
                    Log.e("FileTransferService", "currentSendFile is null,big error!!");
                } else {
                    readyToSend = false;
                    mainHandler.sendEmptyMessage(2031);
                }

            } else if (s.equals("201")) {
                mainHandler.sendEmptyMessage(2008);
                Logger.log("dbgdbg", "finish send files");
            } else if (s.equals("ABOR")) {
                // "ABOR" resets the connection's streams instead of notifying the UI.
                clientSocket.resetStreams();
                Logger.logTest("File transfer service rest data stream");
            } else if (s.equals("203")) {
                mainHandler.sendEmptyMessage(2026);
            } else if (s.equals("204")) {
                mainHandler.sendEmptyMessage(2024);
            } else if (s.equals("REOF")) {
                mainHandler.sendEmptyMessage(2024);
            }

        }

        // Runs when a peer offers a file. It posts 2018 with the name, list size, index and size,
        // and makes sure appDataPath is a directory, deleting a plain file of that name first. It
        // then answers "200" and receives into that directory. An IOException posts 4001.
        @Override
        public void onRecv(String fileName, int fileListSize, int fileIndex, long totalSize) {
            Message msg = new Message();
            msg.what = 2018;
            Bundle data = new Bundle();
            Logger.logTest("onBeginRecvFile:" + fileName + ",totalSize:" + totalSize);
            data.putString("file_name", fileName);
            data.putInt("file_list_size", fileListSize);
            data.putInt("file_index", fileIndex);
            data.putLong("file_size", totalSize);
            msg.setData(data);
            mainHandler.sendMessage(msg);
            try {
                readyToSend = true;
                File dataPath = new File(DeviceInfo.appDataPath);
                if (!dataPath.exists()) {
                    // mkdir creates only the last path level, so the parent must already exist.
                    dataPath.mkdir();
                } else {
                    if (!dataPath.isDirectory()) {
                        dataPath.delete();
                        dataPath.mkdir();
                    }
                }
                clientSocket.sendString("200"); //send 200 to host;
                clientSocket.receiveFile(DeviceInfo.appDataPath + File.separator);
            } catch (IOException e) {
                mainHandler.sendEmptyMessage(4001);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgress(long progress, boolean sending) {
            // -100 and -101 are sentinels; the sending side ignores both and only the receiving
            // side replies.
            if (progress == -100) { // 接收完成
                if (!sending) {
                    try {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // After a 1-second pause the receiver answers "201" and posts 2008, the
                        // same code the sender gets on a "201" reply.
                        clientSocket.sendString("201");
                        mainHandler.sendEmptyMessage(2008);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (progress == -101) { //错误
                Logger.log("dbgdbg", "recv error!!");
                if (!sending) {
                    try {
                        // On a receive error the receiver answers "202" and then runs command
                        // handling itself.
                        clientSocket.sendString("202");
                        clientSocket.handleCommand("FileTransferService304");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Any other value is posted as 2006, with progress boxed as a Long in obj.
                Message msg = new Message();
                msg.what = 2006;
                msg.obj = progress;

                mainHandler.sendMessage(msg);
            }

        }

        @Override
        public void onDisconnected() {
            super.onDisconnected();
            clientConnected = false;
        }

        @Override
        public void onWaitLogin() {
            mainHandler.sendEmptyMessage(2020);
        }

        // Posts 2025 carrying the cancel command string.
        @Override
        public void onCancelSend(String cmd) {
            Message msg = new Message();
            msg.what = 2025;
            msg.obj = cmd;
            mainHandler.sendMessage(msg);
        }
    };

    private UdpLogger udpCallback = new UdpLogger() {
        @Override
        public void logInfo(String s) {

        }

        // Drops the device's own broadcasts by comparing IPs. If the local IP cannot be read, the
        // peer is dropped too. Otherwise posts 2003 with TYPE_SOCKET; the "head" key carries
        // getUserName.
        @Override
        public void onUserFound(com.normerex.transfer.DeviceInfo peerInfo) {
            try {
                //exclude self
                Logger.logTest(peerInfo.getIp() + "---" + NetUtils.getLocalIp());
                if (peerInfo.getIp().equals(NetUtils.getLocalIp())) {
                    return;
                }
            } catch (SocketException e) {
                e.printStackTrace();
                return;
            }
            Message msg = new Message();
            msg.what = 2003;
            msg.arg1 = ClientInfo.TYPE_SOCKET;
            Bundle data = new Bundle();
            data.putString("head", peerInfo.getUserName());
            data.putString("ip", peerInfo.getIp());
            data.putString("name", peerInfo.getDeviceName());
            data.putInt("port", peerInfo.getPort());
            msg.setData(data);
            mainHandler.sendMessage(msg);
        }
    };

    /**
     * Gives in-process clients the service instance after binding.
     */
    public class LocalBinder extends Binder {

        public FileTransferService getService() {
            return FileTransferService.this;
        }
    }

    /**
     * Reports whether Wi-Fi is enabled, not whether a network is joined.
     */
    public boolean isWifiConnected() {
        return wifiInfoHelper.isWifiEnabled();
    }

    public boolean isWifiApEnabled() {
        return wifiApHelper.isWifiApEnabled();
    }

    /**
     * Returns the live list; startDeviceScan clears and replaces it.
     */
    public List<String> getDeviceList() {
        return deviceList;
    }

    public boolean isReadyToSend() {
        return readyToSend;
    }

    /**
     * Needs an existing clientSocket.
     */
    public void setSendAborted(boolean value){
        clientSocket.setSendAborted(value);
    }
}
