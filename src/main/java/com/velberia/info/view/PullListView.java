/*
 * Adds pull-down-to-refresh and pull-up-to-load-more to a ListView. On ACTION_DOWN,
 * onInterceptTouchEvent and onTouchEvent check whether the list is scrolled to its end or its top
 * and record the starting Y. ACTION_MOVE then either moves the footer through the load-more states
 * or grows the caller's header view through pullEvent. ACTION_UP or ACTION_CANCEL either fires the
 * matching listener or rolls the header back. The shared state field drives the footer text
 * through changeFooterViewByState. isRefreshing and isLoadMore block new gestures until
 * onCompleteRefresh or onCompleteLoadMore is called. Header rollback runs frame by frame in
 * SmoothScrollRunnable, and an optional RotateLayout shows the pull indicator.
 */
package com.velberia.info.view;

import android.content.Context;
import android.os.SystemClock;
import androidx.core.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.email.R;

public class PullListView extends ListView {


    /**
     * Loading view, added to the bottom of the list.
     * */
    private LinearLayout footerView;
    /**
     * Header set by setPullHeaderView; its top padding is the visible pull distance, and while it
     * is null pullEvent changes nothing.
     */
    private View headerView;
    /**
     * Y of the down event that began a possible pull; mLastMotionY minus this value is the
     * finger's pull distance.
     */
    private float mInitialMotionY;
    private float mLastMotionY;
    private boolean mIsBeingDragged = false;
    private Interpolator mScrollAnimationInterpolator;
    private OnRefreshListener mOnRefreshListener;
    /**
     * Offset subtracted from the drag before halving in pullEvent; the setters change it only when
     * ROOLBACKHEIGHT_SWITCHER is false.
     */
    private int mTop = 0;
    /**
     * Non-null while a rollback is queued or running, so animateRoup ignores further calls until
     * the finish listener clears it.
     */
    private SmoothScrollRunnable mCurrentSmoothScrollRunnable; //soft scroll the head view
    private boolean isRefreshing = false;
    private boolean isLoadMore = false;
    /**
     * Holds either a private gesture state (1 to 4) or a public load-more status (5 to 8); because
     * the values differ, one switch in changeFooterViewByState can handle both.
     */
    private int state;
    private static final int RELEASE_TO_LOAD_MORE = 3;
    private static final int PULL_TO_LOAD_MORE = 4;
    private static final int LOADING = 2;
    private static final int DONE = 1;
    /**
     * isRecord makes startY be taken only once per gesture; it is cleared on up or cancel while
     * load more is armed.
     */
    private boolean isRecord;
    private int startY;
    private int RATIO = 3;
    private ProgressBar mLoadMoreProgressBar;
    private TextView mLoadMoreInfoTxt;
    /**
     * Natural footer height measured in init; a pull-up must reach this many pixels to select
     * RELEASE_TO_LOAD_MORE.
     */
    private int footerContentHeight;

    private boolean isAbleToLoadMore = false; // pull up to load more
    /* max pull down distance of the header */
    private int mMaxTop;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Codes passed to onCompleteLoadMore; any code other than NO_MORE and SYNC_ERROR returns the
     * footer to DONE.
     */
    public static final int LOAD_MORE_STATUE_NO_MORE = 0x000000005;
    public static final int LOAD_MORE_STATUE_SYNC_ERROR = 0x0000006;
    public static final int LOAD_MORE_STATUE_SUCCESS = 0x0000007;
    /**
     * While true, setPullHeaderView and setPullHeaderViewHeight leave mTop at 0.
     */
    private boolean ROOLBACKHEIGHT_SWITCHER = true;
    public static final int LOAD_MORE_STATUS_USELESS = 0x0000008;
    /**
     * A hideable header.
     */
    private View mHideableView;

