package com.android.email.service.exchange;

import com.android.email.service.exchange.adapter.ProvisionParser;
import com.android.exchange.EasResponse;
import com.android.exchange.adapter.Serializer;

import java.io.IOException;

/**
 * Written from its caller (the engine's account check, ValidationService): provisioning over the program's
 * transport. The server's policy is asked for (Provision with the WBXML policy type), then acknowledged with the
 * temporary key it came with; the answer to the acknowledgment carries the account's final policy key.
 */
public class Provisioning {
    private static final String POLICY_TYPE = "MS-EAS-Provisioning-WBXML";

    private Provisioning() {
    }

    /**
     * The policy and its final key, or null when the server refuses or the exchange fails. With acknowledge false
     * only the policy is asked for (its key stays the temporary one).
     */
    public static ProvisionParser tryProvision(EasSyncThread svc, boolean acknowledge) throws IOException {
        ProvisionParser pp = send(svc, null);
        if (pp == null || pp.getSecuritySyncKey() == null || !acknowledge) {
            return pp;
        }
        ProvisionParser ack = send(svc, pp.getSecuritySyncKey());
        if (ack == null || ack.getSecuritySyncKey() == null) {
            return null;
        }
        // The policy came with the first answer; the acknowledgment's answer has the key to use from now on
        pp.setSecuritySyncKey(ack.getSecuritySyncKey());
        return pp;
    }

    private static ProvisionParser send(EasSyncThread svc, String tempKey) throws IOException {
        Serializer s = new Serializer();
        s.start(ProvisionParser.PROVISION).start(ProvisionParser.POLICIES).start(ProvisionParser.POLICY);
        s.data(ProvisionParser.POLICY_TYPE, POLICY_TYPE);
        if (tempKey != null) {
            s.data(ProvisionParser.POLICY_KEY, tempKey);
            s.data(ProvisionParser.STATUS, "1");
        }
        s.end().end().end().done();
        EasResponse resp = svc.sendHttpClientPost("Provision", s.toByteArray(), false);
        try {
            if (resp.getStatus() != 200 || resp.isEmpty()) {
                return null;
            }
            ProvisionParser pp = new ProvisionParser(resp.getInputStream());
            return pp.parse() ? pp : null;
        } finally {
            resp.close();
        }
    }
}
