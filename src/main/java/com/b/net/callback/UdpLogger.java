/*
 * Writes UDP discovery events to Android's log at info level under the tag "UdpCallBack". Each
 * device event is shown as ip:name.
 */
package com.b.net.callback;

import android.util.Log;

import com.normerex.transfer.DeviceInfo;

public class UdpLogger {
    public void logInfo(String info){
        Log.i("UdpCallBack",info);
    }
    /**
     * The device must not be null, because its getters are called directly.
     */
    public void onUserFound(DeviceInfo device) {
        Log.i("UdpCallBack","Find user:"+device.getIp()+":"+device.getDeviceName());
    }
    public void onLoginRequest(DeviceInfo device) {
        Log.i("UdpCallBack","Login Request:"+device.getIp()+":"+device.getDeviceName());
    }
    public void onWaitLogin(DeviceInfo device){
        Log.i("UdpCallBack","Wait Login:"+device.getIp()+":"+device.getDeviceName());
    }
}
