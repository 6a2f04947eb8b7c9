package com.huawei.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Xml;

import com.android.baseutils.LogUtils;
import com.huawei.cust.HwCfgFilePolicy;
import com.huawei.emailcommon.utility.HwUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Operator customization for the account setup guide. It reads a logo list XML chosen by device
 * MCC, keeps only entries whose mccmnc matches the SIM, and keeps a protocol list aligned with the
 * list rows.
 */
public class HwCustAccountSetupGuideImpl extends HwCustAccountSetupGuide {
    private static final String PREF_EMAIL_SIM_OP = "email_sim_operator";
    private static final String PREF_EMAIL_SIM_OP_MCCMNC = "email_sim_operator_mccmnc";
    private static final String TAG = "HwCustAccountSetupGuideImpl";
    private static final String XML_ATTRIBUTE_CHECKMVNO = "checkmvno";
    private static final String XML_ATTRIBUTE_DISPLAY_IMAGE = "displayimage";
    private static final String XML_ATTRIBUTE_DISPLAY_NAME = "displayname";
    private static final String XML_ATTRIBUTE_IMAGE = "image";
    private static final String XML_ATTRIBUTE_LAYOUT_TYPE = "layouttype";
    private static final String XML_ATTRIBUTE_MCCMNC = "mccmnc";
    private static final String XML_ATTRIBUTE_MVNOMASK_BEGIN = "mvnomask_begin";
    private static final String XML_ATTRIBUTE_MVNOMASK_END = "mvnomask_end";
    private static final String XML_ATTRIBUTE_PROTOCOL = "protocol";
    private static final String XML_ATTRIBUTE_VALUE = "value";
    private static final String XML_ELEMENT_CUST = "cust";
    private static final String XML_ELEMENT_LOGO_ITEM = "logo_item";
    private static final String XML_ELEMENT_LOGO_LIST = "logo_list";
    private static final String XML_NAME_BY_MCC = "/xml/email_logo_list_mcc.xml";
    /**
     * Read once when the class loads. Only the exact lowercase "true" enables it, unlike
     * isBigMatchSim, which ignores case.
     */
    private static final boolean IS_PROTOCOL_TYPE =
            "true".equals(HwUtility.operateSystemPropertiesString("ro.config.em_match_protocol", "false", "get"));

    private AccountSetupGuide mAccountSetupGuide = null;
    private File fileByMcc = null;
    private ArrayList<String> mListProtocol = null;

    private boolean mDisplayImageType;
    private String mLayoutType;
    private String mImageName;
    private String mAttributeValue;
    private String mAttributeName;

    public HwCustAccountSetupGuideImpl(AccountSetupGuide thiz) {
        mAccountSetupGuide = thiz;
        mListProtocol = new ArrayList<String> ();
    }

    /**
     * Read on every call; the empty default counts as off.
     */
    private static boolean isBigMatchSim() {
        return "true".equalsIgnoreCase((String) HwUtility.operateSystemPropertiesString(
				"ro.config.email_big_match_sim", "", "get"));
    }

    /**
     * Returns "" when nothing was saved; callers treat an empty value as no saved operator.
     */
    private String getLastSimOperator() {
        return mAccountSetupGuide.getApplicationContext().getSharedPreferences(PREF_EMAIL_SIM_OP,
				Context.MODE_PRIVATE).getString(PREF_EMAIL_SIM_OP_MCCMNC, "");
    }

    /**
     * Empty operators are never stored, so an empty preference always means nothing saved.
     */
    private void saveSimOperator(String simOperator) {
        if (TextUtils.isEmpty(simOperator)) {
            return;
        }
        mAccountSetupGuide.getApplicationContext().getSharedPreferences(PREF_EMAIL_SIM_OP, Context.MODE_PRIVATE)
						  .edit().putString(PREF_EMAIL_SIM_OP_MCCMNC, simOperator).apply();
    }

    /**
     * Judge the item whether adds to the list item depending on the sim card.
     * return true Will be added; otherwise, do not execute.
     *
     * @param xml Parsing xml
     * @return the item whether adds to the list item
     */
    @Override
    public boolean judgeIfAddToItemList(XmlPullParser xml) {
        // An absent mccmnc attribute gives null, which matchSimCardSuccess accepts.
        String mccmnc = xml.getAttributeValue(null, XML_ATTRIBUTE_MCCMNC);
        return matchSimCardSuccess(mccmnc);
    }

