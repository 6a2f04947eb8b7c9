/*
 * Hosts four pen SDK setting panels (pen, remover, text and selection) as stacked children of one
 * FrameLayout, all built at construction against the same canvas layout. Integer codes pick a
 * panel: 1 pen, 2 remover, 3 text, 4 none and 5 selection. setViewMode shows at most one panel,
 * hides the rest and forwards the mode only to the panel it shows. setCanvasView hands every panel
 * the same drawing surface, and close passes close on to each panel.
 */
package com.android.email.spen;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingRemoverLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingSelectionLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingTextLayout;

import java.util.HashMap;

public class SettingView extends FrameLayout {
    private SpenSettingPenLayout mPenSettingView;
    private SpenSettingRemoverLayout mRemoverSettingView;
    private SpenSettingTextLayout mTextSettingView;
    private SpenSettingSelectionLayout mSelectionSettingView;

    public SettingView(Context context, RelativeLayout canvasLayout) {
        super(context);
        // Every panel receives the same empty image path, and the text panel receives an empty
        // font map, both from the helpers below.
        String customImagePath = createImagePath();
        HashMap<String, String> custFontName = createFontName();
        initSettingView(context, canvasLayout, customImagePath, custFontName);
    }

    private static HashMap<String, String> createFontName() {
        HashMap<String, String> custFontName = new HashMap<String, String>();
        return custFontName;
    }

    private static String createImagePath() {

        String custImagePath = new String();
        return custImagePath;
    }

    private void initSettingView(Context context, RelativeLayout canvasLayout,
            final String customImagePath, final HashMap<String, String> custFontName) {
        // All four panels are created here, so once the constructor returns the getters and mode
        // methods can use the fields without null checks.
        mPenSettingView = new SpenSettingPenLayout(context, customImagePath, canvasLayout);

        mRemoverSettingView = new SpenSettingRemoverLayout(context, customImagePath, canvasLayout);

        mTextSettingView = new SpenSettingTextLayout(context, customImagePath, custFontName,
                canvasLayout);

        mSelectionSettingView = new SpenSettingSelectionLayout(context, customImagePath, canvasLayout);

        // FrameLayout draws later children on top, so if several panels were visible at once the
        // selection panel would cover the others.
        addView(mPenSettingView);
        addView(mRemoverSettingView);
        addView(mTextSettingView);
        addView(mSelectionSettingView);
    }

    // 1: pen, 2: remover, 3: text, 5: selection
    public boolean isSettingViewVisible(int nWhichSettingView) {
        boolean isVisible = false;
        switch (nWhichSettingView) {
            case 1:
                isVisible = mPenSettingView.isShown();
                break;
            case 2:
                isVisible = mRemoverSettingView.isShown();
                break;
            case 3:
                isVisible = mTextSettingView.isShown();
                break;
            case 5:
                isVisible = mSelectionSettingView.isShown();
                break;
        }
        return isVisible;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Passes one surface to all four panels, whether or not they are visible.
     */
    public void setCanvasView(SpenSurfaceView mCanvasView) {
        mPenSettingView.setCanvasView(mCanvasView);
        mTextSettingView.setCanvasView(mCanvasView);
        mRemoverSettingView.setCanvasView(mCanvasView);
        mSelectionSettingView.setCanvasView(mCanvasView);
    }

    // 1: pen, 2: remover, 3: text, 4: close all, 5: selection
    public void setViewMode(int type, int viewMode) {
        switch (type) {
            case 1:
                mRemoverSettingView.setVisibility(View.GONE);
                mTextSettingView.setVisibility(View.GONE);
                mPenSettingView.setVisibility(View.VISIBLE);
                mSelectionSettingView.setVisibility(View.GONE);
                mPenSettingView.setViewMode(viewMode);
                break;
            case 2:
                mRemoverSettingView.setVisibility(View.VISIBLE);
                mTextSettingView.setVisibility(View.GONE);
                mPenSettingView.setVisibility(View.GONE);
                mSelectionSettingView.setVisibility(View.GONE);
                mRemoverSettingView.setViewMode(viewMode);
                break;
            case 3:
                mRemoverSettingView.setVisibility(View.GONE);
                mTextSettingView.setVisibility(View.VISIBLE);
                mPenSettingView.setVisibility(View.GONE);
                mSelectionSettingView.setVisibility(View.GONE);
                mTextSettingView.setViewMode(viewMode);
                break;
            case 4:
                mRemoverSettingView.setVisibility(View.GONE);
                mTextSettingView.setVisibility(View.GONE);
                mPenSettingView.setVisibility(View.GONE);
                mSelectionSettingView.setVisibility(View.GONE);
                break;
            case 5:
                mRemoverSettingView.setVisibility(View.GONE);
                mTextSettingView.setVisibility(View.GONE);
                mPenSettingView.setVisibility(View.GONE);
                mSelectionSettingView.setVisibility(View.VISIBLE);
                mSelectionSettingView.setViewMode(viewMode);
                break;
        }
    }

    /**
     * Changes only visibility, the same as type 4 in setViewMode; unlike close, it calls no method
     * on the panels themselves.
     */
    public void closeSettingView() {
        mRemoverSettingView.setVisibility(View.GONE);
        mTextSettingView.setVisibility(View.GONE);
        mPenSettingView.setVisibility(View.GONE);
        mSelectionSettingView.setVisibility(View.GONE);
    }

    public void setPenInfo(SpenSettingPenInfo settingInfo) {
        mPenSettingView.setInfo(settingInfo);
    }

    public SpenSettingPenInfo getPenInfo() {
        return mPenSettingView.getInfo();
    }

    public void setRemoverInfo(SpenSettingRemoverInfo settingInfo) {
        mRemoverSettingView.setInfo(settingInfo);
    }

    /**
     * Returns the layout objects themselves, so callers can change panel state directly, outside
     * this class.
     */
    public SpenSettingPenLayout getPenSettingLayout() {
        return mPenSettingView;
    }

    public SpenSettingRemoverLayout getRemoverSettingLayout() {
        return mRemoverSettingView;
    }

    public void setRemoverListener(SpenSettingRemoverLayout.EventListener listener) {
        mRemoverSettingView.setRemoverListener(listener);
    }

    /**
     * Calls close on each non-null panel without changing visibility, which closeSettingView
     * handles separately.
     */
    public void close() {
        if (mPenSettingView != null) {
            mPenSettingView.close();
        }
        if (mRemoverSettingView != null) {
            mRemoverSettingView.close();
        }
        if (mTextSettingView != null) {
            mTextSettingView.close();
        }
        if (mSelectionSettingView != null) {
            mSelectionSettingView.close();
        }
    }
}
