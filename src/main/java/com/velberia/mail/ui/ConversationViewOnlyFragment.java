/*
 * Shows a message's full HTML body in a full-screen WebView. Inflating the view configures the
 * WebView and its progress bar. onViewCreated then reads the message Uri from the "url" argument
 * and observes the view model's large-message data for it. Each delivered message is loaded as
 * HTML, and the progress bar is hidden once the page finishes. The WebView is destroyed with the
 * fragment's view.
 */
package com.velberia.mail.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.email.R;
import com.email.sdk.mail.providers.Message;
import com.norvavio.mail.appcompat.app.WpsProgressBar;
import com.norvavio.multiwindow.detailcontent.viewmodel.SecureConversationViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;

/**
 * 显示完整邮件正文的界面
 */
public class ConversationViewOnlyFragment extends BaseFragment {

  WebView webView;
  WpsProgressBar progressBar;

  private void initWebView(View view){
    progressBar = view.findViewById(R.id.sync_img);
    webView = view.findViewById(R.id.webView);
    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    webView.setLayoutParams(params);

    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The null check keeps this callback from failing if the layout has no sync_img view.
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
      }
    });

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//只能通过网页属性强制开启黑暗模式
      webView.setForceDarkAllowed(false);
    } else {//背景设置成白色，不能通过app内置的黑暗模式处理
      webView.setBackgroundColor(Color.WHITE);
    }

    WebSettings webSettings = webView.getSettings();
    // JavaScript stays off while file access and DOM storage are turned on for the loaded body.
    webSettings.setJavaScriptEnabled(false);
    webSettings.setAllowFileAccess(true);
    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    // A wide viewport with overview mode starts the page zoomed out to fit the screen width.
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    // Pinch zoom works, but the on-screen zoom buttons are hidden.
    webSettings.setDisplayZoomControls(false);
    webSettings.setBlockNetworkImage(false);
    webSettings.setDomStorageEnabled(true);
  }

  private void handleConversationMessage(Message message) {
    String htmlContent = message.getHtmlBody();
    // An empty base URL and a null history URL are passed, so the body is loaded as data and not
    // tied to any real page address.
    webView.loadDataWithBaseURL("", htmlContent, "text/html", "utf-8",
        null);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (webView!=null){
      // Destroyed and nulled with the view, so the fragment does not hold a dead WebView after its
      // view is gone.
      webView.destroy();
      webView = null;
    }

  }

  @Override
  public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Not attached to the container here; the fragment machinery adds the returned view itself.
    View view = inflater.inflate(R.layout.fragment_large_body_webview,container,false);
    initWebView(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setTitle(R.string.message_all_body);
    Bundle bundle = getArguments();
    if (bundle != null){
      Uri messageUri = (Uri) bundle.getParcelable("url");
      SecureConversationViewModel viewModel = getFragmentViewModel(SecureConversationViewModel.class);
      // Observed with the view's lifecycle, so updates stop when the view is destroyed, before the
      // WebView is torn down.
      viewModel.getConversationLargeMessage(messageUri.toString()).observe(getViewLifecycleOwner(), message -> handleConversationMessage((Message) message));
    }
  }

  @Override
  protected boolean useActionBar() {
    // Together with useSystemActionBar returning true, the title set above goes to the system
    // action bar and not to the fragment's own one.
    return false;
  }

  @Override
  protected boolean useSystemActionBar() {
    return true;
  }
}
