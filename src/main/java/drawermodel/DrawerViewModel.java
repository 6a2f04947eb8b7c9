package drawermodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The home screen's drawer state, shared by its fragments: whether the side bar's drawer is open.
 * The one-panel layout's drawer listener sets it; the side bar reads it.
 */
public class DrawerViewModel extends ViewModel {
    private final MutableLiveData<Boolean> drawerOpen = new MutableLiveData<>(false);

    public LiveData<Boolean> getDrawerOpen() {
        return drawerOpen;
    }

    public void setDrawerOpen(boolean open) {
        drawerOpen.setValue(open);
    }
}
