/*
 * Holds one mail provider entry as strings: id, label, domain and note, plus an address and a name
 * for each of the incoming and outgoing servers. Setters store values with no checks, so any field
 * stays null until it is set.
 */
package com.android.email;

public class ProvidersProduct {
	private String mId;
	private String mLabel;
	private String mDomain;
	private String mNote;

	/**
	 * The parser fills this pair from the first two attributes of an incoming element, and the
	 * outgoing pair from an outgoing element.
	 */
	private String mIncomingUri;
	private String mIncomingName;

	private String mOutgoingUri;
	private String mOutgoingName;

	public ProvidersProduct(){
	}
	public String getId() {
		return mId;
	}
	public void setId(String id) {
		this.mId = id;
	}
	public String getLabel() {
		return mLabel;
	}
	public void setLabel(String label) {
		this.mLabel = label;
	}
	
	public String getDomain() {
		return mDomain;
	}
	public void setDomain(String domain) {
		this.mDomain = domain;
	}
	
	public String getNote() {
		return mNote;
	}
	public void setNote(String note) {
		this.mNote = note;
	}
	public String getIncomingUri() {
		return mIncomingUri;
	}
	public void setIncomingUri(String incomingUri) {
		this.mIncomingUri = incomingUri;
	}
	public String getIncomingName() {
		return mIncomingName;
	}
	public void setIncomingName(String incomingName) {
		this.mIncomingName = incomingName;
	}
	public String getOutgoingUri() {
		return mOutgoingUri;
	}
	public void setOutgoingUri(String outgoingUri) {
		this.mOutgoingUri = outgoingUri;
	}
	public String getOutgoingName() {
		return mOutgoingName;
	}
	public void setOutgoingName(String outgoingName) {
		this.mOutgoingName = outgoingName;
	}
	@Override
	public String toString() {
		// String concatenation prints each unset field as null, so a partly filled entry still
		// formats for logging.
		return "id="+mId+",label="+mLabel+",domain="+mDomain+",note="+mNote+",incomingUri="
				+mIncomingUri+",incomingName="+mIncomingName+",outgoingUri="+mOutgoingUri
				+",outgoingName="+mOutgoingName;
	}

}
