/*
 * A LinearLayout subclass whose protected constructor passes a null Context.
 */
package com.android.email.bubblebutton;

import android.widget.LinearLayout;

public class LinearLayoutCreated extends LinearLayout{

	protected LinearLayoutCreated() {
		super(null);
		
	}
	
}
