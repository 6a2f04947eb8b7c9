/*
 * Shows a bottom-anchored popup that looks up a selected word with a dictionary engine and renders
 * the answer. getInstance builds one shared instance lazily, and destroy drops it. show trims the
 * query, shows a loading state, registers this object on its KSCibaQueryResult and starts the
 * search. The answer arrives in onResult, is posted to the main thread, and is drawn by showResult
 * only while the window still shows. Closing the window clears the listener and the last query, so
 * late answers are ignored and the same word can be looked up again.
 */
package com.velberia.email.translate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.statistics.event.PageClickEvent;
import com.android.email.view.MaxHeightLinearLayout;
import com.velberia.mail.utils.Utils;

import logging.Logger2;

import java.util.List;

import statistics.StatisticsTracker;

public class KsoPopWindow implements PopupWindow.OnDismissListener, KSCibaQueryResult.SearchResultListener{
	/**
	 * Shared instance; only getInstance and destroy set it, and neither uses any locking.
	 */
	private static KsoPopWindow instance = null;

	private Context appContext;

	protected PopupWindow popupWindow;

	private TextView dictTitle;
	
	private LinearLayout resultLayout;

	private ImageView failureIcon;

	private TextView promotionView;

	private TextView fromView;

	/**
	 * Handler on the main looper; onResult posts rendering here so that the views are touched on
	 * the main thread.
	 */
	private Handler handler;

	private KSCibaQueryResult queryResult;
	/**
	 * Last trimmed query shown; show skips repeats of it, and onDismiss resets it to null.
	 */
	private String lastQuery;

	private OnDismissListener dismissListener;

	private KsoPopWindow(Context context) {
		this.appContext = context.getApplicationContext();
		this.handler = new Handler(Looper.getMainLooper());
		this.queryResult = new KSCibaQueryResult();
		initView(context);
	}
	
	/**
	 * Dismisses the window and drops the shared instance, so the next getInstance builds a new
	 * window.
	 */
	public static void destroy() {
		if (instance != null) {
			instance.dismiss();
			instance = null;
		}
	}

	public static KsoPopWindow getInstance(Context context) {
		// An existing instance is reused but resized to the current display width.
		if (instance == null) {
			instance = new KsoPopWindow(context);
		} else {
			instance.updateWidth(context);
		}
		return instance;
	}

	private boolean isKingsoftInstalled() {
		PackageManager pm = appContext.getPackageManager();
		Intent it = pm.getLaunchIntentForPackage("com.velberia");
		return it != null;
	}

