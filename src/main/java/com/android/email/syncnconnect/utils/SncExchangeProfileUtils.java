/*
 * Collects the device's Exchange accounts and unified mail settings into an SncProfileV2 and
 * passes it to Controller.updateUserProfile. It also applies a received profile's unified settings
 * back to local accounts. updateSncProfile drives the backup path: it stops unless a unified
 * account exists, then lazily creates the profile and refills the shared exchange list with up to
 * three Exchange accounts plus placeholder rows. It then attaches the list, copies delete
 * confirmation and the sync schedule, logs, and hands off. The static updateUnifiedMailSettings
 * runs the other way, parsing schedule strings with fallbacks and committing one SyncScheduleData
 * to the unified account and to each account DatabaseUtils returns.
 */
package com.android.email.syncnconnect.utils;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.android.email.Controller;
import com.android.email.EmailLog;
import com.android.email.Preferences;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.android.email.adapter.SncAdapter;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.utility.SyncScheduleData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the Exchange related SNC profile and hands it to the Controller for backup.
 */
public class SncExchangeProfileUtils {

    private static final String TAG = "SncExchangeProfileUtils";
    /**
     * Created once by buildSncProfile and kept for the instance's lifetime, so later
     * updateSncProfile calls refill and resend this same object rather than a fresh one.
     */
    private SncProfileV2 mSncProfileV2 = null;
    /**
     * Filled by buildExchangeInfo and attached to the profile. buildExchangeInfo clears it before
     * appending entries.
     */
    private List<SncExchangeInfo> mExchangeProfileList = null;
    /**
     * Context used for every provider, preference, content resolver and Controller lookup in the
     * instance methods.
     */
    private Context mContext;

    /**
     * The list is created here and never replaced, so the profile always holds this same list
     * instance; the profile itself is left null until buildSncProfile runs.
     */
    public SncExchangeProfileUtils(Context fromActivity) {
        mContext = fromActivity;
        mSncProfileV2 = null;
        mExchangeProfileList = new ArrayList<SncExchangeInfo>();
    }

    /**
     * Back up the current user's account as per Exchange account information
     * tied to this account.
     */
    public void updateSncProfile() {
        EmailLog.e(TAG, "Into updateSncProfile() method");
        // Unified account is not created, won't update profile
        if (com.android.emailcommon.provider.Account.restoreUnifiedAccount(mContext) == null) {
            EmailLog.e(TAG, "Unified account is not created, profile cannot be updated");
            return;
        }
        // Order matters: the profile must exist before the list from buildExchangeInfo is
        // attached, and the list must be attached before printSncProfile, which reads its size
        // directly.
        buildSncProfile();
        buildExchangeInfo();
        if (mSncProfileV2 != null) {
            mSncProfileV2.setExchangeProfileList(mExchangeProfileList);
            buildUnifiedMailSettings();
            printSncProfile(mSncProfileV2);
            // The object handed over is the instance field itself, so the next updateSncProfile
            // call mutates and resends it.
            Controller.getInstance(mContext).updateUserProfile(0, mSncProfileV2);
        }
    }

    /**
     * Create a new SNC profile to back up
     */
    private void buildSncProfile() {
        // Only the first call creates and seeds the profile; values written later by
        // buildUnifiedMailSettings stay on it between calls unless overwritten.
        if (null == mSncProfileV2) {
            EmailLog.d(TAG, "Creating New Profile to Back up");
            mSncProfileV2 = new SncProfileV2();
            mSncProfileV2.setFirstName("Samsung");
            mSncProfileV2.setLastName("Samsung");
            mSncProfileV2.setEligibleForExchange(true);
            mSncProfileV2.setEmailNotifyFlag(true);
        }
    }

    /**
     * Treats null, empty, and the literal text null in any letter case as missing, which matches
     * the placeholder strings buildExchangeInfo writes into padding entries.
     */
    private static boolean isValidString(String val) {
        return val != null && val.length() > 0 && !val .equalsIgnoreCase("null");
    }

