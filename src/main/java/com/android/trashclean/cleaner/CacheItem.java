/*
 * Plain holder for one app's cache entry. Each setter returns this so calls can be chained, as in
 * new CacheItem().setName(n).setCacheSize(s); no unit is fixed for cacheSize here.
 */
package com.android.trashclean.cleaner;

import android.graphics.drawable.Drawable;

/**
 * 一个应用的缓存：图标、名称、缓存大小、包名
 */
public class CacheItem
{
	public Drawable icon;
	public String name;
	public long cacheSize;
	public String packageName;
	
	public CacheItem setIcon(Drawable icon)
	{
		this.icon = icon;
		return this;
	}
	
	public CacheItem setName(String name)
	{
		this.name = name;
		return this;
	}
	
	public CacheItem setCacheSize(long cacheSize)
	{
		this.cacheSize = cacheSize;
		return this;
	}
	
	public CacheItem setPackageName(String packageName)
	{
		this.packageName = packageName;
		return this;
	}
}
