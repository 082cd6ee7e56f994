/*
 * Shows a WebView page, after applying the language held by HomeTabActivity, whose HTML is the
 * text stored under the CNINFO key in AccountConfig. When nothing is stored, the page is blank.
 */
package org.strongswan.android.newui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dalvebex.vpn.R;

import org.strongswan.android.ui.HomeTabActivity;

public class GetAccountActivity extends Activity {

	private WebView adWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HomeTabActivity.setLanguage(this, HomeTabActivity.locale);
		setContentView(R.layout.signin);
		adWebView = (WebView) findViewById(R.id.wv);
		adWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		adWebView.getSettings().setJavaScriptEnabled(true);
		AccountConfig mConfig = new AccountConfig(this);
		// The charset is given in the MIME type so the stored text is decoded as UTF-8. A missing
		// key gives "", which renders an empty page.
		adWebView.loadData(
				mConfig.getString(AccountConfig.CNINFO),
				"text/html; charset=UTF-8",
				null);
	}

}
