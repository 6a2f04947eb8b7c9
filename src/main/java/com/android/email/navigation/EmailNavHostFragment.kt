package com.android.email.navigation

import android.view.View
import androidx.annotation.IdRes
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.ktx.R

/**
 * NavHostFragment that navigates fragment destinations with [EmailFragmentNavigator].
 */
class EmailNavHostFragment: NavHostFragment() {

    /**
     * Returns this fragment's id as the container id, or
     * nav_host_fragment_container when the fragment has no id.
     */
    @IdRes
    private fun getContainerId(): Int {
        @IdRes val id = id
        // 0 or NO_ID means the fragment has no id, so the library's container id is used instead.
        return if (id != 0 && id != View.NO_ID) id else R.id.nav_host_fragment_container
    }

    /**
     * {@inheritDoc}
     * This provides an [EmailFragmentNavigator] that navigates to
     * destinations that are fragments, using the child fragment manager.
     */
    override fun createFragmentNavigator(): Navigator<out FragmentNavigator.Destination> {
        // The child fragment manager keeps destination fragments inside this host.
        return EmailFragmentNavigator(requireContext(), childFragmentManager, getContainerId())
    }
}
