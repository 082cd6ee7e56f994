package org.strongswan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvebex.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.strongswan.android.app.App;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.newui.WebViewActivity;
import org.strongswan.android.testing.ShadowRealTabActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealTabActivity.class)
public class HomeTabActivityTest {

	@Test
	public void startsWithTitleAndTabs() {
		Application app = RuntimeEnvironment.getApplication();
		assertSame(app, App.instance);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
				Robolectric.setupService(VpnStateService.class).onBind(null));

		HomeTabActivity activity = Robolectric.setupActivity(HomeTabActivity.class);

		assertEquals("VPN", ((TextView) activity.findViewById(R.id.actionbar_title_text)).getText().toString());
		TabHost tabHost = activity.getTabHost();
		String host = app.getResources().getStringArray(R.array.hosts)[0];
		assertEquals(MainActivityNew.class.getName(), tab(tabHost, "VPN").getComponent().getClassName());
		Intent account = tab(tabHost, "Account");
		assertEquals(WebViewActivity.class.getName(), account.getComponent().getClassName());
		assertEquals(host + "enacc.html", account.getStringExtra("url"));
		assertEquals(host + "eninfo.html", tab(tabHost, "News").getStringExtra("url"));
	}

	private static Intent tab(TabHost tabHost, String tag) {
		return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
	}
}
