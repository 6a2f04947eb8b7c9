/*
 * Fills a questionnaire card view from localized UI data and wires up its two buttons.
 * initCardLayout must run first: it sets the flag that the show and hide steps check, and binds
 * the icon view that updateLayoutByData loads the picture into. updateLayoutByData sets the tips
 * text, the icon and both buttons, then shows the card. The action button opens
 * QuestionnaireActivity with the link and service id if the network is up, and otherwise shows a
 * toast. The ignore button, on the IO dispatcher, stores the ignore time in preferences and the
 * database, deletes the questionnaire row, then hides the card on the main thread.
 */
package com.oplus.questionnaire.ui

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope
import com.android.email.R
import com.android.email.utils.LogUtils
import com.android.email.utils.NetworkUtils
import com.bumptech.glide.Glide
import com.oplus.questionnaire.QuestionnaireActivity
import com.oplus.questionnaire.data.entity.IgnoredRecord
import com.oplus.questionnaire.data.entity.QuestionnaireUiData
import com.oplus.questionnaire.data.entity.QuestionnaireUiDataWithServiceId
import com.oplus.questionnaire.data.local.AppDatabase
import com.oplus.questionnaire.utils.PreferencesUtils
import com.oplus.questionnaire.utils.getLocaleParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 问卷卡片ui加载类
 * @param view 具体卡片的View
 *
 */
class QuestionnaireCardLazyLoader(@get:VisibleForTesting internal var view: QuestionnaireView) {

    /**
     * Stays false until initCardLayout runs; while it is false, showCardView and hideCardView do
     * nothing.
     */
    @VisibleForTesting
    internal var isInitialized = false

    /**
     * Reading this before initCardLayout has assigned it throws
     * UninitializedPropertyAccessException.
     */
    @VisibleForTesting
    internal lateinit var questionnaireCardIcon: ImageView

    fun isInitialized(): Boolean = isInitialized

    /**
     * 更新行动按钮
     */
    @VisibleForTesting
    internal fun updateActionBtn( uiData: QuestionnaireUiData, activity: ComponentActivity, questionnaireUiData: QuestionnaireUiDataWithServiceId) {
        // Looks up the text under the key getLocaleParams gives for the default locale; a null or
        // empty entry falls back to the "zh-CN" entry, which may itself be null.
        view.setPositiveButton(
            if (uiData.attributes.jumpText[getLocaleParams(Locale.getDefault())].isNullOrEmpty()) {
                uiData.attributes.jumpText["zh-CN"]
            } else {
                uiData.attributes.jumpText[getLocaleParams(Locale.getDefault())]
            }
        )
        view.setPositiveButtonListener {
            doOnActionBtnClick(uiData, activity, questionnaireUiData)
        }
    }

    /**
     * 更新忽略按钮
     */
    @VisibleForTesting
    internal fun updateIgnoreBtn(uiData: QuestionnaireUiData, activity: ComponentActivity, questionnaireUiData: QuestionnaireUiDataWithServiceId) {
        view.setNegativeButton(
            if (uiData.attributes.closeBtnText[getLocaleParams(
                    Locale.getDefault()
                )].isNullOrEmpty()
            ) {
                uiData.attributes.closeBtnText["zh-CN"]
            } else {
                uiData.attributes.closeBtnText[getLocaleParams(Locale.getDefault())]
            }
        )
        view.setNegativeButtonListener {
            // The database work runs on IO inside the activity's lifecycleScope, so it is
            // cancelled if the activity is destroyed before it finishes.
            activity.lifecycleScope.launch(Dispatchers.IO){
                doOnIgnoreBtnClick(activity, questionnaireUiData)
            }
        }
    }

    /**
     * 隐藏整个卡片
     */
    @VisibleForTesting
    internal fun hideCardView() {
        // Returns early when the card is not initialized or is already gone, so setVisibility is
        // only called for a real change.
        if (!isInitialized || view.visibility == View.GONE) {
            return
        }
        view.visibility = View.GONE
    }

