/*
 * Runs LDAP directory searches over a Novell LDAPConnection and turns each returned entry into an
 * LDAPResponseData. It also looks up a recipient's X.509 certificate by mail address and caches it
 * through the email content provider. Callers set the search options and filter first, then call
 * ldap_search, which starts the search from curDN, keeps the LDAPSearchResults and reads one
 * batch. ldapSearchMore reads later batches from that same result set, so ldap_search must have
 * run before it. Both fill the parallel attribute-set and DN lists, which populateSearchObj
 * converts, photos included, into the shared result list they return.
 */
package com.samsung.ldapInterface;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.util.Base64;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Log;
import com.novell.ldap.LDAPAttribute;
import com.novell.ldap.LDAPAttributeSet;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPEntry;
import com.novell.ldap.LDAPException;
import com.novell.ldap.LDAPSearchConstraints;
import com.novell.ldap.LDAPSearchResults;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/*
 * This class deals with LDAP search operations. 
 * 
 */
public class LDAPSearchInt {

	/**
	 * Passed to the search so that, when true, the server returns attribute names without values.
	 */
	private boolean typesOnly;
	/**
	 * Number of entries read per call of ldap_search or ldapSearchMore; it is also handed to the
	 * search constraints.
	 */
	private int batchSize;
	private int dereference;
	private int maxResults;
	private int serverTimeLimit;
	/**
	 * Set from searchResults.getCount() after each batch and exposed by getMoreSearchResultCount.
	 */
	private int moreSearchResultCnt;
	private String curDN;
	/**
	 * Result set kept from the last ldap_search so that ldapSearchMore can go on reading it.
	 */
	private LDAPSearchResults searchResults;
	private LDAPEntry curldapEntry;
	/**
	 * Result list returned to callers. Only ldap_search creates it, and each batch clears it
	 * first, so the list a caller got before is emptied and refilled.
	 */
	ArrayList<LDAPResponseData> LDAPSearchObjList;
	private Context context;
	/**
	 * LDAP filter string used by ldap_search; resetFilter sets it to null.
	 */
	private String filters;
	private LDAPAttributeSet ldapAttributeSet=null;
	/**
	 * Parallel to ldapAttributeDNList: index i holds the attribute set and the DN of the same
	 * entry, and populateSearchObj pairs them by that index.
	 */
	ArrayList<LDAPAttributeSet> ldapAttributeSetList=new ArrayList<LDAPAttributeSet>();;
	ArrayList<String> ldapAttributeDNList=new ArrayList<String>();;
	HashMap<String, String[]> map = new HashMap<String, String[]>();;

	
	/**
	 * The context is used only by ldap_queryforcertificates, to reach the content resolver.
	 */
	public LDAPSearchInt(final Context context, String curDN) {
		this.context = context;
		this.curDN = curDN;
	}

	/**
	 * Leaves context null; ldap_queryforcertificates uses the context for its cache writes.
	 */
	public LDAPSearchInt(String curDN) {
		this.curDN = curDN;
	}

	public void setTypesOnly(boolean typesOnly) {
		this.typesOnly = typesOnly;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public void setDereference(int dereference) {
		this.dereference = dereference;
	}

	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}

	public int getMoreSearchResultCount() {
		return moreSearchResultCnt;
	}

	public void setServerTimeLimit(int serverTimeLimit) {
		this.serverTimeLimit = serverTimeLimit;
	}

