/*
 * Fallback for older platforms that ignores the anchor and menu resource and opens the activity's
 * options menu.
 */
package org.strongswan.android.ui;

import android.app.Activity;
import android.view.View;

public class PopupMenuHelperBase extends PopupMenuHelper {

	public void showMenu(Activity activity, View anchorView, int menuRes)
	{
		activity.openOptionsMenu();
	}
}
