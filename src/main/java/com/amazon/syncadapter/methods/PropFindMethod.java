/*
 * Builds a PROPFIND request; setDepth adds the Depth header from the enum's wire text, e.g.
 * OneWithNoRoot sends "1,noroot" rather than a number alone.
 */
package com.amazon.syncadapter.methods;

import android.net.Uri;

import java.net.URI;

public class PropFindMethod extends GenericDavMethod {
	public static final String METHOD = "PROPFIND";
	
	public static final String HEADER_Depth = "Depth";
	
	public static enum Depth {
		Zero("0"),
		One("1"),
		Infinity("infinity"),
		OneWithNoRoot("1,noroot"),
		InfinityWithNoRoot("infinity,noroot");
		
		private final String value;		
		Depth(String value) {
			this.value = value;
		}		
		/**
		 * Returns the header text, not the constant name, which setDepth relies on when writing
		 * the header.
		 */
		public String toString() {
			return value;
		}
	}
	
	public PropFindMethod() {
		super();
	}
	
	public PropFindMethod(final Uri uri, final String path) {
		super(uri, path);
	}
	
	public PropFindMethod(final URI uri) {
		super(uri);
	}
	
	@Override
	public String getMethod() {
		return METHOD;
	}
	
	public void setDepth(Depth depth) {
		super.setHeader(HEADER_Depth, depth.toString());
	}
}
