/*
 * Shows a caller-supplied list of ImageViews in a ViewPager, with a row of dot indicators and
 * optional timed auto-advance. initView, reached through onCreateView, must run before setData or
 * setWheel, because they use the layout views and the handler it creates. The auto-advance loop
 * works like this: runnable decides whether enough time has passed since the last release, sends a
 * message to a handler on a background HandlerThread, and that handler posts the page change back
 * to the ViewPager and schedules runnable again. In cycle mode, the list is expected to carry an
 * extra page at each end, so banner and indicator indexes are the page index minus one.
 */
package com.velberia.info.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.email.R;
import com.velberia.info.model.Banner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BannerViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	/**
	 * Advance to the next page, then reschedule.
	 */
	private static final int HANDLE_MESSAGE_WHEEL = 100;
	/**
	 * Skip this turn because the user touched the pager recently; only reschedule.
	 */
	private static final int HANDLE_MESSAGE_WHEEL_WAIT = 101;
	private ViewPagerAdapter adapter;
	private LinearLayout indicatorLayout;
	private ImageView[] indicators;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private ImageCycleViewListener mImageCycleViewListener;
	/**
	 * Auto-advance interval in milliseconds.
	 */
	private int time = 3000;
	private int currentPosition = 0;
	private ViewPager viewPager;
	private boolean isScrolling = false;//是否是手动模式
	private boolean isCycle = false;
	private boolean isWheel = false;
	/**
	 * Time of the last drag release or auto-advance; runnable measures the quiet period from it.
	 */
	private long releaseTime = 0;
	private Handler handler;
	private View mRootView;
	private List<Banner> infos;
	private Context mContext;
	private RelativeLayout viewPagerFragmentLayout;
	private HandlerThread mHandlerThread;

	/**
	 * Resets every dot to the normal drawable and then highlights index if it is in range. With
	 * zero or one dot, nothing is drawn.
	 */
	private void setIndicator(int index) {
		if (indicators.length > 1) {
			for (int i = 0; i < indicators.length; i++) {
				indicators[i].setBackgroundResource(R.drawable.info_normal_list_head_banner_indicator);
			}
			if (indicators.length > index) {
				indicators[index].setBackgroundResource(R.drawable.info_normal_list_head_banner_indicator_pre);
			}
		}
	}

	public int getCurrentPostion() {
		return currentPosition;
	}


	public ViewPager getViewPager() {
		return viewPager;
	}

	public void hide() {
		viewPagerFragmentLayout.setVisibility(View.GONE);
	}


	/**
	 * Returns the cached root view on later calls, so the layout and the handler thread are
	 * created only once per fragment.
	 */
	public View initView(Context mContext) {
		this.mContext = mContext;
		if (mRootView != null) {
			return mRootView;
		}
		mRootView = LayoutInflater.from(this.mContext).inflate(
				R.layout.info_normal_listview_header_banner_content, null);
		viewPager = (ViewPager)mRootView.findViewById(R.id.banner_pager);
		indicatorLayout = (LinearLayout)mRootView.findViewById(
				R.id.layout_viewpager_indicator);
		viewPagerFragmentLayout = (RelativeLayout)mRootView.findViewById(R.id
				.layout_viewager_content);
		mHandlerThread = new HandlerThread("bannerViewPager");
		mHandlerThread.start();
		// This handler runs on the background thread, so the page switch is posted to viewPager to
		// run on the thread that owns the view.
		handler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == HANDLE_MESSAGE_WHEEL && imageViews.size() > 1) {
					if (!isScrolling) {//手动不滑动
						final int max = imageViews.size() + 1;
						// For example, with 5 pages and currentPosition 4, this gives (4+1)%5 = 0,
						// wrapping back to the first page.
						final int position = (currentPosition + 1)
								% imageViews.size();
						viewPager.post(new Runnable() {
							@Override
							public void run() {
								viewPager.setCurrentItem(position, true);//切换到下一个
								if (position == max) {
									viewPager.setCurrentItem(1, false);//满屏时，从第一个切换到下一个，实现循环效果。
								}
							}
						});
					}
					// Counting this advance as a release makes the next runnable check wait a full
					// interval.
					releaseTime = System.currentTimeMillis();
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				} else if (msg.what == HANDLE_MESSAGE_WHEEL_WAIT && imageViews.size() > 1) {
					handler.removeCallbacks(runnable);
					handler.postDelayed(runnable, time);
				}
			}
		};
		return mRootView;
	}

	public boolean isCycle() {
		return isCycle;
	}

	public boolean isWheel() {
		return isWheel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView(getActivity());
	}

	@Override
	public void onDestroy() {
		// quitSafely lets messages that are already due finish, whereas quit drops all pending
		// ones. Reflection checks which one this thread class declares.
		if (mHandlerThread != null && mHandlerThread.isAlive()) {
			boolean supportQuitSafely = false;
			Class<? extends HandlerThread> aClass = mHandlerThread.getClass();
			try {
				Method declaredMethod = aClass.getDeclaredMethod("quitSafely");
				if (declaredMethod != null) {
					supportQuitSafely = true;
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (!supportQuitSafely) {
				mHandlerThread.quit();
			} else {
				mHandlerThread.quitSafely();
			}
		}
		// Drops the pending runnable and messages so no further advance is scheduled after
		// destruction.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
		} else {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				releaseTime = System.currentTimeMillis();
				// Once scrolling settles, this jumps without animation to the page chosen in
				// onPageSelected, which may be a remapped cycle page.
				viewPager.setCurrentItem(currentPosition, false);
			}
			isScrolling = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * In cycle mode, the padding pages map to the opposite real page. For example, with 5 pages (3
	 * banners), selecting page 0 sets currentPosition to 3 and lights dot 2, and selecting page 4
	 * sets currentPosition to 1 and lights dot 0.
	 */
	@Override
	public void onPageSelected(int position) {
		int newPosition = imageViews.size() - 1;
		currentPosition = position;
		if (isCycle) {
			if (position == 0) {
				currentPosition = newPosition - 1;
			} else if (position == newPosition) {
				currentPosition = 1;
			}
			position = currentPosition - 1;
		}
		setIndicator(position);
	}

	public void refreshData() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	// Let the view fill its parent's height.
	public void releaseHeight() {
		ViewGroup.LayoutParams lp = getView().getLayoutParams();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		refreshData();
	}

	/**
	 * Returns without rescheduling when the context is gone or its Activity is finishing, which
	 * ends the loop.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mContext == null || ((Activity)mContext).isFinishing()) {
				return;
			}
			if (isWheel) {
				long now = System.currentTimeMillis();
				//检测上一次滑动时间与本次之间是否有触击(手动)操作，有的话等待下次轮播
				if (now - releaseTime > time - 500) {
					handler.sendEmptyMessage(HANDLE_MESSAGE_WHEEL);
				} else {
					handler.sendEmptyMessage(HANDLE_MESSAGE_WHEEL_WAIT);
				}
			}
		}
	};

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setData(List<ImageView> views, List<Banner> info, ImageCycleViewListener listener) {
		setData(views, info, listener, 0);
	}

	/**  @param position   初使化时显示第几个广告页 */
	public void setData(List<ImageView> views, List<Banner> info, ImageCycleViewListener listener, int position) {
		mImageCycleViewListener = listener;
		infos = info;
		imageViews.clear();
		if (views.size() == 0) {
			viewPagerFragmentLayout.setVisibility(View.GONE);
			return;
		}

		for (ImageView imageView : views) {
			imageViews.add(imageView);
		}
		int length = views.size();
		indicators = new ImageView[length];
		// In cycle mode, the two padding pages get no dot, so 5 views give 3 indicators.
		if (isCycle && length - 2 >= 0) {
			indicators = new ImageView[length - 2];
		}
		indicatorLayout.removeAllViews();

		if (indicators.length > 1) {
			int margin = mContext.getResources().getDimensionPixelSize(R.dimen.banner_indicator_margin);
			for (int i = 0; i < indicators.length; i++) {
				indicators[i] = (ImageView)LayoutInflater.from(mContext).inflate(R.layout.info_normal_listview_header_banner_indicator, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.setMargins(margin, 0, margin, 0);
				indicators[i].setLayoutParams(lp);
				indicatorLayout.addView(indicators[i]);
			}
		}
		adapter = new ViewPagerAdapter();
		setIndicator(0);
		viewPager.setOffscreenPageLimit(3);//预加载3页
		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(adapter);

		// An out-of-range start position falls back to the first page. Cycle mode then shifts it
		// by one to skip the leading padding page.
		if (position < 0 || position >= views.size()) {
			position = 0;
		}
		if (isCycle) {
			position = position + 1;
		}
		viewPager.setCurrentItem(position);
	}

	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLayout.setLayoutParams(lp);
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * Turning the wheel on or off also forces cycle mode. Enabling it schedules the first runnable
	 * one interval later.
	 */
	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		isCycle = true;
		if (isWheel) {
			handler.postDelayed(runnable, time);

		}
	}


	/** ImageCycleView监听 */
	public interface ImageCycleViewListener {
		/** 单击图片事件 */
		public void onImageClick(Banner info, int position, View imageView);
	}

	/**
	 * Serves the stored ImageViews directly as pages, one per list entry.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public int getCount() {
			return imageViews.size();
		}	
		// 销毁后重新加载
		@Override
		public int getItemPosition(Object object) {
			// Reporting every item as gone makes notifyDataSetChanged, via refreshData, rebuild
			// all pages.
			return POSITION_NONE;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews.get(position);
			if (mImageCycleViewListener != null) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In cycle mode with more than one banner, the info index is
						// currentPosition - 1 to match the cycle offset.
						if (isCycle && infos.size() > 1) {
							mImageCycleViewListener.onImageClick(infos.get(currentPosition - 1), currentPosition, v);
						} else {
							mImageCycleViewListener.onImageClick(infos.get(currentPosition), currentPosition, v);
						}
					}
				});
			}
			// A View can have only one parent, so it is detached from another ViewPager before
			// being added here. Otherwise addView would throw.
			if (imageView.getParent() != null && !imageView.getParent().equals(container)) {
				((ViewPager) imageView.getParent()).removeAllViews();
			}
			container.addView(imageView);
			return imageView;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
