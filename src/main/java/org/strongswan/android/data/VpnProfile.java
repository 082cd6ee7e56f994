/*
 * Plain data holder for one stored VPN profile: name, gateway, type, user name, password and
 * certificate alias. VpnProfileDataSource fills it field by field from a database row.
 */
package org.strongswan.android.data;

public class VpnProfile
{
	private String mName, mGateway, mUsername, mPassword, mCertificate;
	private VpnType mVpnType;
	/**
	 * -1 marks a profile with no row id yet; getVpnProfile overwrites it with the row's _id.
	 */
	private long mId = -1;

	public long getId()
	{
		return mId;
	}

	public void setId(long id)
	{
		this.mId = id;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		this.mName = name;
	}

	public String getGateway()
	{
		return mGateway;
	}

	public void setGateway(String gateway)
	{
		this.mGateway = gateway;
	}

	public VpnType getVpnType()
	{
		return mVpnType;
	}

	public void setVpnType(VpnType type)
	{
		this.mVpnType = type;
	}

	public String getUsername()
	{
		return mUsername;
	}

	public void setUsername(String username)
	{
		this.mUsername = username;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public void setPassword(String password)
	{
		this.mPassword = password;
	}

	public void setCertificateAlias(String alias)
	{
		this.mCertificate = alias;
	}
}
