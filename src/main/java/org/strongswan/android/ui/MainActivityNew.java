/*
 * Runs the VPN login screen: it fetches version data, ad HTML and a server list from a rotating
 * list of hosts, shows a login form with a server spinner, and starts an IKEv2 EAP connection
 * through a bound state service. initData relies on fields set in initUI, so initUI must run
 * first. On connect, onConnect fills the shared static profile and passes it through
 * onVpnProfileSelected, startVpnProfile and prepareVpnService. onActivityResult then starts
 * CharonVpnService with the saved bundle. Service callbacks reach updateView, which sets the
 * status text, the disconnect button label and the connection timer. Constants.hostindex is static
 * state shared by both fetch variants and kept between launches until the process dies.
 */
package org.strongswan.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevia.dialog.CountrySelectDialog;
import com.obrevia.utils.CommonUtils;
import com.dalvebex.vpn.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.strongswan.android.app.App;
import org.strongswan.android.app.Constants;
import org.strongswan.android.data.VpnProfile;
import org.strongswan.android.data.VpnProfileDataSource;
import org.strongswan.android.data.VpnType;
import org.strongswan.android.data.VpnType.VpnTypeFeature;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;
import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.LocalBinder;
import org.strongswan.android.logic.VpnStateService.State;
import org.strongswan.android.logic.VpnStateService.VpnStateListener;
import org.strongswan.android.logic.imc.ImcState;
import org.strongswan.android.newui.AccountConfig;
import org.strongswan.android.newui.BaseActivity;
import org.strongswan.android.newui.BaseTask;
import org.strongswan.android.newui.BaseTask.TaskListener;
import org.strongswan.android.newui.CountryInfoItem;
import org.strongswan.android.newui.HttpsClientBuilder;
import org.strongswan.android.newui.OnVpnProfileSelectedListener;
import org.strongswan.android.newui.ServerInfoItem;
import org.strongswan.android.newui.UpdateApk;
import org.strongswan.android.newui.UpdateObject;

/**
 * Shows one of three panels at a time (login, connection status and server selection) and switches
 * between them through onChangeView. It also listens to the bound VPN state service for status
 * changes.
 */
public class MainActivityNew extends BaseActivity implements OnClickListener, OnVpnProfileSelectedListener, VpnStateListener
{

	/**
	 * Charset used to decode every HTTP response body fetched in startGetDataTask.
	 */
	private static final String GB2312 = "gb2312";

	/**
	 * When the activity is launched with this action, or receives a new intent with it, it loads
	 * the stored profile whose id is in EXTRA_VPN_PROFILE_ID and starts it.
	 */
	public static final String START_PROFILE = "org.example.android.action.START_PROFILE";
	public static final String CONTACT_EMAIL = "android@vpn.example";
	
	/**
	 * Bundle keys that carry a chosen profile from onVpnProfileSelected into the dialogs,
	 * startVpnProfile and finally the extras of the VPN service intent.
	 */
	private static final String PROFILE_REQUIRES_PASSWORD = "org.strongswan.android.MainActivity.REQUIRES_PASSWORD";
	private static final String PROFILE_NAME = "org.strongswan.android.MainActivity.PROFILE_NAME";
	private static final String PROFILE_RECONNECT = "org.strongswan.android.MainActivity.RECONNECT";
	private static final String DIALOG_TAG = "Dialog";
	/**
	 * Request code for the system VPN consent activity, matched in onActivityResult.
	 */
	private static final int PREPARE_VPN_SERVICE = 0;
	public static final String EXTRA_VPN_PROFILE_ID = "org.strongswan.android.VPN_PROFILE_ID";

	/**
	 * Set in onServiceConnected or setService, and null before binding completes and after the
	 * service disconnects. Callers check it before disconnecting or registering listeners.
	 */
	private VpnStateService mService;
	/**
	 * Held between prepareVpnService and onActivityResult so the profile can still reach the VPN
	 * service after the consent activity returns.
	 */
	private Bundle mProfileInfo;
	private VpnProfile mSelectedProfile;

	private View mViewLogin;
	private Spinner mBtnServerName;
	private EditText mEdtUserName;
	private EditText mEdtPassword;
	private Button mBtnConnect;

	private CheckBox mChkRemember;

	private View mViewMain;
	private TextView mTxtLocationAddr;
	private TextView mTxtStatus;
	private ImageView mImgStatus;
	private TextView mTxtTime;
	private Button mBtnDisconnect;

	private View mViewSelectServer;
	private View mViewCountryBar;
	private ImageView mImgCountryFlag;

	private CountrySelectDialog mCountrySelectDlg;

	/**
	 * Filled by initIpList with the same items in the same order as mFilterServerInfoItems. That
	 * is why onConnect can index this list with the spinner position even though the adapter is
	 * filled from the other list.
	 */
	private ArrayList<ServerInfoItem> mServerInfoItems;
	private ArrayList<ServerInfoItem> mFilterServerInfoItems;
	private ArrayList<CountryInfoItem> mCountryInfoItems;

	/**
	 * Persistent store for the remembered login, the first-run flag and the cached version, ad and
	 * list texts.
	 */
	private AccountConfig mAccountConfig;

	private WifiManager mWifiManager;

	private final int INDEX_IP_GLOBAL = 1;
	private final int INDEX_IP_VIRTUAL = 2;
	private final String LOGTIMEFORMAT = "logtimeformat";

