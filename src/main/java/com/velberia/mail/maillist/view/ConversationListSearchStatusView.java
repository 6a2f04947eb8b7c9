/*
 * Header view above searched conversation lists that owns its controller: every constructor builds
 * a ConversationListSearchController bound to this view, which callers reach through
 * getController. The count TextView is bound in onFinishInflate, so text can only be set once the
 * view has been inflated from a layout that holds search_result_count_view.
 */
package com.velberia.mail.maillist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.mail.maillist.controller.ConversationListSearchController;

/**
 * 搜索列表头布局显示控件
 */
public class ConversationListSearchStatusView extends LinearLayout {
	
	/**
	 * 搜索结果总数显示TextView
	 */
	private TextView mSearchResultCountTextView;
	
	/**
	 * conversationList搜索内容控制器
	 */
	private ConversationListSearchController mConversationListSearchController;

	public ConversationListSearchStatusView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public ConversationListSearchStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ConversationListSearchStatusView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// The controller only stores this reference at construction, so handing it over from
		// within the constructor calls nothing on an unfinished view.
		mConversationListSearchController = new ConversationListSearchController(this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSearchResultCountTextView = (TextView) findViewById(R.id.search_result_count_view);
	}
	
	public ConversationListSearchController getController() {
		return mConversationListSearchController;
	}

	/**
	 * 设置搜索结果总数显示文字
	 * @param ch 要显示的文字
	 */
	public void setSearchResultTxt(CharSequence ch){
		mSearchResultCountTextView.setText(ch);
	}

}