    /**
     * Converts time value to a legible string.
     */
    private String convertIntToTime(int time) {
        // Splits a count of seconds into hours, minutes and seconds, each zero-padded to two
        // digits; 3725 gives 1, 2 and 5 and returns 01:02:05. Hours are not wrapped at 24, so
        // 90000 yields 25:00:00.
        int hours = time / 3600;

        int remainder = time % 3600;
        int minutes = remainder / 60;
        int seconds = remainder % 60;

        String showHour = (hours < 10 ? "0" : "") + hours;
        String showMin = (minutes < 10 ? "0" : "") + minutes;
        String showSec = (seconds < 10 ? "0" : "") + seconds;

        return showHour + ":" + showMin + ":" + showSec;
    }

    /**
     * Converts legible string to time.
     */
    private static int convertTimeToInt(String val) {
        // Returns -1 for null or for text that does not split into exactly three colon-separated
        // parts; 01:02:05 gives 1*3600 + 2*60 + 5 = 3725, the inverse of convertIntToTime.
        // Non-numeric parts make Integer.parseInt throw NumberFormatException to the caller.
        int iRet = -1;
        if (val != null) {
            String[] time = val.split(":");
            if (time != null && time.length == 3) {
                if (time[0] != null && time[1] != null && time[2] != null) {
                    iRet = Integer.parseInt(time[0]) * 60 * 60 +
                            Integer.parseInt(time[1]) * 60 + Integer.parseInt(time[2]);
                }
            }
        }
        return iRet;
    }

    /**
     * Creates mSncProfileV2's unified mail settings info from the unified
     * account's info.
     */
    private void buildUnifiedMailSettings() {
        // Delete confirmation is copied from the preferences whether or not the unified account or
        // its schedule is found below.
        mSncProfileV2.setAskBeforeDeleting(Preferences.getPreferences(mContext).getDeleteEmailConfirm());

        // Get Unified account for sync parameters
        com.android.emailcommon.provider.Account unifiedAccount = com.android.emailcommon.provider.Account.restoreUnifiedAccount(mContext);
        if (unifiedAccount != null) {
            SyncScheduleData syncSchedule = unifiedAccount.getSyncScheduleData();
            if (syncSchedule != null) {
                // Each schedule value is copied only when non-negative, so a negative value leaves
                // whatever the profile already held. The day and frequency values go out as
                // decimal strings, and the start and end values go out as hh:mm:ss through
                // convertIntToTime.
                if (syncSchedule.getPeakDay() >= 0) {
                    mSncProfileV2.setPushMailDays(Integer.toString(syncSchedule.getPeakDay()));
                }
                if (syncSchedule.getPeakSchedule() >= 0) {
                    mSncProfileV2.setPushMailFreqPeakTime(Integer.toString(syncSchedule.getPeakSchedule()));
                }
                if (syncSchedule.getOffPeakSchedule() >= 0) {
                    mSncProfileV2.setPushMailFreqOffPeakTime(Integer
                            .toString(syncSchedule.getOffPeakSchedule()));
                }
                if (syncSchedule.getStartMinute() >= 0) {
                    mSncProfileV2.setPushMailPeakTimeStart(convertIntToTime(syncSchedule.getStartMinute()));
                }
                if (syncSchedule.getEndMinute() >= 0) {
                    mSncProfileV2.setPushMailPeakTimeEnd(convertIntToTime(syncSchedule.getEndMinute()));
                }
            }
        }
    }

