package com.android.managementmaster;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Host fix: Robolectric's Settings.System keeps location_providers_allowed as a setting of its own, while the
 * platform reads it from Settings.Secure (it moved there), which follows the location providers.
 */
@Implements(Settings.System.class)
public class ShadowLocationSettingsSystem extends ShadowSettings.ShadowSystem {

	@Implementation
	protected static String getStringForUser(ContentResolver resolver, String name, int user) {
		// Only this key is redirected; every other name is read from the usual System store.
		if (Settings.Secure.LOCATION_PROVIDERS_ALLOWED.equals(name)) {
			// A value set in or removed from Settings.Secure is therefore what System readers see.
			return Settings.Secure.getStringForUser(resolver, name, user);
		}
		return ShadowSettings.ShadowSystem.getStringForUser(resolver, name, user);
	}
}
