package com.talvirio.guard;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Host fix: Robolectric's own TabActivity shadow hands out a detached TabHost of its own instead of the
 * one in the activity's layout. This shadow implements nothing: the real TabActivity runs.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivityGroup {
}
