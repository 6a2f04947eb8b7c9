/*
 * Reads the bundled raw XML resource crowd_sourcing_contacts with a SAX parser and returns its
 * crowddata records as a map keyed by each record's data text. getInstance hands out one shared
 * instance whose Context opens the resource. parse builds a fresh parser and SAXHandler per call;
 * the handler gathers text between tags, fills a CrowdSourcingObject from the type, data and
 * data_type children, and stores it when crowddata closes. Any parser, SAX or I/O failure yields
 * null instead of a map.
 */
package com.velberia.email.data;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.R;
import com.velberia.email.provider.CrowdSourcingObject;
import com.velberia.log.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CrowdSourcingFromXml {

    private Context mContext;
    /**
     * Created on the first getInstance call, and the Context passed then is the one kept for every
     * later call.
     */
    private static CrowdSourcingFromXml mCsfx = null;
    private static final String TAG = "CrowdSourcingFromXml";

    private CrowdSourcingFromXml(Context aContext) {
        mContext = aContext;
    }

    /**
     * Checks twice, outside and inside the class lock, so only the first caller's context builds
     * the instance and later contexts are ignored.
     */
    public static CrowdSourcingFromXml getInstance(Context aContext) {
        if (null == mCsfx) {
            synchronized (CrowdSourcingFromXml.class) {
                if (null == mCsfx) {
                    mCsfx = new CrowdSourcingFromXml(aContext);
                }
            }
        }
        return mCsfx;
    }

    private class SAXHandler extends DefaultHandler {

        private static final String CROWD_DATA = "crowddata";
        private static final String TYPE = "type";
        private static final String DATA = "data";
        private static final String DATA_TYPE = "data_type";

        private String mContent;
        /**
         * Stays null until the first crowddata start tag, so endElement ignores any elements
         * before it.
         */
        CrowdSourcingObject mCso;
        private HashMap<String, CrowdSourcingObject> mMap = new HashMap<String, CrowdSourcingObject>();

        public HashMap getMap() {
            return mMap;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Cleared at every start tag, so a closing tag sees only the text after the most
            // recent opening tag.
            mContent = "";
            if (CROWD_DATA.equals(localName)) {
                mCso = new CrowdSourcingObject();
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if (null == mCso) {
                return;
            }
            if (TYPE.equals(localName)) {
                // The content is parsed as-is, so text with surrounding whitespace or letters
                // throws NumberFormatException, which parse does not catch.
                int typeId = Integer.parseInt(mContent);
                mCso.setSourceTypeId(typeId);
            } else if (DATA.equals(localName)) {
                mCso.setData1(mContent);
            } else if (DATA_TYPE.equals(localName)) {
                mCso.setData2(mContent);
            } else if (CROWD_DATA.equals(localName)) {
                String data1 = mCso.getData1();
                // Records with empty or missing data are dropped, and a later record with the same
                // data text replaces the earlier one in the map.
                if (!TextUtils.isEmpty(data1)) {
                    mMap.put(data1, mCso);
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            // endElement reads the text gathered since the latest start tag as that element's content.
            mContent += new String(ch, start, length);
        }
    }

    public HashMap<String, CrowdSourcingObject> parse() {
        HashMap<String, CrowdSourcingObject> mArrayList = new HashMap<String, CrowdSourcingObject>();
        SAXParserFactory sax = SAXParserFactory.newInstance();
        // Namespace awareness makes the parser fill localName, which the handler compares against
        // its tag constants.
        sax.setNamespaceAware(true);
        SAXParser saxParser;
        InputStream inputStream = mContext.getResources().openRawResource(
                R.raw.crowd_sourcing_contacts);
        try {
            saxParser = sax.newSAXParser();
            XMLReader reader = saxParser.getXMLReader();
            SAXHandler handler = new SAXHandler();
            reader.setContentHandler(handler);
            InputSource source = new InputSource(inputStream);
            reader.parse(source);
            mArrayList = handler.getMap();
        } catch (ParserConfigurationException e) {
            LogUtils.e(TAG, e, "Failed to parse xml due to ParserConfigurationException");
            e.printStackTrace();
            // Each caught failure returns null, so callers have to tell that apart from an empty
            // map for a file without records.
            return null;
        } catch (SAXException e) {
            LogUtils.e(TAG, e, "Failed to parse xml due to SAXException");
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            LogUtils.e(TAG, e, "Failed to parse xml due to IOException");
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and failure alike, closing the resource stream even after the
            // returns above.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return mArrayList;
    }
}
