/*
 * Prints socket server lifecycle events to standard output: start, stop and the IP of each
 * accepted client.
 */
package com.b.net.callback;

public class ServerLogger{
    public void onServerStart() {
        System.out.println("socket server start");
    }
    public void onServerStop() {
        System.out.println("socket server stop");
    }
    public void onClientAccept(String ip) {
        System.out.println("client accept "+ip);
    }
}
