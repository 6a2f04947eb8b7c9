/*
 * Handles the attach button of the compose subject row. A tap hides the keyboard, then checks the
 * read-storage permissions. It either opens the attachment chooser at once or first launches a
 * permission request whose grant leads to the same doAttach path. The chosen uri is handed to the
 * view model, and a NO_EXIST failure shows a toast naming the uri. onViewCreated assigns the
 * context and both launchers, so no click can be handled before it has run.
 */
package com.norvavio.multiwindow.compose.view;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityOptionsCompat;

import com.android.email.R;
import com.velberia.email.EmailApplication;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.emailcommon.utility.Utility;
import com.norvavio.multiwindow.adapter.ActivityResultCallbackWrapper;
import com.norvavio.multiwindow.compose.AttachmentFailureException;
import com.norvavio.multiwindow.compose.ComposeViewHolder;
import com.norvavio.multiwindow.compose.FragmentAgent;
import com.norvavio.multiwindow.compose.contract.ComposeResultContracts;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.utils.KeyboardUtil;

import java.util.Map;

public class AddAttachmentSelector {
    /**
     * Launcher for the attachment chooser contract. Its callback receives a uri, or null when
     * nothing was chosen.
     */
    private ActivityResultLauncher aLauncher;
    /**
     * Launcher for the runtime permission request. Its result map is read by
     * PermissionUtil.isGrantReadPermission.
     */
    private ActivityResultLauncher pLauncher;
    private Context mContext;
    private ComposeViewModel viewModel;

    public AddAttachmentSelector(ComposeViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public void onViewCreated(ComposeViewHolder viewHolder, FragmentAgent fragmentAgent) {
        // Kept only for building the launch animation options in doAttach.
        mContext = fragmentAgent.getActivity();

        View doAttachs = viewHolder.getComposeBinding().subjectBinding.doAttach;
        // The listener reads pLauncher and doAttach's aLauncher, which are assigned further down
        // this method. This works because the listener only runs on a later click.
        doAttachs.setOnClickListener(view -> {
            KeyboardUtil.hideSoftInput(doAttachs);
            String[] permission = PermissionUtil.getReadStoragePermissions();
            if (!PermissionUtil.grantedAllPermissions(EmailApplication.getInstance(), permission)) {
                pLauncher.launch(
                        PermissionUtil.getPermissionWithDes(permission,
                                EmailApplication.getInstance()));
            } else {
                doAttach();
            }
        });

        aLauncher = fragmentAgent.registerForActivityResult(new ComposeResultContracts.ChooseAttachment(), uri -> {
            if (uri != null) {
                try {
                    viewModel.chooseAttachment(uri);
                } catch (AttachmentFailureException exception) {
                    // type 1: the chosen file does not exist
                    if (exception.getType() == AttachmentFailureException.NO_EXIST) {
                        // Only the NO_EXIST type gives feedback. Other AttachmentFailureException
                        // types are caught without a message.
                        Utility.showToast(EmailApplication.getInstance()
                                        .getString(R.string.att_file_not_exists, uri.toString()));
                    }
                }
            }
        });

        pLauncher = fragmentAgent.registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new ActivityResultCallbackWrapper() {
            @Override
            public void onResult(Map<String, Boolean> map) {
                Boolean isGrantReadPermission = PermissionUtil.isGrantReadPermission(map);
                // The result is a nullable Boolean, so there are three cases. Only true proceeds
                // to attach; null and false both show the permission-denied toast.
                if (isGrantReadPermission == null) {
                    Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                } else if (isGrantReadPermission) {
                    doAttach();
                } else {
                    Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void doAttach() {
        // Records two statistics events each time the chooser opens, whether reached directly or
        // after a permission grant.
        KingsoftAgent.onEventHappened("WPSMAIL_E04");
        KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("write", "anumber"));
        // The contract gets a null input. Both animation resources are 0, which means no enter or
        // exit animation.
        aLauncher.launch(
                null,
                ActivityOptionsCompat.makeCustomAnimation(
                        mContext,
                        0,
                        0));
    }
}
