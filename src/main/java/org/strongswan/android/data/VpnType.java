package org.strongswan.android.data;

import java.util.EnumSet;

public enum VpnType
{
	IKEV2_EAP(VpnTypeFeature.USER_PASS);

	/**
	 * Features of a VPN type.
	 */
	public enum VpnTypeFeature
	{
		/** the user authenticates with a user name and password */
		USER_PASS,
	}

	private final EnumSet<VpnTypeFeature> mFeatures = EnumSet.noneOf(VpnTypeFeature.class);

	VpnType(VpnTypeFeature... features)
	{
		for (VpnTypeFeature feature : features)
		{
			mFeatures.add(feature);
		}
	}

	public boolean has(VpnTypeFeature feature)
	{
		return mFeatures.contains(feature);
	}
}
