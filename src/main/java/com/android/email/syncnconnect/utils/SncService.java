/*
 * Holds one service's id, name and status strings and carries them between Android components as a
 * Parcelable. Every field is a String defaulting to null and filled through setters. writeToParcel
 * and the Parcel constructor, reached through CREATOR, move the fields in one matching sequence
 * that differs from the declaration order.
 */
package com.android.email.syncnconnect.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This holds details of Server Service
 * 
 */
public class SncService implements Parcelable {
	private String mServiceId = null;
	private String mServiceName = null;
	private String mIsNotified = null;
	private String mSyncable = null;
	private String mSubscriptionStatus = null;
	private String mPollable = null;
	private String mAuth = null;

	public SncService() {
	}

	/**
	 * Setting Service Id
	 * 
	 */
	public final void setServiceId(final String serviceId) {
		this.mServiceId = serviceId;
	}

	/**
	 * Getting Service Id
	 * 
	 */
	public final String getServiceId() {
		return mServiceId;
	}

	/**
	 * Setting Service Name
	 * 
	 */
	public final void setServiceName(final String serviceName) {
		this.mServiceName = serviceName;
	}

	/**
	 * Getting Service Name
	 * 
	 */
	public final String getServiceName() {
		return mServiceName;
	}

	/**
	 * Setting IsNotified Status
	 * 
	 */
	public final void setIsNotified(final String isNotified) {
		this.mIsNotified = isNotified;
	}

	/**
	 * Getting IsNotified Status
	 * 
	 */
	public final String getIsNotified() {
		return mIsNotified;
	}

	/**
	 * Setting Syncable
	 * 
	 */
	public final void setSyncable(final String syncable) {
		this.mSyncable = syncable;
	}

	/**
	 * Setting subscription Status
	 * 
	 */
	public final void setSubscriptionStatus(final String subscriptionStatus) {
		this.mSubscriptionStatus = subscriptionStatus;
	}

	/**
	 * Setting Pollable
	 * 
	 */
	public final void setPollable(final String pollable) {
		this.mPollable = pollable;
	}

	/**
	 * Setting Auth
	 * 
	 */
	public final void setAuth(final String auth) {
		this.mAuth = auth;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// This sequence must match the Parcel constructor's reads. Because every value is a
		// String, swapping two positions would not fail: it would silently put, e.g., the syncable
		// value into the subscription status field.
		dest.writeString(mSyncable);
		dest.writeString(mSubscriptionStatus);
		dest.writeString(mServiceId);
		dest.writeString(mPollable);
		dest.writeString(mServiceName);
		dest.writeString(mIsNotified);
		dest.writeString(mAuth);
	}

	/**
	 * createFromParcel delegates to the Parcel constructor; newArray lets Android create typed
	 * arrays of services.
	 */
	public static final Parcelable.Creator<SncService> CREATOR = new Parcelable.Creator<SncService>() {
		@Override
		public SncService createFromParcel(Parcel in) {
			return new SncService(in);
		}

		@Override
		public SncService[] newArray(int size) {
			return new SncService[size];
		}
	};

	/**
	 * A null string written by writeToParcel reads back as null, so unset fields stay null after a
	 * round trip.
	 */
	public SncService(Parcel in) {
		mSyncable = in.readString();
		mSubscriptionStatus = in.readString();
		mServiceId = in.readString();
		mPollable = in.readString();
		mServiceName = in.readString();
		mIsNotified = in.readString();
		mAuth = in.readString();
	}

}
