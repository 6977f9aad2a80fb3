package com.talvirio.guard;

import android.content.Context;

/**
 * One shared instance holding at most one listener. setListener replaces any earlier listener.
 */
public class CheckshotObserver {

	public interface CheckshotListener {
		public void onCheckshotListener(int status);
	}
	

	private static CheckshotObserver mInstance = null;
	private CheckshotListener mListeners;
	
	
	private CheckshotObserver(Context ctx) {
	}
	
	public static synchronized CheckshotObserver getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new CheckshotObserver(ctx);
		}
		return mInstance;
	}
		
	public void setListener(CheckshotListener listener){
			mListeners = listener;
	}

	public void removeListener(CheckshotListener listener){
		// Clears whatever listener is set, whatever the argument.
		mListeners = null;
	}
	
	
	public void onChange(int status){
		if(mListeners != null){
			mListeners.onCheckshotListener(status);
		}
	}
	
}
