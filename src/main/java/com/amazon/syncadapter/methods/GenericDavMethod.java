/*
 * Base for body-carrying DAV requests: each constructor chains to the no-argument one, so every
 * request starts with an XML content-type header, and subclasses supply the verb through
 * getMethod.
 */
package com.amazon.syncadapter.methods;

import android.net.Uri;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

public abstract class GenericDavMethod extends HttpEntityEnclosingRequestBase {
	//Header Info
	public static final String HEADER_CONTENT_TYPE = "Content-Type";
	public static final String CONTENT_TYPE = "text/xml; charset=utf-8";
	
	/***
	 * Sets the default XML content type header
	 */
	protected GenericDavMethod() {
		super.setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE);
	}
	
	protected GenericDavMethod(final Uri uri, final String lPath) {
		// Encodes the path except for '%' and '/', keeping existing escapes and separators, then
		// appends it directly to the base Uri text.
		this(URI.create(uri + Uri.encode(lPath, "%/")));
	}
	
	protected GenericDavMethod(final URI uri) {
		this();
		super.setURI(uri);
	}
	
	
}
