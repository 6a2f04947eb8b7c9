/*
 * A subclass supplies signature strings through getSignatures2, and SignatureUpdaterForR returns
 * them from its platform getSignatures override; SignatureUpdaterForQ adds no members.
 */
package com.heytap.addon.util;

import com.color.util.ColorSignatureUpdater;

import java.util.List;

public abstract class OplusSignatureUpdater {

    protected abstract List<String> getSignatures2();

    public static class SignatureUpdaterForQ extends ColorSignatureUpdater {

    }

    public static class SignatureUpdaterForR extends com.oplus.util.OplusSignatureUpdater {

        private OplusSignatureUpdater updater;

        @Override
        protected List<String> getSignatures() {
            // While no updater is attached, the platform updater gets null.
            if (updater != null)
                return updater.getSignatures2();
            return null;
        }

    }

}
