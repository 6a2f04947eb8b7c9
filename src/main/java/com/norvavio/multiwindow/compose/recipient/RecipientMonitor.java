/*
 * Binds the compose screen's to, cc and bcc chip fields to a ComposeViewModel's live data once
 * monitor is called with a lifecycle owner and binding holder. Three observers drive it: self-bcc
 * changes add or delete bcc chips, restored recipient lists are submitted as chips, and the
 * account decides whether the fields get autocomplete adapters or are replaced by a fixed feedback
 * address. Each field gets a RecipientTextWatcher that forwards its afterTextChanged back to this
 * class, which saves the draft on every edit. The binding holder stored by monitor backs all the
 * view getters, so monitor must run before any of them.
 */
package com.norvavio.multiwindow.compose.recipient;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velberia.email.provider.EmailSmallBean;
import com.velberia.ex.chips.RecipientEditTextView;
import com.velberia.mail.compose.CcBccView;
import com.velberia.mail.compose.RecipientAdapter;
import com.android.email.providers.Account;
import com.norvavio.multiwindow.compose.ComposeBindingHolder;
import com.norvavio.multiwindow.compose.monitor.ViewModeMonitor;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.compose.viewmode.ShareComposeViewModel;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.List;

public class RecipientMonitor implements ViewModeMonitor, TextWatcher {

    private ComposeBindingHolder bindingHolder;
    private ComposeViewModel viewModel;
    private RecipientTextWatcher ccListener, bccListener, toListener;

