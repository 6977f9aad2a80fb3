/*
 * Lists storage volume paths by calling StorageManager's getVolumePaths through reflection. The
 * constructor looks the method up once and keeps it, and getVolumePaths then invokes it on the
 * stored manager.
 */
package com.android.filebrowser.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StorageVolumes {

	private Context context;
	private StorageManager storageManager;
	private Method volumePathsMethod;

	public StorageVolumes(Context context) {
		this.context = context;
		// With a null context nothing is looked up, and getVolumePaths later returns null.
		if (context != null) {
			storageManager = (StorageManager) context
					.getSystemService(Context.STORAGE_SERVICE);
			try {
				// getVolumePaths is hidden API, so it is looked up by reflection
				volumePathsMethod = storageManager.getClass()
						.getDeclaredMethod("getVolumePaths");
				Method[] methods = storageManager.getClass()
						.getDeclaredMethods();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	public String[] getVolumePaths() {
		String[] paths = null;
		try {
			// Any failure, including a method the constructor could not find, is printed and
			// leaves the result null, so callers must check for null.
			paths = (String[]) volumePathsMethod.invoke(storageManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paths;
	}

}
