/*
 * Gives one static entry point per server response type. Each one feeds a byte array through a
 * fresh SAX reader with the matching handler, which writes into the response object the caller
 * passes. A method returns true only when the parse finishes without a checked parser or I/O
 * exception; such exceptions are printed and turned into false. An error element in the XML still
 * yields true, because the handler records it in the response object. sncServerSettingsXML follows
 * the same pattern but reads a settings file from the app's files directory.
 */
package com.android.email.syncnconnect.xml;

import android.content.Context;

import com.android.email.syncnconnect.vo.DeleteEndpointResponseVO;
import com.android.email.syncnconnect.vo.EndpointResponseVO;
import com.android.email.syncnconnect.vo.GetPINResponseVO;
import com.android.email.syncnconnect.vo.GetProfileV2ResponseVO;
import com.android.email.syncnconnect.vo.GetTagsResponseVO;
import com.android.email.syncnconnect.vo.GetTokenResponseVO;
import com.android.email.syncnconnect.vo.ModifyProfileResponseVO;
import com.android.email.syncnconnect.vo.SncServerSettingsVO;
import com.android.email.syncnconnect.vo.SyncAllResponseVO;
import com.android.email.syncnconnect.vo.VerifyDeviceResponseVO;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ParserUtil {
	
	/**
	 * Parses a device verification reply into responseVO with VerifyDeviceXMLParser. A new factory
	 * and parser are built on every call, so no reader state carries over between calls.
	 */
	public static boolean verifyDeviceResponseXML(byte[] input, VerifyDeviceResponseVO responseVO) {
		
		boolean bRet = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			ByteArrayInputStream is = new ByteArrayInputStream(input);
					
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new VerifyDeviceXMLParser(responseVO));
			// parse returns only after the whole array has been read, so at that point responseVO
			// holds every field the handler wrote.
			xr.parse(new InputSource(is));
			
			// Reached only when parse returned normally. Unchecked exceptions from the handler,
			// such as NumberFormatException from Integer.parseInt, are not caught here and reach
			// the caller.
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			// Checked failures are only printed, and the caller learns of them through the false
			// result. responseVO may hold whatever was set before the failure.
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Same flow as verifyDeviceResponseXML, using GetPINXMLParser for a PIN reply.
	 */
	public static boolean getPINResponseXML(byte[] input, GetPINResponseVO responseVO) {
		
		boolean bRet = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			ByteArrayInputStream is = new ByteArrayInputStream(input);
					
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new GetPINXMLParser(responseVO));
			xr.parse(new InputSource(is));
			
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Same flow, with GetTokenXMLParser setting the token, the expiry date or the error bundle on
	 * responseVO.
	 */
	public static boolean getTokenResponseXML(byte[] input, GetTokenResponseVO responseVO) {
		
		boolean bRet = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			ByteArrayInputStream is = new ByteArrayInputStream(input);
					
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new GetTokenXMLParser(responseVO));
			xr.parse(new InputSource(is));
			
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Same flow, with GetTagsXMLParser. responseVO must already hold a tag list, because the
	 * handler appends to it.
	 */
	public static boolean getTagsResponseXML(byte[] input, GetTagsResponseVO responseVO) {
		
		boolean bRet = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			ByteArrayInputStream is = new ByteArrayInputStream(input);
					
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new GetTagsXMLParser(responseVO));
			xr.parse(new InputSource(is));
			
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Same flow, with EndpointXMLParser as the handler.
	 */
	public static boolean endpointResponseXML(byte[] input, EndpointResponseVO responseVO) {
			
		boolean bRet = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			ByteArrayInputStream is = new ByteArrayInputStream(input);
					
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new EndpointXMLParser(responseVO));
			xr.parse(new InputSource(is));
			
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Same flow, with DeleteEndpointXMLParser as the handler.
	 */
	public static boolean deleteEndpointResponseXML(byte[] input, DeleteEndpointResponseVO responseVO) {
			
		boolean bRet = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			ByteArrayInputStream is = new ByteArrayInputStream(input);
					
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new DeleteEndpointXMLParser(responseVO));
			xr.parse(new InputSource(is));
			
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Same flow, with ModifyProfileXMLParser. A true result only means the XML parsed; whether the
	 * update succeeded comes from the flag the handler set on responseVO.
	 */
	public static boolean modifyProfileResponseXML(byte[] input, ModifyProfileResponseVO responseVO) {
				
		boolean bRet = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			ByteArrayInputStream is = new ByteArrayInputStream(input);
					
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new ModifyProfileXMLParser(responseVO));
			xr.parse(new InputSource(is));
			
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Same flow, with SyncAllXMLParser as the handler.
	 */
	public static boolean syncAllResponseXML(byte[] input, SyncAllResponseVO responseVO) {
					
		boolean bRet = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			ByteArrayInputStream is = new ByteArrayInputStream(input);
					
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new SyncAllXMLParser(responseVO));
			xr.parse(new InputSource(is));
			
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Same flow, with GetProfileV2XMLParser as the handler.
	 */
	public static boolean getProfileV2ResponseXML(byte[] input, GetProfileV2ResponseVO responseVO) {
		
		boolean bRet = false;
		SAXParserFactory spf = SAXParserFactory.newInstance();
		
		try {
			SAXParser sp = spf.newSAXParser();
			ByteArrayInputStream is = new ByteArrayInputStream(input);
					
			XMLReader xr = sp.getXMLReader();
			xr.setContentHandler(new GetProfileV2XMLParser(responseVO));
			xr.parse(new InputSource(is));
			
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	//===========================================================
	// Read snc_server_settings.xml file
	//===========================================================
	/*
	 * @return true if file is read and parsed else false
	 * Note: file containing SncServerSettings is kept in the app's own files folder.
	 */
	public static boolean sncServerSettingsXML(Context context, SncServerSettingsVO responseVO) {
		boolean bRet = false;
		// Looks for snc_server_settings.xml directly in the app's files directory. If the file is
		// absent, the method returns false without building a parser.
		File file = new File( context.getFilesDir(), "snc_server_settings.xml");
		if (file.exists() == false) {
			return bRet;
		}
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = null;
		XMLReader xr = null;
		SncServerSettingsXMLParser serverSettingXMLParser = null;
		FileInputStream inputStream = null;
		
		try {
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			// This handler is created without responseVO; the object reaches it through
			// setResponseVO.
			serverSettingXMLParser = new SncServerSettingsXMLParser();
			xr.setContentHandler(serverSettingXMLParser);
			inputStream = new FileInputStream(file);
			xr.parse(new InputSource(inputStream));
			// Called only after parse has returned, so the handler receives responseVO once the
			// whole file has been read.
			serverSettingXMLParser.setResponseVO(responseVO);
			bRet = true;
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			// The finally block closes the file stream whether parsing succeeded or threw. A
			// failure while closing is printed and does not change the result.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return bRet;
	}
}
