/*
 * Shows one of two placeholder views on every measure pass, then measures as usual. placeHolder2
 * shows when the visible window frame is much shorter than the root view, and placeHolder shows
 * otherwise.
 */
package org.strongswan.android.newui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvebex.vpn.R;

public class HomeView extends LinearLayout {
	public HomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final View placeHolder = this.findViewById(R.id.placeHolder);
		final View placeHolder2 = this.findViewById(R.id.placeHolder2);

		Rect r = new Rect();
		this.getWindowVisibleDisplayFrame(r);

		// Root height minus visible frame height. For example, a 1920 px root with an 1100 px
		// visible frame gives 820, which is over 200, so placeHolder2 shows.
		int heightDiff = this.getRootView().getHeight() - (r.bottom - r.top);

		if (heightDiff > 200) {
			placeHolder2.setVisibility(View.VISIBLE);
			placeHolder.setVisibility(View.GONE);
		} else {
			placeHolder.setVisibility(View.VISIBLE);
			placeHolder2.setVisibility(View.GONE);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
