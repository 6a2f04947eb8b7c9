package com.android.email.activity.setup;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Xml;

import com.amazon.pim.logging.Logging;
import com.android.email.Preferences;
import com.android.email.R;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Work with the XML provider settings file.
 */
public class ProviderFinder {
    private static final String URI = "uri";
    private static final String INCOMING_TAG = "incoming";

    static List<AccountSettingsUtils.Provider> getProviderListForDomain(Context context, String domain) {
        Preferences preferences = Preferences.getPreferences(context);
        List<AccountSettingsUtils.Provider> providerList;
        boolean enableLocalProviders = preferences.getEnableLocalProviders();

        if (!enableLocalProviders) {
            // Refresh the XML providers file from the server in the background
            ProviderSettingsDownloader.getInstance().downloadProviderFile(context.getApplicationContext());
            providerList = findProvidersForDomain(context, domain, ProviderSettingsDownloader.DEFAULT_PROVIDER_FILENAME);
        } else {
            providerList = new ArrayList<AccountSettingsUtils.Provider>();
        }
        // Fall back to the bundled provider list.
        if (providerList.isEmpty()) {
            providerList.addAll(findProvidersForDomain(context, domain, R.xml.providers_product));
        }
        return providerList;
    }


    /**
     * Search through an XML resource, looking for the providers for the given domain.
     *
     * @param context the context to use
     * @param domain the domain we're looking for
     * @param resource The file to load from
     * @return The matching providers, or null if the resource could not be read.
     */
    static List<AccountSettingsUtils.Provider> findProvidersForDomain(Context context, String domain, int resource) {
        List<AccountSettingsUtils.Provider> providerList = null;

        XmlResourceParser xml = null;
        try {
            xml = context.getResources().getXml(resource);
            providerList = findProvidersForDomain(context, domain, xml);
        } catch (Exception e) {
            Logging.exception("Email", e, "Error while trying to load provider settings from resources.");
        } finally {
            if (xml != null) {
                xml.close();
            }
        }

        return providerList;
    }

