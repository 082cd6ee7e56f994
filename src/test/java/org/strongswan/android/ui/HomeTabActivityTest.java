/*
 * Tests the tabbed home screen under Robolectric: the title, the three tabs and what they open,
 * the popup and options menu pages, and the share button and Back key. Each test builds the
 * activity through start(), which first registers a VpnStateService for binding. The class runs
 * with ShadowRealTabActivity as a shadow. A tab is checked through the Intent held by its TabSpec,
 * which tab() reads back by tag.
 */
package org.strongswan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvebex.vpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.strongswan.android.app.App;
import org.strongswan.android.app.Constants;
import org.strongswan.android.newui.AboutActivity;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.newui.WebViewActivity;
import org.strongswan.android.testing.ShadowRealTabActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRealTabActivity.class)
public class HomeTabActivityTest {

	/**
	 * The application Robolectric creates for each test; its resources give the expected strings,
	 * and its shadow records started activities in order.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The service is registered before setupActivity, because setupActivity runs the activity from
	 * create through resume, and a bindService call for VpnStateService made during that setup
	 * then gets this service's binder.
	 */
	private HomeTabActivity start() {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
				Robolectric.setupService(VpnStateService.class).onBind(null));
		return Robolectric.setupActivity(HomeTabActivity.class);
	}

	@Test
	public void startsWithTitleAndTabs() {
		// Checked before any activity exists, so App.instance must already refer to the
		// Robolectric application once the application alone has been created.
		assertSame(app, App.instance);
		HomeTabActivity activity = start();

		assertEquals("VPN", ((TextView) activity.findViewById(R.id.actionbar_title_text)).getText().toString());
		TabHost tabHost = activity.getTabHost();
		// The first entry of the hosts array; each tab's address is this host plus a page name,
		// e.g. host + "enacc.html" for Account.
		String host = app.getResources().getStringArray(R.array.hosts)[0];
		assertEquals(MainActivityNew.class.getName(), tab(tabHost, "VPN").getComponent().getClassName());
		Intent account = tab(tabHost, "Account");
		assertEquals(WebViewActivity.class.getName(), account.getComponent().getClassName());
		assertEquals(host + "enacc.html", account.getStringExtra("url"));
		assertEquals(host + "eninfo.html", tab(tabHost, "News").getStringExtra("url"));
	}

	@Test
	public void theMoreButtonAndTheOptionsMenuOpenThePages() {
		HomeTabActivity activity = start();
		activity.findViewById(R.id.action_button_3).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Here the host prefix comes from Constants.hosts at the current Constants.hostindex, the
		// entry these menu pages are built from.
		String host = Constants.hosts[Constants.hostindex];
		int[] pages = { R.id.faq, R.id.tutorial, R.id.contactus };
		String[] urls = { host + "faqen.html", host + "tutorial.html", host + "contact.html" };
		// pages[i] and urls[i] pair up by index. Each click goes straight to the popup's item
		// listener, and getNextStartedActivity takes started intents in order, so each check sees
		// only the intent its own click started.
		for (int i = 0; i < pages.length; i++) {
			shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(pages[i]));
			Intent page = shadowOf(app).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(urls[i], page.getStringExtra("url"));
		}
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.about));
		assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// RoboMenu stands in for the menu Android would pass in. It must hold 4 items, and
		// choosing tutorial there must return true and open the same page as the popup's tutorial
		// item, urls[1].
		Menu options = new RoboMenu(activity);
		activity.onCreateOptionsMenu(options);
		assertEquals(4, options.size());
		assertTrue(activity.onOptionsItemSelected(options.findItem(R.id.tutorial)));
		assertEquals(urls[1], shadowOf(app).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void shareOffersTheTextAndBackEndsTheApp() {
		HomeTabActivity activity = start();
		activity.findViewById(R.id.action_button_1).performClick();
		// The share intent arrives wrapped in an ACTION_CHOOSER intent, so the ACTION_SEND intent
		// is read from the chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.menu_share), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(app.getString(R.string.subject_share), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.content_share), share.getStringExtra(Intent.EXTRA_TEXT));

		// Back on the home screen must end the app outright: the activity finishes and
		// ShadowProcess records this process as killed.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private static Intent tab(TabHost tabHost, String tag) {
		return shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
	}
}
