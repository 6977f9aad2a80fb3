package com.talvirio.guard;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: Robolectric's own TabHost shadow keeps tabs in a list instead of building them, so the
 * APK-files page (ApksManagerMain) could not add its tab views. These shadows implement nothing: the
 * real TabHost and TabSpec run.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {

	/**
	 * This nested empty shadow lets the real TabSpec code run alongside the real TabHost.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
