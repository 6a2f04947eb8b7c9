package com.velberia.exchange.adapter;

import com.android.exchange.adapter.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses the answer to a Settings command that sent the device information: the command's status
 * and the device information's status, each 1 when the server took it (MS-ASCMD Settings).
 */
public class SettingsParser extends Parser {
    private static final int SETTINGS = 1157;
    private static final int STATUS = 1158;
    private static final int DEVICE_INFORMATION = 1174;

    private int mStatus = -1;
    private int mDeviceInformationStatus = 1;

    public SettingsParser(InputStream in) throws IOException {
        super(in);
    }

    @Override
    public boolean parse() throws IOException {
        if (nextTag(0) != SETTINGS) {
            throw new IOException();
        }
        while (nextTag(0) != END_DOCUMENT) {
            if (tag == STATUS) {
                mStatus = getValueInt();
            } else if (tag == DEVICE_INFORMATION) {
                while (nextTag(DEVICE_INFORMATION) != END) {
                    if (tag == STATUS) {
                        mDeviceInformationStatus = getValueInt();
                    } else {
                        skipTag();
                    }
                }
            } else {
                skipTag();
            }
        }
        return mStatus == 1 && mDeviceInformationStatus == 1;
    }
}
