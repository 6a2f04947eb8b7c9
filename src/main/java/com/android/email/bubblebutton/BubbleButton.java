/*
 * A Button subclass whose protected constructor passes a null Context.
 */
package com.android.email.bubblebutton;

import android.widget.Button;

public class BubbleButton extends Button{

	protected BubbleButton() {
		super(null);
		
	}
	
}
