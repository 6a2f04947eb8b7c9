/*
 * Base activity that closes together with a child screen: when a child returns result code 997 or
 * 999, this activity sets the same code as its own result and finishes, so the code travels up
 * through stacked subclasses.
 */
package com.android.email.oplusui.activity

import android.content.Intent
import com.android.email.utils.LogUtils

open class CloseableActivity : BaseActivity() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.debug(TAG, "onActivityResult : $resultCode;$requestCode")
        // pass these result codes on and close this page as well
        when(resultCode) {
            997, 999 -> {
                setResult(resultCode)
                finish()
            }
        }
    }

    companion object {
        private const val TAG = "CloseableActivity"

    }
}
