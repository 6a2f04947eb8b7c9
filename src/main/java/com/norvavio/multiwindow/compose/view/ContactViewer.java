/*
 * Lets the user fill the to, cc or bcc recipient field from a multi-choice contact picker and
 * hands the picked addresses to the compose view model. Each add button saves the field's current
 * addresses in oldBeans, tags the request with a field code (1 for to, 2 for cc, 3 for bcc),
 * stores it in the fragment-scoped ContactRecipientViewModel and navigates to the picker. The
 * picker's answer arrives either through the registered result callback or through
 * onFragmentRestoreResult, and both paths end in handleFragmentResult. onViewCreated must run
 * first, because it sets the agent, the view models and the view holder that every other method
 * reads.
 */
package com.norvavio.multiwindow.compose.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import com.android.email.R;
import com.velberia.email.provider.EmailSmallBean;
import com.velberia.ex.chips.RecipientEditTextView;
import com.velberia.mail.utils.ContactHelper;
import com.norvavio.multiwindow.arch.OnFragmentResult;
import com.norvavio.multiwindow.compose.ComposeFragmentDirections;
import com.norvavio.multiwindow.compose.ComposeViewHolder;
import com.norvavio.multiwindow.compose.FragmentAgent;
import com.norvavio.multiwindow.compose.recipient.ComposeRecipient;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.compose.viewmode.ContactRecipientViewModel;
import com.norvavio.multiwindow.compose.viewmode.ShareComposeViewModel;
import com.norvavio.multiwindow.contact.choice.MultiChoiceRecipientInfo;
import com.norvavio.multiwindow.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.Objects;

/**
 * 联系人提示：联系人提示包括to，cc, bcc三个，点击蓝色加号，可以弹出通讯录页面，让用户选择需要添加的联系人
 */
public class ContactViewer {
    private ContactRecipientViewModel mContactRecipientViewModel;
    private ComposeViewHolder viewHolder;
    private ShareComposeViewModel shareComposeViewModel;
    private ComposeViewModel viewModel;
    private FragmentAgent agent;

    /**
     * Addresses that were in the target field when the picker was opened; they are the baseline
     * for deciding whether the pick added anyone. Each click, and each restore, overwrites this
     * list, so only one field's addresses are held at a time.
     */
    private ArrayList<EmailSmallBean> oldBeans;

