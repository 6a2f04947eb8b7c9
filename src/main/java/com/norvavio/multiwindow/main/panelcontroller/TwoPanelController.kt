/*
 * Hosts two navigation graphs in a split layout and decides which of them is visible. It decides
 * from the screen mode, an expand flag shared through a view model, and the current destinations.
 * onInflateView inflates the binding, observes the expand flag and commits both nav hosts;
 * onViewCreated then attaches destination listeners, which release detaches. Screen-mode, expand
 * and destination changes each set panelMode and end in applyPanelMode, which drives the split
 * layout.
 */
package com.norvavio.multiwindow.main.panelcontroller

import com.android.email.databinding.FragmentTwoPaneBinding
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import com.android.email.R
import com.norvavio.multiwindow.base.ViewOwner
import com.norvavio.multiwindow.j18.TwoPanelBackPressCallback
import com.norvavio.multiwindow.main.ScreenMode
import com.norvavio.multiwindow.j18.needToShowLeftPanel
import com.norvavio.multiwindow.j18.screenMode.isShouldShowOnePanel
import com.norvavio.multiwindow.j18.screenMode.isShouldShowTwoPanel
import com.norvavio.multiwindow.utils.NavigationUtils
import com.norvavio.multiwindow.utils.ViewModelUtils

class TwoPanelController(owner: ViewOwner) : PanelController {
    /**
     * Kept in step with this controller: it receives both nav hosts, the host fragment, every
     * screen mode and every expand flag.
     */
    private val backPressCallback = TwoPanelBackPressCallback()
    private val fragment: Fragment = owner.fragment
    /**
     * Changing this has no visible effect on its own; each path that sets it calls applyPanelMode
     * afterwards.
     */
    private var panelMode = PanelMode.SHOW_TWO_PANEL
    private lateinit var binding: FragmentTwoPaneBinding
    private lateinit var panelExpandViewModel: PanelExpandViewModel
    private lateinit var leftFragment: NavHostFragment
    private lateinit var rightFragment: NavHostFragment
    private val expandObserver = Observer<Boolean> { expanded ->
        onExpandModeChanged(expanded)
    }
    private val rightDestinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
        onRightDestinationChanged(destination)
    }
    private val leftDestinationListener = NavController.OnDestinationChangedListener { _, destination, _ ->
        onLeftDestinationChanged(destination)
    }
    
    /**
     * Returns null until setupFragments has committed the tagged host, or when that tag holds a
     * fragment of another type.
     */
    fun getLeftNavController(): NavController? {
        val navHostFragment = fragment.childFragmentManager.findFragmentByTag("left-nav")
        return if (navHostFragment is NavHostFragment) navHostFragment.navController else null
    }

    fun getRightNavController(): NavController? {
        val navHostFragment = fragment.childFragmentManager.findFragmentByTag("right-nav")
        return if (navHostFragment is NavHostFragment) navHostFragment.navController else null
    }

    override fun onInflateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTwoPaneBinding.inflate(inflater, container, false)
        panelExpandViewModel = ViewModelUtils.getViewModel(fragment.activity, null, PanelExpandViewModel::class.java) as PanelExpandViewModel
        val liveData: LiveData<Boolean> = panelExpandViewModel.expandLiveData
        liveData.observe(fragment, expandObserver)
        // -1 means no left destination is recorded, so onLeftDestinationChanged collapses nothing
        // until onExpandModeChanged stores a real id here.
        panelExpandViewModel.leftStackId = -1
        setupFragments()
        return binding.root
    }

    /**
     * Relies on onInflateView having committed both hosts synchronously; release removes these
     * same listener instances.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val navControllerLeft = getLeftNavController()
        NavigationUtils.log("left", navControllerLeft)
        val navControllerRight = getRightNavController()
        NavigationUtils.log("right", navControllerRight)
        navControllerRight?.addOnDestinationChangedListener(rightDestinationListener)
        navControllerLeft?.addOnDestinationChangedListener(leftDestinationListener)
    }

    override fun onScreenModeChanged(screenMode: ScreenMode) {
        backPressCallback.setScreenMode(screenMode)
        // NaN changes no panels, though the back-press callback still receives it.
        when (screenMode) {
            ScreenMode.LARGE -> applyLargeMode()
            ScreenMode.NORMAL -> applyNormalMode()
            else -> {}
        }
    }

    override fun release() {
        getRightNavController()?.removeOnDestinationChangedListener(rightDestinationListener)
        getLeftNavController()?.removeOnDestinationChangedListener(leftDestinationListener)
        backPressCallback.detachNavHosts()
    }

    private fun setupFragments() {
        leftFragment = findOrAddNavHost(R.id.miuix_navigation, R.navigation.nav_left , "left-nav")
        rightFragment = findOrAddNavHost(R.id.miuix_content, R.navigation.nav_right, "right-nav")
        backPressCallback.setLeftNavHost(leftFragment)
        backPressCallback.setRightNavHost(rightFragment)
        backPressCallback.attachFragment(fragment)
    }

    /**
     * Reuses a host the child fragment manager already holds under this tag, and otherwise creates
     * one for the graph. commitNow attaches it before returning, so later lookups by tag succeed
     * at once. A tagged fragment of another type makes the final cast throw.
     */
    private fun findOrAddNavHost(containerId: Int, navGraphResId: Int, tag: String): NavHostFragment {
        val existing = fragment.childFragmentManager.findFragmentByTag(tag)
        val navHost = existing ?: NavHostFragment.create(navGraphResId)
        if (!navHost.isAdded) {
            fragment.childFragmentManager.beginTransaction()
                .add(containerId, navHost, tag)
                .commitNow()
        }
        return navHost as NavHostFragment
    }

    /**
     * While isShouldShowOnePanel holds, every right navigation re-runs applyNormalMode. An
     * expanded panel collapses when the new destination differs from the id stored on expand:
     * stored 5, navigating to 7 collapses it.
     */
    private fun onRightDestinationChanged(destination: NavDestination) {
        if (isShouldShowOnePanel()) {
            applyNormalMode()
        }
        collapseIfExpanded(panelExpandViewModel.rightStackId != destination.id)
    }

    /**
     * Leaving the sidebar while the right stack shows the account list sends the right stack to
     * the welcome screen.
     */
    private fun onLeftDestinationChanged(destination: NavDestination) {
        if (destination.id != R.id.sidebarFragment) {
            val navController = getRightNavController()
            if (navController != null) {
                val rightDestination = navController.currentDestination
                if (rightDestination != null && rightDestination.id == R.id.accountListFragment) {
                    navController.navigate(R.id.welcomeFragment, null, NavigationUtils.getNavOptions().build())
                }
            }
        }
        // Any left navigation after an expand that recorded a left id collapses the panel. The
        // collapse arrives later through the observer, so applyPanelMode below still uses the
        // current panelMode.
        collapseIfExpanded(panelExpandViewModel.leftStackId != -1)
        applyPanelMode()
    }

    private fun collapseIfExpanded(shouldCollapse: Boolean) {
        if (panelExpandViewModel.isExpand() && shouldCollapse) {
            // postValue delivers later on the main thread, so onExpandModeChanged runs after this
            // method returns.
            panelExpandViewModel.expandLiveData.postValue(false)
        }
    }

    private fun applyPanelMode() {
        when (panelMode) {
            // Showing only the left panel means hiding the right one (ratio 1), and showing only
            // the right means hiding the left (ratio 0).
            PanelMode.SHOW_TWO_PANEL -> binding.splitLayout.showTwoPanel()
            PanelMode.SHOW_LEFT_PANEL -> binding.splitLayout.hideRightPanel()
            PanelMode.SHOW_RIGHT_PANEL -> binding.splitLayout.hideLeftPanel()
        }
    }

    /**
     * The back-press flag follows every change, but panel mode moves only while
     * isShouldShowTwoPanel holds. Expanding shows the right panel alone and stores both stacks'
     * current destination ids, which later destination changes compare against. Collapsing
     * restores two panels and keeps the stored ids.
     */
    private fun onExpandModeChanged(expanded: Boolean) {
        backPressCallback.setPanelFlag(expanded)
        if (isShouldShowTwoPanel()) {
            panelMode = if (expanded) PanelMode.SHOW_RIGHT_PANEL else PanelMode.SHOW_TWO_PANEL
            if (expanded) {
                val rightController = getRightNavController()
                if (rightController != null) {
                    val destination = rightController.currentDestination
                    if (destination != null) {
                        panelExpandViewModel.rightStackId = destination.id
                    }
                }
                val leftController = getLeftNavController()
                if (leftController != null) {
                    val destination = leftController.currentDestination
                    if (destination != null) {
                        panelExpandViewModel.leftStackId = destination.id
                    }
                }
            }
            applyPanelMode()
        }
    }

    /**
     * Shows one panel at a time: the right one, or the left one when the right stack's current
     * destination is listed in needToShowLeftPanel.
     */
    private fun applyNormalMode() {
        panelMode = PanelMode.SHOW_RIGHT_PANEL
        binding.splitLayout
        val navController = getRightNavController()
        if (navController != null) {
            val destination = navController.currentDestination
            if (destination != null && needToShowLeftPanel.contains(destination.id)) {
                panelMode = PanelMode.SHOW_LEFT_PANEL
            }
        }
        applyPanelMode()
    }

    /**
     * Shows two panels, or the right one alone while expanded. A placeholder on top of the right
     * stack is popped, which also fires onRightDestinationChanged.
     */
    private fun applyLargeMode() {
        panelMode = if (panelExpandViewModel.isExpand()) {
            PanelMode.SHOW_RIGHT_PANEL
        } else {
            PanelMode.SHOW_TWO_PANEL
        }
        val navController = getRightNavController()
        if (navController != null) {
            val destination = navController.currentDestination
            if (destination != null && destination.id == R.id.welcomeFragmentPlaceHolder) {
                val rightController = getRightNavController()
                if (rightController != null) {
                    rightController.popBackStack()
                }
            }
        }
        applyPanelMode()
    }

    enum class PanelMode {
        SHOW_LEFT_PANEL,
        SHOW_RIGHT_PANEL,
        SHOW_TWO_PANEL
    }
}
