/*
 * Requests ads from a remote ad server and turns the replies into AdData objects or raw JSON
 * strings. Each public fetch method goes through fetchJsonData. That method builds a JSON payload
 * of position ids, account fields, device details and app details, then AES-encrypts it. It wraps
 * the ciphertext with an RSA-encoded key, a SHA-1 sign and a timestamp, posts it to URL with a
 * signed query string, and AES-decodes the reply. Callers then require the reply's code to be 0
 * and read data.adList, and parseAdData picks an AdData subclass by typeId. One shared instance
 * comes from getInstance, while one static cached thread pool runs background work.
 */
package com.velberia.email;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose endpoint is picked once, in the constructor, from the arguments of the first
 * getInstance call.
 */
public class AdClient {

    /**
     * TIME and SIGN name fields in the encrypted request body and also the query parameters handed
     * to AdHttpUtils.
     */
    private static final String TIME = "time";
    private static final String SIGN = "sign";

    /**
     * DATA and KEY are the outer body fields holding the Base64 ciphertext and the RSA-encoded
     * key; DATA is also the reply field that wraps adList.
     */
    private static final String DATA = "data";
    private static final String KEY = "key";

    /**
     * Top-level fields of the plaintext request payload built in fetchJsonData.
     */
    private static final String POSITION_IDS= "positionIds";
    private static final String EMAIL_ACCOUNT= "accountEmails";
    private static final String WPS_ID= "userId";
    private static final String EMAIL_SENDER= "senderEmail";
    private static final String COUNT= "count";

    /**
     * Fields of the nested device object inside the request payload; DEVICE_ID also keys the
     * persisted id in PREFS_FILE.
     */
    private static final String BRAND = "brand";
    private static final String MODEL = "model";
    private static final String IMEI = "imei";
    private static final String MAC = "mac";
    private static final String RESOLUTION = "resolution";
    private static final String DPI = "dpi";
    private static final String DEVICE_ID = "deviceId";

    private static final String NET_OPERATOR = "carrier";
    private static final String NET_WORK = "network";
    private static final String IP = "ip";
    private static final String OS = "os";	//for andriod os
    private static final String OS_VERSION = "osVersion";
    private static final String LANGUAGE = "lang";
    private static final String DEVICE = "device";

    /**
     * Fields of the nested app object inside the request payload.
     */
    private static final String APP_ID = "appId";
    private static final String APP_CHANNEL = "channel";
    private static final String APP_VERSION = "version";
    private static final String APP_VERSIONCODE = "versionCode";
    private static final String APP = "app";
    private static final String OEM_VERSION = "oemVersion";	//oem version name

    //ad response
    private static final String CODE = "code";
    private static final String MSG = "msg";
    private static final String SCREEN = "screen";

    /**
     * Integer in each adList entry that parseAdData switches on to choose the AdData subclass.
     */
    private static final String TYPE_ID = "typeId";

    private static final String PAKEAGE_NAME = "packageName";
    private static final String NAME = "name";
    private static final String AD_COUNT = "adCount";
    private static final String AD_LIST = "adList";

    /**
     * The constructor assigns this in every branch, so this initial value is replaced before any
     * request is made.
     */
    private String URL =  "http://testapp.adserver.example/api/ad/display/po";
    private static final String DATAS = "";

    /**
     * Runs the asynchronous getAdByPosition and any task given to runInPool. A cached pool starts
     * threads on demand and reuses idle ones.
     */
    private static ExecutorService sCachedThreadExecutor = Executors
            .newCachedThreadPool();

    private static AdClient sAdClient = null;

    /**
     * Resolved at most once per process by getDeviceUuid. It is volatile so the double-checked
     * locking there publishes the value to other threads.
     */
    private static volatile String deviceUuid;

    /**
     * SharedPreferences file that keeps the device id across launches, under the DEVICE_ID key.
     */
    private static final String PREFS_FILE = "device_id.xml";

    /**
     * Kept from the constructor; only compared against URL_FLAG_MI when choosing the endpoint.
     */
    private int mURL_Flag = 0;

