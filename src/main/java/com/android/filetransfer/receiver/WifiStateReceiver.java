/*
 * Reacts to system broadcasts by shutting down the shared transfer connection and server once
 * neither the hotspot nor Wi-Fi is enabled. Signal-strength changes are ignored.
 */
package com.android.filetransfer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.managementmaster.util.Logger;
import com.normerex.transfer.TransferConnection;
import com.normerex.transfer.TransferServer;
import com.app.wifi.manager.WifiApManager;
import com.app.wifi.manager.WifiConnector;

import java.io.IOException;

public class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.logTest("receive broadcast:" + intent.getAction());
        // The RSSI action is tested first, so the hotspot and Wi-Fi state lookups run only for
        // other actions.
        if (intent.getAction().equals("android.net.wifi.RSSI_CHANGED")) {
            // a change of signal strength alone keeps the connection and the server
        } else if (!WifiApManager.getInstance(context).isWifiApEnabled() && !WifiConnector.getInstance(context).isWifiEnabled()) {
            restartWifiServices();
        }
    }

    /**
     * Closes the shared client connection before stopping the shared server. Both steps share one
     * try block, so an IOException from close skips the server stop; the exception is only
     * printed.
     */
    public void restartWifiServices() {
        try {
            TransferConnection connection = TransferConnection.getInstance();
            if (connection != null) {
                connection.close();
            }
            TransferServer socketServer = TransferServer.getInstance();
            if (socketServer != null) {
                socketServer.stop();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
