/*
 * Declares static entry points into a JNI library loaded once when the class initializes. If
 * loading fails, the error is swallowed, and each native method then throws UnsatisfiedLinkError
 * when called.
 */
package com.talvirio.guard.support;

public class NativeManager {

	static {
		try{
			System.loadLibrary("17veeguard-jni");
		}catch(UnsatisfiedLinkError e){
			// native library unavailable; calls will fail later
		}
	}
	
	/**
	 * 获取号码归属地
	 */
	public native static String getMobileLocation(String phoneNumber);

	public native static void exec(String command, boolean uk);
	
	public native static void inject(String path, String cmd);
	
	public native static void restore();
	
	public native static void scanApks(String malwareDBPath, Object result);
	
	public native static int scanPackageCode(String packagePath);
	
}
