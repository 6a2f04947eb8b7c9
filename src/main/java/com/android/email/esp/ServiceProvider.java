package com.android.email.esp;

import android.content.Context;

import com.android.email.EmailLog;
import com.android.email.R;
import com.android.email.mail.Store;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;

/**
 * Maps account types to their provider and transport, and to the matching provider strings and icons.
 */
public class ServiceProvider
{
    private static String TAG = "ServiceProvider";

    /* Display names of the transports, indexed by transport value */
    public static final String[] strTransport = {
        "INVALID",
        "EAS",
        "POP",
        "IMAP",
        "OZ",
        "SNC",
        "SEVEN"
    };

    private static String[][] emailPwdMap = {
        {"aaa", "bbb"},
        {"aaa", "bbb"},
        {"aaa", "bbb"},
        {"aaa", "bbb"}
    };

    /* These constants define the support provider protocols build in the UI */
    public static final class Provider
    {
        public static final int ACTIVE_SYNC = 1;
        public static final int YAHOO = 2;
        public static final int GMAIL = 3;
        public static final int VERIZON = 4;
        public static final int AOL = 5;
        public static final int OUTLOOK = 6;
        public static final int OTHER = 7;
        public static final int AOL_MOBILE = 8;
        public static final int SNC = 9;
    }

    /* These constants define the transports supported. */
    public static final class Transport
    {
        public static final int IMAP = 3;
        public static final int POP = 2;
        public static final int ACTIVE_SYNC = 1; //Is also refered to as EAS.
        public static final int SNC = 5;
        public static final int SEVEN_ORANGE = 6;
    }

    /* The supported EAS protocol versions */
    public static final class EasProtocolVersion
    {
        public static final int EAS_2_5 = 1;
        public static final int EAS_12_0 = 2;
        public static final int EAS_12_1 = 3;
        public static final int EAS_14_0 = 4;
        public static final int EAS_14_1 = 5;
    }

    /**
     * Returns the display name of the transport encoded in the type, or "INVALID"
     *
     * @param providerTransport
     * @return
     */
    public static String getTransportStringFromType(int providerTransport) {
        int index = ServiceProvider.getTransportFromType(providerTransport);
        if (index >= 1 && index < strTransport.length)
            return ServiceProvider.strTransport[index];
        else
            return ServiceProvider.strTransport[0];
    }


    /**
     * Function to get the transport from the protocol
     *
     * @param protocol as defined in the constants in this file
     * @return
     */
    public static int getTransportFromType(int protocol) {
        return ((protocol >> 8) & 0xFF);
    }


    /**
     * Function to get the provider protocol from a provider defined type
     *
     * @param type
     * @return
     */
    public static int getProviderFromType(int type) {
        return (type & 0xFF);
    }


    /**
     * Create a type from the provider and transport
     * @param transport
     * @param provider
     * @return
     */
    public static int makeType(int transport, int provider) {
        int transportInt = ((transport & 0xFF) << 8);
        int providerInt = (provider & 0xFF);
        return transportInt | providerInt;
    }


    // Getters for name and provider View string

    public static String getDefaultAccountName(int accountType) {
        return AbstractProvider.getInstance(accountType).getDefaultAccountName();
    }


    public static String getAccountProviderName(int accountType) {
        return AbstractProvider.getInstance(accountType).getAccountProviderName();
    }


    public static int getProviderId(int accountType) {
        return AbstractProvider.getInstance(accountType).getProviderId();
    }


   public static String getProviderString(int accountType) {
       return AbstractProvider.getInstance(accountType).getProviderName();
   }


    public static int getNotificationIconResourceId(int accountType) {
        return AbstractProvider.getInstance(accountType).getNotificationIcon();
    }


    /*
     * SNC related methods
     */

    /**
     * Get the provider matching the domain found in the server address
     *
     * @param serverAddress
     * @return
     */
    public static int getProviderFromAddress(String serverAddress) {
        EmailLog.d(TAG, "getProviderFromAddress | emailAddress: " + serverAddress);
        if (serverAddress.contains("yahoo."))
            return Provider.YAHOO;
        else if (serverAddress.contains("gmail.") || serverAddress.contains("google."))
            return Provider.GMAIL;
        else if (serverAddress.contains("hotmail.") ||
                serverAddress.contains("msn.") ||
                serverAddress.contains("live.") ||
                serverAddress.contains("outlook."))
            return Provider.OUTLOOK;
        else if (serverAddress.contains("aol.") || serverAddress.contains("aim."))
            return Provider.AOL;
        else if (serverAddress.contains("verizon."))
            return Provider.VERIZON;
        else
            return Provider.OTHER;

    }



    /**
     * Return a String matching the provider or exchange
     *
     * @param type
     * @return
     */
    public static String getProviderStringFromType(int type) {

        return AbstractProvider.getInstance(type).getProviderName();

    }


    /**
     * Gets the resource ID pointing to the provider icon.
     *
     * @param type
     * @return
     */
    public static int getProviderImageResourceId(int type) {

        return AbstractProvider.getInstance(type).getProviderImage();

    }

