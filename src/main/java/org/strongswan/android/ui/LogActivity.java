/*
 * Screen that reads the daemon's log file from the app's files directory in one go at creation and
 * puts it into a single text view.
 */
package org.strongswan.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvebex.vpn.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.strongswan.android.logic.CharonVpnService;

/**
 * Shows the log that the VPN daemon writes, or empty_log when there is none.
 */
public class LogActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_activity);
		TextView logView = (TextView) findViewById(R.id.log_view);
		String log = readLog(new File(getFilesDir(), CharonVpnService.LOG_FILE));
		// A missing file, a read error and an empty file all come back as an empty string, so all
		// three show the same placeholder.
		if (log.length() == 0)
		{
			logView.setText(R.string.empty_log);
		}
		else
		{
			logView.setText(log);
		}
	}

	private static String readLog(File file)
	{
		if (!file.exists())
		{
			return "";
		}
		try
		{
			// Bytes are decoded as UTF-8; malformed sequences become replacement characters
			// instead of throwing.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			return "";
		}
	}
}