    /**
     * isTest takes priority over flag. With isTest true the test endpoint is used for any flag.
     * Otherwise flag equal to URL_FLAG_MI picks the second HTTPS endpoint, and any other value
     * picks the default HTTPS one.
     */
    private AdClient(boolean isTest, int flag){
        mURL_Flag = flag;
        if(isTest){
            URL = "http://testapp.adserver.example/api/ad/display/po";
        } else if(mURL_Flag  == URL_FLAG_MI){
            URL = "https://adh.adserver.example/api/ad/display/po";
        } else{
            URL = "https://ad.adserver.example/api/ad/display/po";
        }

    }

    public static final int URL_FLAG_MI = 1;
    /**
     * Creates the instance lazily under the class lock. Later arguments are ignored:
     * getInstance(true, 0) followed by getInstance(false, 1) still returns the test-endpoint
     * instance.
     */
    public synchronized static AdClient getInstance(boolean isTest, int flag){
        if(sAdClient == null){
            sAdClient = new AdClient(isTest, flag);
        }
        return sAdClient;
    }

    /**
     * Blocking call on the caller's thread that returns every adList entry parsed by parseAdData.
     * It returns null for an empty reply, a nonzero code, or any exception such as bad JSON or a
     * missing data or adList.
     */
    public ArrayList<AdData> getCarouseAds(Context context, JSONArray aKeys, int adCount, String account, String wps_id, String senderEmail, String oemVersion){
        String result = null;
        ArrayList<AdData> lsAdData = null;
        try {
            result = fetchJsonData(URL, context, aKeys, adCount, account, wps_id, senderEmail, oemVersion);
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            AdData adData = null;
            JSONObject jsonresult = new JSONObject(result);

            // A nonzero code drops the whole reply; msg is never read.
            if (jsonresult.getInt(CODE) != 0) {
                //"code": 0,
                //"msg": "OK",
                return null;
            }

            JSONObject jsonData = jsonresult.getJSONObject(DATA);
            JSONArray jarr = jsonData.getJSONArray(AD_LIST);
            int len = jarr.length();
            lsAdData = new ArrayList<AdData>(len);
            for(int i = 0; i < len; i++){
                JSONObject json = jarr.getJSONObject(i);
                adData = parseAdData(json);
                // parseAdData returns null for unknown or failing entries, and that null is still
                // added, so callers must tolerate null elements.
                lsAdData.add(adData);
            }
            return lsAdData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Background form of the adList parse, run on the shared pool. The result is delivered through
     * handler rather than returned. On an empty reply, a nonzero code or an exception no message
     * is sent, so failures produce no callback at all.
     */
    public void getAdByPosition(final Context context, final Handler handler, final JSONArray aKeys, final int adCount, final String account, final String wps_id, final String senderEmail, final String oemVersion) {
        sCachedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;

                ArrayList<AdData> lsAdData = null;

            try {

                result = fetchJsonData(URL, context, aKeys, adCount, account, wps_id, senderEmail, oemVersion);
                if (TextUtils.isEmpty(result)) {
                    return;
                }

                AdData adData = null;
                JSONObject jsonresult = new JSONObject(result);
                if (jsonresult.getInt(CODE) != 0) {
                    //"code": 0,
                    //"msg": "OK",
                    return;
                }

                JSONObject jsonData = jsonresult.getJSONObject(DATA);
                JSONArray jarr = jsonData.getJSONArray(AD_LIST);
                int len = jarr.length();
                lsAdData = new ArrayList<AdData>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject json = jarr.getJSONObject(i);
                    adData = parseAdData(json);
                    lsAdData.add(adData);
                }

                Message m = handler.obtainMessage();
                // what carries aKeys.hashCode() so the receiver can match the message to the
                // position ids it requested.
                m.what = aKeys.hashCode();
                m.obj = lsAdData;
                // sendMessage hands the list to the handler's Looper thread, so the list is
                // consumed off the pool thread.
                handler.sendMessage(m);

            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        });

    }