    /**
     * Search through a providers file on disk, looking for the providers for the given domain.
     *
     * @param context the context to use
     * @param domain the domain we're looking for
     * @param filename the name of the file to load from
     * @return The matching providers, or an empty list if none were found or the file could not be read.
     */
    static List<AccountSettingsUtils.Provider> findProvidersForDomain(Context context, String domain, String filename) {
        List<AccountSettingsUtils.Provider> providerList = null;

        InputStream stream = null;

        // Best effort is made to synchronize with the ProviderSettingsDownloader using a ReentrantLock
        Lock providerFileLock = ProviderSettingsDownloader.getInstance().getProviderFileLock();
        try {
            providerFileLock.lock();
            stream = new BufferedInputStream(context.openFileInput(filename));
            XmlPullParser xml = Xml.newPullParser();
            xml.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xml.setInput(stream, null);
            providerList = findProvidersForDomain(context, domain, xml);
        } catch (Exception e) {
            Logging.exception("Email", e, "Error while trying to load provider settings from disk.");
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    Logging.exception("Email", e,
                            "Error closing providers file while trying to load provider settings.");
                }
            }
            providerFileLock.unlock();
        }

        // Return an empty list if the file could not be read
        if (providerList == null) {
            providerList = new ArrayList<AccountSettingsUtils.Provider>();
        }

        return providerList;
    }

    /**
     * Searches an XML file for the providers that match the domain name.  Returns an empty list if
     * no match, or null if there is no parser.
     */
    private static List<AccountSettingsUtils.Provider> findProvidersForDomain(Context context, String domain,
            XmlPullParser xml) throws XmlPullParserException, IOException {

        List<AccountSettingsUtils.Provider> providers = null;
        if (xml == null) {
            return providers;
        }

        providers = new ArrayList<AccountSettingsUtils.Provider>();
        int xmlEventType;
        AccountSettingsUtils.Provider provider = null;
        try {
            while ((xmlEventType = xml.next()) != XmlResourceParser.END_DOCUMENT) {
                if (xmlEventType == XmlResourceParser.START_TAG
                        && "provider".equals(xml.getName())) {
                    String providerDomainExpression = getXmlAttribute(context, xml, "domain");
                    try {
                        if (matchProvider(domain, providerDomainExpression)) {
                            provider = new AccountSettingsUtils.Provider();
                            provider.domain = domain.toLowerCase();
                            provider.id = getXmlAttribute(context, xml, "id");
                            provider.label = getXmlAttribute(context, xml, "label");
                            provider.note = getXmlAttribute(context, xml, "note");
                        }
                    } catch (IllegalArgumentException e) {
                        // Report the bad domain expression and keep parsing
                        Logging.warn("Email", new String[] {
                                "providers line: " + xml.getLineNumber() + "; Domain contains multiple globals"});
                    }
                } else if (xmlEventType == XmlResourceParser.START_TAG
                        && INCOMING_TAG.equals(xml.getName())
                        && provider != null) {
                    provider.incomingUriTemplate = getXmlAttribute(context, xml, URI);
                    provider.incomingUsernameTemplate =
                            getXmlAttribute(context, xml, "username");
                } else if (xmlEventType == XmlResourceParser.START_TAG
                        && "outgoing".equals(xml.getName())
                        && provider != null) {
                    provider.outgoingUriTemplate = getXmlAttribute(context, xml, URI);
                    provider.outgoingUsernameTemplate =
                            getXmlAttribute(context, xml, "username");
                } else if (xmlEventType == XmlResourceParser.END_TAG
                        && "provider".equals(xml.getName())
                        && provider != null) {
                    providers.add(provider);
                    // More than one account setting can be returned, finish processing
                    provider = null;
                }
            }
        } catch (Exception e) {
            Logging.exception("Email", e, "Error while trying to load provider settings.");
        }
        return providers;
    }

    /**
     * Checks to see that two domains match, where the templateDomain may have a
     * wildcard section denoted by a single asterisk in each domain section. An asterisk matches any
     * series of characters in that section. A question mark matches a single character in that
     * position. A match must match all components of the url, so a match for xyz.* on abc.xyz.com
     * would fail since the last section would be compared
     *
     * @param domain The domain to compare
     * @param templateDomain The domain expression to match against
     * @return Whether or not the two match, given the above stated affordances.
     */
    @VisibleForTesting
    static boolean matchProvider(String domain, String templateDomain) {
        boolean result = false;
        String[] domainParts = domain.split("\\.");
        String[] globalParts = templateDomain.split("\\.");
        if (domainParts.length == globalParts.length) {
            int x = 0;
            for (; x < domainParts.length; x++) {
                String domainPart = domainParts[x].toLowerCase();
                String globalPart = globalParts[x].toLowerCase();
                if (globalPart.equals("*")) {
                    continue;
                }
                if (!matchWithWildcards(domainPart, globalPart)) {
                    break;
                }
            }
            if (x == domainParts.length) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Match a string against a pattern. Pattern character ? matches any single character.
     *
     * @param toBeMatched String to be matched
     * @param wildCard Pattern to match against, using ? for any single character match.
     *
     * @return true if there is a match, false otherwise
     */
    static boolean matchWithWildcards(String toBeMatched, String wildCard) {
        boolean result = false;
        int numChars = wildCard.length();
        if (toBeMatched.length() == numChars) {
            int x = 0;
            for (; x < numChars; x++) {
                char match = toBeMatched.charAt(x);
                char globalPart = wildCard.charAt(x);
                if (match != globalPart && globalPart != '?') {
                    break;
                }
            }
            if (x == numChars) {
                result = true;
            }
        }
        return result;
    }

    static String getXmlAttribute(Context context, XmlPullParser xml, String name) {
        int resId = 0;

        if (xml instanceof XmlResourceParser) {
            resId = ((XmlResourceParser) xml).getAttributeResourceValue(null, name, 0);
        }
        if (resId == 0) {
            return xml.getAttributeValue(null, name);
        } else {
            return context.getString(resId);
        }
    }

    /**
     * Static method to find the information for a given domain.
     *
     * @param domain The domain to look up.
     * @return A structure with host names and other details, or null if no domain match found.
     */
    public static AccountSettingsUtils.Provider findProviderForDomain(Context context, String domain) {
        List<AccountSettingsUtils.Provider> providerList = getProviderListForDomain(context, domain);
        return providerList.isEmpty() ? null : providerList.get(0);
    }

    /**
     * Given an incoming address like mail.example.com, returns the associated service type
     * (e.g. imap, pop3). Returns null if no matching provider definition is found.
     */
    static String findServiceTypeForIncomingAddress(Context context, String incomingAddress) {
        // Only the bundled product list is searched.
        return findServiceTypeForIncomingAddress(context, incomingAddress,
                R.xml.providers_product);
    }

    private static String findServiceTypeForIncomingAddress(Context context,
            String incomingAddress, int resource) {
        XmlResourceParser xml = null;
        try {
            xml = context.getResources().getXml(resource);
            int xmlEventType;
            while ((xmlEventType = xml.next()) != XmlResourceParser.END_DOCUMENT) {
                if (xmlEventType == XmlResourceParser.START_TAG
                        && INCOMING_TAG.equals(xml.getName())) {
                    String uriTemplate = getXmlAttribute(context, xml, URI);
                    // The template looks like scheme+flags://address (e.g. smtp+ssl+://abc@example.com);
                    // the service type is the part of the scheme before the first '+'.
                    String[] splitUri = uriTemplate.trim().split("://");
                    boolean matchFound = TextUtils.equals(splitUri[1], incomingAddress);
                    if (matchFound) {
                        int secondIndex = splitUri[0].indexOf('+');
                        return secondIndex == -1 ? splitUri[0] : splitUri[0].substring(0, secondIndex);
                    }
                }
            }
        } catch (Exception e) {
            Logging.exception("Email", e, "Error while trying to load provider settings.");
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        return null;
    }

}
