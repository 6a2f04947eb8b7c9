package com.norvavio.multiwindow.compose;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.databinding.WaitViewBinding;
import com.norvavio.mail.appcompat.app.Fragment;

/**
 * Shown when compose is launched without an owner account, until an account is available.
 */
public class WaitFragment extends Fragment {
    /**
     * Set in onInflateView, and null before that.
     */
    WaitViewBinding binding;

    @Override
    public View onInflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The binding root becomes the fragment's view.
        binding = WaitViewBinding.inflate(inflater);
        return binding.getRoot();
    }
}
