package com.android.email.syncnconnect.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This holds details of server Setting
 * 
 */
public class SncServerSettings implements Parcelable {
	/* This Holds the HTTP, IMAP and SMTP Server Settings */
	private String mDefaultServer = null;
	/**
	 * All fields are strings and start as null, including the ports. SncServerSettingsUtils later
	 * turns the ports into numbers with Integer.parseInt.
	 */
	private String mSncServerId = null;
	private String mSncServerName = null;
	private String mServerURL = null;
	private String mImapServerIP = null;
	private String mImapServerPort = null;
	private String mImapServerAuthFlag = null;
	private String mSmtpServerIP = null;
	private String mSmtpServerPort = null;
	private String mSmtpServerAuthFlag = null;

	public SncServerSettings() {
	}

	/**
	 * Setting Default Server
	 */
	public final void setDefaultServer(final String defaultServer) {
		this.mDefaultServer = defaultServer;
	}

	/**
	 * Getting Default Server
	 */
	public final String getDefaultServer() {
		return mDefaultServer;
	}

	/**
	 * Setting Server Id
	 * 
	 */
	public final void setServerId(final String serverId) {
		this.mSncServerId = serverId;
	}

	/**
	 * Getting Server Id
	 * 
	 */
	public final String getServerId() {
		return mSncServerId;
	}

	/**
	 * Setting Server Name
	 * 
	 */
	public final void setServerName(final String serverName) {
		this.mSncServerName = serverName;
	}

	/**
	 * Getting Server Name
	 * 
	 */
	public final String getServerName() {
		return mSncServerName;
	}

	/**
	 * Setting Server URL
	 * 
	 */
	public final void setServerURL(final String serverURL) {
		this.mServerURL = serverURL;
	}

	/**
	 * Getting Server URL
	 * 
	 */
	public final String getServerURL() {
		return mServerURL;
	}

	/**
	 * Setting IMAP Server IP
	 * 
	 */
	public final void setImapServerIP(final String imapServerIP) {
		this.mImapServerIP = imapServerIP;
	}

	/**
	 * Getting IMAP Server IP
	 * 
	 */
	public final String getImapServerIP() {
		return mImapServerIP;
	}

	/**
	 * Setting IMAP Server PORT
	 * 
	 */
	public final void setImapServerPort(final String imapServerPort) {
		this.mImapServerPort = imapServerPort;
	}

	/**
	 * Getting IMAP Server PORT
	 * 
	 */
	public final String getImapServerPort() {
		return mImapServerPort;
	}

	/**
	 * Setting IMAP Server AUTH Flags
	 * 
	 */
	public final void setImapServerAuthFlag(final String imapServerAuthFlag) {
		this.mImapServerAuthFlag = imapServerAuthFlag;
	}

	/**
	 * Getting IMAP Server AUTH Flags
	 * 
	 */
	public final String getImapServerFlag() {
		// Returns the value stored by setImapServerAuthFlag; the getter and setter names differ.
		return mImapServerAuthFlag;
	}

	/**
	 * Setting SMTP Server IP
	 * 
	 */
	public final void setSmtpServerIP(final String smtpServerIP) {
		this.mSmtpServerIP = smtpServerIP;
	}

	/**
	 * Getting SMTP Server IP
	 * 
	 */
	public final String getSmtpServerIP() {
		return mSmtpServerIP;
	}

	/**
	 * Setting SMTP Server Port Number
	 * 
	 */
	public final void setSmtpServerPort(final String smtpServerPort) {
		this.mSmtpServerPort = smtpServerPort;
	}

	/**
	 * Getting SMTP Server Port Number
	 * 
	 */
	public final String getSmtpServerPort() {
		return mSmtpServerPort;
	}

	/**
	 * Setting SMTP Server Auth Flag
	 * 
	 */
	public final void setSmtpServerAuthFlag(final String smtpServerAuthFlag) {
		this.mSmtpServerAuthFlag = smtpServerAuthFlag;
	}

	/**
	 * Getting SMTP Server Auth Flag
	 * 
	 */
	public final String getSmtpServerFlag() {
		// Returns the value stored by setSmtpServerAuthFlag; the getter and setter names differ.
		return mSmtpServerAuthFlag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// Fields are written as strings in declaration order. SncServerSettings(Parcel) reads them
		// back in exactly this order, so a new field must go at the same position in both.
		dest.writeString(mDefaultServer);
		dest.writeString(mSncServerId);
		dest.writeString(mSncServerName);
		dest.writeString(mServerURL);
		dest.writeString(mImapServerIP);
		dest.writeString(mImapServerPort);
		dest.writeString(mImapServerAuthFlag);
		dest.writeString(mSmtpServerIP);
		dest.writeString(mSmtpServerPort);
		dest.writeString(mSmtpServerAuthFlag);
	}

	public static final Parcelable.Creator<SncServerSettings> CREATOR = new Parcelable.Creator<SncServerSettings>() {
		@Override
		public SncServerSettings createFromParcel(Parcel in) {
			return new SncServerSettings(in);
		}

		@Override
		public SncServerSettings[] newArray(int size) {
			return new SncServerSettings[size];
		}
	};

	/**
	 * Each readString gives back null where a null was written.
	 */
	public SncServerSettings(Parcel in) {
		mDefaultServer = in.readString();
		mSncServerId = in.readString();
		mSncServerName = in.readString();
		mServerURL = in.readString();
		mImapServerIP = in.readString();
		mImapServerPort = in.readString();
		mImapServerAuthFlag = in.readString();
		mSmtpServerIP = in.readString();
		mSmtpServerPort = in.readString();
		mSmtpServerAuthFlag = in.readString();
	}
}
