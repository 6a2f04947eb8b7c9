/*
 * Shows a pull-to-refresh list of info messages, topped by a banner carousel header and a hideable
 * header of up to four top links. Rows come from two paths: a loader over the local message table,
 * which fills the adapter only while it is empty, and sync callbacks, which post each result to
 * mHandler so that RefreshHandler replaces, merges or appends rows and rebuilds the headers. After
 * each row change, refreshArticleDate records the newest and oldest row dates, and onRefresh and
 * startLoadMore send these as anchors for the next sync. The flags mIsRefreshing and
 * mIsLoadMoreRunning are set when a request starts and cleared by the first status, finish or
 * failure callback, which then ends the list view's spinner on the UI thread.
 */
package com.velberia.info.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.EmailApplication;
import com.velberia.email.provider.Utilities;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.info.InfoActivity;
import com.velberia.info.data.InfoDataSync;
import com.velberia.info.data.InfoEvent;
import com.velberia.info.data.InfoSyncCallback;
import com.velberia.info.db.InfoContent;
import com.velberia.info.db.InfoContent.InfoMessage;
import com.velberia.info.model.Banner;
import com.velberia.info.model.InfoEntrance;
import com.velberia.info.model.InfoTop;
import com.velberia.info.utils.InfoUtils;
import com.velberia.mail.preferences.InfoPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用行业信息页面
 */

