/*
 * Checks the game page screen, whose URL comes from the fox.url property. Without the property the
 * activity loads an https default. With the property set, it loads the local URL, and the first
 * child of the loading layout stays visible until the WebView client reports a finished page. Back
 * with history calls goBack once and leaves the screen open, while the header's left button
 * finishes it.
 */
package com.android.managementmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.managementmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The game page loads in the WebView behind a wait layout; back walks the history, header back closes. */
@RunWith(RobolectricTestRunner.class)
public class FoxTest {

	@Test
	public void loadsThePageHidesTheWaitLayoutAndGoesBack() {
		// Properties live for the whole JVM, so a value left by Start.loopback or another test
		// would otherwise hide the default.
		System.clearProperty("fox.url");
		WebView page = (WebView) Robolectric.buildActivity(Activity_Fox.class).setup().get().findViewById(R.id.webView);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://")); // the default page runs script: not in clear text
		// Set before the second activity is built, because the activity reads the property during
		// setup.
		System.setProperty("fox.url", "http://127.0.0.1:18080/fox/index.html");
		Activity_Fox activity = Robolectric.buildActivity(Activity_Fox.class).setup().get();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		ShadowWebView web = shadowOf(webView);
		assertEquals("http://127.0.0.1:18080/fox/index.html", web.getLastLoadedUrl());
		View waiting = ((ViewGroup) activity.findViewById(R.id.loading)).getChildAt(0);
		assertEquals(View.VISIBLE, waiting.getVisibility());

		// The client loads the link in this same WebView, so the last loaded URL follows the
		// click.
		web.getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1:18080/fox/game.html");
		assertEquals("http://127.0.0.1:18080/fox/game.html", web.getLastLoadedUrl());
		web.getWebViewClient().onPageFinished(webView, "http://127.0.0.1:18080/fox/game.html");
		assertEquals(View.GONE, waiting.getVisibility());

		// The shadow reports a history entry, so back goes to goBack instead of closing the
		// screen.
		web.setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.header_lbtn_img).performClick();
		assertTrue(activity.isFinishing());
	}
}
