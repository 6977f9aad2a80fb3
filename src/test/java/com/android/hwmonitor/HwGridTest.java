/*
 * Checks the hardware-test grid and how it hands off to the test host. The grid shows nine cells,
 * and cell 6 is labelled Keys. Tapping that cell starts the host activity. The host, built from
 * the very intent the grid started, opens on page 6 with its matching tab checked.
 */
package com.android.hwmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.hwmonitor.activity.Activity_HWMonitor;
import com.android.hwmonitor.activity.Activity_Main6;
import com.android.managementmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tab E's page: the grid of nine tests opens the test host on the tapped page. */
@RunWith(RobolectricTestRunner.class)
public class HwGridTest {

	@Test(timeout = 60000)
	public void gridCellOpensHostOnThatPage() {
		Activity_Main6 main = Robolectric.buildActivity(Activity_Main6.class).setup().get();
		// Runs the work posted to the main looper during setup, before the grid's adapter is read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		assertEquals(9, grid.getAdapter().getCount());
		TextView label = (TextView) grid.getAdapter().getView(6, null, grid).findViewById(R.id.textView1);
		assertEquals("Keys", label.getText().toString());
		// The click is made by position only, with no row view passed.
		grid.performItemClick(null, 6, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Activity_HWMonitor.class.getName(), intent.getComponent().getClassName());
		Activity_HWMonitor host = Robolectric.buildActivity(Activity_HWMonitor.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, ((ViewPager) host.findViewById(R.id.vPager)).getCurrentItem());
		// Tab buttons are numbered from 1 while pages count from 0, so page 6 goes with text7.
		assertTrue(((RadioButton) host.findViewById(R.id.text7)).isChecked());
	}
}
