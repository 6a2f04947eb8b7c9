// Stand-in for Meizu's privacy-policy SDK's tools (com.meizu.flyme.policy.sdk, a Kotlin class served by no
// registry): the language tag the SDK asks for policies in, from the device's locale.
package com.meizu.flyme.policy.sdk.util;

import java.util.Locale;

public class PolicySdkToolsUtils {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public String getLanguage() {
            return Locale.getDefault().toLanguageTag();
        }
    }
}
