package org.strongswan.android.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import contenthost.ContentHost;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

/**
 * Plays Android's part in the tests: the content host stand-in, service binding, and waiting for
 * work that runs off the main thread.
 */
public class TestSupport {
	public static final int PORT = 8080;
	public static final File CONTENT = new File("stubs/content");

	/** Serves a copy of stubs/content, so that a test may change it, at the hosts address. */
	public static HttpServer startHost(File copy) throws IOException {
		copy.mkdirs();
		for (File file : CONTENT.listFiles())
			Files.copy(file.toPath(), new File(copy, file.getName()).toPath());
		return ContentHost.start(copy, PORT);
	}

	public static void write(File folder, String name, String content) throws IOException {
		Files.write(new File(folder, name).toPath(), content.getBytes("UTF-8"));
	}

	/** Registers VpnStateService for binding, as Android would create it. */
	public static VpnStateService bindVpnStateService() {
		Application app = RuntimeEnvironment.getApplication();
		VpnStateService service = Robolectric.setupService(VpnStateService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VpnStateService.class),
				service.onBind(null));
		return service;
	}

	/** Answers VpnService.prepare's consent screen as the user would: yes. */
	public static void consentToVpn(Activity activity) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	/** Hands each started CharonVpnService intent to the service, as Android would. */
	public static void deliverStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (CharonVpnService.class.getName().equals(intent.getComponent().getClassName()))
				Robolectric.buildService(CharonVpnService.class, intent).create().startCommand(0, 1);
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			idle();
		}
		assertTrue("timed out waiting", condition.call());
	}
}
