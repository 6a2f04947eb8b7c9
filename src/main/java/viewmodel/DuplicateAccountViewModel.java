package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.velberia.emailcommon.utility.Utility;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;

/**
 * Whether an address may be set up: true when no account of this device has it (the WPS lookup by
 * address), checked off the main thread. Named under its truncated package as its callers import it.
 */
public class DuplicateAccountViewModel extends BaseViewModelWithBundle {

    public DuplicateAccountViewModel(@NonNull Application application, SavedStateHandle handle) {
        super(application, handle);
    }

    /** One value: true when the address of this account type is still free. */
    public LiveData<Boolean> check(int accountType, String email) {
        MutableLiveData<Boolean> available = new MutableLiveData<>();
        getThreadPool().execute(() ->
                available.postValue(Utility.findExistingAccount(getContext(), email, accountType) == null));
        return available;
    }
}
