/*
 * Reads a ResolveRecipients reply from the Parser's tag stream into one ResolveRecipientsResult.
 * parse checks the root tag and then hands each Response to parseResponse, which descends into
 * parseRecipient and parseCertificates for nested tags. Callers construct the parser, call parse,
 * then read getResult.
 */
package com.velberia.exchange.adapter;

import com.android.exchange.adapter.Parser;
import com.velberia.exchange.provider.ResolveRecipientsResult;

import java.io.IOException;
import java.io.InputStream;

public class ResolveRecipientsParser extends Parser {

	private ResolveRecipientsResult mResults;

	public ResolveRecipientsParser(final InputStream in) throws IOException {
		super(in);
		mResults = new ResolveRecipientsResult();
	}

	@Override
	public boolean parse() throws IOException {
		// 645: ResolveRecipients
		if (nextTag(0) != 645) {
			// Any other first tag means the stream is not a ResolveRecipients reply.
			throw new IOException();
		}

		// 1: end of the document
		while (nextTag(0) != END_DOCUMENT) {
			// 646: Response
			if (tag == 646) {
				// A failing Response is printed and then passed on to the caller.
				try {
					parseResponse();
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			} else {
				skipTag();
			}
		}

		// The return value is always false, so results reach callers only through getResult.
		return false;
	}

	private void parseResponse() throws IOException {
		// All Recipient and Certificates values of this Response go into this one map.
		final ResolveRecipientsResult.ResolveRecipientsData data = new ResolveRecipientsResult.ResolveRecipientsData();
		// 3: end of the enclosing tag
		while (nextTag(646) != END) {
			if (tag == 656) { // To
				data.put("to", getValue());
			} else if (tag == 647) { // Status
				data.put("recipientsStatus",
						String.valueOf(getValueInt()));
			} else if (tag == 649) { // Recipient
				parseRecipient(data);
			} else {
				skipTag();
			}
		}
		// Added only after the Response's end tag, so an exception mid-Response leaves it out of
		// the result.
		mResults.addData(data);
	}

	private void parseRecipient(final ResolveRecipientsResult.ResolveRecipientsData data) throws IOException {
		while (nextTag(649) != END) {
			if (tag == 648) {
				// The value is read only to move past it and is not stored.
				getValueInt(); // type
			} else if (tag == 650) { // DisplayName
				data.put("displayName", getValue());
			} else if (tag == 651) { // EmailAddress
				data.put("emailAddress", getValue());
			} else if (tag == 652) { // Certificates
				parseCertificates(data);
			} else {
				skipTag();
			}
		}
	}

	private void parseCertificates(final ResolveRecipientsResult.ResolveRecipientsData data) throws IOException {
		while (nextTag(652) != END) {
			if (tag == 647) { // Status
				// Uses the same key as the Response-level Status.
				data.put("recipientsStatus",
						String.valueOf(getValueInt()));
			} else if (tag == 653) { // Certificate
				data.put("certificate", getValue());
			} else {
				skipTag();
			}
		}
	}

	public ResolveRecipientsResult getResult() {
		return mResults;
	}
}
