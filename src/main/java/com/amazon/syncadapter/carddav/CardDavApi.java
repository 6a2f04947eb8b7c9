/*
 * Wraps CardDAV discovery and contact reads and writes in HTTP calls built on WebDavApi's root
 * URI, shared client, logging and header helpers. The lookup methods can be chained, since each
 * one's result has the type the next one takes: principal URL, then root collection, then
 * sub-collections, then contact ids with etags, then vCard data for chosen ids. Every lookup after
 * service discovery returns null when given no input and parses the server's XML into a fresh
 * CompleteCardDavHttpResponse. addContact, updateContact and deleteContact write one contact each
 * with PUT or DELETE. Each request bumps a per-event metrics counter, and rejected statuses bump a
 * shared CardDAV failure counter before throwing.
 */
package com.amazon.syncadapter.carddav;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.metrics.SyncMetrics;
import com.amazon.pim.sync.SyncException;
import com.amazon.syncadapter.WebDavApi;
import com.amazon.syncadapter.carddav.models.CompleteCardDavHttpResponse;
import com.amazon.syncadapter.methods.DeleteMethod;
import com.amazon.syncadapter.methods.PropFindMethod;
import com.amazon.syncadapter.methods.PutMethod;
import com.amazon.syncadapter.methods.ReportMethod;
import com.amazon.syncadapter.models.GenericDavConstants;
import com.google.api.client.xml.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CardDavApi extends WebDavApi {

	/**
	 * Fields used below, such as mRootUri, mWebDavClient and mMetricChildCounter, are not declared
	 * in this class and come from the superclass this constructor feeds.
	 */
	public CardDavApi(Context aContext, String rootUri, final Map<String, String> headers, String userAgent, SyncMetrics.ChildCounters childCounter) {
		super(aContext, rootUri, headers,userAgent,childCounter);	
	}

	/**
	* Identify CardDAV service discovery endpoint
	* @param serviceDiscoverySuffix the server request
	* @return CardDav service URI
	*/
	public String locateCarddavServiceUrl(String serviceDiscoverySuffix) throws ClientProtocolException, IOException, SyncException{
	
		// Stays null when a 301 response carries no Location header, so callers must handle a null
		// result even on success.
		String retValue = null;
		final Uri rootUri = mRootUri;

		final PropFindMethod request = new PropFindMethod(rootUri, serviceDiscoverySuffix);

		addCommonHeaders(request);
		logRequest(request);
		// A separate client is created here instead of mWebDavClient, so turning redirects off
		// does not change the shared client; the finally block shuts it down.
		final DefaultHttpClient client = new DefaultHttpClient();
		try {
		// Redirects must be off so the 301 itself reaches this code; if the client followed it,
		// the Location header read below would never be seen.
		HttpClientParams.setRedirecting(client.getParams(), false);		
		incrementRequestCounter(SyncMetrics.Events.SERVICE_URL);
		final HttpResponse response = client.execute(request);
		logResponseHeader(response);
		final StatusLine statusLine = response.getStatusLine();

		if(statusLine == null){
			throw new IOException("error while executing the request to discover CardDAV service URL");
		}

		int returnStatus = statusLine.getStatusCode();

		//throw an IOException if there is an HTTP error
		if(returnStatus >= HttpStatus.SC_BAD_REQUEST){
			incrementHttpFailure();
			throw new IOException("status error:" + String.valueOf(response.getStatusLine()));
		}else if(returnStatus==HttpStatus.SC_MOVED_PERMANENTLY){
			Header[] headers = response.getAllHeaders();			
			for(Header h:headers){
				if("Location".equalsIgnoreCase(h.getName())){
					retValue = h.getValue().trim();
					break;
				}
			}
		}else{
			throw new SyncException(response.getStatusLine());
		}
		} finally {
			// Releases this client's connections whether execute returned or threw.
			client.getConnectionManager().shutdown();
		}
		return retValue;
	}	
	
	/**
	* Identify user principal
	* @param principalUrlSuffix
	* @return user principal URI
	*/
	public String getPrincipalUrl(String principalUrlSuffix)  throws ClientProtocolException, IOException, SyncException{
		// Only null short-circuits here; an empty suffix is still sent, unlike the
		// TextUtils.isEmpty checks in the other lookups.
		if(principalUrlSuffix==null)
			return null;
		
		incrementRequestCounter(SyncMetrics.Events.PRINCIPAL_URL);
		CompleteCardDavHttpResponse resp = new CompleteCardDavHttpResponse();
		// executeHttpPropFind fills resp with the parsed properties, which are read afterwards.
		// Depth zero limits the answer to the addressed resource itself.
		executeHttpPropFind(principalUrlSuffix, CardDavRequest.getPrincipalUrl(), PropFindMethod.Depth.Zero, resp);
		
		return resp.getPrincipalUrl();
	}
	
	/**
	* Identify user root collection
	* @param principalUrl user principal URI
	* @return user root collection
	*/
	public String getRootCollection(String principalUrl)  throws ClientProtocolException, IOException, SyncException{

		if(TextUtils.isEmpty(principalUrl))
			return null;
		
		CompleteCardDavHttpResponse resp = new CompleteCardDavHttpResponse();
		incrementRequestCounter(SyncMetrics.Events.ROOT_COLLECTION);		
		executeHttpPropFind(principalUrl, CardDavRequest.getRootCollection(), PropFindMethod.Depth.Zero, resp);
		
		return resp.getRootCollection();
	}
	
	/**
	* Identify user collection(s)
	* @param rootCollection user root collection
	* @return user collection(s)
	*/
	public List<BasicNameValuePair> getSubCollection(String rootCollection) throws ClientProtocolException, IOException, SyncException{
		
		if(TextUtils.isEmpty(rootCollection))
			return null;
		
		CompleteCardDavHttpResponse resp = new CompleteCardDavHttpResponse();
		incrementRequestCounter(SyncMetrics.Events.SUB_COLLECTION);
		// Depth one makes the server describe the collection's immediate children too, which is
		// where the sub-collections come from.
		executeHttpPropFind(rootCollection, CardDavRequest.getSubCollection(), PropFindMethod.Depth.One, resp);
		
		return resp.getSubCollection();
	}
	
	/**
	* Identify contacts on server
	* @param subCollectionUri user collection(s)
	* @return contact id and etag
	*/
	public Map<String, String> getContactIdList(String subCollectionUri) throws ClientProtocolException, IOException, SyncException{
		
		if(TextUtils.isEmpty(subCollectionUri))
			return null;
		
		CompleteCardDavHttpResponse resp = new CompleteCardDavHttpResponse();	
		incrementRequestCounter(SyncMetrics.Events.CONTACT_LIST);
		// Depth one over the collection lists each child with only the etag asked for in the body,
		// so versions can be compared without downloading cards.
		executeHttpPropFind(subCollectionUri, CardDavRequest.getContactIdList(), PropFindMethod.Depth.One, resp);
		
		return resp.getContactsMetaDataList();
	}			
	
	/**
	* Identify contact data for provided contact ids
	* @param subCollectionUri user collection(s)
	* @param requestedIdList contact id(s)
	* @return contact data to include contact id, etag, v-card data
	*/
	public List<ContactData> getContactData(String subCollectionUri, List<String> requestedIdList) throws ClientProtocolException, IOException, SyncException{
		
		if(TextUtils.isEmpty(subCollectionUri))
			return null;
		
		if(requestedIdList==null)
			return null;

		// An empty id list returns null without contacting the server, so the multiget body below
		// always has at least one href.
		if(requestedIdList.size()==0)
			return null;
		
        ReportMethod request = new ReportMethod(mRootUri, subCollectionUri);
        addCommonHeaders(request);
        request.setEntity(new StringEntity(CardDavRequest.getContactData(requestedIdList),"UTF-8"));
        logRequest(request);
		incrementRequestCounter(SyncMetrics.Events.GET_DATA);        
        // Uses the shared mWebDavClient, which is not shut down here, unlike the client in service
        // discovery.
        final HttpResponse response = mWebDavClient.execute(request);
        logResponseHeader(response);
        final int httpStatus = response.getStatusLine().getStatusCode();
        // Accepts 207 Multi-Status as well as 200; any other status counts as a failure and throws
        // SyncException.
        if((httpStatus==207)||(httpStatus==200)){
			InputStream stream = getHttpContentStream(response);
			if(stream==null){
				Logging.warn("WebDavSync", "get contact data - error while reading response body from the stream");				
				return null;
			}else{
				
				CompleteCardDavHttpResponse resp = new CompleteCardDavHttpResponse();	
				try {
					XmlPullParser parser = Xml.createParser();
					// Namespace processing must be on so elements are matched by namespace URI
					// through GenericDavConstants.Namespace.MAP, whatever prefixes the server
					// uses.
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
					parser.setInput(stream, "UTF-8");
					Xml.parseElement(parser, resp, GenericDavConstants.Namespace.MAP, null);
					return resp.getContactDataForIds();
				}catch (XmlPullParserException e) {
						Logging.exception("WebDavSync", e, "get contact data XML parsing exception probably due to incomplete or malformed XML, proceeding with whatever is well-formed");
						return resp.getContactDataForIds();
				}catch (IOException e) {
					// Rethrows a read failure as SyncException, copying the original stack trace
					// so the log points at the real cause.
					SyncException cde = new SyncException(e.getMessage());
					cde.setStackTrace(e.getStackTrace());
					throw cde;
				}catch (IllegalArgumentException e) {
					// This and the NullPointerException branch only log, then fall through to the
					// final return null after the stream is closed.
					Logging.exception("WebDavSync", e, "get contact data failed due to malformed XML content");
				}catch (NullPointerException e) {
					Logging.exception("WebDavSync", e, "parsing failed due to unexpected XML content probably");			
				}finally{
					// Runs on every exit path, including the returns inside the try and the
					// rethrown SyncException.
					stream.close();
				}			
			}
		}else{
			incrementHttpFailure();
            throw new SyncException(response.getStatusLine());
		}		
		return null;
	}		
	
	/**
	* Add a contact
	* @param contactUri unique uid of a contact (based on concatenation path + uid)	
	* @param newContact v-card data
	* @return the ETag returned by the server, or null
	*/
	public String addContact(String contactUri, String newContact) throws ClientProtocolException, IOException, SyncException {
		
		if(TextUtils.isEmpty(contactUri))
			return null;
		if(TextUtils.isEmpty(newContact))
			return null;
		
		PutMethod request = new PutMethod(mRootUri, contactUri);
		addCommonHeaders(request);
		// The wildcard tag and setIfNoneMatch make this PUT conditional through PutMethod; a
		// refused request comes back as a status outside the accepted set and is thrown as
		// SyncException.
		request.addTag("*");
		request.setIfNoneMatch();
		request.setEntity(new StringEntity( newContact ,"UTF-8"));
		logRequest(request);
		incrementRequestCounter(SyncMetrics.Events.DATA_ADD);
		HttpResponse response = mWebDavClient.execute(request);
		logResponseHeader(response);
        final int httpStatus = response.getStatusLine().getStatusCode();
        // 201, 204 and 200 count as success; the first header named ETag, compared
        // case-insensitively, gives the return value, or null when the server sends none.
        if((httpStatus==HttpStatus.SC_CREATED)||(httpStatus==HttpStatus.SC_NO_CONTENT)||(httpStatus==HttpStatus.SC_OK)){
			String retValue = null;
			Header[] headers = response.getAllHeaders();			
			for(Header h:headers){
				if("ETag".equalsIgnoreCase(h.getName())){
					retValue = h.getValue().trim();
					break;
				}
			}
			return retValue;
		}else{
			incrementHttpFailure();
			throw new SyncException(response.getStatusLine());
		}
	}		
	
	/**
	* Update a contact
	* @param contactUri unique uid of a contact (based on concatenation path + uid)	
	* @param newContact v-card data
	* @return the ETag returned by the server, or null
	*/
	public String updateContact(String contactUri, String newContact, boolean useIfMatch) throws ClientProtocolException, IOException, SyncException {
		
		String retValue = null;
		if(TextUtils.isEmpty(contactUri))
			return retValue;
		if(TextUtils.isEmpty(newContact))
			return retValue;
		
		PutMethod request = new PutMethod(mRootUri, contactUri);
		addCommonHeaders(request);
		request.addTag("*");
		// Without useIfMatch the wildcard tag is still added, but no If-Match condition is set.
		if(useIfMatch)
			request.setIfMatch();
		request.setEntity(new StringEntity( newContact ,"UTF-8"));
		logRequest(request);
		incrementRequestCounter(SyncMetrics.Events.DATA_UPDATE);
		HttpResponse response = mWebDavClient.execute(request);
		logResponseHeader(response);
        final int httpStatus = response.getStatusLine().getStatusCode();
        if((httpStatus==HttpStatus.SC_CREATED)||(httpStatus==HttpStatus.SC_NO_CONTENT)||(httpStatus==HttpStatus.SC_OK)){
			Header[] headers = response.getAllHeaders();			
			for(Header h:headers){
				if("ETag".equalsIgnoreCase(h.getName())){
					retValue = h.getValue().trim();
					break;
				}
			}
			return retValue;
		}else{
			incrementHttpFailure();
			throw new SyncException(response.getStatusLine());
		}
	}		
	
	/**
	* Delete a contact
	* @param contactUri unique uid of a contact (based on concatenation path + uid)	
	* @return true if success
	*/
	public boolean deleteContact(String contactUri)  throws ClientProtocolException, IOException, SyncException {
		
		// The method never returns false: an empty URI returns true without a request, and any
		// status other than 204 or 200 throws.
		boolean retValue = true;
		if(TextUtils.isEmpty(contactUri))
			return retValue;
		
		DeleteMethod request = new DeleteMethod(mRootUri, contactUri);
		addCommonHeaders(request);
        logRequest(request);
		incrementRequestCounter(SyncMetrics.Events.DATA_DELETE);
		HttpResponse response = mWebDavClient.execute(request);
		logResponseHeader(response);
        final int httpStatus = response.getStatusLine().getStatusCode();
        // Unlike add and update, 201 is not accepted here and is treated as a failure.
        if((httpStatus==HttpStatus.SC_NO_CONTENT)||(httpStatus==HttpStatus.SC_OK)){
			return retValue;
		}else{
			incrementHttpFailure();
			throw new SyncException(response.getStatusLine());
		}
	}	
	
   /**
    * Files each request under the CardDAV server-request component, with the event naming the
    * operation and the shared child counter.
    */
   private void incrementRequestCounter(final SyncMetrics.Events metric){
		PimMetricsLoggingHelper.incrementCounters(SyncMetrics.Components.CARDDAV_SERVER_REQUESTS, metric, mMetricChildCounter);		   
	   }
   /**
    * Overrides the base hook so that failures counted by shared code are also filed under the
    * CardDAV failure component.
    */
   @Override protected void incrementHttpFailure(){
		PimMetricsLoggingHelper.incrementCounters(SyncMetrics.Components.CARDDAV_REQUEST_FAILURES, SyncMetrics.Events.HTTP_FAILURE, mMetricChildCounter);		   
	   }	   
	   
	/**
	 * Adds the vCard text to the URI and etag held by GenericData; CardDavApi.getContactData
	 * returns a list of these.
	 */
	public static class ContactData extends  GenericData { 
		
		private String mVCard;
		public ContactData(String uri, String etag, String text){
			super(uri, etag);
			mVCard = text;
		}
		public String getVCard(){
			return mVCard;
		}
	}
	
}
