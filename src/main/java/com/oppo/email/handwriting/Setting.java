/*
 * A lazily created singleton holding the handwriting pen color, which starts as the first entry of
 * HandWritingActivity.COLOR_IDS.
 */
package com.oppo.email.handwriting;

import android.content.Context;

public class Setting {	

	private static Setting setting = null;
	
	private int mHWPenColor;//定义画笔的颜色
	
	private Setting() {
		
	}
	
	private void init(Context ctx) {
		
		setting.mHWPenColor = HandWritingActivity.COLOR_IDS[0];
	}
	
	public static Setting getInstance(Context ctx) {
		
		if(setting != null) {
			return setting;
		}else {
			// Only the first call creates the instance; later calls return it whatever context
			// they pass.
			setting = new Setting();
			setting.init(ctx);
			return setting;
		}		
	}
	public void setHWPenColor(int color) {		
		mHWPenColor = color;			
	}	
	
	public int getHWPenColor() {
		return mHWPenColor;
	}
}
