/*
 * Shows an EditText's text in plain form while a touch is held on a view, then masks it again on
 * release or cancel. Each time it also moves the cursor to the end of the text and swaps the
 * touched view's background.
 */
package com.velberia.email.listener;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.android.email.R;
import com.velberia.email.provider.ContactProvider;

public class PWAutoHideListener implements View.OnTouchListener {

	private EditText viceView;
	
	public PWAutoHideListener(EditText view) {
		viceView = view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			viceView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			// Places the cursor after the last character, at 5 for a five-character text.
			viceView.setSelection(viceView.getEditableText().toString().length());
			v.setBackgroundResource(R.drawable.password_show_press);
			break;
		case MotionEvent.ACTION_UP:
		// Cancel is handled like release, so the text is masked again even if the gesture is taken
		// away.
		case MotionEvent.ACTION_CANCEL:
			ContactProvider.showLog("action up");
			viceView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			viceView.setSelection(viceView.getEditableText().toString().length());
			v.setBackgroundResource(R.drawable.password_show_normal);
			break;
		}
		// Returning false leaves the touch unconsumed, so other handling on the view still
		// receives it.
		return false;
	}

}
