/*
 * Sorts Android permission names into three levels. Five fixed names are split between a security
 * set and a privacy set, and every other name is normal. One instance is created lazily on the
 * first getInstance call.
 */
package com.talvirio.guard;

import java.util.HashSet;

/*
 *  权限管理类
 */

public class PermissionManager {
	
	//普通，安全，私密权限
	public static int NORMAL_PERMISSION = 0;
	public static int SECURITY_RELATED_PERMISSION = 1;
	public static int PRIVARY_RELATED_PERMISSION = 2;
	
	
	private static PermissionManager instance;
	private final HashSet<String> securePermSet;
	private final HashSet<String> privatePermSet;
	
	public static PermissionManager getInstance(){
		if(instance == null) 
			instance = new PermissionManager();
		return instance;
	}
	
	private PermissionManager(){
		securePermSet = new HashSet<String>();
		securePermSet.add("android.permission.CALL_PHONE");
		securePermSet.add("android.permission.SEND_SMS");
		securePermSet.add("android.permission.RECORD_AUDIO");
		
		privatePermSet = new HashSet<String>();
		privatePermSet.add("android.permission.READ_CONTACTS");
		privatePermSet.add("android.permission.READ_SMS");
	}
	
	//get type(0,1,2) by permissionName
	public int getPermissionType(String permName){
		// The security set is tested first, so a name placed in both sets would report as
		// security-related; unknown or null names report NORMAL_PERMISSION.
		if(securePermSet.contains(permName)) 
			return SECURITY_RELATED_PERMISSION;
		if(privatePermSet.contains(permName)) 
			return PRIVARY_RELATED_PERMISSION;
		return NORMAL_PERMISSION;
	}
}
