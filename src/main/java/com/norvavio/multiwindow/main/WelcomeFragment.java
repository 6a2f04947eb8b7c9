/*
 * Shows a placeholder prompt whose text follows the left panel's current destination. The fragment
 * listens on the left NavController while it has a view and maps destination ids to string
 * resources.
 */
package com.norvavio.multiwindow.main;

import com.android.email.databinding.FragmentWelcomeBinding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.android.email.R;
import com.norvavio.multiwindow.ui.BaseFragment;

public class WelcomeFragment extends BaseFragment implements
        NavController.OnDestinationChangedListener {
    FragmentWelcomeBinding binding;

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onInflateView2(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                               @Nullable Bundle savedInstanceState) {
        binding = FragmentWelcomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The NavController calls the listener right away if it already has a current destination,
        // so the text is set on creation.
        getLeftNavController().addOnDestinationChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // binding is not cleared here, so the null check in onDestinationChanged only covers the
        // time before inflation.
        getLeftNavController().removeOnDestinationChangedListener(this);
    }

    @Override
    public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination,
                  @Nullable Bundle arguments) {
        if(binding == null) return;
        // List-type destinations get the mail list title. The sidebar gets the folder title,
        // contact lists the contact title and the attachment manager its empty prompt.
        if(destination.getId() == R.id.conversationListFragment ||
                destination.getId() == R.id.contactDetailsFragment ||
                destination.getId() == R.id.mergedConversationListFragment ||
                destination.getId() == R.id.searchfragment){
            binding.tvWelcome.setText(R.string.welcome_mail_list_title);
        }
        else if(destination.getId() == R.id.sidebarFragment ){
            binding.tvWelcome.setText(R.string.welcome_folder_list_title);
        }
        else if(destination.getId() == R.id.contactListFragment ||
                destination.getId() == R.id.bContactListDisplayFragment){
            binding.tvWelcome.setText(R.string.welcome_contact_list_title);
        }
        else if (destination.getId() == R.id.attachmentManagerFragment) {
            binding.tvWelcome.setText(R.string.attachment_detail_empty_prompt);
        }
        else {
            // Any other destination id clears the prompt.
            binding.tvWelcome.setText("");
        }
    }
}
