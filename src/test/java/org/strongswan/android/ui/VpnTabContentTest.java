/*
 * Tests how the VPN tab gets its content. On first run it fetches an index, an ad and a server
 * list from the content host, caches them in AccountConfig and shows them. Later runs show the
 * cache and then refresh it, fetching the ad again only when the ad version changes. Other tests
 * cover falling back to the next host, an empty or malformed list, the connect input checks and
 * remember-me. setUp serves a fresh copy of the stub content and resets the host index; tearDown
 * restores Constants.hosts, which one test replaces.
 */
package org.strongswan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.strongswan.android.testing.TestSupport.waitFor;
import static org.strongswan.android.testing.TestSupport.write;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvebex.vpn.R;
import com.obrevia.dialog.PopupConfirmDialog;
import com.obrevia.dialog.WaitDialog;
import com.sun.net.httpserver.HttpServer;

import contenthost.ContentHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.strongswan.android.app.Constants;
import org.strongswan.android.newui.AccountConfig;
import org.strongswan.android.newui.ServerInfoItem;
import org.strongswan.android.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VpnTabContentTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer host;
	private File content;
	private String[] hosts;
	private AccountConfig config;

	@Before
	public void setUp() throws Exception {
		content = tmp.newFolder("content");
		host = TestSupport.startHost(content);
		TestSupport.bindVpnStateService();
		hosts = Constants.hosts;
		// Each test starts fetching from the first host;
		// fetchMovesOnToTheNextHostWhenOneDoesNotAnswer moves the index.
		Constants.hostindex = 0;
		config = new AccountConfig(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		host.stop(0);
		Constants.hosts = hosts;
	}

	private String served(String name) throws Exception {
		return new String(Files.readAllBytes(new File(content, name).toPath()), "UTF-8");
	}

	/**
	 * With no cache the activity fetches on setup. Waiting until AccountConfig no longer reports a
	 * first run waits for that fetch to finish.
	 */
	private MainActivityNew firstRun() throws Exception {
		MainActivityNew activity = Robolectric.setupActivity(MainActivityNew.class);
		waitFor(() -> !config.isFirstRun());
		return activity;
	}

	private static Spinner spinner(MainActivityNew activity) {
		return (Spinner) activity.findViewById(R.id.btn_server_name);
	}

	private static String country(MainActivityNew activity, int position) {
		return ((ServerInfoItem) spinner(activity).getAdapter().getItem(position)).mCountry;
	}

	/**
	 * Asserts the latest dialog is a PopupConfirmDialog still showing and returns its message
	 * text.
	 */
	private static String confirmMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PopupConfirmDialog && dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.txvMsg)).getText().toString();
	}

	/**
	 * Seeds AccountConfig as an earlier run would have left it, with first run cleared so the
	 * activity starts from the cache.
	 */
	private void cache(String version, String ad, String list) {
		config.setFirstRun(false);
		config.setString("Version", version);
		config.setString("cnad", ad);
		config.setString("cnlist", list);
	}

	@Test
	public void firstRunFetchesCachesAndShowsTheContent() throws Exception {
		MainActivityNew activity = firstRun();
		// The first dialog shown is the wait dialog, which must be dismissed by the time the fetch
		// is done.
		Dialog wait = ShadowDialog.getShownDialogs().get(0);
		assertTrue(wait instanceof WaitDialog);
		assertEquals(activity.getString(R.string.waiting), ((TextView) wait.findViewById(R.id.txt_message)).getText().toString());
		assertFalse(wait.isShowing());
		assertEquals(served("enindex.txt"), config.getString("Version"));
		assertEquals(served("enad.html"), config.getString("cnad"));
		assertEquals(served("enlist.txt"), config.getString("cnlist"));
		// The stub list serves three entries, shown in file order.
		assertEquals(3, spinner(activity).getAdapter().getCount());
		assertEquals("United States", country(activity, 0));
		assertEquals("United Kingdom", country(activity, 1));
		assertEquals("United States West", country(activity, 2));
		assertEquals(served("enad.html"), shadowOf((WebView) activity.findViewById(R.id.ad)).getLastLoadData().data);
		assertEquals(View.GONE, activity.findViewById(R.id.txt_no_content).getVisibility());
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(update.isShowing());
		// The served index announces a newer version than the app's, so an update prompt is left
		// showing.
		assertEquals("Current version: 1.0, new version: 1.1. Update now?", shadowOf(update).getMessage().toString());
	}

	@Test
	public void fetchMovesOnToTheNextHostWhenOneDoesNotAnswer() throws Exception {
		// Nothing listens on PORT + 1, so the fetch fails there, moves to the real host and leaves
		// hostindex at 1.
		Constants.hosts = new String[] { "http://localhost:" + (TestSupport.PORT + 1) + "/", hosts[0] };
		MainActivityNew activity = firstRun();
		assertEquals(1, Constants.hostindex);
		assertEquals(3, spinner(activity).getAdapter().getCount());
	}

	@Test
	public void anEmptyServerListEndsTheApp() throws Exception {
		write(content, "enindex.txt", "1.0,1,1,x");
		write(content, "enlist.txt", "");
		MainActivityNew activity = firstRun();
		// An empty list brings up the confirm popup and shows txt_no_content; its left button ends
		// the app.
		assertEquals("The Server Information is nothing.", confirmMessage());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_no_content).getVisibility());

		ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void laterRunsShowTheCacheAndRefreshIt() throws Exception {
		cache("1.0,1,0,x", "<p>cached ad</p>", "us,Cached Land,localhost");
		// With the host down the activity can only show the cache, so the cached list and ad must
		// appear.
		host.stop(0);
		MainActivityNew offline = Robolectric.setupActivity(MainActivityNew.class);
		assertEquals("Cached Land", country(offline, 0));
		assertEquals("<p>cached ad</p>", shadowOf((WebView) offline.findViewById(R.id.ad)).getLastLoadData().data);

		// adVersion 0 became 1: the ad is fetched again along with the list
		host = ContentHost.start(content, TestSupport.PORT);
		MainActivityNew activity = Robolectric.setupActivity(MainActivityNew.class);
		waitFor(() -> spinner(activity).getAdapter().getCount() == 3);
		assertEquals(served("enad.html"), config.getString("cnad"));
		assertEquals(served("enindex.txt"), config.getString("Version"));

		// the same adVersion: only the list is fetched
		cache("1.0,1,1,x", "<p>cached ad</p>", "us,Cached Land,localhost");
		// Only the list changes. The cached ad stays, which shows that an unchanged ad version
		// skips the ad fetch.
		write(content, "enlist.txt", "uk,Changed Land,localhost\n");
		MainActivityNew second = Robolectric.setupActivity(MainActivityNew.class);
		waitFor(() -> "Changed Land".equals(country(second, 0)));
		assertEquals("<p>cached ad</p>", config.getString("cnad"));
	}

	@Test
	public void listLinesWithTheWrongNumberOfFieldsAreSkipped() throws Exception {
		// Of the four lines, "broken line" has one field and "uk,a,b,c" four, so both are skipped
		// and the second valid entry lands at position 1. The host is down, and create() alone
		// fills the spinner from the cache.
		cache(served("enindex.txt"), "", "us,United States,localhost\nbroken line\nuk,a,b,c\nuk,United Kingdom,vpn-uk.invalid");
		host.stop(0);
		MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).create().get();
		assertEquals(2, spinner(activity).getAdapter().getCount());
		assertEquals("United Kingdom", country(activity, 1));
	}

	@Test
	public void connectChecksTheServerUserNameAndPassword() throws Exception {
		write(content, "enindex.txt", "1.0,1,1,x");
		write(content, "enlist.txt", "");
		MainActivityNew activity = firstRun();
		// Here btnRight dismisses the empty-list popup without ending the app, so connect can be
		// tried with no server.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();
		activity.findViewById(R.id.btn_connect).performClick();
		assertEquals(activity.getString(R.string.connect_server_null), confirmMessage());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnRight).performClick();

		write(content, "enlist.txt", "us,United States,localhost\n");
		MainActivityNew second = Robolectric.setupActivity(MainActivityNew.class);
		waitFor(() -> spinner(second).getAdapter().getCount() == 1);
		// With a server present the checks go on in order: the user name first, then the password.
		second.findViewById(R.id.btn_connect).performClick();
		assertEquals(second.getString(R.string.connect_id_null), confirmMessage());
		((EditText) second.findViewById(R.id.edt_user_name)).setText("alice");
		second.findViewById(R.id.btn_connect).performClick();
		assertEquals(second.getString(R.string.connect_password_null), confirmMessage());
	}

	@Test
	public void rememberMeStoresAndClearsTheLogin() throws Exception {
		MainActivityNew activity = firstRun();
		((EditText) activity.findViewById(R.id.edt_user_name)).setText("alice");
		((EditText) activity.findViewById(R.id.edt_password)).setText("secret");
		spinner(activity).setSelection(1);
		// Remember-me is checked by default; after Back, the next activity must show the entered
		// login and the chosen server.
		assertTrue(((CheckBox) activity.findViewById(R.id.chk_remember)).isChecked());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		MainActivityNew second = Robolectric.setupActivity(MainActivityNew.class);
		assertEquals("alice", ((EditText) second.findViewById(R.id.edt_user_name)).getText().toString());
		assertEquals("secret", ((EditText) second.findViewById(R.id.edt_password)).getText().toString());
		assertEquals(1, spinner(second).getSelectedItemPosition());

		((CheckBox) second.findViewById(R.id.chk_remember)).setChecked(false);
		// Unchecking the box alone clears the stored user, password and server to empty strings,
		// with no Back needed.
		assertEquals("", config.getAccountId());
		assertEquals("", config.getAccountPassword());
		assertEquals("", config.getServerId());
		assertFalse(config.isAccountRemember());
	}
}
