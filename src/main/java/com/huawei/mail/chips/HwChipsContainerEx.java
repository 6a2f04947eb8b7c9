package com.huawei.mail.chips;

import android.widget.TextView;

import com.huawei.emailcommon.utility.ChipsInterface;

import java.util.List;

/**
 * The S/MIME and address-list (GAL) hooks of the chips rows, one for the application. The GAL callback a compose
 * screen sets is told of each committed address and asked to update its encryption state; the S/MIME certificate
 * marks of the chips are this build's hook default: none (the program resolves no recipient certificates).
 */
public class HwChipsContainerEx {
    private static final HwChipsContainerEx INSTANCE = new HwChipsContainerEx();

    private ChipsContainer.GalCallback mGalCallback;

    public static HwChipsContainerEx getInstance() {
        return INSTANCE;
    }

    public void setGalCallBack(ChipsContainer.GalCallback callBack) {
        mGalCallback = callBack;
    }

    public ChipsContainer.GalCallback getGalCallBack() {
        return mGalCallback;
    }

    /** A recipient was committed: the callback looks it up. */
    public void commitOneEntry(String destination) {
        if (mGalCallback != null) {
            mGalCallback.commitOneEntry(destination);
        }
    }

    /** The recipients changed: the callback updates its encryption state. */
    public void updateEncUi() {
        if (mGalCallback != null) {
            mGalCallback.updateEncUi();
        }
    }

    /** Clears the recipients' certificate marks: none are set here. */
    public <E extends ChipsInterface> void clearAddressSmime(List<E> list, ChipsEditText chipsEditText) {
    }

    /** Colours the summary by the recipients' certificates: none are known here, the colour stays. */
    public void setChipColor(TextView chipsFirst, boolean hasSetColor) {
    }
}