    /**
     * An item without mccmnc is always added; one with mccmnc needs a readable SIM operator.
     * Example: "46001,46002" with SIM "46002" matches the second entry; with SIM "310260", "31026"
     * is skipped but "310" still matches.
     */
    private boolean matchSimCardSuccess(String mccmnc) {
        if (TextUtils.isEmpty(mccmnc)) {
            return true;
        }

        TelephonyManager tm = (TelephonyManager) mAccountSetupGuide.getSystemService(
				Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        String simOperator = tm.getSimOperator();
        if (TextUtils.isEmpty(simOperator)) {
            return false;
        }

        boolean result = false;
        /* Comma-separated list of MCC/MNC prefixes */
        String[] mccmncs = mccmnc.split("\\,");
        for (String mxc : mccmncs) {
            /* A 5-digit MCC MNC is not matched against a longer SIM operator */
            if (simOperator.length() > 5 && mxc.length() == 5) {
                continue;
            }
            if (simOperator.startsWith(mxc)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Return if parse xml file success.
     *
     * @return a boolean value indicating parse xml file success.
     */
    @Override
    public boolean isParseCustSuccess() {
        // Any value other than exactly "true", including null, returns false without looking up
        // the file.
        String isExtraEmailList = HwUtility.settingExGetString(mAccountSetupGuide.getApplicationContext(),
				"use_extra_emaillist");
        if (!"true".equals(isExtraEmailList)) {
            return false;
        }

        /* Get custom logo list from xml file corresponding to UE MCC */
        try {
            // Catching NoClassDefFoundError lets devices without HwCfgFilePolicy fall back to no
            // custom list; fileByMcc then keeps its previous value.
            fileByMcc = HwCfgFilePolicy.getCfgFile(XML_NAME_BY_MCC, 0);
        } catch (NoClassDefFoundError e) {
            LogUtils.e(TAG, "caught exception:", e);
        }

        // addItem and addItemFromXml read nothing while this is null.
        return fileByMcc != null;
    }

    /**
     * Sets the DispalyImage for email account list view.
     *
     * @param isDisplayImageType Is a DispalyImage type
     */
    public void setDispalyImage(boolean isDisplayImageType) {

        mDisplayImageType = isDisplayImageType;
    }

    /**
     * Gets whether the logo images are displayed.
     *
     * @return the logo item is display type
     */
    @Override
    public boolean getDispalyImage() {
        return mDisplayImageType;
    }

    /**
     * Gets the LayoutType for email account detail view.
     *
     * @return the layout type
     */
    @Override
    public String getLayoutType() {
        return mLayoutType;
    }

    /**
     * Sets the LayoutType for email account detail view.
     *
     * @param layoutType Email account detail view type
     */
    public void setLayoutType(String layoutType) {
        mLayoutType = layoutType;
    }

    @Override
    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    @Override
    public String getAttributeValue() {
        return mAttributeValue;
    }

    public void setAttributeValue(String value) {
        mAttributeValue = value;
    }

    @Override
    public String getAttributeName() {
        return mAttributeName;
    }

    public void setAttributeName(String name) {
        mAttributeName = name;
    }

    /**
     * Find the custom logo item at the corresponding file and obtain the corresponding bitmap internationalization information
     * email address suffix information. if the conditions pass add those results in to the corresponding list.
     *
     * @param file Xml file
     * @param listBitmap List save logo item of bitmap
     * @param listDisplayNames List of save logo internationalization information
     * @param listSuffixs List of save email address suffix information
     * @return A result of find the custom logo item
     */
    public boolean findCustLogoItem(File file, ArrayList<Bitmap> listBitmap,
            ArrayList<String> listDisplayNames, ArrayList<String> listSuffixs) {
        // logo_item elements are collected only while the current cust matched. Items outside any
        // cust are ignored because this starts false.
        boolean isMatchMccMnc = false;
        InputStream in = null;
        int type = 0;
        try {
            in = new FileInputStream(file.getAbsolutePath());
            XmlPullParser xml = Xml.newPullParser();
            xml.setInput(in, null);
            type = xml.next();

            while (XmlPullParser.END_DOCUMENT != type) {
                switch (type) {
                    case XmlPullParser.START_TAG:
                        if (XML_ELEMENT_LOGO_LIST.equals(xml.getName())) {
                            // store the global attributes (logo_list)
                            boolean display_image = !"false".equals(xml.getAttributeValue(null, XML_ATTRIBUTE_DISPLAY_IMAGE));
                            // A missing attribute shows images; only exactly "false" hides them.
                            setDispalyImage(display_image);
                            setLayoutType(xml.getAttributeValue(null, XML_ATTRIBUTE_LAYOUT_TYPE));
                        } else if (XML_ELEMENT_CUST.equals(xml.getName())) {
                            String custMccMnc = xml.getAttributeValue(null, XML_ATTRIBUTE_MCCMNC);
                            boolean checkMvno = "true".equals(
									xml.getAttributeValue(null, XML_ATTRIBUTE_CHECKMVNO));
                            int mvnomaskbegin = 0;
                            int mvnomaskend = 0;
                            if (checkMvno) {
                                // With checkmvno="true" both mask attributes are required. A
                                // missing or non-numeric value throws NumberFormatException, which
                                // ends parsing with false.
                                mvnomaskbegin =
                                        Integer.parseInt(xml.getAttributeValue(null, XML_ATTRIBUTE_MVNOMASK_BEGIN));
                                mvnomaskend = Integer.parseInt(xml.getAttributeValue(null, XML_ATTRIBUTE_MVNOMASK_END));
                            }
                            if (matchSimCard(custMccMnc, checkMvno, mvnomaskbegin, mvnomaskend)) {
                                isMatchMccMnc = true;
                            } else {
                                isMatchMccMnc = false;
                                // skip the list items of a cust element that does not match the SIM card
                                while (XmlPullParser.END_DOCUMENT != type
                                       && !(XML_ELEMENT_CUST.equals(xml.getName())
                                       && XmlPullParser.END_TAG == type)) {
                                    type = xml.next();
                                }
                            }
                        }

                        // After a skipped cust the parser sits on its end tag, so this check
                        // fails. All three attributes must be non-empty or the item is dropped,
                        // and the three lists always grow together so their indexes stay aligned.
                        if (XML_ELEMENT_LOGO_ITEM.equals(xml.getName()) && isMatchMccMnc) {
                            String imageName = xml.getAttributeValue(null, XML_ATTRIBUTE_IMAGE);
                            String displayName = xml.getAttributeValue(null, XML_ATTRIBUTE_DISPLAY_NAME);
                            String suffixName = xml.getAttributeValue(null, XML_ATTRIBUTE_VALUE);
                            if (!TextUtils.isEmpty(imageName)
                                    && !TextUtils.isEmpty(displayName)
                                    && !TextUtils.isEmpty(suffixName)) {
                                Bitmap logoItem = mAccountSetupGuide.getBitmap(imageName, false);
                                listBitmap.add(logoItem);
                                listDisplayNames.add(displayName);
                                listSuffixs.add(suffixName);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (XML_ELEMENT_LOGO_LIST.equals(xml.getName())) {
                            // Reached only when no cust matched before this point, so this is
                            // false unless a match is still open.
                            return isMatchMccMnc;
                        }
                        // the items of the matched cust element have been read
                        if (XML_ELEMENT_CUST.equals(xml.getName())
                            && isMatchMccMnc)  {
                            // Only the first matching cust is used; later cust elements are never
                            // read.
                            return true;
                        }
                        break;
                    default:
                        break;
                }

                // Skipped by the early returns above, so the parser never moves past a finished
                // match.
                type = xml.next();
            }
        } catch (FileNotFoundException e) {
            LogUtils.e(TAG, "FileNotFoundException : could not find xml file");
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "Parser xml file NumberFormatException");
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "Parser xml file RuntimeException");
        } catch (Exception e) {
            LogUtils.e(TAG, "Parser xml file Exception!");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "An error occurs attempting to close this stream!");
                }
            }
        }
        // Reached at document end without a logo_list end tag, or after any exception. Items added
        // before the exception stay in the caller's lists.
        return false;
    }

    /**
     * Determine whether it is the MVNO sim card number.
     *
     * @param mvnomaskbegin start number
     * @param mvnomaskend end number
     * @return boolean whether it is the MVNO sim card number
     */
    private boolean isMCNO(int mvnomaskbegin, int mvnomaskend) {
        // Takes three digits at index 8 to 10 of the subscriber ID and tests them against the
        // inclusive mask range. Example: "460011234567890" gives "456", which lies inside
        // 400..499. A null ID gives false.
        TelephonyManager tm = (TelephonyManager) mAccountSetupGuide.getSystemService(
				Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        String subscriberId = tm.getSubscriberId();

        if (subscriberId != null) {
            String mvnoText = subscriberId.substring(8, 11);
            try {
                int mvno = Integer.parseInt(mvnoText);
                if (mvno >= 0) {
                    if (mvno >= mvnomaskbegin && mvno <= mvnomaskend) {
                        LogUtils.d(TAG, "isMCNO");
                        return true;
                    }
                }
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, "isMCNO, parseInt NumberFormatException");
            }
        }
        return false;
    }

    /**
     * Unlike matchSimCardSuccess, an empty custMccMnc means no match. In big-match mode the
     * operator saved at the first match replaces the current SIM from then on.
     */
    private boolean matchSimCard(String custMccMnc, boolean checkMvno,
								 int mvnomaskbegin, int mvnomaskend) {
        if (TextUtils.isEmpty(custMccMnc)) {
            return false;
        }

        String lastSimOperator = getLastSimOperator();
        String currSimOperator;

        if (isBigMatchSim() && !TextUtils.isEmpty(lastSimOperator)) {
            currSimOperator = lastSimOperator;
        } else {
            TelephonyManager tm = (TelephonyManager) mAccountSetupGuide.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return false;
            }
            currSimOperator = tm.getSimOperator();
            if (TextUtils.isEmpty(currSimOperator)) {
                return false;
            }
        }

        boolean result = false;
        /* Comma-separated list of MCC/MNC prefixes */
        String[] mccmncs = custMccMnc.split("\\,");
        for (String mxc : mccmncs) {
            /* A 5-digit MCC MNC is not matched against a longer SIM operator */
            if (currSimOperator.length() > 5 && mxc.length() == 5) {
                continue;
            }
            if (currSimOperator.startsWith(mxc)) {
                // Saved once, only on a match and only in big-match mode, so later SIM changes do
                // not change the list.
                if (TextUtils.isEmpty(lastSimOperator) && isBigMatchSim()) {
                    saveSimOperator(currSimOperator);
                }
                result = true;
                // An IMSI inside the mask range turns the match into a non-match. The loop still
                // stops here, so later entries are not tried.
                if (checkMvno) {
                    result = !isMCNO(mvnomaskbegin, mvnomaskend);
                }
                break;
            }
        }
        return result;
    }

