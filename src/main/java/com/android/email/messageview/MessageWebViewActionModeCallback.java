/*
 * Supplies the text-selection action bar for a message web view: it builds Select all, Copy and
 * Share items, plus Dictionary and Web search when available, and forwards each tap to an
 * ActionHandler. The framework calls onCreateActionMode to fill the menu, onActionItemClicked for
 * each tap, and onDestroyActionMode when the mode ends. The handler does the actual work and may
 * be null, since every call to it is guarded by a null check.
 */
package com.android.email.messageview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.android.email.R;
import com.android.emailcommon.utility.Utility;

import java.util.List;

public class MessageWebViewActionModeCallback implements ActionMode.Callback {
	/**
	 * Theme attribute ids are looked up by name in the platform's resources once, at class load;
	 * getIdentifier yields 0 for any name it cannot find.
	 */
	private static final int[] mActionModeAttrs = {
        android.content.res.Resources.getSystem().getIdentifier("actionModeSelectAllDrawable", "attr", "android"), 
        android.content.res.Resources.getSystem().getIdentifier("actionModeCopyDrawable", "attr", "android"),
        android.content.res.Resources.getSystem().getIdentifier("actionModeShareDrawable", "attr", "android"),
        android.content.res.Resources.getSystem().getIdentifier("actionModeDictionaryDrawable", "attr", "android"),
        android.content.res.Resources.getSystem().getIdentifier("actionModeWebSearchDrawable", "attr", "android")};
	
    /**
     * Title strings for the share, dictionary and web search items, resolved the same way from
     * platform resources by name.
     */
    private static final int mStrShare = android.content.res.Resources.getSystem().getIdentifier("share", "string", "android");
	private static final int mStrDictionary = android.content.res.Resources.getSystem().getIdentifier("dictionary", "string", "android");
	private static final int mStrWebSearch = android.content.res.Resources.getSystem().getIdentifier("websearch", "string", "android");
	
    /**
     * Each id must be a compile-time constant because onActionItemClicked uses it as a case label,
     * and each must differ from the others.
     */
    private final int ID_SELECT_ALL = android.R.id.selectAll;
    private final int ID_COPY = android.R.id.copy;
    private final int ID_SHARE_VIA = 16909626;
    private final int ID_DICTIONARY = android.R.id.accessibilityActionDragStart;
    private final int ID_WEB_SEARCH = 16909628;
    private final int ID_FIND = 16909627;
       
    private Context mContext = null;

    private ActionHandler mActionHandler = null;
    /**
     * Receives the menu actions; the callback only routes taps and holds no selection state of its
     * own.
     */
    public interface ActionHandler
    {
    	public void selectAll();
    	
    	public void copy();
    	
    	public void dictionary();
    	
    	public void shareVia();
    	
    	public void webSearch();
    	
    	public void onDestroyActionMode(ActionMode mode);
    }
    /**
     * The context must be non-null before onCreateActionMode runs, while a null handler just makes
     * every tap do nothing.
     */
    protected MessageWebViewActionModeCallback(Context context, ActionHandler actionHandler)
    {
    	mContext = context;
        mActionHandler = actionHandler;       	
    }

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		
        final int id = item.getItemId();
        switch (id) {
		    case ID_SELECT_ALL:
		    	if(null != mActionHandler)
		    		mActionHandler.selectAll();
		        break;
		    case ID_COPY:
		    	if(null != mActionHandler)
		    		mActionHandler.copy();
		        break;
		    case ID_SHARE_VIA:
		    	if(null != mActionHandler)
		    		mActionHandler.shareVia();
		    	break;
		    case ID_DICTIONARY:
		    	if(null != mActionHandler)
		    		mActionHandler.dictionary();
		  	    break;
		    case ID_WEB_SEARCH:
		    	if(null != mActionHandler)
		    		mActionHandler.webSearch();
			    break;
			default:
				break;
        }
		// True is returned even for unknown ids, so the click always counts as handled.
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Clearing title and subtitle leaves the bar showing only the action items.
		mode.setTitle(null);
		mode.setSubtitle(null);
    	
        createActionMenu(mode, menu);
        
		// Returning true lets the action mode start; false would abort it.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	    if(null != mActionHandler)
	    	mActionHandler.onDestroyActionMode(mode);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the framework the menu was not changed, as it is built once in
		// onCreateActionMode and never updated afterwards.
		return false;
	}
	
	
	private void createActionMenu(ActionMode modeToShow, Menu menu)
	{
        // Styled attributes from the HEVActionMode theme supply the Dictionary and Web search
        // icons; the array is recycled at the end of this method.
        TypedArray typedArray = 
        		mContext.getTheme().obtainStyledAttributes(R.style.HEVActionMode_Theme, R.styleable.SelectionModeDrawables);
        
        Drawable selectAll =
        mContext.getDrawable(R.drawable.action_bar_icon_select_all);											
        // Items are added in a fixed order because the loop below works by position: Select all,
        // Copy and Share always take positions 0 to 2.
        menu.add(0, ID_SELECT_ALL, 0, android.R.string.selectAll).setIcon(selectAll).
        	setAlphabeticShortcut('a').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS 
        												| MenuItem.SHOW_AS_ACTION_WITH_TEXT);      

        Drawable copy =                                                                                                       
            mContext.getDrawable(R.drawable.action_bar_icon_copy);                                      
        menu.add(0, ID_COPY, 0, android.R.string.copy).setIcon(copy).                                                      
            setAlphabeticShortcut('c').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS                                             
                                                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);                                     
     
        Drawable share =
            mContext.getDrawable(R.drawable.action_bar_icon_share);
        menu.add(0, ID_SHARE_VIA, 0, mStrShare).setIcon(share).
            setAlphabeticShortcut('v').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                                                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        
        if(true == isDictionaryEnabled())
        {
	        // Index 3 of the styled array gives the icon, with 0 returned when the attribute is
	        // not set.
	        menu.add(0, ID_DICTIONARY, 0, mStrDictionary).
	        	setIcon(typedArray.getResourceId(3, 0)).
	        	setAlphabeticShortcut('d').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS 
	        												| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        
        // do not show WebSearch on mainland China models running inside a container
		if(!(Utility.isMainlandChinaModel() && Utility.isInContainer(mContext))) {
			// Index 4 gives this icon. With both optional items present the menu has five entries
			// and the loop below demotes positions 3 and 4; without Dictionary this item sits at
			// position 3; with neither, the size is 3 and nothing changes.
			menu.add(0, ID_WEB_SEARCH, 0, mStrWebSearch).
				setIcon(typedArray.getResourceId(4, 0)).
				setAlphabeticShortcut('s').setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
															| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
         
        // items after the first three are no longer forced onto the action bar
        for(int i = 3;i < menu.size(); i++)
        	menu.getItem(i).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		typedArray.recycle();
	}
	
	private boolean isDictionaryEnabled()                                                                        
	{                                                                                                            
	    PackageManager pManager = mContext.getPackageManager();                                                           
	    // Dictionary counts as available only when at least one broadcast receiver is registered
	    // for this action.
	    Intent intent = new Intent("com.sec.android.app.dictionary.SEARCH");                                                 
	    List<ResolveInfo> list = pManager.queryBroadcastReceivers(intent, 0);                                                
	                                                                                                                 
	    // An empty result means no receiver matched, so the Dictionary item is left out of the
	    // menu.
	    if(list.size() == 0)                                                                                         
	        return false;                                                                                            
	    else                                                                                                         
	        return true;                                                                                             
	}
}
