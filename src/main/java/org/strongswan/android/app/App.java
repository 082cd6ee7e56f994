/*
 * Application subclass that keeps a static handle to the running instance. It also parses the
 * update index, a single comma-separated line of four fields, into an UpdateObject, either
 * strictly or with a fallback.
 */
package org.strongswan.android.app;

import android.app.Application;

import com.dalvebex.vpn.R;

import org.strongswan.android.newui.UpdateObject;

public class App extends Application {
	public static App instance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned once the application starts; a read before onCreate sees null.
		instance = this;
	}

	public String getTitle() {
		return getString(R.string.title);
	}

	/**
	 * Reads enindex.txt: one line "apkVersion,listVersion,adVersion,apkUrl"; throws on anything else.
	 */
	public static UpdateObject getUpdateObject(String content) {
		// trim drops a trailing newline before the split. Trailing empty fields vanish in split,
		// so "1,2,3," gives three fields and throws.
		String[] sections = content.trim().split(",");
		if (sections.length != 4)
			throw new IllegalArgumentException("bad index: " + content);
		UpdateObject object = new UpdateObject();
		object.apkVersion = sections[0].trim();
		object.listVersion = sections[1].trim();
		object.adVersion = sections[2].trim();
		object.apk = sections[3].trim();
		return object;
	}

	public static UpdateObject getUpdateObject(String content, UpdateObject fallback) {
		try {
			return getUpdateObject(content);
		} catch (Exception e) {
			return fallback;
		}
	}
}