    /**
     * Add the corresponding item into list.
     *
     * @param xml Parsing xml
     */
    @Override
    public void addElement(XmlPullParser xml) {
        // Appends one entry per call, null if the attribute is missing. The index of each entry
        // must equal its list row position.
        if (IS_PROTOCOL_TYPE && xml != null) {
            // store all transport protocol
            String protocol = xml.getAttributeValue(null, XML_ATTRIBUTE_PROTOCOL);
            LogUtils.d(TAG, "parse xml : protocol = " + protocol);
            mListProtocol.add(protocol);
        }
    }

    /**
     * Add the corresponding empty item into list.
     */
    @Override
    public void addNullListItem() {
        if (IS_PROTOCOL_TYPE) {
            // keeps the protocol list positions aligned with the list view positions
            mListProtocol.add("");
        }
    }

    /**
     * Add the corresponding the protocol type param into Intent.
     *
     * @param i Intent will start
     * @param position Choose the protocol position
     * @return Brought protocol param corresponding intent
     */
    @Override
    public Intent modfiyIntent(Intent i, int position) {
        // position must be a row already added through addElement or addNullListItem. An empty or
        // null entry, or the flag being off, returns the intent unchanged.
        if (IS_PROTOCOL_TYPE && !TextUtils.isEmpty(mListProtocol.get(position))) {
            LogUtils.d(TAG, "Intent pass param : protocol = " + mListProtocol.get(position));
            i.putExtra("protocol_type", mListProtocol.get(position));
        }
        return i;
    }

