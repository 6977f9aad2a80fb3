/*
 * Keeps one process-wide list of test titles and result messages, indexed the same way as
 * testNameIds. resetResults rebuilds the list with every entry marked not tested, and it must run
 * before setResult, which reads entries by index.
 */
package com.android.hwmonitor.display;

import android.content.Context;

import com.android.managementmaster.R;

import java.util.ArrayList;
import java.util.List;

public class TestResults {
	public static List<TestInfo> results = new ArrayList<TestInfo>();

	/**
	 * The order fixes the slot numbers callers pass: 15 entries, 0 to 14, where 10 is
	 * vibrator_test and 14 is sensor_test.
	 */
	public static int[] testNameIds = new int[] {R.string.communication_call,R.string.communication_bluetooth,R.string.communication_wifi,
			R.string.screen_bad,R.string.screen_mul,R.string.screen_blank,R.string.gps_test,R.string.audio_mic,
			R.string.audio_call,R.string.audio_speaker,R.string.vibrator_test,R.string.headset_test,
			R.string.keys_test,R.string.camera_test,R.string.sensor_test};
	
	public static void resetResults(Context context) {
		results.clear();
		for (int stringId : testNameIds) {
			TestInfo ti = new TestInfo();
			ti.setTitle(context.getResources().getString(stringId));
			ti.setMessage(context.getResources().getString(R.string.result_notest));
			results.add(ti);
		}
	}
	
	/**
	 * Result 1 maps to success, 0 to fail, and any other value to not tested. A position outside 0
	 * to 14, or any call before resetResults, throws IndexOutOfBoundsException.
	 */
	public static void setResult(Context context, int position, int result) {
		TestInfo ti = results.get(position);
		String message = context.getResources().getString(R.string.result_notest);
		switch (result) {
		case 0:
			message = context.getResources().getString(R.string.result_fail);
			break;
		case 1:
			message = context.getResources().getString(R.string.result_success);
			break;
		}
		ti.setMessage(message);
		// setMessage has already changed the shared object; set stores that same object back in
		// its slot.
		results.set(position, ti);
	}
	
}