	/**
	 * Escapes backslash, asterisk, parentheses and NUL as a backslash plus two hex digits, so
	 * "a*b" becomes "a\2ab" and matches a literal asterisk instead of acting as a wildcard.
	 */
	private static String escapeFilterValue(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\': sb.append("\\5c"); break;
			case '*': sb.append("\\2a"); break;
			case '(': sb.append("\\28"); break;
			case ')': sb.append("\\29"); break;
			case '\0': sb.append("\\00"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Prefixes DN special characters with a backslash, as well as a leading '#' or space and a
	 * trailing space, so "x,y" becomes "x\,y" and stays one RDN value.
	 */
	private static String escapeDNValue(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == ',' || c == '+' || c == '"' || c == '\\' || c == '<'
					|| c == '>' || c == ';' || c == '='
					|| (i == 0 && (c == '#' || c == ' '))
					|| (i == value.length() - 1 && c == ' ')) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Decodes the bytes, scales the image to exactly width by height without keeping the aspect
	 * ratio, and recompresses it as JPEG at quality 90. Returns null when decoding yields no
	 * bitmap, including when decoding runs out of memory.
	 */
	private byte[] resizeImage(byte[] jpegSrcContent, int width, int height)
	{
		Bitmap src = null;
		byte[] jpegContent;
		Bitmap resized ;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
		 src = BitmapFactory.decodeByteArray(jpegSrcContent, 0,
				jpegSrcContent.length);
		}
		catch(OutOfMemoryError Err)
		{
			System.out.println("Out of Memory");
			Err.printStackTrace();
		}
		
		if (src == null)
			return null;
		 resized = Bitmap.createScaledBitmap(src, width, height, true);
		resized.compress(Bitmap.CompressFormat.JPEG, 90, out);
		jpegContent = out.toByteArray();
		return jpegContent;
	}

	/**
	 * Turns each collected entry into one LDAPResponseData, even when none of its attributes are
	 * kept, and appends it to LDAPSearchObjList, which must already exist. Attributes with a null
	 * name or null string values are skipped, and the entry's DN is passed along with every
	 * attribute.
	 */
	public void populateSearchObj() {
		String sUTF8String = null;
		byte[] schemePhoto;
		byte[] resizeBytePhoto;
		for (int i = 0; i < ldapAttributeSetList.size(); i++) {
			LDAPResponseData LDAPResponseData = new LDAPResponseData();
			LDAPAttributeSet localAttrSet = ldapAttributeSetList.get(i);
			String attributeDN=ldapAttributeDNList.get(i);
			@SuppressWarnings("unchecked")
			Iterator<LDAPAttribute> allAttributes = localAttrSet.iterator();
			while (allAttributes.hasNext()) {
			
				LDAPAttribute attribute = allAttributes.next();

				if (attribute != null) {
					String attributeName = attribute.getName();

					String[] attrValue = attribute.getStringValueArray();
					

					if (attributeName != null && attrValue != null) {
						
					
				
					// For photo attributes only the first binary value is used, and it is stored
					// as a single Base64 string in place of the string values.
					if(attributeName.equals("photo")||attributeName.equals("jpegPhoto")||attributeName.equals("thumbnailPhoto"))
					{
						System.out.println("attributeName = "+attributeName+"::Size="+""+attribute.size() );
						if(attribute.size() > 0)
						{
							schemePhoto=attribute.getByteValue();
							resizeBytePhoto=null;
							sUTF8String=null;
							if(schemePhoto!=null)
							{
								System.out.println("PhotoSize "+"="+""+schemePhoto.length); 
								// photos between 20 KB and 100 KB are scaled down, smaller ones are kept as is
								if((schemePhoto.length<102400)&&(schemePhoto.length>20480))
								{
									resizeBytePhoto=resizeImage(schemePhoto,256,256);
									if(resizeBytePhoto!=null)
									{
										System.out.println("PhotoSize resized "+"="+""+resizeBytePhoto.length); 
									}
								}
								else
								{
									// Only sizes under 20480 are kept unchanged. Exactly 20480
									// bytes, or 102400 and more, leave resizeBytePhoto null, so
									// the photo is dropped from the entry; a 150000-byte photo,
									// for example, is left out.
									if(schemePhoto.length<20480)
										resizeBytePhoto=schemePhoto;
								}
							}
							// Null here also covers a photo that resizeImage could not decode.
							// Base64.DEFAULT breaks the encoded text into lines.
							if(resizeBytePhoto!=null)
								sUTF8String=Base64.encodeToString(resizeBytePhoto, Base64.DEFAULT);
							
							if(sUTF8String!=null)
								{
								String [] attrValueArr = new String[1];
								attrValueArr[0]=sUTF8String;
								LDAPResponseData.setLdapArributeResponseData(attributeName,
										attrValueArr,attributeDN);
								}
						}
						
					}
					else
					{
						LDAPResponseData.setLdapArributeResponseData(attributeName,
								attrValue,attributeDN);
					}

				}
				}

			} /* while ends for allAttributes */
			if (LDAPResponseData != null)
				LDAPSearchObjList.add(LDAPResponseData);

		}
	}

	
	public void setFilter(String filter){
		
		this.filters =filter;
		}

	public void resetFilter(){
		this.filters =null;
		}
	
	/**
	 * Reads the next batch from the result set kept by ldap_search and returns the same list
	 * object that call created. Entries whose read throws are logged by result code and skipped
	 * without counting toward the batch. A batchSize of 0 reads nothing, and a negative one reads
	 * everything left. Example: with batchSize 10 and 25 results, ldap_search returns entries 1 to
	 * 10, and two later calls return 11 to 20 and then 21 to 25.
	 */
	public ArrayList<LDAPResponseData> ldapSearchMore() throws LDAPException {
		int readForBatch = 0;
		ldapAttributeSetList.clear();
		ldapAttributeDNList.clear();
		LDAPSearchObjList.clear();
		while ((searchResults.hasMore())) {
			if (readForBatch == batchSize)
				break;

			try {
				System.out
						.println("LDAPSearcInt:AddEntry" + searchResults.getCount());
				curldapEntry = searchResults.next(); /* get the entry at curr index */
				ldapAttributeSet = curldapEntry.getAttributeSet();
				ldapAttributeDNList.add(curldapEntry.getDN());
				ldapAttributeSetList.add(ldapAttributeSet);
				readForBatch++;
			} catch (LDAPException e) {
				switch (e.getResultCode()) {
				case LDAPException.TIME_LIMIT_EXCEEDED:
					System.out
							.println("LDAPException.TIME_LIMIT_EXCEEDED");
					break;
				case LDAPException.SIZE_LIMIT_EXCEEDED:
					System.out
							.println("LDAPException.SIZE_LIMIT_EXCEEDED");
					break;

				case LDAPException.REFERRAL:
					System.out
					.println("LDAPException.REFERRAL");
					break;
				// LDAP_TIMEOUT falls through to the empty default, so the loop just goes on to the
				// next entry.
				case LDAPException.LDAP_TIMEOUT:
					System.out
					.println("LDAPException.LDAP_TIMEOUT");
				default:
					// other result codes are ignored
				}
			}
		}
		populateSearchObj();
		moreSearchResultCnt = searchResults.getCount();
		return LDAPSearchObjList;
	}

	
	
	/**
	 * Finds entries whose mail equals recipientEmailId under a base built from the mail domain.
	 * For each one it stores the userCertificate;binary value in the certificate cache, replacing
	 * rows already held for that address. A null address is only logged.
	 */
	public void ldap_queryforcertificates(LDAPConn lCon, int scope,
			LDAPAttributes ldapAttribute,String recipientEmailId) throws LDAPException {
		if(recipientEmailId != null){
		String[] domainToken = recipientEmailId.split("@")[1].split("\\.");
		String searchBase = "";
		for (int t = 0; t < domainToken.length; t++)
			searchBase += (t > 0 ? "," : "") + "dc=" + escapeDNValue(domainToken[t]);
		String searchFilter="mail"+ "="+escapeFilterValue(recipientEmailId);
		LDAPConnection lc = lCon.getLc();
		LDAPSearchConstraints lsc = new LDAPSearchConstraints();
		lsc.setMaxResults(maxResults);
		lsc.setDereference(dereference);
		lsc.setServerTimeLimit(serverTimeLimit);
		lsc.setBatchSize(batchSize);
		Log.i("Ldap Certificate", "Starting LDAP Certificate search");
		// No attribute list is passed, so entries come back with all their user attributes.
		LDAPSearchResults searchResults = lc.search(searchBase, scope, searchFilter,
						null, false);

		while (searchResults.hasMore()) {
			try {
				
				curldapEntry = searchResults.next();
				ldapAttributeSet = curldapEntry.getAttributeSet();
				ldapAttributeDNList.add(curldapEntry.getDN());
				ldapAttributeSetList.add(ldapAttributeSet);
				
				
				LDAPAttribute attribute = curldapEntry.getAttribute("userCertificate;binary");
				// A matching entry that lacks the certificate attribute ends the whole lookup,
				// leaving later entries unread.
				if(attribute == null){
					Log.i("Ldap Certificate",
							"No entry found in LDAP Certificate search for " + recipientEmailId);
					return;
				}
				boolean firstSelection = true;
				ArrayList<ContentProviderOperation> opsLdapCertificate = new ArrayList<ContentProviderOperation>();
				StringBuilder delSelection = new StringBuilder();
				byte[] name = null;
				if(attribute!=null)
					name = attribute.getByteValue();
				
				if(name == null){
					Log.i("Ldap Certificate", "Failed during getByteValue() from attribute");
					return;
				}
				String base64 = null;
				base64 = Base64.encodeToString(name, 0);
				
				// The raw DER bytes are wrapped as PEM text for CertificateFactory. Parsing them
				// means only bytes that form an X.509 certificate reach the cache, and other bytes
				// end in the CertificateException catch.
				base64 = "-----BEGIN CERTIFICATE-----\n" + base64 + "\n-----END CERTIFICATE-----";
				Log.i("Ldap Certificate", "Certificate from ldap server \n" + base64);
			
				
				try {
					
					CertificateFactory cert = CertificateFactory.getInstance("X.509");
					InputStream is  = new ByteArrayInputStream(base64.getBytes());
					X509Certificate certificate = (X509Certificate) cert.generateCertificate(is);
					
					
					if ((recipientEmailId.length() >0 ) && ( certificate != null)) {
						// firstSelection is never cleared, so the selection is always "email = ?",
						// which matches the single argument passed to delete.
						if (firstSelection) {
							delSelection.append("email").append(" = ?");
						} else {
							delSelection.append(" OR ").append("email")
							.append(" = ?");
						}
						// The stored value is the Base64 of the parsed certificate's own encoding,
						// not the raw attribute bytes.
						String base64EncodedCertStr = new String(Base64.encode(certificate.getEncoded(), 0));
						opsLdapCertificate.add(ContentProviderOperation
								.newInsert(EmailContent.CertificateCacheColumns.CONTENT_URI)
								.withValue("email", recipientEmailId)
								.withValue("certificate", base64EncodedCertStr)
								.build());

						if (opsLdapCertificate.size() > 0) {
							try {
								// Deleting before applying the insert leaves one cached
								// certificate for the address, the one from this entry; a later
								// matching entry replaces it again.
								context
								.getContentResolver()
								.delete(EmailContent.CertificateCacheColumns.CONTENT_URI,
										delSelection.toString(),
										new String[] { recipientEmailId });
								context.getContentResolver().applyBatch(
										"com.android.email.provider",
										opsLdapCertificate);

							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (OperationApplicationException e) {
								e.printStackTrace();
							}
						}
					}
					
					
				} catch (CertificateEncodingException e) {
					e.printStackTrace();
				} catch (CertificateException e) {
					e.printStackTrace();
				}
				
				
			} catch (LDAPException e) {
				// Read errors are logged by result code, and the loop goes on with the next entry.
				switch (e.getResultCode()) {
				case LDAPException.TIME_LIMIT_EXCEEDED:
					Log.e("Ldap Certificate",
							"LDAPException.TIME_LIMIT_EXCEEDED");
					break;
				case LDAPException.SIZE_LIMIT_EXCEEDED:
					Log.e("Ldap Certificate",
							"LDAPException.SIZE_LIMIT_EXCEEDED");
					break;


				case LDAPException.REFERRAL:
					Log.e("Ldap Certificate",
					"LDAPException.REFERRAL");
					break;
					
				
				case LDAPException.LDAP_TIMEOUT:
					Log.e("Ldap Certificate",
					"LDAPException.LDAP_TIMEOUT");
				default:
					// other result codes are ignored
				}

			}
		}
		}
		else
		{
			Log.e("Ldap Certificate","recipientEmailId is null, return ");
		}
	}

	//must be called after set API.
	public ArrayList<LDAPResponseData> ldap_search(LDAPConn lCon, int scope,
			LDAPAttributes ldapAttribute) throws LDAPException {
		// Starts a search from curDN with the stored filter and options, keeps its result set for
		// ldapSearchMore, and returns the first batch. It also creates the result list that
		// populateSearchObj and ldapSearchMore fill.
		int batchCnt = 0;
		int searchAttributeSize = 0;
		LDAPConnection lc = lCon.getLc();
		LDAPSearchObjList = new ArrayList<LDAPResponseData>();
		LDAPSearchConstraints lsc = new LDAPSearchConstraints();
		lsc.setMaxResults(maxResults);
		lsc.setDereference(dereference);
		lsc.setServerTimeLimit(serverTimeLimit);
		lsc.setBatchSize(batchSize);

		String ATTRS[] = { "cn", "sn", "mail", "thumbnailPhoto",
				"pictureData", "picture", "workPhone", "work", "homePhone",
				"mobilePhone", "mobile", "firstName", "lastName", "company",
				"title", "office", "alias"};

		
		// The caller's attribute list is used only when getAttributeSize, not the list's length,
		// is nonzero.
		ArrayList<String> searchList = ldapAttribute.getSearchAttr();
		String [] searchAttr=searchList.toArray(new String[searchList.size()]);
		searchAttributeSize = ldapAttribute.getAttributeSize();
		
		// if no search attributes are given, use the default attribute list.
		if (searchAttributeSize == 0) {
			searchAttr = ATTRS;
		}

		System.out.println("curDN = "+curDN + ", scope = " + scope + ", filters = " + filters);
		searchResults = lc.search(curDN, scope,
				filters, searchAttr, typesOnly, lsc);
		
		ldapAttributeSetList.clear();
		ldapAttributeDNList.clear();
		LDAPSearchObjList.clear();
		while ((searchResults.hasMore())) {
			try {
				curldapEntry = searchResults.next(); /* get the entry at curr index */
				ldapAttributeSet = curldapEntry.getAttributeSet();
				ldapAttributeDNList.add(curldapEntry.getDN());
				ldapAttributeSetList.add(ldapAttributeSet);
				
		
			} catch (LDAPException e) {
				switch (e.getResultCode()) {
				case LDAPException.TIME_LIMIT_EXCEEDED:
					System.out
							.println("LDAPException.TIME_LIMIT_EXCEEDED");
					break;
				case LDAPException.SIZE_LIMIT_EXCEEDED:
					System.out
							.println("LDAPException.SIZE_LIMIT_EXCEEDED");
					break;

				case LDAPException.REFERRAL:
					System.out
							.println("LDAPException.REFERRAL");
					break;
				case LDAPException.LDAP_TIMEOUT:
					System.out
							.println("LDAPException.LDAP_TIMEOUT");
				default:
					// other result codes are ignored
				}
				// A failed read skips the counter, so only entries actually read count toward
				// batchSize.
				continue;
			}
			// The check follows the increment, so a batchSize of 0 or less never matches and this
			// loop reads the whole result set.
			batchCnt++;
			if (batchCnt == batchSize)
				break;
		}

		populateSearchObj();
		moreSearchResultCnt = searchResults.getCount();
		System.out.println("ldap_search:Results To Read:"
				+ searchResults.getCount() + ":batchCnt:" + batchCnt);
		return LDAPSearchObjList;
	}

}
