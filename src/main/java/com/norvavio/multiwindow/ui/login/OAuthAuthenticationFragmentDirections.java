/*
 * Provides the navigation actions available from the OAuth login screen as ready-made
 * NavDirections objects for a NavController. Three actions belong to this screen (to the other
 * login screen, to server setup and to the graph) and are built straight from their action ids, so
 * they carry no arguments. All other methods delegate to NavGraphDirections, which exposes the
 * graph-wide actions under the same names. The only action that takes an argument is
 * splashToCompose, which passes its ComposeMessageInfo through unchanged.
 */
package com.norvavio.multiwindow.ui.login;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.android.email.NavGraphDirections;
import com.android.email.R;
import com.norvavio.multiwindow.bean.ComposeMessageInfo;

@SuppressWarnings("all")
public class OAuthAuthenticationFragmentDirections {
  /**
   * The private constructor leaves the class as a holder of static factory methods only.
   */
  private OAuthAuthenticationFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionOauthLoginToNetsLogin() {
    // ActionOnlyNavDirections wraps just the action id with an empty argument bundle, which is
    // enough for actions that take no arguments.
    return new ActionOnlyNavDirections(R.id.action_oauth_login_to_nets_login);
  }

  @NonNull
  public static NavDirections actionOauthToServerSetup() {
    return new ActionOnlyNavDirections(R.id.action_oauth_to_serverSetup);
  }

  @NonNull
  public static NavDirections actionOauthToGraph() {
    return new ActionOnlyNavDirections(R.id.action_oauth_to_graph);
  }

  @NonNull
  public static NavDirections actionSplashToAccountAdd() {
    // Graph-wide actions are forwarded to NavGraphDirections, so each one is defined in a single
    // place.
    return NavGraphDirections.actionSplashToAccountAdd();
  }

  @NonNull
  public static NavDirections privacyHelpToOnlyWeb() {
    return NavGraphDirections.privacyHelpToOnlyWeb();
  }

  @NonNull
  public static NavDirections actionSplashToMain() {
    return NavGraphDirections.actionSplashToMain();
  }

  @NonNull
  public static NavGraphDirections.SplashToCompose splashToCompose(@NonNull ComposeMessageInfo composeMsgInfo) {
    return NavGraphDirections.splashToCompose(composeMsgInfo);
  }

  @NonNull
  public static NavDirections toPreAccountOptions() {
    return NavGraphDirections.toPreAccountOptions();
  }

  @NonNull
  public static NavDirections conversationToNotifyList() {
    return NavGraphDirections.conversationToNotifyList();
  }

  @NonNull
  public static NavDirections userPrivacyToWeb() {
    return NavGraphDirections.userPrivacyToWeb();
  }

  @NonNull
  public static NavDirections accountOptionToMain() {
    return NavGraphDirections.accountOptionToMain();
  }

  @NonNull
  public static NavDirections accountOptionToEditSignature() {
    return NavGraphDirections.accountOptionToEditSignature();
  }

  @NonNull
  public static NavDirections accountSendToSignature() {
    return NavGraphDirections.accountSendToSignature();
  }

  @NonNull
  public static NavDirections accountOptionToOnlyImage() {
    return NavGraphDirections.accountOptionToOnlyImage();
  }

  @NonNull
  public static NavDirections accountOptionToMailboxSync() {
    return NavGraphDirections.accountOptionToMailboxSync();
  }

  @NonNull
  public static NavDirections mailboxSyncToMailboxSet() {
    return NavGraphDirections.mailboxSyncToMailboxSet();
  }
}
