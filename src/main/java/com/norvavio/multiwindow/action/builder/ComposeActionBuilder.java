/*
 * Builds the chain for a compose intent. ComposeFragmentArgs reads ComposeMessageInfo from the
 * intent's extras. The host navigates from SplashFragment to the main fragment, then from
 * MainFragment to compose with that info. When HomeActivity is created, an intent that came from a
 * new-mail notification, marked by "extra-notification-folder", also starts a service intent that
 * clears that account's new-mail notifications.
 */
package com.norvavio.multiwindow.action.builder;

import android.content.Intent;

import com.android.email.R;
import com.email.sdk.api.Folder2;
import com.velberia.mail.utils.MessageUtils;
import com.norvavio.mail.serialize.SerializeHelperKt;
import com.norvavio.multiwindow.action.chain.HandlerHost;
import com.norvavio.multiwindow.action.init.ActionInitCallback;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;
import com.norvavio.multiwindow.compose.ComposeFragmentArgs;
import com.norvavio.multiwindow.main.HomeActivity;
import com.norvavio.multiwindow.main.MainFragment;
import com.norvavio.multiwindow.main.MainFragmentDirections;
import com.norvavio.multiwindow.main.SplashFragment;
import com.norvavio.multiwindow.action.chain.DirectionsActionNode;
import com.norvavio.multiwindow.action.chain.IDActionNavigateNode;
import com.norvavio.multiwindow.action.chain.ActionChain;
import util.ToastUtils;

public class ComposeActionBuilder implements OnActionBuilder{
    @Override
    public void onBuild(Intent intent, String action, ActionChain chain) {
        ComposeMessageInfo messageInfo = ComposeFragmentArgs.fromBundle(intent.getExtras()).getComposeInfo();
        // The nodes run in the order appended: the first brings the host to the main fragment, and
        // the second launches compose from there.
        chain.setNeedAccountAvailable(true)
                .append(new IDActionNavigateNode(HandlerHost.HOST, SplashFragment.class)
                        .setActionId(R.id.mainfragment))
                .append(new DirectionsActionNode(HandlerHost.HOST, MainFragment.class)
                        .setDirections(MainFragmentDirections.launchCompose(messageInfo)))
                .setActivityActionCallback(new ActionInitCallback<HomeActivity>() {
                    @Override
                    public void onCreate(HomeActivity activity) {
                        final com.email.sdk.api.Folder2 folder = intent.getParcelableExtra("extra-notification-folder");
                        if (folder != null) {
                            // This is a new mail notification. Send an intent to inform content
                            // provider to clear new mail notification for this account.
                            final com.email.sdk.api.Account2 account = intent.getParcelableExtra("account");
                            // The package restriction keeps this intent inside the app. Its data
                            // URI is built from the folder account's name, and account and folder
                            // travel in wrapped form.
                            final Intent updateIntent = new Intent("com.android.mail.action.CLEAR_NEW_MAIL_NOTIFICATIONS");
                            updateIntent.setPackage(activity.getPackageName());
                            updateIntent.setData(MessageUtils.buildUri(activity, ToastUtils.toUriPart(folder.getAccount().getName())));
                            // The class loader lets the receiver unmarshal Folder2 parcels among
                            // the extras.
                            updateIntent.setExtrasClassLoader(Folder2.class.getClassLoader());
                            updateIntent.putExtra("account", SerializeHelperKt.wrapAccount(account));
                            updateIntent.putExtra("folder", SerializeHelperKt.wrapFolder(folder));
                            activity.startService(updateIntent);
                        }
                    }
                });
    }
}
