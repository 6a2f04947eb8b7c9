/*
 * Extends TextPaint with a per-string float map that is emptied whenever the text size changes
 * while updateTolerence is true.
 */
package com.android.email.activity.override_framework;

import android.text.TextPaint;

import java.util.HashMap;

public class CustomTextPaint extends TextPaint {
	private boolean updateTolerence = true;
	private HashMap<String, HashMap<String, Float>> mTolerence = new HashMap<String, HashMap<String, Float>>();

	public void setTextSize(float textSize) {
		super.setTextSize(textSize);
		if (updateTolerence)
			mTolerence.clear();
	}
}
