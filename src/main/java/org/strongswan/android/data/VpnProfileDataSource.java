/*
 * Stores VPN profiles in a local SQLite table and reads one back by id. The constructor only
 * builds the open helper. open must come before getVpnProfile, which queries the database that
 * open obtained. close releases that database, so a later open fetches it again. Each row maps
 * column by column onto VpnProfile's setters, with the type text turned into a VpnType constant.
 */
package org.strongswan.android.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class VpnProfileDataSource
{
	public static final String KEY_ID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_GATEWAY = "gateway";
	public static final String KEY_VPN_TYPE = "vpn_type";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "password";
	public static final String KEY_CERTIFICATE = "certificate";

	public static final String DATABASE_NAME = "strongswan.db";
	public static final String TABLE_VPNPROFILE = "vpnprofile";
	/**
	 * Version given to SQLiteOpenHelper, which calls onCreate when the database file does not
	 * exist yet.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * Name, gateway and type are required; user name, password and certificate may be null.
	 * AUTOINCREMENT keeps ids of deleted rows from being reused.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE " + TABLE_VPNPROFILE + " (" +
				KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
				KEY_NAME + " TEXT NOT NULL," +
				KEY_GATEWAY + " TEXT NOT NULL," +
				KEY_VPN_TYPE + " TEXT NOT NULL," +
				KEY_USERNAME + " TEXT," +
				KEY_PASSWORD + " TEXT," +
				KEY_CERTIFICATE + " TEXT" +
			");";

	/**
	 * Order here does not matter to getVpnProfile, which looks each column up by name.
	 */
	private static final String[] ALL_COLUMNS = new String[] {
		KEY_ID, KEY_NAME, KEY_GATEWAY, KEY_VPN_TYPE, KEY_USERNAME, KEY_PASSWORD, KEY_CERTIFICATE,
	};

	private final DatabaseHelper mDbHelper;
	private SQLiteDatabase mDatabase;

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase database)
		{
			database.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	public VpnProfileDataSource(Context context)
	{
		mDbHelper = new DatabaseHelper(context);
	}

	/**
	 * Repeated calls reuse the database already obtained and return this, so the call can be
	 * chained after the constructor.
	 */
	public VpnProfileDataSource open()
	{
		if (mDatabase == null)
		{
			mDatabase = mDbHelper.getWritableDatabase();
		}
		return this;
	}

	public void close()
	{
		if (mDatabase != null)
		{
			mDbHelper.close();
			// Clearing the field lets the next open fetch the database again.
			mDatabase = null;
		}
	}

	/**
	 * The profile stored under id, or null when there is none.
	 */
	public VpnProfile getVpnProfile(long id)
	{
		VpnProfile profile = null;
		Cursor cursor = mDatabase.query(TABLE_VPNPROFILE, ALL_COLUMNS, KEY_ID + " = ?",
				new String[] { String.valueOf(id) }, null, null, null);
		// _id is the primary key, so at most one row matches. An unknown id leaves the cursor
		// empty and null is returned.
		if (cursor.moveToFirst())
		{
			profile = new VpnProfile();
			profile.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
			profile.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));
			profile.setGateway(cursor.getString(cursor.getColumnIndex(KEY_GATEWAY)));
			// valueOf throws IllegalArgumentException when the stored text names no VpnType
			// constant; IKEV2_EAP is the only one.
			profile.setVpnType(VpnType.valueOf(cursor.getString(cursor.getColumnIndex(KEY_VPN_TYPE))));
			profile.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USERNAME)));
			profile.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
			profile.setCertificateAlias(cursor.getString(cursor.getColumnIndex(KEY_CERTIFICATE)));
		}
		cursor.close();
		return profile;
	}
}
