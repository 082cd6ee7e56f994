/*
 * Builds a message dialog with confirm and cancel buttons through chained setters that each return
 * this. The layout is set and the views looked up in the constructor, so every setter works before
 * show. Both buttons send clicks to onClick, which calls the matching listener, if any, with this
 * dialog and then always dismisses. show and dismiss catch and ignore any exception from the base
 * class, so callers need no error handling around them. setView swaps the message text for a
 * custom inflated layout.
 */
package com.obrevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvebex.vpn.R;

public class PopupDialog extends Dialog implements View.OnClickListener {

	public interface OnButtonClickListener {

		void onClick(PopupDialog dialog, View view);
	}

	public interface PopupDismissListener {

		void onPoupTimerDismiss();
	}

	private FrameLayout mContentFrame;
	private Button mBtnCancel;
	private Button mBtnConfirm;
	private TextView mTxtMessage;
	private OnButtonClickListener mConfirmListener;
	private OnButtonClickListener mCancelListener;

	public PopupDialog(Context context) {
		super(context);
		initUI(context);
	}

	/**
	 * Runs inside the constructor, so the views and button wiring exist before any setter is
	 * called.
	 */
	private void initUI(Context context) {
		super.setContentView(R.layout.popup_dialog);
		
		mConfirmListener = null;
		mCancelListener = null;
		mContentFrame = (FrameLayout) this.findViewById(R.id.content_frame);
		mBtnConfirm = (Button) this.findViewById(R.id.btn_confirm);
		mBtnCancel = (Button) this.findViewById(R.id.btn_cancel);
		mTxtMessage = (TextView) this.findViewById(R.id.txt_message);
		mBtnConfirm.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	public PopupDialog createPopupDialog(Context context) {
		// Returns a new, separate dialog; this instance is left unchanged.
		return new PopupDialog(context);
	}

	@Override
	public void dismiss() {
		// Any exception thrown by the base dismiss is caught and dropped, so the call never
		// throws.
		try {
			super.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// The base handler dismisses the dialog only when it is cancelable.
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so it can still read the dialog's views; the dialog
		// closes even when no listener is set.
		switch (v.getId()) {
		case R.id.btn_confirm:
			if (mConfirmListener != null)
				mConfirmListener.onClick(this, v);
			dismiss();
			break;
		case R.id.btn_cancel:
			if (mCancelListener != null)
				mCancelListener.onClick(this, v);
			dismiss();
			break;
		default:
			break;
		}

	}

	public PopupDialog setButtonString(int btnIdConfirm, int btnIdCancel) {
		mBtnConfirm.setText(btnIdConfirm);
		mBtnCancel.setText(btnIdCancel);
		return this;
	}

	public PopupDialog setButtonString(String btnConfirm, String btnCancel) {
		mBtnConfirm.setText(btnConfirm);
		mBtnCancel.setText(btnCancel);
		return this;
	}

	public PopupDialog setCancelButton(int id, OnButtonClickListener listener) {
		// Setting a button also makes it visible, and a null listener only means the click just
		// closes the dialog.
		mBtnCancel.setText(id);
		mBtnCancel.setVisibility(View.VISIBLE);
		mCancelListener = listener;
		return this;
	}
	
	public PopupDialog setCancelButton(String id, OnButtonClickListener listener) {
		mBtnCancel.setText(id);
		mBtnCancel.setVisibility(View.VISIBLE);
		mCancelListener = listener;
		return this;
	}

	public PopupDialog setConfirmButton(int id, OnButtonClickListener listener) {
		mBtnConfirm.setText(id);
		mBtnConfirm.setVisibility(View.VISIBLE);
		mConfirmListener = listener;
		return this;
	}
	
	/**
	 * String variant of the int overload; otherwise identical.
	 */
	public PopupDialog setConfirmButton(String id, OnButtonClickListener listener) {
		mBtnConfirm.setText(id);
		mBtnConfirm.setVisibility(View.VISIBLE);
		mConfirmListener = listener;
		return this;
	}

	public PopupDialog setMessage(int id) {
		mTxtMessage.setText(id);
		return this;
	}
	
	public PopupDialog setMessage(String str) {
		mTxtMessage.setText(str);
		return this;
	}
	

	public PopupDialog setPopupCancelable(boolean b) {
		// Delegates to setCancelable so it can be chained; with false, the back key no longer
		// closes the dialog.
		this.setCancelable(b);
		return this;
	}

	/**
	 * Replaces the message with a custom layout that fills the width and wraps its height. Each call
	 * adds another view to the frame.
	 */
	public View setView(int layoutId) {
		mTxtMessage.setVisibility(View.GONE);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing the frame as parent with attachToRoot false lets the layout's attributes be
		// resolved without adding the view, which addView then does with its own params.
		View v = inflater.inflate(layoutId, mContentFrame, false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		mContentFrame.addView(v, lp);
		return v;
	}

	@Override
	public void show() {
		// Any exception from the base show is swallowed, so a failed show leaves the dialog hidden
		// without an error.
		try {
			super.show();
		} catch (Exception e) {
		}

	}

}
