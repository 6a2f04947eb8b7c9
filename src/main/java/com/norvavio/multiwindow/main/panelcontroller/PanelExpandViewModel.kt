/*
 * Holds whether the panel is expanded as observable LiveData, plus two stack ids that stay at -1
 * until they are set.
 */
package com.norvavio.multiwindow.main.panelcontroller

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.velberia.mail.querylib.viewmodel.BaseViewModel

class PanelExpandViewModel(application: Application) : BaseViewModel(application) {

    var expandLiveData: MutableLiveData<Boolean> = MutableLiveData()

    var leftStackId = -1;
    var rightStackId = -1;

    override fun onCleared() {
        super.onCleared()
        expandLiveData.value = false
    }

    fun isExpand():Boolean {
        // An unset value counts as collapsed.
        return expandLiveData.value ?: false
    }

}