    public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}


	public interface OnRefreshListener<V extends View> {
		public void onRefresh(PullListView refreshView);
	}
    
    public interface OnLoadMoreListener<V extends View> {
        public void onLoadMore(PullListView refreshView);
    }
	
	public PullListView(Context context) {
		super(context);
		init(context);
	}

	private float moveY_1;
	private float moveY_2;
	
	/**
	 * Builds an ACTION_CANCEL at the same point with the current time, so the base ListView stops
	 * its own scrolling while the header is being pulled.
	 */
	private MotionEvent newMotionEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		final long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(event.getDownTime(), now, MotionEvent.ACTION_CANCEL, x, y,
		        0);
		return e;
	}

	private RotateLayout rotateLayout;

	/**
	 * Shared by both constructors. The footer is measured before layout so its natural height is
	 * known. State starts at DONE, and the interpolator is created here so SmoothScrollRunnable
	 * can capture it.
	 */
	void init(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        footerView = (LinearLayout)mInflater
                .inflate(R.layout.info_refresh_list_footer, null);
        mLoadMoreProgressBar = (ProgressBar) footerView.findViewById(R.id.lvFooterProgressBar);
        mLoadMoreInfoTxt = (TextView) footerView.findViewById(R.id.lvFooterInfoTxt);
        measureView(footerView);
        footerContentHeight = footerView.getMeasuredHeight();
        footerView.setPadding(0, 0, 0, 0);
        footerView.invalidate();
        addFooterView(footerView);
        state = DONE;
        isRecord = false;
        startY = 0;
        if (mScrollAnimationInterpolator == null) {
            mScrollAnimationInterpolator = new DecelerateInterpolator();
        }
        mMaxTop = context.getResources().getDimensionPixelSize(R.dimen.info_pull_list_top);
    }

	/**
	 * True for a null or empty adapter. Otherwise it is true only when the header's top in the
	 * window is at or below the list's top, which means the list is at its start. Example: list at
	 * y=200 and header at y=180 gives false. It is false when there is no header.
	 */
	private boolean isRefreshAvaliable() {
		boolean result = true;
		int childYPosInListView=0;
		int listviewYPosInScreen=0;
		final Adapter adapter = getAdapter();
		if (null == adapter || adapter.isEmpty()) {
			// an empty list can always be pulled
			return result; 
		} else if (headerView!=null) {
			int[] location=new int[2];
			getLocationInWindow( location); //listview Y position in screen
			listviewYPosInScreen=location[1];

			int[] headerlocation=new int[2];
			headerView.getLocationInWindow( headerlocation); //head img Y position in screen
			childYPosInListView=headerlocation[1];
			result = childYPosInListView < listviewYPosInScreen ? false : true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Animates from mTop plus the current header padding down to 0 over 100 ms, starting after 10
	 * ms; each frame passes the value through pullEvent, and the last frame calls pullEvent(0).
	 */
	private void animateRoup() {
		if (null == mCurrentSmoothScrollRunnable) {
			int scrollY=mTop;
			if (headerView!=null) {
				headerView.clearAnimation();
				scrollY+=headerView.getPaddingTop();
			}
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(scrollY, 0, 100,
					new OnSmoothScrollFinishedListener() {
						@Override
						public void onSmoothScrollFinished() {
							mCurrentSmoothScrollRunnable = null;
						}
					});
			postDelayed(mCurrentSmoothScrollRunnable,10);
		}
	}
	
	/**
	 * Blocks new gestures until onCompleteRefresh, starts the endless spin, and rolls the header
	 * back while the refresh runs.
	 */
	private void onRefreshing() {
		isRefreshing=true;
		if (rotateLayout != null) {
			rotateLayout.rotateAnimation();
		}
		animateRoup();
	}

    /**
     * isLoadMore is set only when a listener exists, and onCompleteLoadMore acts only when it is
     * set.
     */
    private void onLoadMore() {
        if (null != mOnLoadMoreListener) {
            isLoadMore = true;
            mOnLoadMoreListener.onLoadMore(getInstance());
        }
    }
    
	public final void setOnRefreshListener(OnRefreshListener mOnRefreshListener) {
		this.mOnRefreshListener = mOnRefreshListener;
	}

    public final void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

	/**
	 * Padding is half of (dis - mTop), capped at mMaxTop but not floored. Example: dis=300,
	 * mTop=0, mMaxTop=120 gives 150, capped to 120; with mTop=216 and dis=0 it gives -108.
	 */
	private void pullEvent(float dis) {
	    if(headerView!=null){
	        int moveDis_header=((int)dis-mTop)/2;
            headerView.setPadding(0, Math.min(moveDis_header, mMaxTop), 0, 0);
	    }
	}
	
	public PullListView getInstance() {
		return this;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    return super.dispatchTouchEvent(event);
	};
	
	/**
	 * Runs the same end-of-list check as onTouchEvent on ACTION_DOWN, because a down over a child
	 * that consumes it may never reach this list's onTouchEvent. It returns the superclass result,
	 * so it never takes the gesture itself.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
            if(state!=LOAD_MORE_STATUE_NO_MORE&&state!=LOAD_MORE_STATUS_USELESS){ //when no more, disable use scroll to load more
                // Bottom of the last visible row. With header or footer views added, getAdapter
                // returns the wrapping adapter, so its count includes them. Example: 1 header, 20
                // items and the footer give a count of 22, so the last index is 21.
                int visibleLast = getChildAt(getChildCount() - 1).getBottom();
                int lastVisiblePosition = getLastVisiblePosition();
                int adapterCount = getAdapter().getCount() - 1;
                final int listPadding = getHeight() - getPaddingBottom();
                // True only when the last adapter position is visible and its bottom sits inside
                // the padded list area, that is, the list is scrolled to its end.
                if (lastVisiblePosition >= adapterCount && visibleLast <= listPadding) {
                    // the last item in the adapter is visible,probably need to load more
                    if (state != LOADING) { // only when we are not loading, then we can load more
                        isAbleToLoadMore = true;// we assume can load more, if user pull up, we do load more   
                        state = PULL_TO_LOAD_MORE;
                        if (!isRecord) {
                            isRecord = true;
                            startY = (int)event.getY();
                        }
                    } else {
                        // already loading, so no new load more
                        isAbleToLoadMore = false;
                        state = DONE;
                    }
                } else {
                    // it is not on the end of the whole list
                    isAbleToLoadMore = false;
                    state = DONE;
                }
                //if pull down
                if (isRefreshAvaliable()) {
                    // Resets all three trackers so the first move measures from this down.
                    mInitialMotionY=mLastMotionY=moveY_2=event.getY();
                }
            }
	    	break;
		}
		return super.onInterceptTouchEvent(event);
    }
	
	/**
	 * Handles both gestures. Once armed, load more takes ACTION_MOVE before the refresh logic
	 * does, and ACTION_UP resolves load more first, then the header pull.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		    //if refreshing or loading more, the event is left to the list
		    if(isRefreshing||isLoadMore) break;
            if(state!=LOAD_MORE_STATUE_NO_MORE&&state!=LOAD_MORE_STATUS_USELESS){
                int visibleLast = getChildAt(getChildCount() - 1).getBottom();
                int lastVisiblePosition = getLastVisiblePosition();
                int adapterCount = getAdapter().getCount() - 1;
                final int listPadding = getHeight() - getPaddingBottom(); 
                if (lastVisiblePosition >= adapterCount && visibleLast <= listPadding) {
                    // we understand that we can load more at the start of the touch, so we assume not load already
                    if (state != LOADING) {
                        isAbleToLoadMore = true;                   
                        state = PULL_TO_LOAD_MORE;
                        if (!isRecord && isAbleToLoadMore) {
                            isRecord = true;
                            startY = (int)event.getY();
                        }
                        // Leaving here skips the refresh setup below, so mInitialMotionY keeps
                        // what onInterceptTouchEvent recorded.
                        break;
                    }else{
                        isAbleToLoadMore = false;
                        state = DONE;
                    }
                }else{
                    isAbleToLoadMore = false;
                    state = DONE;
                }
            }
			if (isRefreshAvaliable()) {
				mInitialMotionY=mLastMotionY=moveY_2=event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
		    if(isRefreshing||isLoadMore) break;
            // get y move distance, if above 0, then change to relased state
            int moveY = (int)event.getY();
            // Takes startY from the first move when the down did not record it.
            if (!isRecord && isAbleToLoadMore) {
                isRecord = true;
                startY = moveY;
            }
            // Positive when the finger moved up. Example: startY=800 and moveY=700 give 100; with
            // footerContentHeight=60 the state becomes RELEASE_TO_LOAD_MORE, while 40 would keep
            // PULL_TO_LOAD_MORE.
            int movePosition = startY - moveY;
            // can load more
            if (state != LOADING && isAbleToLoadMore && movePosition > 0) {
                if (movePosition >= footerContentHeight) {
                    footerView.setPadding(0, 0, 0, movePosition - footerContentHeight);
                    state = RELEASE_TO_LOAD_MORE;
                } else if (movePosition > 0 && movePosition < footerContentHeight) {
                    footerView.setPadding(0, 0, 0, movePosition - footerContentHeight);
                    state = PULL_TO_LOAD_MORE;
                }
                changeFooterViewByState();
                // The move is still passed to the superclass at the end, so the list keeps
                // scrolling during a pull-up.
                break;
            }
			if (isRefreshAvaliable()) {
				mLastMotionY=event.getY();
				moveY_1=event.getY();
				// Skips repeated events at the same Y, so the indicator turns only on real
				// movement; dis is negative when the finger moves down.
				if(moveY_1!=moveY_2) {
					final float  dis=moveY_2-moveY_1;
					moveY_2=moveY_1;
					float strangeValue=mLastMotionY-mInitialMotionY;
					float distance=mLastMotionY-mInitialMotionY;
					// Only a finger below its starting point counts as a pull. Example: initial
					// 100 and current 250 give distance 150 and header padding 75. The canceled
					// copy keeps the list itself from scrolling with the finger.
					if (strangeValue>0) {
						mIsBeingDragged=true;
						if (rotateLayout!=null) {
							rotateLayout.reset();
							rotateLayout.setVisibility(View.VISIBLE);
							rotateLayout.rotate(dis/3);
						}
						pullEvent(distance);
						return super.onTouchEvent(newMotionEvent(event));
					}
				}
				System.out.println("mLastMotionY:"+  mLastMotionY);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
            // A pull-up that never reached the footer height falls back to DONE, while
            // RELEASE_TO_LOAD_MORE starts loading. The tracking flags are reset either way, and
            // the refresh branch still runs if a header drag was also in progress.
            if (state != LOADING && isAbleToLoadMore) {
                // if we can load more
                if (state == PULL_TO_LOAD_MORE) {
                    state = DONE;
                    changeFooterViewByState();
                } else if (state == RELEASE_TO_LOAD_MORE) {
                    state = LOADING; 
                    changeFooterViewByState();
                    onLoadMore();
                }
                isRecord = false;
                isAbleToLoadMore = false;
                if (!mIsBeingDragged) break;
            }
			if (mIsBeingDragged) {
				 mIsBeingDragged = false;
				mLastMotionY=event.getY();
			    // Compares the raw finger distance, not the halved padding, against the dimension.
			    // Example: with a threshold of 150, a drag of 200 refreshes and a drag of 100
			    // rolls back.
			    int dockerTopHeight = getResources().getDimensionPixelSize(R.dimen.pull_listview_refresh_length);
			    float dockerTopDis = mLastMotionY - mInitialMotionY;
			    if (dockerTopDis > dockerTopHeight) {
                    onRefreshing();
                    if (null != mOnRefreshListener) {
                        mOnRefreshListener.onRefresh(this);
                    }
			    }else{
                    // isRefreshing is set first so onCompleteRefresh takes its branch that slides
                    // the indicator out and clears the flag.
                    isRefreshing = true;
                    onCompleteRefresh();
			    }
            }
			break;
		}
		return super.onTouchEvent(event);
	}

    public void setRotateLayout(RotateLayout rotateLayout) {
        this.rotateLayout = rotateLayout;
    }

	/**
	 * refresh complete
	 * */
	public void onCompleteRefresh() {
	    // The toup flag makes the indicator slide out once a slide-in that is still running ends.
	    // The header is rolled back whether or not a refresh was in progress.
	    if(rotateLayout!=null) rotateLayout.setToupFlag();
	    if(isRefreshing){
	        isRefreshing = false;
	        if(rotateLayout!=null){
	            rotateLayout.toup();
	        }
	    }
	    animateRoup();
	}

    /**
     * load more complete
     * */
    public void onCompleteLoadMore(int loadMoreStatus) {
        // NO_MORE keeps later down events from re-arming load more, because those checks exclude
        // it; after SYNC_ERROR, a pull-up can still start a new load.
        if(isLoadMore){
            if(loadMoreStatus==LOAD_MORE_STATUE_NO_MORE){
                state = LOAD_MORE_STATUE_NO_MORE;
            }else if(loadMoreStatus==LOAD_MORE_STATUE_SYNC_ERROR){
                state = LOAD_MORE_STATUE_SYNC_ERROR;
            }else{
                state = DONE;
            }
            isLoadMore = false;
            isAbleToLoadMore = false;
            changeFooterViewByState();
        }
    }

	/**
	 * The first run only records the start time; mCurrentY is still -1 then, so it reposts. Later
	 * runs map elapsed time to 0..1000 and interpolate. Example: from 120 to 0 over 100 ms, at 50
	 * ms the progress is 500, the decelerate curve gives 0.75, deltaY is 90 and mCurrentY is 30.
	 * It stops once mCurrentY equals the target.
	 */
	final class SmoothScrollRunnable implements Runnable {
		private final Interpolator mInterpolator;
		private final int mScrollToY;
		private final int mScrollFromY;
		private final long mDuration;
		private OnSmoothScrollFinishedListener mListener;
		private boolean mContinueRunning = true;
		private long mStartTime = -1;
		private int mCurrentY = -1;

		public SmoothScrollRunnable(int fromY, int toY, long duration, OnSmoothScrollFinishedListener listener) {
			mScrollFromY = fromY;
			mScrollToY = toY;
			mInterpolator = mScrollAnimationInterpolator;
			mDuration = duration;
			mListener = listener;
		}

		@Override
		public void run() {

			/**
			 * Only set mStartTime if this is the first time we're starting,
			 * else actually calculate the Y delta
			 */
			if (mStartTime == -1) {
				mStartTime = System.currentTimeMillis();
			} else {

				/**
				 * We do do all calculations in long to reduce software float
				 * calculations. We use 1000 as it gives us good accuracy and
				 * small rounding errors
				 */
				long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((mScrollFromY - mScrollToY)
						* mInterpolator.getInterpolation(normalizedTime / 1000f));
				mCurrentY = mScrollFromY - deltaY;
				pullEvent(mCurrentY);
			}

			// If we're not at the target Y, keep going...
			if (mContinueRunning && mScrollToY != mCurrentY) {
				ViewCompat.postOnAnimation(PullListView.this, this);
			} else {
				if (null != mListener) {
					mListener.onSmoothScrollFinished();
				}
			}
		}

		/**
		 * Stops further reposts and removes any queued run; the finish listener is not called.
		 */
		public void stop() {
			mContinueRunning = false;
			removeCallbacks(this);
		}
	}

	interface OnSmoothScrollFinishedListener {
		void onSmoothScrollFinished();
	}

    /**
     * Padding starts at (0 - mTop)/2, which is 0 while mTop is 0.
     */
    public void setPullHeaderView(View headerView)
    {
        this.headerView =headerView;
        addHeaderView(this.headerView);
        if(mTop==0&&!ROOLBACKHEIGHT_SWITCHER)mTop=216;
        pullEvent(0);
    }

    public void setPullHeaderViewHeight(int top)
    {
        if(!ROOLBACKHEIGHT_SWITCHER)mTop = top;
        if(headerView!=null){
            pullEvent(0);
        }
    }

    public View getPullHeaderView(){
        return headerView;
    }

    /**
     * measure refresh view size
     * */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * when state changed, refresh the view on footer
     * */
    private void changeFooterViewByState() {
        switch (state) {
        case RELEASE_TO_LOAD_MORE:
            mLoadMoreInfoTxt.setText(R.string.load_more);
            mLoadMoreProgressBar.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
            break;

        case PULL_TO_LOAD_MORE:
            mLoadMoreProgressBar.setVisibility(View.VISIBLE);
            mLoadMoreInfoTxt.setText(R.string.load_more);
            footerView.setPadding(0, 0, 0, 0);
            break;

        case LOADING:
            mLoadMoreInfoTxt.setText(R.string.load_more);
            mLoadMoreProgressBar.setVisibility(View.VISIBLE);
            footerView.setPadding(0, 0, 0, 0);
            break;

        case DONE:
            mLoadMoreInfoTxt.setText(R.string.pull_up_to_load_more);
            mLoadMoreProgressBar.setVisibility(View.GONE);
            footerView.setPadding(0, 0, 0, 0);
            break;
        case LOAD_MORE_STATUE_NO_MORE :
            mLoadMoreInfoTxt.setText(R.string.info_no_more_message);
            mLoadMoreProgressBar.setVisibility(View.GONE);
            footerView.setPadding(0, 0, 0, 0);
            break;
        case LOAD_MORE_STATUE_SYNC_ERROR :
            mLoadMoreInfoTxt.setText(R.string.info_sync_error);
            mLoadMoreProgressBar.setVisibility(View.GONE);
            footerView.setPadding(0, 0, 0, 0);
            break;
        case LOAD_MORE_STATUS_USELESS :
            footerView.setPadding(0, 0, 0, -1 * footerContentHeight);
            break;
        default:
            break;
        }
    }

    /**
     * Only changes state, which stops down events from arming load more; the footer is not redrawn
     * until changeFooterViewByState runs.
     */
    public void setLoadMoreUseless(){
        state = LOAD_MORE_STATUS_USELESS;
    }

    /**
     * Set a header view whose visibility can be toggled.
     *
     * @param headerView View
     */
    public void setHideableHeaderView(View headerView) {
        mHideableView = headerView;
        addHeaderView(mHideableView);
    }

    public void setHideableHeaderViewVisibility(boolean visible) {
        if (mHideableView == null) {
            return;
        }
        if (visible) {
            // A count of 1 is taken to mean only the pull header remains; re-adding puts the
            // hideable view after it. Example: pull header plus hideable is 2, hiding gives 1, and
            // showing gives 2 again.
            if (getHeaderViewsCount() == 1) {
                // Re-add the hideable header.
                addHeaderView(mHideableView);
            }
        } else {
            removeHeaderView(mHideableView);
        }
    }


}
