/*
 * Callback that hands a chosen VpnProfile to its listener.
 */
package org.strongswan.android.newui;

import org.strongswan.android.data.VpnProfile;

/**
 * 回调接口
 */
public interface OnVpnProfileSelectedListener {
	public void onVpnProfileSelected(VpnProfile item);
}
