/*
 * Unit tests of App's update-index parser: one valid line, inputs with the wrong field count, and
 * the form that falls back instead of throwing.
 */
package org.strongswan.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.strongswan.android.newui.UpdateObject;

public class AppTest {

	@Test
	public void readsTheIndexAndRejectsAnythingElse() {
		UpdateObject object = App.getUpdateObject("1.1,2,3,http://localhost:8080/vpn.apk\n");
		assertEquals("1.1", object.apkVersion);
		assertEquals("2", object.listVersion);
		assertEquals("3", object.adVersion);
		assertEquals("http://localhost:8080/vpn.apk", object.apk);
		// The empty string splits into one field and the other two give three and five fields, so
		// each must throw.
		for (String bad : new String[] { "", "1.1,2,3", "1,2,3,4,5" }) {
			try {
				App.getUpdateObject(bad);
				fail("accepted: " + bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void theFallbackFormAnswersTheFallbackForBadContent() {
		UpdateObject fallback = new UpdateObject();
		assertSame(fallback, App.getUpdateObject("not an index", fallback));
		// A valid line ignores the fallback and is parsed as usual.
		assertEquals("1.1", App.getUpdateObject("1.1,2,3,u", fallback).apkVersion);
	}
}
