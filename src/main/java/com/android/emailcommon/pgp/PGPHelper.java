package com.android.emailcommon.pgp;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.android.emailcommon.Device;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.internet.MimeBodyPart;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.internet.TextBody;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Body;
import com.android.emailcommon.mail.BodyPart;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Multipart;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.smime.UriSchemaUtils;
import com.android.emailcommon.utility.EOLConvertingOutputStream;
import com.android.emailcommon.utility.Log;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.openpgp.PGPException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class PGPHelper {
	
	private static final String TAG = PGPHelper.class.getCanonicalName();
    private static final Pattern PATTERN_ENDLINE_CRLF = Pattern.compile("\n");
    private boolean mIsSignKeyExists = false;
    private File mEncryptedContent = null;
    private File mSignature = null;
    private File mDecryptedFile = null;
    
    private final Lock encryptLock = new ReentrantLock();    
	
	public static class Attachment {
        public Part mAttachmentBody;
        /**
         * Content-Transfer-Encoding of the attachment, base64 by default.
         */
        public String mEncoding = "base64";
        public String mFileName;
        public String mMimeType;
        public int mSize;
        public String mContentId;
        public int mIsInline;
        public Uri mUri;
    }
	
	public static class Message {
        public Address[] mTo;
        public Address mFrom;
        public Address[] mCC;
        public Address[] mBCC;
        public Address[] mReplyTo;
        public String mSubject;
        public String mMessageID;
        public String mDate;
        public boolean mRead;
        public boolean mDelivery;
        public String mImportance;
        public String mKeyIds;
        public boolean mEncrypted;
        public boolean mSigned;
        public boolean mVerified;
        public boolean isSigVerfied;
        public boolean isDetachedSig;
        public String mBodyText;
        public String mHtmlBodyText;
        public boolean mIsHtml;
        public String mFromAddress;
        public ArrayList<Attachment> mAttachments = new ArrayList<Attachment>();  
    }
    
    public boolean encryptMessage(Context context, Message message, OutputStream out) {
    	File encryptedMsgFile = null;
    	FileOutputStream fOutStream = null;
    	BufferedOutputStream bos = null;
    	FileInputStream in = null;
    	encryptLock.lock();
    	try {
    		
    		MimeBodyPart pgpbodypart = createMimeBodyPart(context, message);
    		if (pgpbodypart == null)
    			throw new IOException();
    		
    		encryptedMsgFile = File.createTempFile("pgp_", "tmp", 
    										context.getCacheDir());
    		fOutStream = new FileOutputStream(encryptedMsgFile);
    		bos = new BufferedOutputStream(fOutStream, 32768);
        	pgpbodypart.writeTo(bos);
        	bos.flush();
        	in = new FileInputStream(encryptedMsgFile);
        	
        	createPGPEncryptedMessageWithMime(context, message, 
        			new BufferedInputStream(in, 32 * 1024), out);
        	
    		return true;
    	}
    	catch(Exception ex) {
    		Log.e(TAG, "encryptMessage" + " - Exception - " + ex.getMessage());
			ex.printStackTrace();
    	}
    	finally {
    		if (bos != null) {
    			try {
    				bos.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if (fOutStream != null) {
    			try {
    				fOutStream.close();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		if (in != null) { 
    			try {
    				in.close();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
    		if (encryptedMsgFile != null && encryptedMsgFile.exists()) 
    			encryptedMsgFile.delete();
    		encryptLock.unlock();
    	}
    	return false;
    }
    
    private void createPGPEncryptedMessageWithMime(Context context, Message message, 
    												InputStream in, OutputStream out) 
    														throws IOException {

		OutputStream encryptMsgStream = null;
		try {
			OutputStream bodyOutStream = new BufferedOutputStream(out, 32 * 1024);

			mEncryptedContent = File.createTempFile("tempEncryptedMessage", null, TempDirectory.getTempDirectory());
			mEncryptedContent.deleteOnExit();

			OutputStream encryptContentStream = new FileOutputStream(mEncryptedContent);
			encryptMsgStream = new BufferedOutputStream(encryptContentStream, 32 * 1024);

			encryptContent(context, message, in, encryptMsgStream);
			encryptMsgStream.close();
			mEncryptedContent = mEncryptedContent.getAbsoluteFile();
			createEncryptedMimeMessage(message, mEncryptedContent, bodyOutStream);
			return;

		} catch (Exception ex) {

			Log.e(TAG, "createPGPEncryptedMessageWithMime" + "- Exception - " + ex.getMessage());
			ex.printStackTrace();
			throw new IOException(ex.getMessage());

		} finally {

			if (encryptMsgStream != null)
				encryptMsgStream.close();
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (mEncryptedContent != null && mEncryptedContent.exists()) {
				mEncryptedContent.delete();
				mEncryptedContent = null;
			}
		}

	}
	
	public boolean signMessage(Context context, Message message, 
								OutputStream out) 
							throws IOException, MessagingException, SMIMEException {
		FileInputStream fileInputStrm = null;
		EOLConvertingOutputStream fos = null;
		File signedTempFile = null;
		File srcMimeTempFile = null;
		encryptLock.lock();
    	try {
    		MimeBodyPart pgpbodypart = createMimeBodyPart(context, message);
    		if (pgpbodypart == null)
    			throw new IOException();
    		
    		signedTempFile = File.createTempFile("pgp_", "tmp", context.getCacheDir());
    		srcMimeTempFile = File.createTempFile("pgp_src", "tmp", context.getCacheDir());	
    		
    		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(signedTempFile), 32768);
    		try {
        		pgpbodypart.writeTo(bos);
        		bos.flush();
    		}
    		finally {
    			if (bos != null) bos.close();
    		}
    		
    		fileInputStrm = new FileInputStream(signedTempFile);
    		MimeMessage srcMessage = new MimeMessage(new BufferedInputStream(fileInputStrm, 32 * 1024));
    		fos = new EOLConvertingOutputStream(new FileOutputStream(srcMimeTempFile));
    		try {
        		srcMessage.writeTo(fos);
    		}
    		finally {
    			if (fos != null) fos.close();
    		}
    		
    		createSignedMessageWithMime(context, message, srcMimeTempFile, out);
    		return true;
    	} 
    	catch (Exception ex) {
    		Log.e(TAG, "signMessage" + " - Exception - " + ex.getMessage());
			ex.printStackTrace();
    	}
    	finally {
    		if (fileInputStrm != null) {
    			try {
    				fileInputStrm.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		if (srcMimeTempFile != null && srcMimeTempFile.exists())
    			srcMimeTempFile.delete();
    		if (signedTempFile != null && signedTempFile.exists())
    			signedTempFile.delete();
    		encryptLock.unlock();
    	}
    	return false;
	}

	private void createSignedMessageWithMime(Context context, Message message, 
											File tempMimeBodyFile, OutputStream out) throws IOException {
		
		InputStream inStream = new BufferedInputStream(new FileInputStream(tempMimeBodyFile), 32 * 1024);
		OutputStream signatureOutStream = null;
		try {
			mSignature = File.createTempFile("tempSignature", null, TempDirectory.getTempDirectory());
			mSignature.deleteOnExit();
			OutputStream msgSignatureStream = new FileOutputStream(mSignature);
			signatureOutStream = new BufferedOutputStream(msgSignatureStream, 1024);
			generateSignature(context, message, inStream, signatureOutStream);

			signatureOutStream.close();
			inStream.close();

			createSignedMimeMessage(message, tempMimeBodyFile, mSignature, out);
			
		} catch (Exception ex) {
			Log.e(TAG, "createSignedMessageWithMime" + " - Exception - " + ex.getMessage());
			ex.printStackTrace();
			throw new IOException(ex.getMessage());

		} finally {
			if (signatureOutStream != null)
				signatureOutStream.close();
			if (inStream != null)
				inStream.close();
			if (mSignature != null && mSignature.exists()) {
				mSignature.delete();
				mSignature = null;
			}
		}
	}

	private void createSignedMimeMessage(Message msg, File tempMimeBodyFile, File signatureFile, OutputStream out) 
																	throws MessagingException, IOException {

		Writer writer = new OutputStreamWriter(out);
		
		writeMessageHeader(writer, msg);
		writeHeader(writer, "MIME-Version", "1.0");
		
		String boundary = "--_com.android.email_" + System.nanoTime();
		StringBuffer header = new StringBuffer("signed; micalg=pgp-sha1; protocol=\"application/pgp-signature\"");
		writeHeader(writer, "Content-Type", "multipart/" + header.toString() + "; boundary=\"" + boundary + "\"");
		writer.write("\r\n");
		writeBoundary(writer, boundary, false);
		writer.flush();
		
		FileInputStream fileInputStrm = new FileInputStream(tempMimeBodyFile);
		try {
			IOUtils.copy(fileInputStrm, out);
		} finally {
			if (fileInputStrm != null)
				fileInputStrm.close();
		}
		writer.flush();
		writer.write("\r\n");
		writeBoundary(writer, boundary, false);
		
		writeHeader(writer, "Content-Type", "application/pgp-signature");
		writeHeader(writer, "Content-Transfer-Encoding", "7bit");
		writeHeader(writer, "Content-Disposition", "attachment; filename=\"signature.asc\"");
		writer.write("\r\n");
		writer.flush();

		fileInputStrm = new FileInputStream(signatureFile);
		try {
			IOUtils.copy(fileInputStrm, out);
		} finally {
			if (fileInputStrm != null)
				fileInputStrm.close();
		}
		writer.flush();
		writer.write("\r\n");
		writeBoundary(writer, boundary, true);
		writer.write("\r\n");
		writer.flush();
	}

	private void encryptContent(Context context, Message msg, 
								InputStream in, OutputStream out) 
							throws IOException, NoSuchProviderException, NoSuchAlgorithmException,
											SignatureException, PGPException, PGPKeyException {

		try {
			PGPManager pgpMgr = new PGPManager(context, true);
			PGPManager.PGPUpdater pgpUpdatr = new PGPManager.PGPUpdater() {
			    @Override
			    public void onProgressUpdate(int percentComplete) {
			    }

			    @Override
			    public void onResult(int errId, Exception exception, PGPOperationResultData result) {
			    }
			};

			pgpMgr.setPGPUpdater(pgpUpdatr);
			
			int len = 0;
			StringTokenizer strTok = new StringTokenizer(msg.mKeyIds, ";");
			while (strTok.hasMoreTokens()) {
				len++;
				strTok.nextToken();
			}
			long secretKey = 0L;
			long[] encKeyIds = null;
			
			// When signing, the last key id is the signer's secret key
			if (msg.mSigned)
				encKeyIds = new long[len - 1];
			else
				encKeyIds = new long[len];
			
			int i = 0;
			StringTokenizer keyTokenizer = new StringTokenizer(msg.mKeyIds, ";");
			while (keyTokenizer.hasMoreTokens()) {
				if (i == len - 1 && msg.mSigned) {
					secretKey = Long.parseLong(keyTokenizer.nextToken());
					break;
				}
				encKeyIds[i] = Long.parseLong(keyTokenizer.nextToken());
				i++;
			}

			PGPKeyManager pgpKeyMgr = pgpMgr.getPGPKeyManager();
			
			String passPharse = null;
			if (msg.mSigned) {
				StringTokenizer delimTkn = new StringTokenizer(msg.mFromAddress, "\u0002");
				String keystorepaswrd = Device.getDeviceId(context);
				passPharse = pgpKeyMgr.getPassPhrase(secretKey, keystorepaswrd);

				EncryptSignParams params = null; 
				params = new EncryptSignParams(in, out, passPharse, 
						secretKey, true, 0L, encKeyIds, null, "encrypted.asc", new Date());
				pgpMgr.encryptSign(params, false);
				
			} else {

				EncryptSignParams params = null; 
				params = new EncryptSignParams(in, out, passPharse, 
						0L, true, 0L, encKeyIds, null, "encrypted.asc", new Date());
				pgpMgr.encryptSign(params, true);
			}
		} finally {
			in.close();
		}
	}

	private void generateSignature(Context context, Message message, InputStream inStream, 
							OutputStream signatureOutStream) 
					throws IOException, SignatureException, NoSuchProviderException, NoSuchAlgorithmException, PGPException, PGPKeyException {
		PGPManager pgpMgr = new PGPManager(context, true);
		PGPManager.PGPUpdater pgpUpdatr = new PGPManager.PGPUpdater() {
		    @Override
		    public void onProgressUpdate(int percentComplete) {
		    }

		    @Override
		    public void onResult(int errId, Exception exception, PGPOperationResultData result) {
		    }
		};
		pgpMgr.setPGPUpdater(pgpUpdatr);
		
		PGPKeyManager pgpKeyMgr = pgpMgr.getPGPKeyManager();
		
		long secKeyId = Long.parseLong(message.mKeyIds);
		String keystorepaswrd = Device.getDeviceId(context);
		String passPharse = pgpKeyMgr.getPassPhrase(secKeyId, keystorepaswrd);
		
		EncryptSignParams params = null; 
		params = new EncryptSignParams(inStream, signatureOutStream, passPharse, secKeyId, true, 
														0L, null, null, null, new Date());
		pgpMgr.signOnly(params, true);
	}
	
	private void createEncryptedMimeMessage(Message msg, File encryptedFile, OutputStream out) throws MessagingException, SMIMEException, IOException {

		Writer writer = new OutputStreamWriter(out);

		writeMessageHeader(writer, msg);
		writeHeader(writer, "MIME-Version", "1.0");

		String boundary = "--_com.android.email_" + System.nanoTime();
		StringBuffer header = new StringBuffer("encrypted; protocol=\"application/pgp-encrypted\"");
		writeHeader(writer, "Content-Type", "multipart/" + header.toString() + "; boundary=\"" + boundary + "\"");
		writer.write("\r\n");
		writeBoundary(writer, boundary, false);
		writeHeader(writer, "Content-Type", "application/pgp-encrypted");
		writeHeader(writer, "Content-Transfer-Encoding", "7bit");
		writer.write("\r\n");
		writer.write("Version: 1\r\n");
		writeBoundary(writer, boundary, false);

		writeHeader(writer, "Content-Type", "application/octet-stream");
		writeHeader(writer, "Content-Transfer-Encoding", "7bit");
		writeHeader(writer, "Content-Disposition", "attachment; filename=\"encrypted.asc\"");
		writer.write("\r\n");
		writer.flush();

		FileInputStream fileInputStrm = new FileInputStream(encryptedFile);
		try {
			IOUtils.copy(fileInputStrm, out);
		} finally {
			if (fileInputStrm != null)
				fileInputStrm.close();
		}
		writer.flush();
		writer.write("\r\n");
		writeBoundary(writer, boundary, true);
		writer.write("\r\n");
		writer.flush();
	}
	
	public MimeBodyPart createMimeBodyPart(Context context, Message message) {
		
    	MimeBodyPart ret = null;
    	
    	try {
    		TextBody textBody = new TextBody(message.mIsHtml ? 
    										validateText(message.mHtmlBodyText) : 
    											validateText(message.mBodyText));
    		MimeBodyPart body = new MimeBodyPart(textBody, message.mIsHtml ? 
								"text/html; charset=\"utf-8\"" : 
									"text/plain; charset=utf-8");
    		
    		int count = message.mAttachments.size();
    		if (count > 0) {
    			MimeMultipart multiPart = new MimeMultipart();
    			multiPart.addBodyPart(body);
    			for (int i = 0; i < count; i++) {
    				Attachment att = message.mAttachments.get(i);
    				if (att.mUri != null) { //attachment given by URI
    					UriAttachmentBody uriAttmt = new UriAttachmentBody(context, att.mUri);
    					UriSchemaUtils.UtilFile fileName = UriSchemaUtils.getFile(context, att.mUri, 
    																					att.mFileName);
    					if (fileName != null) {
    						MimeBodyPart attPart = new MimeBodyPart(uriAttmt);
    						if (att.mMimeType != null)
    							attPart.setHeader("Content-Type", att.mMimeType);

    							String contentDisposition = null;
    							if (att.mContentId != null) {
    								contentDisposition = "inline";
    								attPart.setHeader("Content-ID", "<" + att.mContentId + ">");
    							}
    							else 
    								contentDisposition = "attachment";
    							
                        	contentDisposition += String.format(";\n filename=\"%s\";\n size=%d", 
    								MimeUtility.foldAndEncode2(att.mFileName, 0), att.mSize);
    							attPart.setHeader("Content-Disposition", contentDisposition);
                        	if (att.mEncoding == null)
                        		att.mEncoding = "base64";
                        	attPart.setHeader("Content-Transfer-Encoding", att.mEncoding);
                        	attPart.addHeader("X-MS-UrlCompName", URLEncoder.encode(att.mFileName, "UTF-8"));
    						multiPart.addBodyPart(attPart);
    					}
    				}
    			}
                body = new MimeBodyPart(multiPart);
    		}
    		ret = body;
    	} catch (Exception ex) {
    		Log.e(TAG, "Exception caught: " + ex.getMessage(), ex);
    	}
    	return ret;
	}
	
	private static String validateText(String text) {
    	return text == null ? null : 
    		PATTERN_ENDLINE_CRLF.matcher(text).replaceAll("\r\n") + "\r\n";
    }
	
	private void writeHeader(Writer writer, String name, String value) throws IOException {
        if (value != null && value.length() > 0) {
            writer.append(name);
            writer.append(": ");
            
            if (name.equals("Content-ID"))
                writer.append("<");
            
            writer.append(value);
            
            if (name.equals("Content-ID"))
                writer.append(">");
            
            writer.append("\r\n");
        }
    }
	
	private void writeBoundary(Writer writer, String boundary, boolean end) throws IOException {
        if (boundary != null && boundary.length() > 0) {
        	writer.append("--");
        	writer.append(boundary);
        	
            if (end)
                writer.append("--");
            if (!end)
                writer.append("\r\n");
        }
    }
	
	public Message decryptMessage(
								   Context context,
								   long encryptionKeyID,
								   String passPhrase,
								   File inputFile)
					throws Exception {
		Message msg = new Message();
		boolean bProcessFile = false;

	    OutputStream decFileOutStream = null;
		OutputStream out;
		// Small inputs are decrypted in memory, larger ones into a temp file
		if (inputFile.length() <= 2 * 1024 * 1024) {
			out = new ByteArrayOutputStream();
		} else {
			mDecryptedFile = File.createTempFile("tempmime", ".mime", 
					TempDirectory.getTempDirectory());
			mDecryptedFile.deleteOnExit();
			decFileOutStream = new FileOutputStream(mDecryptedFile);
			out = new BufferedOutputStream(decFileOutStream, 32768);
			bProcessFile = true;
		}
		
		InputStream in = null;
		try {
		    PGPManager mPGPMgr = new PGPManager(context, true);
		    final Message message = msg;
		    final boolean bFile = bProcessFile;
		    final File mDecFile = mDecryptedFile;
		    
		    final OutputStream mDstFile = out;

		    
		    PGPManager.PGPUpdater mPGPUpdater = new PGPManager.PGPUpdater() {
		        @Override
		        public void onProgressUpdate(int percentComplete) {
		        	
		        }

		        @Override
		        public void onResult(int errId, Exception exception, PGPOperationResultData result) {
		        	try {
		        		InputStream is = null;
			    		if (bFile) {
			    			mDstFile.close();
		                	is = new FileInputStream(mDecFile);	                	
		                }
		                else {
		                	is = new ByteArrayInputStream(
		                			((ByteArrayOutputStream) mDstFile).toByteArray()
		                	);
		                }
		        		MimeMessage mimeMessage = new MimeMessage(is);
		        		if (is != null)
		        			is.close();
		        	
						handleBodyPartPGP(mimeMessage, message);
				        message.mEncrypted = result.getIsEncrypted();
				        message.mSigned = result.getIsSigned();
		                if (message.mSigned)
		                	mIsSignKeyExists = result.getIsSignKeyExists();
				        message.mVerified = result.getIsSignatureVerified();
		        	} catch (Exception ex) {
		        		Log.e(TAG, "decryptMessage" + " - Exception - " + ex.getMessage());
		        		ex.printStackTrace();
		        	}
		        }
		    };

		    mPGPMgr.setPGPUpdater(mPGPUpdater);

			in = new FileInputStream(inputFile);
    	    DecryptVerifyParams params = 
    		 	   new DecryptVerifyParams(in, 
    		 			   out, 
    				       encryptionKeyID, 
    				       0L, 
    				       passPhrase, 
    				       0L, 
    				       null);
		    mPGPMgr.decryptVerify(params);
		}
		catch(Exception ex) {
			Log.e(TAG, "decryptMessage" + " - Exception - " + ex.getMessage());
			ex.printStackTrace();
			return null;
		}
		finally {
			if (in != null) in.close();
			out.close();
			if (decFileOutStream != null) decFileOutStream.close();
		}
		
		return msg;
	}
	
	public Message verifySignMessage(Context context, InputStream is, InputStream detSignInStream)
			throws NoSuchProviderException, SignatureException, IOException, PGPException, Exception {
		final OutputStream out = new ByteArrayOutputStream();
		final Message msg = new Message();
		PGPManager mPGPMgr = new PGPManager(context, true);
		final PGPManager.PGPUpdater mPGPUpdater = new PGPManager.PGPUpdater() {
			@Override
			public void onProgressUpdate(int progress) {
			}

			@Override
			public void onResult(final int resultCode, Exception exception, final PGPOperationResultData result) {
				try {
					mIsSignKeyExists = result.getIsSignKeyExists();
					if (result.getIsDetachedSignature()) {
						msg.isDetachedSig = true;
						msg.isSigVerfied = result.getIsSignatureVerified();
					} else {
						InputStream is = new ByteArrayInputStream(((ByteArrayOutputStream) out).toByteArray());
						MimeMessage mimeMessage = new MimeMessage(is);
						is.close();
						handleBodyPartPGP(mimeMessage, msg);
						msg.mEncrypted = result.getIsEncrypted();
						msg.mSigned = result.getIsSigned();
						msg.mVerified = result.getIsSignatureVerified();
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		};

		mPGPMgr.setPGPUpdater(mPGPUpdater);
		DecryptVerifyParams params = new DecryptVerifyParams(is, out, 0L, 0L, null, 0L, detSignInStream);
		mPGPMgr.decryptVerify(params);
		return msg;
	}
	

    private void handleAttachmentPGP(Part part, Message message) throws MessagingException {	
    	Attachment att = new Attachment();
    	String[] values = part.getHeader("X-MS-UrlCompName");

        String urlCompName = null;
        if (values != null && values.length != 0)
            urlCompName = values[0];

        if (urlCompName != null) {
            Uri url = Uri.parse(urlCompName.replace("+", "%20"));
            att.mFileName = url.getPath();
        } else {
    	att.mFileName = getFileName(part);
    	att.mFileName = MimeUtility.decode(att.mFileName);
        }
        
    	att.mSize = part.getSize();
    	String[] headerValues = part.getHeader("Content-Transfer-Encoding");
    	if (headerValues != null)
    		att.mEncoding = headerValues[0];

        if (part.getHeader("Content-ID") != null) {
            String[] contentId = part.getHeader("Content-ID");
            String cid = contentId[0];
            if (cid.length() >= 2 && cid.startsWith("<") && cid.endsWith(">")) {
                cid = cid.substring(1, cid.length() - 1);  // Strip <>s
            }
            att.mContentId = cid;
		}
        if (part.getHeader("Content-Disposition") != null) {
            String[] tokens =
            		part.getHeader("Content-Disposition")[0].split(";");
            for (String val : tokens)  {
                if ("inline".equals(val))
                    att.mIsInline = 1;
            }
        }
        att.mAttachmentBody = part;
    	message.mAttachments.add(att);
    }

    private void handleMultipartPGP(Multipart part, Message message) throws MessagingException, IOException, MessagingException {	
    	int count = part.getCount();
    	for (int i = 0; i < count; i++) {
    		BodyPart bodyPart = part.getBodyPart(i);
    		handleBodyPartPGP(bodyPart, message);
    	}
    }

    public void handleBodyPartPGP(Part part, Message message) throws MessagingException, IOException, MessagingException {	
		String contentType = part.getContentType();
		if (contentType.contains("multipart")) {
			Multipart multipart = (Multipart)part.getBody();
			handleMultipartPGP(multipart, message);
		} else if (contentType.contains("text")) {
			if (getFileName(part) != null) {
				/*
				 * A text part with a file name is taken as an attachment.
				 */
				handleAttachmentPGP(part, message);
			} else {
	    		String text = MimeUtility.getTextFromPart(part);
	    		message.mIsHtml = contentType.contains("html");
	    		if (message.mIsHtml)
	    			message.mHtmlBodyText = text;
	    		else
	    			message.mBodyText = text;
			}
		} else {
			if (contentType.contains("application")) {
				handleAttachmentPGP(part, message);
			} else if (getFileName(part) != null) {
				handleAttachmentPGP(part, message);
			}
		}
    }

    public String getFileName(Part part) throws MessagingException {	
    	String disposition = part.getDisposition();
		String dispositionFilename = null;
		if (disposition != null) {
			dispositionFilename = MimeUtility.getHeaderParameter(disposition, "filename");
			if (dispositionFilename == null) {
				dispositionFilename = MimeUtility.getHeaderParameter(part.getContentType(), "name");
			}
		}
		return dispositionFilename;
    }

    public boolean isSignKeyExists() {
    	return mIsSignKeyExists;
    }

    public void deleteDecryptedContent() {
		if (mDecryptedFile != null && mDecryptedFile.exists())
			mDecryptedFile.delete();
    }
    
    private void writeMessageHeader(Writer writer, Message message) throws IOException {
        if (writer == null || message == null) {
            return;
        }
        writeAddressHeader(writer, "To", Address.pack(message.mTo));
        writeAddressHeader(writer, "From", Address.pack(new Address [] {message.mFrom}));
        writeAddressHeader(writer, "Cc", Address.pack(message.mCC));
        writeAddressHeader(writer, "Bcc", Address.pack(message.mBCC));
        writeAddressHeader(writer, "Reply-To", Address.pack(message.mReplyTo));
        writeEncodedHeader2(writer, "Subject", message.mSubject);
        writeHeader(writer, "Message-ID", message.mMessageID);
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        String date = dateFormat.format(new Date(message.mDate));
        writeHeader(writer, "Date", date);
        if (message.mDelivery) {
            writeAddressHeader(writer, "Return-Receipt-To", Address.pack(new Address [] {message.mFrom}));
        }
        if (message.mRead) {
            writeAddressHeader(writer, "Disposition-Notification-To", Address.pack(new Address [] {message.mFrom}));
        }
        writeHeader(writer, "Importance", message.mImportance);
    }
	
    private static void writeAddressHeader(Writer writer, String name, String value) throws IOException {
        if (value == null || value.length() <= 0) {
            return;
        }
        writer.append(name);
        writer.append(": ");
        String packedToHeader = Address.packedToHeader(value);
        if (packedToHeader == null)
        	packedToHeader = "";
        writer.append(MimeUtility.fold(packedToHeader, name.length() + 2));
        writer.append("\r\n");
    }
    
    private static void writeEncodedHeader2(Writer writer, String name, String value) throws IOException {

		if (value == null || value.length() <= 0) {
		    return;
		}
		writer.append(name);
		writer.append(": ");

		/*
		 * Removes all line breaks from the folded header value.
		 */

		String foldedString = MimeUtility.foldAndEncode2(value, name.length() + 2).replaceAll("\r\n", "");
		writer.append(foldedString);
		writer.append("\r\n");
	}

	public static class FileAttachmentBody extends AttachmentBody
	implements Body {
		private File mFile;
		
		@Override
		public InputStream getInputStream() throws MessagingException {
			InputStream stream = null;
			try {
				stream = new FileInputStream(mFile);
			} catch (FileNotFoundException e) {
				stream = new ByteArrayInputStream(new byte[] {});
			} catch (Exception me) {
				throw new MessagingException("Invalid attachment err.");
			}
			return stream;
		}
	}
	
	public static class UriAttachmentBody extends AttachmentBody
	implements Body {
		private Context mContext;
		private Uri mUri;
		
		public UriAttachmentBody(Context context, Uri uri) {
			this.mContext = context;
			this.mUri = uri;
		}

		@Override
		public InputStream getInputStream() throws MessagingException {
			InputStream stream = null;
			try {
				stream = mContext.getContentResolver().openInputStream(mUri);
			} catch (FileNotFoundException e) {
				stream = new ByteArrayInputStream(new byte[] {});
			} catch (Exception me) {
				throw new MessagingException("Invalid attachment err.");
			}
			return stream;
		}
	}
	
	public abstract static class AttachmentBody implements Body {
	    @Override
	    public void writeTo(OutputStream out) throws IOException, MessagingException {
	        InputStream in = getInputStream();
	        Base64OutputStream base64Out = new Base64OutputStream(out, Base64.CRLF | Base64.NO_CLOSE);
	        try {
	            IOUtils.copy(in, base64Out);
	        } finally {
			if(in != null)
				in.close();
			if (base64Out != null)
				base64Out.close();
	        }
	    }
	    
	    @Override
	    public void writeTo(Context context,
	            long messageId, OutputStream out)
		    throws IOException, MessagingException {
	    	
	    }
	    
	    @Override
	    abstract public InputStream getInputStream() throws MessagingException;
	}
}
