/*
 * Edits the out-of-office reply messages in two sub-tabs: the inside-settings page first and
 * selected, the outside-settings page second. onCreateView inflates the layout, creates both page
 * fragments and registers them with a SubTabFragmentPagerAdapter. That adapter links the ViewPager
 * to the SubTabWidget through the child fragment manager. The current page index is saved under
 * "current_item_index_key" and selected again in onActivityCreated. A PanelPaddingController
 * receives the root view at creation and each later configuration change.
 */
package com.android.email.activity.eas;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.android.email.R;
import com.android.email.activity.UiUtilities;
import com.android.mail.ui.PanelPaddingController;

import huawei.android.widget.SubTabWidget;
import huawei.support.v13.app.SubTabFragmentPagerAdapter;

public class AccountSettingOutOfOfficeEditMessageFragment extends Fragment {
    private OutOfOfficeInsideSettingFragment mInsideSettingFragment;
    private OutOfOfficeOutSideSettingFragment mOutsideSettingFragment;
    private SubTabFragmentPagerAdapter mSubTabFragmentPagerAdapter;
    private PanelPaddingController mPanelPaddingController;
    private ViewPager mViewPager;
    private SubTabWidget mSubTabWidget;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtils.d("AccountSettingOutOfOfficeEditMessageFragment", "onCreateView->");

        final View rootView = inflater.inflate(R.layout.account_setting_out_of_office_fragment,
                container, false);
        // If the layout has no content_pane, mViewPager stays null; tab setup is then skipped, and
        // later lifecycle steps check it before use.
        mViewPager = UiUtilities.getView(rootView, R.id.content_pane);
        // New page fragments are created on each onCreateView and are given to the adapter in
        // initializeSubTabs.
        mInsideSettingFragment = new OutOfOfficeInsideSettingFragment();
        mOutsideSettingFragment = new OutOfOfficeOutSideSettingFragment();
        mSubTabWidget = initializeSubTabs(rootView);
        mPanelPaddingController = new PanelPaddingController(getActivity());
        mPanelPaddingController.onCreateView(rootView);
        return rootView;
    }

    /**
     * Returns null when there is no ViewPager. Otherwise the tabs are added in order, inside first
     * and selected (index 0) and outside second (index 1), and that order fixes the indexes used
     * when saving and restoring the page.
     */
    private SubTabWidget initializeSubTabs(View rootView) {
        if (null == mViewPager) {
            return null;
        }
        final SubTabWidget subTabWidget = UiUtilities.getView(rootView, R.id.tab_container);
        // The child fragment manager makes this fragment the owner of the page fragments, so they
        // are removed along with it.
        mSubTabFragmentPagerAdapter = new SubTabFragmentPagerAdapter(getChildFragmentManager(),
                getActivity(), mViewPager, subTabWidget);
        initializeSubTab(subTabWidget, R.string.inside_tab_title,
                R.id.inside_tab_title_sub_tab_id, mInsideSettingFragment, true);
        initializeSubTab(subTabWidget, R.string.outside_tab_title,
                R.id.outside_tab_title_sub_tab_id, mOutsideSettingFragment, false);
        return subTabWidget;
    }

    private void initializeSubTab(SubTabWidget subTabWidget, int stringRes, int id,
                                  Fragment fragment, boolean isSelected) {
        // A null widget adds no tab, so the adapter simply has fewer pages.
        if (null == subTabWidget) {
            return;
        }
        String subTabTitle = getString(stringRes);
        SubTabWidget.SubTab subTab = subTabWidget.newSubTab(subTabTitle);
        subTab.setSubTabId(id);
        mSubTabFragmentPagerAdapter.addSubTab(subTab, fragment, null, isSelected);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the out-of-office title on the host activity each time this fragment is created.
        AccountSettingOutOfOfficeActivity.setSettingsActivityTitle(
                getActivity(), R.string.account_set_out_of_office);
        LogUtils.d("AccountSettingOutOfOfficeEditMessageFragment", "onCreate->");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("AccountSettingOutOfOfficeEditMessageFragment", "onActivityCreated->");
        // Restores the saved page, defaulting to 0 (the inside tab). For example, if the user was
        // on the outside tab and rotated the screen, 1 is saved and the pager returns to 1.
        if (null != mViewPager) {
            int index = 0;
            if (null != savedInstanceState) {
                index = savedInstanceState.getInt("current_item_index_key", 0);
            }
            mViewPager.setCurrentItem(index);
        } else {
            LogUtils.e("AccountSettingOutOfOfficeEditMessageFragment",
                    "onActivityCreated->view pager is null");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mViewPager) {
            outState.putInt("current_item_index_key", mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check covers a configuration change that arrives before onCreateView has
        // created the controller.
        if (null != mPanelPaddingController) {
            mPanelPaddingController.onConfigurationChanged(newConfig);
        }
    }
}
