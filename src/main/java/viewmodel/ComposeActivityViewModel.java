package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * The compose activity's shared state: the choice made in the compose dialog (the dialog's request id, 3 for
 * discard), set back to -1 once handed on.
 */
public class ComposeActivityViewModel extends androidx.lifecycle.ViewModel {
    private final MutableLiveData<Integer> dialogResult = new MutableLiveData<>(-1);

    public void setDialogResult(int result) {
        dialogResult.setValue(result);
    }

    public LiveData<Integer> getDialogResult() {
        return dialogResult;
    }
}
