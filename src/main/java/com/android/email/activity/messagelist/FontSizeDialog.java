/*
 * Shows a dialog fragment where the user picks the message text size from a list of size names,
 * each row drawn in its own size. onCreateDialog reads pixel sizes from dimension resources into
 * static fields and loads the size names for the device's font count. It wraps each name in a
 * FontSizeItem and hands the list to FontSizeAdapter, while the builder's single-choice setup
 * preselects the row for the stored text zoom and sends clicks to the caller's choice listener.
 * The adapter builds each row from a layout holding one text view per size and shows only the view
 * for that row. It ticks the row's radio button when the position equals the checked position of
 * the dialog's list, which onCreateDialog stores in mFontSizeList before the dialog is shown.
 */
package com.android.email.activity.messagelist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.email.Log;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.util.EmailFeature;

import java.util.ArrayList;

public class FontSizeDialog extends DialogFragment {

    // these text sizes are measured in desired points, so we need to scale them to device pixels
    // Effect the font size used
    private static int sTextSizeMainTextTiny_DP;
    private static int sTextSizeMainTextTiny2_DP;
    private static int sTextSizeMainTextSmall_DP;
    private static int sTextSizeMainTextSmall2_DP;
    private static int sTextSizeMainTextNormal_DP;
    private static int sTextSizeMainTextLarge_DP;
    private static int sTextSizeMainTextHuge_DP;
    /**
     * Pixel sizes used on seven-font devices in place of the set above; both sets are filled
     * together in onCreateDialog.
     */
    private static int sTextSizeMainTextTiny_DP_H;
    private static int sTextSizeMainTextTiny2_DP_H;
    private static int sTextSizeMainTextSmall_DP_H;
    private static int sTextSizeMainTextSmall2_DP_H;
    private static int sTextSizeMainTextNormal_DP_H;
    private static int sTextSizeMainTextLarge_DP_H;
    private static int sTextSizeMainTextHuge_DP_H;
    private static boolean sInit = false;
    /**
     * Offset between stored text zoom values and dialog rows, 7 on seven-font devices and 5
     * otherwise; see the preselection built in onCreateDialog.
     */
    private static final int SYSTEM_FONT_NUM = EmailFeature.isSevenFontDevice() ? 7: 5;

    /**
     * Passed to setSingleChoiceItems, so it receives the index of the tapped row; a null value
     * marks an instance made by the no-argument constructor.
     */
    private final DialogInterface.OnClickListener mChoiceListener;
    private final DialogInterface.OnClickListener mCancelListener;
    /**
     * Set in onCreateDialog from the built dialog and read by FontSizeAdapter.getView to find
     * which row is checked.
     */
    private ListView mFontSizeList = null;

    /**
     * The framework uses this constructor when it recreates the fragment; a dialog built that way
     * has null choice and cancel listeners, so onCreate closes it.
     */
    public FontSizeDialog() {
        mChoiceListener = null;
        mCancelListener = null;
    }

