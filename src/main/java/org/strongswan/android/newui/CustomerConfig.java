/*
 * Holds a config file name and a numeric request code constant.
 */
package org.strongswan.android.newui;

public class CustomerConfig {
	public static final String Config_File_Name = "obrevia.ovpn";
	public static final int START_VPN_PROFILE = 70;
}