    /**
     * 展示整个卡片
     */
    @VisibleForTesting
    internal fun showCardView(){
        // Even when this check passes, QuestionnaireView.setVisibility can still drop the VISIBLE
        // request.
        if (!isInitialized || view.visibility == View.VISIBLE) {
            return
        }
        view.visibility = View.VISIBLE
    }

    /**
     * 用布局数据更新卡片界面布局
     */
    fun updateLayoutByData(activity: ComponentActivity, questionnaireUiData: QuestionnaireUiDataWithServiceId) {
        LogUtils.info(TAG, "updateCardLayoutByUiData")
        val uiData = questionnaireUiData.questionnaireUiData
        view.setTipsText(
            if (uiData.desc[getLocaleParams(Locale.getDefault())].isNullOrEmpty()) {
                uiData.desc["zh-CN"]
            } else {
                uiData.desc[getLocaleParams(Locale.getDefault())]
            }
        )
        // Fails here if initCardLayout has not run yet.
        val cardIcon = questionnaireCardIcon
        // The icon is loaded only when the view has a context; otherwise it keeps whatever it
        // showed before.
        view.context?.let {
            Glide.with(it).load(uiData.picUrl).into(cardIcon)
        }
        updateActionBtn(uiData, activity, questionnaireUiData)
        updateIgnoreBtn(uiData, activity, questionnaireUiData)
        // The card is shown only after its text, icon and buttons are all set.
        showCardView()
    }

    /**
     * 初始化卡片布局
     */
    fun initCardLayout(){
        isInitialized = true
        questionnaireCardIcon = view.findViewById(com.oplus.anim.R.id.image)
    }

    /**
     * 点击忽略按钮后的操作
     */
    @VisibleForTesting
    internal suspend fun doOnIgnoreBtnClick(activity: ComponentActivity, id: QuestionnaireUiDataWithServiceId) {
        LogUtils.info(TAG, "updateCardLayoutByUiData -> click ignore")
        // The same timestamp goes into both the preference and the ignore record, so the two stay
        // in step.
        val time = System.currentTimeMillis()
        PreferencesUtils.put(activity, key = "ignoreTimestamp", value = time)
        LogUtils.debug(TAG, "ignore questionnaire: time = $time")
        // 插入一条忽略记录
        AppDatabase.getInstance(activity)
            .ignoredServiceDao()
            .insertIgnoredService(
                IgnoredRecord(
                    serviceId = id.serviceId,
                    timestamp = time
                )
            )
        // questionnaire表中删除对应serviceId的数据
        AppDatabase.getInstance(activity)
            .questionnaireDao()
            .deleteQuestionnaireByServiceId(id.serviceId)
        // Switches back to the main thread because the view may only be touched there.
        withContext(Dispatchers.Main){
            hideCardView()
        }
    }

    /**
     * 点击行动按钮的后的操作
     */
    @VisibleForTesting
    internal fun doOnActionBtnClick(uiData: QuestionnaireUiData, activity: ComponentActivity, questionnaireUiData: QuestionnaireUiDataWithServiceId) {
        LogUtils.info(TAG, "updateCardLayoutByUiData -> click DoAction")

        // Without a connection, only a toast is shown and no activity is started.
        if (NetworkUtils.isNetworkConnected(activity)) {
            val intent =
                Intent(
                    activity,
                    QuestionnaireActivity::class.java
                )
            // A missing linkUrl is passed as an empty string.
            intent.putExtra("url", uiData.attributes.linkUrl ?: "")
            intent.putExtra("id", questionnaireUiData.serviceId)
            // The result returns to the activity with request code 101.
            activity.startActivityForResult(
                intent,
                101
            )
        } else {
            Toast.makeText(
                activity, activity.resources.getText(R.string.no_mail_network_unavailable),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    companion object {
        private const val TAG = "QuestionnaireCardLazyLoader"
    }
}
