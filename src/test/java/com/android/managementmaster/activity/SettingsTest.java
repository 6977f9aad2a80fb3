/*
 * Drives the three lists of the settings screen through item clicks. The first list edits the user
 * name and picture in a dialog and stores them in Prefs. The second list opens, in order, a
 * dialog, the about dialog, the QR share screen, a chooser carrying the share text, and the
 * feedback screen. The third list toasts the data folder path and switches the desktop window
 * preference, which stops or starts the floating service.
 */
package com.android.managementmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.Prefs;
import com.android.radialmenu.FloatingService;
import com.talvirio.guard.CheckBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's three lists: user name and picture, the app items, the folder and the desktop window. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * JUnit creates a new instance for each test, so each test gets its own freshly set-up
	 * activity.
	 */
	private final Activity_Settings activity = Robolectric.buildActivity(Activity_Settings.class).setup().get();

	/**
	 * Builds the row for the position and clicks it through the ListView, which calls the screen's
	 * item listener. The row is then built again, so the caller sees state the click changed, such
	 * as a checkbox.
	 */
	private View click(int list, int position) {
		ListView lv = (ListView) activity.findViewById(list);
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, position);
		return lv.getAdapter().getView(position, null, lv);
	}

	/**
	 * Consumes the next recorded intent, so calls must follow the clicks in the same order.
	 */
	private String startedClass() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void userNameAndPictureAreSavedForFileTransfer() {
		click(R.id.filetransfer_settings_lv1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editText1)).setText("Alice");
		GridView heads = (GridView) dialog.findViewById(R.id.gridView1);
		// Position 2 is the third picture and is stored as header "3": the saved value counts from
		// 1, while positions count from 0.
		heads.performItemClick(null, 2, 2);
		dialog.findViewById(R.id.button1).performClick();
		assertEquals("Alice", Prefs.getString(activity, "name", "visitor"));
		assertEquals("3", Prefs.getString(activity, "header", "1"));
		// A freshly built first row must show the new name, so the list reflects the saved value.
		View row = ((ListView) activity.findViewById(R.id.filetransfer_settings_lv1)).getAdapter().getView(0, null, null);
		assertEquals("Alice", ((TextView) row.findViewById(R.id.filetransfer_settings_bigtv)).getText().toString());
	}

	@Test
	public void appItemsOpenTheirScreens() {
		click(R.id.filetransfer_settings_lv2, 0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		click(R.id.filetransfer_settings_lv2, 1);
		assertEquals(activity.getString(R.string.about_message),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textView2)).getText().toString());
		click(R.id.filetransfer_settings_lv2, 2);
		assertEquals(Activity_2DCodeShare.class.getName(), startedClass());
		click(R.id.filetransfer_settings_lv2, 3);
		// The share item starts a chooser, and the intent to share travels inside it as
		// EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT));
		click(R.id.filetransfer_settings_lv2, 4);
		assertEquals(Activity_FeedBack.class.getName(), startedClass());
	}

	@Test
	public void folderIsShownAndTheDesktopWindowSwitchesTheFloatingLogo() {
		click(R.id.filetransfer_settings_lv5, 0);
		assertEquals(DeviceInfo.appDataPath, ShadowToast.getTextOfLatestToast());
		// Two clicks make a round trip: off with the service stopped, then on with it started
		// again. Each check reads the row rebuilt after its click.
		View row = click(R.id.filetransfer_settings_lv5, 1);
		assertFalse(Prefs.getBoolean(activity, "isShowDesk", true));
		assertFalse(((CheckBoxView) row.findViewById(R.id.item_check)).isChecked());
		assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
		row = click(R.id.filetransfer_settings_lv5, 1);
		assertTrue(((CheckBoxView) row.findViewById(R.id.item_check)).isChecked());
		assertEquals(FloatingService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
	}
}
