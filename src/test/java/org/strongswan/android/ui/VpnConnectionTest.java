/*
 * Tests the VPN tab of MainActivityNew through a connect cycle, with a local content host and the
 * stub CharonVpnService. setUp serves a copy of the stub content, caches a two-entry server list
 * and binds VpnStateService. Each test drives the UI, answers the VPN consent screen and hands the
 * started service intents over by hand. It then waits on the service state, which the stub sets
 * from its own thread after a name lookup. A listener added in start() records the status text at
 * each state change, so a test can check states that passed by.
 */
package org.strongswan.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.strongswan.android.testing.TestSupport.deliverStartedServices;
import static org.strongswan.android.testing.TestSupport.idle;
import static org.strongswan.android.testing.TestSupport.waitFor;
import static org.strongswan.android.testing.TestSupport.write;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvebex.vpn.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.State;
import org.strongswan.android.logic.imc.ImcState;
import org.strongswan.android.newui.AccountConfig;
import org.strongswan.android.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectionTest {
	/**
	 * Gives each test its own content folder, removed afterwards, so files a test writes do not
	 * carry over to the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer host;
	private VpnStateService service;
	private MainActivityNew activity;
	/**
	 * Status text seen at each stateChanged call, in order; only changes after start() returns are
	 * recorded.
	 */
	private final List<String> statuses = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		File content = tmp.newFolder("content");
		host = TestSupport.startHost(content);
		// The served index differs from the cached Version below only in its third field, the ad
		// version going by VpnTabContentTest, so every start() refreshes the ad from the host,
		// which start() waits for.
		write(content, "enindex.txt", "1.0,1,1,x");
		AccountConfig config = new AccountConfig(app);
		config.setFirstRun(false);
		config.setString("Version", "1.0,1,0,x");
		// One server per line as code,name,gateway. Entry 0's gateway, localhost, resolves, so the
		// stub reports CONNECTED. Entry 1 uses the reserved .invalid domain, which never resolves,
		// so the stub reports LOOKUP_FAILED.
		config.setString("cnlist", "us,United States,localhost\nuk,United Kingdom,vpn-uk.invalid");
		service = TestSupport.bindVpnStateService();
	}

	@After
	public void tearDown() {
		// Stops the HTTP server at once (delay 0), freeing the port for the next test's server.
		host.stop(0);
	}

	/** Starts the VPN tab and waits until its refresh from the content host has run. */
	private MainActivityNew start(Intent intent) throws Exception {
		// setup() runs create through resume. A null intent opens the tab normally; a
		// START_PROFILE intent from startProfile makes it start a stored profile.
		activity = Robolectric.buildActivity(MainActivityNew.class, intent).setup().get();
		final WebView ad = (WebView) activity.findViewById(R.id.ad);
		// The ad text appears only after the refresh from the host has run. The listener is added
		// after this wait, so statuses holds only changes the test itself causes.
		waitFor(() -> shadowOf(ad).getLastLoadData().data.contains("try our VPN"));
		service.registerListener(new VpnStateService.VpnStateListener() {
			@Override
			public void stateChanged() {
				statuses.add(text(R.id.txt_status));
			}
		});
		return activity;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the exact text txt_status shows for a state, by filling R.string.status with that
	 * state's name string.
	 */
	private String status(int state) {
		return activity.getString(R.string.status, activity.getString(state));
	}

	/**
	 * Selects a spinner position, fills the login and clicks connect. Consent is then answered and
	 * each started CharonVpnService intent is delivered. The result comes later from the stub's
	 * lookup thread, so callers must waitFor the state they expect.
	 */
	private void connect(int server) throws Exception {
		((Spinner) activity.findViewById(R.id.btn_server_name)).setSelection(server);
		((EditText) activity.findViewById(R.id.edt_user_name)).setText("alice");
		((EditText) activity.findViewById(R.id.edt_password)).setText("secret");
		activity.findViewById(R.id.btn_connect).performClick();
		TestSupport.consentToVpn(activity);
		deliverStartedServices();
	}

	/**
	 * Expects the latest dialog to be the confirm popup. It checks that popup's message and then
	 * presses its left button.
	 */
	private static void clickConfirm(String message) {
		assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txvMsg)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnLeft).performClick();
	}

	@Test
	public void connectShowsTheStateAsTheServiceReportsIt() throws Exception {
		start(null);
		connect(0);

		// MainActivityNew.profile is static and holds the chosen list entry: name from the second
		// field, gateway from the third.
		assertEquals("United States", MainActivityNew.profile.getName());
		assertEquals("localhost", MainActivityNew.profile.getGateway());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_main).getVisibility());
		assertEquals("Line: United States", text(R.id.txt_location_addr));
		// Right after connecting the timer reads zero; the last line of this test waits for
		// 00:00:01, which shows the timer ticks once connected.
		assertEquals("Time: 00:00:00", text(R.id.txt_time));
		waitFor(() -> service.getState() == State.CONNECTED);
		// The first recorded status is connecting, from the startConnection call the stub makes
		// before its lookup thread reports.
		assertEquals(status(R.string.connecting), statuses.get(0));
		assertEquals(status(R.string.state_connected), text(R.id.txt_status));
		assertEquals(R.drawable.state_connect,
				shadowOf(((ImageView) activity.findViewById(R.id.img_status)).getBackground()).getCreatedFromResId());
		assertEquals(activity.getString(R.string.cancel_connection), text(R.id.btn_disconnect));
		waitFor(() -> text(R.id.txt_time).equals("Time: 00:00:01"));
	}

	@Test
	public void errorsShowTheirMessageAndGoBack() throws Exception {
		start(null);
		connect(1);
		// Entry 1's gateway cannot be resolved, so the stub's thread sets LOOKUP_FAILED.
		waitFor(() -> service.getErrorState() == ErrorState.LOOKUP_FAILED);
		String lookupFailed = activity.getString(R.string.error_lookup_failed);
		assertEquals(lookupFailed, text(R.id.txt_status));
		// Confirming the error returns to login and leaves the service DISCONNECTING. No service
		// intents are delivered afterwards, so the state stays there.
		clickConfirm(lookupFailed);
		idle();
		assertEquals(State.DISCONNECTING, service.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_login).getVisibility());

		// Each row pairs an ErrorState, as its ordinal, with the string txt_status must show; the
		// loop maps the ordinal back through ErrorState.values().
		int[][] errors = {
			{ ErrorState.AUTH_FAILED.ordinal(), R.string.error_auth_failed },
			{ ErrorState.PEER_AUTH_FAILED.ordinal(), R.string.error_peer_auth_failed },
			{ ErrorState.UNREACHABLE.ordinal(), R.string.error_unreachable },
			{ ErrorState.GENERIC_ERROR.ordinal(), R.string.error_generic },
		};
		for (int[] error : errors) {
			service.setError(ErrorState.values()[error[0]]);
			idle();
			assertEquals(activity.getString(error[1]), text(R.id.txt_status));
		}
		// With AUTH_FAILED and an IMC state of BLOCK, the status shows the assessment failure and
		// not the auth failure.
		service.setError(ErrorState.AUTH_FAILED);
		service.setImcState(ImcState.BLOCK);
		idle();
		assertEquals(activity.getString(R.string.error_assessment_failed), text(R.id.txt_status));
	}

	@Test
	public void disconnectAsksFirstUnlessTheButtonReadsBack() throws Exception {
		start(null);
		connect(0);
		waitFor(() -> service.getState() == State.CONNECTED);

		// While connected, Disconnect first asks cancel_connection_query. The intent delivered
		// after confirming carries no profile id, so the stub sets DISABLED and the button reads
		// back.
		activity.findViewById(R.id.btn_disconnect).performClick();
		clickConfirm(activity.getString(R.string.cancel_connection_query));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_login).getVisibility());
		deliverStartedServices();
		assertEquals(State.DISABLED, service.getState());
		assertEquals(status(R.string.state_disconnected), text(R.id.txt_status));
		assertEquals(activity.getString(R.string.back), text(R.id.btn_disconnect));

		// the Back key on the status view does what the button does: it reads back, so back at once
		connect(0);
		// Setting DISABLED directly makes the button read back. With it, Back goes to login with
		// no question, and the service moves to DISCONNECTING.
		service.setState(State.DISABLED);
		idle();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_login).getVisibility());
		assertEquals(State.DISCONNECTING, service.getState());

		// On the login view, Back asks close_app_question; confirming finishes the activity and
		// kills the process.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		clickConfirm(activity.getString(R.string.close_app_question));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Opening the data source once creates the database and its table. The row is then inserted
	 * with plain SQLite, which lets the password be null. The returned row id is the profile id
	 * the stub loads.
	 */
	private long storeProfile(String password) {
		new VpnProfileDataSource(app).open().close();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(VpnProfileDataSource.DATABASE_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put(VpnProfileDataSource.KEY_NAME, "Stored");
		values.put(VpnProfileDataSource.KEY_GATEWAY, "localhost");
		values.put(VpnProfileDataSource.KEY_VPN_TYPE, "IKEV2_EAP");
		values.put(VpnProfileDataSource.KEY_USERNAME, "bob");
		values.put(VpnProfileDataSource.KEY_PASSWORD, password);
		long id = db.insert(VpnProfileDataSource.TABLE_VPNPROFILE, null, values);
		db.close();
		return id;
	}

	/**
	 * The intent asking the activity to start a stored profile, with its id as an extra.
	 */
	private static Intent startProfile(long id) {
		return new Intent(MainActivityNew.START_PROFILE).putExtra(MainActivityNew.EXTRA_VPN_PROFILE_ID, id);
	}

	@Test
	public void aStoredProfileStartsWithItsPasswordOrAsksForIt() throws Exception {
		// With a stored password the profile starts with no login dialog, so only consent needs
		// answering.
		long withPassword = storeProfile("pw");
		start(startProfile(withPassword));
		TestSupport.consentToVpn(activity);
		deliverStartedServices();
		waitFor(() -> service.getState() == State.CONNECTED);
		assertEquals("Stored", service.getProfile().getName());
		assertEquals("pw", service.getProfile().getPassword());

		// connected: the same profile asks whether to reconnect
		activity.onNewIntent(startProfile(withPassword));
		idle();
		// The prompt is a platform AlertDialog, so its title and positive button are read through
		// ShadowAlertDialog.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.vpn_connected, "Stored"), shadowOf(confirm).getTitle().toString());
		assertEquals(activity.getString(R.string.reconnect), confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		long withoutPassword = storeProfile(null);
		// DISABLED is set first so that starting the second profile does not hit the
		// connected-profile prompt.
		service.setState(State.DISABLED);
		idle();
		activity.onNewIntent(startProfile(withoutPassword));
		idle();
		// A profile with no password opens LoginDialog under the tag "Dialog", with the stored
		// user name filled in; the typed password reaches the stub through the start intent's
		// extras.
		DialogFragment login = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Dialog");
		assertTrue(login instanceof MainActivityNew.LoginDialog);
		AlertDialog dialog = (AlertDialog) login.getDialog();
		assertEquals("bob", ((EditText) dialog.findViewById(R.id.username)).getText().toString());
		((EditText) dialog.findViewById(R.id.password)).setText("typed");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		TestSupport.consentToVpn(activity);
		deliverStartedServices();
		// The password check tells the new session apart from the one before it, which also
		// reached CONNECTED.
		waitFor(() -> service.getState() == State.CONNECTED && "typed".equals(service.getProfile().getPassword()));
		assertEquals(withoutPassword, service.getProfile().getId());

		// Only two rows are inserted, so id 99 matches no profile and a toast is shown.
		activity.onNewIntent(startProfile(99));
		assertEquals(activity.getString(R.string.profile_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theLogShowsWhatTheDaemonWrote() throws Exception {
		start(null);
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		MenuItem showLogItem = menu.findItem(R.id.menu_show_log);
		assertEquals(activity.getString(R.string.log_title), showLogItem.getTitle().toString());
		assertTrue(activity.onOptionsItemSelected(showLogItem));
		Intent showLog = shadowOf(activity).getNextStartedActivity();
		assertEquals(LogActivity.class.getName(), showLog.getComponent().getClassName());
		// Built before connecting, the log activity shows empty_log.
		LogActivity empty = Robolectric.buildActivity(LogActivity.class, showLog).setup().get();
		assertEquals(activity.getString(R.string.empty_log), ((TextView) empty.findViewById(R.id.log_view)).getText().toString());

		connect(0);
		waitFor(() -> service.getState() == State.CONNECTED);
		// A fresh LogActivity reads the log file again, now holding the lines the stub appended
		// while connecting; no toast may have been shown along the way.
		LogActivity log = Robolectric.buildActivity(LogActivity.class, showLog).setup().get();
		String text = ((TextView) log.findViewById(R.id.log_view)).getText().toString();
		assertTrue(text, text.contains("initiating connection 'United States' to localhost as alice"));
		assertTrue(text, text.contains("connection established"));
		assertNull(ShadowToast.getLatestToast());
	}
}
