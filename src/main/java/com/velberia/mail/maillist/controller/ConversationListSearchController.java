/*
 * Drives the search result header: it shows or hides the status view it was built with and, once a
 * cursor reports LOCAL_FINISH, sets that view's text to a plural-formatted count of the cursor's
 * rows. The view creates this controller itself in each constructor.
 */
package com.velberia.mail.maillist.controller;

import android.content.Context;
import android.view.View;

import com.android.email.R;
import com.velberia.email.EmailApplication;
import com.android.email.browse.ConversationCursor;
import com.velberia.mail.maillist.view.ConversationListSearchStatusView;
import com.velberia.mail.utils.Utils;

/**
 * 搜索列表内容控制器
 */
public class ConversationListSearchController {
	
	/**
	 * 搜索结果总数显示View
	 */
	private ConversationListSearchStatusView mConversationListSearchStatusView;

	public ConversationListSearchController(ConversationListSearchStatusView sv) {
		mConversationListSearchStatusView = sv;
	}
	
	/**
	 * 设置显示隐藏结果总数显示View
	 * @param visible true为显示，false为隐藏
	 */
	public void setSearchViewVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden header takes no layout space.
		mConversationListSearchStatusView.setVisibility(visible ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * cursor更新回调
	 * @param cursor
	 */
	public void onCursorUpdated(ConversationCursor cursor) {
		Context context = EmailApplication.getInstance()
				.getApplicationContext();
		// Null cursors and other search states leave the text unchanged.
		if(cursor != null){
			switch (cursor.mSearchState) {
			// 本地搜索完成，更新结果总数显示
	        case LOCAL_FINISH:
	        	mConversationListSearchStatusView.setSearchResultTxt(Utils
						.formatPlural(context,
								R.plurals.local_search_result, cursor.getCount()));
	            break;
	        default:
				break;
			}
		}
	}

}
