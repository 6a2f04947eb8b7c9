package com.velberia.mail.browse;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.email.R;
import com.email.sdk.mail.providers.Message;
import com.norvavio.multiwindow.detailcontent.viewmodel.EmlViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;

import java.util.HashMap;

/**
 * The viewer of a mail saved as a .eml file (an attachment opened in the right panel under
 * R.id.emlMessageViewFragment with the file's uri as "eml_file_uri"): the view model parses the
 * file off the main thread; its subject is the title, its body the page.
 */
public class EmlMessageViewFragment extends BaseFragment {
    public static final String ARG_EML_FILE_URI = "eml_file_uri";

    private WebView mWebView;
    private View mProgressBar;

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_large_body_webview, container, false);
        mProgressBar = view.findViewById(R.id.sync_img);
        mWebView = view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        Uri emlFileUri = args == null ? null : args.getParcelable(ARG_EML_FILE_URI);
        EmlViewModel viewModel = getFragmentViewModel(EmlViewModel.class);
        viewModel.hashMapMutableLiveData.observe(getViewLifecycleOwner(),
                value -> showEmlMessage((HashMap<String, Object>) value));
        // The model keeps the parsed message across a new view: it is read only once.
        if (emlFileUri != null && viewModel.hashMapMutableLiveData.getValue() == null) {
            viewModel.loadEmlMessageInBackground(emlFileUri);
        }
    }

    private void showEmlMessage(HashMap<String, Object> value) {
        if (mWebView == null) {
            return;
        }
        Message message = value == null ? null : (Message) value.get("message");
        if (message == null) {
            mProgressBar.setVisibility(View.GONE);
            Toast.makeText(requireContext(), R.string.failed_parse_eml_file, Toast.LENGTH_SHORT).show();
            return;
        }
        setTitle(message.getSubject() == null ? "" : message.getSubject());
        // A message too large for the page has no body in the map.
        String body = (String) value.get("body");
        mWebView.loadDataWithBaseURL("", body == null ? "" : body, "text/html", "utf-8", null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }
}
