package com.android.email.adapter;

import com.android.email.EasSyncService;
import com.android.exchange.adapter.Parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parser for the EAS Settings command response.  We just grab the status values from the
 * settings and DeviceInformation/Set elements.
 */
public class SettingsParser extends Parser {
    private final EasSyncService service;

    public SettingsParser(InputStream in, EasSyncService _service) throws IOException {
        super(in);
        this.service = _service;
    }

    /**
     * Return true if the last settings status read is 1, false otherwise.
     */
    public boolean parseSettings() throws IOException {
        // 1157: Settings
        if (nextTag(0) != 1157) {
            // A response that does not open with the Settings tag is rejected outright.
            throw new IOException();
        }

        // Holds only the last Status seen; stays false when no Status element appears.
        boolean res = false;
        // 3: end of the enclosing element
        while (nextTag(0) != 3) {
            if (tag == 1158) { // Status
                int status = getValueInt();
                service.userLog("Settings status = ", status);
                // Any status other than 1 resets the result, so a later failure overrides an
                // earlier success.
                if (status == 1) {
                    res = true;
                } else {
                    res = false;
                }
            } else if (tag == 1174) { // DeviceInformation
                parseSettingsBlock();
            } else {
                skipTag();
            }
        }
        return res;
    }

    @Override
    public boolean parse() throws IOException {
        return parseSettings();
    }

    public void parseSettingsBlock() throws IOException {
        // Reads children until the end tag of this DeviceInformation block; unknown children are
        // skipped.
        while (nextTag(1174) != 3) {
            if (tag == 1160) { // Set
                parseSetElement();
            } else {
                skipTag();
            }
        }
    }

    public void parseSetElement() throws IOException {
        while (nextTag(1160) != 3) {
            if (tag == 1158) { // Status
                // Set status is only logged and never changes what parseSettings returns.
                service.userLog("Set status = ", getValueInt());
            } else {
                skipTag();
            }
        }
    }

}
