package org.strongswan.android.ui;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class PopupMenuHelperHoneycomb extends PopupMenuHelper {

	/**
	 * Shows menuRes in a PopupMenu on the anchor; a chosen item goes to the activity's
	 * onOptionsItemSelected.
	 */
	public void showMenu(final Activity activity, View anchorView, int menuRes)
	{
		PopupMenu popupMenu = new PopupMenu(activity, anchorView);
		popupMenu.getMenuInflater().inflate(menuRes, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
		{
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				return activity.onOptionsItemSelected(item);
			}
		});
		popupMenu.show();
	}
}
