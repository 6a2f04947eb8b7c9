/*
 * Shows a list of strings passed in the starting intent and returns the one the user taps. The
 * intent's action names the extra holding the labels, and an optional "<action>_LINK" extra holds
 * a parallel list of values to return instead. Tapping row n writes link n, or label n when there
 * are no links, back into the same intent under the action key and finishes with result code 1010.
 * Cancel finishes without setting a result, so the caller gets RESULT_CANCELED and no data.
 */
package com.android.email.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.email.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SelectLinkActionActivity extends Activity implements View.OnClickListener{
	
	ListView mListView = null;
	Intent mIntent = null;
	ArrayList<String> dataList;
	ArrayList<String> dataLinkList;
	Button mCancleButton;
	/**
	 * Self reference that the anonymous item listener uses to set the result and finish.
	 */
	SelectLinkActionActivity mInstant = null;
    public void onCreate(Bundle savedInstanceState){
    	mInstant = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_email_link_action_view_layout);
        mIntent = getIntent();
        String actionString = mIntent.getAction();
        
        // Precondition: the caller must put a string list under the action key, because the loop
        // below reads it without a null check.
        dataList = mIntent.getStringArrayListExtra(actionString);
        // Optional values list; rows are looked up by position in it, so it needs at least as many
        // entries as dataList.
        if(mIntent.hasExtra(actionString + "_LINK")){
        	dataLinkList = mIntent.getStringArrayListExtra(actionString + "_LINK");
        }

        mListView = (ListView)findViewById(R.id.LinkActionList);
        // Each row is a one-entry map keyed "ItemText", which the SimpleAdapter below binds to the
        // ActionItemText view.
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>(); 
        for(int i = 0; i < dataList.size(); i++){
        	HashMap<String, Object> map = new HashMap<String, Object>(); 
        	map.put("ItemText", dataList.get(i)); 
        	listItem.add(map); 
        } 
        SimpleAdapter listItemAdapter = new SimpleAdapter(
        		this, 
        		listItem, 
        		R.layout.select_email_link_action_item_layout, 
        		new String[]{"ItemText"}, new int[]{R.id.ActionItemText});
        setTitle(R.string.select_link_title);
        mListView.setAdapter(listItemAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // Return the link for the chosen item if one was given, else its text
			    if(dataLinkList != null) {
    	            // The incoming intent is reused, so the chosen string replaces the list extra
    	            // under the same key and the other original extras go back too.
    	            mIntent.putExtra(mIntent.getAction(), dataLinkList.get(position));
			    } else {
                    mIntent.putExtra(mIntent.getAction(), dataList.get(position));
			    }
            	// 1010 is a custom code rather than RESULT_OK, so the receiver has to test for
            	// this value.
            	mInstant.setResult(1010, mIntent);
            	mInstant.finish();
			}
        	
        });
        mCancleButton = (Button) findViewById(R.id.cancle_select_action);
        mCancleButton.setOnClickListener(this);
        
    }
	@Override
	public void onClick(View view) {
        switch (view.getId()) {
        case R.id.cancle_select_action:
            // No setResult here, so the caller sees a cancelled result with no intent.
            this.mInstant.finish();
            break;

        default:
            // Nothing needed.
            break;
	}
	}
}
