package com.android.managementmaster;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host fix: under Robolectric 35 LocalActivityManager asks this authority about every child
 * activity and fails on a null system context; no child activity here is a sandbox activity.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
		// false keeps every child intent on the normal start path, which never reaches the null
		// system context.
		return false;
	}
}
