/*
 * Shows a single add-account fragment and decides how Back leaves the screen. onCreate reads the
 * page mode, gets the fragment (reusing one restored under the tag), shows or adds it, and
 * registers it as loginFragment. With page mode 0, Back finishes the whole task affinity rather
 * than just this activity.
 */
package com.android.email.login.activity

import android.os.Bundle
import android.view.WindowManager
import com.android.email.R
import com.android.email.login.fragment.BaseLoginFragment
import com.android.email.login.fragment.LoginAddAccountFragment
import com.android.email.oplusui.utils.NavigationBarUtil.applyNavigationBarFit
import com.android.email.utils.LogUtils

class LoginAddAccountActivity: BaseLoginActivity() {

    companion object {

        private const val ADD_ACCOUNT_FRAGMENT_TAG = "add_account_fragment"

    }

    /**
     * Taken from the LoginPageMode extra, with 0 when the extra is absent.
     */
    private var pageMode: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        immersiveLayout()
        setContentView(R.layout.activity_login_add_account)
        // Returning here leaves pageMode at 0 and adds no fragment.
        if (!checkOplusSystem()) {
            return
        }
        pageMode = intent.getIntExtra("LoginPageMode", 0)
        val addAccountFragment = getOrCreateFragment()
        val fragmentManager = supportFragmentManager
        // A fragment restored after recreation is only shown, not added again, so the container
        // never holds two copies.
        if (fragmentManager.findFragmentByTag(ADD_ACCOUNT_FRAGMENT_TAG) != null) {
            fragmentManager.beginTransaction().show(addAccountFragment).commit()
        } else {
            fragmentManager.beginTransaction()
                .add(R.id.login_add_account_container, addAccountFragment, ADD_ACCOUNT_FRAGMENT_TAG)
                .commit()
        }
        loginFragment = addAccountFragment
        applyNavigationBarFit(true)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun onBackPressed() {
        LogUtils.debug("LoginAddAccountActivity", "onBackPressed() pageMode = $pageMode")
        if (pageMode == 0) {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity; if it throws, the default back handling is used.
            runCatching {
                finishAffinity()
            }.getOrElse { e ->
                LogUtils.error("LoginAddAccountActivity", "onBackPressed() finishAffinity exception: ${e.message}")
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    override fun updateNavigationBarColor() {
        applyNavigationBarFit(true, false, false, false, true)
    }

    /**
     * The callback is set on both the reused and the new fragment, so either one talks to this
     * activity instance.
     */
    private fun getOrCreateFragment(): BaseLoginFragment {
        val searchFragment = supportFragmentManager.findFragmentByTag(ADD_ACCOUNT_FRAGMENT_TAG)
        val result = if (searchFragment is BaseLoginFragment) {
            searchFragment
        } else {
            LoginAddAccountFragment.newInstance(intent)
        }
        result.activityCallback = activityCallback
        return result
    }

}
