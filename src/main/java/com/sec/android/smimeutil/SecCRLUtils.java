/*
 * Reads the CRL distribution point list from an X.509 extension and returns an http URI from it.
 * getCRLLocation reads the cRLDistributionPoints extension of a certificate, and
 * getFreshestCRLlocation reads the freshestCRL extension of a CRL. Both pass the raw extension
 * bytes to getObject, which unwraps them. They then walk the distribution points in order and wrap
 * any parsing failure in a plain Exception that keeps the cause.
 */
package com.sec.android.smimeutil;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERIA5String;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;

public class SecCRLUtils 
{

	static String TAG = "CRLUtils";
	
	/**
	 * Fetches the first http CRL distribution point of the certificate.
	 * 
	 * @return String containing the URL if present. Null in all other cases
	 */
	public static String getCRLLocation(X509Certificate cert) throws Exception
	{
		String url = null;
		// getExtensionValue takes the dotted OID string, so the BouncyCastle identifier is
		// converted to that form first.
		String oid = Extension.cRLDistributionPoints.getId();
		CRLDistPoint distPoint;
		try {
			byte[] extVal = cert.getExtensionValue(oid);
			if (extVal == null) {
				// url is still null here, so a certificate without this extension yields null and
				// does not throw.
				return url;
			}
			distPoint = CRLDistPoint.getInstance(getObject(oid, extVal));
		} catch (Exception e) {
			throw new Exception("SISO@CRL_Cache Freshest CRL distribution point extension could not be read.", e);
		}
		if (distPoint != null) {
			
			DistributionPoint[] distributionPoints = null;
			try {
				distributionPoints = distPoint.getDistributionPoints();
			}
			catch (Exception e) {
				throw new Exception("Distribution points could not be read.", e);
			}
			// Only distribution points whose name is of type FULL_NAME are searched; points with
			// relative names or no name are passed over.
			for (int i = 0; i < distributionPoints.length; i++) {
				
				DistributionPointName distributionPointName = distributionPoints[i]
						.getDistributionPoint();
				// Look for URIs in fullName
				if (distributionPointName != null) {
					if (distributionPointName.getType() == DistributionPointName.FULL_NAME) {
						GeneralName[] generalNames = GeneralNames.getInstance(
								distributionPointName.getName()).getNames();
						// Look for an URI
						for (int j = 0; j < generalNames.length; j++) {
							if (generalNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
								
								url = DERIA5String
										.getInstance(generalNames[j].getName())
										.getString();
								if (url != null && url.startsWith("http://")) {
									return url;
								}
							}
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Fetches freshest CRL location (if any) from current X509CRL using FreshestCRL extension.
	 * 
	 * @return String containing the URN if present. Null in all other cases
	 * @throws Exception
	 */
	public static String getFreshestCRLlocation(X509CRL c) throws Exception {
		String url = null;
		if (c != null) {
			String oid = Extension.freshestCRL.getId();
			CRLDistPoint distPoint;
			try {
				byte[] extVal = c.getExtensionValue(oid);
				if (extVal == null) {
					return url;
				}
				// If the unwrapped value is not a sequence, the cast throws ClassCastException,
				// and the catch below rethrows it as the wrapped Exception.
				distPoint = CRLDistPoint.getInstance((ASN1Sequence) getObject(oid, extVal));
				if(distPoint == null) {
					return url;
				}
			} catch (Exception e) {
				throw new Exception("SISO@CRL_Cache Freshest CRL distribution point extension could not be read.", e);
			}

			DistributionPoint[] distributionPoints = null;
			try {
				distributionPoints = distPoint.getDistributionPoints();
			}
			catch (Exception e) {
				throw new Exception("SISO@CRL_Cache Freshest CRL Distribution points could not be read.", e);
			}
			for (int i = 0; i < distributionPoints.length; i++) {

				DistributionPointName distributionPointName = distributionPoints[i]
						.getDistributionPoint();
				// Look for URIs in fullName
				if (distributionPointName != null) {
					if (distributionPointName.getType() == DistributionPointName.FULL_NAME) {
						GeneralName[] genNames = GeneralNames.getInstance(
								distributionPointName.getName()).getNames();
						// Look for an URI
						if (genNames != null) {
							for (int j = 0; j < genNames.length; j++) {
								if (genNames[j].getTagNo() == GeneralName.uniformResourceIdentifier) {
									url = DERIA5String
											.getInstance(genNames[j].getName())
											.getString();
									if (url.startsWith("http://")){
										return url;
									}
								}
							}
						}
					}
				}
			}
		}
		return url;
	}

	/**
	 * An extension value arrives as a DER OCTET STRING that wraps the real encoding. The first
	 * read yields that octet string, and a second stream over its contents parses the inner
	 * object. If the first read gives null, the second read is made on the same, already consumed
	 * stream.
	 */
	private static ASN1Primitive getObject(String oid, byte[] ext) throws Exception
	{
		try {
			ASN1InputStream aIn = new ASN1InputStream(ext);
			ASN1OctetString octs = (ASN1OctetString) aIn.readObject();

			if (octs != null) {
				aIn = new ASN1InputStream(octs.getOctets());
			}

			return aIn.readObject();
		} catch (Exception e) {
			throw new Exception("exception processing extension " + oid, e);
		}
	}
}