    /**
     * Return a resource ID (icon) matching the provider String
     * @param provider The provider String
     * @return  The matching ID or a default icon
     */
    public static int getProviderImageFromSnc(String provider) {
        int id = R.drawable.sync_icon_others;

        if (provider != null) {
            if (provider.contains("Google")) {
                id = R.drawable.sync_icon_gmail;
            } else if (provider.contains("AOL")) {
                id = R.drawable.sync_icon_aol;
            } else if (provider.contains("Yahoo")) {
                id = R.drawable.sync_icon_yahoomail;
            } else if (provider.contains("MSN")) {
                id = R.drawable.sync_icon_outlook;
            } else if (provider.contains("Microsoft ActiveSync")) {
                id = R.drawable.sync_icon_corporate;
            } else if (provider.contains("Others")) {
                id = R.drawable.sync_icon_others;
            } else if (provider.contains("Verizon")) {
                id = R.drawable.sync_icon_verizon;
            }
        }
        return id;
    }


    /**
     * Return the string resource ID matching the provider String
     * @param provider The provider String
     * @return  The matching resource ID or a default
     */
    public static int getProviderStringFromSnc(String provider) {
        int id = R.string.account_others;
        if (provider != null) {
            String lowerProvider = provider.toLowerCase();
            if (!lowerProvider.contains("gmail") && !lowerProvider.contains("google")) {
                if (!lowerProvider.contains("aol") && !lowerProvider.contains("aim")) {
                    if (lowerProvider.contains("yahoo"))
                        id = R.string.account_yahoo;
                    else if (lowerProvider.contains("hotmail") || lowerProvider.contains("msn") ||
                            lowerProvider.contains("live") || lowerProvider.contains("outlook"))
                        id = R.string.account_outlook;
                    else if (lowerProvider.contains("verizon"))
                        id = R.string.account_verizon;
                    else if (lowerProvider.contains("others"))
                        id = R.string.account_others;
                    else if (lowerProvider.contains("corporate"))
                        id = R.string.account_exchange;
                } else {
                    id = R.string.account_aol;
                }
            } else {
                id = R.string.account_gmail;
            }
        }

        return id;
    }


