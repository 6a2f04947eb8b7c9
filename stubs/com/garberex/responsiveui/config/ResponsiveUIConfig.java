// Stand-in for COUI's responsive-UI ResponsiveUIConfig (vendor UI library, served by no registry): per-activity live
// window configuration and grid column count (4 columns small, 8 medium, 12 large), updated on configuration changes.
package com.garberex.responsiveui.config;

import android.content.Context;
import android.content.res.Configuration;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class ResponsiveUIConfig {
    private final MutableLiveData<UIConfig> uiConfig = new MutableLiveData<>();
    private final MutableLiveData<Integer> uiColumnsCount = new MutableLiveData<>();

    private ResponsiveUIConfig(Context context) {
        onActivityConfigChanged(context.getResources().getConfiguration());
    }

    public static ResponsiveUIConfig newInstance(Context context) {
        return new ResponsiveUIConfig(context);
    }

    public LiveData<UIConfig> getUiConfig() {
        return uiConfig;
    }

    public LiveData<Integer> getUiColumnsCount() {
        return uiColumnsCount;
    }

    public void onActivityConfigChanged(Configuration configuration) {
        UIConfig.WindowType type = UIConfig.windowTypeOf(configuration.screenWidthDp);
        UIConfig config = new UIConfig(UIConfig.Status.UNKNOWN,
                new UIScreenSize(configuration.screenWidthDp, configuration.screenHeightDp),
                configuration.orientation, type);
        if (!config.equals(uiConfig.getValue())) {
            uiConfig.setValue(config);
        }
        int columns = type == UIConfig.WindowType.SMALL ? 4 : type == UIConfig.WindowType.MEDIUM ? 8 : 12;
        Integer old = uiColumnsCount.getValue();
        if (old == null || old != columns) {
            uiColumnsCount.setValue(columns);
        }
    }
}
