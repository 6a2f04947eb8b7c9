/*
 * Shows the open source statement in a scrolling text view under an app bar with a back arrow.
 * onCreateView binds the views, sets the status bar placeholder and loads the statement from a raw
 * resource. It then applies the side indent once, and onUIConfigChanged reapplies the indent when
 * the layout changes.
 */
package com.android.email.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.android.email.R
import com.android.email.login.fragment.BaseFragment
import com.android.email.oplusui.utils.StatusBarUtil
import com.android.email.utils.ViewUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.garberex.responsiveui.config.UIConfig
import com.google.android.material.appbar.AppBarLayout
import java.io.BufferedReader
import java.io.InputStreamReader

class OpenSourceFragment : BaseFragment() {

    private var scrollView: NestedScrollView? = null
    private var appBarLayout: AppBarLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_open_source, container, false)
        bindViews(view)
        // The indent is applied here for the first layout. Later changes come through
        // onUIConfigChanged.
        scrollView?.let {
            ViewUtils.applyIndent(activity, it)
        }
        registerUiConfigListener()
        return view
    }

    override fun onUIConfigChanged(uiConfig: UIConfig, changes: Int) {
        super.onUIConfigChanged(uiConfig, changes)
        scrollView?.let {
            ViewUtils.applyConfigIndentParams(uiConfig, changes, it)
        }
    }

    // The statement resource is GBK encoded
    private fun readStatementText(): String {
        val stringBuffer = StringBuffer("")
        // use closes the stream and the reader even if reading throws.
        resources.openRawResource(R.raw.open_source_statement).use { inputStream ->
            BufferedReader(InputStreamReader(inputStream, "gbk")).use { bufferedReader ->
                var line: String?
                while (bufferedReader.readLine().also { line = it } != null) {
                    stringBuffer.append(line)
                    // readLine strips line endings, so each line, the last one included, gets a
                    // newline back. An empty resource gives an empty string.
                    stringBuffer.append("\n")
                }
            }
        }
        return stringBuffer.toString()
    }

    private fun bindViews(rootView: View) {
        scrollView = rootView.findViewById(R.id.scroll_view)
        appBarLayout = rootView.findViewById(R.id.app_bar_layout)
        // The placeholder and the app bar are set before refreshPlaceholder, which works on both.
        statusBarHelper.setPlaceholderView(StatusBarUtil.createStatusBarView(context))
        statusBarHelper.setAppBarLayout(appBarLayout)
        statusBarHelper.refreshPlaceholder()
        // The layout must contain app_bar_layout, or the non-null assertion throws here.
        val toolbar = appBarLayout!!.findViewById<COUIToolbar>(R.id.common_toolbar)
        toolbar.setNavigationIcon(com.oplus.sauaar.R.drawable.coui_back_arrow)
        toolbar.setNavigationOnClickListener {
            onNavigationClick(it)
        }
        val statementTv = rootView.findViewById<TextView>(R.id.statement)
        // The whole file is read on the main thread while the view is created.
        statementTv.text = readStatementText()
    }

    private fun onNavigationClick(view: View) {
        activity?.onBackPressed()
    }
}