	private static final int VIEW_INDEX_LOG = 2;
	private static final int VIEW_INDEX_LOGIN = 1;
	private static final int VIEW_INDEX_MAIN = 3;
	private static final int VIEW_INDEX_SELECT_SERVER = 4;

	private TextView mTxtNoContent;

	private MyCustomAdapter mServerListAdapter;

	/**
	 * Created together in onStartTimer and cancelled together in onReleaseTimer. A non-null
	 * mTimerTask means the connection clock is running.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;

	private boolean mCmfixed = false;

	/**
	 * Seconds shown in the time label. Each tick displays the value and then increments it, so the
	 * first tick after one second shows 0 and the 61st shows 60. onReleaseTimer resets it.
	 */
	private int mSecondCount = 0;
	
	private WebView adWebView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Applies the locale held by HomeTabActivity and, when that class holds a context, stores
		// this instance in it.
		HomeTabActivity.setLanguage(this, HomeTabActivity.locale);
		if(HomeTabActivity.context != null){
			HomeTabActivity.context.mainActivityNew = this;
		}
		
	}

	@Override
	protected void initData()
	{
		super.initData();

		// Removes the file at Constants.file on every start, if it exists.
		File file = Constants.file;
		if (file.exists())
			file.delete();
		
		//增加对javascript的支持
		adWebView.getSettings().setJavaScriptEnabled(true); 
		
		adWebView.getSettings().setDefaultTextEncodingName("UTF-8");

		// Shows the ad HTML cached under CNAD by an earlier fetch. It is empty or stale until the
		// fetch task stores a new copy.
		adWebView .loadData ( mAccountConfig.getString(AccountConfig.CNAD), "text/html; charset=UTF-8", null);	
		

		// On the first run the fetch task itself parses the list and calls initialize(true) when
		// done. On later runs the cached list is shown at once with isGetList false, so an empty
		// cache does not raise the exit dialog.
		startGetDataTask();

		if (!mAccountConfig.isFirstRun())
		{
			initIpList();
			initialize(false);
		}

	}

	@Override
	protected void initUI()
	{
		super.initUI();

		// The layout must be set before any findViewById call below.
		setContentView(R.layout.logwindow);

		// Binding completes asynchronously, so mService stays null until onServiceConnected runs.
		bindService(new Intent(this, VpnStateService.class), mServiceConnection, Service.BIND_AUTO_CREATE);

		// Created here because initData and initialize both read it.
		mAccountConfig = new AccountConfig(this);

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		adWebView = (WebView) findViewById(R.id.ad);

		mViewLogin = findViewById(R.id.view_login);

		mBtnServerName = (Spinner) findViewById(R.id.btn_server_name);
		mEdtUserName = (EditText) findViewById(R.id.edt_user_name);
		mEdtPassword = (EditText) findViewById(R.id.edt_password);
		mBtnConnect = (Button) findViewById(R.id.btn_connect);
		mBtnConnect.setOnClickListener(this);

		mChkRemember = (CheckBox) findViewById(R.id.chk_remember);

		mViewMain = findViewById(R.id.view_main);

		mTxtLocationAddr = (TextView) findViewById(R.id.txt_location_addr);
		mTxtStatus = (TextView) findViewById(R.id.txt_status);
		mImgStatus = (ImageView) findViewById(R.id.img_status);
		mTxtTime = (TextView) findViewById(R.id.txt_time);
		mBtnDisconnect = (Button) findViewById(R.id.btn_disconnect);
		mBtnDisconnect.setOnClickListener(this);

		mViewSelectServer = findViewById(R.id.view_select_server);

		mViewCountryBar = findViewById(R.id.view_country_bar);
		mViewCountryBar.setOnClickListener(this);
		mImgCountryFlag = (ImageView) findViewById(R.id.img_country_flag);

		// Each toggle saves or clears the stored credentials immediately through
		// changeRememberStatus.
		mChkRemember.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				changeRememberStatus();
			}
		});

		mTxtNoContent = (TextView) findViewById(R.id.txt_no_content);
		// The no-content label stays visible until initialize fills the spinner.
		mTxtNoContent.setVisibility(View.VISIBLE);

		// One adapter backs the spinner for the whole activity life; initialize replaces its
		// contents instead of creating a new adapter.
		mServerListAdapter = new MyCustomAdapter(this, R.layout.select_server_item);

		mBtnServerName.setAdapter(mServerListAdapter);

	}

	/**
	 * Restores the saved login fields, refills the spinner from mFilterServerInfoItems and
	 * reselects the remembered server. With isGetList true, an empty or missing list shows a
	 * dialog whose button ends the process, and the spinner is left untouched.
	 */
	private void initialize(boolean isGetList)
	{
		mChkRemember.setChecked(mAccountConfig.isAccountRemember());
		mEdtUserName.setText(mAccountConfig.getAccountId());
		mEdtPassword.setText(mAccountConfig.getAccountPassword());

		// only a freshly fetched empty list is reported as an error
		if ((mFilterServerInfoItems == null || mFilterServerInfoItems.size() == 0) && isGetList)
		{
			mTxtNoContent.setVisibility(View.VISIBLE);
			showConfirmDialog("The Server Information is nothing.", new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					hideMsgDialog();
					finishApp();
				}
			});

			return;
		}

		mTxtNoContent.setVisibility(View.GONE);
		// Clearing first means an empty list leaves the adapter empty rather than holding old
		// servers.
		mServerListAdapter.clear();
		if (mFilterServerInfoItems != null && mFilterServerInfoItems.size() != 0)
			mServerListAdapter.addAll(mFilterServerInfoItems);
		mServerListAdapter.notifyDataSetChanged();

		// Selects the first item whose mId equals the stored server id. With no match the spinner
		// keeps its current selection.
		if (mAccountConfig.isAccountRemember())
		{
			String _serverId = mAccountConfig.getServerId();

			if (mFilterServerInfoItems != null)
				for (int i = 0; i < mFilterServerInfoItems.size(); i++)
				{
					if (_serverId.equals(mFilterServerInfoItems.get(i).mId))
					{
						mBtnServerName.setSelection(i);
						break;
					}
				}
		}
		
		// Reloads the ad because a fetch that just finished may have replaced the cached CNAD
		// text.
		adWebView .loadData ( mAccountConfig.getString(AccountConfig.CNAD), "text/html; charset=UTF-8", null);	
	}

	/**
	 * Killing the process after finish means nothing after this call runs, and static fields such
	 * as Constants.hostindex start over on the next launch.
	 */
	private void finishApp()
	{
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Chooses one of two background fetches by the first-run flag. Both try each host in
	 * Constants.hosts from the current hostindex. A failed attempt advances hostindex, and running
	 * past the end resets it to 0 and stops. For example, with three hosts, host 0 throwing makes
	 * hostindex 1, and a success on host 1 leaves hostindex at 1, so the later requests use host 1
	 * as well.
	 */
	private void startGetDataTask()
	{
		if (mAccountConfig.isFirstRun())
		{
			BaseTask.run(new TaskListener()
			{
				UpdateObject updateObject;
				boolean apkUpdate = false;

				@Override
				public void onTaskCancelled(int taskCode)
				{

				}

				@Override
				public void onTaskPrepare(int taskCode, Object attachData)
				{
					// The first run blocks the UI with a wait dialog because no cached list exists
					// to show.
					showWaitDialog();
				}

				@Override
				public void onTaskProgress(int taskCode, Object[] data)
				{

				}

				@Override
				public void onTaskResult(int taskCode, Object result)
				{
					// The flag is cleared even when every host failed, so the next start takes the
					// cached-data path.
					mAccountConfig.setFirstRun(false);
					hideWaitDialog();
					// With isGetList true, an empty list after this fetch shows the exit dialog.
					initialize(true);
					// apkUpdate is only set after updateObject was assigned, so updateObject is
					// non-null here.
					if (apkUpdate)
						new UpdateApk(MainActivityNew.this).doNewVersionUpdate(getString(R.string.app_versionName), updateObject.apkVersion, updateObject.apk);
				}

				@Override
				public Object onTaskRunning(int taskCode, Object attachData)
				{
					HttpClient mHttpClient = null;
					HttpGet m_get = null;
					while (true)
					{
						try
						{
							// An index past the end means every host failed. Resetting to 0 makes
							// the next attempt begin at the first host again.
							if (Constants.hostindex < 0 || Constants.hostindex >= Constants.hosts.length)
							{
								Constants.hostindex = 0;
								break;
							}
							mHttpClient = new DefaultHttpClient();
							String urlString = Constants.hosts[Constants.hostindex]+Constants.cnindex;
							m_get = new HttpGet(urlString);
							HttpResponse response = mHttpClient.execute(m_get);
							String content = EntityUtils.toString(response.getEntity(), GB2312);
							// The version text is parsed first so the app version can be compared
							// before anything else is stored.
							updateObject = App.getUpdateObject(content);
							
							try
							{
							// If isNewer throws, any difference between the two version strings
							// counts as an update. Equal strings count as none.
							if (UpdateObject.isNewer(updateObject.apkVersion, getString(R.string.app_versionName)))
									apkUpdate = true;

							} catch (Exception e)
							{
								if (!updateObject.apkVersion.equals(getString(R.string.app_versionName)))
									apkUpdate = true;
							}
							// The raw version text is stored so later runs can compare its ad
							// version against a fresh fetch.
							mAccountConfig.setString(AccountConfig.Version, content);
							break;
						} catch (Exception e)
						{
							e.printStackTrace();
							Constants.hostindex++;
						}
						finally
						{
							// Runs after every attempt. The inner catches absorb the
							// NullPointerException raised when the request or client was never
							// created, as when the range check breaks out first.
							try
							{
								m_get.abort();
								m_get = null;
							} catch (Exception ee)
							{
								ee.printStackTrace();
							}
							try
							{
								mHttpClient.getConnectionManager().closeExpiredConnections();
								mHttpClient = null;
							} catch (Exception ee)
							{
								ee.printStackTrace();
							}

						}
					}

					
					try
					{
						// The ad and list are only fetched while hostindex points at a host. They
						// come from the same host that answered the version request.
						if (Constants.hostindex < 0 || Constants.hostindex >= Constants.hosts.length)
						{
							Constants.hostindex = 0;
						}
						else
						{
							mHttpClient = new DefaultHttpClient();
							m_get = new HttpGet(Constants.hosts[Constants.hostindex] + Constants.cnad);
							HttpResponse response = mHttpClient.execute(m_get);
							String content = EntityUtils.toString(response.getEntity(), GB2312);
							mAccountConfig.setString(AccountConfig.CNAD, content);
							m_get = new HttpGet(Constants.hosts[Constants.hostindex] + Constants.cnlist);
							response = mHttpClient.execute(m_get);
							content = EntityUtils.toString(response.getEntity(), GB2312);
							mAccountConfig.setString(AccountConfig.CNLIST, content);
							// Parses the freshly stored list into the item lists before
							// onTaskResult calls initialize.
							initIpList();
						}
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					finally
					{
						try
						{
							m_get.abort();
						} catch (Exception ee)
						{
							ee.printStackTrace();
						}
						try
						{
							mHttpClient.getConnectionManager().closeExpiredConnections();
						} catch (Exception ee)
						{
							ee.printStackTrace();
						}

					}

					if (Constants.hostindex < 0 || Constants.hostindex >= Constants.hosts.length)
					{
						Constants.hostindex = 0;
					}
					return null;
				}
			});

		}
		else
		{

			BaseTask.run(new TaskListener()
			{
				UpdateObject updateObject;
				UpdateObject oldVersion;
				boolean hasUpdate = false;
				boolean apkUpdate = false;

				@Override
				public void onTaskCancelled(int taskCode)
				{

				}

				@Override
				public void onTaskPrepare(int taskCode, Object attachData)
				{

				}

				@Override
				public void onTaskProgress(int taskCode, Object[] data)
				{
				}

				@Override
				public void onTaskResult(int taskCode, Object result)
				{
					// hasUpdate is true whenever at least one host was attempted, because both the
					// success path and the catch set it. So the cached list is reparsed even when
					// every host failed.
					if (hasUpdate)
					{
						initIpList();
						initialize(true);
					}
					if (apkUpdate)
						new UpdateApk(MainActivityNew.this).doNewVersionUpdate(getString(R.string.app_versionName), updateObject.apkVersion, updateObject.apk);
				}

				@Override
				public Object onTaskRunning(int taskCode, Object attachData)
				{
					HttpClient mHttpClient = null;
					HttpGet m_get = null;
					while (true)
					{
						try
						{
							if (Constants.hostindex < 0 || Constants.hostindex >= Constants.hosts.length)
							{
								Constants.hostindex = 0;
								break;
							}
							// Reset on each attempt so the flag reflects only the latest host
							// tried.
							hasUpdate = false;
							mHttpClient = new DefaultHttpClient();
							m_get = new HttpGet(Constants.hosts[Constants.hostindex]+Constants.cnindex);
							HttpResponse response = mHttpClient.execute(m_get);
							String content = EntityUtils.toString(response.getEntity(), GB2312);
							String result = content;
							
							updateObject = App.getUpdateObject(content);
							// Parses the previously stored version text to compare its ad version
							// with the fresh one.
							oldVersion = App.getUpdateObject(mAccountConfig.getString(AccountConfig.Version), UpdateObject.object);

							try
							{
							if (UpdateObject.isNewer(updateObject.apkVersion, getString(R.string.app_versionName)))
									apkUpdate = true;

							} catch (Exception e)
							{
								if (!updateObject.apkVersion.equals(getString(R.string.app_versionName)))
									apkUpdate = true;
							}

							// The ad HTML is only downloaded again when the ad version changed;
							// the server list is downloaded on every successful attempt.
							if (!updateObject.adVersion.equals(oldVersion.adVersion))
							{
								m_get = new HttpGet(Constants.hosts[Constants.hostindex] + Constants.cnad);
								response = mHttpClient.execute(m_get);
								content = EntityUtils.toString(response.getEntity(), GB2312);
								mAccountConfig.setString(AccountConfig.CNAD, content);
								hasUpdate = true;
							}
							
							m_get = new HttpGet(Constants.hosts[Constants.hostindex] + Constants.cnlist);
							response = mHttpClient.execute(m_get);
							content = EntityUtils.toString(response.getEntity(), GB2312);
							mAccountConfig.setString(AccountConfig.CNLIST, content);
							hasUpdate = true;
							// The new version text is stored only after the list is saved, so a
							// failure before this point keeps the old version and the ad
							// comparison repeats on the next start.
							mAccountConfig.setString(AccountConfig.Version, result);
							break;
						} catch (Exception e)
						{
							e.printStackTrace();
							// Moves to the next host. Any partial saves from this attempt, such as
							// a new CNAD, stay stored.
							Constants.hostindex++;
							hasUpdate = true;
						}
						finally
						{
							try
							{
								m_get.abort();

							} catch (Exception ee)
							{
								ee.printStackTrace();
							}
							try
							{
								mHttpClient.getConnectionManager().closeExpiredConnections();

							} catch (Exception ee)
							{
								ee.printStackTrace();
							}

						}
					}

					if (Constants.hostindex < 0 || Constants.hostindex >= Constants.hosts.length)
					{
						Constants.hostindex = 0;
					}
					return null;
				}

			});

		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_disconnect:
				// The button's label decides its action: after a disconnect or an error it reads
				// "back" and returns to login directly; otherwise it asks for confirmation first.
				if (mBtnDisconnect.getText().toString().equals(getString(R.string.back)))
				{
					onStopServiceAndGoBack();
				}
				else
				{
					showDisconnectDialog();
				}
				break;

			case R.id.view_country_bar:
			case R.id.btn_server_name:
				onChangeView(VIEW_INDEX_SELECT_SERVER);
				break;

			case R.id.btn_connect:
				onConnect();
				break;
		}
	}

	private void showDisconnectDialog()
	{
		showConfirmDialog(getString(R.string.cancel_connection_query), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideMsgDialog();
				onStopServiceAndGoBack();
			}
		});
	}

	/**
	 * Disconnects only if the service is bound, but switches to the login panel in either case.
	 */
	private void onStopServiceAndGoBack()
	{
		if (mService != null)
			mService.disconnect();

		onChangeView(VIEW_INDEX_LOGIN);

	}

	/**
	 * Shows at most one dialog, for the first failing check: no server selected (position -1 when
	 * the spinner is empty), then an empty user name, then an empty password. The trimmed text is
	 * written back into the fields.
	 */
	private boolean isCheckValid()
	{
		boolean isValid = true;
		if (mBtnServerName.getSelectedItemPosition() == -1)
		{
			showConfirmDialog(getString(R.string.connect_server_null), null);
			isValid = false;
		}
		else
		{

			String _strUserName = mEdtUserName.getText().toString().trim();
			String _strPassWord = mEdtPassword.getText().toString().trim();

			mEdtUserName.setText(_strUserName);
			mEdtPassword.setText(_strPassWord);

			if (_strUserName.length() == 0)
			{
				showConfirmDialog(getString(R.string.connect_id_null), null);
				mEdtUserName.requestFocus();
				isValid = false;
			}
			else if (_strPassWord.length() == 0)
			{
				showConfirmDialog(getString(R.string.connect_password_null), null);
				mEdtPassword.requestFocus();
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Overwrites the shared static profile on every connect, always with id 1. Its name comes from
	 * the selected country and its gateway from the trimmed server field. Because the id is fixed,
	 * connecting again while a profile from here is connected makes onVpnProfileSelected offer the
	 * reconnect variant of the dialog.
	 */
	private void onConnect()
	{
		if (isCheckValid())
		{
			profile.setId(1);
			profile.setName(mServerInfoItems.get(mBtnServerName.getSelectedItemPosition()).mCountry);
			profile.setUsername(mEdtUserName.getText().toString().trim());
			profile.setPassword(mEdtPassword.getText().toString().trim());
			profile.setVpnType(VpnType.IKEV2_EAP);
			profile.setGateway(mServerInfoItems.get(mBtnServerName.getSelectedItemPosition()).mServer.trim());
			profile.setCertificateAlias(Constants.certAlias);

			onVpnProfileSelected(profile);

			// The location and a zero time are set before switching to the status panel, so the
			// previous connection's values are not shown.
			mTxtLocationAddr.setText(String.format(getString(R.string.line), profile.getName()));
			mTxtTime.setText(String.format(getString(R.string.time), "00:00:00"));
			onChangeView(VIEW_INDEX_MAIN);
		}

	}

	/**
	 * Saves or clears the remembered account only when the spinner position is a valid index into
	 * mFilterServerInfoItems. Any exception is appended to the log file instead of being thrown.
	 */
	private void changeRememberStatus()
	{
		try
		{
			if (mFilterServerInfoItems != null && mFilterServerInfoItems.size() > mBtnServerName.getSelectedItemPosition()
					&& mBtnServerName.getSelectedItemPosition() != -1)
			{
				if (mChkRemember.isChecked())
				{
					mAccountConfig.setAccountRemember(true);
					mAccountConfig.setAccountId(mEdtUserName.getText().toString());
					mAccountConfig.setAccountPassword(mEdtPassword.getText().toString());
					mAccountConfig.setServerId(mFilterServerInfoItems.get(mBtnServerName.getSelectedItemPosition()).getId());
				}
				else
				{
					mAccountConfig.setAccountRemember(false);
					mAccountConfig.setAccountId("");
					mAccountConfig.setAccountPassword("");
					mAccountConfig.setServerId("");
				}
			}
		}
		catch (Exception e)
		{
			writeLogToFile(e);
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the timer so no further tick posts to the views, then releases the binding made in
		// initUI.
		onReleaseTimer();
		unbindService(mServiceConnection);
	}

	private final ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
		}

		// Handles a START_PROFILE launch intent only after mService is set, because the profile
		// path may need it. It then registers for state changes and shows the current state at
		// once.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = ((LocalBinder) service).getService();
			if (START_PROFILE.equals(getIntent().getAction()))
				startVpnProfile(getIntent());
			mService.registerListener(MainActivityNew.this);
			updateView();

		}
	};

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// getIntent keeps returning the launch intent, so later START_PROFILE requests to a
		// running activity arrive only through this method.
		if (START_PROFILE.equals(intent.getAction()))
			startVpnProfile(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_reload_certs:

				break;
			case R.id.menu_show_log:

				// Opens the log screen.
				Intent _intent = new Intent(this, LogActivity.class);
				startActivity(_intent);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * VpnService.prepare returns null when consent is already granted and a consent intent
	 * otherwise. It throws IllegalStateException, which shows the lockdown message. mProfileInfo
	 * is only stored once prepare succeeds.
	 */
	protected void prepareVpnService(Bundle profileInfo)
	{
		Intent intent;
		try
		{
			 intent = VpnService.prepare(this);
		}
		catch (IllegalStateException ex)
		{
			
			VpnNotSupportedError.showWithMessage(this, R.string.vpn_not_supported_during_lockdown);
			return;
		}
		mProfileInfo = profileInfo;

		 if (intent != null)
		 {
		 try
		 {
		 startActivityForResult(intent, PREPARE_VPN_SERVICE);
		 }
		 catch (ActivityNotFoundException ex)
		 {
		 VpnNotSupportedError.showWithMessage(this, R.string.vpn_not_supported);
		 }
		 }
		 else
		 {
		 // With consent already granted, the same result path is taken as if the consent activity
		 // had returned RESULT_OK.
		 onActivityResult(PREPARE_VPN_SERVICE, RESULT_OK, null);
		 }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case PREPARE_VPN_SERVICE:
				// A denied consent, or one with no saved profile, starts nothing.
				if (resultCode == RESULT_OK && mProfileInfo != null)
				{
					Intent intent = new Intent(this, CharonVpnService.class);
					intent.putExtras(mProfileInfo);
					startService(intent);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Copies the profile into a bundle, removes any dialog already shown under the shared tag, and
	 * asks for confirmation when a connection is up. PROFILE_RECONNECT is true when the connected
	 * profile has the same id as the new one.
	 */
	@Override
	public void onVpnProfileSelected(VpnProfile profile)
	{
		Bundle profileInfo = new Bundle();
		profileInfo.putLong("_id", profile.getId());
		profileInfo.putString("username", profile.getUsername());
		profileInfo.putString("password", profile.getPassword());
		profileInfo.putBoolean(PROFILE_REQUIRES_PASSWORD, profile.getVpnType().has(VpnTypeFeature.USER_PASS));
		profileInfo.putString(PROFILE_NAME, profile.getName());

		removeFragmentByTag(DIALOG_TAG);
		if (mService != null && mService.getState() == State.CONNECTED)
		{
			profileInfo.putBoolean(PROFILE_RECONNECT, mService.getProfile().getId() == profile.getId());
			ConfirmationDialog dialog = new ConfirmationDialog();
			dialog.setArguments(profileInfo);
			dialog.show(getFragmentManager(), DIALOG_TAG);
		}
		else
		{
			startVpnProfile(profileInfo);
		}
	}

	private void startVpnProfile(Bundle profileInfo)
	{
		// A password prompt appears only when the VPN type needs user credentials and the bundle
		// holds no password. A profile from onConnect always carries a non-empty password.
		if (profileInfo.getBoolean(PROFILE_REQUIRES_PASSWORD) && profileInfo.getString("password") == null)
		{
			LoginDialog login = new LoginDialog();
			login.setArguments(profileInfo);
			login.show(getFragmentManager(), DIALOG_TAG);
		}
		else
		{
			prepareVpnService(profileInfo);
		}
	}

	private void startVpnProfile(Intent intent)
	{
		// A missing extra reads as 0, so intents without a positive id are ignored with no
		// message.
		long profileId = intent.getLongExtra(EXTRA_VPN_PROFILE_ID, 0);
		if (profileId > 0)
		{
			// The data source is opened and closed around the single lookup.
			VpnProfileDataSource dataSource = new VpnProfileDataSource(this);
			dataSource.open();
			VpnProfile profile = dataSource.getVpnProfile(profileId);
			dataSource.close();
			if (profile != null)
			{
				onVpnProfileSelected(profile);
			}
			else
			{
				Toast.makeText(this, R.string.profile_not_found, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * The commit is scheduled rather than run at once, which is enough before showing a new dialog
	 * under the same tag.
	 */
	public void removeFragmentByTag(String tag)
	{
		FragmentManager fm = getFragmentManager();
		Fragment fragment = fm.findFragmentByTag(tag);
		if (fragment != null)
		{
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}
	}

	@Override
	protected boolean prepare()
	{
		return true;
	}

	/**
	 * Asks before replacing an active connection. The reconnect flag picks the alternate icon,
	 * title, message and button. Confirming calls back into the host activity, which must be a
	 * MainActivityNew.
	 */
	public static class ConfirmationDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final Bundle profileInfo = getArguments();

			int icon = android.R.drawable.ic_dialog_alert;
			int title = R.string.connect_profile_question;
			int message = R.string.replaces_active_connection;
			int button = R.string.connect;

			if (profileInfo.getBoolean(PROFILE_RECONNECT))
			{
				icon = android.R.drawable.ic_dialog_info;
				title = R.string.vpn_connected;
				message = R.string.vpn_profile_connected;
				button = R.string.reconnect;
			}
			return new AlertDialog.Builder(getActivity())
					.setIcon(icon)
					.setTitle(String.format(getString(title), profileInfo.getString(PROFILE_NAME)))
					.setMessage(message)
					.setPositiveButton(button, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							MainActivityNew activity = (MainActivityNew) getActivity();
							activity.startVpnProfile(profileInfo);
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dismiss();
						}
					}).create();
		}
	}

	/**
	 * Prompts for the password with the user name prefilled, but reads only the password field.
	 * The trimmed password is put into the same bundle, and it goes straight to prepareVpnService
	 * without repeating the password check.
	 */
	public static class LoginDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final Bundle profileInfo = getArguments();
			View view = getActivity().getLayoutInflater().inflate(R.layout.login_dialog, null);
			final EditText username = (EditText) view.findViewById(R.id.username);
			username.setText(profileInfo.getString("username"));
			final EditText password = (EditText) view.findViewById(R.id.password);

			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setView(view);
			adb.setTitle(getString(R.string.login_title));
			adb.setPositiveButton(R.string.login_confirm, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					MainActivityNew activity = (MainActivityNew) getActivity();
					profileInfo.putString("password", password.getText().toString().trim());
					activity.prepareVpnService(profileInfo);
				}
			});
			adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dismiss();
				}
			});
			return adb.create();
		}
	}

	/**
	 * Reports that VPN setup cannot proceed. The message id travels in the fragment arguments so
	 * the dialog can rebuild its text when recreated.
	 */
	public static class VpnNotSupportedError extends DialogFragment
	{
		static final String ERROR_MESSAGE_ID = "org.strongswan.android.VpnNotSupportedError.MessageId";

		public static void showWithMessage(Activity activity, int msgId)
		{
			Bundle bundle = new Bundle();
			bundle.putInt(ERROR_MESSAGE_ID, msgId);
			VpnNotSupportedError error = new VpnNotSupportedError();
			error.setArguments(bundle);
			error.show(activity.getFragmentManager(), DIALOG_TAG);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			int messageId = getArguments().getInt(ERROR_MESSAGE_ID);
			// Not cancelable, so only the OK button closes it.
			return new AlertDialog.Builder(getActivity()).setTitle(R.string.vpn_not_supported_title).setMessage(messageId).setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					}).create();
		}
	}

	/**
	 * Hides all three panels before showing the requested one, so exactly one is visible for the
	 * three handled indexes and none for any other. The title goes back to the app name unless the
	 * select-server panel sets its own.
	 */
	private void onChangeView(int index)
	{
		mViewLogin.setVisibility(View.GONE);
		mViewMain.setVisibility(View.GONE);
		mViewSelectServer.setVisibility(View.GONE);

		setTitle(R.string.app_name);
		if (index == VIEW_INDEX_LOGIN)
		{
			mViewLogin.setVisibility(View.VISIBLE);
			CommonUtils.animationShowFromLeft(mViewLogin);
		}
		else if (index == VIEW_INDEX_MAIN)
		{
			mViewMain.setVisibility(View.VISIBLE);
			CommonUtils.animationShowFromRight(mViewMain);
		}
		else if (index == VIEW_INDEX_SELECT_SERVER)
		{
			setTitle("Select Server");
			mViewSelectServer.setVisibility(View.VISIBLE);
			CommonUtils.animationShowFromRight(mViewSelectServer);
		}
	}

	/**
	 * Rebuilds both item lists from the cached CNLIST text, one line per server in the form
	 * flag,country,server. A line "a,b,c" gives flag a, country b, and c as both id and server.
	 * Lines with fewer or more than three fields, such as "a,b", are skipped.
	 */
	private void initIpList()
	{
		if (mServerInfoItems != null)
		{
			mServerInfoItems.clear();
			mServerInfoItems = null;
		}

		if (mFilterServerInfoItems != null)
		{
			mFilterServerInfoItems.clear();
			mFilterServerInfoItems = null;
		}

		if (mCountryInfoItems != null)
		{
			mCountryInfoItems.clear();
			mCountryInfoItems = null;
		}

		mServerInfoItems = new ArrayList<ServerInfoItem>();
		mFilterServerInfoItems = new ArrayList<ServerInfoItem>();
		mCountryInfoItems = new ArrayList<CountryInfoItem>();

		String[] list = mAccountConfig.getString(AccountConfig.CNLIST).split("\n");
		for (int i = 0; i < list.length; i++)
		{
			String[] sections = list[i].split(",");
			if (sections.length == 3)
			{
				ServerInfoItem serverInfoItem = new ServerInfoItem();
				serverInfoItem.mId = sections[2];
				serverInfoItem.mServer = sections[2];
				serverInfoItem.mCountry = sections[1];
				serverInfoItem.mFlagIconName = sections[0];
				mServerInfoItems.add(serverInfoItem);

				mFilterServerInfoItems.add(serverInfoItem);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (mService != null)
		{
			// The first registration after binding happens in onServiceConnected; this covers
			// later returns to the foreground.
			mService.registerListener(this);
			updateView();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (mService != null)
		{
			// Pairs with onStart so no state callbacks arrive while the activity is stopped.
			mService.unregisterListener(this);
		}
	}

	@Override
	public void stateChanged()
	{
		updateView();
	}

	public void updateView()
	{
		// IMC block or isolate text is set first. The state branches below replace it for the
		// states they handle when no error is reported.
		switch (mService.getImcState())
		{
			case BLOCK:
				mTxtStatus.setText(R.string.imc_state_block);
				break;
			case ISOLATE:
				mTxtStatus.setText(R.string.imc_state_isolate);
				break;
		}

		long connectionID = mService.getConnectionID();
		VpnProfile profile = mService.getProfile();
		State state = mService.getState();
		ErrorState error = mService.getErrorState();
		ImcState imcState = mService.getImcState();
		String name = "";
		String gateway = "";
		if (profile != null)
		{
			name = profile.getName();
			gateway = profile.getGateway();
		}

		// A reported error takes precedence: its dialog and status text stay, and the state
		// branches are skipped.
		if (!reportError(connectionID, name, error, imcState))
		{
			switch (state)
			{
				case DISABLED:
					mImgStatus.setBackgroundResource(R.drawable.state_disconnect);
					mTxtStatus.setText(String.format(getString(R.string.status), getString(R.string.state_disconnected)));
					mBtnDisconnect.setText(R.string.back);
					onReleaseTimer();
					break;
				case CONNECTING:
					mImgStatus.setBackgroundResource(R.drawable.state_disconnect);
					mTxtStatus.setText(String.format(getString(R.string.status), getString(R.string.connecting)));
					mBtnDisconnect.setText(R.string.cancel_connection);
					onReleaseTimer();
					break;
				case CONNECTED:
					// Repeated CONNECTED updates do not start a second timer, because onStartTimer
					// checks for a running task.
					onStartTimer();
					mImgStatus.setBackgroundResource(R.drawable.state_connect);
					mTxtStatus.setText(String.format(getString(R.string.status), getString(R.string.state_connected)));
					mBtnDisconnect.setText(R.string.cancel_connection);
					break;
				case DISCONNECTING:
					mImgStatus.setBackgroundResource(R.drawable.state_disconnect);
					mTxtStatus.setText(String.format(getString(R.string.status), getString(R.string.state_disconnecting)));
					mBtnDisconnect.setText(R.string.back);
					break;
			}
		}
	}

	/**
	 * Starts a timer that ticks every second after a one-second delay. Each tick posts its update
	 * through mTxtTime because the timer runs on its own thread.
	 */
	private void onStartTimer()
	{
		if (mTimerTask == null)
		{
			mTimerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					mTxtTime.post(new Runnable()
					{// 回到主线程更新UI
							@Override
							public void run()
							{
								mTxtTime.setText(String.format(getString(R.string.time), CommonUtils.formatTimeFromSecond(mSecondCount)));
								mSecondCount++;
							}
						});
				}
			};
			mTimer = new Timer();
			mTimer.schedule(mTimerTask, 1000, 1000);
		}
	}

	private void onReleaseTimer()
	{
		// Resetting the count here makes the next connection's clock start from zero.
		mSecondCount = 0;
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null)
		{
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	/**
	 * Returns true for every error value except NO_ERROR, including ones without a case here,
	 * which show no dialog. For AUTH_FAILED, a BLOCK IMC state picks the assessment message
	 * instead of the plain authentication message.
	 */
	private boolean reportError(long connectionID, String name, ErrorState error, ImcState state)
	{
		boolean release = true;

		switch (error)
		{
			case NO_ERROR:
				release = false;
				break;
			case AUTH_FAILED:
				if (state == ImcState.BLOCK)
				{
					showErrorDialog(R.string.error_assessment_failed);
				}
				else
				{
					showErrorDialog(R.string.error_auth_failed);
				}
				break;
			case PEER_AUTH_FAILED:
				showErrorDialog(R.string.error_peer_auth_failed);
				break;
			case LOOKUP_FAILED:
				showErrorDialog(R.string.error_lookup_failed);
				break;
			case UNREACHABLE:
				showErrorDialog(R.string.error_unreachable);
				break;
			case GENERIC_ERROR:
				showErrorDialog(R.string.error_generic);
				break;
		}
		return release;
	}

	/**
	 * Confirming disconnects the service and returns to the login panel.
	 */
	private void showAuthFailedDialog(int messageId)
	{
		showConfirmDialog(getString(messageId), new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				hideMsgDialog();
				onStopServiceAndGoBack();
			}
		});
	}

	/**
	 * Setting the button label to "back" makes the next press return to login without the
	 * disconnect confirmation.
	 */
	private void showErrorDialog(int messageId)
	{
		mTxtStatus.setText(messageId);
		mBtnDisconnect.setText(R.string.back);
		showAuthFailedDialog(messageId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent)
	{
		// Saves the remember-me state first, then acts on whichever panel is visible. The key is
		// consumed even when no panel is shown, so it never reaches the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			
			changeRememberStatus();
			if (mViewLogin.isShown())
			{
				showConfirmDialog(getString(R.string.close_app_question), new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Confirming exit disconnects and stops the clock before the process is
						// killed.
						if (mService != null)
						{
							mService.disconnect();
						}
						onReleaseTimer();
						hideMsgDialog();
						finishApp();
					}
				});
			}
			else if (mViewMain.isShown())
			{
				if (mBtnDisconnect.getText().toString().equals(getString(R.string.back)))
				{
					onStopServiceAndGoBack();
				}
				else
				{
					showDisconnectDialog();
				}
			}
			else if (mViewSelectServer.isShown())
			{
				onChangeView(VIEW_INDEX_LOGIN);
			}
			return true;
		}

		return super.onKeyDown(keyCode, keyevent);

	}

	/**
	 * Hands this activity a service without binding. It registers the listener and redraws
	 * immediately, so the argument must be non-null.
	 */
	public void setService(VpnStateService service) {
		mService = service;
		mService.registerListener(this);
		updateView();
	}
	
	/**
	 * Appends the exception's stack trace to an error file in a folder on external storage,
	 * creating the folder if needed. An IOException is printed to standard error and not thrown.
	 */
	public static void writeLogToFile(Exception e)
	{
		try
		{
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/datenight/");
			myDir.mkdirs();
			String fname = root+"/datenight/"+"error.txt";
			FileWriter fwri = new FileWriter(fname, true);
			PrintWriter pout = new PrintWriter(fwri);
			e.printStackTrace(pout);
			fwri.close();
		} catch (IOException ioe)
		{
			System.err.println("IOException: " + ioe.getMessage());

		}
	}
	
	/**
	 * Appends the text and a newline to an error file in another external-storage folder. The
	 * writer is closed in the finally block even when the write fails.
	 */
	public static void writeLogToFile(String s)
	{
		try
		{
			String root = Environment.getExternalStorageDirectory().toString();
			File myDir = new File(root + "/yesvpn/");
			myDir.mkdirs();
			String fname = root+"/yesvpn/"+"error.txt";
			FileWriter fwri = new FileWriter(fname, true);
			try
			{
				fwri.write(s+"\n");
			}
			finally
			{
				fwri.close();
			}
		} catch (IOException ioe)
		{
			System.err.println("IOException: " + ioe.getMessage());

		}
	}
	
	public static final boolean USE_BYOD = true;
	/**
	 * One profile object shared by every instance of this activity. onConnect overwrites its
	 * fields on each connect.
	 */
	public static final VpnProfile profile = new VpnProfile();
	

}
