/*
 * Holds the state of a change-password dialog. showDialog publishes a ChangePwdBean through
 * showDialogLiveData for observers, and onCompleted publishes null. Both then clear the typed
 * password and its visibility flag, so each showing starts empty. The account and error type are
 * kept in saved state rather than in fields.
 */
package com.norvavio.multiwindow.ui.login.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle

import com.android.emailcommon.provider.Account
import com.velberia.email.activity.setup.SetupData
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle

/**
 * 更换密码
 */
class ChangePwdViewModel(application: Application, savedStateHandle: SavedStateHandle) :
    BaseViewModelWithBundle(application, savedStateHandle) {
    /**
     * A null value is what onCompleted posts once the dialog is finished.
     */
    var showDialogLiveData=MutableLiveData<ChangePwdBean?>()

    private var pwd :String?= null
    private var isShowPwd:Boolean=false

    fun showDialog(setupData: SetupData?, account: Account?){
        showDialogLiveData.value=ChangePwdBean(setupData,account)
        // Runs after the new bean is posted, so a dialog opened again does not show the previous
        // input.
        releaseInputData()
    }

    private fun releaseInputData(){
        //重置展示密码状态
        isShowPwd=false
        //清空输入框数据
        pwd=null
    }

    fun getInputPwd()=pwd

    fun isShowPwd()=isShowPwd

    fun onPwdInputChange(newInputText : String?){
        pwd=newInputText
    }

    fun onShowPwdStateChange(showPwd:Boolean){
        isShowPwd=showPwd
    }

    fun onCompleted(){
        showDialogLiveData.value=null
        releaseInputData()
    }

    data class ChangePwdBean(var setupData: SetupData?, var account: Account?)

    var account: Account?
        get() = getSaveStateOrNull("KEY_ACCOUNT")
        set(value) {
            saveState("KEY_ACCOUNT", value)
        }

    /**
     * Reads 0 until a value has been saved.
     */
    var errorType: Int
        get() = getSaveState("ERROR_TYPE",0)
        set(value) {
            saveState("ERROR_TYPE", value)
        }

}
