/*
 * Loads the non-abandoned InfoMessage rows behind a content URI on a background thread, newest _id
 * first, and hands the list to the loader framework. onStartLoading redelivers the list held in
 * mLists when there is one, and starts a new query when content changed or nothing is held.
 */
package com.velberia.info.view;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velberia.info.db.InfoContent;
import com.velberia.info.db.InfoContent.InfoMessage;

import java.util.ArrayList;
import java.util.List;

public class InfoMessageLoader extends AsyncTaskLoader<List<InfoMessage>> {

    List<InfoMessage> mLists;
    private Context mContext;
    private Uri mUri;
    
    public InfoMessageLoader(Context context, Uri uri) {
        super(context);
        mContext = context;
        mUri = uri;
    }
    
    @Override
    public void deliverResult(List<InfoMessage> data) {
        super.deliverResult(data);
    }
    
    @Override
    public List<InfoMessage> loadInBackground() {
        	// Returns null, not an empty list, when the query yields no cursor or no rows.
        	Cursor c = null;
            List<InfoMessage> _lists = null;
            
            try {
            	// Rows are filtered to abandoned=0 and sorted by _id descending. The finally block
            	// closes the cursor even if converting a row throws.
            	c = mContext.getContentResolver().query(
            			mUri,
            			InfoMessage.CONTENT_PROJECTION,
            			"abandoned=0 ",
            			null,
            			"_id DESC "
            			);
            			
            		// moveToFirst is false for an empty cursor, so the list is only created when
            		// at least one row exists.
            		if(c != null && c.moveToFirst()){
            			_lists = new ArrayList<InfoMessage>();
            			
            			do{
            				InfoMessage message = InfoContent.getContent(c, InfoMessage.class);
            				_lists.add(message);
            			}while(c.moveToNext());
            		}
            		
            } finally{
            	if(c != null){
            		c.close();
            	}
            }
            
            return _lists;
    }
    
    @Override
    public void onCanceled(List<InfoMessage> data) {
        super.onCanceled(data);
    }
    
    @Override
    protected void onReset() {
        super.onReset();
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override protected void onStartLoading() {
        super.onStartLoading();
        
        if (mLists != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mLists);
        }
        
        // takeContentChanged also clears the pending-change flag, so one change causes a single
        // reload.
        if (takeContentChanged() || mLists == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }
}
