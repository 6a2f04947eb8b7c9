/*
 * Builds the search screen: a search box set as the action bar's custom view, four action bar tabs
 * (all, subject, sender, receiver) and a view pager with one message list fragment per tab. Each
 * page gets a search list context built from the account and mailbox in the arguments plus its
 * tab's search type. Tabs and pager are kept in step both ways: tapping a tab scrolls the pager,
 * and selecting a page selects its tab and notifies registered page listeners. The soft keyboard
 * is shown or hidden through scheduled tasks, driven by the clear button, the search key, touches
 * on the empty area and page swipes. onCreateView must run before onActivityCreated, which uses
 * viewPager and actionBar.
 */
package com.android.email.activity;

import com.android.email.util.UiUtilities;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.email.Email;
import com.android.email.EmailDelayWork;
import com.android.email.MessageListContext;
import com.android.email.R;
import com.android.emailcommon.Logging;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.utility.UsageStatsManager;
import com.android.emailcommon.utility.Utility;
import com.meizu.common.widget.SearchEditText;

import flyme.support.v7.app.ActionBar;
import flyme.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageSearchPagerFragment extends Fragment {

    protected ViewPager viewPager;
    protected PagerAdapter pagerAdapter;
    private long accountId;
    private Context appContext;
    /**
     * Search type for each pager position, set to {0,1,2,3} in onActivityCreated, so a position
     * and its type are equal.
     */
    private int[] tabTypes;
    // 搜索结果分类tab
    private ActionBar.Tab allTab;
    private ActionBar.Tab subjectTab;
    private ActionBar.Tab senderTab;
    private ActionBar.Tab receiverTab;
    // ActionBar
    private flyme.support.v7.app.ActionBar actionBar;
    //搜索框
    private SearchEditText searchEdit;
    private View touchView;
    private long mailboxId;
    /**
     * Stays -1 until onActivityCreated sets it to 0. After that it follows the selected page.
     */
    private int currentIndex = -1;
    /**
     * Created by the first addPageChangeListener call; null means nobody is listening.
     */
    private ArrayList<PageChangeListener> pageListeners;

    /**
     * The same object as pagerAdapter once createPagerAdapter has run, kept with its concrete type
     * so onResume can reach its fragments.
     */
    private SearchPagerAdapter searchAdapter = null;
    /**
     * Inflated once and reused by later onCreateView calls, so the pager and its pages survive
     * view recreation.
     */
    private View rootView = null;
    private ImageView clearIcon;
    /**
     * Holds the keyboard task under key 0, the same key that isDelayPending checks.
     */
    private EmailDelayWork delayWork = new EmailDelayWork();
    /**
     * True from a tab tap until the pager reaches that tab, so scroll callbacks don't drag the tab
     * indicator during the programmatic scroll.
     */
    private boolean pendingTabSelect = false;
    private Activity activity;

    /**
     * Inflates the search bar, wires it to the keyboard helpers and returns it for the action bar.
     * It also assigns searchEdit and clearIcon, which getQueryText, toggleKeyboard and textWatcher
     * read.
     */
    private View createSearchView() {
        View searchView = LayoutInflater.from(activity).inflate(R.layout.mc_search_layout_button, null);
        searchView.setPadding(searchView.getPaddingLeft(), searchView.getPaddingTop(), 0, searchView.getPaddingBottom());
        searchEdit = (SearchEditText) UiUtilities.getView(searchView, R.id.mc_search_edit);
        // 点击后结束搜索页面
        UiUtilities.getView(searchView, R.id.mc_tv_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        searchEdit.setHint(R.string.search_hint);
        searchEdit.requestFocus();
        clearIcon = (ImageView) UiUtilities.getView(searchView, R.id.mc_search_icon_input_clear);
        // The clear icon starts hidden when the box is empty; from then on textWatcher keeps it in
        // sync.
        clearIcon.setVisibility(TextUtils.isEmpty(getQueryText()) ? View.GONE : View.VISIBLE);
        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The IME search action only hides the keyboard and consumes the event by returning true.
        // Any other action returns false and falls through to default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toggleKeyboard(false, 0);
                    return true;
                }
                return false;
            }
        });

        // Clearing the text also refocuses the box and shows the keyboard at once, ready for a new
        // query.
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEdit!=null){
                    searchEdit.setText(null);
                }
                clearIcon.setVisibility(View.GONE);
                searchEdit.requestFocus();
                toggleKeyboard(true, 0);
            }
        });
        return searchView;
    }

    // 创建新的实例
    public static MessageSearchPagerFragment newInstance(Bundle extras) {
        MessageSearchPagerFragment fragment = new MessageSearchPagerFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    // 初始化Action Bar
    private void setupTabs() {
        // The host activity must be an AppCompatActivity with a support action bar; otherwise this
        // cast throws.
        actionBar = ((AppCompatActivity)activity).getSupportActionBar();
        // action bar 使用Tab类型的
        actionBar.setNavigationMode(2);
        // 不使用默认的返回箭头
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowTabEnabled(false);
        final View searchView = createSearchView();
        actionBar.setCustomView(searchView);
        allTab = actionBar.newTab().setText(R.string.search_selector_all)
                .setTabListener(tabListener);
        subjectTab = actionBar.newTab().setText(
                R.string.search_selector_subject).setTabListener(tabListener);
        senderTab = actionBar.newTab().setText(R.string.search_selector_sender)
                .setTabListener(tabListener);
        receiverTab = actionBar.newTab().setText(
                R.string.search_selector_receiver).setTabListener(tabListener);
        // Tab order must match pager positions and tabTypes: 0 all, 1 subject, 2 sender, 3
        // receiver.
        actionBar.addTab(allTab);
        actionBar.addTab(subjectTab);
        actionBar.addTab(senderTab);
        actionBar.addTab(receiverTab);
    }

    private final ActionBar.TabListener tabListener = new ActionBar.TabListener() {
        /**
         * Called when a tab enters the selected state.
         *
         * @param tab The tab that was selected
         * @param ft  A FragmentTransaction for queuing fragment operations
         */
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            // When onPageSelected selects a tab, the pager already reports that page, so no second
            // scroll starts. Only a real tap on another tab sets pendingTabSelect. Usage is
            // reported on every selection, including ones caused by swiping.
            if (tab.getPosition() != viewPager.getCurrentItem()) {
                pendingTabSelect = true;
                viewPager.setCurrentItem(tab.getPosition(), true);
            }
            reportTabUsage(tab.getPosition());
        }

        /**
         * Called when a tab exits the selected state.
         *
         * @param tab The tab that was unselected
         * @param ft  A FragmentTransaction for queuing fragment operations
         */
        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }

        /**
         * Called when a tab that is already selected is chosen again by the user.
         *
         * @param tab The tab that was reselected.
         * @param ft  A FragmentTransaction for queuing fragment operations
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }
    };

    // 显示或隐藏键盘
    private void toggleKeyboard(final boolean show, long delay) {
        // Keyboard work goes through delayWork under key 0, so a swipe can see through
        // isDelayPending that a keyboard change is still waiting. Callers pass a delay of 0 or 50.
        delayWork.schedule(0, new Runnable() {
            @Override
            public void run() {
                // appContext is the application context cached in onCreate, so the task gets the
                // input service without going through the activity.
                InputMethodManager imm = (InputMethodManager) appContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (show) {
                    searchEdit.requestFocus();
                    imm.showSoftInput(searchEdit, 0);
                } else {
                    if (null!=searchEdit){
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                }
            }
        }, delay);
    }

    private boolean isDelayPending() {
        return delayWork.getPending(0) != null;
    }

    /**
     * Maps a pager position to a usage label. Any position outside 0 to 3 is reported as "All".
     */
    private void reportTabUsage(int pos) {
        String cat = "All";
        switch (pos) {
            case 0:
                cat = "All";
                break;
            case 1:
                cat = "Subject";
                break;
            case 2:
                cat = "Sender";
                break;
            case 3:
                cat = "Receiver";
                break;
        }
        UsageStatsManager.getInstance().submitUsageIfEnabled("Clk_searchtab", cat);
    }

    // 为每个搜索tab创建列表上下文
    public MessageListContext createListContext(int tabType, long inputMailboxId) {
        // 获取account ID
        long accId = accountId;
        if (!Account.isValidAccountId(accId)) {
            return null;
        }
        // mailbox ID
        long searchId = -1;
        SearchParams params = new SearchParams(searchId, null, tabType);
        MessageListContext listContext = MessageListContext.forSearch(accId, inputMailboxId, params);
        return listContext;
    }

    /**
     * Returns an empty string before createSearchView has run.
     */
    public String getQueryText() {
        if (searchEdit!=null){
            return searchEdit.getText().toString();
        }
        return "";
    }

    private final TextWatcher textWatcher = new TextWatcher() {

        // Only afterTextChanged acts. It shows the clear icon for non-empty text and hides it when
        // the box is emptied: typing "a" and deleting it gives length 0, so the icon goes back to
        // GONE.
        public void afterTextChanged(Editable s) {
            if (clearIcon != null) {
                clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

    };

    public static interface PageChangeListener {

        void onPageChanged(int index);
    }

    /**
     * Removes only the first matching entry, so a listener added twice needs two removals. A
     * listener that was never added is ignored.
     */
    public void removePageChangeListener(PageChangeListener listener) {
        if (pageListeners != null) {
            int index = pageListeners.indexOf(listener);
            if (index >= 0) {
                pageListeners.remove(index);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity and its application context are cached here, before the view and tab code
        // that uses them runs.
        activity = getActivity();
        this.appContext = getActivity().getApplicationContext();
    }

    /**
     * Needs viewPager, which onCreateView assigns.
     */
    public void selectPage(int position, boolean smooth) {
        viewPager.setCurrentItem(position, smooth);
    }

    /** The page shown: the search type of its tab. */
    public int getCurrentPage() {
        return currentIndex;
    }

    protected void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view and pager are inflated only the first time. The touch listener and tabs
        // are set up on every call, which matches onDestroyView removing all tabs.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.search_pager_view, container, false);
            viewPager = (ViewPager) rootView.findViewById(R.id.search_pager);
        }
        touchView = rootView.findViewById(R.id.empty_for_touch_view);
        // A touch on the empty area hides the keyboard after a delay of 50. It returns false, so
        // the touch itself is not consumed.
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                toggleKeyboard(false, 50);
                return false;
            }
        });
        setupTabs();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (Email.DEBUG && Logging.DEBUG_LIFECYCLE) {
            Log.i("Email", this + " onDestroyView()");
        }
        // The action bar belongs to the activity, so its tabs are removed and navigation mode is
        // reset to 0 here. Otherwise the next onCreateView would add a second set through
        // setupTabs.
        if (activity != null && actionBar != null) {
            actionBar.removeAllTabs();
            actionBar.setNavigationMode(0);
        }
        UiUtilities.uninstallFragment(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (Email.DEBUG && Logging.DEBUG_LIFECYCLE) {
            Log.i("Email", this + " onPause()");
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (Email.DEBUG && Logging.DEBUG_LIFECYCLE) {
            Log.i("Email", this + " onResume()");
        }
        super.onResume();
        // When the current page has no fragment yet or no active selection, the search box takes
        // focus and the window asks for a visible keyboard with pan adjustment. During a selection
        // the keyboard is kept hidden instead.
        if (searchAdapter != null && viewPager != null) {
            MessageListFragment fragment = searchAdapter.getFragment(viewPager.getCurrentItem());
            if (fragment == null || !fragment.isSelectionActive()) {
                searchEdit.requestFocus();
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams
                        .SOFT_INPUT_ADJUST_PAN);
            } else {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_STATE_HIDDEN);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with pageEnd in onStop, so each visible period is tracked under this fragment's
        // name.
        UsageStatsManager.getInstance().pageStart("MessageSearchPagerFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        UsageStatsManager.getInstance().pageEnd("MessageSearchPagerFragment");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void addPageChangeListener(PageChangeListener listener) {
        if (pageListeners == null) {
            pageListeners = new ArrayList<PageChangeListener>();
        }
        pageListeners.add(listener);
    }

    /**
     * Builds one list context per tab type, in position order and all on the same mailboxId, then
     * keeps the adapter in searchAdapter. A context is null when the account is not valid.
     */
    protected PagerAdapter createPagerAdapter() {
        ArrayList<MessageListContext> tabContexts = new ArrayList<MessageListContext>();
        for (int index = 0; index < tabTypes.length; index++) {
            tabContexts.add(index, createListContext(tabTypes[index], mailboxId));
        }
        searchAdapter = new
                SearchPagerAdapter(getChildFragmentManager(), tabContexts);
        return searchAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Bundle args = getArguments();

        // An index that is already set is kept; only the initial -1 becomes 0.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        // A list context in the arguments decides the account and mailbox. Without one the default
        // account is used and mailboxId keeps its field default of 0.
        if (args != null && args.containsKey("list_context_arg")) {
            accountId = ((MessageListContext) args.getParcelable("list_context_arg")).accountId;
            mailboxId = ((MessageListContext) args.getParcelable("list_context_arg")).getMailboxId();

        } else {
            accountId = Account.getDefaultAccountId(getActivity());

        }
        tabTypes = new int[]{0, 1, 2, 3};

        // viewPager must already exist here; it is assigned in onCreateView.
        selectPage(currentIndex, false);
        setCurrentIndex(currentIndex);

        // The adapter is built once; a later onActivityCreated reuses it instead of creating new
        // list contexts.
        if (pagerAdapter == null) {
            pagerAdapter = createPagerAdapter();
        }
        // An offscreen limit of 4 covers all four pages, so every list fragment stays alive once
        // created.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            private int lastState = ViewPager.SCROLL_STATE_IDLE;
            private boolean keyboardPending = false;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // While a scroll runs, keyboardPending records whether a keyboard task was waiting
                // in any non-idle state. Once the pager settles, if the input method is still
                // shown, the keyboard is hidden at once and the flag is cleared. Example: a touch
                // on the empty area schedules a hide after 50, the user then swipes, and at idle
                // the keyboard is hidden if it is still up.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (keyboardPending && Utility.isInputMethodShown(getActivity())) {
                        toggleKeyboard(false, 0);
                        keyboardPending = false;
                    }
                } else {
                    keyboardPending |= isDelayPending();
                }

                // lastState is passed to setTabScrolled in onPageScrolled.
                lastState = state;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // During a user swipe the tab indicator follows the scroll offset. After a tab tap
                // these callbacks are ignored until the scroll reports the target page, which
                // onPageSelected has already stored in currentIndex. At that point
                // pendingTabSelect is cleared.
                if (!pendingTabSelect) {
                    actionBar.setTabScrolled(position, positionOffset, lastState);
                } else if (position == currentIndex) {
                    pendingTabSelect = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                setCurrentIndex(position);
                // Skips a page that has no tab. Selecting the tab calls onTabSelected, which finds
                // the pager already on this page.
                if (position < actionBar.getTabCount()) {
                    actionBar.selectTab(actionBar.getTabAt(position));
                }
                if (pageListeners != null) {
                    // Listeners receive the page position, which here equals the tab type.
                    final ArrayList<PageChangeListener> listeners = pageListeners;
                    final int size = listeners.size();
                    for (int index = 0; index < size; index++) {
                        listeners.get(index).onPageChanged(position);
                    }
                }
            }
        });

        UiUtilities.installFragment(this);
    }

    /**
     * Returns -1 for an index past the tab types. With tabTypes {0,1,2,3} the type equals
     * currentIndex. tabTypes is set in onActivityCreated, so this works only after it.
     */
    public int getCurrentTabType() {
        return (currentIndex < tabTypes.length) ? tabTypes[currentIndex] : -1;
    }

    /**
     * Pager adapter that builds one search list fragment per list context and records the fragment
     * at each position, so the owner can look it up.
     */
    private static class SearchPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<MessageListContext> contexts;
        private HashMap<Integer, MessageListFragment> fragments;

        public SearchPagerAdapter(FragmentManager fm,ArrayList<MessageListContext> contexts) {
            super(fm);
            this.contexts = contexts;
            fragments = new HashMap<Integer, MessageListFragment>();
        }

        @Override
        public Fragment getItem(int position) {
            final MessageListFragment fragment =
                    MessageListFragment.newSearchInstance(contexts.get(position), position);
            // getItem runs only when the fragment manager has no fragment for the position; the
            // map entry lets getFragment return it.
            fragments.put(position, fragment);
            return fragment;
        }

        /**
         * Returns null for a position whose fragment has not been created or instantiated yet.
         */
        public MessageListFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return contexts.size();
        }

        /**
         * The id is the position, which FragmentPagerAdapter uses to tag fragments, so each tab's
         * fragment is found again at the same position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * FragmentPagerAdapter reuses a fragment restored by the fragment manager without calling
         * getItem, so the map is filled here as well. Otherwise getFragment would return null for
         * restored pages.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final Object item = super.instantiateItem(container, position);
            if (item instanceof MessageListFragment) {
                fragments.put(position, (MessageListFragment) item);
            }
            return item;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever the adapter's
            // data changes.
            return POSITION_NONE;
        }
    }
}
