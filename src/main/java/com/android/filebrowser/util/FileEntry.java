/*
 * Plain holder for one file's name, size and modification time, with public fields and matching
 * getters and setters that do no checks or conversion.
 */
package com.android.filebrowser.util;

public class FileEntry {

	public String name;
	public long size;
	public long modifiedTime;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public long getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
}
