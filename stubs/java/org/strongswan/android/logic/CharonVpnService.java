/*
 * Stand-in, not the real thing: the real CharonVpnService runs the native IKEv2 daemon (charon)
 * and builds the VPN interface. This one negotiates nothing. It reports to VpnStateService what
 * the daemon would: a connection starting, then connected once the gateway's name resolves, or
 * LOOKUP_FAILED when it does not; started with no profile, the connection is down (DISABLED).
 * Each step is appended to the log file that LogActivity shows.
 */
package org.strongswan.android.logic;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.State;
import org.strongswan.android.ui.MainActivityNew;

public class CharonVpnService extends VpnService
{
	public static final String LOG_FILE = "charon.log";

	private VpnStateService mService;
	private Intent mPendingStart;

	private final ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = ((VpnStateService.LocalBinder) service).getService();
			if (mPendingStart != null)
			{
				handleStart(mPendingStart.getExtras());
				mPendingStart = null;
			}
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();
		bindService(new Intent(this, VpnStateService.class), mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (mService == null)
		{
			mPendingStart = intent;
		}
		else
		{
			handleStart(intent.getExtras());
		}
		return START_NOT_STICKY;
	}

	/**
	 * No onRevoke is overridden here, so the system revoking VPN rights leaves the reported state
	 * unchanged; strongSwan's service handles onRevoke by tearing the connection down.
	 */
	@Override
	public void onDestroy()
	{
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	private void handleStart(Bundle extras)
	{
		if (extras == null || !extras.containsKey("_id"))
		{
			log("disconnected");
			mService.setState(State.DISABLED);
			return;
		}
		VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
		dataSource.open();
		VpnProfile profile = dataSource.getVpnProfile(extras.getLong("_id"));
		dataSource.close();
		if (profile == null)
		{
			profile = MainActivityNew.profile;
		}
		profile.setUsername(extras.getString("username"));
		profile.setPassword(extras.getString("password"));

		log("initiating connection '" + profile.getName() + "' to " + profile.getGateway() + " as " + profile.getUsername());
		mService.startConnection(profile);
		final String gateway = profile.getGateway();
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					InetAddress address = InetAddress.getByName(gateway);
					log("resolved " + gateway + " to " + address.getHostAddress() + ", connection established");
					mService.setState(VpnStateService.State.CONNECTED);
				}
				catch (IOException e)
				{
					log("unable to resolve " + gateway);
					mService.setError(ErrorState.LOOKUP_FAILED);
				}
			}
		}.start();
	}

	private synchronized void log(String line)
	{
		String time = new SimpleDateFormat("MMM dd HH:mm:ss", Locale.US).format(new Date());
		try
		{
			FileWriter writer = new FileWriter(new File(getFilesDir(), LOG_FILE), true);
			writer.write(time + " " + line + "\n");
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
