/*
 * Holds one shared listener and passes each integer flag given to onChange on to it; with no
 * listener set, the flag is dropped.
 */
package com.talvirio.guard.util.appmgr.update;

import android.content.Context;

public class UpdateUndownbsever {

	private UndownListener mListener;
	private static UpdateUndownbsever mInstance = null; 
	
	private UpdateUndownbsever(Context context){}

	/**
	 * Synchronized so concurrent first calls create one instance; the context passed on later
	 * calls is ignored.
	 */
	public static synchronized
	UpdateUndownbsever getInstance(Context context) {
		if(mInstance == null){
			mInstance = new UpdateUndownbsever(context);
		}
		return mInstance;
	}

	public void setListener(UndownListener listener){
		// Replaces any earlier listener, since only one is held.
		mListener = listener;
	}

	public void removeListener(UndownListener listener){
		// Clears the current listener whatever argument is passed.
		mListener = null;
	}
	
	public interface UndownListener {
		public void onUndownListener(int flag);
	}
	
	public void onChange(int flag){
		if(mListener != null){
			mListener.onUndownListener(flag);
		}
	}
}
