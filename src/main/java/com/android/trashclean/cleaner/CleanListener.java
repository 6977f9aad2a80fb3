/*
 * Callbacks through which a cache scan reports per-item progress, completion and the cleaned
 * total.
 */
package com.android.trashclean.cleaner;

public interface CleanListener
{
	void onScanFinished();
	
	void onItemScanned(CacheItem item, int percent);
	
	void onCleanFinished(long cleanSize);
}
