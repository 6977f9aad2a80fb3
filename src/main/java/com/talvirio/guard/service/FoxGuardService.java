/*
 * Client-side wrappers for remote calls: each public method packs its arguments into an Object
 * array and passes it, with a method name, to the shared XMPPTransportSE, then casts the returned
 * Object to the expected type. One instance is kept in a static field. getFoxGuardService rebuilds
 * it when none exists or the transport reports it is disconnected. The constructor replaces the
 * static transport, so every wrapper goes through the newest connection. A reply of the wrong type
 * shows up as a ClassCastException at the cast.
 */
package com.talvirio.guard.service;

import com.talvirio.guard.bean.v1_5.AppsUpdateInfo;
import com.talvirio.guard.xmpp.XMPPTransportSE;

import java.util.List;

public class FoxGuardService {
	
	public final static String SERVER_ADDRESS = "rpc.example";
	
	public static final String VER = "v1_5";
	
	private static volatile FoxGuardService foxGuardService;
	
	/**
	 * Shared by all calls and reassigned each time the constructor runs, so a rebuild replaces
	 * rather than reconnects the old transport.
	 */
	private static XMPPTransportSE transport;
	
	/**
	 * 查询关键词过滤
	 */
	@SuppressWarnings("unchecked")
	public List<String> getFilterKeyWords(){
		return (List<String>)transport.call("getFilterKeyWords", null);
	}

	/**
	 * 获取流量校准校验码
	 */
	public String getFlowCalibrationCheckCode(String fileTransId,String phoneNum){
		Object[] parameters = new Object[]{fileTransId,phoneNum};
		return (String)transport.call("getFlowCalibrationCheckCode", parameters);
	}
	
	/**
	 * 添加关键词
	 */
	public int addUserFilterKeyWord(String keyword){
		Object[] parameters = new Object[]{keyword};
		// The reply is unboxed to int, so a null reply throws NullPointerException here, unlike
		// the methods that return Integer.
		return (Integer)transport.call("addUserFilterKeyWord", parameters);
	}
	
	/**
	 * 获取白名单
	 */
	@SuppressWarnings("unchecked")
	public List<String> getWhiteList(){
		return (List<String>)transport.call("getWhiteList", null);
	}
	
	public Integer getVersionCode(int i){
		Object[] parameters = new Object[]{i};
		return (Integer)transport.call("getVersionCode", parameters);
	}
	
	/**
	 * 添加activity
	 */
	public Integer addActivity(String activity){
		Object[] parameters = new Object[]{activity};
		return (Integer)transport.call("addActivity", parameters);
	}
	
	@SuppressWarnings("unchecked")
	public List<AppsUpdateInfo> checkUpdate(List<AppsUpdateInfo> appsUpdateInfos) {
		// VER is sent as the second argument after the list of update records.
		Object[] parameters = new Object[] { appsUpdateInfos, VER};
		return (List<AppsUpdateInfo>)transport.call("checkUpdate", parameters);
	}

    private FoxGuardService() throws Exception{
        try{
            transport = new XMPPTransportSE();
        }catch(Exception e){
            // Wraps any transport setup failure in a checked Exception, which getFoxGuardService
            // passes on to its callers.
            throw new Exception(e);
        }
    }

    public static FoxGuardService getFoxGuardService() throws Exception{
        // Double-checked: the outer test skips the lock when a connected instance exists, and the
        // inner test under the class lock stops two threads from both rebuilding. The null test
        // comes first, so transport is not read before the first construction sets it.
        if(foxGuardService == null || !transport.isConnected()){
            synchronized(FoxGuardService.class){
                if(foxGuardService == null || !transport.isConnected()){
                    foxGuardService = new FoxGuardService();
                }
            }
        }
        return foxGuardService;
    }
	
}
