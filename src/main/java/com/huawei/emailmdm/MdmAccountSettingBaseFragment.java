/*
 * Shows the MDM account setting list and reacts to taps on its rows. The list adapter is the
 * presenter shared by the hosting MdmAccountSettingActivity, fetched once that activity exists,
 * and every resume asks it to doLogin(-1). A tap is ignored while any account is logging in.
 * Otherwise the row's status decides between a retry and opening MdmAccountPasswordChangeFragment
 * with that row's details.
 */
package com.huawei.emailmdm;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.baseutils.LogUtils;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public class MdmAccountSettingBaseFragment extends Fragment implements
        AdapterView.OnItemClickListener {

    private ListView mListView;

    /**
     * Only a placeholder until onActivityCreated replaces it with the activity's shared presenter,
     * which the adapter, onResume and clicks then use.
     */
    private AccountSettingPresenter mAccountSettingPresenter = new AccountSettingPresenter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.mdm_account_setting_base_fragment, null);
        mListView = (ListView) rootView.findViewById(R.id.mdm_account_setting_list);
        mListView.setVerticalScrollBarEnabled(false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be MdmAccountSettingActivity or this cast throws ClassCastException; the
        // swap happens before initListView so the list binds to the shared presenter.
        mAccountSettingPresenter = ((MdmAccountSettingActivity) getActivity())
                .getAccountSettingPresenter();
        initListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("HwEmailMDM->BaseFragment->", "onResume->doLogin.");
        // onResume follows onActivityCreated, so this reaches the activity's presenter, not the
        // placeholder.
        mAccountSettingPresenter.doLogin(-1);
    }

    private void initListView() {
    	LogUtils.i("HwEmailMDM->BaseFragment->", ";baseFragment list count = " + mAccountSettingPresenter.getCount());
        mListView.setOnItemClickListener(this);
        // The presenter itself serves as the ListAdapter, so positions given to onItemClick index
        // straight into its rows.
        mListView.setAdapter(mAccountSettingPresenter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // each list item, you can only access one  account at one time.
        if (mAccountSettingPresenter.hasAccountLogining()) {
            return;
        }

        int status = mAccountSettingPresenter.getStatus(position);

        // Statuses other than 4, 5 and 6 leave the tap with no effect.
        if (5 == status || 6 == status) {

            mAccountSettingPresenter.reTry(position);

        } else if (4 == status) {

            // status 4 opens the password change page for the account
            String email = mAccountSettingPresenter.getEmailAddress(position);
            String username = mAccountSettingPresenter.getEasUser(position);
            String password = mAccountSettingPresenter.getPassword(position);
            boolean isEas = mAccountSettingPresenter.isEasAccount(position);

            MdmAccountPasswordChangeFragment passwordFragment = new MdmAccountPasswordChangeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("address", email);

            if (isEas) {
                bundle.putString("username", TextUtils.isEmpty(username) ? email : username);
            } else {
                bundle.putString("username", email);
            }

            bundle.putString("password", password);
            bundle.putInt("position", position);
            passwordFragment.setArguments(bundle);

            ((MdmAccountSettingActivity) getActivity()).addFragment(passwordFragment,
                    "passwordfragment");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }
}
