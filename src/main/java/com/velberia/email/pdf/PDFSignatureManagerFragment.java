/*
 * Lists the account's saved signatures in a two-column grid and lets the user either pick one or
 * open the create page. onCreate obtains the shared PdfViewModel; onInflateView2 builds the grid
 * and calls initData, which seeds a list with an add placeholder and observes
 * loadSignatureByAccountKey. On each emission the list is refilled in place behind the placeholder
 * and the adapter is notified. Tapping position 0 opens PDFSignatureCreateFragment with the same
 * account key unless the limit is reached; tapping any other tile returns that signature's URL as
 * an OK result and closes the page.
 */
package com.velberia.email.pdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import miuix.appcompat.app.ActionBar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.email.R;
import com.velberia.mail.utils.ActionBarUtils;
import com.norvavio.multiwindow.ui.BaseFragment;

import logging.Logger2;
import com.norvavio.mail.rom.db.pdf.SignatureEntity;
import com.norvavio.multiwindow.utils.NavigationUtils;
import util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class PDFSignatureManagerFragment extends BaseFragment {

    /**
     * Stays -1 when no argument is supplied, and that value is then sent to both the loader and
     * the create page.
     */
    private long accountKey = -1;
    private PdfViewModel viewModel;
    View rootView;
    RecyclerView signatureList;
    /**
     * The same list instance is handed to the adapter, which is why updates clear and refill it
     * rather than replacing it.
     */
    private List signatures;

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            ActionBarUtils.setupActionBar(actionBar);
            ActionBarUtils.setupWindowStatusBar(getWindow());
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setTitle(getText(R.string.pdf_signature_manager_title));
            setStartIcon(R.drawable.ic_action_back,
                    getString(R.string.back));
        }
    }

    private void initRecyclerView() {
        signatureList = rootView.findViewById(R.id.transform_list);
        GridLayoutManager layoutManager = new GridLayoutManager(getThemedContext(), 2);
        signatureList.setLayoutManager(layoutManager);
    }

    private void initData() {
        Bundle arguments = getArguments();
        List selectedUrls = null;
        if (arguments != null) {
            accountKey = arguments.getLong("intentAccountKey", -1);
            // The selected URLs only hide delete buttons in the adapter; this list may be null.
            selectedUrls = arguments.getStringArrayList("intentSelectedUrl");
        }
        // The first entry is a placeholder for the "add signature" item
        SignatureEntity addItem = new SignatureEntity();
        signatures = new ArrayList<>();
        signatures.add(addItem);
        final PDFSignatureManagerAdapter adapter = new PDFSignatureManagerAdapter(signatures,
                selectedUrls);
        adapter.setOnItemClickListener((position) -> onItemClick(adapter, position));
        signatureList.setAdapter(adapter);
        // Tied to the view lifecycle, so the observer ends when the view is destroyed and a
        // recreated view registers a new one with a fresh adapter.
        viewModel.loadSignatureByAccountKey(accountKey).observe(getViewLifecycleOwner(), (items) -> onSignaturesLoaded(addItem, adapter, items));

    }

    private void initViewModel() {
        viewModel = getFragmentViewModel(PdfViewModel.class);
    }

    private void onItemClick(PDFSignatureManagerAdapter adapter, int position) {
        Logger2.log("PDFManager","PDFSignatureManagerAdapter onItemClick position:%d", position);
        if (position == 0) {
            // The count includes the add tile, so with 5 saved signatures it is 6 and the toast
            // shows; with 4 it is 5 and a fifth can be created.
            if (adapter.getItemCount() > 5) {
                ToastUtils.showToastRes(R.string.pdf_signature_manager_max_count);
            } else {
                openCreateSignature();
            }
        } else {
            Intent intent = new Intent();
            // Position indexes the shared list directly, so it must match the adapter's layout
            // with the placeholder at 0.
            intent.putExtra("intentSignatureUrl", ((SignatureEntity)signatures.get(position)).signatureUrl);
            setResult(Activity.RESULT_OK, intent);
            onBackPressed();
        }
    }

    private void onSignaturesLoaded(SignatureEntity addItem, PDFSignatureManagerAdapter adapter,
            List items) {
        Logger2.log("PDFManager", "loadSignatureByAccountKey signatureEntities size:%d", items.size());
        // Hands the loaded list to the view model as well before the grid's copy is rebuilt.
        viewModel.setSignatureEntities(items);
        // The placeholder is re-added first so position 0 stays the add tile after every reload.
        signatures.clear();
        signatures.add(addItem);
        signatures.addAll(items);
        adapter.notifyDataSetChanged();
    }

    private void openCreateSignature() {
        Bundle bundle = new Bundle();
        bundle.putLong("intentAccountKey", accountKey);
        NavController controller = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);
        controller.navigate(R.id.pdfSignatureCreateFragment, bundle, NavigationUtils.getNavOptions().build());
    }

    @Override
    public int getActionBarBackgroundDrawableResID() {
        return  R.drawable.action_bar_bg_surface;
    }

    @Override
    protected boolean isRightNav() {
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViewModel();
    }

    @Override
    public View onInflateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pdf_signature_manager, container, false);
        // Must run before initData, which sets the adapter on signatureList; both rely on rootView
        // being inflated and on the view model from onCreate.
        initRecyclerView();
        initData();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupActionBar();
    }

    @Override
    public void startIconClick(View view) {
        onBackPressed();
    }

    @Override
    protected boolean useActionBar() {
        return false;
    }

    @Override
    protected boolean useSystemActionBar() {
        return true;
    }
}