    public ContactViewer(ComposeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void onViewCreated(ComposeViewHolder viewHolder, FragmentAgent agent) {
        this.agent = agent;
        // The shared view model is scoped to the activity, while the pending picker request is
        // scoped to this fragment.
        shareComposeViewModel = new ViewModelProvider(agent.getActivity()).get(ShareComposeViewModel.class);
        mContactRecipientViewModel = new ViewModelProvider(agent.getFragment()).get(ContactRecipientViewModel.class);
        this.viewHolder = viewHolder;
        // Runs after both view models exist but before the view holder is assigned below, so a
        // restore that reads a field's text depends on that assignment having already happened.
        restoreContactChoiceRecipient();
        this.viewHolder.getComposeBinding().toBinding.addToAddressListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideSoftInput(view);
                MultiChoiceRecipientInfo info = new MultiChoiceRecipientInfo();
                RecipientEditTextView to = viewHolder.getComposeBinding().toBinding.to;
                // Turns the field's current text into beans, giving the list that the picker
                // starts with.
                oldBeans = ContactHelper.getEmailSmallBean(to.getText().toString(), true);
                info.setSmallBeans(oldBeans);
                info.setType(1);
                navigate(info);
            }
        });
        viewHolder.getCcBccViewBinding().addCcAddressListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideSoftInput(view);
                MultiChoiceRecipientInfo info = new MultiChoiceRecipientInfo();
                RecipientEditTextView cc = viewHolder.getCcBccViewBinding().cc;
                oldBeans = ContactHelper.getEmailSmallBean(cc.getText().toString(), true);
                info.setSmallBeans(oldBeans);
                info.setType(2);
                navigate(info);
            }
        });
        viewHolder.getCcBccViewBinding().addBccAddressListBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideSoftInput(view);
                MultiChoiceRecipientInfo info = new MultiChoiceRecipientInfo();
                RecipientEditTextView bcc = viewHolder.getCcBccViewBinding().bcc;
                oldBeans = ContactHelper.getEmailSmallBean(bcc.getText().toString(), true);
                info.setSmallBeans(oldBeans);
                info.setType(3);
                navigate(info);
            }
        });
    }

    /**
     * Stores the request before navigating, so restoreContactChoiceRecipient can rebuild oldBeans
     * if this fragment is recreated while the picker is open. The action id doubles as the request
     * code, and the result listener is registered against the picker's destination id after
     * navigation.
     */
    public void navigate(MultiChoiceRecipientInfo info) {
        mContactRecipientViewModel.setMultiChoiceRecipientInfo(info);
        // The account LiveData must already hold a value; a null value would throw on .uri.
        info.setAccountUri(this.viewModel.getAccount().getValue().uri);
        ComposeFragmentDirections.LaunchContactChoice launchDirection
                = ComposeFragmentDirections
                .launchContactChoice()
                .setRecipientInfo(info);
        launchDirection.setREQUESTCODEKEY(launchDirection.getActionId());
        agent.navigate(launchDirection);
        registerFragmentResult(R.id.contactMultiChoiceFragment);
    }

    /**
     * Registers nothing when the agent is not yet set or the destination id is 0.
     */
    private void registerFragmentResult(int destId) {
        if (agent != null && destId != 0) {
            agent.registerFragmentResult(destId, new OnFragmentResult() {
                @Override
                protected void onResult(int resultCode, Intent data) {
                    handleFragmentResult(resultCode, data);
                }
            });
        }

    }

    /**
     * Acts only on RESULT_OK with non-null data, whose extras must hold a MultiChoiceRecipientInfo
     * under KEY. The ComposeRecipient gets exactly one list, chosen by the type that was stored at
     * click time. A type other than 1, 2 or 3 still calls changeRecipient, but with nothing set.
     */
    private void handleFragmentResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            MultiChoiceRecipientInfo recipientInfo = (MultiChoiceRecipientInfo) data.getExtras().get(MultiChoiceRecipientInfo.KEY);
            ArrayList<EmailSmallBean> newBeans = recipientInfo.getSmallBeans();
            // Send status 5 is set only when the picked list holds an address that is not in
            // oldBeans.
            if (containNewRecipient(newBeans, oldBeans)) {
                shareComposeViewModel.setComposeSendStatus(5);
            }
            ComposeRecipient composeRecipient = new ComposeRecipient();

            int type = recipientInfo.getType();
            if (1 == type) {
                composeRecipient.setTo(newBeans);
            } else if (2 == type) {
                composeRecipient.setCc(newBeans);
            } else if (3 == type) {
                composeRecipient.setBcc(newBeans);
            }
            viewModel.changeRecipient(composeRecipient);
        }
    }

    /**
     * When a picker request survived fragment recreation, rebuilds oldBeans from the text of the
     * field that the request targeted. The stored request is then cleared, so the restore happens
     * only once.
     */
    private void restoreContactChoiceRecipient() {
        MultiChoiceRecipientInfo multiChoiceRecipientInfo = mContactRecipientViewModel.getMultiChoiceRecipientInfo();
        if (multiChoiceRecipientInfo != null) {
            ComposeFragmentDirections.LaunchContactChoice launchDirection
                    = ComposeFragmentDirections
                    .launchContactChoice()
                    .setRecipientInfo(multiChoiceRecipientInfo);
            int actionId = launchDirection.getActionId();
            // The type is read back through the navigation arguments; requireNonNull throws if the
            // info there is null.
            int type = Objects.requireNonNull(launchDirection.getRecipientInfo()).getType();
            RecipientEditTextView recipientEditTextView = null;
            if (1 == type) {
                recipientEditTextView = this.viewHolder.getComposeBinding().toBinding.to;
            } else if (2 == type) {
                recipientEditTextView = this.viewHolder.getCcBccViewBinding().cc;
            } else if (3 == type) {
                recipientEditTextView = this.viewHolder.getCcBccViewBinding().bcc;
            }
            if (recipientEditTextView != null && actionId != 0) {
                oldBeans = ContactHelper.getEmailSmallBean(recipientEditTextView.getText().toString(), true);
            }
            mContactRecipientViewModel.setMultiChoiceRecipientInfo(null);
        }
    }

    /**
     * Results delivered after recreation go through the same handler, but only those from the
     * contact picker destination.
     */
    public void onFragmentRestoreResult(int destId, int result, Intent data, Bundle arguments) {
        if (destId == R.id.contactMultiChoiceFragment) {
            handleFragmentResult(result, data);
        }
    }

    /**
     * Compares by email address. Examples: old [a, b] with new [a, c] has equal sizes, but c is
     * not found, so it returns true; new [a] returns false; an empty new list returns false even
     * when old is not empty. The method expects oldBeans to have been captured by a click or by a
     * restore.
     */
    private boolean containNewRecipient(ArrayList<EmailSmallBean> newBeans, ArrayList<EmailSmallBean> oldBeans) {
        if (newBeans.size() == 0) {
            return false;
        }
        // More picked than before means at least one address is new, so there is no need to scan.
        if (newBeans.size() > oldBeans.size()) {
            return true;
        }
        for (EmailSmallBean newBean : newBeans) {
            boolean contains = false;
            for (EmailSmallBean oldBean : oldBeans) {
                if (oldBean.email.equals(newBean.email)) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                return true;
            }
        }
        return false;
    }
}
