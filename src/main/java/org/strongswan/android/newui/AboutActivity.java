/*
 * Shows the About screen and offers a download when a newer build exists. onCreate reads the
 * stored version string from AccountConfig and passes it to App.getUpdateObject to get the update
 * details. It compares the offered apk version with this build's version name and, if the offered
 * one is newer, swaps the "latest version" label for a download button. A click on that button
 * hands both versions and the apk to UpdateApk.
 */
package org.strongswan.android.newui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvebex.vpn.R;

import org.strongswan.android.app.App;

public class AboutActivity extends Activity {
	private UpdateObject updateObject;
	TextView latestversion;
	Button downlatestversion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle(App.instance.getTitle());// 制定标题
		latestversion = (TextView) findViewById(R.id.latestversion);
		downlatestversion = (Button) findViewById(R.id.downlatestversion);
		downlatestversion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// updateObject is assigned later in onCreate, but the button only becomes visible
				// after it has been set, so it is non-null here.
				new UpdateApk(AboutActivity.this).doNewVersionUpdate(AboutActivity.this.getString(R.string.app_versionName),updateObject.apkVersion,
						updateObject.apk);
			}
		});
		latestversion.setVisibility(View.VISIBLE);
		downlatestversion.setVisibility(View.GONE); 
		AccountConfig mConfig=new AccountConfig(this);
		try {

			// Any exception in this block, such as no usable stored version data, is swallowed and
			// leaves the "latest version" label showing.
			updateObject =App.getUpdateObject(mConfig.getString(AccountConfig.Version));
			boolean up = false;

			// Versions are compared part by part, so "1.10" counts as newer than "1.9".
			try {
				if (UpdateObject.isNewer(updateObject.apkVersion, getString(R.string.app_versionName)))
					up = true;
			} catch (Exception e) {
				// This runs if the part-by-part comparison throws. Any difference between the two
				// strings then counts as an update, including an older offered version.
				if (!updateObject.apkVersion.equals(getString(R.string.app_versionName)))
					up = true;
			}
			if (up) {
				// 有新版本啊 显示更新
				latestversion.setVisibility(View.GONE);
				downlatestversion.setVisibility(View.VISIBLE);
			}
		
		} catch (Exception e) {

		}

	}
}
