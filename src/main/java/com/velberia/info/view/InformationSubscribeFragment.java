/*
 * Lets the user move information channels between a subscribed grid and an unsubscribed grid, then
 * saves and sends the new subscription when leaving through the action bar back button. onCreate
 * builds both adapters and their click selectors, then starts a background thread that reads all
 * channels and the stored subscriptions and posts the split sets to mHandler. The handler fills
 * the adapters and copies the subscribed set into mLastSubscribedChannel as a baseline. Clicks
 * move a channel between mSubscribedChannel and mUnsubscribedChannel and their adapters together.
 * On back, the current set is compared with the baseline and, if it differs, stored in
 * InfoPreferences and queued to InfoDataSync.
 */
package com.velberia.info.view;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.email.R;
import com.velberia.email.EmailApplication;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.info.InfoActivity;
import com.velberia.info.data.InfoDataSync;
import com.velberia.info.data.InfoEvent;
import com.velberia.info.data.InfoSyncCallback;
import com.velberia.info.model.Channel;
import com.velberia.info.utils.InfoUtils;
import com.velberia.mail.preferences.InfoPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class InformationSubscribeFragment extends Fragment implements InfoActionBarController.ActionBarBackListener {

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; the loader thread posts here so adapter changes happen on that thread, not on
     * the loader.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SUBSCRIBE_IN_HANDLER) {
                List<TreeSet<Channel>> list = (List<TreeSet<Channel>>) msg.obj;
                // Skips the update if either adapter is missing; both are created in onCreate
                // before the loader thread starts.
                if (mSelectedSubscribeAdapter == null || mUnselectedSubscribeAdapter == null) {
                    return;
                }
                // Clearing first keeps a repeated message from adding channels on top of earlier
                // ones.
                mSelectedSubscribeAdapter.clear();
                mUnselectedSubscribeAdapter.clear();
                // A two-set list (subscribed, unsubscribed) fills both adapters. The one-set
                // list sent when nothing is subscribed fills only the unselected adapter.
                if (list == null || list.isEmpty()) {
                    return;
                }
                // Example: with no stored subscriptions the list is [all], so subscribed becomes
                // empty and unsubscribed is every channel; with [selected, unselected], index 0
                // and the last index pick the two sets.
                mSubscribedChannel = list.size() == 1 ? new TreeSet<Channel>() : list.get(0);
                // This is the baseline onActionBarBackPressed compares against; it is added to,
                // not replaced, so it holds every subscribed set received.
                mLastSubscribedChannel.addAll(mSubscribedChannel);
                mUnsubscribedChannel = list.get(list.size() - 1);
                if (mSubscribedChannel != null) {
                    mSelectedSubscribeAdapter.addAll(mSubscribedChannel);
                }
                if (mUnsubscribedChannel != null) {
                    mUnselectedSubscribeAdapter.addAll(mUnsubscribedChannel);
                }

            }
        }

    };

    public static final int SUBSCRIBE_IN_HANDLER = 17;
    private UnScrollableGridView mSelectedItems;
    private UnScrollableGridView mUnselectedItems;

    private boolean mIsFirstShown;
    private ScrollView mScrollView;
    private TextView mWelcomeLable;
    private InfoActionBarController mInfoActionBarController;

    private SubscribeAdapter mSelectedSubscribeAdapter;
    private SubscribeAdapter mUnselectedSubscribeAdapter;

    private ChannelItemSelector mSelectedItemSelector;
    private ChannelItemSelector mUnselectedItemSelector;

    private TreeSet<Channel> mSubscribedChannel;
    private TreeSet<Channel> mUnsubscribedChannel;
    /**
     * Subscriptions as first loaded, used to tell whether the user changed anything before
     * leaving.
     */
    private TreeSet<Channel> mLastSubscribedChannel;

    /**
     * Runs on the getSubscribeChannel thread started in onCreate; it reads both channel sets and
     * hands the result to mHandler rather than touching views.
     */
    private Runnable subscribeRunnable = new Runnable() {
        
        @Override
        public void run() {
            List<TreeSet<Channel>> list = new ArrayList<TreeSet<Channel>>();
            
            TreeSet<Channel> allChannel = InfoUtils.getInformationChannelListDirectly(EmailApplication.getInstance());
            TreeSet<Channel> subscribeChannel = InfoUtils.getInformationChannelListByUid(EmailApplication.getInstance());
            // No stored subscriptions: send one set holding every channel, which the handler
            // treats as all unsubscribed.
            if (subscribeChannel == null || subscribeChannel.size() < 1) {
                if (allChannel != null && allChannel.size() > 0) {
                    list.add(allChannel);
                }
            } else {
                TreeSet<Channel> selectedChannel = new TreeSet<Channel>();
                if (allChannel != null && allChannel.size() > 0) {
                    // Keeps only stored subscriptions that still appear in the full list;
                    // TreeSet.contains matches by the set's ordering, not by equals.
                    for (Channel allChannelsitem : allChannel) {
                        if (subscribeChannel.contains(allChannelsitem)) {
                            selectedChannel.add(allChannelsitem);
                        }
                    }
                }
                TreeSet<Channel> unSelectedChannel = getUnsubscribedChannel(allChannel, selectedChannel);
                list.add(selectedChannel);
                list.add(unSelectedChannel);
            }
            // With no channels at all the list stays empty and nothing is posted, so both grids
            // stay empty.
            if (mHandler != null && (list != null && list.size() > 0)) {
                Message message = mHandler.obtainMessage();
                message.what = SUBSCRIBE_IN_HANDLER;
                message.obj = list;
                mHandler.sendMessage(message);
            }
        }
    };

    private void clearAdapter() {
        if (mSelectedSubscribeAdapter != null) {
            mSelectedSubscribeAdapter.clear();
        }
        if (mUnselectedSubscribeAdapter != null) {
            mUnselectedSubscribeAdapter.clear();
        }
    }

    /**
     * Returns the channels of alllist that are not in selectedlist, e.g. {A,B,C} minus {B} gives
     * {A,C}; a null argument gives an empty set, never null.
     */
    private TreeSet<Channel> getUnsubscribedChannel(TreeSet<Channel> alllist,
            TreeSet<Channel> selectedlist) {
        TreeSet<Channel> unsubcribedlist = new TreeSet<Channel>();
        if (alllist != null && selectedlist != null) {
            if (alllist.size() > 0) {
                for (Channel alllistitem : alllist) {
                    if (!selectedlist.contains(alllistitem)) {
                        unsubcribedlist.add(alllistitem);
                    }
                }
            }
        }
        return unsubcribedlist;
    }

    /**
     * Needs the views found in onCreateView. The welcome text shows only while the first-shown
     * flag read in onCreate is set; onActionBarBackPressed clears that flag in preferences.
     */
    private void initView() {
        if (mIsFirstShown) {
            mWelcomeLable.setVisibility(View.VISIBLE);
            mWelcomeLable.setText(R.string.information_subscribe_first_intro);
        } else {
            mWelcomeLable.setVisibility(View.GONE);
        }
        mSelectedItems.setAdapter(mSelectedSubscribeAdapter);
        mUnselectedItems.setAdapter(mUnselectedSubscribeAdapter);
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Reports a change when either set is null, the sizes differ, or any current channel is
     * missing from last. Example: last {A,B} and current {A,C} have equal sizes but C is missing,
     * so true; current {B,A} gives false.
     */
    private boolean isSubscribeChanged(TreeSet<Channel> last, TreeSet<Channel> current) {
        boolean changed = true;
        if (last != null && current != null) {
            if (last.size() == current.size()) {
                for (Channel channel : current) {
                    if (!last.contains(channel)) {
                        return changed;
                    }
                }
                changed = false;
            }
        }
        return changed;
    }

    /**
     * Queues a subscribe event whose data are the ids of the channel list stored in prefs, so the
     * list must be saved before this is called; the callback records in prefs whether the last
     * subscribe succeeded.
     */
    private void subscribeChannel(final InfoPreferences prefs) {
        InfoDataSync infoDataSync = InfoDataSync.getInstance(getActivity());
        InfoSyncCallback infoSyncCallback = new InfoSyncCallback() {

            @Override
            public void onSyncStatus(InfoEvent event, int what) {
            }

            @Override
            public void onSyncProgress(InfoEvent event, int progress) {
            }

            @Override
            public void onSyncFinish(InfoEvent event) {
                // Only subscribe events update the success flag; other event types leave it
                // unchanged.
                if (event.type == InfoEvent.TYPE_INFO_SUBSCRIBE) {
                    prefs.setLastSubscribeSucess(true);
                }
            }

            @Override
            public void onSyncFailed(InfoEvent event) {
                if (event.type == InfoEvent.TYPE_INFO_SUBSCRIBE) {
                    prefs.setLastSubscribeSucess(false);
                }
            }
        };
        InfoEvent infoEvent = new InfoEvent(802, null, infoSyncCallback);
        infoEvent.data = InfoUtils.getChannelIds(prefs.getInformationChannelList());
        infoDataSync.put2TimelyEventQueue(infoEvent);
    }

    /**
     * Called through the listener registered in onResume. Saves and sends only when the set
     * differs from the loaded baseline, always clears the first-shown flag so the welcome text is
     * hidden next time, and returns true on every path.
     */
    @Override
    public boolean onActionBarBackPressed() {
        InfoPreferences prefs = InfoPreferences.getInstance(getActivity());
        if (isSubscribeChanged(mLastSubscribedChannel, mSubscribedChannel)) {
            if (mSubscribedChannel != null) {
                // The JSON is saved and the changed flag set before subscribeChannel, which reads
                // the ids back from prefs.
                String subcribeids = InfoUtils.convertSubscribeListToJson(mSubscribedChannel);
                prefs.setInformationChannelList(subcribeids);
                prefs.setInformationChannelChanged(true);
                subscribeChannel(prefs);
            }
        }
        prefs.setSubscribeFirstShown(false);
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfoActionBarController = ((InfoActivity) getActivity()).getInfoActionBarController();
        mIsFirstShown = InfoPreferences.getInstance(getActivity()).getSubscribeFirstShown();
        // Starts empty and is filled when mHandler receives the loaded sets.
        mLastSubscribedChannel = new TreeSet<Channel>(){};
        // Clicking a channel in the subscribed grid moves it to the unsubscribed set and adapter;
        // set and adapter are changed together so they stay in step. Both selectors rely on the
        // sets mHandler assigns.
        mSelectedItemSelector = new ChannelItemSelector() {

            @Override
            public boolean contains(Channel channel) {
                return mSubscribedChannel.contains(channel);
            }

            @Override
            public void onClick(Channel channel) {
                if (mSubscribedChannel.contains(channel)) {
                    mSubscribedChannel.remove(channel);
                    mSelectedSubscribeAdapter.remove(channel);
                    mUnsubscribedChannel.add(channel);
                    mUnselectedSubscribeAdapter.add(channel);
                }
            }

        };
        // Mirror of the selector above: moves a clicked channel from the unsubscribed side to the
        // subscribed side.
        mUnselectedItemSelector = new ChannelItemSelector() {

            @Override
            public boolean contains(Channel channel) {
                return mUnsubscribedChannel.contains(channel);
            }

            @Override
            public void onClick(Channel channel) {
                if (mUnsubscribedChannel.contains(channel)) {
                    mUnsubscribedChannel.remove(channel);
                    mUnselectedSubscribeAdapter.remove(channel);
                    mSubscribedChannel.add(channel);
                    mSelectedSubscribeAdapter.add(channel);
                }
            }

        };
        // Adapters exist before the loader thread starts, so the handler's null check passes when
        // its result arrives.
        mSelectedSubscribeAdapter = new SubscribeAdapter(getActivity(),
                R.layout.subscribe_item_view, 0,
                mSelectedItemSelector);
        mUnselectedSubscribeAdapter = new SubscribeAdapter(getActivity(),
                R.layout.subscribe_item_view, 1,
                mUnselectedItemSelector);
        new Thread(subscribeRunnable, "getSubscribeChannel").start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // Views are found before initView, which attaches the adapters and sets the welcome text.
        mScrollView = (ScrollView) inflater.inflate(R.layout.information_channel_subscribe,
                container, false);
        mWelcomeLable = (TextView) mScrollView.findViewById(R.id.welcome_lable);
        mSelectedItems = (UnScrollableGridView) mScrollView.findViewById(R.id.selected_items);
        mUnselectedItems = (UnScrollableGridView) mScrollView.findViewById(R.id.unselected_items);
        initView();
        // Records a statistics event each time the view is built.
        KingsoftAgent.onEventHappened("WPSMAIL_MIAD_14");
        return mScrollView;
    }

    @Override
    public void onDestroy() {
        // Dropping pending messages keeps a late loader result from refilling the adapters after
        // the fragment is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        clearAdapter();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this fragment as the back listener on each resume, so
        // onActionBarBackPressed runs when the action bar back is used.
        mInfoActionBarController.showActionBar(2);
        mInfoActionBarController.setActionBarBackListener(this);
    }
}
