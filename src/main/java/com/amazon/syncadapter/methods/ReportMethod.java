package com.amazon.syncadapter.methods;

import android.net.Uri;

import java.net.URI;

/**
 * HTTP REPORT request built on the shared DAV base, which sets the XML content-type header and any
 * target URI given.
 */
public class ReportMethod extends GenericDavMethod {
	public static final String METHOD = "REPORT";
	
	public ReportMethod() {
		super();
	}
	
	public ReportMethod(final Uri uri, final String path) {
		super(uri, path);
	}
	
	public ReportMethod(final URI uri) {
		super(uri);
	}
	
	@Override
	public String getMethod() {
		return METHOD;
	}
}
