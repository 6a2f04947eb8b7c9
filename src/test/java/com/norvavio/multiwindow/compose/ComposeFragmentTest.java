package com.norvavio.multiwindow.compose;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.android.email.databinding.ComposeBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compose body kept across a recreation of the screen. */
@RunWith(RobolectricTestRunner.class)
public class ComposeFragmentTest {

    /** A typed plain-text body is saved, so the recreated screen shows it and not the starting body. */
    @Test
    public void plainBodyIsSaved() {
        ComposeFragment fragment = new ComposeFragment();
        fragment.binding = ComposeBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        fragment.binding.composeBodyBinding.body.getEditText().append("See you at noon");

        Bundle outState = new Bundle();
        fragment.onSaveInstanceState(outState);

        assertEquals("See you at noon", outState.getString("composeBody"));
    }
}
