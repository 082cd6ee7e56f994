/*
 * Plain holder for one country row: its name, flag icon name, flag resource id and a selection
 * mark.
 */
package org.strongswan.android.newui;

public class CountryInfoItem {
	public String countryName;
	public String countryFlagIconName;
	public int countryFlagResId;	
	public boolean selectedFlag = false;	
}
