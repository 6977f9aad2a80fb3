/*
 * Shows a static screen built from its layout under a header bar. When the header reports a click
 * with code 3, the activity closes. Other header codes have no effect here.
 */
package com.android.managementmaster.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.managementmaster.R;
import com.android.managementmaster.weight.HeaderView;

public class Activity_2DCodeShare extends Activity
		implements
			HeaderView.HeaderClickListener {
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managementmaster_activity_2dcodeshare);
		this.mContext = this;
		final HeaderView header = (HeaderView) findViewById(R.id.header);
		header.setOnHeaderClickListener(this);

	}

	@Override
	public void OnHeaderClick(View v, int which) {
		switch (which) {
			case 3 :
				this.finish();
				break;
		}
	}

}
