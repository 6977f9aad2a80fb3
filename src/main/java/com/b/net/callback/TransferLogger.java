/*
 * Prints transfer-connection events to standard output: connection and login state, each file sent
 * or received, progress, cancellations and command replies. The methods keep no state and can be
 * called in any order. onLogin prints only the name and ignores pic.
 */
package com.b.net.callback;

public class TransferLogger {
    public void onConnected() {
        System.out.println("connect create");
    }
    public void onDisconnected() {
        System.out.println("on disconnect");
    }
    public void onLogin(String name, String pic) {
        System.out.println(name +" login");
    }
    public void onWaitLogin(){
        System.out.println("wait login confirm");
    }
    public void onSend(String name, long length){
        System.out.println("send:"+name+",len:"+length);
    }
    public void onRecv(String name, int fileListSize,int fileIndex,long totalSize) {
        // The value after "len:" is fileListSize, not totalSize.
        System.out.println("recv "+name+"?,len:"+fileListSize);
    }
    /**
     * The send flag picks the prefix: "have send" for outgoing progress and "recv pos:" for
     * incoming. The number is printed as passed in.
     */
    public void onProgress(long process,boolean send){
        if(send)
            System.out.println("have send "+process);
        else
            System.out.println("recv pos:"+process);
    }
    public void onCancelSend(String filename){
        System.out.println("cancel send file:"+filename);
    }
    public void onReturn(String command) {
        System.out.println("return:"+command);
    }
}
