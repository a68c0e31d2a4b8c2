package com.velvobex;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field of its own that only tests set,
 * so an activity that an ActivityGroup starts through LocalActivityManager would have no parent.
 * This gives the platform's answer, the activity it was attached to. (finish() stays
 * Robolectric's: it marks the child finishing and does not pass on to the group.)
 */
@Implements(Activity.class)
public class ShadowGroupChildActivity extends ShadowActivity {
	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
