/*
 * Process-wide singleton that passes an integer status from any onChange caller to at most one
 * listener; setListener replaces an earlier listener, and the context argument is not kept.
 */
package com.talvirio.guard;

import android.content.Context;

public class CheckshotObserver {

	public interface CheckshotListener {
		public void onCheckshotListener(int status);
	}
	

	private static CheckshotObserver mInstance = null;
	private CheckshotListener mListener;
	
	
	private CheckshotObserver(Context ctx) {
	}
	
	public static synchronized CheckshotObserver getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new CheckshotObserver(ctx);
		}
		return mInstance;
	}
		
	public void setListener(CheckshotListener listener){
			mListener = listener;
	}

	public void removeListener(CheckshotListener listener){
		mListener = null;
	}
	
	
	/**
	 * The status is dropped when no listener is set.
	 */
	public void onChange(int status){
		if(mListener != null){
			mListener.onCheckshotListener(status);
		}
	}
	
}
