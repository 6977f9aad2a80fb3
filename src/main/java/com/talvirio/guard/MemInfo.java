/*
 * Plain record of a process id, its package name and its Dalvik private-dirty memory figure.
 */
package com.talvirio.guard;

public class MemInfo {
	public int pid;
	public long dalvikPrivateDirty;
	public String packageName;
	
	public long getPrivateDirty() {
		return dalvikPrivateDirty;
	}
	public String getPackageName() {
		return packageName;
	}
	public int getPid() {
		return pid;
	}
}
