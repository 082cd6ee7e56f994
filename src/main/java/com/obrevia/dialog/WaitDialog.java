/*
 * Shows a title-less dialog with a transparent window background and one message line, set through
 * setMessage after construction. show and dismiss catch and ignore any exception from the base
 * class.
 */
package com.obrevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.dalvebex.vpn.R;

public class WaitDialog extends Dialog {

	private TextView mTxtMessage;

	public WaitDialog(Context context) {
		super(context);
		initUI();
	}

	private void initUI() {
		// The title feature must be requested before setContentView, or the window rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.setContentView(R.layout.wait_dialog);
		mTxtMessage = (TextView) findViewById(R.id.txt_message);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	public void setMessage(int id) {
		// mTxtMessage is found in the constructor, so this works before show.
		mTxtMessage.setText(id);
	}

	public void setMessage(String str) {
		mTxtMessage.setText(str);
	}

	@Override
	public void show() {
		try {
			super.show();
		} catch (Exception e) {
		}
	}

}
