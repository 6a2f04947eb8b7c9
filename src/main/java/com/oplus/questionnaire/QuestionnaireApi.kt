/*
 * Fetches questionnaires and shows the first one as a card in an activity, unless an ignore period
 * is active or there is no network. The public entry point resolves the weakly held activity,
 * starts a coroutine in its lifecycle scope, builds a card helper and a repository, then hands off
 * to the suspend worker. The worker collects repository results on the IO dispatcher and switches
 * to the main thread for view work. Every result also writes the shared
 * IgnoreChecker.hideViewForCurrentLaunch flag.
 */
package com.oplus.questionnaire

import androidx.activity.ComponentActivity
import androidx.annotation.VisibleForTesting
import androidx.lifecycle.lifecycleScope

import com.android.email.utils.LogUtils
import com.android.email.utils.NetworkUtils
import com.oplus.questionnaire.data.QuestionnaireFactory
import com.oplus.questionnaire.data.local.AppDatabase
import com.oplus.questionnaire.data.remote.QuestionnaireResult
import com.oplus.questionnaire.data.remote.QuestionnaireService
import com.oplus.questionnaire.data.repository.Repository
import com.oplus.questionnaire.ui.QuestionnaireCardHelper
import com.oplus.questionnaire.ui.QuestionnaireView
import com.oplus.questionnaire.utils.IgnoreChecker

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.jvm.JvmStatic

object QuestionnaireApi {
  private const val TAG = "QuestionnaireApi"
  @JvmStatic
  fun injectQuestionnaire(
    passedInActivity: WeakReference<ComponentActivity>,
    view: QuestionnaireView?) {
    if (null == view){
      return
    }
    LogUtils.info(TAG,"injectQuestionnaire")
    // Returns without launching anything if the activity has already been garbage-collected.
    val activity = passedInActivity.get() ?: return
    // The coroutine belongs to the activity's lifecycle scope, so it is cancelled when the
    // activity is destroyed.
    activity.lifecycleScope.launch {
      LogUtils.info(TAG,"injectQuestionnaire -> launch")
      val helper = QuestionnaireCardHelper()
      val repository = QuestionnaireFactory.makeQuestionnaireRepository(
        activity,
        QuestionnaireService.create(),
        AppDatabase.getInstance(activity)
      )
      getQuestionnaire(activity,view,helper,repository)
    }
  }

  @VisibleForTesting
  internal suspend fun getQuestionnaire(
    activity: ComponentActivity,
    view: QuestionnaireView?,
    helper: QuestionnaireCardHelper,
    repository: Repository
  ) {
    //非忽略期 并且有网 才能继续发起请求调用接口
    if (!IgnoreChecker. isInIgnorePeriod(activity)
      &&NetworkUtils.isNetworkConnected(activity)) {
      withContext(Dispatchers.IO) {
        // Each emitted result is handled in order, and several emissions can update the same card.
        repository.getQuestionnaires().collect { questionnaireResult ->
          if (questionnaireResult is QuestionnaireResult.Success) {
            val data = questionnaireResult.value
            LogUtils.info(TAG,"injectQuestionnaire -> getQuestionnaire doSuccess ${data.size}")
            withContext(Dispatchers.Main){
              if (data.isNotEmpty()) {
                IgnoreChecker.hideViewForCurrentLaunch = false
                LogUtils.info(TAG,"injectQuestionnaire -> getQuestionnaire ${data[0 ]}")
                // The ignore period is checked again here, because the first check ran before the
                // request.
                if (!IgnoreChecker.isInIgnorePeriod(activity)){
                  // An initialized lazy loader means the card already exists, so only its layout
                  // is refreshed. Either way, only data[0] is used.
                  if (helper.lazyLoader?.isInitialized() == true) {
                    // 更新layout
                    helper.lazyLoader?.updateLayoutByData(activity, data[0])
                  } else {
                    helper.setUpQuestionnaireCard(activity, view, data[0])
                  }
                }
              } else {
                // An empty success hides the card for this launch.
                IgnoreChecker.hideViewForCurrentLaunch = true
              }
            }
          }
          if (questionnaireResult is QuestionnaireResult.Failure){
            val throwable = questionnaireResult.throwable
            LogUtils.info(TAG,"injectQuestionnaire -> getQuestionnaire doFailure")
            // A failed request also hides the card for this launch.
            IgnoreChecker.hideViewForCurrentLaunch = true
          }
        }
      }
    }
  }

}
