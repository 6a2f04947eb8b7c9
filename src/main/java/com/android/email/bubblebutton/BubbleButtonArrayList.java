/*
 * Holds a private ArrayList of BubbleButton, created empty in the constructor.
 */
package com.android.email.bubblebutton;

import java.util.ArrayList;

public class BubbleButtonArrayList {

	private ArrayList<BubbleButton> arrayList = null;
	
	public BubbleButtonArrayList(){
	   arrayList = new ArrayList<BubbleButton>();	
	}
}