    /**
     * Applies the passed profile's unified mail settings to the local
     * accounts.
     */
    public static void updateUnifiedMailSettings(Context context, SncProfileV2 sncProfile) {
        EmailLog.v(TAG, "Into updateUnifiedMailSettings method()");

        // Returns without touching preferences or accounts when no profile is given.
        if (sncProfile == null) {
            EmailLog.e(TAG, "sncProfile is NULL");
            return;
        }

        Preferences mPreferences = Preferences.getPreferences(context);
        mPreferences.setDeleteEmailConfirm(sncProfile.isAskBeforeDeleting());

        /** Get schedule params, falling back to defaults */
        int startTime = 5 * 60;
        // Each schedule value keeps the literal default above it when its string fails
        // isValidString. A present but malformed time string yields -1 from convertTimeToInt. A
        // non-numeric day or frequency string throws NumberFormatException, aborting before any
        // account is changed, though the delete preference has already been saved.
        if (isValidString(sncProfile.getPushMailPeakTimeStart())) {
            startTime = convertTimeToInt(sncProfile.getPushMailPeakTimeStart());
        }

        int endTime = 21 * 60;
        if (isValidString(sncProfile.getPushMailPeakTimeEnd())) {
            endTime = convertTimeToInt(sncProfile.getPushMailPeakTimeEnd());
        }
        int peakDays = 127;
        if (isValidString(sncProfile.getPushMailDays())) {
            peakDays = Integer.parseInt(sncProfile.getPushMailDays());
        }
        int peakSchedule = -2;
        if (isValidString(sncProfile.getPushMailFreqPeakTime())) {
            peakSchedule = Integer.parseInt(sncProfile.getPushMailFreqPeakTime());
        }
        int peakOffSchedule = -1;
        if (isValidString(sncProfile.getPushMailFreqOffPeakTime())) {
            peakOffSchedule = Integer.parseInt(sncProfile.getPushMailFreqOffPeakTime());
        }

        /** Set schedule from the profile */
		com.android.emailcommon.provider.Account unifiedAccount = com.android.emailcommon.provider.Account.restoreUnifiedAccount(context);
		// One SyncScheduleData instance is built and given to the unified account and to every
		// account in the loop; its last argument is always 0.
		SyncScheduleData syncData = new SyncScheduleData(startTime, endTime, peakDays, peakSchedule, peakOffSchedule, 0);
		
		// Set Unified Account Sync Schedule 
		if(unifiedAccount != null){
			// When the unified account cannot be restored, nothing is committed, not even to the
			// other accounts.
			unifiedAccount.setSyncScheduleData(syncData);
			AccountSettingsUtils.commitSettings(context, unifiedAccount);
			
			// Set Sync Schedule for all EAS Account
            List<com.android.emailcommon.provider.Account> sncAccountList =
					DatabaseUtils.getAllSncAccounts(context);
			// Each account from DatabaseUtils.getAllSncAccounts gets the same schedule and is
			// committed separately, one commitSettings call per account.
			if (sncAccountList != null && !sncAccountList.isEmpty()) {
				for (com.android.emailcommon.provider.Account a : sncAccountList) {
					a.setSyncScheduleData(syncData);
					AccountSettingsUtils.commitSettings(context, a);
				}
			}
		}
    }

