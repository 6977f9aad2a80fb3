/*
 * On each alarm broadcast, keeps the given context and calls send on a new AlarmStatTask built
 * with it.
 */
package com.quatenex.stat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlermReceiver extends BroadcastReceiver {
	
	private Context context = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		new AlarmStatTask(this.context).send();
	}

	
}
