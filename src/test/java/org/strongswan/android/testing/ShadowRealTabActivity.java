/*
 * Robolectric shadow for TabActivity that replaces only getTabHost. It forwards the call through a
 * reflector to the framework's own method on the real activity. Everything else comes from
 * ShadowActivityGroup.
 */
package org.strongswan.android.testing;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets TabActivity's own getTabHost run, so that the layout's TabHost is the one set up.
 */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivityGroup {
	@RealObject
	private TabActivity realActivity;

	@Implementation
	protected TabHost getTabHost() {
		return reflector(TabActivityReflector.class, realActivity).getTabHost();
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		/**
		 * Direct makes the call reach TabActivity's own code instead of this shadow, which would
		 * otherwise call itself.
		 */
		@Direct
		TabHost getTabHost();
	}
}
