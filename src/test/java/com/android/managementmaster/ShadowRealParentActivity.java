package com.android.managementmaster;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric's Activity shadow answers getParent() from a field of its own that LocalActivityManager
 * never sets, so a child activity (a tab page) had no parent. As the platform does, the parent is the one the
 * activity was attached with.
 */
@Implements(Activity.class)
public class ShadowRealParentActivity extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		// mParent is the Activity field filled in when the activity is attached; it is null for a
		// top-level activity.
		return ReflectionHelpers.getField(activity, "mParent");
	}
}