    /**
     * Populates a sncExchangeInfo list from the data for Active SNC Exchange
     * accounts for the current device, padded with empty entries up to three.
     */
    private void buildExchangeInfo() {
        // Cleared first because the list object is reused across calls and is already attached to
        // the profile.
        mExchangeProfileList.clear();
        com.android.emailcommon.provider.Account[] accounts = com.android.emailcommon.provider.Account.restoreAccounts(mContext);
        int cnt = 0;
        if (accounts != null) {
            for (com.android.emailcommon.provider.Account a : accounts) {
                // At most three Exchange accounts are recorded; accounts for which
                // Controller.isExchange is false are skipped without counting toward the limit.
                if (cnt == 3) {
                    break;
                }
                if (!Controller.isExchange(a.mId)) {
                    continue;
                }
                EmailLog.d(TAG, "Exchange profile for " + a.getEmailAddress() + " and Order :: " + cnt);

                EmailLog.d(TAG, "Backing up SncProfile for " + a.getEmailAddress());

                SncExchangeInfo exchangeInfo = new SncExchangeInfo();

                // Set account order
                exchangeInfo.setOrder(Integer.toString(cnt++));
                // The platform Account is keyed by email address and the com.android.exchange
                // type, so the ContentResolver queries below read its automatic-sync flags for the
                // contacts, calendar and email provider authorities.
                Account acct = new Account(a.mEmailAddress, "com.android.exchange");

                // Sync Contacts
                exchangeInfo.setExchangeABSyncFlag(ContentResolver.getSyncAutomatically(acct, ContactsContract.AUTHORITY));

                // Sync Calendar
                exchangeInfo.setExchangeCalSyncFlag(ContentResolver.getSyncAutomatically(acct, CalendarContract.AUTHORITY));

                // Days To Sync
                int syncLookBack = SncAdapter.parseExchangeSyncLookback(a.getSyncLookback());
                exchangeInfo.setExchangeDaysToSync(syncLookBack);

                // Email Address
                exchangeInfo.setExchangeEmail(a.getEmailAddress());

                // Sync Email
                exchangeInfo.setExchangeMailSyncFlag(ContentResolver.getSyncAutomatically(acct, "com.android.email.provider"));

                // User name
                exchangeInfo.setExchangeNickName(getUserName(a));

                // Get the HostAuth object and the flags
                HostAuth hostAuth = HostAuth.restoreHostAuthWithId(mContext, a.mHostAuthKeyRecv);
                // Both flags come from the bit mask of the receiving HostAuth: the secure flag
                // from FLAG_SSL, and the verify-certificate flag from FLAG_TRUST_ALL.
                boolean ssl = (hostAuth.mFlags & HostAuth.FLAG_SSL) != 0;
                exchangeInfo.setExchangeSecureFlag(ssl);
                exchangeInfo.setExchangeServer(hostAuth.mAddress);
                boolean trustCertificates = (hostAuth.mFlags & HostAuth.FLAG_TRUST_ALL) != 0; 
                exchangeInfo.setExchangeVerifyCertFlag(trustCertificates);
                // Mail Size
                try {
                    // Any exception from getRealEmailSize falls back to the string 8, so one
                    // account's failure does not stop the loop.
                    exchangeInfo.setExchangeMailSize(Byte.toString(a.getRealEmailSize(mContext)));
                } catch (Exception e) {
                    EmailLog.d(TAG, "Exception occred while setting up the EmailAize value");
                    exchangeInfo.setExchangeMailSize(Integer.toString(8));
                }
                
                // Message Format HTML
                exchangeInfo.setExchangeMessageFormat("html");

                String[] userNameInfo = hostAuth.mLogin.split("\\\\");
                if (userNameInfo != null) {
                    if (userNameInfo.length == 2) {
                        String domain = userNameInfo[0];
                        exchangeInfo.setExchangeDomain(domain);
                        exchangeInfo.setExchangeUser(userNameInfo[1]);
                    } else if (userNameInfo.length == 1) {
                        exchangeInfo.setExchangeUser(userNameInfo[0]);
                    }
                }
                mExchangeProfileList.add(exchangeInfo);
            }
            // Pads the list to three entries and continues the order numbers. With one Exchange
            // account, orders 1 and 2 are added with server, user and email set to the text null.
            // This runs only when restoreAccounts returned an array, so a null result leaves the
            // list empty.
            int padding = 3 - cnt;
            for (int j = 0; j < padding; j++) {
                SncExchangeInfo exchInfo = new SncExchangeInfo();
                exchInfo.setOrder(Integer.toString(cnt++));
                exchInfo.setExchangeServer("null");
                exchInfo.setExchangeUser("null");
                exchInfo.setExchangeEmail("null");
                mExchangeProfileList.add(exchInfo);
            }
        }
    }

    /**
     * Returns the part of the account's email address before the first @, or the whole address
     * when it contains none.
     */
    private String getUserName(com.android.emailcommon.provider.Account account) {
        String from = account.mEmailAddress;
        String[] emailParts = from.split("@");
        EmailLog.d(TAG, "getUserName - " + emailParts[0]);
        return emailParts[0];
    }

