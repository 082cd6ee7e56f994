/*
 * Static helpers that build preconfigured dialogs and show short toasts. createConfirmDialog makes
 * a PopupDialog with an OK button wired to the caller's listener and, if asked, a Cancel button
 * with no listener, which still closes the dialog through PopupDialog.onClick. createWaitDialog
 * returns a non-cancelable WaitDialog that the caller must dismiss itself.
 */
package com.obrevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.dalvebex.vpn.R;

public class DialogsHelper {

	public static Dialog createConfirmDialog(Context context, String message, PopupDialog.OnButtonClickListener listener, boolean showCancel) {
		PopupDialog dialog = new PopupDialog(context).setMessage(message).setConfirmButton(R.string.ok, listener);
		if (showCancel) {
			dialog.setCancelButton(R.string.cancel, null);
		}
		return dialog;
	}

	public static WaitDialog createWaitDialog(Context context, int id) {
		WaitDialog dialog = new WaitDialog(context);
		dialog.setMessage(id);
		dialog.setCancelable(false);
		return dialog;
	}

	public static void showToast(Context context, int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
