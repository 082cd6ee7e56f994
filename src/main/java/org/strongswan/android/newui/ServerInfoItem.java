/*
 * Holds one server entry as five strings and maps each one to a numeric tag for generic reads and
 * writes through BaseItem. It writes itself to a Parcel in that same field order.
 */
package org.strongswan.android.newui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class ServerInfoItem extends BaseItem implements Parcelable {

	/**
	 * Index i here is the tag that getValue and add use for the matching field, so the order of
	 * these names and the switch cases must stay aligned.
	 */
	private static final String[] TAG_NAMES = new String[] { 
		"id", "server", "ovpn", "country", "flag"
	};
	
	public String mId;
	public String mServer;
	public String mOvpn;
	public String mCountry;
	public String mFlagIconName;
	
	public ServerInfoItem () {
		super(TAG_NAMES);
		mId = "";
		mServer = "";
		mOvpn = "";
		mCountry = "";
		mFlagIconName = "";
	}
	
	public ServerInfoItem(String id, String server, String ovpn, String country, String flagIconName) {
		super(TAG_NAMES);
		mId = id;
		mServer = server;
		mOvpn = ovpn;
		mCountry = country;
		mFlagIconName = flagIconName;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mId);
		out.writeString(mServer);
		out.writeString(mOvpn);
		out.writeString(mCountry);
		out.writeString(mFlagIconName);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Returns null for any tag outside 0 to 4.
	 */
	@Override
	public String getValue(int tag) {
		String value = null;
		switch (tag) {
			case 0: value = mId; break;
			case 1: value = mServer; break;
			case 2: value = mOvpn; break;
			case 3: value = mCountry; break;
			case 4: value = mFlagIconName; break;
		}
		
		return value;
	}
	
	/**
	 * Unlike getValue, any tag outside 1 to 4, including 0, sets mId.
	 */
	@Override
	public void add(int tag, String value) {
		switch (tag) {
			case 1: 
				mServer = value; 
				break;
			case 2: 
				mOvpn = value; 
				break;
			case 3: 
				mCountry = value; 
				break;
			case 4: 
				mFlagIconName = value; 
				break;
			default:
				mId = value;
		}
	}
	
	@Override
	public String getId() {
		return mId;
	}
	
	/**
	 * Returns a fresh, empty instance of this type.
	 */
	@Override
	public BaseItem item() {
		return new ServerInfoItem();
	}

	@Override
	public String[] getTagTexts(Context mContext) {
		return null;
	}
}
