/*
 * A send step whose run calls validate and then always reports true, and whose finish always
 * returns false.
 */
package com.norvavio.multiwindow.compose.send;

import com.android.email.databinding.ComposeBinding;

public class ValidateInlineStep implements SendStep{

    private ComposeBinding binding;
    @Override
    public boolean run() {
        validate();
        return true;
    }

    @Override
    public boolean finish() {
        return false;
    }

    private void validate() {
    }
}