    /**
     * Add the custom logo item at the corresponding xml file to the list.
     *
     * @param listBitmap List saved the custom logo item of Bitmap
     * @param listDisplayNames List saved custom logo item internationalization information
     * @param listSuffixs List saved the final list the email address of the item
     */
    @Override
    public void addItem(ArrayList<Bitmap> listBitmap, ArrayList<String> listDisplayNames,
            ArrayList<String> listSuffixs) {
        // The parse result is ignored; callers that need it use addItemFromXml.
        if (fileByMcc != null) {
            findCustLogoItem(fileByMcc, listBitmap, listDisplayNames, listSuffixs);
        }
    }

    /**
     * Add the custom logo item at the corresponding xml file to the list, return whether parse xml success.
     *
     * @param listBitmap List saved the custom logo item of Bitmap
     * @param listDisplayNames List saved custom logo item internationalization information
     * @param listSuffixs List saved the final list the email address of the item
     * @return whether parse xml success
     */
    @Override
    public boolean addItemFromXml(ArrayList<Bitmap> listBitmap, ArrayList<String> listDisplayNames,
            ArrayList<String> listSuffixs) {
        // Null lists return false without opening the file.
        if (fileByMcc == null || listBitmap == null || listDisplayNames == null || listSuffixs == null) {
            return false;
        }
        return findCustLogoItem(fileByMcc, listBitmap, listDisplayNames, listSuffixs);
    }
}
