/*
 * Navigates between fragment destinations by keeping one fragment per destination id in the
 * container, tagged with that id, and hiding or showing fragments rather than replacing them. An
 * ArrayDeque of destination ids mirrors the FragmentManager back stack, and each transaction's
 * back stack name is built from the stack depth and the id, so popBackStack can pop exactly that
 * entry. onSaveState and onRestoreState carry the id deque across state saves as an int array.
 * Both navigate and popBackStack do nothing once the FragmentManager has saved its state.
 */
package com.android.email.navigation

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import com.android.email.utils.LogUtils

/**
 * Fragment navigator that keeps fragments in the container and reuses them by tag.
 */
@Navigator.Name("fragment")
class EmailFragmentNavigator(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int
    ) : Navigator<FragmentNavigator.Destination>() {

    companion object {
        private const val TAG = "EmailFragmentNavigator"
        /**
         * Bundle key under which onSaveState stores the id deque and onRestoreState reads it back.
         */
        private const val KEY_BACK_STACK_IDS = "androidx-nav-fragment:navigator:backStackIds"
    }

    private val backStack = ArrayDeque<Int>()

    /**
     * Forms the FragmentManager back stack entry name from depth and id; depth 2 and destination 7
     * give "2-7".
     */
    private fun buildBackStackKey(size: Int, destId: Int): String = "$size-$destId"

    override fun onRestoreState(savedState: Bundle) {
        // When the bundle has no such array, the method returns early and the current deque is
        // kept.
        val backStack: IntArray =
            savedState.getIntArray(KEY_BACK_STACK_IDS) ?: return
        this.backStack.clear()
        backStack.forEach { destId ->
            this.backStack.add(destId)
        }
    }

    override fun onSaveState(): Bundle {
        val savedState = Bundle()
        var index = 0
        // This local array shadows the deque field, which is reached through this.backStack; ids
        // are copied bottom to top, so restoring rebuilds the same order.
        val backStack = IntArray(backStack.size)
        this.backStack.forEach { destId ->
            backStack[index++] = destId
        }
        savedState.putIntArray(KEY_BACK_STACK_IDS, backStack)
        return savedState
    }

    /**
     * {@inheritDoc}
     *
     * This can only be called if the [FragmentManager] has not yet saved its state. If it
     * has, this will log a message and return false.
     */
    override fun popBackStack(): Boolean {
        if (backStack.isEmpty()) {
            return false
        }
        if (fragmentManager.isStateSaved) {
            LogUtils.info(
                TAG,
                "Ignoring popBackStack() call: FragmentManager has already saved its state")
            return false
        }
        // An inclusive pop by name removes the entry named after the current depth and top id,
        // along with any entries above it.
        fragmentManager.popBackStack(
            buildBackStackKey(backStack.size, backStack.last()),
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        backStack.removeLast()
        return true
    }

    override fun createDestination(): FragmentNavigator.Destination =
        FragmentNavigator.Destination(this)

    fun createFragment(
        context: Context,
        fragmentManager: FragmentManager,
        className: String,
        args: Bundle?
    ): Fragment {
        // args is not used here; navigate sets the arguments on the new fragment itself.
        return fragmentManager.fragmentFactory.instantiate(context.classLoader, className)
    }

    /**
     * {@inheritDoc}
     * @return the destination if it was added to the back stack; null otherwise.
     */
    override fun navigate(
        destination: FragmentNavigator.Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        if (fragmentManager.isStateSaved) {
            LogUtils.info(
                TAG,
                "Ignoring navigate() call: FragmentManager has already saved its state")
            return null
        }
        var className = destination.className
        // A class name that starts with a dot is made absolute by prefixing the context's package
        // name.
        if (className[0] == '.') {
            className = context.packageName + className
        }
        val ft = fragmentManager.beginTransaction()

        // -1 marks an animation that NavOptions does not set. If any one is set, the unset ones
        // become 0, so enter=5 with the rest unset gives (5, 0, 0, 0).
        var enterAnim = navOptions?.enterAnim ?: -1
        var exitAnim = navOptions?.exitAnim ?: -1
        var popEnterAnim = navOptions?.popEnterAnim ?: -1
        var popExitAnim = navOptions?.popExitAnim ?: -1
        if (enterAnim != -1 || exitAnim != -1 || popEnterAnim != -1 || popExitAnim != -1) {
            enterAnim = if (enterAnim != -1) enterAnim else 0
            exitAnim = if (exitAnim != -1) exitAnim else 0
            popEnterAnim = if (popEnterAnim != -1) popEnterAnim else 0
            popExitAnim = if (popExitAnim != -1) popExitAnim else 0
            ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim)
        }

        // Tagging with the destination id lets a later navigate to the same destination find and
        // show the existing fragment instead of creating another one.
        val fragmentTag = destination.id.toString()
        // The current primary fragment is hidden so that only the target stays visible in the
        // shared container.
        val primaryNavigationFragment = fragmentManager.primaryNavigationFragment
        if (primaryNavigationFragment != null) {
            ft.hide(primaryNavigationFragment)
        }

        // Find or create the fragment
        val frag = fragmentManager.findFragmentByTag(fragmentTag)
        var targetFragment: Fragment
        if (frag != null) {
            targetFragment = frag
            ft.show(targetFragment)
        } else {
            targetFragment = createFragment(context, fragmentManager, className, args)
            targetFragment.arguments = args
            ft.add(containerId, targetFragment, fragmentTag)
        }

        ft.setPrimaryNavigationFragment(targetFragment)

        val destId = destination.id
        // The first navigation is the root; it adds no FragmentManager back stack entry but is
        // still pushed onto the deque.
        val initialNavigation = backStack.isEmpty()
        val isSingleTopReplacement = navOptions != null && !initialNavigation &&
            navOptions.shouldLaunchSingleTop() && backStack.last() == destId
        var isAdded = false
        if (initialNavigation) {
            isAdded = true
        } else if (isSingleTopReplacement) {
            // Single Top means we only want one instance on the back stack
            if (backStack.size > 1) {
                // If the Fragment to be replaced is on the FragmentManager's
                // back stack, a simple replace() isn't enough so we
                // remove it from the back stack and put our replacement
                // on the back stack in its place
                fragmentManager.popBackStack(
                    buildBackStackKey(backStack.size, backStack.last()),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
                // The pop shows the fragment below again, so it is hidden in this transaction.
                fragmentManager.findFragmentByTag(backStack[backStack.size - 2].toString())
                    ?.takeIf { it !== targetFragment }
                    ?.let { ft.hide(it) }
                // Depth is unchanged, so the replacement reuses the popped entry's name; the deque
                // is untouched and navigate returns null. With a deque of size 1, single top only
                // hides and shows fragments.
                ft.addToBackStack(
                    buildBackStackKey(backStack.size, destId)
                )
            }
        } else {
            // Depth is counted after the push: with deque [3], navigating to 7 names the entry
            // "2-7", and the deque becomes [3, 7].
            ft.addToBackStack(
                buildBackStackKey(backStack.size + 1, destId)
            )
            isAdded = true
        }
        if (navigatorExtras is FragmentNavigator.Extras) {
            val extras: Map<View, String> = navigatorExtras.sharedElements
            for ((key, value) in extras) {
                ft.addSharedElement(key, value)
            }
        }
        ft.setReorderingAllowed(true)
        ft.commit()
        // Only pushed ids reach the deque, which keeps it in step with the named FragmentManager
        // entries.
        return if (isAdded) {
            backStack.add(destId)
            destination
        } else {
            null
        }
    }
}
