/*
 * Produces a device client ID, trying sources in order: an IMEI from a vendor telephony class read
 * by reflection, the standard TelephonyManager device ID, a clientId stored as JSON in a file on
 * external storage, and finally a generated 15-character ID. getClientId caches the result in
 * cachedClientId only when READ_PHONE_STATE is granted, so an ID chosen without that permission is
 * resolved again on later calls. A newly chosen ID is written back to the file on the fixed thread
 * pool, and other keys in that JSON object are kept. The file and JSON helpers return defaults
 * instead of throwing.
 */
package okhttp3.httpdns.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import okhttp3.internal.NamedRunnable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 客户端ID，获取优先级：ColorOS IMEI->IMEI->本地存储的ID->随机生成
 */
@SuppressLint("PrivateApi")
public final class ClientIdUtils {
    /**
     * Directory and file shared by readStoredClientId and storeClientId; the path is resolved
     * once, when the class loads.
     */
    private static final String mcsDir = Environment.getExternalStorageDirectory().getPath() + File.separator + ".mcs";
    private static final String msgFilePath = mcsDir + File.separator + "mcs_msg.ini";
    /**
     * Empty means nothing is cached yet; getClientId sets it only when the permission check
     * passes.
     */
    private static String cachedClientId = "";

    private ClientIdUtils() {

    }

    /**
     * 写文件
     */
    private static boolean writeFile(String filePath, String content, boolean append) {
        // Null or whitespace-only content is not written, and the method reports false.
        if (isEmpty(content)) {
            return false;
        }

        FileWriter fwriter = null;
        try {
            // 不存在创建目录
            ensureParentDir(filePath);

            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            // append=false replaces the whole file content; storeClientId relies on this to
            // rewrite the full JSON object.
            fwriter = new FileWriter(filePath, append);
            fwriter.write(content);
            fwriter.flush();
        } catch (IOException ex) {
            // Any IO failure reports false; the finally block still closes the writer.
            return false;
        } finally {
            if (fwriter != null) {
                try {
                    fwriter.close();
                } catch (IOException iox) {
                    // Silent
                }
            }
        }
        return true;
    }

    /**
     * 生成随机ID
     */
    private static String generateRandomId() {
        String clientIdPrefix;
        String id;

        // Keeps the first six characters of the yyMMddHHmmssSSS timestamp, i.e. its yyMMdd date
        // digits.
        clientIdPrefix = currentTimestamp().substring(0, 6);
        // Six date digits plus nine random digits give a 15-character ID.
        id = clientIdPrefix + randomNineDigits();
        // A shorter ID would be padded with the fixed digit run and then cut to exactly 15
        // characters.
        if (id.length() < 15) {
            clientIdPrefix = id + "123456789012345";
            clientIdPrefix = clientIdPrefix.substring(0, 15);
        } else {
            clientIdPrefix = id;
        }

        // normalizeId then maps every byte outside 0-9, a-z and A-Z to '0'.
        return normalizeId(clientIdPrefix);
    }


    private static boolean hasPermission(Context context, String permission) {
        // Checks the permission for this process's own pid and uid.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getClientId(Context context) {
        Objects.requireNonNull(context, "context is null.");
        Context applicationContext = context.getApplicationContext();
        // The first read has no lock; the second read under the lock stops two threads from both
        // resolving and caching an ID.
        String cidStr = cachedClientId;
        if (cidStr == null || "".equals(cidStr)) {
            synchronized (ClientIdUtils.class) {
                cidStr = cachedClientId;
                if (cidStr == null || "".equals(cidStr)) {
                    cidStr = resolveClientId(applicationContext);
                    // 有权限时才缓存, 这样授予权限后可以返回优先级更高的 IMEI.
                    if (hasPermission(context, "android.permission.READ_PHONE_STATE")) {
                        cachedClientId = cidStr;
                    }
                }
            }
        }
        // Without the permission, each call resolves again and may queue another background write.
        return cidStr;
    }

    private static String resolveClientId(Context context) {

        final String clientId;
        boolean isUsingDefaultID = false;
        String cachedGeneratedId = null;

        // The vendor IMEI comes first; if it is invalid, the code falls back to the device ID,
        // then the stored ID, then a generated one.
        clientId = getColorOsImei(context);
        if (isInvalidImei(clientId)) {
            String deviceImei = getDeviceImei(context);
            if (isInvalidImei(deviceImei)) {
                // The stored value is kept in cachedGeneratedId so storeLocalImeiAsync can skip
                // the write when the chosen ID equals it.
                deviceImei = cachedGeneratedId = readStoredClientId();
                if (isInvalidImei(cachedGeneratedId)) {
                    deviceImei = generateRandomId();
                    // Marks a freshly generated ID, which the background task writes without
                    // comparing it to the file again.
                    isUsingDefaultID = true;
                }
            }
            return storeLocalImeiAsync(context, deviceImei, cachedGeneratedId, isUsingDefaultID);
        }
        return storeLocalImeiAsync(context, clientId, cachedGeneratedId, isUsingDefaultID);
    }