    /**
     * Both listeners go straight to the dialog builder: the choice listener for row taps, the
     * cancel listener for the negative button.
     */
    public FontSizeDialog(DialogInterface.OnClickListener itemChoiceListener,
            DialogInterface.OnClickListener cancelListener) {
        mChoiceListener = itemChoiceListener;
        mCancelListener = cancelListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mChoiceListener == null) {
            // Dialog mode is turned off before dismissing, so the fragment does not try to build a
            // dialog for an instance that has no listeners.
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Each dimension resource is converted to whole device pixels, which is why getView
        // applies these values with COMPLEX_UNIT_PX. The _H values belong to the seven-font
        // layout. The block runs whenever sInit is false.
        if(!sInit){
        	sTextSizeMainTextTiny_DP = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_tiny_dp);
            sTextSizeMainTextTiny2_DP = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_tiny2_dp);
            sTextSizeMainTextSmall_DP = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_small_dp);
            sTextSizeMainTextSmall2_DP = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_small2_dp);
            sTextSizeMainTextNormal_DP = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_normal_dp);
            sTextSizeMainTextLarge_DP = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_large_dp);
            sTextSizeMainTextHuge_DP = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_huge_dp);
            sTextSizeMainTextTiny_DP_H = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_tiny_dp_h);
            sTextSizeMainTextTiny2_DP_H = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_tiny2_dp_h);
            sTextSizeMainTextSmall_DP_H = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_small_dp_h);
            sTextSizeMainTextSmall2_DP_H = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_small2_dp_h);
            sTextSizeMainTextNormal_DP_H = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_normal_dp_h);
            sTextSizeMainTextLarge_DP_H = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_large_dp_h);
            sTextSizeMainTextHuge_DP_H = getResources().getDimensionPixelSize(R.dimen.message_list_item_text_size_main_text_huge_dp_h);
        }
        final Preferences mPrefs = Preferences.getPreferences(getActivity());
        // Current font size setting, used to preselect the matching entry.
        final int fontSize = mPrefs.getTextZoom();
        Log.d("Email", "changeFontSize enter!!");
        String[] fontSizeStr;
        // The seven-font array needs at least eight names and the other at least six, because
        // getView reads items by fixed index up to 7 or 5, whatever the list length.
        if (EmailFeature.isSevenFontDevice()) {
            fontSizeStr =  getResources().getStringArray(
                    R.array.general_preference_text_zoom_entries_for_H);
        } else {
            fontSizeStr =  getResources().getStringArray(
                    R.array.general_preference_text_zoom_entries);
        }

      //Init font item list to show in the font dialog list
        final ArrayList<FontSizeItem> list = new ArrayList<FontSizeItem>();      
        // One FontSizeItem per string in the same order, so a list index equals a dialog row
        // index.
        for(int i =0; i< fontSizeStr.length ; i++) {
        	final FontSizeItem item = new FontSizeItem(fontSizeStr[i]);
        	list.add(item); 
        }
        // The builder gets this adapter together with the same strings as single-choice items. The
        // preselected row is 0 when fontSize is below SYSTEM_FONT_NUM and fontSize -
        // SYSTEM_FONT_NUM + 1 otherwise. With an offset of five, zoom 3 gives row 0, zoom 5 gives
        // row 1 and zoom 7 gives row 3.
        FontSizeAdapter itemsAdapter =
            new FontSizeAdapter(getActivity(), R.layout.email_fontsize_list_item, list);   
        // Build the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Title
        builder.setTitle(R.string.general_preference_text_zoom_dialog_title);
        // Dialog body
        builder.setAdapter(itemsAdapter, null);

        // Dialog buttons.
        builder.setSingleChoiceItems(fontSizeStr, fontSize < SYSTEM_FONT_NUM ? 0 : fontSize - SYSTEM_FONT_NUM + 1, mChoiceListener);
        // The cancel label is shown in upper case; its clicks go to mCancelListener.
        builder.setNegativeButton(getString(R.string.cancel_action).toUpperCase(), mCancelListener);

        final AlertDialog d = builder.create();
        // Must be stored before any row is drawn, since getView calls getCheckedItemPosition on
        // it.
        mFontSizeList = d.getListView();
        d.show();

        return d;
    }
  
    /**
     * Holds one size name exactly as read from the string array.
     */
    private static class FontSizeItem{
		
		private String mText;
	
		public FontSizeItem(String agenda){
			mText = agenda;
		}
	
		public String getFontSizeString(){
			return mText;
		}

    }
      
    
    /**
     * Keeps its own reference to the item list so getView can read every name by fixed index, not
     * just the one at its position.
     */
    private class FontSizeAdapter extends ArrayAdapter<FontSizeItem> {
    	private ArrayList<FontSizeItem> items;

    	 public FontSizeAdapter(Context context, int textViewResourceId,
  			 ArrayList<FontSizeItem> items) {
    		 super(context, textViewResourceId, items);
    		 this.items = items;
    	 }

    	 @Override
        public View getView(int position, View convertView, ViewGroup parent) {
  		 View v = convertView;
  		 // Row height in dp, converted to pixels below from the display density.
  		 int ViewHeight = 73;
  		// Rows are recycled: a new layout is inflated only when there is no view to reuse, so
  		// everything below must reset any state an earlier row left behind.
  		if (v == null) {
  			LayoutInflater vi =
  				(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  			v = vi.inflate(R.layout.email_fontsize_list_item, null);
  		}
  	  
        // The display metrics are fetched again on every call to getView.
        WindowManager wm = (WindowManager) getActivity().getSystemService(
        		Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
              
  		FontSizeItem ti = items.get(position);
  		// Scales dp to pixels by density over 160: at 480 dpi the factor is 3, so 73 becomes 219
  		// px; at 240 dpi, 109.5 is truncated to 109.
  		int ViewHeightPX = (int)(ViewHeight*(density/160f));
        // The row view is returned unchanged if the item at this position is null.
        if(ti != null){
        	   
       		RadioButton check = (RadioButton) v.findViewById(R.id.fontsize_radio_btn_test);
		
			TextView fontSizeusedevuce = (TextView) v.findViewById(R.id.fontsize_item_usedevicegfontsize);
			TextView fontSizetiny = (TextView) v.findViewById(R.id.fontsize_item_tiny);
            TextView fontSizetiny2 = (TextView) v.findViewById(R.id.fontsize_item_tiny2);
			TextView fontSizesmall = (TextView) v.findViewById(R.id.fontsize_item_small);
            TextView fontSizesmall2 = (TextView) v.findViewById(R.id.fontsize_item_small2);
			TextView fontSizenormal = (TextView) v.findViewById(R.id.fontsize_item_normal);
			TextView fontSizelarge = (TextView) v.findViewById(R.id.fontsize_item_large);
			TextView fontSizehuge = (TextView) v.findViewById(R.id.fontsize_item_huget);
			// Always set to black
			fontSizeusedevuce.setTextColor(Color.BLACK);
			fontSizetiny.setTextColor(Color.BLACK);
            fontSizetiny2.setTextColor(Color.BLACK);
			fontSizesmall.setTextColor(Color.BLACK);
            fontSizesmall2.setTextColor(Color.BLACK);
			fontSizenormal.setTextColor(Color.BLACK);
			fontSizelarge.setTextColor(Color.BLACK);
			fontSizehuge.setTextColor(Color.BLACK);

			// The stored values are already in pixels, so COMPLEX_UNIT_PX keeps them from being
			// scaled a second time. The device-size view is given no size here and keeps the one
			// from its layout.
			if (EmailFeature.isSevenFontDevice()) {
    			
                fontSizetiny.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextTiny_DP_H); 
                fontSizetiny2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextTiny2_DP_H); 
                fontSizesmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextSmall_DP_H); 
                fontSizesmall2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextSmall2_DP_H); 
    			fontSizenormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextNormal_DP_H); 
                fontSizelarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextLarge_DP_H); 
    			fontSizehuge.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextHuge_DP_H); 
    		} else {
    			fontSizetiny.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextTiny_DP); 
                fontSizetiny2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextTiny2_DP); 
                fontSizesmall.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextSmall_DP); 
                fontSizesmall2.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextSmall2_DP); 
    			fontSizenormal.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextNormal_DP); 
                fontSizelarge.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextLarge_DP); 
    			fontSizehuge.setTextSize(TypedValue.COMPLEX_UNIT_PX, sTextSizeMainTextHuge_DP); 
    		}

			// Reset the visibility to gone to avoid reused view showed in its wrong place
		    fontSizeusedevuce.setVisibility(View.GONE);
			fontSizetiny.setVisibility(View.GONE);
            fontSizetiny2.setVisibility(View.GONE);
			fontSizesmall.setVisibility(View.GONE);
            fontSizesmall2.setVisibility(View.GONE);
			fontSizenormal.setVisibility(View.GONE);
			fontSizelarge.setVisibility(View.GONE);
			fontSizehuge.setVisibility(View.GONE);

			// Every row receives all names and shows only one of them. On other devices, tiny2 and
			// small2 copy the tiny and small names but stay hidden, because no position maps to
			// them there.
			if (EmailFeature.isSevenFontDevice()) {
			
                fontSizeusedevuce.setText(items.get(0).getFontSizeString());
                fontSizetiny.setText(items.get(1).getFontSizeString());
				fontSizetiny2.setText(items.get(2).getFontSizeString());
				fontSizesmall.setText(items.get(3).getFontSizeString());
				fontSizesmall2.setText(items.get(4).getFontSizeString());
				fontSizenormal.setText(items.get(5).getFontSizeString());
				fontSizelarge.setText(items.get(6).getFontSizeString());
				fontSizehuge.setText(items.get(7).getFontSizeString());
    			
			} else {

				fontSizeusedevuce.setText(items.get(0).getFontSizeString());
				fontSizetiny.setText(items.get(1).getFontSizeString());
				fontSizetiny2.setText(items.get(1).getFontSizeString());
				fontSizesmall.setText(items.get(2).getFontSizeString());
				fontSizesmall2.setText(items.get(2).getFontSizeString());
				fontSizenormal.setText(items.get(3).getFontSizeString());
				fontSizelarge.setText(items.get(4).getFontSizeString());
				fontSizehuge.setText(items.get(5).getFontSizeString());
			}

			// Position picks the single visible view. On a seven-font device row 2 shows tiny2
			// (item 2). On other devices row 2 shows small, which holds item 2 as well, so the
			// shown name always matches the row index. Positions beyond the mapped range leave
			// every view hidden.
			if (EmailFeature.isSevenFontDevice()) {
				// Set item visibility
				if(position == 0) {
					fontSizeusedevuce.setVisibility(View.VISIBLE);
					fontSizeusedevuce.setHeight(ViewHeightPX);
				} else if(position == 1) {
					fontSizetiny.setVisibility(View.VISIBLE);
					fontSizetiny.setHeight(ViewHeightPX);
				} else if(position == 2) {
                    fontSizetiny2.setVisibility(View.VISIBLE);
                    fontSizetiny2.setHeight(ViewHeightPX);
                } else if(position == 3) {
					fontSizesmall.setVisibility(View.VISIBLE);
					fontSizesmall.setHeight(ViewHeightPX);
				} else if(position == 4) {
                    fontSizesmall2.setVisibility(View.VISIBLE);
                    fontSizesmall2.setHeight(ViewHeightPX);
                } else if(position == 5) {
					fontSizenormal.setVisibility(View.VISIBLE);
					fontSizenormal.setHeight(ViewHeightPX);
				} else if(position == 6) {
					fontSizelarge.setVisibility(View.VISIBLE);
					fontSizelarge.setHeight(ViewHeightPX);
				} else if(position == 7) {
					fontSizehuge.setVisibility(View.VISIBLE);
					fontSizehuge.setHeight(ViewHeightPX);
				}
			} else {
				// Set item visibility
				if(position == 0) {
					fontSizeusedevuce.setVisibility(View.VISIBLE);
					fontSizeusedevuce.setHeight(ViewHeightPX);
				} else if(position == 1) {
					fontSizetiny.setVisibility(View.VISIBLE);
					fontSizetiny.setHeight(ViewHeightPX);
				} else if(position == 2) {
					fontSizesmall.setVisibility(View.VISIBLE);
					fontSizesmall.setHeight(ViewHeightPX);
				} else if(position == 3) {
					fontSizenormal.setVisibility(View.VISIBLE);
					fontSizenormal.setHeight(ViewHeightPX);
				} else if(position == 4) {
					fontSizelarge.setVisibility(View.VISIBLE);
					fontSizelarge.setHeight(ViewHeightPX);
				} else if(position == 5) {
					fontSizehuge.setVisibility(View.VISIBLE);
					fontSizehuge.setHeight(ViewHeightPX);
				}
			}

			// Both branches set the radio button so that a recycled row does not keep the check
			// from its earlier position; the tick follows the list's checked position, not the
			// stored preference.
			if(position == mFontSizeList.getCheckedItemPosition()) {
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}
		}   
        return v;
		}
    }
}
