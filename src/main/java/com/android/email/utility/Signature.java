/*
 * Builds the default email signature text. getSignature creates one shared instance on first use
 * and asks it to resolve the text again on every call. Resolution first looks for a carrier
 * signature, which is cached in default shared preferences. Failing that, it reads device
 * properties by reflection and scans res/xml/signatures for the first <signature> entry whose
 * attributes agree with the device, falling back to the product model. The XML parser lives in a
 * field so readAttribute can read the element being scanned, and it is closed in finally before
 * the prefixed or unprefixed result is built.
 */
package com.android.email.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.android.email.R;

import java.util.Locale;

import org.joor.Reflect;
import org.joor.ReflectException;
import org.xmlpull.v1.XmlPullParser;

public final class Signature {

    /**
     * Created on the first getSignature call; it keeps the Context passed that first time, and
     * contexts passed on later calls are not used.
     */
    private static Signature instance;

    /**
     * Last resolved signature, kept between calls so a skipped lookup still yields the earlier
     * result.
     */
    private String signature;

    /**
     * Locale the XML-derived signature was resolved for; it is compared by reference with the
     * current configuration locale.
     */
    private Locale locale;

    /**
     * Non-null only while resolveDefaultSignature scans the XML; readAttribute reads from its
     * current element, so it must sit on a <signature> start tag.
     */
    private XmlResourceParser parser;

    private Context context;

    private Signature(Context context) {
        this.context = context;
    }

    /**
     * A resource reference wins over literal text: for an attribute written as a string resource,
     * the nonzero id is resolved through the Context, so the localized text is returned. Otherwise
     * the raw value is returned, or null when the element lacks the attribute.
     */
    private String readAttribute(String name) {
        int resid = parser.getAttributeResourceValue(null, name, 0);
        return resid == 0 ? parser.getAttributeValue(null, name)
                : context.getString(resid);
    }

