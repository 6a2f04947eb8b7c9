/*
 * Holds a user's profile and mail preference values as plain fields behind getter/setter pairs,
 * and carries them between Android components as a Parcelable. writeToParcel writes the fields in
 * one fixed sequence. The Parcel constructor, reached through CREATOR, reads them back in that
 * same sequence, so the two must always change together. The field defaults only apply to the
 * no-argument constructor. The Parcel constructor overwrites every field except the exchange list,
 * which it fills instead.
 */
package com.android.email.syncnconnect.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * This holds details of user Profile
 * 
 */
public class SncProfileV2 implements Parcelable {
	/**
	 * Names start as empty strings rather than null, but the setters accept null and a null
	 * written to a Parcel reads back as null, so callers cannot rely on getting a non-null name.
	 */
	private String mFirstName = "";
	private String mLastName = "";
	/**
	 * The boolean fields and the exchange list are written to a Parcel after the other fields. A
	 * null exchange list comes back from a Parcel as an empty list.
	 */
	private boolean mEligibleForExchange = false;
	private boolean mEmailNotifyFlag = false;
	/**
	 * The setter stores the caller's list reference and the getter returns this same list, so
	 * changes made through either side are seen by this profile and by the next writeToParcel.
	 */
	private List<SncExchangeInfo> mExchangeProfileList = new ArrayList<SncExchangeInfo>();
	private String mSncPushNotificationStartDate = "";
	private String mSncPushNotificationEndDate = "";
	/**
	 * These int settings are -1 until a setter or the Parcel constructor replaces them; nothing in
	 * this class checks for -1.
	 */
	private int mSncSyncNotificationStartTime = -1;
	private int mSncSyncNotificationEndTime = -1;

	private int mMailSizeLimit = -1;
	/**
	 * These string settings default to null, unlike the name and date fields which default to
	 * empty strings; a null string survives a Parcel round trip as null.
	 */
	private String mPushMailDays = null;
	private String mPushMailPeakTimeStart = null;
	private String mPushMailPeakTimeEnd = null;
	private String mPushMailFreqPeakTime = null;
	private String mPushMailFreqOffPeakTime = null;
	private boolean mAutoDownloadMessage = false;
	private int mDownloadPastMail = -1;
	private boolean mSyncHistory = false;
	private boolean mDownloadNextPageWhenScrolling = false;
	private boolean mIncludeFileAttachmentOnDownload = false;
	private String mFontSize = null;
	private String mAttachmentCache = null;
	private boolean mRefreshOnOpen = false;
	/**
	 * This is the only boolean that defaults to true for a profile built with the no-argument
	 * constructor.
	 */
	private boolean mAskBeforeDeleting = true;
	private String mSetAsDefaultAccount = null;

	public SncProfileV2() {
	}

