package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.hwmonitor.display.MultiTouchTestView;
import com.android.hwmonitor.display.TouchTestView;

public class Activity_Screen_Touch extends Activity{

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// Missing extra defaults to 0, giving the single-touch view; any other value gives the
		// multi-touch view.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			setContentView(new TouchTestView(context));
		} else {
			setContentView(new MultiTouchTestView(context));
		}

	}
}