    /**
     * Returns the cached preference value when present. Otherwise it reads the two setting key
     * names from MzSettings$Global by reflection. Only region "PL" with carrier "PLAY" produces a
     * string, and that string is stored so later calls skip the lookup. In every other case,
     * including a ReflectException, null is returned and nothing is stored.
     */
    private String loadCarrierSignature() {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        String str = preferences.getString("custom_carrier_signature", null);
        if (str == null) {
            try {
                String FEATURE_CUSTOM_MARKETING_REGION = (String) Reflect
                        .on("android.provider.MzSettings$Global").get("MZ_CUSTOM_MARKETING_REGION");
                String FEATURE_CUSTOM_MARKETING_CARRIER = (String) Reflect
                        .on("android.provider.MzSettings$Global").get("MZ_CUSTOM_MARKETING_CARRIER");
                String region = Settings.Global.getString(context.getContentResolver(),
                        FEATURE_CUSTOM_MARKETING_REGION);
                String carrier = Settings.Global.getString(context.getContentResolver(),
                        FEATURE_CUSTOM_MARKETING_CARRIER);
                if ("PL".equals(region) && "PLAY".equals(carrier)) {
                    str = context.getString(R.string.carrier_custom_signature_play);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("custom_carrier_signature", str);
                    editor.commit();
                }
            } catch (ReflectException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public static String getSignature(Context context){
        if(instance == null){
            instance = new Signature(context);
        }

        return instance.resolveDefaultSignature();
    }

    /**
     * An attribute the entry omits, or a device value that could not be read, counts as a match,
     * so an entry with no filter attributes matches any device. Example: roProductModel="X"
     * matches only when productModel is "X".
     */
    private boolean matchesDevice(String deviceValue, String signatureAttr) throws ReflectException {
        String attrValue = readAttribute(signatureAttr);
        if (attrValue != null && deviceValue != null) {
            return deviceValue.equals(attrValue);
        }
        return true;
    }

    /**
     * Resolves the default signature: the carrier signature if one is set, otherwise the
     * entry of res/xml/signatures matching this device, falling back to the product model.
     * Signatures other than the carrier one are prefixed with the "sent from" text.
     * 
     * @return String signature
     */
    public String resolveDefaultSignature() {
        String str = null;
        // Set when the carrier signature is used; finally then returns it without the "sent from"
        // prefix.
        boolean flag = false;

        try{
            signature = loadCarrierSignature();
            if (null != signature) {
                flag = true;
            }
            Locale locale = context.getResources().getConfiguration().locale;

            // Look the signature up again unless it is a carrier one or was resolved for this locale
            if (!(this.locale == locale || flag) || signature == null) {
                Reflect systemProperties = Reflect.on("android.os.SystemProperties");
                // The property name depends on the SDK level: below 28 it is ro.flyme.hideinfo,
                // otherwise ro.vendor.flyme.hideinfo. When it reads "true" the lookup is skipped
                // and signature stays as it was.
                String hideInfo = Build.VERSION.SDK_INT < 28
                        ? (String) systemProperties.call("get", "ro.flyme.hideinfo").get()
                        : (String) systemProperties.call("get", "ro.vendor.flyme.hideinfo").get();
                if (!hideInfo.equals("true")) {
                    Reflect buildExt = Reflect.on("android.os.BuildExt");
                    String flymeModel;
                    // Each property is read in its own try, so one failure leaves just that value
                    // null, which matchesDevice then treats as matching anything.
                    try {
                        flymeModel = Build.VERSION.SDK_INT < 28
                                ? (String) systemProperties.call("get", "ro.product.flyme.model").get()
                                : (String) systemProperties.call("get", "ro.vendor.product.flyme.model").get();
                    } catch (ReflectException e) {
                        e.printStackTrace();
                        flymeModel = null;
                    }
                    String productModel;
                    try {
                        productModel = (String) systemProperties.call("get", "ro.product.model").get();
                    } catch (ReflectException e) {
                        e.printStackTrace();
                        productModel = null;
                    }
                    String mobileName = null;
                    try {
                        mobileName = (String) systemProperties.call("get", "ro.product.mobile.name").get();
                    } catch (ReflectException e) {
                        e.printStackTrace();
                    }
                    boolean international;
                    try {
                        // Defaults to false when the call fails; it is compared as the string
                        // "true" or "false" with the entry's attribute.
                        international = (Boolean) buildExt.call("isProductInternational").get();
                    } catch (ReflectException e) {
                        e.printStackTrace();
                        international = false;
                    }
                    parser = context.getResources().getXml(R.xml.signatures);
                    boolean matched = false;
                    int eventType;
                    // Scans elements in document order; the first matching entry wins and ends the
                    // loop.
                    while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                        if (eventType != XmlPullParser.START_TAG || !"signature".equals(parser.getName())) {
                            continue;
                        }
                        // Entries may be limited to devices whose BuildExt flag is set
                        String deviceFlag = readAttribute("buildExtDeviceFlag");
                        if (deviceFlag != null) {
                            boolean flagSet;
                            try {
                                flagSet = (Boolean) buildExt.get(deviceFlag);
                            } catch (ReflectException e) {
                                e.printStackTrace();
                                flagSet = false;
                            }
                            if (!flagSet) {
                                continue;
                            }
                        }
                        // The non-short-circuit & still gives true only when all four checks pass,
                        // but it evaluates every readAttribute call.
                        matched = matchesDevice(flymeModel, "roProductFlymeModel")
                                & matchesDevice(productModel, "roProductModel")
                                & matchesDevice(mobileName, "roProductMobileName")
                                & matchesDevice(String.valueOf(international), "isProductInternational");
                        if (matched) {
                            signature = readAttribute("value");
                            this.locale = locale;
                            break;
                        }
                    }
                    if (!matched) {
                        // No entry matched: the product model is used as is, and a null model
                        // leads to the default text in finally.
                        signature = productModel;
                        this.locale = locale;
                    }
                }
            }
        }catch(Exception e){
            // Any failure, including XML parsing errors, is only logged; finally still builds a
            // result from whatever signature holds.
            Log.e("Email", "getDefaultSignature cause Exception :" + e);
            e.printStackTrace();
        }finally{
            // Closing and clearing the parser makes each scan open a fresh one and keeps
            // readAttribute from reading a stale element.
            if (parser != null) {
                parser.close();
                parser = null;
            }
            // Null or empty gives the "sent from" text plus the default account signature; a
            // carrier signature is returned as is; any other signature gets the "sent from"
            // prefix.
            if(TextUtils.isEmpty(this.signature)){
                str = context.getString(R.string.sent_from) + 
                        context.getString(R.string.account_default_signature);
            }else if(flag){
                str = this.signature;
            }else{
                str = context.getString(R.string.sent_from)+ this.signature;
            }
        }
        
        return str;
    }
}