    /**
     * Prints given Snc profile for debug purposes
     */
    public static void printSncProfile(SncProfileV2 exchangeProfile) {
        // A null profile is logged and ignored. Otherwise the header is logged, then each list
        // entry through printSncExchangeinfo, then the unified settings. The exchange list must
        // already be set, because its size is read without a check.
        if (null == exchangeProfile) {
            EmailLog.e(TAG, "SncProfile is NULL");
            return;
        }
        
        EmailLog.d(TAG, "[ FirstName - " + exchangeProfile.getFirstName() + " LastName - "
                + exchangeProfile.getLastName() + " eligibleforExchange - "
                + exchangeProfile.isEligibleForExchange() + " emailNotifyFlag - "
                + exchangeProfile.isEmailNotifyFlag() + "]");
        int size = exchangeProfile.getExchangeProfileList().size();
        for(int i=0; i < size; i++)
        {
            SncExchangeInfo exchangeInfo = null;
            exchangeInfo = exchangeProfile.getExchangeProfileList().get(i);
            // Null entries are logged here rather than passed on.
            if(null == exchangeInfo)
            {
                EmailLog.d(TAG, "exchangeInfo  is NULL");
            }
            else
            {
                printSncExchangeinfo(exchangeInfo);
            }
        }
        EmailLog.d(TAG, "UnifiedSettings : [ DefaultAccount - " + exchangeProfile.getSetAsDefaultAccount() + " AskBeforeDeletion - "
                + exchangeProfile.isAskBeforeDeleting() + " PushMailPeakTimeStart - "
                + exchangeProfile.getPushMailPeakTimeStart() + " PushMailPeakTimeEnd - "
                + exchangeProfile.getPushMailPeakTimeEnd() + " PushMailFreqPeakTime - "
                + exchangeProfile.getPushMailFreqPeakTime() + " PushMailFreqOffPeakTime - "
                + exchangeProfile.getPushMailFreqOffPeakTime() + " PushMailDays - "
                + exchangeProfile.getPushMailDays() + "]");
    }

    /**
     * Prints given Exchange related Snc Info for debug purposes
     */
    public static void printSncExchangeinfo(SncExchangeInfo exchangeInfo) {

        if (null == exchangeInfo) {
            EmailLog.e(TAG, "exchangeInfo is NULL");
            return;
        }
        
        // Logs every exchange field on one debug line. This includes fetch frequency, update
        // schedule, past-email and attachment fields that buildExchangeInfo does not set, so those
        // show whatever values the object was created with.
        EmailLog.d(TAG, "[ sncExchangeInfo order - " + exchangeInfo.getOrder()
                + " ContactSync - " + exchangeInfo.getExchangeABSyncFlag()
                + " CalandarSync - " + exchangeInfo.getExchangeCalSyncFlag()
                + " DaysToSync - " + exchangeInfo.getExchangeDaysToSync()
                + " Domain - " + exchangeInfo.getExchangeDomain() + " Email - "
                + exchangeInfo.getExchangeEmail() + " FetchFreq - "
                + exchangeInfo.getExchangeFetchFreq() + " MailSync - "
                + exchangeInfo.getExchangeMailSyncFlag()
                + " NickName - " + exchangeInfo.getExchangeNickName() + " SecureFlag - "
                + exchangeInfo.getExchangeSecureFlag() + " Exchange Server - "
                + exchangeInfo.getExchangeServer() + " Exchange User - " + exchangeInfo.getExchangeUser()
                + " VerifyCertificate Flag - " + exchangeInfo.getExchangeVerifyCertFlag()
                + " MailSize - " + exchangeInfo.getExchangeMailSize()
                + " MessageFormat - " + exchangeInfo.getExchangeMessageFormat()
                + " UpdateSchedule - " + exchangeInfo.getExchangeUpdateSchedule()
                + " DownloadPastEmail - " + exchangeInfo.getExchangeDownloadPastEmail()
                + " Include File Attachment - " + exchangeInfo.getExchangeIncludeFileAttachment()
                + "]");
    }
}
