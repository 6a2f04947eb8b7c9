/*
 * Request whose params are sent as a multipart form body. The constructor passes the params to the
 * parent and turns each one into a UTF-8 text part. Callers may then add more parts, and
 * package-level methods expose the content type and write the body to a stream.
 */
package com.meizu.gslb;

import com.meizu.gslb.util.GslbLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

public class GslbMultipartRequest extends GslbSimpleRequest {

	private MultipartEntity mMultipartEntity;

	public GslbMultipartRequest(String url, Map<String, String> params, Map<String, String> headers) {
		super(url, params, headers);
		mMultipartEntity = new MultipartEntity();
		addParams(params);
	}

	private void addParams(Map<String, String> params) {
		// A null or empty map adds no parts.
		if (params != null && !params.isEmpty()) {
			for(String key : params.keySet()) {
				String value = params.get(key);
				try {
					// A value whose encoding fails is logged and skipped, and the other params are
					// still added.
					StringBody sb = new StringBody(value, Charset.forName("UTF-8"));
					addPart(key, sb);
				} catch (UnsupportedEncodingException e) {
					GslbLog.w("UnsupportedEncoding!");
				}
			}
		}
	}
	
	public void addPart(String name, ContentBody contentBody) {
		mMultipartEntity.addPart(name, contentBody);
	}

	public void addPart(FormBodyPart formBodyPart) {
		mMultipartEntity.addPart(formBodyPart);
	}

	String getContentType() {
		// The value includes the entity's boundary, which must match the separators that writeTo
		// emits.
		return mMultipartEntity.getContentType().getValue();
	}

	void writeTo(OutputStream outputStream) throws IOException {
		mMultipartEntity.writeTo(outputStream);
	}

}
