/*
 * Shows one news entry (date, title, summary) as a swipeable row at the top of the conversation
 * list. The constructor loads the entry list once, finds the child views, installs the click
 * handler and calls refreshInfo(), which fills the row from the entry at the stored show position.
 * A click opens the entry's web page, but only after bindAccount() has supplied an Activity.
 * Clicks are also ignored in CAB mode and while a swiped row is open. The show, click and
 * switch-state events go to the statistics agent.
 */
package com.velberia.mail.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.email.R;
import com.android.email.ui.SwipeHelper;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.info.model.InfoEntrance;
import com.velberia.info.utils.InfoUtils;
import com.velberia.mail.preferences.InfoPreferences;
import com.android.email.providers.Account;
import com.velberia.mail.utils.Utils;
import com.velberia.special.GrayRelease;

import java.util.List;

/**
 * 资讯入口View
 */
public class ConversationInformationEntranceView extends FrameLayout implements SwipeableItemView {

    private TextView mDate;
    private TextView mSubject;
    private TextView mSnippet;
    private ImageView mUnReadMark;
    private Activity mActivity;
    private Account mAccount;
    private String mServerID;
    private String mWebUrl;
    private View mSlip;
    private boolean mIsCabMode;
    /**
     * Returned by getMinAllowScrollDistance() as the swipe slop, in the swipe helper's units.
     */
    private int mScrollSlop = 2;
    private List<InfoEntrance> mInfoEntrances;
    /**
     * Set only in the constructor, and only when the loaded list is non-null and non-empty. When
     * it is false, refreshInfo() changes nothing.
     */
    private boolean mHasEntrance;

