/*
 * Static helpers for views and text: hiding the soft keyboard for a view's window, sliding a view
 * in horizontally from either side over a fixed time, and formatting a count of seconds as a clock
 * string.
 */
package com.obrevia.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

	/**
	 * Length of each slide-in animation, in milliseconds.
	 */
	private static final long ANIMATION_DURATION = 300;

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// When no input method manager comes back, the call does nothing.
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void animationShowFromLeft(View view) {
		slideIn(view, -1f);
	}

	public static void animationShowFromRight(View view) {
		slideIn(view, 1f);
	}

	/**
	 * Slides the view in from fromX times its own width to its place.
	 */
	private static void slideIn(View view, float fromX) {
		// Only the X start varies: -1 starts one view width to the left and 1 one width to the
		// right. Both end at offset 0, and Y stays 0 throughout.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(ANIMATION_DURATION);
		view.startAnimation(animation);
	}

	/**
	 * Formats a count of seconds as HH:MM:SS.
	 */
	public static String formatTimeFromSecond(int seconds) {
		// Hours are not wrapped at 24, so 90061 seconds gives 25:01:01. The minute term is 90061 /
		// 60 = 1501, then % 60 = 1.
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}
}
