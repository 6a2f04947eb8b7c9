/*
 * Packs an error report into a JSONObject and hands it to ImportantDataUploader under the LOGIN
 * upload type. The report holds module, type code, message, stack, account domain and encrypted
 * address, description and an optional config id. The shorter overloads pass null for the account
 * and provider. getExceptionType maps MessagingException codes onto the three report type codes.
 */
package com.velberia.email.statistics;

import com.velberia.email.ImportantDataUploader.ImportantDataUploader;
import com.velberia.emailcommon.WpsProvider;
import com.velberia.emailcommon.mail.MessagingException;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;

import org.json.JSONObject;

public class ExceptionUtils {
    private static final String EXCEPTION_MODULE = "module";
    private static final String EXCEPTION_TYPE = "type";
    private static final String EXCEPTION_MSG = "msg";
    private static final String EXCEPTION_STACK = "stack";
    private static final String EXCEPTION_DOMAIN = "domain";
    private static final String EXCEPTION_EMAIL = "email";
    private static final String EXCEPTION_DESC = "desc";
    private static final String CONFIG_ID = "configId";
    private static final String MD5_INFO = "md5_info";
    private static final String DOMAIN = "domain";
    private static final String TIMESTAMP = "timestamp";
    private static final String PROTOCOL = "protocol";

    /**
     * Report type codes chosen by getExceptionType: 1 for I/O errors, 2 for authentication
     * failures, 3 for everything else.
     */
    public static int TYPE_ERR_IOERROR = 1;
    public static int TYPE_ERR_AUTHENTICATION = 2;
    public static int TYPE_ERR_OTHER = 3;

    public static final String MSG_LOGIN_SUCCESS = "Login Success!";
    public static final String TAG = "ExceptionUtils";

    public static void convertToJsonAndUpload(String module,
                                              int type,
                                              String msg,
                                              String stack,
                                              String desc)
    {
        // With no account, the domain and email fields are written as empty strings.
        convertToJsonAndUpload(module, type, msg, stack, null, desc);
    }

    public static void convertToJsonAndUpload(String module,
                                              int type,
                                              String msg,
                                              String stack,
                                              String account,
                                              String desc)
    {

        convertToJsonAndUpload(module, type, msg, stack, account, desc, null);
    }

    public static void convertToJsonAndUpload(String module,
                                              int type,
                                              String msg,
                                              String stack,
                                              String account,
                                              String desc,
                                              WpsProvider provider)
    {
        // A null module drops the whole report after logging; every other null argument becomes an
        // empty string instead.
        if (module == null) {
            LogUtils.e(TAG, "module is null!");
            return;
        }

        try {
            JSONObject json = new JSONObject();
            json.put(EXCEPTION_MODULE, module);
            json.put(EXCEPTION_TYPE, type);

            // msg, stack and desc are trimmed so surrounding whitespace is not uploaded, and null
            // becomes "".
            if (msg == null)
                msg = "";
            json.put(EXCEPTION_MSG, msg.trim());

            if (stack == null)
                stack = "";
            json.put(EXCEPTION_STACK, stack.trim());

            json.put(EXCEPTION_DOMAIN, account == null ? "" : Utility.getAccountDomain(account.trim()));
            json.put(EXCEPTION_EMAIL, account == null ? "" : Utility.getEncryptAccount(account.trim()));

            if (desc == null)
                desc = "";
            json.put(EXCEPTION_DESC, desc.trim());

            // configId appears only when a provider is given, and the shorter overloads never
            // supply one.
            if (provider != null) {
                json.put(CONFIG_ID, provider.id);
            }

            ImportantDataUploader.sendData(json, ImportantDataUploader.UploadType.LOGIN);
        } catch (Exception e) {
            // If building or sending the report throws, an "app_initerror" event is counted
            // instead. An exception from that fallback is swallowed as well.
            try {
                KsoStatProxy.getInstance().onEventHappened("app_initerror");
            } catch (Exception ignore) {
            }
            e.printStackTrace();
        }
    }

    /**
     * 将异常类型转换成对应的type类型
     */
    public static int getExceptionType(int returnCode) {
        int type; //异常上报使用的type
        // For example, AUTHENTICATION_FAILED maps to 2, and any code other than IOERROR and
        // AUTHENTICATION_FAILED maps to 3.
        switch (returnCode) {
            case MessagingException.IOERROR:
                type = ExceptionUtils.TYPE_ERR_IOERROR;
                break;
            case MessagingException.AUTHENTICATION_FAILED:
                type = ExceptionUtils.TYPE_ERR_AUTHENTICATION;
                break;
            default:
                type = ExceptionUtils.TYPE_ERR_OTHER;
        }
        return  type;
    }
}
