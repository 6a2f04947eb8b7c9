/*
 * Describes a mail service provider through protected fields, which each concrete subclass fills
 * in its constructor and which the getters read back. getInstance maps a numeric type to one
 * shared instance per key. It picks the subclass through ServiceProvider.getProviderFromType and
 * caches the result in a static map. domainNameList tests a domain string against the regex
 * constants and returns a provider string, or null.
 */
package com.android.email.esp;

import com.android.email.EmailLog;

import java.util.HashMap;

public abstract class AbstractProvider {

    private static String TAG = "AbstractProvider";

	/**
	 * Private and touched only inside the synchronized getInstance, so each key holds at most one
	 * provider instance.
	 */
	private static HashMap<Integer, AbstractProvider> mProviderHash = new HashMap<Integer, AbstractProvider>();

	/**
	 * Has no (?i) and no anchors, so String.matches accepts any string that contains one of the
	 * three words in lowercase anywhere, e.g. "mail.yahoo.com".
	 */
	public static String BIG3_DOMAIN_NAMES = ".*(aol|yahoo|hotmail).*";
	
	/**
	 * The (?i) makes the match case-insensitive, and the trailing .* lets text follow the domain,
	 * so "AIM.com" and "aol.com.x" both match; the input must start with the domain.
	 */
	public static String AOL_DOMAIN_NAMES = "(?i)^(aol.com|aim.com).*";
	
	/**
	 * Alternatives such as "(yahoo).co." accept country suffixes like "yahoo.co.uk", and
	 * "rocketmail" accepts any string that starts with that word.
	 */
	public static String YAHOO_DOMAIN_NAMES = 
		"(?i)^((yahoo).com|"
		+ "(yahoo).co.|"
		+ "(ymail).com|"
		+ "(ymail).co.|"
		+ "rocketmail|y7mail.com|kimo.com|ybb.net).*";
	
	public static String HOTMAIL_DOMAIN_NAMES = 
		"(?i)^((hotmail|live|windowslive).com|(hotmail|live).co.|msn.com|outlook.com).*";
	
	/**
	 * A subclass overwrites these in its constructor; any field it leaves alone keeps the default
	 * set here.
	 */
	protected String mDefaultAccountName = null;
	protected String mAccountProviderName = null;
	/**
	 * 255 equals the key getInstance uses when it caches ProviderDummy, which also sets 0xFF.
	 */
	protected int mProviderId = 255;
	protected String mProviderName = null;
	protected int mProviderStringResId = -1;
	protected int mNotificationIcon = -1;
	protected int mTitleButtonIcon = -1;
	protected int mProviderImage = -1;
	protected int mProviderCheckImage = -1;
    protected int mTabIcon = -1;
	/**
	 * Left null by ProviderExchange, ProviderOthers and ProviderDummy, so callers may receive
	 * null.
	 */
	protected String[] mDomainList = null;
	/**
	 * Every shown subclass sets this to null.
	 */
	protected String[] mServiceList = null;
    protected boolean mIsSnC = false;

	/**
	 * Get the default account name for this service provider
	 * 
	 * @return Returns the default account name for this service provider
	 */
	public String getDefaultAccountName() {
		return mDefaultAccountName;
	}

	/**
	 * @return Returns the account provider name.
	 */
	public String getAccountProviderName() {
		return mAccountProviderName;
	}

	/**
	 * Returns the provider Id.
	 * 
	 * @return Returns the provider Id.
	 */
	public int getProviderId() {
		return mProviderId;
	}
	
	/**
	 * Returns the provider name.
	 * 
	 * @return Returns the provider name.
	 */
	public String getProviderName() {
		return mProviderName;
	}

	/**
	 * Returns the notification icon for this provider
	 * 
	 * @return Returns the notification icon for this provider
	 */
	public int getNotificationIcon() {
		return mNotificationIcon;
	}

	/**
	 * Returns the provider icon for this provider
	 * 
	 * @return Returns the provider icon for this provider
	 */
	public int getProviderImage() {
		return mProviderImage;
	}
	
    /**
     * Synchronized so that two threads asking for the same uncached type cannot both miss the map
     * and build separate instances.
     */
    public static synchronized AbstractProvider getInstance(
            int type) {
        // A cached provider is returned as is; only a miss builds a new one.
        AbstractProvider provider = mProviderHash.get(type);
        if (provider != null) {
            EmailLog.d(TAG, "Found a vallid provider for the type - " + type);
        } else {
            // Each recognized ServiceProvider.Provider constant creates its subclass once, and
            // later calls with the same type return that object.
            switch (ServiceProvider.getProviderFromType(type)) {
                case ServiceProvider.Provider.ACTIVE_SYNC:
                    provider = new ProviderExchange();
                    break;
                case ServiceProvider.Provider.YAHOO:
                    provider = new ProviderYahoo();
                    break;
                case ServiceProvider.Provider.GMAIL:
                    provider = new ProviderGmail();
                    break;
                case ServiceProvider.Provider.VERIZON:
                    provider = new ProviderVerizon();
                    break;
                case ServiceProvider.Provider.AOL:
                    provider = new ProviderAol();
                    break;
                case ServiceProvider.Provider.OUTLOOK:
                    provider = new ProviderHotmail();
                    break;
                case ServiceProvider.Provider.OTHER:
                    provider = new ProviderOthers();
                    break;
                case ServiceProvider.Provider.AOL_MOBILE:
                    provider = new ProviderAim();
                    break;
                    
                // An unknown type gets a ProviderDummy stored under key 255, not under the
                // requested type, so the same type reaches this branch again on its next call.
                default:
                    EmailLog.e(TAG, "FATAL: INVALID Provider type");
                    provider = new ProviderDummy();
                    type = 255;
                    break;
            }
            mProviderHash.put(type, provider);
        }
        return provider;
    }
    
    public static String domainNameList(String accountLower) {
        if (accountLower.matches(AbstractProvider.AOL_DOMAIN_NAMES)) {
            // 5, 2 and 6 are the mProviderId values that ProviderAol, ProviderYahoo and
            // ProviderHotmail set. "aim.com" also lands here, although ProviderAim uses 8.
            return ServiceProvider
                    .getProviderString(5);
        } else if (accountLower
                .matches(AbstractProvider.YAHOO_DOMAIN_NAMES)) {
            return ServiceProvider
                    .getProviderString(2);
        } else if (accountLower
                .matches(AbstractProvider.HOTMAIL_DOMAIN_NAMES)) {
            return ServiceProvider
                    .getProviderString(6);
        }

        // Also reached for domains such as "gmail.com" or "verizon.net", which none of the three
        // patterns cover.
        return null;
    }

}