public class InfoNormalMsgFragment extends Fragment implements PullListView.OnRefreshListener, InfoSyncCallback, LoaderManager.LoaderCallbacks<List<InfoMessage>>,
        PullListView.OnLoadMoreListener, InfoActionBarController.ActionBarBackListener {

    /**
     * Loader id passed to initLoader; the remaining constants are the what codes that onSyncFinish
     * posts and RefreshHandler switches on.
     */
    private static final int LOADER_ID_NOMAL = 0;
    private static final int INFO_MESSAGE_LOAD_FIRST = 0;
    private static final int INFO_MESSAGE_LOAD_LASTEST = 1;
    private static final int INFO_MESSAGE_LOAD_OLDER = 2;
    private static final int INFO_BANNER = 3;
    private static final int INFO_TOP = 4;

    public InfoMessageAdapter mMessageAdapter;
    public PullListView mMessageListView;
    private View mHeaderView;
    private View mHideableHeaderView;
    public View mEmptyView;
    private RotateLayout rotateLayout;
    private BannerViewPager mBannerViewPager;
    /**
     * Date of the newest real message row, skipping the entrance row; null until
     * refreshArticleDate sees at least two rows, and while null onRefresh reloads the first page.
     */
    private Long mLatestArticleDate;
    /**
     * Date of the last adapter row, sent with the load-more event; also null until
     * refreshArticleDate runs on two or more rows.
     */
    private Long mOldestArticleDate;
    /**
     * Set before a load-more event is queued and cleared by whichever sync callback first reports
     * back, which then closes the load-more footer.
     */
    private boolean mIsLoadMoreRunning = false;
    private boolean mIsRefreshing = false;
    /**
     * With more than one banner, holds banners.size() + 2 views: the last banner, every banner in
     * order, then the first banner again, e.g. banners A, B, C give views C, A, B, C, A; with one
     * banner it holds a single view.
     */
    private List<ImageView> mBannerViews = new ArrayList<ImageView>();
    private List<Banner> mBannerInfos = new ArrayList<Banner>();
    private List<TextView> mTopViews = new ArrayList<TextView>();
    private List<InfoTop> mTopInfos = new ArrayList<InfoTop>();
    /**
     * Set by addEntranceItem once an entrance row is put at position 0; refreshArticleDate then
     * reads the newest date from row 1.
     */
    private boolean addEntranceItem;
    private InfoActionBarController mInfoActionBarController;
    /**
     * Created in the field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; sync results reach the adapter through it.
     */
    private Handler mHandler = new RefreshHandler();

    /**
     * Opens the tapped banner's url in the detail page; the analytics event fires only for the
     * banner at position 0.
     */
    private BannerViewPager.ImageCycleViewListener mAdCycleViewListener = new BannerViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(Banner banner, int postion, View imageView) {
            loadInfoDetail(banner.getUrl());
            if (postion == 0) {
                KingsoftAgent.onEventHappened("WPSMAIL_MIAD_28");
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter is made in onCreate, which runs before this; with setRetainInstance(true)
        // the same adapter and its rows are attached to each new list view after a configuration
        // change.
        View rootView = inflater.inflate(R.layout.info_normal_msg_fragment, container, false);
        mMessageListView = (PullListView) rootView.findViewById(R.id.circle_message_listview);
        mEmptyView = rootView.findViewById(R.id.empty_view_group);
        rotateLayout = (RotateLayout) rootView.findViewById(R.id.rotateLayout);

        // Runs before the listeners and adapter are set on the list view.
        setPullListViewHeaders(inflater);

        mMessageListView.setOnRefreshListener(this);
        mMessageListView.setOnLoadMoreListener(this);
        mMessageListView.setRotateLayout(rotateLayout);
        mMessageListView.setAdapter(mMessageAdapter);
        return rootView;
    }

    /**
     * Inflates the banner header and the top-links header into the list view, banner first, and
     * fills each from stored data; initializeTop reads mHideableHeaderView, so it must follow that
     * inflation.
     */
    private void setPullListViewHeaders(LayoutInflater inflater) {
        mHeaderView = inflater.inflate(R.layout.info_normal_listview_header_banner, mMessageListView, false);
        mMessageListView.setPullHeaderView(mHeaderView);//先add banner
        initializeBanner();

        mHideableHeaderView = inflater.inflate(R.layout.info_normal_listview_header_hideable, mMessageListView, false);
        mMessageListView.setHideableHeaderView(mHideableHeaderView);//再add top
        initializeTop();
    }

    @Override
    public void onSyncStatus(InfoEvent event, int status) {
        // Status 0 ends a running load-more with footer status 5 and status 101 ends a running
        // refresh; other statuses change nothing.
        if (mIsLoadMoreRunning) {
            if (status == 0) {
                mIsLoadMoreRunning = false;
                loadMoreComplete(5);
            }
        }

        if (mIsRefreshing) {
            if (status == 101) {
                mIsRefreshing = false;
                syncRefreshComplete();
            }
        }
    }

    @Override
    public void onSyncFinish(InfoEvent event) {
        // event.data is cast without a check to the list type each event type carries. Results are
        // posted to mHandler rather than applied here, so the adapter and headers are changed on
        // the handler's thread.
        switch (event.type) {
            case InfoEvent.TYPE_INFO_LOAD_FIRST:
                List<InfoContent.InfoMessage> messages = (List<InfoContent.InfoMessage>) event.data;
                // The entrance row is prepended here, before posting, so RefreshHandler's
                // first-load case just swaps in the list as given.
                addEntranceItem(messages);

                Message message = Message.obtain(mHandler, INFO_MESSAGE_LOAD_FIRST, messages);
                mHandler.sendMessage(message);
                break;
            case InfoEvent.TYPE_INFO_LOAD_LATEST:
                messages = (List<InfoContent.InfoMessage>) event.data;
                message = Message.obtain(mHandler, INFO_MESSAGE_LOAD_LASTEST, messages);
                mHandler.sendMessage(message);
                break;
            case InfoEvent.TYPE_INFO_LOAD_OLDER:
                messages = (List<InfoContent.InfoMessage>) event.data;
                message = Message.obtain(mHandler, INFO_MESSAGE_LOAD_OLDER, messages);
                mHandler.sendMessage(message);
                break;
            case InfoEvent.TYPE_INFO_LOAD_BANNER:
                List<Banner> bannerInfos = (List<Banner>) event.data;
                message = Message.obtain(mHandler, INFO_BANNER, bannerInfos);
                mHandler.sendMessage(message);
                break;
            case InfoEvent.TYPE_INFO_LOAD_TOP:
                List<InfoTop> topInfos = (List<InfoTop>) event.data;
                message = Message.obtain(mHandler, INFO_TOP, topInfos);
                mHandler.sendMessage(message);
                break;
        }

        // Any finished event, whatever its type, ends a pending load-more with status 7 and a
        // pending refresh, so a banner or top result can close the list's spinner too.
        if (mIsLoadMoreRunning) {
            mIsLoadMoreRunning = false;
            loadMoreComplete(7);
        }

        if (mIsRefreshing) {
            mIsRefreshing = false;
            syncRefreshComplete();
        }
    }

    @Override
    public void onSyncProgress(InfoEvent event, int progress) {

    }

    @Override
    public void onSyncFailed(InfoEvent event) {
        // A failure ends whichever request is pending, with load-more status 6.
        if (mIsLoadMoreRunning) {
            mIsLoadMoreRunning = false;
            loadMoreComplete(6);
        }

        if (mIsRefreshing) {
            mIsRefreshing = false;
            syncRefreshComplete();
        }
    }

    /**
     * Ends the pull-to-refresh spinner on the UI thread; when the fragment is detached or its
     * activity is finishing nothing is posted, and setUserVisibleHint also ends it when the page
     * becomes visible.
     */
    private void syncRefreshComplete() {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMessageListView.onCompleteRefresh();
                }
            });
        }
    }

    @Override
    public void onRefresh(PullListView l) {
        // The flag is set before the network check so the no-network branch can clear it and close
        // the spinner at once without starting a sync.
        mIsRefreshing = true;
        boolean isShowToast = Utilities.showErrorToastIfNoNetwork(l.getContext());
        if (isShowToast) {
            mIsRefreshing = false;
            syncRefreshComplete();
        } else if (mLatestArticleDate == null) {
            // No dated row yet: the first page is loaded again.
            startSync(100, 0);
        } else {
            // Asks for rows newer than the newest stored date, e.g. a newest row dated d sends
            // type 101 with d.
            startSync(101, mLatestArticleDate);
        }
    }

    /**
     * status is handed to the list view's load-more footer unchanged; callers pass 5, 6 or 7
     * depending on which callback ended the request.
     */
    private void loadMoreComplete(final int status) {
        final Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMessageListView.onCompleteLoadMore(status);
                }
            });
        }
    }

    /**
     * Uses the application context, but getActivity() must still be non-null; both callers,
     * onCreate and onRefresh, run while attached. This fragment receives the results.
     */
    private void startSync(int type, long date) {
        InfoUtils.syncInfoData(getActivity().getApplicationContext(), type, date, this);
    }

    private void startLoadMore() {
        InfoDataSync dataSync = InfoDataSync.getInstance(getActivity().getApplicationContext());
        // The oldest stored date is the anchor, so older rows continue from the bottom of the
        // list; the flag is set before queueing so a callback that arrives quickly still finds it
        // set.
        InfoEvent event = new InfoEvent(102, mOldestArticleDate, this);
        mIsLoadMoreRunning = true;
        dataSync.put2TimelyEventQueue(event);
    }

    /**
     * Each pull at the bottom queues an older-rows request and logs an analytics event.
     */
    @Override
    public void onLoadMore(PullListView l) {
        startLoadMore();
        KingsoftAgent.onEventHappened("WPSMAIL_CIRCLE_17");
    }

    /**
     * Needs at least two rows; with one row or none the old dates stay. With the entrance row
     * present, rows E, m1 … m20 give latest = m1.mDate and oldest = m20.mDate; without it row 0 is
     * the newest.
     */
    public void refreshArticleDate() {
        if (mMessageAdapter == null || mMessageAdapter.getCount() <= 1)
            return;

        InfoMessage latestMessage = null;
        if (addEntranceItem) {
            latestMessage = mMessageAdapter.getItem(1);
        } else {
            latestMessage = mMessageAdapter.getItem(0);
        }

        InfoMessage oldestMessage = mMessageAdapter.getItem(mMessageAdapter.getCount() - 1);
        //更新最新，最老时间戳
        if (latestMessage != null)
            mLatestArticleDate = latestMessage.mDate;
        // A null row leaves the stored date unchanged rather than clearing it.
        if (oldestMessage != null)
            mOldestArticleDate = oldestMessage.mDate;
    }

    /**
     * Runs only when the last subscription did not succeed; the callback stores success or failure
     * for the subscribe event, so the next onCreate tries again after a failure.
     */
    private void subscribeChannel() {
        final InfoPreferences prefs = InfoPreferences.getInstance(getActivity());
        boolean isLastSubSucess = prefs.getLastSubscribeSucess();
        if (!isLastSubSucess) {
            InfoDataSync infoDataSync = InfoDataSync.getInstance(getActivity());
            InfoSyncCallback syncCallback = new InfoSyncCallback() {
                @Override
                public void onSyncStatus(InfoEvent info, int statusCode) {

                }

                @Override
                public void onSyncProgress(InfoEvent info, int progress) {

                }

                @Override
                public void onSyncFinish(InfoEvent info) {
                    if (info.type == InfoEvent.TYPE_INFO_SUBSCRIBE)
                        prefs.setLastSubscribeSucess(true);
                }

                @Override
                public void onSyncFailed(InfoEvent info) {
                    if (info.type == InfoEvent.TYPE_INFO_SUBSCRIBE)
                        prefs.setLastSubscribeSucess(false);
                }
            };

            //subscribe the chosen channels and remember whether it succeeded
            InfoEvent chEvent = new InfoEvent(802, null, syncCallback);
            chEvent.data = InfoUtils.getChannelIds(prefs.getInformationChannelList());
            // The event goes to the shared sync queue with its own callback, so this fragment's
            // sync callbacks and flags are not touched.
            infoDataSync.put2TimelyEventQueue(chEvent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps the adapter, banner and top lists and the date anchors
        // across configuration changes, so this setup and the first sync run once per fragment,
        // not once per activity.
        setRetainInstance(true);
        mMessageAdapter = new InfoMessageAdapter(getActivity(), R.layout.info_message_item_layout);

        subscribeChannel();
        // Starts the first-page sync before any view exists; its result goes through mHandler into
        // the adapter, which already exists from the line above.
        startSync(100, 0);

        InfoPreferences preferences = InfoPreferences.getInstance(getActivity());
        String entrance = preferences.getInfoEntrance();
        // The entrance list is fetched only when nothing is stored yet.
        if (TextUtils.isEmpty(entrance)) {
            InfoUtils.syncInfoEntrance(EmailApplication.getInstance());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the retained adapter the current activity rather than the one it was built with.
        if (mMessageAdapter != null) {
            mMessageAdapter.setActivity(getActivity());
        }

        // initLoader reuses an existing loader with this id or creates one through onCreateLoader;
        // its results arrive in onLoadFinished.
        getLoaderManager().initLoader(LOADER_ID_NOMAL, null, this);
    }

    @Override
    public Loader<List<InfoMessage>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; the loader reads the message table at
        // InfoMessage.CONTENT_URI.
        return new InfoMessageLoader(getActivity(), InfoMessage.CONTENT_URI);
    }

    @Override
    public void onLoadFinished(Loader<List<InfoMessage>> loader, List<InfoMessage> result) {
        // Cached rows are used only while the adapter is empty, so once a sync or an earlier load
        // has filled it, later deliveries change nothing. An empty result shows the empty view
        // instead.
        if (mMessageAdapter.getCount() <= 0) {
            if ((result == null || result.size() == 0) && mMessageListView != null) {
                mMessageListView.setEmptyView(mEmptyView);
            } else {
                // addEntranceItem inserts into result itself, so the loader's list must accept
                // add(0, …).
                addEntranceItem(result);
                mMessageAdapter.addAll(result);
                refreshArticleDate();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<InfoMessage>> loader) {
        // Drops every row, including the entrance row; the addEntranceItem flag is not reset.
        mMessageAdapter.clear();
    }

    /**
     * Runs on the looper mHandler was built with and applies each posted sync result to the
     * adapter or headers; empty or null lists leave the current content as it is.
     */
    private class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            List<InfoMessage> result = null;
            switch (msg.what) {
                case INFO_MESSAGE_LOAD_FIRST:
                    result = (List<InfoMessage>) msg.obj;
                    // A non-empty first page replaces every row, the entrance row having been
                    // prepended in onSyncFinish.
                    if (result != null && result.size() > 0 && mMessageAdapter != null) {
                        mMessageAdapter.clear();
                        mMessageAdapter.addAll(result);
                        refreshArticleDate();
                    }
                    break;
                case INFO_MESSAGE_LOAD_LASTEST:
                    result = (List<InfoMessage>) msg.obj;
                    if (result != null && result.size() > 0 && mMessageAdapter != null) {
                        final int DEFAULT_LOAD_SIZE = 20;
                        // Fewer than 20 new items are merged in place. For each one, the current
                        // last row, while it is an older one, is removed and the new item is
                        // inserted at position i + 1, so position 0 is left alone and the list
                        // length stays the same (a list with fewer older rows grows). With 30
                        // rows and 3 new items, the last 3 rows go and the new items land at 1, 2
                        // and 3. Twenty or more items replace the whole list, with the entrance
                        // item put back in front.
                        if (result.size() >= DEFAULT_LOAD_SIZE) {
                            addEntranceItem(result);
                            mMessageAdapter.clear();
                            mMessageAdapter.addAll(result);
                        } else {
                            int size = result.size();
                            for (int i = 0; i < size; i++) {
                                if (mMessageAdapter.getCount() - 1 > i) {
                                    mMessageAdapter.remove(mMessageAdapter.getItem(mMessageAdapter.getCount() - 1));
                                }
                                mMessageAdapter.insert(result.get(i), i + 1);
                            }
                        }
                        // Recomputes both anchors so the next refresh starts from the newest
                        // merged row.
                        refreshArticleDate();
                    }
                    break;
                case INFO_MESSAGE_LOAD_OLDER:
                    result = (List<InfoMessage>) msg.obj;
                    // Older rows are appended below the current ones, and the oldest anchor moves
                    // to the last of them for the next load-more.
                    if (result != null && result.size() > 0) {
                        mMessageAdapter.addAll(result);
                        refreshArticleDate();
                    }
                    break;
                case INFO_BANNER:
                    // Only a non-empty banner list rebuilds the carousel; otherwise the current
                    // banners stay.
                    List<Banner> banners = (List<Banner>) msg.obj;
                    if (banners != null && banners.size() > 0) {
                        refreshBanner(banners);
                    }
                    break;
                case INFO_TOP:
                    List<InfoTop> tops = (List<InfoTop>) msg.obj;
                    if (tops != null && tops.size() > 0) {
                        refreshTops(tops);
                    }
                    break;
            }
        }
    }

    /**
     * The entrance is chosen by the index from getInfoEntranceShowPos and copied into a new
     * InfoMessage flagged mIsEntrance with mDataType 1, which is inserted at index 0 of the
     * caller's list. A null or empty list gets nothing, so an empty page never shows a lone
     * entrance row; when no entrance is stored the list and flag stay unchanged.
     */
    private void addEntranceItem(List<InfoMessage> message) {
        if (message == null || message.size() <= 0) {
            return;
        }
        List<InfoEntrance> infoEntranceList = InfoUtils.getInfoEntranceList(getActivity());
        Activity activity = getActivity();
        if (infoEntranceList != null && infoEntranceList.size() > 0) {
            InfoEntrance infoEntrance = infoEntranceList.get(InfoUtils.getInfoEntranceShowPos(activity));
            InfoMessage infoMessageItem = new InfoMessage();
            infoMessageItem.mServerID = infoEntrance.getServerID();
            infoMessageItem.mSource = infoEntrance.getSource();
            infoMessageItem.mDate = infoEntrance.getDate();
            infoMessageItem.mTitle = infoEntrance.getTitle();
            infoMessageItem.mSummary = infoEntrance.getSummary();
            infoMessageItem.mWebUrl = infoEntrance.getWebUrl();
            infoMessageItem.mPictureUrl = infoEntrance.getPictureUrl();
            infoMessageItem.mDataType = 1;
            infoMessageItem.mIsEntrance = true;
            message.add(0, infoMessageItem);
            addEntranceItem = true;
        }
    }

    /**
     * Builds the carousel from stored banners when none have been received yet. Returns with no
     * pager when there are none, leaving refreshBanner to create it later; views are reused when
     * mBannerViews is already filled, as after the view is recreated.
     */
    private void initializeBanner() {
        if (Utility.listIsEmpty(mBannerInfos)) {
            mBannerInfos = InfoUtils.getBannerList(getActivity());
            if (mBannerInfos == null || mBannerInfos.size() == 0) {
                return;
            }
        }
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }
        if (Utility.listIsEmpty(mBannerViews)) {
            // One impression event per banner, for at most the first four; further banners are
            // shown but not logged.
            String[] bannerArray = {"WPSMAIL_MIAD_05", "WPSMAIL_MIAD_06", "WPSMAIL_MIAD_07", "WPSMAIL_MIAD_08"};
            if (mBannerInfos.size() == 1) {//只有一条广告时
                KingsoftAgent.onEventHappened(bannerArray[0]);
                mBannerViews.add(getImageView(getActivity(), mBannerInfos.get(0).getImageUrl()));
            } else if (mBannerInfos.size() > 1) {//有轮询广告时
                if (mBannerViews.size() != mBannerInfos.size() + 2) {
                    mBannerViews.add(getImageView(getActivity(), mBannerInfos.get(mBannerInfos.size() - 1).getImageUrl()));
                    for (int i = 0; i < mBannerInfos.size(); i++) {
                        mBannerViews.add(getImageView(getActivity(), mBannerInfos.get(i).getImageUrl()));
                        if (i < bannerArray.length) {
                            KingsoftAgent.onEventHappened(bannerArray[i]);
                        }
                    }
                    mBannerViews.add(getImageView(getActivity(), mBannerInfos.get(0).getImageUrl()));
                }
            }
        }
        // A new pager is made on each call and replaces whatever sits in the container; cycling is
        // turned on only when there are several views.
        mBannerViewPager = new BannerViewPager();
        mBannerViewPager.initView(getActivity());
        if (mBannerViews.size() > 1) {
            mBannerViewPager.setCycle(true);
            mBannerViewPager.setWheel(true);
        }
        mBannerViewPager.setData(mBannerViews, mBannerInfos, mAdCycleViewListener);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_cycle_viewpager_content, mBannerViewPager);
        // commitAllowingStateLoss lets the commit go ahead even after the activity has saved its
        // state, at the cost of the change being lost if that state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * Binds the four top views of the newly inflated hideable header; the list is cleared first
     * because views from an earlier layout are no longer on screen. The header is hidden when no
     * tops are stored.
     */
    private void initializeTop() {
        mTopInfos = InfoUtils.getTopList(getActivity());

        mTopViews.clear();
        TextView topView0 = (TextView) mHideableHeaderView.findViewById(R.id.info_top0);
        mTopViews.add(topView0);
        TextView topView1 = (TextView) mHideableHeaderView.findViewById(R.id.info_top1);
        mTopViews.add(topView1);
        TextView topView2 = (TextView) mHideableHeaderView.findViewById(R.id.info_top2);
        mTopViews.add(topView2);
        TextView topView3 = (TextView) mHideableHeaderView.findViewById(R.id.info_top3);
        mTopViews.add(topView3);
        if (mTopInfos == null || mTopInfos.size() <= 0) {
            mMessageListView.setHideableHeaderViewVisibility(false);
        } else {
            fillTopData(mTopViews, mTopInfos);
            mMessageListView.setHideableHeaderViewVisibility(true);
        }
    }

    /**
     * Replaces the banner data and rebuilds every view; the views are cleared before the isAdded
     * check, so when detached the new data waits in mBannerInfos for initializeBanner to build
     * views from it.
     */
    private void refreshBanner(List<Banner> bannerInfos) {
        if (bannerInfos == null || bannerInfos.size() == 0) {
            return;
        }
        mBannerInfos = bannerInfos;
        mBannerViews.clear();
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }

        String[] bannerArry = {"WPSMAIL_MIAD_05", "WPSMAIL_MIAD_06", "WPSMAIL_MIAD_07", "WPSMAIL_MIAD_08"};
        if (mBannerInfos.size() == 1) {//只有一条广告时
            KingsoftAgent.onEventHappened(bannerArry[0]);
            mBannerViews.add(getImageView(getActivity(), mBannerInfos.get(0).getImageUrl()));
        } else if (mBannerInfos.size() > 1) {//有轮询广告时
            if (mBannerViews.size() != mBannerInfos.size() + 2) {
                mBannerViews.add(getImageView(getActivity(), mBannerInfos.get(mBannerInfos.size() - 1).getImageUrl()));
                for (int i = 0; i < mBannerInfos.size(); i++) {
                    mBannerViews.add(getImageView(getActivity(), mBannerInfos.get(i).getImageUrl()));
                    if (i < bannerArry.length) {
                        KingsoftAgent.onEventHappened(bannerArry[i]);
                    }
                }
                mBannerViews.add(getImageView(getActivity(), mBannerInfos.get(0).getImageUrl()));
            }
        }

        // The pager is created only when none exists yet; otherwise the existing pager just gets
        // the new data below.
        if (mBannerViewPager == null) {
            mBannerViewPager = new BannerViewPager();
            mBannerViewPager.initView(getActivity());
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_cycle_viewpager_content, mBannerViewPager);
            ft.commitAllowingStateLoss();
        }
        if (mBannerViews.size() > 1) {
            mBannerViewPager.setCycle(true);
            mBannerViewPager.setWheel(true);
        }
        mBannerViewPager.setData(mBannerViews, mBannerInfos, mAdCycleViewListener);
    }

    /**
     * New tops replace the stored list and are written into the existing views, which are then
     * shown; a null or empty list keeps the current tops.
     */
    private void refreshTops(List<InfoTop> topInfos) {
        if (topInfos == null || topInfos.size() == 0) {
            return;
        }
        mTopInfos = topInfos;
        if (mTopInfos == null || mTopInfos.size() <= 0) {
            mMessageListView.setHideableHeaderViewVisibility(false);
        } else {
            fillTopData(mTopViews, mTopInfos);
            mMessageListView.setHideableHeaderViewVisibility(true);
        }
    }

    /**
     * Fills at most four views, bounded by the shortest of tops, views and event names; e.g. two
     * tops fill views 0 and 1 and leave 2 and 3 with their earlier text. Each filled view logs an
     * impression and opens its top's url when tapped.
     */
    private void fillTopData(List<TextView> mTopViews, List<InfoTop> mTopInfos) {
        if (mTopViews == null || mTopInfos == null || mTopInfos.size() <= 0) {
            return;
        }

        final String[] topArry = {"WPSMAIL_MIAD_09", "WPSMAIL_MIAD_0A", "WPSMAIL_MIAD_0B", "WPSMAIL_MIAD_0C"};
        TextView topView;
        for (int i = 0; i < mTopInfos.size() && i < mTopViews.size() && i < topArry.length; i++) {
            topView = mTopViews.get(i);
            final InfoTop infoTop = mTopInfos.get(i);
            if (topView != null && infoTop != null) {
                KingsoftAgent.onEventHappened(topArry[i]);
                topView.setText(infoTop.getTitle());
                topView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KingsoftAgent.onEventHappened("WPSMAIL_MIAD_2A");
                        loadInfoDetail(infoTop.getUrl());
                    }
                });
            }
        }
    }

    /**
     * Inflates an image view with no parent; ImageLoader fetches and shows the picture
     * asynchronously, so the view can return before its image is set.
     */
    public ImageView getImageView(Context context, String url) {
        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.info_normal_listview_header_banner_image, null);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }

    /**
     * A null or empty url is ignored. The detail page replaces the whole info container and goes
     * on the back stack, so pressing back returns to this list.
     */
    private void loadInfoDetail(String url) {
        if (!TextUtils.isEmpty(url)) {
            InformationDetailFragment informationDetailFragment = new InformationDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            informationDetailFragment.setArguments(bundle);
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.info_fragment_container, informationDetailFragment);
            ft.addToBackStack("");
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be InfoActivity, or the cast fails. This fragment registers as the action
        // bar's back listener each time it resumes.
        mInfoActionBarController = ((InfoActivity) getActivity()).getInfoActionBarController();
        mInfoActionBarController.showActionBar(0);
        mInfoActionBarController.setActionBarBackListener(this);

        InfoUtils.showUserGuideDialog(getActivity(), 1);
        InfoPreferences preferences = InfoPreferences.getInstance(getActivity());
        // The flag is cleared before queueing so one channel change triggers one reload, sent as
        // type 100 with date 0 like the first sync in onCreate.
        if (preferences.getInformationChannelChanged()) {
            preferences.setInformationChannelChanged(false);
            InfoDataSync infoDataSync = InfoDataSync.getInstance(getActivity().getApplicationContext());
            infoDataSync.put2TimelyEventQueue(new InfoEvent(100, 0, this));
        }
    }

    /**
     * The delete runs on a separate thread named Info-Back so the content provider call stays off
     * the UI thread; the method returns true at once without waiting for it.
     */
    @Override
    public boolean onActionBarBackPressed() {
        //删除已废弃的数据
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                EmailApplication.getInstance().getContentResolver().delete(InfoContent.InfoMessage.CONTENT_URI, "abandoned = 1", null);
            }

        }, "Info-Back");
        thread.start();
        return true;
    }

    @Override
    public void onDestroy() {
        // Pending handler messages are dropped so no queued sync result reaches the cleared
        // adapter after destruction.
        super.onDestroy();
        if (mMessageAdapter != null) {
            mMessageAdapter.clear();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner header loses its child views when the view hierarchy goes; the cast requires
        // its root to be a FrameLayout.
        if (mHeaderView != null) {
            ((FrameLayout) mHeaderView).removeAllViews();
        }
    }

    /**
     * 页面可见时结束列表的刷新状态
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // mMessageListView is null before onCreateView, hence the check.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mMessageListView != null) {
            mMessageListView.onCompleteRefresh();
        }
    }
}
