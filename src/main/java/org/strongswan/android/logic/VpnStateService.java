package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.logic.imc.ImcState;

/**
 * Holds the state of the VPN connection, which the VPN daemon reports and the screens bind to
 * and listen to.
 */
public class VpnStateService extends Service
{
	private final List<VpnStateListener> mListeners = new ArrayList<VpnStateListener>();
	private final IBinder mBinder = new LocalBinder();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private long mConnectionID = 0;
	private VpnProfile mProfile;
	private State mState = State.DISABLED;
	private ErrorState mError = ErrorState.NO_ERROR;
	private ImcState mImcState = ImcState.UNKNOWN;

	public enum State
	{
		DISABLED,
		CONNECTING,
		CONNECTED,
		DISCONNECTING,
	}

	public enum ErrorState
	{
		NO_ERROR,
		AUTH_FAILED,
		PEER_AUTH_FAILED,
		LOOKUP_FAILED,
		UNREACHABLE,
		GENERIC_ERROR,
	}

	/**
	 * Listener interface for bound clients that are interested in changes to this Service.
	 */
	public interface VpnStateListener
	{
		public void stateChanged();
	}

	/**
	 * Simple Binder that allows to directly access this Service class itself after binding to it.
	 */
	public class LocalBinder extends Binder
	{
		public VpnStateService getService()
		{
			return VpnStateService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	public void registerListener(VpnStateListener listener)
	{
		if (!mListeners.contains(listener))
		{
			mListeners.add(listener);
		}
	}

	public void unregisterListener(VpnStateListener listener)
	{
		mListeners.remove(listener);
	}

	public VpnProfile getProfile()
	{
		return mProfile;
	}

	public long getConnectionID()
	{
		return mConnectionID;
	}

	public State getState()
	{
		return mState;
	}

	public ErrorState getErrorState()
	{
		return mError;
	}

	public ImcState getImcState()
	{
		return mImcState;
	}

	/**
	 * Tears the connection down: the state turns DISCONNECTING and the daemon's service is started
	 * with no profile.
	 */
	public void disconnect()
	{
		setState(State.DISCONNECTING);
		startService(new Intent(this, CharonVpnService.class));
	}

	/**
	 * Called by the daemon when a new connection starts: a new connection id, CONNECTING and
	 * NO_ERROR.
	 */
	public void startConnection(final VpnProfile profile)
	{
		notifyListeners(new Runnable()
		{
			@Override
			public void run()
			{
				mConnectionID++;
				mProfile = profile;
				mState = State.CONNECTING;
				mError = ErrorState.NO_ERROR;
				mImcState = ImcState.UNKNOWN;
			}
		});
	}

	public void setState(final State state)
	{
		notifyListeners(new Runnable()
		{
			@Override
			public void run()
			{
				mState = state;
			}
		});
	}

	public void setError(final ErrorState error)
	{
		notifyListeners(new Runnable()
		{
			@Override
			public void run()
			{
				mError = error;
			}
		});
	}

	public void setImcState(final ImcState state)
	{
		notifyListeners(new Runnable()
		{
			@Override
			public void run()
			{
				mImcState = state;
			}
		});
	}

	/**
	 * Applies the change on the main thread and then tells every listener.
	 */
	private void notifyListeners(final Runnable change)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				change.run();
				for (VpnStateListener listener : new ArrayList<VpnStateListener>(mListeners))
				{
					listener.stateChanged();
				}
			}
		});
	}
}