    public ConversationInformationEntranceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.conversation_information_entrance_view, this,
                true);
        // The list is read once per view; later refreshInfo() calls reuse it and do not reload it.
        mInfoEntrances = InfoUtils.getInfoEntranceList(context);
        if (mInfoEntrances != null && mInfoEntrances.size() > 0) {
            mHasEntrance = true;
        }
        mDate = (TextView) findViewById(R.id.date);
        mSubject = (TextView) findViewById(R.id.subject);
        mSnippet = (TextView) findViewById(R.id.snippet);
        mUnReadMark = (ImageView) findViewById(R.id.unread_mark);
        mSlip = findViewById(R.id.info_slip);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This event is recorded on every click, before the CAB-mode and bound-activity
                // checks.
                KingsoftAgent.onEventHappened("WPSMAIL_MIAD_03");
                if (mIsCabMode) {
                    return;
                }
                if (mActivity != null && mActivity instanceof MailActivity) {
                    ConversationListFragment clf = ((MailActivity) mActivity)
                            .getmController()
                            .getConversationListFragment();
                    // When a row was left swiped open and the list marks this as the second click,
                    // the row is snapped back and the flag cleared instead of opening the entry.
                    if (clf != null && clf.mListView.isDraftOpenClickAgain()) {
                        clf.mListView.snapChild(ConversationInformationEntranceView.this);
                        clf.mListView.setDraftOpenClickAgain(false);
                        return;
                    }
                }
                if (mActivity != null && mActivity instanceof Activity) {
                    // The static draftOpen flag is shared with the swipe code; while it is true
                    // the click has no further effect.
                    if (!SwipeHelper.draftOpen) {
                        Utils.showInfoActivity(mActivity, mWebUrl);
                        // The hide time is restamped only while the 24h check passes and the mark
                        // is still shown. refreshInfo() applies the same check to this stored time
                        // to keep the mark hidden.
                        if (InfoUtils.needSyncBy24h(InfoPreferences.getInstance(getContext())
                                .getReadButtonHideTime())
                                && mUnReadMark.getVisibility() == View.VISIBLE) {
                            InfoPreferences.getInstance(getContext()).setReadButtonHideTime(
                                    System.currentTimeMillis());
                        }
                        // The mark is hidden on every opening click, even when the time is not
                        // restamped.
                        mUnReadMark.setVisibility(View.GONE);
                        KingsoftAgent.foundArticleDisplay(mServerID, KingsoftAgent.ArticleAction.CLICK,
                                KingsoftAgent.PageName.MAIL_LIST);
                    }
                }
            }
        });
        refreshInfo();
        setBackground(this.getResources().getDrawable(R.drawable.conversation_unread_selector));
    }

    public ConversationInformationEntranceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConversationInformationEntranceView(Context context) {
        this(context, null, 0);
    }

    public void refreshInfo() {
        // Both the loaded entry list and the local switch are required; otherwise the row keeps
        // whatever it last showed.
        if (mHasEntrance && InfoUtils.showInfoEntranceByLocal(getContext())) {
            int pos = InfoUtils.getInfoEntranceShowPos(getContext());
            InfoEntrance firstEntrance = mInfoEntrances.get(pos);
            if (firstEntrance != null) {
                mDate.setText(InfoUtils.getDateShort(getContext(), firstEntrance.getDate()));
                mSubject.setText(firstEntrance.getTitle());
                mSnippet.setText(firstEntrance.getSummary());
                mServerID = firstEntrance.getServerID();
                mWebUrl = firstEntrance.getWebUrl();
                // The mark is only ever hidden here and never made visible again. Its starting
                // visibility comes from the layout.
                if (!InfoUtils.needSyncBy24h(InfoPreferences.getInstance(getContext())
                        .getReadButtonHideTime())) {
                    mUnReadMark.setVisibility(View.GONE);
                }
                // A show event is recorded on each refresh that finds an entry, so repeated
                // refreshes report repeatedly.
                KingsoftAgent.foundArticleDisplay(mServerID, KingsoftAgent.ArticleAction.SHOW,
                        KingsoftAgent.PageName.MAIL_LIST);
            }
            if (InfoUtils.showInfoItemSlipByServer(getContext())) {
                mSlip.setVisibility(View.VISIBLE);
                // These static flags make each switch-state event fire at most once while the flag
                // stays set, no matter how many rows refresh.
                if (!GrayRelease.sSaveGraySwitchResultIsOpen) {
                    GrayRelease.sSaveGraySwitchResultIsOpen = true;
                    KingsoftAgent.onEventHappened("WPSMAIL_MIAD_26");
                }
            } else {
                // INVISIBLE rather than GONE, so the slip still takes its space in the layout.
                mSlip.setVisibility(View.INVISIBLE);
                if (!GrayRelease.sSaveListGraySwitchResultIsClose) {
                    GrayRelease.sSaveListGraySwitchResultIsClose = true;
                    // The list flag is set even when the menu flag is not yet set. In that case
                    // this branch never reports the event later.
                    if(GrayRelease.sSaveMenuGraySwitchResultIsClose) {
                        KingsoftAgent.onEventHappened("WPSMAIL_MIAD_27");
                    }
                }
            }
        }
    }

    /**
     * Only the activity is used by this view (by the click handler); the account is just stored.
     */
    public void bindAccount(Activity activity, Account account) {
        mActivity = activity;
        mAccount = account;
    }

    @Override
    public SwipeableView getSwipeableView() {
        return SwipeableView.from(this);
    }

    @Override
    public boolean canChildBeDismissed() {
        // The row can be swiped away everywhere except in CAB mode.
        return !mIsCabMode;
    }

    @Override
    public void dismiss(boolean moveLeft) {

    }

    /** The entrance has none of a conversation's swipe actions (delete, read, star). */
    @Override
    public void dismiss(int deleteAction) {
    }

    @Override
    public float getMinAllowScrollDistance() {
        return mScrollSlop;
    }

    public void setIsCabMode(boolean isCabMode) {
        this.mIsCabMode = isCabMode;
    }

    public boolean isHasEntrance() {
        return mHasEntrance;
    }

    @Override
    public void reset() {
        // Undoes any horizontal swipe offset.
        setTranslationX(0);
    }
}
