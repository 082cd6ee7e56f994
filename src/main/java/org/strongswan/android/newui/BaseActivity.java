/*
 * Base activity that owns one reusable message/confirm dialog and one wait dialog, and hides the
 * keyboard after taps. onCreate first calls prepare(). If prepare() returns true, it runs the
 * subclass hooks initUI then initData, in that order; otherwise it finishes the activity and kills
 * the whole process. Resources are re-applied from their own configuration on the first
 * getResources call and on every resume. Several methods only send broadcasts with fixed action
 * strings.
 */
package org.strongswan.android.newui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.obrevia.dialog.DialogsHelper;
import com.obrevia.dialog.PopupConfirmDialog;
import com.obrevia.dialog.WaitDialog;
import com.obrevia.utils.CommonUtils;
import com.dalvebex.vpn.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class BaseActivity extends Activity {
	private static final String COM_HUAWEI_ECS = "com.huawei.ecs";
	private static final String COM_HUAWEI_ECS_ENTER_CONF = "com.huawei.ecs.ENTER_MEETING";
	private static final String COM_HUAWEI_ECS_LEAVE_CONF = "com.huawei.ecs.LEAVE_MEETING";
	/**
	 * Static, so it is captured from the first configuration seen in the process and shared by
	 * every instance afterwards.
	 */
	private static int mDefaultMcc = -1;
	
	private boolean mIsUseKeyboard = true;
	private PopupConfirmDialog mPopupAlertDlg;

	private Resources mResources = null;
	
	private WaitDialog mWaitDialog = null;

	/**
	 * Uses super.getResources() so it does not loop through this class's override. It re-applies
	 * the current configuration with the display metrics and marks the resources as applied
	 * through mResources.
	 */
	public Resources applyConfigToResource() {
		Resources resources = super.getResources();
		Configuration config = resources.getConfiguration();

		if (mDefaultMcc == -1) {
			mDefaultMcc = config.mcc;
		}

		resources.updateConfiguration(config, resources.getDisplayMetrics());
		mResources = resources;
		return resources;
	}

	/**
	 * 此方法屏蔽触屏时非文本编辑框的键盘收起
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event is dispatched first so result shows whether a view handled it. On finger lift,
		// the keyboard is hidden when nothing handled the tap or when the focused view is a
		// Button.
		boolean result = super.dispatchTouchEvent(ev);

		if (mIsUseKeyboard) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				View view = getCurrentFocus();
				if (view != null) {
					if (!result || view instanceof Button) {
						CommonUtils.hideKeyboard(view);
					}
				}
			}
		}
		return result;
	}

	@Override
	public Resources getResources() {
		Resources resources = null;
		// mResources acts only as a flag here: the first call goes through applyConfigToResource,
		// and later calls return super.getResources() directly.
		if (mResources == null) {
			resources = applyConfigToResource();
		} else {
			resources = super.getResources();
		}
		return resources;
	}

	public void hideMsgDialog() {
		if (mPopupAlertDlg != null && mPopupAlertDlg.isShowing()) {
			mPopupAlertDlg.dismiss();
			// Clearing the field makes the next show call build a new dialog with the listeners it
			// is given.
			mPopupAlertDlg = null;
		}
	}
	
	public void hideWaitDialog() {
		if (mWaitDialog != null)
		{
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}
	
	private void strictMode()
	{
	}
	
	public void informUcEnterConf() {
		
		sendBroadcast(new Intent(COM_HUAWEI_ECS_ENTER_CONF));
	}
	
	public void informUcLeaveConf() {
		
		sendBroadcast(new Intent(COM_HUAWEI_ECS_LEAVE_CONF));
	}
	
	
	/**
	 * 继承为主的类，需要重写此方法，进行初始化数据
	 */
	protected void initData() {

	}
	
	/**
	 * 继承父类，需要重写此方法，进行初始化界面
	 */
	protected void initUI() {

	}
	
	public void notUseKeyboard() 
	{
		mIsUseKeyboard = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		strictMode();
		super.onCreate(savedInstanceState);
		// If prepare() returns false, neither hook runs.
		if (prepare()) {
			initUI();
			initData();
		} else {
			this.finish();
			// finish() alone would close only this activity; killing our own pid ends every
			// activity and service in the process.
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the wait dialog does not outlive the activity's window.
		hideWaitDialog();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		applyConfigToResource();
	}

	/**
	 * 当前日期早于 20131125 时返回 true
	 */
	protected boolean prepare() {

		// Builds an integer of the form year*10000 + month*100 + day, adding 1 because
		// Calendar.MONTH counts from 0. Month and day never exceed two digits, so comparing these
		// integers orders dates correctly.
		if (new GregorianCalendar().get(Calendar.YEAR) * 10000
				+ 100 * (new GregorianCalendar().get(Calendar.MONTH) + 1)
				+ new GregorianCalendar().get(Calendar.DATE) < 20131125) {

			return true;
		}
		return false;
	}
	
	public void return2UCApp()
	{
		sendBroadcast(new Intent(COM_HUAWEI_ECS));
	}
	
	public void showConfirmDialog(int msgId, int subMsgId,
			View.OnClickListener leftListener) {

		// If a dialog already exists, only its texts are updated. The leftListener passed now is
		// ignored and the listeners from when the dialog was built stay in place. The same reuse
		// rule applies to every show method below.
		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, getResources()
					.getString(msgId), getResources().getString(subMsgId),
					leftListener, popupConfirmDialogRightListener);
		} else {
			mPopupAlertDlg.setMsg(getResources().getString(msgId));
			mPopupAlertDlg.setSubMsg(getResources().getString(subMsgId));
		}
		mPopupAlertDlg.show();
	}
	
	public void showConfirmDialog(int msgId,
			View.OnClickListener leftListener) {

		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, getResources()
					.getString(msgId), leftListener,
					popupConfirmDialogRightListener);
		} else {
			mPopupAlertDlg.setMsg(getResources().getString(msgId));
		}
		mPopupAlertDlg.show();
	}
	
	public void showConfirmDialog(String msg,
			View.OnClickListener leftListener) {

		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, msg,
					leftListener, popupConfirmDialogRightListener);
		} else {
			mPopupAlertDlg.setMsg(msg);
		}
		mPopupAlertDlg.show();
	}
	
	public void showConfirmDialog(String msg, String subMsg,
			View.OnClickListener leftListener) {

		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, msg, subMsg,
					leftListener, popupConfirmDialogRightListener);
		} else {
			mPopupAlertDlg.setMsg(msg);
			mPopupAlertDlg.setSubMsg(subMsg);
		}
		mPopupAlertDlg.show();
	}
	
	/**
	 * 显示以Toast方法信息
	 * 
	 * @param msgResId
	 */
	public void showMessage(int msgResId) {
		DialogsHelper.showToast(this, getString(msgResId));
	}

	/**
	 * 显示以Toast方法信息
	 * 
	 * @param msg
	 */
	public void showMessage(String msg) {
		DialogsHelper.showToast(this, msg);
	}
	
	public void showMsgDialog(int msgId) {
		if (mPopupAlertDlg == null) {
			// With no title given, the app name is used as the title.
			mPopupAlertDlg = new PopupConfirmDialog(this, getResources()
					.getString(R.string.app_name), getResources()
					.getString(msgId), popupConfirmDialogRightListener);
		} else {
			mPopupAlertDlg.setMsg(getResources().getString(msgId));
		}
		mPopupAlertDlg.show();
	}

	public void showMsgDialog(int titleId, int msgId) {
		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, getResources()
					.getString(titleId), getResources().getString(msgId),
					popupConfirmDialogRightListener);
		} else {
			mPopupAlertDlg.setTitle(getResources().getString(titleId));
			mPopupAlertDlg.setMsg(getResources().getString(msgId));
		}
		mPopupAlertDlg.show();
	}
	
	public void showMsgDialog(int titleId, int msgId,
			View.OnClickListener rightListener) {
		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, getResources()
					.getString(titleId), getResources().getString(msgId),
					rightListener);
		} else {
			mPopupAlertDlg.setTitle(getResources().getString(titleId));
			mPopupAlertDlg.setMsg(getResources().getString(msgId));
		}
		mPopupAlertDlg.show();
	}

	public void showMsgDialog(int msgId, View.OnClickListener rightListener) {
		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, getResources()
					.getString(R.string.app_name), getResources().getString(
					msgId), rightListener);
		} else {
			mPopupAlertDlg.setMsg(getResources().getString(msgId));
		}
		mPopupAlertDlg.show();
	}

	public void showMsgDialog(String msg) {
		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, getResources()
					.getString(R.string.app_name), msg,
					popupConfirmDialogRightListener);
		} else {
			mPopupAlertDlg.setMsg(msg);
		}
		mPopupAlertDlg.show();
	}
	
	public void showMsgDialog(String msg, View.OnClickListener rightListener) {
		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, getResources()
					.getString(R.string.app_name), msg, rightListener);
		} else {
			mPopupAlertDlg.setMsg(msg);
		}
		mPopupAlertDlg.show();
	}

	public void showMsgDialog(String title, String msg) {
		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, title, msg,
					popupConfirmDialogRightListener);
		} else {
			mPopupAlertDlg.setTitle(title);
			mPopupAlertDlg.setMsg(msg);
		}
		mPopupAlertDlg.show();
	}
	
	public void showMsgDialog(String title, String msg, View.OnClickListener rightListener) {
		if (mPopupAlertDlg == null) {
			mPopupAlertDlg = new PopupConfirmDialog(this, title, msg, rightListener);
		} else {
			mPopupAlertDlg.setTitle(title);
			mPopupAlertDlg.setMsg(msg);
		}
		mPopupAlertDlg.show();
	}
	
	public void showWaitDialog()
	{
		// Does nothing while a wait dialog already exists, so nested calls need only one
		// hideWaitDialog. The cancelable flag only takes effect when the dialog is created.
		if (mWaitDialog == null)
		{
			mWaitDialog = DialogsHelper.createWaitDialog(this, R.string.waiting);
			mWaitDialog.setCancelable(false);
			mWaitDialog.show();
		}
	}
	
	
	
	public void showWaitDialog(boolean iscan)
	{
		if (mWaitDialog == null)
		{
			mWaitDialog = DialogsHelper.createWaitDialog(this, R.string.waiting);
			mWaitDialog.setCancelable(iscan);
			mWaitDialog.show();
		}
	}
	
	public void showWaitDialog(int msgId)
	{
		if (mWaitDialog == null)
		{
			mWaitDialog = DialogsHelper.createWaitDialog(this, msgId);
			mWaitDialog.setCancelable(false);
			mWaitDialog.show();
		}
	}
	
	/**
	 * The default right-button action dismisses the dialog and clears the field, just as
	 * hideMsgDialog does.
	 */
	private View.OnClickListener popupConfirmDialogRightListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (mPopupAlertDlg != null && mPopupAlertDlg.isShowing()) {
				mPopupAlertDlg.dismiss();
				mPopupAlertDlg = null;
			}
		}
	};
}
