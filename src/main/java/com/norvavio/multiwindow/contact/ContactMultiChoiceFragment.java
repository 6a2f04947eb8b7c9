/*
 * Hosts the multi-recipient contact picker. It builds the contact list and search views and hands
 * them, with the recipient info from its navigation arguments, to a MultiChoiceContactMonitor, and
 * it asks for READ_CONTACTS when that permission is missing. onCreate must run first, since it
 * registers the permission launcher and creates the monitor that onViewCreated uses;
 * onInflateView2 supplies the bindings.
 */
package com.norvavio.multiwindow.contact;

import com.android.email.databinding.ContactListActionBarBinding;
import com.android.email.databinding.ContactListBinding;
import com.android.email.databinding.ConversationSearchItemBinding;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import androidx.activity.result.ActivityResultCallback;
import com.android.email.R;
import androidx.activity.result.contract.ActivityResultContracts;
import lifecycle.ActivityLifecycleHelper;
import permission.PermissionUtils;
import util.ToastUtils;
import com.norvavio.multiwindow.contact.choice.MultiChoiceRecipientInfo;
import com.norvavio.multiwindow.contact.choice.MultiChoiceContactMonitor;
import com.norvavio.multiwindow.main.ui.watcher.WatcherFactory;
import com.norvavio.multiwindow.ui.BaseFragment;

import java.util.Map;

public class ContactMultiChoiceFragment extends BaseFragment {

    /**
     * Taken from WatcherFactory when it provides one, otherwise built directly in onCreate, so it
     * is never null by onViewCreated.
     */
    private MultiChoiceContactMonitor choicePresenter;
    ContactListBinding binding;
    ConversationSearchItemBinding searchItemBinding;

    private ActivityResultLauncher permissionLauncher;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initActionBar();

        ContactMultiChoiceFragmentArgs multiChoiceFragmentArgs = ContactMultiChoiceFragmentArgs.fromBundle(getArguments());
        MultiChoiceRecipientInfo info = multiChoiceFragmentArgs.getRecipientInfo();

        choicePresenter.watch(binding);
        // The action bar binding is inflated here and installed as the custom view before the
        // monitor receives it with the other bindings and the recipient info.
        ContactListActionBarBinding actionBarBinding = ContactListActionBarBinding.inflate(getLayoutInflater());
        getActionBar().setCustomView(actionBarBinding.getRoot());
        choicePresenter.onViewCreated(searchItemBinding, binding, actionBarBinding, info, this);
        // The system request is launched only when READ_CONTACTS is not granted; a refusal is
        // reported by the callback registered in onCreate.
        if (!PermissionUtils.hasPermission(getContext(), new String[]{Manifest.permission.READ_CONTACTS})) {
            permissionLauncher.launch(PermissionUtils.checkPermissions(new String[]{Manifest.permission.READ_CONTACTS}, getApplicationContext()));
        }
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return R.drawable.action_bar_bg_surface;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ContactListBinding.inflate(inflater);
        // The search item is inflated straight into the list layout's searchContainer, so both
        // live in one view tree.
        searchItemBinding = ConversationSearchItemBinding.inflate(inflater, binding.searchContainer, true);
        return binding.getRoot();
    }

    @Override
    protected boolean isMainNav() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setThemeRes(R.style.ContactMListActivityTheme_DayNight);
        ActivityLifecycleHelper.Companion.from(this).attach();
        // The launcher is registered in onCreate because the Activity Result API allows
        // registration only before the fragment is started.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallback<Map<String, Boolean>>() {

            @Override
            public void onActivityResult(Map<String, Boolean> map) {
                // A missing or false entry counts as denied; only a grant returns without a toast.
                boolean readContact = Boolean.TRUE.equals(map.get(Manifest.permission.READ_CONTACTS));
                if (readContact) {
                    return;
                }
                ToastUtils.showToast(getString(R.string.contact_permission_error), Toast.LENGTH_SHORT);
            }
        });
        choicePresenter = WatcherFactory.createWatcher(this, MultiChoiceContactMonitor.class);
        if (choicePresenter == null) {
            choicePresenter = new MultiChoiceContactMonitor(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ActivityLifecycleHelper.Companion.from(this).detach();
    }

    /**
     * Replaces the up arrow with a close icon at the start and a done icon at the end, each with a
     * spoken label.
     */
    private void initActionBar() {
        miuix.appcompat.app.ActionBar appCompatActionBar = getAppCompatActionBar();
        appCompatActionBar.setDisplayHomeAsUpEnabled(false);

        setStartIcon(R.drawable.ic_close_normal, getString(R.string.back));
        setEndIcon(R.drawable.ic_done_selector, getString(R.string.ok));
        setTitleResizable();
        setFirstAccessibilityActionBar(getContext());
    }
}
