package com.norvavio.multiwindow.compose;

import androidx.activity.result.ActivityResultCaller;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavDirections;

import com.norvavio.multiwindow.arch.OnFragmentResult;

/**
 * A narrow view of a hosting fragment for the compose controller. It offers fragment and activity
 * access, back-stack popping, navigation, and result registration, both activity results through
 * ActivityResultCaller and fragment results.
 */
public interface FragmentAgent extends ActivityResultCaller {
    Fragment getFragment();
    FragmentActivity getActivity();
    boolean popBackStack();
    void navigate(NavDirections directions);
    void registerFragmentResult(int requestCode,OnFragmentResult callback);
}
