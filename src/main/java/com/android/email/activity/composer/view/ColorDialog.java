/*
 * A dialog that shows a grid of twenty color swatches and records the one the user taps. The
 * constructor copies either the translucent or the opaque palette into the static vCOLOR array,
 * and finds the index of the incoming color so that swatch can be highlighted. onCreate inflates
 * the layout, and initLayout connects the grid to the inner adapter. The first tap stores its
 * position and dismisses the dialog; callers then read getSelectedColor or getSelectedPositon.
 * Because vCOLOR is static, every instance and adapter reads the palette chosen by the most
 * recently constructed dialog.
 */
package com.android.email.activity.composer.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.activity.composer.htmlspancontroller.ImageUtil;

public class ColorDialog extends Dialog {

	/**
	 * Matching uses exact int equality. If selectedColor is not in the chosen palette, such as
	 * opaque white passed with setAlpha true (that palette uses alpha 180), mPrevSelectedPosition
	 * stays -1 and no swatch is highlighted.
	 */
	public ColorDialog( Context context, String a_Message, int selectedColor, boolean setAlpha) {
		super(context);
		if( setAlpha){
			vCOLOR = vARGB;
		}else{
			vCOLOR = vRGB;
		}
		m_TitleMessage = a_Message;
		for( int idx = 0; idx < vCOLOR.length; idx++ ){
			if( vCOLOR[idx] ==  selectedColor){
				mPrevSelectedPosition = idx;
				break;
			}
		}

	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Re-arms the click guard, because dismiss clears it and the same dialog may be shown
		// again.
		m_ClickExcep = true;
		Window Dialogwindow = getWindow();
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Dialogwindow.setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_gridofcolorder);
        initLayout();
	}
	
	@Override
	public void dismiss(){
		super.dismiss();
		// Clearing the guard after dismissal means any further item clicks are ignored.
		m_ClickExcep = false;
		GridViewImageAdapter = null;
	    System.gc();
	}
	private ColorDialogGridviewAdapter GridViewImageAdapter;
	private TextView TextView_Title;
	private void initLayout(){
		TextView_Title = (TextView) findViewById(R.id.dialog_gridofcolorder_title);
		TextView_Title.setText(m_TitleMessage);
		GridView gridview = (GridView) findViewById(R.id.dialog_gridofcolorder_gridview);
		GridViewImageAdapter = new ColorDialogGridviewAdapter(this.getContext()); 
		gridview.setAdapter(GridViewImageAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
            	// only the first click picks a color
            	if( m_ClickExcep ){
            		m_ClickExcep = false;
            		// The position indexes vCOLOR directly, because the adapter lists swatches in
            		// palette order.
            		mSelectedPosition = position;
            		dismiss();
            	}
            }
        });
		// Replaces the 80 defaults with 47 by 32 converted to pixels; getView uses these sizes for
		// each newly created swatch.
		mColorResWidth  = ImageUtil.convertToPx(getContext(), 47);
		mColorResHeight = ImageUtil.convertToPx(getContext(), 32);
	}
    private int mSelectedPosition = -1;
    private int mPrevSelectedPosition = -1;
    private String m_TitleMessage = null;
    private int mColorResHeight = 80;
    private int mColorResWidth = 80;
    private boolean m_ClickExcep = true;
    public int getSelectedPositon(){
    	return mSelectedPosition;
    }
    public int getSelectedColor(){
    	// When nothing was tapped (for example, the dialog was cancelled), this returns vCOLOR[0].
    	// Only getSelectedPositon returning -1 tells that case apart from picking the first
    	// swatch.
    	return mSelectedPosition < 0 ? vCOLOR[0] : vCOLOR[mSelectedPosition];
    }
    public static int[] vCOLOR;
    public static final int[] vARGB = { 
    	Color.argb(180, 255, 255, 255),
    	Color.argb(180, 200, 200, 200),
    	Color.argb(180, 150, 150, 150),
    	Color.argb(180, 100, 100, 100),
    	Color.argb(180, 0, 0, 0),
    	Color.argb(180, 252, 225, 144),
    	Color.argb(180, 255, 192,  70),
    	Color.argb(180, 247, 109,  34),
    	Color.argb(180, 247,  84,  34),
    	Color.argb(180, 208,  17,  17),
    	Color.argb(180, 170, 252, 144),
    	Color.argb(180, 154, 224,  71),
    	Color.argb(180, 109, 210,  42),
    	Color.argb(180,  41, 176,  14),
    	Color.argb(180,   0, 123,  23),
    	Color.argb(180, 144, 220, 252),
    	Color.argb(180,  95, 194, 236),
    	Color.argb(180,  66, 159, 239),
    	Color.argb(180,  34, 121, 219),
    	Color.argb(180,  19,  65, 169)
    };
    public static final int[] vRGB = { 
    	Color.rgb(255, 255, 255),
    	Color.rgb(200, 200, 200),
    	Color.rgb(150, 150, 150),
    	Color.rgb(100, 100, 100),
    	Color.rgb(0, 0, 0),
    	Color.rgb(252, 225, 144),
    	Color.rgb(255, 192,  70),
    	Color.rgb(247, 109,  34),
    	Color.rgb(247,  84,  34),
    	Color.rgb(208,  17,  17),
    	Color.rgb(170, 252, 144),
    	Color.rgb(154, 224,  71),
    	Color.rgb(109, 210,  42),
    	Color.rgb( 41, 176,  14),
    	Color.rgb(  0, 123,  23),
    	Color.rgb(144, 220, 252),
    	Color.rgb( 95, 194, 236),
    	Color.rgb( 66, 159, 239),
    	Color.rgb( 34, 121, 219),
    	Color.rgb( 19,  65, 169)
    };
    /**
     * Hex names for the same colors as vRGB, in the same order; for example, index 1 "#c8c8c8"
     * matches rgb(200, 200, 200).
     */
    public static final String[] vRGBRES_NAME = { 
    	"#ffffff",
    	"#c8c8c8",
    	"#969696",
    	"#646464",
    	"#000000",
    	"#fce190",
    	"#ffc046",
    	"#f76d22",
    	"#f75422",
    	"#d01111",
    	"#aafc90",
    	"#9ae047",
    	"#6dd22a",
    	"#29b00e",
    	"#007b17",
    	"#90dcfc",
    	"#5fc2ec",
    	"#429fef",
    	"#2279db",
    	"#1341a9"
    };
	/**
	 * getItem returns null and getItemId returns 0, so the click listener relies only on the
	 * position.
	 */
	public class ColorDialogGridviewAdapter extends BaseAdapter { 
		public ColorDialogGridviewAdapter(Context c) { 
			mContext = c; 
		} 
	
		public int getCount() { 
			return vCOLOR.length; 
		} 
	
		public Object getItem(int position) { 
			return null; 
		} 
	
		public long getItemId(int position) { 
			return 0; 
		} 
	
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			// A recycled view keeps its size and scale type. Its background is still set again
			// below, because it may carry the highlighted border from another position.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new AbsListView.LayoutParams( mColorResWidth, mColorResHeight));
				imageView.setBackgroundResource(R.drawable.imageview_colorborder);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageDrawable(new ColorDrawable(vCOLOR[position])); 
			if( mPrevSelectedPosition == position){
				imageView.setBackgroundResource(R.drawable.imageview_selected_colorborder);
			}else{
				imageView.setBackgroundResource(R.drawable.imageview_colorborder);
			}
			return imageView; 
		} 
	
		private Context mContext;
	} 
}
