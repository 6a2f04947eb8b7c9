/*
 * Builds a PUT request with a vCard content type and optional conditional headers. The If-Match
 * and If-None-Match flags exclude each other; whichever is set carries the tag list joined by ",
 * ", and adding tags later rewrites the active header, so tags and the condition may be set in
 * either order.
 */
package com.amazon.syncadapter.methods;

import android.net.Uri;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PutMethod extends GenericDavMethod {
	/** Method to identify and create the PUT Request */
	public static final String METHOD = "PUT";

	/** Constants needed to create the header for PUT calls */
	public static final String CONTENT_TYPE = "text/vcard";
	public static final String HEADER_IF_NONE_MATCH = "If-None-Match";
	public static final String HEADER_IF_MATCH = "If-Match";

	public static final String ALL_TAGS = "*";

	private boolean mIfNoneMatch;
	private boolean mIfMatch;
	private List<String> mTags;

	public PutMethod() {
		super();
		init();
	}

	public PutMethod(final Uri uri, final String path) {
		// Sets URI here
		super(uri, path);
		init();
	}

	public PutMethod(final URI uri) {
		super(uri);
		init();
	}

	/**
	 * Runs after the base constructor, so it overwrites the XML content type with the vCard one.
	 */
	private void init() {
		setHeader(HEADER_CONTENT_TYPE, CONTENT_TYPE);
	}

	/**
	 * With no tags yet the header value is empty until addTag or setTags fills it in.
	 */
	public void setIfNoneMatch() throws IllegalArgumentException {
		if (mIfMatch)
			throw new IllegalArgumentException(
					"Cannot have IfMatch and IfNoneMatch in the same method");

		mIfNoneMatch = true;
		setHeader(HEADER_IF_NONE_MATCH, getTags());
	}

	public void unSetIfNoneMatch() {
		mIfNoneMatch = false;
		removeHeaders(HEADER_IF_NONE_MATCH);
	}

	public void setIfMatch() throws IllegalArgumentException {
		if (mIfNoneMatch)
			throw new IllegalArgumentException(
					"Cannot have IfMatch and IfNoneMatch in the same method");

		mIfMatch = true;
		setHeader(HEADER_IF_MATCH, getTags());
	}

	public void unSetIfMatch() {
		mIfMatch = false;
		removeHeaders(HEADER_IF_MATCH);
	}

	/**
	 * Joins tags in insertion order; e.g. ["a", "b"] gives "a, b".
	 */
	private String getTags() {
		if (mTags == null)
			return "";

		StringBuilder b = new StringBuilder();
		boolean first = true;
		for (String s : mTags) {
			if (!first)
				b.append(", ");
			else
				first = false;

			b.append(s);
		}

		return b.toString();
	}

	/**
	 * Appends to any tags already held rather than replacing them; a null list is ignored.
	 */
	public void setTags(List<String> sTags) {
		if (sTags == null)
			return;

		if (mTags == null) {
			mTags = new ArrayList<String>();
		}

		mTags.addAll(sTags);

		updateHeaderForTags();
	}

	private void updateHeaderForTags() {
		if (mIfNoneMatch)
			setHeader(HEADER_IF_NONE_MATCH, getTags());

		if (mIfMatch)
			setHeader(HEADER_IF_MATCH, getTags());
	}

	public void addTag(String s) {
		if (s == null)
			return;

		if (mTags == null) {
			mTags = new ArrayList<String>();
		}

		mTags.add(s);

		updateHeaderForTags();
	}

	@Override
	public String getMethod() {
		return METHOD;
	}
}