	private void initView(Context context) {
		popupWindow = new PopupWindow(context.getApplicationContext());
		// Width is set to the full display width; height wraps the content, capped by the layout's
		// max height.
		updateWidth(context);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MaxHeightLinearLayout layout = (MaxHeightLinearLayout) inflater.inflate(
				R.layout.translate_popwindows_layout, null);
		int maxHeight = context.getResources().getDimensionPixelSize(
				R.dimen.translation_popup_window_max_height);
		layout.setMaxHeight(maxHeight);
		dictTitle = (TextView) layout.findViewById(R.id.dict_title);
		resultLayout = (LinearLayout) layout.findViewById(R.id.trans_result);
		failureIcon = (ImageView) layout.findViewById(R.id.trans_failure);
		promotionView = (TextView) layout.findViewById(R.id.trans_promotion);
		fromView = (TextView) layout.findViewById(R.id.trans_from);
		// The support label gets a themed colour only when a launch intent for that package
		// exists.
		if(isKingsoftInstalled()) {
			TextView support = (TextView)layout.findViewById(R.id.trans_support);
			if (Utils.isDarkMode()) {
				support.setTextColor(appContext.getResources().getColor(R.color.translate_title_text_color_dark));
			} else {
				support.setTextColor(appContext.getResources().getColor(R.color.translate_title_text_color));
			}
		}
		layout.findViewById(R.id.trans_support).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openKingsoftApp();
			}
		});
		popupWindow.setContentView(layout);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(null);
		popupWindow.setOnDismissListener(this);
	}

	/**
	 * Resets the view to a loading state: the title shows the query, the result list, failure icon
	 * and source line are hidden, and the promotion text shows the loading string.
	 */
	private void showLoading(final String title) {
		dictTitle.setText(title);
		resultLayout.setVisibility(View.GONE);
		failureIcon.setVisibility(View.GONE);
		promotionView.setVisibility(View.VISIBLE);
		promotionView.setText(appContext.getResources().getString(R.string.translation_loading));
		fromView.setVisibility(View.GONE);
		fromView.setText("");
	}

	private void showResult(final String result) {
		// Null or empty text shows the failure state; showLoading has already hidden the result
		// list.
		if (TextUtils.isEmpty(result)) {
			failureIcon.setVisibility(View.VISIBLE);
			promotionView.setVisibility(View.VISIBLE);
			promotionView.setText(appContext.getResources().getString(R.string.translation_query_failure));
			return;
		}
		try {
			KsoPowerWordTranslation charsetValidator = new KsoPowerWordTranslation(result);
			resultLayout.removeAllViews();
			// When status is 0, result_info is shown as text. Otherwise translate_type 1 fills the
			// word list, 2 shows a plain translation, and any other type shows the no-result
			// string.
			if (charsetValidator.getStatus() == 0) {
				resultLayout.setVisibility(View.GONE);
				promotionView.setVisibility(View.VISIBLE);
				promotionView.setText(charsetValidator.getResult_info());
			} else {
				if (charsetValidator.getTranslate_type() == 1){
					resultLayout.setVisibility(View.VISIBLE);
					promotionView.setVisibility(View.GONE);
					List<KsoPowerParserSymbol> items = charsetValidator.getListSymbol();
					if (items != null && items.size() > 0) {
						for(int i = 0; i < items.size(); i ++){
							KsoPowerParserSymbol item = items.get(i);
							// The first row is added with false and each later row with true, so
							// three items give false, true, true.
							if(i == 0) {
								item.addToLinearLayout(appContext, resultLayout, false);
							}else {
								item.addToLinearLayout(appContext, resultLayout, true);
							}

						}
					}
				} else if (charsetValidator.getTranslate_type() == 2) {
					resultLayout.setVisibility(View.GONE);
					promotionView.setVisibility(View.VISIBLE);
					promotionView.setText(charsetValidator.getTranslate_result());

					// The source line appears only when translate_msg is non-empty; showLoading
					// hid and cleared it beforehand.
					if(!TextUtils.isEmpty(charsetValidator.getTranslate_msg())){
						fromView.setVisibility(View.VISIBLE);
						fromView.setText(charsetValidator.getTranslate_msg());
					}
				} else {
					resultLayout.setVisibility(View.GONE);
					promotionView.setVisibility(View.VISIBLE);
					promotionView.setText(appContext.getResources().getString(R.string.translation_no_result));
				}
			} 
		} catch (Exception e) {
			// Any parse or rendering error falls back to the failure state instead of propagating.
			e.printStackTrace();
			resultLayout.setVisibility(View.GONE);
			failureIcon.setVisibility(View.VISIBLE);
			promotionView.setVisibility(View.VISIBLE);
			promotionView.setText(appContext.getResources().getString(R.string.translation_query_failure));
		} 

	}

	private void openKingsoftApp() {
		PackageManager pm = appContext.getPackageManager();
		Intent it = pm.getLaunchIntentForPackage("com.velberia");
		if (it != null) {
			try {
				appContext.startActivity(it);
			} catch (ActivityNotFoundException e) {
				Logger2.error("KsoPopWindow", e.getMessage());
			}
		}
	}

	private void updateWidth(Context context) {
		if (popupWindow != null) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			popupWindow.setWidth(width);
		}
	}


	@Override
	public void onResult(final String result) {
		// Null results are dropped and the loading text stays; an empty string still reaches
		// showResult and shows the failure state.
		if(result != null) {
			try {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Checked when the post runs: if the window closed first, the answer is
						// discarded.
						if (popupWindow != null && popupWindow.isShowing()) {
							showResult(result);
						}
					}
				});
			} catch (Exception e){
				e.printStackTrace();
			}
		}

	}

	public void dismiss() {
		// Detaching the listener first keeps a later engine callback from reaching this window.
		queryResult.setListener(null);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public void show(View parent, String query) {
		// A null or blank query closes the window instead of searching; for example, "  " trims to
		// length 0.
		if (query == null || query.trim().length() == 0) {
			popupWindow.dismiss();
			return;
		}
		query = query.trim();
		// A repeat such as " word " after "word" returns without a new search or redraw.
		if (query.equals(lastQuery)) {
			return;
		}
		lastQuery = query;
		showLoading(query);
		// The listener is set before the search starts, so that an early answer is not dropped by
		// KSCibaQueryResult.
		queryResult.setListener(this);
		KSCibaEngineWrapper.getInstance(appContext).startWordSearch(query, 0, queryResult);
		popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		StatisticsTracker.getInstance().track(new PageClickEvent("body", "translate"));
	}

	@Override
	public void onDismiss() {
		// Clearing lastQuery lets the same word be looked up again after any close.
		lastQuery = null;
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	
}
