/*
 * Wraps the private SharedPreferences file "account_config" and stores account id, password,
 * remember flag, server id and the first-run flag. Each setter takes a fresh editor and calls
 * commit(), which writes synchronously, so the value is saved when the setter returns. Reads of a
 * missing key return "" for strings and true for both booleans. The public Version, CNAD, CNINFO
 * and CNLIST constants are keys for the generic getString and setString.
 */
package org.strongswan.android.newui;

import android.content.Context;
import android.content.SharedPreferences;

public class AccountConfig {
	private static final String CONFIG_FILE_NAME = "account_config";
	private static final String Account_Remember = "account_remember";
	private static final String Account_Id = "account_id";
	private static final String Account_Password = "account_password";
	private static final String Server_Id = "server_id";
	private static final String First_Run = "first_run";
	private SharedPreferences mPreference;
	private SharedPreferences.Editor mEditor;
	
	public static final String Version="Version";
    public static final String CNAD="cnad";
    public static final String CNINFO="cninfo";
    public static final String CNLIST="cnlist";

	public AccountConfig(Context context) {
		mPreference = context.getSharedPreferences(CONFIG_FILE_NAME, Context.MODE_PRIVATE);
		// This editor is never used for a write, because every setter replaces it with a new one
		// first.
		mEditor = mPreference.edit();
	}
	public String getAccountId() {
		return mPreference.getString(Account_Id, "");
	}
	public String getAccountPassword() {
		return mPreference.getString(Account_Password, "");
	}
	public String getServerId() {
		return mPreference.getString(Server_Id, "");
	}
	public boolean isAccountRemember() {
		// Defaults to true, so a fresh install counts as both "remember account" and "first run"
		// until a value is stored.
		return mPreference.getBoolean(Account_Remember, true);
	}
	public boolean isFirstRun() {
		return mPreference.getBoolean(First_Run, true);
	}
	public void setAccountId(String accountId) {
		mEditor = mPreference.edit();
		mEditor.putString(Account_Id, accountId);
		mEditor.commit();
	}
	public void setAccountPassword(String accountPwd) {
		mEditor = mPreference.edit();
		mEditor.putString(Account_Password, accountPwd);
		mEditor.commit();
	}
	public void setAccountRemember(boolean isRemember) {
		mEditor = mPreference.edit();
		mEditor.putBoolean(Account_Remember, isRemember);
		mEditor.commit();
	}
	public void setFirstRun(boolean isFirstRun) {
		mEditor = mPreference.edit();
		mEditor.putBoolean(First_Run, isFirstRun);
		mEditor.commit();
	}
	public void setServerId(String serverId) {
		mEditor = mPreference.edit();
		mEditor.putString(Server_Id, serverId);
		mEditor.commit();
	}
	/**
	 * A key that has never been stored gives "" rather than null, so callers such as AboutActivity
	 * and GetAccountActivity get an empty string.
	 */
	public String getString(String name){
		return mPreference.getString(name, "");
	}
	public void setString(String name,String value){
		mEditor = mPreference.edit();
		mEditor.putString(name, value);
		mEditor.commit();
	}
}
