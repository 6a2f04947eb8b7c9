/*
 * Base dialog fragment that gives subclasses activity-style helpers and a result channel built on
 * the parent FragmentManager's fragment-result API. onCreate sets up a main-thread Handler,
 * fetches the activity-scoped SharedViewModel, runs the subclass hook for bundle view models, and
 * then computes the action code; that last step must come after the SharedViewModel lookup because
 * initActionCode uses it. The action code comes from the ACTION_CODE_KEY argument and is stored in
 * the SharedViewModel against this fragment. setResult later uses it as the result key, so a
 * caller that called registerFragmentResult with the same code receives the bundle. thisActivity
 * is set in onAttach and cleared in onDetach, and the window, context and system-service helpers
 * depend on it.
 */
package com.norvavio.multiwindow.ui.login.dialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.ViewModel;

import com.norvavio.mail.appcompat.app.AppCompatActivity;
import com.norvavio.multiwindow.main.viewmode.BaseViewModelWithBundle;
import com.norvavio.multiwindow.main.viewmode.ShareData;
import com.norvavio.multiwindow.main.viewmode.SharedViewModel;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class BaseDialogFragment extends BaseNavigateDialogFragment {
    public static final String ACTION_CODE_KEY = "REQUEST_CODE_KEY";
    public static final String RESULT_CODE_KEY = "RESULT_CODE_KEY";
    protected int actionCode;
    protected SharedViewModel sharedViewModel;
    protected ShareData shareData = new ShareData();

    /**
     * The owner comes from requireActivity(), so fragments of the same activity share one
     * instance; it throws if the fragment is not attached.
     */
    public <T extends ViewModel> T getActivityViewModel(Class<T> modelClass) {
        return ViewModelUtils.getViewModel(requireActivity(), null, modelClass);
    }

    /**
     * Does the same lookup as above but with this fragment as the owner instead of the activity.
     */
    public <T extends ViewModel> T getFragmentViewModel(Class<T> modelClass) {
        return ViewModelUtils.getViewModel(this, null, modelClass);
    }

    public <T extends BaseViewModelWithBundle> T getFragmentViewModelWithOnCreate(Class<T> modelClass, Consumer<BaseViewModelWithBundle> run) {
        T viewModel = getFragmentViewModel(modelClass);
        // T already extends BaseViewModelWithBundle, so this check fails only for a null result,
        // and then run is skipped.
        if (viewModel instanceof BaseViewModelWithBundle) {
            run.accept(viewModel);
        }
        return viewModel;
    }

    public SharedViewModel getSharedViewModel() {
        return sharedViewModel;
    }

    protected Handler mMainHandler;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        thisActivity = (AppCompatActivity) (requireActivity());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMainHandler = new Handler(Looper.getMainLooper());
        sharedViewModel = getActivityViewModel(SharedViewModel.class);
        // Subclasses that override initBundleViewModel get BaseViewModelWithBundle::onCreate to
        // apply to their models; the default hook does nothing.
        initBundleViewModel(BaseViewModelWithBundle::onCreate);
        // Must follow the sharedViewModel assignment, because initActionCode dereferences it and
        // would throw a NullPointerException without it.
        actionCode = initActionCode();
    }

    protected void initBundleViewModel(Consumer<BaseViewModelWithBundle> run) {

    }

    /** The page's dialog: the dialog fragment's plain one, unless the page builds its own. */
    public Dialog createDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Routes through createDialog, which is where subclasses override the dialog.
        return createDialog(savedInstanceState);
    }


    /**
     * Merges every shared-data source into this.shareData, then reads the action code. With no
     * arguments the code is -1; if arguments exist without the key it is 0, Bundle.getInt's
     * default.
     */
    public int initActionCode() {
        Set<ShareData> set = getInSharedData();
        // If no subclass supplies a set, a one-element set holding the SharedViewModel's data for
        // this fragment is used instead.
        if (null == set) {
            set = new HashSet<>();
            set.add(sharedViewModel.getShareData(this));
        }
        for (ShareData shareData :
                set) {
            this.shareData.mergeData(shareData.getData());
        }
        int actionCode = -1;
        Bundle bundle = getArguments();
        if (null != bundle) {
            actionCode = bundle.getInt(ACTION_CODE_KEY);
        }
        // Stored against this fragment so that setResult can find it later; -1 is stored as well
        // when there are no arguments.
        sharedViewModel.setActionCode(this, actionCode);
        return actionCode;
    }

    /**
     * Override to supply the shared-data sources; returning null selects the SharedViewModel
     * fallback in initActionCode.
     */
    protected Set<ShareData> getInSharedData() {
        return null;
    }

    protected void registerFragmentResult(int actionCode, FragmentResultListener listener) {
        // The key is the decimal string of actionCode and the listener is bound to the view
        // lifecycle. So this may only be called while the view exists (getViewLifecycleOwner
        // throws otherwise), and it stops receiving once the view is destroyed.
        getParentFragmentManager().setFragmentResultListener(String.valueOf(actionCode), getViewLifecycleOwner(), listener);
    }

    public void setResult(int result) {
        // The cast selects the Bundle overload, since a bare null would match both the Bundle and
        // the Intent versions.
        setResult(result, (Bundle) null);
    }

    /**
     * The result key is this fragment's stored action code, e.g. 7 becomes "7", which matches
     * registerFragmentResult(7, ...) on the same parent manager. A bundle passed in is changed in
     * place because RESULT_CODE_KEY is added to it.
     */
    public void setResult(int result, Bundle bundle) {
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putInt(RESULT_CODE_KEY, result);
        getParentFragmentManager().setFragmentResult(String.valueOf(sharedViewModel.getActionCode(this)), bundle);
    }

    /**
     * Uses the Intent's extras as the result bundle. A null Intent, or one without extras, gives a
     * new bundle that holds only the result code.
     */
    public void setResult(int result, Intent data) {
        Bundle bundle = null;
        if (null != data) {
            bundle = data.getExtras();
        }
        if (null == bundle) {
            bundle = new Bundle();
        }
        bundle.putInt(RESULT_CODE_KEY, result);
        getParentFragmentManager().setFragmentResult(String.valueOf(sharedViewModel.getActionCode(this)), bundle);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, getWindow, getApplicationContext and getSystemService throw a
        // NullPointerException until the next attach.
        thisActivity = null;
    }

    protected Window getWindow() {
        return thisActivity.getWindow();
    }

    protected Context getApplicationContext() {
        return thisActivity.getApplicationContext();
    }

    protected <T extends View> T findViewById(int id) {
        // getView() is null before the view is created and after it is destroyed, so this throws
        // at those times.
        return getView().findViewById(id);
    }

    protected <T extends View> T findViewById(View view, int id) {
        return view.findViewById(id);
    }

    protected AppCompatActivity thisActivity;

    public final <T> T getSystemService(Class<T> serviceTEnum) {
        return thisActivity.getSystemService(serviceTEnum);
    }

    public Object getSystemService(String name) {
        return thisActivity.getSystemService(name);
    }

    /**
     * Returns this fragment's child manager, so fragments added through it are nested inside this
     * dialog.
     */
    public FragmentManager getSupportFragmentManager() {
        return getChildFragmentManager();
    }

    /**
     * Both this and finish call popBackStack, which navigates up through the NavController rather
     * than dismissing the dialog directly.
     */
    protected void onBackPressed() {
        popBackStack();
    }

    protected void finish() {
        popBackStack();
    }

    /**
     * These argument readers return null, or the given default, when the fragment has no
     * arguments.
     */
    protected java.io.Serializable getSerializableArg(String key) {
        Bundle bundle = getArguments();
        return bundle == null ? null : bundle.getSerializable(key);
    }

    protected String getStringArg(String key) {
        Bundle bundle = getArguments();
        return bundle == null ? null : bundle.getString(key);
    }

    /**
     * For example, getIntArg("n", 5) gives 5 both when there are no arguments and when the "n" key
     * is missing.
     */
    protected int getIntArg(String key, int defaultValue) {
        Bundle bundle = getArguments();
        return bundle == null ? defaultValue : bundle.getInt(key, defaultValue);
    }

    protected boolean getBooleanArg(String key, boolean defaultValue) {
        Bundle bundle = getArguments();
        return bundle == null ? defaultValue : bundle.getBoolean(key, defaultValue);
    }

    protected android.os.Parcelable getParcelableArg(String key) {
        Bundle bundle = getArguments();
        return bundle == null ? null : bundle.getParcelable(key);
    }
}
