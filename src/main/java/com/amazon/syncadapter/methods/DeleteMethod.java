/*
 * HTTP DELETE request built on the shared DAV base, which supplies the XML content-type header and
 * resolves the target URI.
 */
package com.amazon.syncadapter.methods;

import android.net.Uri;

import java.net.URI;

public class DeleteMethod extends GenericDavMethod {
	public static final String METHOD = "DELETE";
	
	public DeleteMethod() {
		super();
	}
	
	public DeleteMethod(final Uri uri, final String path) {
		super(uri, path);
	}
	
	public DeleteMethod(final URI uri) {
		super(uri);
	}
	
	@Override
	public String getMethod() {
		return METHOD;
	}
}
