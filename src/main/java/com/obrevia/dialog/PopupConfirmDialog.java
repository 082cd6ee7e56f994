/*
 * Shows a dimmed, translucent dialog with a message, a sub-message and up to two buttons whose
 * click listeners come from the constructor. onCreate looks up the views, fills the texts and
 * chooses which buttons appear from which listeners are non-null. The buttons do not close the
 * dialog themselves; the supplied listeners receive only the clicked View and must dismiss it if
 * needed. setMsg and setSubMsg write to views that exist only after onCreate.
 */
package com.obrevia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dalvebex.vpn.R;

public class PopupConfirmDialog extends Dialog {

    /**
     * Both views stay null until onCreate assigns them.
     */
    TextView mMsgView;
    TextView mSubMsgView;

    private View.OnClickListener mLeftClickListener = null;
    private View.OnClickListener mRightClickListener = null;

    private String mMsg;
    private String mSubMsg;

    /**
     * With only a right listener, onCreate hides the left button and labels the right one "OK".
     */
    public PopupConfirmDialog(Context context, String title, View.OnClickListener mRightClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = title;
        mLeftClickListener = null;
        this.mRightClickListener = mRightClickListener;
    }

    public PopupConfirmDialog(Context context, String title, View.OnClickListener mLeftClickListener, View.OnClickListener mRightClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = title;
        this.mLeftClickListener = mLeftClickListener;
        this.mRightClickListener = mRightClickListener;
    }

    /**
     * Same as the two-argument form but also fills the sub-message line.
     */
    public PopupConfirmDialog(Context context,  String title, String subTitle,View.OnClickListener mRightClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = title;
        mSubMsg = subTitle;
        mLeftClickListener = null;
        this.mRightClickListener = mRightClickListener;
    }

    public PopupConfirmDialog(Context context, String title, String subTitle,  View.OnClickListener mLeftClickListener, View.OnClickListener mRightClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        mMsg = title;
        mSubMsg = subTitle;
        this.mLeftClickListener = mLeftClickListener;
        this.mRightClickListener = mRightClickListener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // dim the content behind the dialog
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.3f;

        getWindow().setAttributes(params);

        setContentView(R.layout.popup_dialog_confirm);

        mMsgView = (TextView) findViewById(R.id.txvMsg);
        mMsgView.setText(mMsg);

        mSubMsgView = (TextView) findViewById(R.id.txvSubMsg);
        // mSubMsg stays null for constructors without a subTitle, so the line shows no text.
        mSubMsgView.setText(mSubMsg);

        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        Button btnRight = (Button) findViewById(R.id.btnRight);
        // Three cases: both listeners wire both buttons; only a right listener hides the left
        // button (INVISIBLE keeps its space) and relabels the right as "OK"; any other mix,
        // including a left listener alone, hides both buttons and wires none.
        if (mLeftClickListener != null && mRightClickListener != null) {
            btnLeft.setOnClickListener(mLeftClickListener);
            btnRight.setOnClickListener(mRightClickListener);
        } else if (mLeftClickListener==null && mRightClickListener != null) {
            btnLeft.setVisibility(View.INVISIBLE);
            btnRight.setOnClickListener(mRightClickListener);
            btnRight.setText("OK");
        } else {
            btnLeft.setVisibility(View.INVISIBLE);
            btnRight.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Must be called after onCreate, since mMsgView is null until then; the stored mMsg is also
     * reused if onCreate runs later.
     */
    public void setMsg(String msg) {
        mMsg = msg;
        mMsgView.setText(mMsg);
    }

    public void setSubMsg(String subMsg) {
        mSubMsg = subMsg;
        mSubMsgView.setText(mSubMsg);
    }

}
