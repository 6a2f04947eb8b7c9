/*
 * Carries one domain-setup lookup result: the domain, the provider found for it, a second fallback
 * provider and a flag that marks the domain as invalid.
 */
package com.norvavio.multiwindow.ui.login.controller;

import com.velberia.emailcommon.WpsProvider;

    public class GetDomainSetupData {
        String domain;
        WpsProvider provider;
        WpsProvider defaultProvider;
        boolean domainInvalid;
        /**
         * Stores all four values without checks, so either provider is null whenever the caller
         * passes null, and the flag is kept exactly as given.
         */
        public GetDomainSetupData(String domain, WpsProvider provider, WpsProvider defaultProvider, boolean domainInvalid) {
            this.domain = domain;
            this.provider = provider;
            this.defaultProvider = defaultProvider;
            this.domainInvalid = domainInvalid;
        }

        public String getDomain() {
            return domain;
        }

        public WpsProvider getProvider() {
            return provider;
        }

        public WpsProvider getDefaultProvider() {
            return defaultProvider;
        }

        public boolean getDomainInvalid() {
            return domainInvalid;
        }
    }
