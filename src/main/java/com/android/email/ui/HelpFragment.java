package com.android.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.print.PrintHelper;

import com.android.email.R;
import com.android.email.ui.settings.OpenSourceActivity;

import java.util.Calendar;

/**
 * View containing a simple web view.
 */
public final class HelpFragment extends Fragment {
    /**
     * Set in onCreateView and used by both loading and printing; it stays null if inflation
     * returns no view.
     */
    private WebView webView;

    /**
     * Prints what the web view currently shows, with default print attributes. The job name wraps
     * the host action bar's title in the print_job_name string.
     */
    private void printPage()
    {
        // Print the content of the web view.
        // Get a PrintManager instance
        String title = getString(R.string.print_job_name, getActivity().getActionBar().getTitle().toString());
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        printManager.print(title, printAdapter, new PrintAttributes.Builder().build());
    }

    private void openAppUrl()
    {
        Uri uri = Uri.parse(getString(R.string.app_url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    private void showCopyrightDialog()
    {
        new CopyrightDialogFragment().show(getFragmentManager(), "copyright");
    }

    private void openLicenses() {
        final Context context = getActivity();
        context.startActivity(new Intent(context, OpenSourceActivity.class));
    }

    private void openPrivacyPolicy()
    {
        Uri uri = Uri.parse(getString(R.string.privacy_policy_uri));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The extra is read from the host activity's intent, so that activity must be started with
        // a Uri under "help.url".
        Uri uri = (Uri) getActivity().getIntent().getParcelableExtra("help.url");
        webView.loadUrl(uri.toString());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help_menu, menu);
        final MenuItem appUrlItem = menu.findItem(R.id.view_app_url);
        if (appUrlItem != null) {
            // Hidden when the app_url string is empty, because openAppUrl would then have no
            // address to parse.
            appUrlItem.setVisible(!TextUtils.isEmpty(getString(R.string.app_url)));
        }
        final MenuItem printDialog = menu.findItem(R.id.print_dialog);
        if (printDialog != null) {
            // Printing is offered only where PrintHelper reports that the system supports it.
            printDialog.setVisible(PrintHelper.systemSupportsPrint());
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.help_fragment, container, false);
        if (view != null) {
            webView = (WebView) view.findViewById(R.id.webview);
            // A plain WebViewClient keeps link navigation inside this web view instead of passing
            // it to another app.
            webView.setWebViewClient(new WebViewClient());
            if (savedInstanceState != null) {
                // Restores the saved web view state; onActivityCreated still calls loadUrl with
                // the extra's Uri afterward.
                webView.restoreState(savedInstanceState);
            }
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Each handled id returns true to consume the selection; unknown ids fall through to the
        // superclass.
        if (itemId == android.R.id.home) {
            // If the action bar home icon is clicked, just go back.
            final Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return true;
        } else if (itemId == R.id.view_app_url) {
            openAppUrl();
            return true;
        } else if (itemId == R.id.print_dialog) {
            printPage();
            return true;
        } else if (itemId == R.id.copyright_information) {
            showCopyrightDialog();
            return true;
        } else if (itemId == R.id.open_source_licenses) {
            openLicenses();
            return true;
        } else if (itemId == R.id.privacy_policy) {
            openPrivacyPolicy();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The year is read from Calendar each time the dialog is built, so it follows the device
     * clock.
     */
    public static class CopyrightDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            String message =  getString(R.string.copyright, mYear);

            return new AlertDialog.Builder(requireActivity())
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }
    }
}
