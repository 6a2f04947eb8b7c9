/*
 * Gives the navigation action that moves from the signature detail screen to the information
 * security screen; the action takes no arguments.
 */
package com.android.email.signature;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.android.email.R;

public class SignatureDetailFragmentDirections {
     private SignatureDetailFragmentDirections() {}

     @NonNull
     public static NavDirections actionSignatureDetailFragmentToInformationSecurityFragment() {
         // The action ID must exist in the navigation graph, or navigating with it fails.
         return new ActionOnlyNavDirections(R.id.action_signatureDetailFragment_to_informationSecurityFragment);
     }
}