    /**
     * Blocking call that returns only the first adList entry as unparsed JSON text. It returns an
     * empty string when adList has no entries, and null on any failure.
     */
    public String getAdByPosition(Context context, JSONArray aKeys, int adCount, String account, String wps_id, String senderEmail, String oemVersion){
        String result = null;
        try {
            result = fetchJsonData(URL, context, aKeys, adCount, account, wps_id, senderEmail, oemVersion);
            if (TextUtils.isEmpty(result)) {
                return null;
            }

            JSONObject jsonresult = new JSONObject(result);
            if (jsonresult.getInt(CODE) != 0) {
                //"code": 0,
                //"msg": "OK",
                return null;
            }
            JSONObject jsonData = jsonresult.getJSONObject(DATA);
            JSONArray jarr = jsonData.getJSONArray(AD_LIST);
            // getJSONArray throws rather than returning null, so a missing adList goes to the
            // catch and the method returns null.
            if(jarr != null){
                if(jarr.length() > 0){
                    return jarr.getJSONObject(0).toString();
                } else{
                    return "";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Blocking call that asks for a count of 5 and returns every adList entry as unparsed JSON
     * text, in server order.
     */
    public String[] getAllAdByPosition(Context context, JSONArray aKeys, String account, String wps_id, String senderEmail, String oemVersion){
        String result = null;
        String[] json_data = null;

        try {
            result = fetchJsonData(URL, context, aKeys, 5, account, wps_id, senderEmail, oemVersion);
            if (TextUtils.isEmpty(result)) {
                return null;
            }

            JSONObject jsonresult = new JSONObject(result);
            if (jsonresult.getInt(CODE) != 0) {
                //"code": 0,
                //"msg": "OK",
                return null;
            }
            JSONObject jsonData = jsonresult.getJSONObject(DATA);
            // optJSONArray returns null for a missing adList instead of throwing, so that case
            // falls through with json_data still null.
            JSONArray jarr = jsonData.optJSONArray(AD_LIST);
            if(jarr != null){
                int len = jarr.length();
                json_data = new String[len];
                for(int i = 0; i < len; i++){
                    json_data[i] = jarr.getJSONObject(i).toString();
                }
                return json_data;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when adList is absent or something throws. If entry 1 of three is not an object,
        // the array already allocated comes back as [entry0, null, null].
        return json_data;
    }

    /**
     * Same parse as getCarouseAds with count fixed at 5. If an exception occurs after the list
     * exists, the partly filled list is returned instead of null.
     */
    public ArrayList<AdData> getAd4Banner(Context context, JSONArray aKeys, String account, String wps_id, String senderEmail, String oemVersion){
        String result = null;
        ArrayList<AdData> lsAdData = null;
        try {
            result = fetchJsonData(URL, context, aKeys, 5, account, wps_id, senderEmail, oemVersion);
            if (TextUtils.isEmpty(result)) {
                return null;
            }

            AdData adData = null;
            JSONObject jsonresult = new JSONObject(result);
            if (jsonresult.getInt(CODE) != 0) {
                //"code": 0,
                //"msg": "OK",
                return null;
            }
            JSONObject jsonData = jsonresult.getJSONObject(DATA);
            JSONArray jarr = jsonData.getJSONArray(AD_LIST);
            int len = jarr.length();
            lsAdData = new ArrayList<AdData>(len);
            for(int i = 0; i < len; i++){
                JSONObject json = jarr.getJSONObject(i);
                adData = parseAdData(json);
                lsAdData.add(adData);
            }
            return lsAdData;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return lsAdData;
    }


    /**
     * Chooses an AdData subclass by typeId and lets it parse the rest of json through parese. A
     * missing or non-integer typeId leaves -1 and reaches default. Ids outside the cases, such as
     * 5, 6 or 14, also return null. So does any exception from parese.
     */
    public AdData parseAdData(JSONObject json){
        if(json == null){
            return null;
        }
        AdData ad = null;
        int typeId = -1;
        try {
            // The exception is only logged so typeId stays -1 and the switch returns null.
            typeId = json.getInt(TYPE_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            switch(typeId){
                case 1:
                    ad = new SplashAd();
                    break;
                case 2:
                    ad = new BannerAd();
                    break;
                case 3:
                    ad = new NewsFeedAd();
                    break;
                case 4:
                    ad = new PicAd();
                    break;
                case 7:
                    ad = new BigCardAd();
                    break;
                case 8:
                    ad = new DownloadCardAd();
                    break;
                case 9:
                    ad = new MenuTextAD();
                    break;
                case 10:
                    ad = new VipAd();
                    break;
                case 11:
                    ad = new VipDialogAd();
                    break;
                case 12:
                    ad = new AdDataCarouse();
                    break;
                case 13:
                    ad = new MiNewsFeedAd();
                    break;
                default:
                    return null;
            }
            ad.parese(json);
            return  ad;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * Builds, encrypts, signs and posts one ad request on the calling thread and returns the
     * decoded reply text. A JSONException while building the payload is only logged, so the
     * request still goes out with whichever fields were put before the failure.
     */
    public String fetchJsonData(String webURL, Context context, JSONArray aKeys, int adCount, String account, String wps_id, String senderEmail, String oemVersion) {
        //request post json data
        JSONObject reqjsonData = new JSONObject();
        AppDeviceInfoBasic di = AppDeviceInfoBasic.getTheAppDeviceInfoBasic(context);
        try {
            // org.json's put with a null value removes the key, so a null account sends no
            // accountEmails field.
            reqjsonData.put(POSITION_IDS, aKeys);
            reqjsonData.put(EMAIL_ACCOUNT, account);
            // The user id and sender fields are optional and only added when non-null.
            if(wps_id != null) {
                reqjsonData.put(WPS_ID, wps_id);
            }
            if(senderEmail != null){
                reqjsonData.put(EMAIL_SENDER, senderEmail);
            }
            reqjsonData.put(COUNT, adCount);

            //device info
            JSONObject jsonDeviceInfo = new JSONObject();
            jsonDeviceInfo.put(BRAND, Build.BRAND);
            jsonDeviceInfo.put(MODEL, Build.MODEL);

            jsonDeviceInfo.put(IMEI, di.getDeviceIMEI());
            jsonDeviceInfo.put(MAC, getMac());
            // Height comes first: a 1920-by-1080 display is sent as "1920*1080".
            jsonDeviceInfo.put(RESOLUTION, di.getHeightPixels()
                    + "*" + di.getWidthPixels());
            // The application context is passed so the lookups do not hold on to an Activity.
            jsonDeviceInfo.put(DPI, getDpi(context.getApplicationContext()));

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            jsonDeviceInfo.put(DEVICE_ID, getDeviceUuid(context));


            jsonDeviceInfo.put(NET_WORK, AdUtils.getNetWorkType(context));
            jsonDeviceInfo.put(NET_OPERATOR, AdUtils.getCarrierType(context));
            jsonDeviceInfo.put(IP, "");
            jsonDeviceInfo.put(OS, String.valueOf(1));	// android: 1
            jsonDeviceInfo.put(OS_VERSION, String.valueOf(di.getSdkVersion()));
            jsonDeviceInfo.put(LANGUAGE, di.getLanguage());
            reqjsonData.put(DEVICE, jsonDeviceInfo);

            //app info data
            JSONObject jsonAppInfo = new JSONObject();
            jsonAppInfo.put(APP_ID, di.getAppID());
            jsonAppInfo.put(NAME, getAppProductName(context.getApplicationContext()));
            jsonAppInfo.put(PAKEAGE_NAME, di.getAppPackageName());
            jsonAppInfo.put(APP_CHANNEL, di.getAppChannelName());
            jsonAppInfo.put(APP_VERSION, di.getAppVersionName());
            int ver = di.getAppVersionCode();
            jsonAppInfo.put(APP_VERSIONCODE, ver);
            // oemVersion is optional and only sent when non-null.
            if(oemVersion != null){
                jsonAppInfo.put(OEM_VERSION, oemVersion);
            }
            reqjsonData.put(APP, jsonAppInfo);
        }catch (JSONException e) {
            e.printStackTrace();
        }


        // The second element of this result is RSA-encoded into the key field and later passed to
        // AESDecode with the reply. Both uses therefore need the same call's result.
        ArrayList<byte[]> aesResult = AdEncrypt.AESEncode(reqjsonData.toString());
        JSONObject jsonRequestBody = new JSONObject();
        String encodeData = AdEncrypt.base64EncodeToString(aesResult.get(0));
        String encodeKey = AdEncrypt.RSAEncode(aesResult.get(1));
        // One timestamp feeds both the body sign and the query parameters, so both signatures
        // refer to the same time.
        long time =  System.currentTimeMillis();
        try {
            jsonRequestBody.put(DATA, encodeData);
            jsonRequestBody.put(KEY, encodeKey);
            // The sign input is data, key and time joined by "|" and followed by a constant
            // suffix, then SHA-1 hex encoded. For example, data "Ab", key "Cd" and time 1000 give
            // "Ab|Cd|1000" plus the suffix.
            String sign = encodeData + '|' + encodeKey + '|' + time + "<SIGN_SALT>";
            jsonRequestBody.put(SIGN, AdEncrypt
                    .sha1Hex(sign));
            jsonRequestBody.put(TIME,time);
        }catch (Exception e){
            e.printStackTrace();
        }

        // When this is null, the authorization value and the secret passed to makeSign are both
        // null.
        String[] keyAndSecret = di.getAppKeyAndSecret(context);
        // TreeMap keeps the parameters sorted by name, so makeSign and makeHttpGetUrl see a stable
        // order.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("authorization", null != keyAndSecret ? keyAndSecret[0] : null);
        params.put(TIME, String.valueOf(time));

        // makeSign receives params before sign is added, so its input holds only authorization and
        // time, together with the secret and the serialized body.
        params.put(SIGN, AdHttpUtils.makeSign(params, keyAndSecret != null ? keyAndSecret[1] : null
                , jsonRequestBody.toString()));
        String getAbsoluteUrl2Server = AdHttpUtils.makeHttpGetUrl(webURL, params);
        // The reply is decoded right after with the key kept from the request encryption.
        String result = AdHttpUtils.doPost(getAbsoluteUrl2Server, jsonRequestBody.toString());

        //decode
        result = AdEncrypt.AESDecode(aesResult.get(1), result);

        return result;
    }

    /**
     * Parses posId as JSON text, reads the array under DATAS and builds a plain AdData for each
     * entry, never a typeId subclass. A JSONException stops the loop and returns the entries built
     * so far, or an empty list.
     */
    protected ArrayList<AdData> fetchAd(final String posId) {

        AdData adData = null;
        ArrayList<AdData> lsAdData = new ArrayList<AdData>();

        try {
            JSONObject jsonresult = new JSONObject(posId);
            JSONArray jsonArray = jsonresult.getJSONArray(DATAS);
            JSONObject object;
            for (int i = 0; i < jsonArray.length(); i++) {
                object = (JSONObject) jsonArray.get(i);

                adData = new AdData();
                adData.parese(object);
                lsAdData.add(adData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lsAdData;
    }


    /**
     * Builds a WebView only to read its default user-agent string.
     */
    private String getUserAgent(Context context) {
        WebView webView = new WebView(context);
        WebSettings webSettings = webView.getSettings();
        return webSettings.getUserAgentString();
    }

    /**
     * Runs cat on the wlan0 sysfs address file and concatenates every output line with whitespace
     * trimmed. It returns an empty string if the command fails or prints nothing.
     */
    public static String getMac(){
        String macSerial = "";
        String str = "";
        InputStreamReader ir = null;
        LineNumberReader input = null;
        Process pp = null;
        try {
            pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);


            // Loops until readLine returns null at the end of the process output.
            for (; null != str;) {
                str = input.readLine();
                if (str != null) {
                    macSerial += str.trim();// 去空格
                }
            }
            input.close();
        } catch (IOException ex) {
            // 赋予默认值
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ir != null) {
                try {
                    ir.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Closes stderr and destroys the process so the child does not outlive the call.
            if (pp != null) {
                try {
                    pp.getErrorStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                pp.destroy();
            }
        }
        return macSerial;
    }

    /**
     * Resolution order is the stored prefs value, then the telephony device id, then
     * Settings.Secure.ANDROID_ID, then a random UUID. A new value is saved with apply, so later
     * launches reuse it. getDeviceId needs the READ_PHONE_STATE permission.
     */
    private String getDeviceUuid(Context context){

        if (deviceUuid == null) {
            synchronized (AdClient.class) {
                if (deviceUuid == null) {
                    final SharedPreferences prefs = context.getSharedPreferences(
                            PREFS_FILE, Context.MODE_PRIVATE);
                    final String id = prefs.getString(DEVICE_ID, null);

                    if (id != null) {
                        // Use the ids previously computed and stored in the
                        // prefs file
                        deviceUuid = id;

                    } else {

                        final String androidId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

                        // Use the telephony device id, falling back on the
                        // Android ID, then on a random UUID
                        if (androidId != null) {
                            deviceUuid = androidId;
                        } else {
                            final String androidId1 = Settings.Secure.getString(
                                        context.getApplicationContext().getContentResolver(),
                                        Settings.Secure.ANDROID_ID);
                            deviceUuid = androidId1 == null ? UUID
                                    .randomUUID().toString() : androidId1;
                        }
                        // Write the value out to the prefs file
                        prefs.edit()
                                .putString(DEVICE_ID, deviceUuid).apply();
                    }
                }
            }
        }
        return deviceUuid;
    }

    //获取IP地址
    public static String getIp(Context mContext) {
        // Tries the Wi-Fi address first and falls back to the first non-loopback interface address
        // when Wi-Fi is off or gives null.
        String ip = AdClient.getWIFIIP(mContext);
        if (TextUtils.isEmpty(ip)) {
            ip = AdClient.getMobileIpAddress();
        }
        return ip;
    }

    //获取wifiip地址
    public static String getWIFIIP(Context mContext) {
        WifiManager wifimanager = (WifiManager) mContext
                .getSystemService(Context.WIFI_SERVICE);
        // Returns null only when Wi-Fi is disabled. When it is enabled but not connected,
        // getIpAddress gives 0, which formats as 0.0.0.0.
        if (!wifimanager.isWifiEnabled()) {
            return null;
        }
        WifiInfo wifiinfo = wifimanager.getConnectionInfo();
        int ipAddress = wifiinfo.getIpAddress();
        // The int holds the lowest octet in its lowest byte, and each & 0xFF masks off sign
        // extension. For example, 0x0100A8C0 becomes 192.168.0.1.
        String ip = "" + (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF)
                + "." + ((ipAddress >> 16) & 0xFF) + "."
                + (ipAddress >> 24 & 0xFF);
        return ip;
    }

    //获取移动网络wap的ip地址
    public static String getMobileIpAddress() {
        try {
            // Returns the first non-loopback address in enumeration order, which may be IPv6 or
            // link-local. It returns null when none is found or a SocketException occurs.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads densityDpi of the default display as text, so a 480-dpi screen gives "480".
     */
    public static String getDpi(Context mContext) {

        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return String.valueOf(dm.densityDpi);
    }

    /**
     * Returns the label of this app's own package, or null if the package lookup fails.
     */
    public static String getAppProductName(Context mContext) {
        PackageManager pm = mContext.getPackageManager();
        String prodName = null;
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            prodName = pi.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return prodName;
    }

    /**
     * Runs a caller's task on the same shared pool used by the asynchronous getAdByPosition.
     */
    public static void runInPool(Runnable task) {
        sCachedThreadExecutor.execute(task);
    }

}
