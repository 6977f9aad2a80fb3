/*
 * Exercises two dialog widgets on a bare Robolectric activity. ConfirmDialog is shown, its title
 * and message are read back through ids looked up by name, and its two buttons are pressed.
 * EditDialog is shown with a starting text, and its input is read before and after the field is
 * edited.
 */
package com.android.filetransfer.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Ids are resolved by name in the app's package, so the tests don't rely on the R class;
	 * getIdentifier gives 0 for an unknown name.
	 */
	private static View view(Dialog dialog, String name) {
		return dialog.findViewById(dialog.getContext().getResources()
				.getIdentifier(name, "id", "com.android.managementmaster"));
	}

	@Test
	public void confirmDialogCallsBackWithResourceTextsAndDismissesOnCancel() {
		// A one-element array, because the anonymous listener can only capture an effectively
		// final local but still needs to record the press.
		final boolean[] pressed = {false};
		ConfirmDialog confirm = new ConfirmDialog(activity);
		confirm.setTitle("ok");
		confirm.setMessageText("Delete it?");
		confirm.setPositiveListener(new View.OnClickListener() {
			public void onClick(View v) {
				pressed[0] = true;
			}
		});
		confirm.show();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The title passed in was "ok", but the shown label must read "OK".
		assertEquals("OK", ((TextView) view(dialog, "textView1")).getText().toString());
		assertEquals("Delete it?", ((TextView) view(dialog, "textView2")).getText().toString());
		view(dialog, "button1").performClick();
		assertTrue(pressed[0]);
		view(dialog, "button2").performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void editDialogReturnsTheEditedText() {
		EditDialog edit = new EditDialog(activity, "old.txt");
		edit.show();
		EditText input = (EditText) view(ShadowDialog.getLatestDialog(), "editText1");
		assertEquals("old.txt", edit.getInput());
		input.setText("new.txt");
		assertEquals("new.txt", edit.getInput());
	}
}
