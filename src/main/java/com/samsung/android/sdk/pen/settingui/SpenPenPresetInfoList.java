/*
 * Loads pen plugin information and stored pen presets, then wraps the presets in a list adapter
 * that can build previews. The constructor fills static fields, so each new instance replaces the
 * plugin manager, preferences manager, preset list and adapter that all instances and the static
 * getter share. The static getPenPresetInfoList reads the adapter's list, so an instance must have
 * been constructed before it is called.
 */
package com.samsung.android.sdk.pen.settingui;

import android.content.Context;
import android.util.Log;

import com.samsung.android.sdk.pen.plugin.framework.SpenPluginManager;

import java.util.ArrayList;
import java.util.List;

public class SpenPenPresetInfoList {

    private static final String TAG = "SpenPenPresetInfoList";
    /**
     * This cap is passed to the preferences manager each time preset data is loaded, both in the
     * constructor and in getPresetInfoList.
     */
    private static final int mMaximumPresetNumber = 9;
    protected ArrayList<SpenPenPluginInfo> mPenPluginInfoList;
    protected static SpenPenPluginManager mPenPluginManager;
    private final SpenPluginManager mPluginManager;
    protected static SpenSharedPreferencesManager mPenSharedPreferencesManager;
    protected static List<SpenPenPresetInfo> mPresetInfoList;
    protected static SpenPenPresetListAdapter mPresetListAdapter;
    /**
     * This fixed scale of 1.0 goes to both the preferences manager and the adapter, so the two
     * receive the same factor.
     */
    private static final float mScale = 1.0f;

    public SpenPenPresetInfoList(Context context, String customImagePath) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        else {
            Log.d(TAG, "-Init SpenPenPresetInfoList -");
            mPluginManager = SpenPluginManager.getInstance(context);
            if (mPluginManager != null)
                initPenPlugin(context);
            mPenPluginManager = new SpenPenPluginManager(mPluginManager);
            mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
            mPenSharedPreferencesManager = new SpenSharedPreferencesManager(context, mPenPluginInfoList, mScale);
            mPresetInfoList = mPenSharedPreferencesManager.getPresetData(mMaximumPresetNumber);
            // A null result from the preferences manager becomes an empty list, so the adapter is
            // never built around null.
            if (mPresetInfoList == null) {
                mPresetInfoList = new ArrayList<SpenPenPresetInfo>();
            }
            mPresetListAdapter = new SpenPenPresetListAdapter(context, 0, mPresetInfoList, customImagePath, mPenPluginInfoList, mScale);
            mPresetListAdapter.setPenPlugin(mPenPluginManager);
        }

    }

    private void initPenPlugin(Context context) {
        mPenPluginManager = new SpenPenPluginManager(mPluginManager);
        mPenPluginInfoList = mPenPluginManager.getPenPluginInfoList();
    }

    protected void getPresetInfoList() {
        // Only the static list field is replaced; the adapter keeps the list reference it was
        // given in the constructor, so it does not see this reload.
        mPresetInfoList = mPenSharedPreferencesManager.getPresetData(mMaximumPresetNumber);
    }

    /**
     * Returns a new list holding the adapter's own preset objects, marking each one as previewed
     * on the way. If the adapter's list is null, it logs an error and returns an empty list.
     */
    public static List<SpenPenPresetInfo> getPenPresetInfoList() {
        Log.d(TAG, "SpenPenPresetInfoList - getPenPresetList-");
        ArrayList<SpenPenPresetInfo> arrayList = new ArrayList<SpenPenPresetInfo>();
        if(mPresetListAdapter.mList != null){
            for (int Index = 0; Index < mPresetListAdapter.mList.size(); Index++) {
                SpenPenPresetInfo presetInfoItem = mPresetListAdapter.mList.get(Index);
                // Build the preview once for presets not yet flagged
                if (!presetInfoItem.getFlag()) {
                    mPresetListAdapter.presetPreview(presetInfoItem);
                    presetInfoItem.setFlag(true);
                }
                arrayList.add(presetInfoItem);
            }
        }else{
            Log.e(TAG,"mPresetListAdapter.mList is null");
        }

        return arrayList;
    }

    protected SpenPenPresetListAdapter getPresetListAdapter() {
        return mPresetListAdapter;
    }

}