    /**
     * Returns imei at once; any file write happens later on the fixed pool, so a caller may get
     * the ID before it has been stored.
     */
    private static String storeLocalImeiAsync(Context context, String imei, String oldClientId, boolean isDefaultId) {
        // 只有当前 clientId 与已存储的 clientId 不同时才存储
        if (imei == null || imei.equals(oldClientId)) {
            return imei;
        }
        ThreadPoolUtil.executeOnFixedPool(new NamedRunnable("StoreLocalImei") {
            @Override
            protected void execute() {
                // The task rereads the file and skips the write if the file already holds imei,
                // unless the ID was generated, in which case it always overwrites.
                if (isDefaultId ? true : !imei.equals(readStoredClientId())) {
                    storeClientId(imei);
                }
            }


        });
        return imei;
    }

    /**
     * Any failure, such as a missing permission or an unavailable service, yields null, which
     * resolveClientId treats as invalid.
     */
    private static String getDeviceImei(Context context) {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getDeviceId();
        } catch (Throwable ignore) {
            // Silent
        }
        return null;
    }

    /**
     * For example, /a/b/c.ini gives /a/b, a path without a separator gives an empty string, and
     * blank input is returned unchanged.
     */
    private static String getParentDir(String path) {
        if (isEmpty(path)) {
            return path;
        }
        int index = path.lastIndexOf(File.separator);
        if (index == -1) {
            return "";
        }
        return path.substring(0, index);
    }

    /**
     * Returns null when the file is missing, unreadable or blank. Returns an empty string when the
     * content is not a JSON object or has no clientId; isInvalidImei treats both results as
     * invalid.
     */
    private static String readStoredClientId() {
        String fs = readFileContent(msgFilePath);
        if (!isEmpty(fs)) {
            JSONObject json = parseJsonObject(fs, null);
            return optString(json, "clientId", "");
        }
        return null;
    }

    /**
     * A null object, a missing key, a JSON null or any exception from the lookup all give defval.
     */
    private static Object optJson(JSONObject json, String name, Object defval) {
        Object ans;
        try {
            ans = json == null || json.isNull(name) ? defval : json.get(name);
        } catch (Throwable t) {
            ans = defval;
        }

        return ans;
    }

    private static String optString(JSONObject json, String name, String defval) {
        Object val = optJson(json, name, defval);
        // A null default comes back as an empty string, never null.
        return val == null ? "" : val.toString();
    }

    private static String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS");
        return sdf.format(new Date());
    }

    /**
     * Takes the absolute hash of a random UUID string, right-pads it with zeros to nine characters
     * and keeps the first nine, e.g. a hash of -12345 gives 123450000. For Integer.MIN_VALUE,
     * Math.abs stays negative, so the result starts with '-', which normalizeId later turns into
     * '0'.
     */
    private static String randomNineDigits() {
        UUID uuid = UUID.randomUUID();
        int hashCode = uuid.toString().hashCode();
        String absHashCode = String.valueOf(Math.abs(hashCode));
        if (absHashCode.length() < 9) {
            while (absHashCode.length() < 9) {
                absHashCode += "0";
            }
        }
        return absHashCode.substring(0, 9);
    }

    private static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        // Only the exact mounted state counts, so read-only media is treated as unavailable for
        // both reads and writes.
        return "mounted".equals(storageState);
    }

    /**
     * Null, blank, and the literals unknown, null and 0 in any letter case all count as invalid.
     */
    private static boolean isInvalidImei(String imei) {
        if (isEmpty(imei))
            return true;

        if (!isEmpty(imei)
                && ("unknown".equalsIgnoreCase(imei)
                || "null".equalsIgnoreCase(imei)
                || "0".equalsIgnoreCase(imei))) {
            return true;
        }
        return false;
    }

    /**
     * 判断字符串是否为空或长度为0
     */
    private static boolean isEmpty(String str) {
        // Whitespace-only strings also count as empty.
        return str == null || "".equals(str.trim());
    }

    /**
     * Returns null when external storage is not mounted or the path is not a regular file.
     */
    private static String readFileContent(String filePath) {
        if (isExternalStorageMounted()) {
            StringBuilder fs = readFileToBuilder(filePath, "utf-8");
            return fs == null ? null : fs.toString();
        }

        return null;
    }

    /**
     * True when the directory exists or was created; false for a path with no parent part.
     */
    private static boolean ensureParentDir(String filePath) {
        String dir = getParentDir(filePath);
        if (isEmpty(dir)) {
            return false;
        }
        File fdir = new File(dir);
        return fdir.exists() || fdir.mkdirs();
    }

    /**
     * Blank input or a parse error returns defval; otherwise it returns the first JSON value in
     * the text, which may be an array, string or number, not only an object.
     */
    private static Object parseJsonValue(String val, Object defval) {
        Object ans = defval;
        if (!isEmpty(val)) {
            try {
                JSONTokener tk = new JSONTokener(val);
                ans = tk.nextValue();
            } catch (JSONException ignore) {
                // Silent
            }
        }
        return ans;
    }

    private static JSONObject parseJsonObject(String val, JSONObject defval) {
        Object ans = parseJsonValue(val, defval);
        // Parsed values that are not objects also fall back to defval.
        return (ans instanceof JSONObject) ? (JSONObject) ans : defval;
    }

    /**
     * 读文件
     */
    private static StringBuilder readFileToBuilder(String filePath, String charset) {
        File file = new File(filePath);

        StringBuilder ans = new StringBuilder("");
        // A missing file or a directory gives null, while an empty file gives an empty builder.
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file), charset);
            reader = new BufferedReader(isr);
            String tmpString;
            while ((tmpString = reader.readLine()) != null) {
                // 行与行之间加换行符
                if (!ans.toString().equals("")) {
                    ans.append("\r\n");
                }
                ans.append(tmpString);
            }
            return ans;
        } catch (IOException e) {
            // An IO error part way through still returns the lines read so far.
            return ans;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                    // Silent
                }
            }
        }
    }

    /**
     * Looks up a vendor telephony class by reflection, gets its default instance for the context
     * and calls colorGetImei with argument 0; a missing class or method, or any other failure,
     * yields null.
     */
    private static String getColorOsImei(Context context) {
        try {
            @SuppressLint("PrivateApi")
            Class<?> clsTelephony = Class.forName("android.telephony.ColorOSTelephonyManager");
            Method mtdGetDefault = clsTelephony.getMethod("getDefault", Context.class);
            Object objTelephonyManager = mtdGetDefault.invoke(clsTelephony, context);
            Method mtdColorGetImei = clsTelephony.getMethod("colorGetImei", Integer.TYPE);
            return (String) mtdColorGetImei.invoke(objTelephonyManager, Integer.valueOf(0));
        } catch (Throwable ignore) {
            // Silent
        }
        return null;
    }

    private static String normalizeId(String id) {
        if (isEmpty(id)) {
            return id;
        }

        // Works on the bytes of the platform default encoding, so one multi-byte character becomes
        // several '0' characters.
        byte[] buffer = id.getBytes();
        for (int i = 0; i < buffer.length; i++) {
            if (!isAlphanumeric(buffer[i])) {
                buffer[i] = '0';
            }
        }

        return new String(buffer);
    }

    private static boolean isAlphanumeric(byte b) {
        return (b >= '0' && b <= '9')
                || (b >= 'a' && b <= 'z')
                || (b >= 'A' && b <= 'Z');
    }

    /**
     * Skips the write silently when external storage is not mounted.
     */
    private static void writeFileIfMounted(String filePath, String content) {
        if (isExternalStorageMounted()) {
            writeFile(filePath, content, false);
        }
    }

    /**
     * Reads the existing JSON so other keys survive, sets clientId and rewrites the whole file;
     * content that is unreadable or not an object is replaced by a fresh object.
     */
    private static void storeClientId(String id) {
        try {
            String fs = readFileContent(msgFilePath);
            JSONObject json = isEmpty(fs) ? null : parseJsonObject(fs, null);
            if (json == null) {
                json = new JSONObject();
            }
            try {
                // A blank id leaves any stored clientId unchanged, but the file is still
                // rewritten.
                if (!isEmpty(id)) {
                    json.put("clientId", id);
                }
            } catch (JSONException ignore) {
                // Silent
            }
            String val = json.toString();
            if (!isEmpty(val)) {
                writeFileIfMounted(msgFilePath, val);
            }
        } catch (Throwable ex) {
            // Silent
        }
    }
}
