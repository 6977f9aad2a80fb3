/*
 * Copies an application package file into a backup folder under DeviceInfo.appDataPath and checks
 * whether such a copy exists. backup and isBackup build the same path, BACKUP_PATH/name.apk, so a
 * name passed to backup is what isBackup looks for.
 */
package com.talvirio.guard.util.appmgr.update;

import com.android.managementmaster.util.DeviceInfo;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * @remark 用于备份应用安装包
 */
public class BackupUtil {
	public static String BACKUP_PATH = DeviceInfo.appDataPath+"/masterbackup";
	public static void backup(String path, String name) throws InterruptedException
	{
		File oldPath = new File(path);
		File newDir = new File(BACKUP_PATH);
		if(!newDir.exists())
		{
			// mkdir creates only the last path element, so appDataPath itself must already exist
			// for the folder to be made.
			newDir.mkdir();
		}
		File newPath = new File(BACKUP_PATH+"/"+name+".apk");
		copyFile(oldPath, newPath); 
	}
	public static void copyFile(File oldPath, File newPath) 
	{  
		if(oldPath.isFile())
		{
	        try {  
	            FileUtils.copyFile(oldPath, newPath);  
	        } catch (IOException e) {  
	            // Copy failures are only printed, so the caller gets no signal.
	            e.printStackTrace();  
	        }  
		}
		else
		{
	        try {  
	            FileUtils.copyFile(oldPath, newPath);  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
		}
	}  
	public static boolean isBackup(String name) throws InterruptedException
	{
		File file = new File(BACKUP_PATH+"/"+name+".apk");
		if(file.exists())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