    @Override
    public void monitor(LifecycleStoreOwner owner, ComposeBindingHolder holder) {
        this.bindingHolder = holder;
        viewModel = ViewModelUtils.getViewModel(owner,ComposeViewModel.class,false);
        // The shared model is handed to each RecipientTextWatcher so that a newly added valid chip
        // can change the compose send status.
        ShareComposeViewModel shareComposeViewModel = ViewModelUtils.getViewModel(owner,ShareComposeViewModel.class,true);
        viewModel.getBccSelf().observe(owner,bccSelfRecipient -> {
            List<EmailSmallBean> add = bccSelfRecipient.getAdd();
            CcBccView ccBccView = getCcBccView();
            // The bcc row is revealed before any chip is added, so chips never land in a hidden
            // field; removals alone leave its visibility unchanged.
            if(add.size()>0 && !ccBccView.isBccVisible()){
                ccBccView.updateRecipientViews(true, true, true);
            }
            // Posting defers the chip edits to the view's message queue, so they run after the
            // visibility update above has been handled.
            ccBccView.post(() -> {
                for (EmailSmallBean emailSmallBean : add) {
                    RecipientEditTextView bccView = getBccView();
                    bccView.submitItemAtPositionbyESB(emailSmallBean);
                }
                List<EmailSmallBean> removes = bccSelfRecipient.getRemove();
                for (EmailSmallBean remove : removes) {
                    RecipientEditTextView bccView = getBccView();
                    bccView.deleteChipByEmailSmallBean(remove);
                }
            });
        });
        /**
         * to,cc,bcc  recipient
         */
        viewModel.getRecipientLiveDate().observe(owner, composeRecipient -> {
            List<EmailSmallBean> toRecipients = composeRecipient.getToRecipient();
            List<EmailSmallBean> ccRecipients = composeRecipient.getCcRecipient();
            List<EmailSmallBean> bccRecipients = composeRecipient.getBccRecipient();
            RecipientEditTextView toView =getToView();
            // With restored recipients, the chips are submitted first and the watcher is attached
            // afterwards, so filling in saved recipients does not pass through the watcher; with
            // none, the watcher is attached at once.
            if(toRecipients.size()>0){
                toView.post(() -> {
                    toView.submitItemAtPositionbyESB(toRecipients);
                    // The watcher is built once and kept in its field until onDestroyView, so
                    // later emissions reuse the same instance.
                    if(toListener ==null){
                        toListener = new RecipientTextWatcher(toView,this,shareComposeViewModel);
                    }
                    toView.addTextChangedListener(toListener);
                });
            }else {
                if(toListener ==null){
                    toListener = new RecipientTextWatcher(toView,this,shareComposeViewModel);
                }
                toView.addTextChangedListener(toListener);
            }

            RecipientEditTextView ccView =getCCView();
            if(ccRecipients.size()>0){
                ccView.post(() -> {
                    ccView.submitItemAtPositionbyESB(ccRecipients);
                    if(ccListener ==null){
                        ccListener = new RecipientTextWatcher(ccView,this,shareComposeViewModel);
                    }
                    ccView.addTextChangedListener(ccListener);


                });
            }else {
                if(ccListener ==null){
                    ccListener = new RecipientTextWatcher(ccView,this,shareComposeViewModel);
                }
                ccView.addTextChangedListener(ccListener);

            }

            RecipientEditTextView bccView = getBccView();
            // Unlike to and cc, bcc may be collapsed, so it is expanded before its chips are
            // posted.
            if(bccRecipients.size()>0){
                CcBccView ccBccView = getCcBccView();
                if(!ccBccView.isBccVisible()){
                    ccBccView.updateRecipientViews(true, true, true);
                }

                bccView.post(() -> {
                    bccView.submitItemAtPositionbyESB(bccRecipients);
                    if(bccListener ==null){
                        bccListener = new RecipientTextWatcher(bccView,this,shareComposeViewModel);
                    }
                    bccView.addTextChangedListener(bccListener);
                });
            }else{
                if(bccListener ==null){
                    bccListener = new RecipientTextWatcher(bccView,this,shareComposeViewModel);
                }
                bccView.addTextChangedListener(bccListener);

            }
        });
        viewModel.getAccount().observe(owner,account -> {
            if(account!=null){
                // When the action code equals 4, the to row content and the cc/bcc block are
                // hidden, the to field is filled with a fixed address and the add-event control is
                // hidden; any other code gets normal autocomplete setup.
                if(viewModel.getAction() == 4){
                    CcBccView ccBccView =getCcBccView();
                    bindingHolder.getComposeBinding().toBinding.toContent.setVisibility(View.GONE);
                    ccBccView.setVisibility(View.GONE);
                    RecipientEditTextView toView =getToView();
                    toView.setText("support@feedback.example");
                    bindingHolder.getComposeBinding().subjectBinding.addEvent.setVisibility(View.GONE);
                }else{
                    setupRecipients(account);
                }
            }
        });

    }

    /**
     * Clearing the watchers makes the next recipient emission build new ones bound to the views of
     * the new binding.
     */
    public void onDestroyView() {
        ccListener = null;
        bccListener = null;
        toListener = null;
    }

    private RecipientEditTextView getToView(){
        return bindingHolder.getComposeBinding().toBinding.to;
    }

    private RecipientEditTextView getCCView(){
        return bindingHolder.getCcBccViewBinding().cc;
    }
    private RecipientEditTextView getBccView(){
        return bindingHolder.getCcBccViewBinding().bcc;
    }
    private CcBccView getCcBccView(){
        return bindingHolder.getComposeBinding().ccBccBinding.ccBccWrapper;
    }
    private void setupRecipients(Account account) {
        setupRecipient(getToView(),account);
        setupRecipient(getCCView(),account);
        setupRecipient(getBccView(),account);

    }
    private void setupRecipient(RecipientEditTextView view,Account account) {
        // A threshold of 1 makes the autocomplete dropdown appear after the first typed character.
        view.setThreshold(1);
        view.setAdapter(new RecipientAdapter(view.getContext(), account));
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reached through each RecipientTextWatcher's forwarding, so every text change in any of
        // the three fields triggers a draft save.
        viewModel.saveDraft(true);
    }
}
