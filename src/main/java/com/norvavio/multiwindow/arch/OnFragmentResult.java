/*
 * Turns a fragment result bundle into an Intent-style callback for onResult.
 */
package com.norvavio.multiwindow.arch;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public abstract class OnFragmentResult implements FragmentResultListener {
    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        if (result == null) {
            return;
        }
        // A bundle without the code key yields -1; the intent's extras still hold every bundle
        // entry, the code key among them.
        final int resultCode = result.getInt("RESULT_CODE_KEY", -1);
        Intent intent = new Intent();
        intent.putExtras(result);
        onResult(resultCode, intent);
    }

    protected abstract void onResult(int resultCode, Intent intent);
}
