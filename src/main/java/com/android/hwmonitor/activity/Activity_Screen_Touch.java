package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.hwmonitor.display.TouchTestView;

public class Activity_Screen_Touch extends Activity{

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// Missing extra defaults to 0; TouchTestView follows up to ten pointers, so it serves as the
		// multi-touch view for any other value too.
		int type = getIntent().getIntExtra("type", 0);
		if (type == 0) {
			setContentView(new TouchTestView(context));
		} else {
			setContentView(new TouchTestView(context));
		}

	}
}