	public void setFirstName(String firstName) {
		mFirstName = firstName;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setEligibleForExchange(boolean eligibleForExchange) {
		mEligibleForExchange = eligibleForExchange;
	}

	public boolean isEligibleForExchange() {
		return mEligibleForExchange;
	}

	public void setEmailNotifyFlag(boolean emailNotifyFlag) {
		mEmailNotifyFlag = emailNotifyFlag;
	}

	public boolean isEmailNotifyFlag() {
		return mEmailNotifyFlag;
	}

	public void setExchangeProfileList(List<SncExchangeInfo> exchangeProfileList) {
		mExchangeProfileList = exchangeProfileList;
	}

	public List<SncExchangeInfo> getExchangeProfileList() {
		return mExchangeProfileList;
	}

	public void setSncPushNotificationStartDate(String sncPushNotificationStartDate) {
		mSncPushNotificationStartDate = sncPushNotificationStartDate;
	}

	public String getSncPushNotificationStartDate() {
		return mSncPushNotificationStartDate;
	}

	public void setSncPushNotificationEndDate(String sncPushNotificationEndDate) {
		mSncPushNotificationEndDate = sncPushNotificationEndDate;
	}

	public String getSncPushNotificationEndDate() {
		return mSncPushNotificationEndDate;
	}

	public void setSncSyncNotificationStartTime(int sncSyncNotificationStartTime) {
		mSncSyncNotificationStartTime = sncSyncNotificationStartTime;
	}

	public int getSncSyncNotificationStartTime() {
		return mSncSyncNotificationStartTime;
	}

	public void setSncSyncNotificationEndTime(int sncSyncNotificationEndTime) {
		mSncSyncNotificationEndTime = sncSyncNotificationEndTime;
	}

	public int getSncSyncNotificationEndTime() {
		return mSncSyncNotificationEndTime;
	}

	public void setMailSizeLimit(int mailSizeLimit) {
		mMailSizeLimit = mailSizeLimit;
	}

	public int getMailSizeLimit() {
		return mMailSizeLimit;
	}

	public void setPushMailDays(String pushMailDays) {
		mPushMailDays = pushMailDays;
	}

	public String getPushMailDays() {
		return mPushMailDays;
	}

	public void setPushMailPeakTimeStart(String pushMailPeakTimeStart) {
		mPushMailPeakTimeStart = pushMailPeakTimeStart;
	}

	public String getPushMailPeakTimeStart() {
		return mPushMailPeakTimeStart;
	}

	public void setPushMailPeakTimeEnd(String pushMailPeakTimeEnd) {
		mPushMailPeakTimeEnd = pushMailPeakTimeEnd;
	}

	public String getPushMailPeakTimeEnd() {
		return mPushMailPeakTimeEnd;
	}

	public void setPushMailFreqPeakTime(String pushMailFreqPeakTime) {
		mPushMailFreqPeakTime = pushMailFreqPeakTime;
	}

	public String getPushMailFreqPeakTime() {
		return mPushMailFreqPeakTime;
	}

	public void setPushMailFreqOffPeakTime(String pushMailFreqOffPeakTime) {
		mPushMailFreqOffPeakTime = pushMailFreqOffPeakTime;
	}

	public String getPushMailFreqOffPeakTime() {
		return mPushMailFreqOffPeakTime;
	}

	public void setAutoDownloadMessage(boolean autoDownloadMessage) {
		mAutoDownloadMessage = autoDownloadMessage;
	}

	public boolean isAutoDownloadMessage() {
		return mAutoDownloadMessage;
	}

	public void setDownloadPastMail(int downloadPastMail) {
		mDownloadPastMail = downloadPastMail;
	}

	public int getDownloadPastMail() {
		return mDownloadPastMail;
	}

	public void setSyncHistory(boolean syncHistory) {
		mSyncHistory = syncHistory;
	}

	public boolean isSyncHistory() {
		return mSyncHistory;
	}

	public void setDownloadNextPageWhenScrolling(boolean downloadNextPageWhenScrolling) {
		mDownloadNextPageWhenScrolling = downloadNextPageWhenScrolling;
	}

	public boolean isDownloadNextPageWhenScrolling() {
		return mDownloadNextPageWhenScrolling;
	}

	public void setIncludeFileAttachmentOnDownload(boolean includeFileAttachmentOnDownload) {
		mIncludeFileAttachmentOnDownload = includeFileAttachmentOnDownload;
	}

	public void setFontSize(String fontSize) {
		mFontSize = fontSize;
	}

	public String getFontSize() {
		return mFontSize;
	}

	public void setAttachmentCache(String attachmentCache) {
		mAttachmentCache = attachmentCache;
	}

	public String getAttachmentCache() {
		return mAttachmentCache;
	}

	public void setRefreshOnOpen(boolean refreshOnOpen) {
		mRefreshOnOpen = refreshOnOpen;
	}

	public boolean isRefreshOnOpen() {
		return mRefreshOnOpen;
	}

	public void setAskBeforeDeleting(boolean askBeforeDeleting) {
		mAskBeforeDeleting = askBeforeDeleting;
	}

	public boolean isAskBeforeDeleting() {
		return mAskBeforeDeleting;
	}

	public void setSetAsDefaultAccount(String setAsDefaultAccount) {
		mSetAsDefaultAccount = setAsDefaultAccount;
	}

	public String getSetAsDefaultAccount() {
		return mSetAsDefaultAccount;
	}

	@Override
	public final int describeContents() {
		// No file descriptors are written, so no content flags are reported; this method and
		// writeToParcel are final, so subclasses cannot change how a profile is flattened.
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// The write sequence must match the Parcel constructor's read sequence exactly, because a
		// Parcel stores values without names. For example, an extra string written before
		// mLastName would make the reader put that string into mLastName and the last name into
		// mSncPushNotificationStartDate, shifting every later string as well.
		dest.writeString(mFirstName);
		dest.writeString(mLastName);
		dest.writeString(mSncPushNotificationStartDate);
		dest.writeString(mSncPushNotificationEndDate);
		dest.writeInt(mSncSyncNotificationStartTime);
		dest.writeInt(mSncSyncNotificationEndTime);

		dest.writeInt(mMailSizeLimit);
		dest.writeString(mPushMailDays);
		dest.writeString(mPushMailPeakTimeStart);
		dest.writeString(mPushMailPeakTimeEnd);
		dest.writeString(mPushMailFreqPeakTime);
		dest.writeString(mPushMailFreqOffPeakTime);
		dest.writeInt(mDownloadPastMail);
		dest.writeString(mFontSize);
		dest.writeString(mAttachmentCache);
		dest.writeString(mSetAsDefaultAccount);
		// Each boolean is written as int 1 for true and 0 for false; the reader maps any non-zero
		// int back to true.
		dest.writeInt(mEligibleForExchange ? 1 : 0);
		dest.writeInt(mEmailNotifyFlag ? 1 : 0);
		dest.writeInt(mAutoDownloadMessage ? 1 : 0);
		dest.writeInt(mSyncHistory ? 1 : 0);
		dest.writeInt(mDownloadNextPageWhenScrolling ? 1 : 0);
		dest.writeInt(mIncludeFileAttachmentOnDownload ? 1 : 0);
		dest.writeInt(mRefreshOnOpen ? 1 : 0);
		dest.writeInt(mAskBeforeDeleting ? 1 : 0);
		dest.writeList(mExchangeProfileList);
	}

	/**
	 * Android looks up this static CREATOR field to rebuild profiles; createFromParcel hands the
	 * Parcel to the Parcel constructor, and newArray supplies typed arrays for parceled arrays of
	 * profiles.
	 */
	public static final Parcelable.Creator<SncProfileV2> CREATOR = new Parcelable.Creator<SncProfileV2>() {
		@Override
		public SncProfileV2 createFromParcel(Parcel in) {
			return new SncProfileV2(in);
		}

		@Override
		public SncProfileV2[] newArray(int size) {
			return new SncProfileV2[size];
		}
	};

	/**
	 * The Parcel must be positioned at the start of data written by writeToParcel, since each read
	 * here assumes the exact type and position of the matching write.
	 */
	public SncProfileV2(Parcel in) {
		mFirstName = in.readString();
		mLastName = in.readString();
		mSncPushNotificationStartDate = in.readString();
		mSncPushNotificationEndDate = in.readString();
		mSncSyncNotificationStartTime = in.readInt();
		mSncSyncNotificationEndTime = in.readInt();

		mMailSizeLimit = in.readInt();
		mPushMailDays = in.readString();
		mPushMailPeakTimeStart = in.readString();
		mPushMailPeakTimeEnd = in.readString();
		mPushMailFreqPeakTime = in.readString();
		mPushMailFreqOffPeakTime = in.readString();
		mDownloadPastMail = in.readInt();
		mFontSize = in.readString();
		mAttachmentCache = in.readString();
		mSetAsDefaultAccount = in.readString();
		mEligibleForExchange = in.readInt() != 0;
		mEmailNotifyFlag = in.readInt() != 0;
		mAutoDownloadMessage = in.readInt() != 0;
		mSyncHistory = in.readInt() != 0;
		mDownloadNextPageWhenScrolling = in.readInt() != 0;
		mIncludeFileAttachmentOnDownload = in.readInt() != 0;
		mRefreshOnOpen = in.readInt() != 0;
		mAskBeforeDeleting = in.readInt() != 0;
		// readList appends to the list, which at this point is the empty ArrayList from the field
		// initializer, so the profile ends up holding exactly the written entries;
		// SncExchangeInfo's class loader is passed so those entries can be instantiated.
		in.readList(mExchangeProfileList, SncExchangeInfo.class.getClassLoader());
	}
}
