/*
 * Robolectric tests of the web, about and account pages against a local HTTP server. TestSupport
 * starts the server on a temporary content folder before each test, and it is stopped after each
 * test. The tests check that a page loads with no-cache headers or else shows a connection error
 * toast. They check that the about page offers a download only when the cached version differs
 * from the installed one. They check that the downloaded package matches the served file and is
 * handed to the installer, and that the account page shows cached HTML.
 */
package org.strongswan.android.newui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.strongswan.android.testing.TestSupport.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.dalvebex.vpn.R;
import com.sun.net.httpserver.HttpServer;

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
import org.robolectric.shadows.ShadowToast;
import org.strongswan.android.app.Constants;
import org.strongswan.android.testing.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/**
	 * A fresh folder for each test, removed afterwards; the server serves its files from here.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer host;
	private File content;

	@Before
	public void setUp() throws Exception {
		content = tmp.newFolder("content");
		host = TestSupport.startHost(content);
	}

	@After
	public void tearDown() {
		// stop(0) closes the server at once, without waiting for open exchanges.
		host.stop(0);
	}

	private WebView webPage(String url) {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", url);
		// setup drives the activity through its full start, so its page load has begun when the
		// WebView is returned.
		WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.title), activity.getTitle().toString());
		return (WebView) activity.findViewById(R.id.wv);
	}

	@Test
	public void aWebPageLoadsWhenItsHostAnswers() throws Exception {
		String url = Constants.hosts[0] + "faqen.html";
		WebView page = webPage(url);
		// The load is not finished when setup returns, so waitFor polls until the shadow records
		// the URL.
		waitFor(() -> url.equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals("no-cache", shadowOf(page).getLastAdditionalHttpHeaders().get("Pragma"));
		assertEquals("no-cache", shadowOf(page).getLastAdditionalHttpHeaders().get("Cache-Control"));

		// With the server stopped, the same URL can't be reached: the page shows the
		// connectionerror toast and never loads a URL into the WebView.
		host.stop(0);
		WebView offline = webPage(url);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.connectionerror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(offline).getLastLoadedUrl());
	}

	private AboutActivity about(String cachedIndex) {
		// The cached index is stored under AccountConfig.Version before the activity is created
		// and reads it.
		new AccountConfig(app).setString(AccountConfig.Version, cachedIndex);
		return Robolectric.setupActivity(AboutActivity.class);
	}

	private static void assertOffersDownload(AboutActivity about, boolean offered) {
		// The installed-version text and the download button are exclusive: one is VISIBLE and the
		// other GONE.
		assertEquals(offered ? View.GONE : View.VISIBLE, about.findViewById(R.id.latestversion).getVisibility());
		assertEquals(offered ? View.VISIBLE : View.GONE, about.findViewById(R.id.downlatestversion).getVisibility());
	}

	@Test
	public void aboutOffersTheDownloadOnlyForANewerVersion() {
		// The installed version is 1.0, as the update dialog below shows. So 1.1 is offered, 1.0
		// and 0.9 are not, and an empty index offers nothing.
		assertOffersDownload(about("1.1,1,1,x"), true);
		assertOffersDownload(about("1.0,1,1,x"), false);
		assertOffersDownload(about("0.9,1,1,x"), false);
		assertOffersDownload(about(""), false);
		// a version that is not a number: any difference counts as newer
		assertOffersDownload(about("1.0-beta,1,1,x"), true);
	}

	private AlertDialog askToUpdate(String apkUrl) {
		AboutActivity about = about("1.1,1,1," + apkUrl);
		// The download button raises an AlertDialog naming both versions; its positive button
		// starts the download.
		about.findViewById(R.id.downlatestversion).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Current version: 1.0, new version: 1.1. Update now?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void theUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
		// The target file is removed first so the byte comparison below can't pass on a copy left
		// from an earlier run.
		Constants.file.delete();
		askToUpdate(Constants.hosts[0] + "vpn.apk");
		// The download finishes asynchronously; the test waits until an activity start is
		// recorded.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(Constants.file), install.getData());
		// The saved file must equal the served vpn.apk byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(content, "vpn.apk").toPath()), Files.readAllBytes(Constants.file.toPath()));

		// One port above the test server's, the download fails and the downloadApkError toast
		// appears.
		askToUpdate("http://localhost:" + (TestSupport.PORT + 1) + "/vpn.apk");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.downloadApkError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getAccountShowsTheCachedAccountPage() {
		new AccountConfig(app).setString(AccountConfig.CNINFO, "<p>account</p>");
		GetAccountActivity activity = Robolectric.setupActivity(GetAccountActivity.class);
		// The cached CNINFO value is loaded into the page as data, not from a URL.
		assertEquals("<p>account</p>", shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadData().data);
	}
}
