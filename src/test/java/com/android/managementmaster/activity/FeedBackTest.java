/*
 * Checks the feedback screen against a local HttpStandIn server that is started before each test
 * and stopped after it. The first test sends once without a contact and expects the error toast
 * with the screen still open. It then adds a contact and sends again, expecting the success toast,
 * finishing, and one POST whose query and body carry the package, channel, chosen topic, text and
 * contact. The second test checks that the copy button puts the number string on the clipboard and
 * shows a toast.
 */
package com.android.managementmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.android.managementmaster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.HttpStandIn;

/** Feedback goes to the statistics server (the HTTP stand-in); the contact is required. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	private HttpStandIn server;

	@Before
	public void startServer() throws Exception {
		server = new HttpStandIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test(timeout = 30000)
	public void sendsTheChosenTopicTextAndContactButNeedsAContact() throws Exception {
		Activity_FeedBack activity = Robolectric.buildActivity(Activity_FeedBack.class).setup().get();
		// Choosing the second question sets the topic that later appears as the first field of the
		// body.
		activity.findViewById(R.id.easygame_question2).performClick();
		((EditText) activity.findViewById(R.id.easygame_content)).setText("Slow scan");
		activity.findViewById(R.id.easygame_send).performClick();
		assertEquals(activity.getString(R.string.feedbackwrong2), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());

		((EditText) activity.findViewById(R.id.easygame_contact)).setText("me@example.org");
		activity.findViewById(R.id.easygame_send).performClick();
		assertEquals(activity.getString(R.string.sendsuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The request reaches the server asynchronously, so the test polls; the 30 s timeout ends
		// the test if nothing arrives.
		while (server.requests.isEmpty()) {
			Thread.sleep(20);
		}
		HttpStandIn.Request request = server.requests.get(0);
		assertEquals("POST", request.method);
		assertTrue(request.uri, request.uri.startsWith("/stat/feedback?packagename=com.android.managementmaster&channel=1001"));
		// The fields come in the order topic, text, contact, each followed by a semicolon,
		// including the last one.
		assertEquals("File browser;Slow scan;me@example.org;", request.body);
	}

	@Test
	public void copiesTheContactNumber() {
		Activity_FeedBack activity = Robolectric.buildActivity(Activity_FeedBack.class).setup().get();
		activity.findViewById(R.id.easygame_copynumber).performClick();
		ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(activity.getString(R.string.feedback_num), clip.getText().toString());
		assertEquals(activity.getString(R.string.copyok), ShadowToast.getTextOfLatestToast());
	}
}
