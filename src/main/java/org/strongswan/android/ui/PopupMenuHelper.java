/*
 * Picks a menu helper by platform level, the Honeycomb helper from API 11 upward and the base
 * helper below it, and passes the call on.
 */
package org.strongswan.android.ui;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class PopupMenuHelper {

	public void showMenu(Activity activity, View anchorView, int menuRes)
	{
		PopupMenuHelper popupMenuHelper = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			popupMenuHelper = new PopupMenuHelperHoneycomb();
		}
		else
		{
			popupMenuHelper = new PopupMenuHelperBase();
		}

		popupMenuHelper.showMenu(activity, anchorView, menuRes);
	}
}