    /**
     * Check if the provider is used by one of the given accounts
     * @param provider  The provider as defined in the Provider constant of this file
     * @param accounts The current accounts
     * @return  True if an account of this provider has been added
     */
    public static boolean checkProviderConfigured(int provider, Account[] accounts) {

        boolean ret = false;
        if (accounts != null) {
            for (Account iAccount : accounts) {
                if (provider == ServiceProvider.getProviderFromType(iAccount.mAccountType)) {
                    ret = true;  //At least one account added, return
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * Checks if the Others type is configured
     * @param accounts
     * @return
     */
    public static boolean checkOtherProviderConfigured(Account[] accounts) {
        boolean ret = false;
        if (accounts != null) {
            for (Account iAccount : accounts) {
                if (ServiceProvider.Provider.OTHER == ServiceProvider.getProviderFromType(iAccount.mAccountType)) {
                    ret = true;  //At least one account added, return
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Checks if an ActiveSync account using the EAS transport is configured
     * @param accounts
     * @return
     */
    public static  boolean checkEasConfigured(Account[] accounts) {

        boolean ret = false;
        if (accounts != null) {
            for (Account iAccount : accounts) {
                if (ServiceProvider.Provider.ACTIVE_SYNC ==
                        ServiceProvider.getProviderFromType(iAccount.mAccountType) &&
                        ServiceProvider.getTransportFromType(iAccount.mAccountType) == ServiceProvider.Transport.ACTIVE_SYNC) {

                    ret = true;  //At least on account added, return
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * The the resource ID matching the provider, it there's an account for this
     * provider, indicate that by a different icon,
     *
     * @param provider  The provider
     * @param accounts The accounts which have been configured
     * @return  The resource Id
     */
    public static int getImageForAccount(Integer provider, Account[] accounts) {

        int id = 0;

        switch (provider) {
            case Provider.ACTIVE_SYNC:
                id = R.drawable.sync_icon_corporate;
                if (checkEasConfigured(accounts))
                    id = R.drawable.sync_icon_corporate_check;
                break;
            case Provider.YAHOO:
                id = R.drawable.sync_icon_yahoomail;
                if (checkProviderConfigured(Provider.YAHOO, accounts))
                    id = R.drawable.sync_icon_yahoomail_check;
                break;
            case Provider.GMAIL:
                id = R.drawable.sync_icon_gmail;
                if (checkProviderConfigured(Provider.GMAIL, accounts))
                    id = R.drawable.sync_icon_gmail_check;
                break;
            case Provider.VERIZON:
                id = R.drawable.sync_icon_verizon;
                if (checkProviderConfigured(Provider.VERIZON, accounts))
                    id = R.drawable.sync_icon_verizon_check;
                break;
            case Provider.AOL_MOBILE:
            case Provider.AOL:
                id = R.drawable.sync_icon_aol;
                if (checkProviderConfigured(Provider.AOL, accounts) ||
                        checkProviderConfigured(Provider.AOL_MOBILE, accounts))
                    id = R.drawable.sync_icon_aol_check;
                break;
            case Provider.OUTLOOK:
                id = R.drawable.sync_icon_outlook;
                if (checkProviderConfigured(Provider.OUTLOOK, accounts))
                    id = R.drawable.sync_icon_outlook_check;
                break;
            case Provider.OTHER:
                id = R.drawable.sync_icon_others;
                if (checkOtherProviderConfigured(accounts))
                    id = R.drawable.sync_icon_others_check;
                break;
            default:
                EmailLog.d(TAG, "No Provider match found");
                break;
        }

        return id;
    }


    /**
     * Get the provider defined in this file from the String matching on
     * s provider
     * @param provider
     * @return
     */
    public static int getSncProvider(String provider) {

        int ret = 0xFF;
        if (provider == null) {
            ret = Provider.OTHER;
        } else if (provider.equalsIgnoreCase("Google")) {
            ret = Provider.GMAIL;
        } else if (provider.equalsIgnoreCase("AOL")) {
            ret = Provider.AOL;
        } else if (provider.equalsIgnoreCase("Yahoo")) {
            ret = Provider.YAHOO;
        } else if (provider.equalsIgnoreCase("MSN")) {
            ret = Provider.OUTLOOK;
        } else if (provider.equalsIgnoreCase("Microsoft ActiveSync")) {
            ret = Provider.ACTIVE_SYNC;
        } else if (provider.equalsIgnoreCase("Others")) {
            ret = Provider.OTHER;
        } else if (provider.equalsIgnoreCase("Verizon")) {
            ret = Provider.VERIZON;
        }

        return ret;
    }


    /**
     * Get the protocol version used from the EAS protocol string
     * @param vers
     * @return
     */
    public static int getEasProtocolVersion(String vers) {
        int ret = 0xFF;
        if (vers == null) {
            EmailLog.e(TAG, "version is null!");
        }else if ("2.5".equals(vers)) {
            ret = EasProtocolVersion.EAS_2_5;
        } else if ("12.0".equals(vers)) {
            ret = EasProtocolVersion.EAS_12_0;
        } else if ("12.1".equals(vers)) {
            ret = EasProtocolVersion.EAS_12_1;
        } else if ("14.0".equals(vers)) {
            ret = EasProtocolVersion.EAS_14_0;
        } else if ("14.1".equals(vers)) {
            ret = EasProtocolVersion.EAS_14_1;
        }
        return ret;
    }


    /**
     * Get the type from the SNC provider and transport type
     * @param provider
     * @param transport
     * @return
     */
    public static int getAccountType(String provider, int transport)
    {
        int providerId = getSncProvider(provider);
        return ServiceProvider.makeType(transport, providerId);
    }


    /**
     * Function that checks is the account type is configured with the EAS protocol
     *
     * @param accountType
     * @return
     */
    public static boolean  isAccountTypeExchange(int accountType)
    {
        return Provider.ACTIVE_SYNC == getProviderFromType(accountType);
    }


    /**
     * Checks is the provider is SNC
     *
     * @param provider
     * @return
     */
    public static boolean isProviderSnc(int provider)
    {
        return Provider.SNC == provider;
    }


    public static boolean isTransportEas(int transport)
    {
        return Transport.ACTIVE_SYNC == transport;
    }


    public static boolean isTransportLegacyPop(int transport)
    {
        return Transport.POP == transport;
    }

    public static boolean isTransportLegacyImap(int transport)
    {
        return Transport.IMAP == transport;
    }

    public static boolean isTransportLegacy(int transport)
    {
        return (Transport.IMAP == transport ||
                Transport.POP == transport);
    }

    /**
     * Checks if the transport/protocol is SNC
     *
     * @param transport
     * @return
     */
    public static boolean isTransportSnc(int transport)
    {
        return Transport.SNC == transport;
    }


    /**
     * Checks if the transport/protocol is used with the SEVEN code.
     *
     * @param transport
     * @return
     */
    public static boolean isTransportSeven(int transport)
    {
        return Transport.SEVEN_ORANGE == transport;
    }


    /**
     * From a Account DB object get the transport in this Account.
     * Accounts without store info are reported as SEVEN when their message type is 1.
     *
     * @param account
     * @param context
     * @return
     */
    public static int getAccountTransport(Account account, Context context)
    {
        int retval = 0xFF;
        if (account != null) {
            // The scheme of the account's store is its receiving server's protocol.
            String scheme = account.getProtocol(context);
            if (scheme == null) {
                 if (account.getTypeMsg() == 1)
                     retval = Transport.SEVEN_ORANGE;
            } else {
                if ("pop3".equals(scheme)) {
                    retval = Transport.POP;
                } else if ("imap".equals(scheme)) {
                    retval = Transport.IMAP;
                } else if ("snc".equals(scheme)) {
                    retval = Transport.SNC;
                } else if ("eas".equals(scheme)) {
                    retval = Transport.ACTIVE_SYNC;
                }
            }
        }
        return retval;
    }

}
