/*
 * Holds one app's icon, label, cache size in bytes and package name; each setter returns this, so
 * the values can be chained onto a new object.
 */
package com.talvirio.guard;

import android.graphics.drawable.Drawable;

/**
 * 一个应用的缓存信息
 */
public class AppCacheInfo {
	public Drawable mIcon;
	public String mName;
	/** 缓存大小(字节) */
	public long mSize;
	public String mPackageName;

	public AppCacheInfo setIcon(Drawable icon) {
		mIcon = icon;
		return this;
	}

	public AppCacheInfo setName(String name) {
		mName = name;
		return this;
	}

	public AppCacheInfo setSize(long size) {
		mSize = size;
		return this;
	}

	public AppCacheInfo setPackageName(String packageName) {
		mPackageName = packageName;
		return this;
	}

	public String getPackageName() {
		return mPackageName;
	}
}
