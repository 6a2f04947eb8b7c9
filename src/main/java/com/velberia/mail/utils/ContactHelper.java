/*
 * Keeps a per-account table of mail contacts behind ContactProvider and answers lookups on it:
 * display names, colour and pin settings, fuzzy-search cursors and recipient chip entries. Address
 * text is split into EmailSmallBean objects with the RFC 822 tokenizer. The insert paths
 * (insert2ContactByCursor, insertToContact and getContactSyncInfo) route each bean through
 * insertByEmailSmllBeanOnly and isNeedInsert, which queue ContentProviderOperation inserts and
 * updates into a caller-owned list that is then applied as one batch. A static displayNameCache,
 * keyed by the lowercased contact address followed by the lowercased account address, is filled by
 * both lookups and inserts, and nothing in the class removes entries from it. A lazily loaded
 * crowd-sourcing map decides whether a stored name becomes the address's local part or text taken
 * from square brackets.
 */
package com.velberia.mail.utils;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.velberia.email.Preferences;
import com.velberia.email.data.CrowdSourcingFromXml;
import com.velberia.email.mail.attachment.StringUtil;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.provider.ContactContent;
import com.velberia.email.provider.ContactProvider;
import com.velberia.email.provider.CrowdSourcingObject;
import com.velberia.email.provider.EmailSmallBean;
import com.android.emailcommon.mail.Address;
import com.velberia.emailcommon.utility.MimeUtil;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.ex.chips.RecipientEntry;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.photomanager.AdvertisementAddressLoader;
import com.velberia.mail.photomanager.LetterUtil;
import com.android.email.providers.Account;
import com.android.email.utils.AccountUtils;
import com.norvavio.mail.rom.db.mode.Contact;
import com.norvavio.multiwindow.main.HomeActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类，包含操作联系人信息和帐号信息的一系列方法 
 */
public class ContactHelper {
    
    private final static String LOGTAG = "ContactHelper";
    
    private static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[^\\s@]+@([^\\s@\\.]+\\.)+[a-zA-Z][a-zA-Z][a-zA-Z]*");

    /**
     * Query parameter names that filterBlackMessage appends to the message URI of the update it
     * builds.
     */
    public static final String URI_PARAM_FILTER_BLACK = "filterBlack";   
    public static final String URI_PARAM_IS_EAS = "isEas";    
    
    /**
     * Public and mutable. The denial callback in getAllAddressFuzzybykey shows its toast only
     * while this flag is true, then sets it to false, so later denials stay silent until something
     * sets it back.
     */
    public static boolean sShowContactPermissionCloseFirst = true;
    
    private static HashMap<String, String> displayNameCache = new HashMap<String, String>();
    /**
     * Null until getCrowdMap, refreshCrowdList or setCrowdMap fills it. isNeedInsert looks entries
     * up first by full address and then by domain.
     */
    private static HashMap<String, CrowdSourcingObject> mCrowdMap = null;//众包信息
    
    /**
     * Holds the fields RecipientEntry.constructSecondLevelEntry needs. putOneEntry converts one of
     * these into a chip entry.
     */
    protected static class TemporaryEntry {
        public final String displayName;
        public final String destination;
        public final int destinationType;
        public final String destinationLabel;
        public final long contactId;
        public final long dataId;
        public final String thumbnailUriString;
        public final int displayNameSource;
        public final boolean isGalContact;

        public TemporaryEntry(String displayName, String destination, int destinationType,
                String destinationLabel, long contactId, long dataId, String thumbnailUriString,
                int displayNameSource, boolean isGalContact) {
            this.displayName = displayName;
            this.destination = destination;
            this.destinationType = destinationType;
            this.destinationLabel = destinationLabel;
            this.contactId = contactId;
            this.dataId = dataId;
            this.thumbnailUriString = thumbnailUriString;
            this.displayNameSource = displayNameSource;
            this.isGalContact = isGalContact;
        }

        /**
         * Used for entries built from this helper's own data. It sets no type, label or thumbnail,
         * and passes a fixed dataId of 1024 and displayNameSource of 40 unchanged to
         * RecipientEntry.
         */
        public TemporaryEntry(long contactId, String displayName, String emailAddress, 
                boolean isGalContact) {
            this.displayName = displayName;
            this.destination = emailAddress;
            this.destinationType = 0;
            this.destinationLabel = null;
            this.contactId = contactId;
            this.dataId = 1024L;
            this.thumbnailUriString = null;
            this.displayNameSource = 40;
            this.isGalContact = isGalContact;
        }
    }

    /**
     * Replaces the map outright. Passing null makes the next getCrowdMap call parse the XML again.
     */
    public static void setCrowdMap(HashMap<String, CrowdSourcingObject> map){
        mCrowdMap = map;
    }

    /**
     * Writes straight into the shared name cache without lowercasing. The caller must supply a key
     * in the lowercased contact-plus-account form, or the lookups in this class will not find it.
     */
    public static void put2DisplayNameCache(String key, String value) {
        displayNameCache.put(key, value);
    }

    /**
     * Parses lazily on first use. If the parser returns null, every later call parses again.
     */
    public static HashMap<String, CrowdSourcingObject> getCrowdMap(Context context) {
        if (mCrowdMap == null) {
            refreshCrowdList(context);
        }
        return mCrowdMap;
    }
    
    /**
     * Reloads from CrowdSourcingFromXml whatever the current map holds.
     */
    public static void refreshCrowdList(Context context) {
        mCrowdMap = CrowdSourcingFromXml.getInstance(context).parse();
    }
    /**
     * 获取当前邮件对应的联系人类型
     * @param context
     * @param mailFrom
     * @param mailTo
     * @return 联系人类型，查询不到时为0
     */
    public static int getContactType(Context context,String mailFrom,String mailTo) {
        // Returns 0 when any argument is null or ContactProvider has no URI, so 0 also stands for
        // "no row found". Both addresses are lowercased because insertByEmailSmllBeanOnly stores
        // them lowercased.
        if (context == null || mailFrom == null || mailTo == null || ContactProvider.CONTENT_URI == null) {
            return 0;
        }
        StringBuilder where = new StringBuilder();
        where.append("email")
                .append("=? ")
                .append(" and ")
                .append("myemail")
                .append("=? ");
        Cursor c = null;
        try {
            c = context.getContentResolver().query(ContactProvider.CONTENT_URI, ContactContent.ContactColumns.CONTACT_PROJECTION,
                    where.toString(), new String[] {
                            mailFrom.toLowerCase(), mailTo.toLowerCase()
                    }, null);
            // Only the first matching row counts. The value comes from column 3 of
            // CONTACT_PROJECTION, the same column getContactInfo reads as colorId.
            if (c!=null && c.moveToNext()) {
                return c.getInt(3);
            }
       } finally {
           if (c != null) {
               c.close();
           }
       }
        return 0;
    }
    
    /**
     * mapping联系人数据库获取颜色，未读置顶Id等信息
     * @param context
     * @param mailFrom
     * @param mailTo
     * @return CustomContactInfo
     */
    public static CustomContactInfo getContactInfo(Context context,String mailFrom,String mailTo, String name) {
        // The WHERE text and the argument array are built in step. The email test is always
        // present; the myemail and name tests are added only when their values are non-empty, and
        // the four branches below supply arguments in that same order. mailFrom must be non-null,
        // because it is lowercased without a check.
        StringBuilder where = new StringBuilder();
        where.append("email").append("=? ");
        if (!TextUtils.isEmpty(mailTo)) {
            where.append(" and ").append("myemail").append("=? ");
        }
        if (!TextUtils.isEmpty(name)) {
            where.append(" and ").append("name").append("=? ");
        }
        String[] selectedArgs = null;
        Cursor cursor = null;
        try {
            // Example: an empty mailTo with name "Ann" gives the selection "email=?  and name=? "
            // and the arguments {lowercased mailFrom, "Ann"}.
            if (!TextUtils.isEmpty(mailTo) && !TextUtils.isEmpty(name)) {
                selectedArgs = new String[] {
                        mailFrom.toLowerCase(), mailTo.toLowerCase(), name
                };
                cursor = context.getContentResolver().query(ContactProvider.CONTENT_URI,
                        ContactContent.ContactColumns.CONTACT_PROJECTION, where.toString(), selectedArgs, null);
            } else if (!TextUtils.isEmpty(mailTo)) {
                selectedArgs = new String[] {
                        mailFrom.toLowerCase(), mailTo.toLowerCase()
                };
                cursor = context.getContentResolver().query(ContactProvider.CONTENT_URI,
                        ContactContent.ContactColumns.CONTACT_PROJECTION, where.toString(), selectedArgs, null);
            } else if (!TextUtils.isEmpty(name)) {
                selectedArgs = new String[] {
                        mailFrom.toLowerCase(), name
                };
                cursor = context.getContentResolver().query(ContactProvider.CONTENT_URI,
                        ContactContent.ContactColumns.CONTACT_PROJECTION, where.toString(), selectedArgs, null);
            } else {
                selectedArgs = new String[] {
                        mailFrom.toLowerCase()
                };
                cursor = context.getContentResolver().query(ContactProvider.CONTENT_URI,
                        ContactContent.ContactColumns.CONTACT_PROJECTION, where.toString(), selectedArgs, null);
            }
            if (cursor == null) {
                return null;
            }
            // Only the first row is used. Columns 0, 3, 14, 8, 16 and 15 of CONTACT_PROJECTION
            // fill the CustomContactInfo fields, and both flags treat any positive value as true.
            if (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int colorId = cursor.getInt(3);
                int unreadToTop = cursor.getInt(14);
                String nameString = cursor.getString(8);
                boolean isFiltered = cursor.getInt(16) > 0;
                boolean isNeverMarked = cursor.getInt(15) > 0;
                CustomContactInfo info = new CustomContactInfo(id, colorId, unreadToTop,
                        nameString, isFiltered, isNeverMarked);
                return info;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null is returned both for a null cursor and for no matching row.
        return null;
    }
    
    /**
     * 判断当前帐号下是否已存在该联系人邮箱
     * 
     * @param context
     * @param email 联系人邮箱
     * @param accountMail 当前帐号名称
     * @return 是否已经存在
     */
    public static boolean isExistByMailHost(Context context,String email,String accountMail) {
        // Both arguments must be non-null. The query uses a null projection, which asks for all
        // columns, but only the row count is read: one or more rows means true. A null cursor also
        // gives false.
        String[] selectionArgs = new String[] {
                email.toLowerCase(), accountMail.toLowerCase()
        };
        StringBuffer where = new StringBuffer();
        where.append("email").append("=? ").append(" and ")
                .append("myemail").append("=? ");
        Cursor c = context.getContentResolver().query(ContactProvider.CONTENT_URI, null,
                where.toString(), selectionArgs, null);
        if (c != null) {
            boolean exist = c.getCount() > 0;
            c.close();
            return exist;
        }
        return false;
    }
    
    /**
     * 将TemporaryEntry组装为联系人搜索使用的RecipientEntry
     * 
     * @param entry TemporaryEntry Object
     * @return
     */
    private static RecipientEntry putOneEntry(TemporaryEntry entry) {
        LinkedHashMap<Long, List<TemporaryEntry>> entriesWithSameContactId = new LinkedHashMap<Long, List<TemporaryEntry>>();
        long contactId = entry.contactId;
        List<TemporaryEntry> entries = entriesWithSameContactId.get(contactId);
        //组装entry
        TemporaryEntry firstEntry = entry;
        // Builds the chip entry field by field from the TemporaryEntry. The ninth argument is
        // fixed to true for every entry this helper creates.
        RecipientEntry createdEntry = RecipientEntry.constructSecondLevelEntry(firstEntry.displayName,
                firstEntry.displayNameSource, firstEntry.destination,
                firstEntry.destinationType, firstEntry.destinationLabel, firstEntry.contactId,
                firstEntry.dataId, firstEntry.thumbnailUriString, true, firstEntry.isGalContact);
        return createdEntry;
    }

    /**
     * 获取邮件联系人列表中显示联系人名称,优先显示昵称
     * 
     * @param context
     * @param email 联系人邮箱
     * @return 显示联系人名称
     */
    public static String getNoEnNamefromNick(Context context, final String email) {
        // Returns "" for null or empty input. Returns the lowercased address itself when the
        // nickname query gives no cursor. Otherwise it scans every nickname row stored for the
        // address.
        String email2 = email;
        if (email == null || email.isEmpty()) {
            return "";
        }
        email2 = email2.toLowerCase();
        String result = "";
        String[] selectionArgs = new String[] {
                email2.toLowerCase()
        };
        String[] projection = new String[] {
        		"key", "len"
        };
        String where = "email=? ";
        Cursor c = context.getContentResolver().query(ContactProvider.CONTENT_NICK_URI,
                projection, where, selectionArgs, null);
        if (c == null) {
            return email2;
        }
        try {
            // A nickname whose first character is above code 127 ends the scan at once, as the
            // comment below states. Any exception while reading rows also ends the scan, and the
            // best nickname found so far is returned.
            while (c.moveToNext()) {
                String nick = c.getString(0);
                int len = c.getInt(1);
                // A row replaces the current choice when its stored len exceeds the character
                // length of the nickname chosen so far. Example: rows ("bob",3) then ("robert",6)
                // leave "robert", and a later row with len 6 does not replace it.
                if (len > result.length()) {
                    result = nick;
                }
                // 首字符为非ASCII字符的昵称直接返回
                if (nick.length() > 0 && nick.charAt(0) > 127) {
                    return nick;
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return result;
    }
    
    /**
     * Copies system contacts into this helper's table. It reads Data rows whose account_name is
     * one of the mail accounts' names and whose email data differs from the display name, ordered
     * by localized display name. Each (email, name, account) row goes through
     * insertByEmailSmllBeanOnly with the current time.
     */
    public static void getContactSyncInfo(final Context context) {
         Account[] accounts = AccountUtils.getAccounts(context);
         Uri uri = ContactsContract.Contacts.CONTENT_URI;
         String[] projection = new String[] {
                 ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                 "account_name", ContactsContract.CommonDataKinds.Email.DATA
         };
         StringBuffer mimeTypeSelection = new StringBuffer();
         // Builds one placeholder per account, and the account names become the selection
         // arguments in the same order. For example, three accounts give "(?,?,?)".
         String[] accountNames = new String[accounts.length];
         mimeTypeSelection.append("(");
         for (int i = 0; i < accounts.length ; i++) {
             mimeTypeSelection.append("?");
             accountNames[i] = accounts[i].accountName;
             if (i != accounts.length - 1) {
                 mimeTypeSelection.append(",");
             }
         }
         mimeTypeSelection.append(")");
         String selection = "account_name in " + mimeTypeSelection.toString() + " and " + ContactsContract.CommonDataKinds.Email.DATA + "!= display_name";
         Cursor cursor = null;
         // Any exception from the query or the row loop is swallowed by the outer catch. Rows
         // already applied before the failure stay in the table.
         try {
             cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                     selection, accountNames, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
             while (cursor.moveToNext()) {
                 String email = cursor
                         .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                 String displayName = cursor.getString(cursor
                         .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                 String myEmail = cursor.getString(cursor
                         .getColumnIndex("account_name"));
                 EmailSmallBean esb = new EmailSmallBean(email, displayName);
                 
                 // Each row gets a fresh operation list, so a failing batch loses only that row's
                 // operations. The failure is printed and the loop moves on to the next row.
                 ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();            
                 insertByEmailSmllBeanOnly(context, esb, myEmail, System.currentTimeMillis(), operationList);
                 if (!operationList.isEmpty()) {
                     try {
                         context.getContentResolver().applyBatch(ContactProvider.AUTHORITY, operationList);
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                     operationList.clear();
                 }
             }
         } catch (Exception e) {
             
         } finally {
             if (cursor != null && !cursor.isClosed()) {
                 try {
                     cursor.close();
                 } catch (Exception e2) {
                 }
             }
         }
    }
    
    /**
     * 按逗号拆分文本为名称列表
     * 
     * @param text
     * @return ArrayList<String> 名称集合
     */
    public static ArrayList<String> getNameList(String text) {
        // Returns null, not an empty list, when the trimmed text is shorter than four characters.
        // Otherwise it splits on every comma without trimming the parts and returns them in a
        // modifiable ArrayList copy. text must be non-null.
        if (text.trim().length() < 4) {
            return null;
        }
        List<String> nameList = new ArrayList<String>();
        nameList = Arrays.asList(text.split(","));
        return new ArrayList<String>(nameList);
    }
    
    /**
     * EditText文本序列化为符合Rfc822规范的EmailSmallBean 对象数组
     * 
     * @param text
     * @param needValidate 是否只保留有效的邮箱地址
     * @return ArrayList<EmailSmallBean> EmailSmallBean集合
     */
    public static ArrayList<EmailSmallBean> getEmailSmallBean(String text,boolean needValidate) {
        // Text whose trimmed length is under four returns an empty list. So even a three-character
        // address such as a@b yields no bean.
        if (text.trim().length() < 4) {
            return new ArrayList<EmailSmallBean>();
        }
        Rfc822Token[] reverseTokens = null;
        ArrayList<EmailSmallBean> emlbeans = new ArrayList<EmailSmallBean>();
        reverseTokens = Rfc822Tokenizer.tokenize(text);
        // Beans keep the token order of the input. When needValidate is false, tokens with empty
        // or malformed addresses still produce beans.
        for (Rfc822Token token : reverseTokens) {
            // An exception from one token is logged, and only that token is skipped.
            try {
                String email = token.getAddress();
                if (needValidate && (TextUtils.isEmpty(email) || !Address.isValidAddress(email))) {
                    continue;
                }
                String name = token.getName();
                // A missing or blank display name falls back to the token's address, and
                // StringUtil.trim is then applied to the result.
                if (name == null || name.trim().isEmpty()) {
                    name = token.getAddress();
                }
                name = StringUtil.trim(name);
                EmailSmallBean beans = new EmailSmallBean(email, name);
                emlbeans.add(beans);
            } catch (Exception e) {
                LogUtils.w(LogUtils.TAG, "Get email small bean from edit text", e);
            }
        }
        return emlbeans;
    }
    
    /**
     * Keeps every token, whether or not its address is valid.
     */
    public static ArrayList<EmailSmallBean> getEmailSmallBean(String text) {
    	return getEmailSmallBean(text, false);
    }
    

    
    /**
     * 根据用户名查询知道数据库中是否有匹配的邮箱地址
     * 
     * @param context
     * @param names
     * @return 匹配的RecipientEntry，没有时为null
     */
    public static RecipientEntry queryEmailsByname(Context context, String names) {
		ArrayList<EmailSmallBean> beans = getEmailSmallBean(names);
		EmailSmallBean esb = beans.isEmpty() ? null : beans.get(0);
		if (esb == null) {
			return null;
		}

		String name = esb.name;
		String email = "";
		RecipientEntry result = null;
    	Cursor cursor = context.getContentResolver().query(ContactProvider.CONTENT_URI, 
                new String[]{"_id", "email"},
                "name = ?",new String[]{name}, null);
    	if(cursor != null){
    		if (cursor.getCount() > 0) {
    			cursor.moveToFirst();
				email = cursor.getString(cursor.getColumnIndex("email"));
				long id = cursor.getLong(cursor.getColumnIndex("_id"));
				cursor.close();
				// The row's _id becomes the chip's contact id. A null cursor or no matching row
				// leaves the result null.
				TemporaryEntry entry = new TemporaryEntry(id, name, email, false);
		        result = putOneEntry(entry);
			}
    		else {
    			cursor.close();
			}
    	}
    	return result;
	}
    
    /**
     * 根据EmailSmallBean 对象生成RecipientEntry，id为0时分配随机id
     * 
     * @param context
     * @param esb
     * @return RecipientEntry
     */
    public static RecipientEntry queryEmailsByESB(Context context, EmailSmallBean esb) {
    	RecipientEntry result = null;
    	if (esb == null) {
			return result;
		}
    	// A bean whose id is 0 receives a random id from 1000 to 1999. The bean itself is
    	// modified, so it keeps that id on later calls. A nonzero id is used as it is.
    	long id = (long) (1000 + Math.random() * 1000);
    	if (esb.id == 0) {
    		esb.id = id;
		}
    	TemporaryEntry entry = new TemporaryEntry(esb.id, esb.name, esb.email, false);
        result = putOneEntry(entry);
    	return result;
	}
    
    /**
     * 根据key值模糊搜索联系人
     * 
     * @param context
     * @param key
     * @param myEmail
     * @return
     */
	public static Cursor getAllAddressFuzzybykey(Context context, String key, String myEmail) {
        // Builds a query URI on COMBINATION_CONTACT_URI with optional search_content and myemail
        // parameters. The matching itself is left to the provider behind that URI.
        ContentResolver resolver = context.getContentResolver();
        Uri uri = ContactProvider.COMBINATION_CONTACT_URI;
        if (!TextUtils.isEmpty(key)) {
            uri = uri.buildUpon().appendQueryParameter("search_content",key).build();
        }
        if (!TextUtils.isEmpty(myEmail)) {
            uri = uri.buildUpon().appendQueryParameter("myemail",myEmail).build();
            // When myEmail is given, context must be a ContextThemeWrapper, or this cast throws
            // ClassCastException. Phone contacts are requested only when the base context is
            // HomeActivity and READ_CONTACTS is already granted. Without that permission, a
            // request with code 1 is started and the query below runs without phone contacts.
            if (((ContextThemeWrapper) context).getBaseContext() instanceof HomeActivity) {
                HomeActivity ac = (HomeActivity) ((ContextThemeWrapper) context).getBaseContext();
                if (!PermissionUtil.grantedPermission(ac, "android.permission.READ_CONTACTS")) {
                    // The callback reacts only to a denial, showing the error toast the first
                    // time. A grant does not rerun this query.
                    ac.setPermissionCallback(new PermissionCallback() {
                        
                        @Override
                        public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
                            boolean isGranted = PermissionUtil.verifyPermissions(grantResults);
                            if (!isGranted) {
                                if (sShowContactPermissionCloseFirst) {
                                    Utility.showToast(ac.getString(R.string.contact_permission_error), Toast.LENGTH_SHORT);
                                    sShowContactPermissionCloseFirst = false;
                                }
                            }
                        }
                    });
                    ActivityCompat.requestPermissions(ac, PermissionUtil.getPermissionWithDes(new String[]{"android.permission.READ_CONTACTS"}, context), 1);
                } else {
                    uri = uri.buildUpon().appendQueryParameter("query_phone_contact", Boolean.TRUE.toString()).build();
                }
            }
        }
        // The caller owns the returned cursor, which may be null, and must close it.
        Cursor cursor = resolver.query(uri, ContactContent.ContactColumns.CONTACT_PROJECTION, null, null,null);
        return cursor;
    }
	
	/**
	 * 通过邮箱查询帐号key值
	 * 
	 * @param context
	 * @param myEmail
	 * @return
	 */
    public static long queryKeyByEmail(Context context, String myEmail) {
        // Matches case-insensitively over all accounts, and the first match wins; 0 means no
        // account matched. Every account's email address must be non-null, because
        // equalsIgnoreCase is called on it.
        Account[] accounts = AccountUtils.getAccounts(context);
        long result = 0;
        for (Account account : accounts) {
            String email = account.getEmailAddress();
            if (email.equalsIgnoreCase(myEmail)) {
                result = account.accountKey();
                break;
            }
        }
        return result;
    }
    
    /**
	 * 通过帐号key值查询邮箱地址
	 * 
	 * @param context
	 * @return
	 */
	public static String queryEmailbyKey(Context context, String key){
		// Compares the decimal form of each account key with key. So "12" matches account key 12,
		// but "012" or " 12" does not. Returns null when nothing matches.
		Account[] accounts = AccountUtils.getAccounts(context);
		for (Account account : accounts) {
			long key1 = account.accountKey();
			if (String.valueOf(key1).equals(key)) {
				return account.getEmailAddress();
			}
		}
		return null;
	}
    /**
     * 通过邮件地址获取联系人的显示名称
     * @param sendEMail 联系人的邮件地址
     * @param mayEmail 自己的邮件地址，以此区分联系人与自己的相关邮件往来
     * @param defaultName 默认的名称
     * @param context  Context
     * @return 对应EMail的显示名称
     */
    public static String getContactNameByEmail(String sendEMail, final String mayEmail,
            final String defaultName, Context context) {
        // First checks the cache with the same key queryDisplayNameBySendEMailAndMyEmail builds,
        // then calls that method, which checks and fills the cache itself. The MIME-decoded
        // defaultName is used only when the lookup yields an empty name. When both are empty, ""
        // is returned.
        if (TextUtils.isEmpty(sendEMail)) {
            return "";
        }
        String key = sendEMail.toLowerCase();
        if (mayEmail != null) {
            key += mayEmail.toLowerCase();
        }
        String result = displayNameCache.get(key);
        if (result == null) {
            result = queryDisplayNameBySendEMailAndMyEmail(sendEMail.toLowerCase(), mayEmail,
                    context);
            if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(defaultName)) {
                // A decoded default name is cached under the same key. Later calls therefore
                // return it without querying, even if a contact row for the address appears
                // afterwards.
                result = MimeUtil.MimeDecode(defaultName);
                if (!TextUtils.isEmpty(result)) {
                    displayNameCache.put(key, result);
                }
            }
        }
        return result;
    }

    public static String queryDisplayNameBySendEMailAndMyEmail(String sendEMail,
            String accountEMail, Context context) {
        // With a null account, the query matches the address under any account and takes the first
        // row; otherwise both addresses must match. The found name is trimmed. A missing row or a
        // null name becomes "", which is returned but not cached, so the next call queries again.
        String key = sendEMail.toLowerCase();
        if (accountEMail != null) {
            accountEMail = accountEMail.toLowerCase();
            key += accountEMail;
        }
        String result = displayNameCache.get(key);
        if (null == result) {
            String where = null;
            String args[] = null;
            if (accountEMail == null) {
                where = "email=? ";
                args = new String[] {
                        sendEMail.toLowerCase()
                };
            } else {
                where = "email=? and myemail=? ";
                args = new String[] {
                        sendEMail.toLowerCase(), accountEMail.toLowerCase()
                };
            }
           Cursor c = context.getContentResolver().query(ContactProvider.CONTENT_URI, new String[] {
                    "name"
            }, where, args, null);
           if (c != null) {
               try {
                   if (c.moveToNext()) {                   
                       result = c.getString(0);
                       result = StringUtil.trim(result);
                   }
               } finally {
                   c.close();
               }
           }
            if (null == result) {
                result = "";
            }
            if (!result.isEmpty()) {
                displayNameCache.put(key, result);
            }
        }
        return result;
    }
    
    /**
     * 剥离带方括号样式的联系人姓名
     * @param name
     * @return
     */
    public static String checkoutChenBoStyle(final String name, int nameMode) {

        // Returns "" for a null or empty name. nameMode 1 cuts the name at the first '[' unless
        // the bracket is the first character. For example, "Ann[Sales]" gives "Ann", while
        // "[Sales]Ann" stays unchanged.
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String result = name;

        if (nameMode == 1) {
            int start1;
            if ((start1 = result.indexOf("[")) > 0) {
                result = result.substring(0, start1);
            }
            return result;
        } else {
            // Any other mode takes the text between the first '[' and the first ']' when at least
            // one character lies between them. For example, "Team [销售]" gives "销售". If that text
            // starts with a character whose code is from 2 to 127, the whole name is kept, so
            // "Team [Bob]" stays as it is. isNeedInsert passes -1 unless a crowd domain entry
            // supplies a mode.
            try {
                int start1 = result.indexOf("[");
                int end1 = result.indexOf("]");
                if (start1 > -1 && end1 > 1 && end1 > start1 + 1) {
                    result = result.substring(start1 + 1, end1);
                    try {
                        // 方括号内以ASCII字符开头时保留原名
                        char c = result.charAt(0);
                        if ((int) c > 1 && (int) c < 128) {
                            result = name;
                        }
                    } catch (Exception e2) {
                    }
                }
            } catch (Exception e) {

            }
        }
        return result;
    
    }
    
    /**
     * 邮件收发处ContentValues插入数据库
     * @param values 邮件数据
     * @param context
     * @param myEmail 当前邮件帐户
     * @param isFromSet 为true时同时增加联系人权重
     * @param isInsertToCrowd 为true时插入收件人，否则插入发件人
     */
    public static void insert2ContactByCursor(ContentValues values,Context context,String myEmail, boolean isFromSet,boolean isInsertToCrowd) {
        // values must hold fromList, ccList, bccList, toList and a non-null timeStamp. With
        // isInsertToCrowd set, recipients are added: only To when the contact-add option is 1,
        // otherwise Cc, Bcc and To in that order. Without it, senders are added only under the
        // condition checked below. All queued operations are applied in one batch at the end, and
        // a batch failure is only printed.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        String fromList = MimeUtil.MimeDecode(values.getAsString("fromList")); 
        String ccList = MimeUtil.MimeDecode(values.getAsString("ccList"));
        long receivedTimestamp = values.getAsLong("timeStamp");
        String bccList = MimeUtil.MimeDecode(values.getAsString("bccList"));;
        String toList = MimeUtil.MimeDecode(values.getAsString("toList"));;
        ArrayList<EmailSmallBean> fromBeans = getEmailSmallBean(fromList);
        ArrayList<EmailSmallBean> ccBeans = getEmailSmallBean(ccList);
        ArrayList<EmailSmallBean> bccBeans = getEmailSmallBean(bccList);
        ArrayList<EmailSmallBean> toBeans = getEmailSmallBean(toList);
        
        if (isInsertToCrowd) {
            if (Preferences.getPreferences(context).getContactAddOptions() == 1) {
                insertByEmailSmallBean(context, toBeans, myEmail, receivedTimestamp, isFromSet, operationList);
            } else {
                insertByEmailSmallBean(context, ccBeans, myEmail, receivedTimestamp, isFromSet, operationList);
                insertByEmailSmallBean(context, bccBeans, myEmail, receivedTimestamp, isFromSet, operationList);
                insertByEmailSmallBean(context, toBeans, myEmail, receivedTimestamp, isFromSet, operationList);
            }
        } else {
            // Returns early when the sender text has no token or its first token has an empty
            // address. Only the first token is checked, but every token in fromBeans is passed on
            // below.
            if (fromBeans == null || fromBeans.size() == 0) {
                return;
            } else {
                EmailSmallBean esb = fromBeans.get(0);
                if (esb == null) {
                    return;
                }
                if (TextUtils.isEmpty(esb.email)) {
                    return;
                }
            }
            String myEmailLowerCase = myEmail.toLowerCase();
            if (toList.toLowerCase().contains(myEmailLowerCase) || ccList.toLowerCase().contains(myEmailLowerCase)
                    || bccList.toLowerCase().contains(myEmailLowerCase)) {
                insertByEmailSmallBean(context, fromBeans, myEmail, receivedTimestamp, isFromSet, operationList);
            }
        }
        
        if (!operationList.isEmpty()) {
            try {
                context.getContentResolver().applyBatch(ContactProvider.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            operationList.clear();
        }
    }
    
    /**
     * Adds one contact from a Contact record under that record's account address, using the
     * current time and leaving the weight unchanged. A null record does nothing.
     */
    public static void insertToContact(Contact c, Context context) {
        if (c == null) {
            return;
        }
        ArrayList<EmailSmallBean> beanList = new ArrayList<EmailSmallBean>();
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        long timestamp = System.currentTimeMillis();
        EmailSmallBean esb = new EmailSmallBean(c.getEmail(), c.getName());
        beanList.add(esb);
        insertByEmailSmallBean(context, beanList, c.getAccountEmail(), timestamp, false, operationList);
        if (!operationList.isEmpty()) {
            try {
                context.getContentResolver().applyBatch(ContactProvider.AUTHORITY, operationList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            operationList.clear();
        }
    }

    public static String getTrueEmailAddress(String mail) {
        String result = mail;
        if (mail.startsWith("<") && mail.endsWith(">")) {//去掉首尾的尖括号
            result = mail.substring(1, mail.length()-1);
        }
        return result;
    }
    
    /**
     * Lower values rank higher when isNeedInsert decides whether to rename an existing contact.
     */
    private final static int NN_LEV_1 = 1;
    private final static int NN_LEV_2 = 2;
    private final static int NN_LEV_3 = 3;
    private final static int NN_LEV_4 = 4;
    /**
     * 按昵称首字符返回优先级：中文1，字母2，数字3，其他4，空串0
     * @param nickName
     * @return
     */
    private static int getNNPriority(String nickName) {
        // Only the first character is examined. For example, "中" gives 1, "Bob" 2, "9lives" 3 and
        // "_x" 4. An empty name gives 0, which outranks every non-empty name in isNeedInsert's
        // comparison. The CJK range is U+4E00 to U+9FFF, and the patterns are compiled on every
        // call.
        if (nickName.length()<=0) {
            return 0;
        }
        Pattern pL = Pattern.compile("[a-zA-Z]");
        Pattern pN = Pattern.compile("[\u4e00-\u9fff]");
        Pattern pD = Pattern.compile("[0-9]");
        Matcher mL = pL.matcher(String.valueOf(nickName.charAt(0)));
        Matcher mN = pN.matcher(String.valueOf(nickName.charAt(0)));
        Matcher mD = pD.matcher(String.valueOf(nickName.charAt(0)));
        if (mN.matches()) {
            return NN_LEV_1;
        } else if (mL.matches()) {
            return NN_LEV_2;
        } else if (mD.matches()) {
            return NN_LEV_3;
        }
        return NN_LEV_4;
    }
    
    /**
     * Returns true only when no row exists for this address and account. In that case it first
     * sets esb.name to its display form and caches it. When a row exists, it returns false and
     * queues updates into operationList instead; any exception inside the try also returns false.
     * esb.email and myEmail must be non-null.
     */
    private static boolean isNeedInsert(Context context, EmailSmallBean esb, String myEmail, long receivedTimestamp, boolean isFromSet, ArrayList<ContentProviderOperation> operationList){
        String email = esb.email;
        int domainIndex = email.indexOf('@');
        String emailDomain = email.substring(domainIndex+1);
        String key = email.toLowerCase() + myEmail.toLowerCase();
        boolean isSpecialEmail = false;
        int nickNameIndex = -1;
        HashMap<String, CrowdSourcingObject> map = getCrowdMap(context);
        // An exact-address entry with source type 0 marks the address as special. Otherwise a
        // domain entry with source type 1 supplies data2, which is parsed as the nameMode for
        // checkoutChenBoStyle. A data2 that is not a number throws NumberFormatException to the
        // caller, because this lookup sits outside the try.
        if (map != null && map.size() > 0) {
            CrowdSourcingObject crowdObj = map.get(email);
            if (crowdObj != null) {
                isSpecialEmail = (crowdObj.getSourceTypeId() == 0);
            } else {
               CrowdSourcingObject object = map.get(emailDomain);
               if (object != null && object.getSourceTypeId() == 1) {
                   nickNameIndex = Integer.parseInt((object.getData2()));
                }
            }
        }
        
        Cursor c = null;
        try {
            String[] selectionArgs = new String[] {
                    esb.email.toLowerCase(), myEmail.toLowerCase()
            };
            StringBuffer where = new StringBuffer();
            where.append("email")
                    .append("=? and ").append("myemail").append("=? ");
            c = context.getContentResolver().query(
                    ContactProvider.CONTENT_URI,
                    ContactContent.ContactColumns.CONTACT_PROJECTION,
                    where.toString(),
                    selectionArgs, null);
            if ((c != null)&&(c.moveToNext())) {
                if (isSpecialEmail) {
                    String name = esb.email.substring(0, domainIndex);
                    if (name.equals(c.getString(1))) {
                        return false;
                    } else {
                        updateContactTable(context, name, esb.email.toLowerCase(), operationList);
                        displayNameCache.put(key, name);
                        return false;
                    }
                }
                // The new weight is column 5 plus one, and it is written only when isFromSet is
                // true. The bracket-processed friendly name is compared with the stored name read
                // from column 1.
                long weight = c.getLong(5) + 1;    
                String name = getFrendlyName(checkoutChenBoStyle(esb.name, nickNameIndex), esb.email);
                String oldName = c.getString(1);
                // If the name is unchanged, only lastTimestamp (and weight, when isFromSet is
                // true) are queued for update.
                if (name.equals(oldName)) {
                    ContentValues values = new ContentValues();
                    values.put("lastTimestamp", receivedTimestamp);
                    if (isFromSet) {
                        values.put("weight", weight);
                    }
                    ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactProvider.CONTENT_URI);
                    builder.withSelection("email=?  and myemail=? ", new String[] {
                            esb.email.toLowerCase(), myEmail.toLowerCase()
                    });
                    builder.withValues(values);
                    operationList.add(builder.build()); 
                    displayNameCache.put(key, name);
                    return false;
                }
                // A different name replaces the stored one when no name is stored or the new
                // name's priority is equal or better (a lower number). For example, a new "中文" (1)
                // replaces an old "bob" (2), but a new "bob" does not replace an old "中文".
                if (oldName == null || getNNPriority(name) <= getNNPriority(oldName)) {
                    ContentValues values = new ContentValues();
                    if (oldName != null) {
                        updateContactTable(context, name, esb.email.toLowerCase(), operationList);
                    } else {
                        if (isValid(esb.email)) {
                            values.clear();
                            values.put("name", name);
                            values.put("email", esb.email.trim().toLowerCase());
                            values.put("myemail", myEmail.toLowerCase());
                            values.put("lastTimestamp", receivedTimestamp);
                            values.put("timeStamp", receivedTimestamp);
                            // When LetterUtil returns no header letter, the first character of the
                            // trimmed address is used instead; the colour is then derived from
                            // that letter.
                            String fristpinyin = LetterUtil.getHeaderName(name);
                            if (fristpinyin == null) {
                                fristpinyin = esb.email.trim().substring(0, 1);
                            }
                            int mColor = LetterUtil.getColorByHeaderName(fristpinyin);
                            values.put("fristpinyin", fristpinyin);
                            values.put("color", mColor);
                            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactProvider.CONTENT_URI);
                            builder.withValues(values);
                            operationList.add(builder.build());
                        }
                    }
                    displayNameCache.put(key, name);
                    values.clear();
                }
                // Whatever the rename outcome, lastTimestamp (and weight, when isFromSet is true)
                // are queued for this address and account.
                ContentValues values = new ContentValues();
                values.put("lastTimestamp", receivedTimestamp);
                if (isFromSet) {
                    values.put("weight", weight);
                }
                ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactProvider.CONTENT_URI);
                builder.withSelection("email=? and myemail=? ", new String[] {
                        esb.email.toLowerCase(),myEmail.toLowerCase()
                });
                builder.withValues(values);
                operationList.add(builder.build()); 
                return false;
            }
            // No row exists, so the caller will queue an insert of esb. Its name is finalised here
            // and cached before that insert is applied.
            esb.name = getFrendlyName(checkoutChenBoStyle(esb.name, nickNameIndex), esb.email);
            displayNameCache.put(key, esb.name);
            return true;
        } catch (Exception e) {
            return false;
        }finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    /**
     * 组装联系人邮件地址及显示名称
     * @param name
     * @param email
     * @return
     */
    public static String getFrendlyName(String name,String email) {
        String result = "";
        if (TextUtils.isEmpty(email)) {
            return name;
        }
        if (TextUtils.isEmpty(name)) {
            name = email;
        }
        if (name != null && (name.trim().equals("") || name.equalsIgnoreCase(email))) {
            int emailindex = email.indexOf("@");
            if (emailindex > 1) {
                result = email.substring(0, emailindex);
            } else {
                result = email;
            }
        } else {
            result = name;
        }
        return result;
    }
    
    /**
     * 插入或更新自己的帐号到数据库
     * @param context
     * @param email
     * @param name
     * @param timeStamp
     */
    public static void insertOrUpdateOwnerEmail(Context context, final String email,String name, long timeStamp) {
        // Records the account's own address as a contact of itself, with email and myemail both
        // set to the lowercased address. Invalid addresses are ignored, and an empty name becomes
        // the local part. A failed existence query is swallowed and treated as "not found", which
        // leads to an insert. Writes go directly through the resolver rather than a batch, and the
        // insert sets no colour.
        if (!isValid(email)) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = email.substring(0, email.indexOf("@"));
        }
        String frst = LetterUtil.getHeaderName(name);
        String lowerEmail = email.toLowerCase();
        boolean isExist = false;
        StringBuffer where = new StringBuffer();
        where.append("email")
        .append("=? and ").append("myemail").append("=? ");
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    ContactProvider.CONTENT_URI, ContactContent.ContactColumns.CONTACT_PROJECTION,
                    where.toString(), new String[] {
                            lowerEmail, lowerEmail
                    }, null);
            if (c != null && c.moveToNext()) {
                isExist = true;
            }
        } catch (Exception e) {
            
        } finally {
            if(c!=null){
                c.close();
            }
        }
        if (!isExist){
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("email", lowerEmail);
            values.put("myemail", lowerEmail);           
            values.put("timeStamp", timeStamp);
            values.put("lastTimestamp", timeStamp);
            values.put("fristpinyin", frst);
            context.getContentResolver().insert(ContactProvider.CONTENT_URI, values);
        } else {            
            ContentValues values = new ContentValues();
            values.put("timeStamp", timeStamp);
            values.put("lastTimestamp", timeStamp);
            values.put("name", name);
            values.put("fristpinyin", frst);
            context.getContentResolver().update(ContactProvider.CONTENT_URI, values , "email=? and myemail=? ", new String[] {
                    lowerEmail, lowerEmail
            });
        }
    }
    
    /**
     * 根据EmailSmallBean插入
     * 
     * @param context
     * @param esb 联系人
     * @param myEmail 当前邮件帐户
     * @param receivedTimestamp
     * @param operateList
     */
    public static void insertByEmailSmllBeanOnly(Context context, EmailSmallBean esb, String myEmail, long receivedTimestamp,
            ArrayList<android.content.ContentProviderOperation> operateList) {
        // Overload that never raises the weight.
        insertByEmailSmllBeanOnly(context, esb, myEmail, receivedTimestamp, false, operateList);
    }
    
    /**
     * 根据EmailSmallBean插入
     * @param context
     * @param esb 联系人
     * @param myEmail 当前邮件帐户
     * @param isFromSet 为true时同时增加联系人权重
     */
    public static void insertByEmailSmllBeanOnly(Context context, EmailSmallBean esb, String myEmail, long receivedTimestamp, boolean isFromSet,
            ArrayList<android.content.ContentProviderOperation> operateList) {
        // Order matters here. Invalid addresses are dropped first, then the account's own address.
        // Next, timeStamp is written directly to any existing row. Then isNeedInsert either queues
        // updates for an existing row or returns true for a new one, and only in that case is an
        // insert queued.
        if (!isValid(esb.email)) {
            return;
        }
        
        // Mail to or from the account's own address never becomes a contact on this path;
        // insertOrUpdateOwnerEmail writes that row.
        if (esb.email.equalsIgnoreCase(myEmail)) {
            return;
        }
        
        ContentValues values = new ContentValues();
        // This direct update runs before any batch. So an existing row's timeStamp changes even if
        // the caller never applies operateList.
        values.put("timeStamp", receivedTimestamp);
        context.getContentResolver().update(ContactProvider.CONTENT_URI, values, "email=? and myemail=? ", new String[] {
                esb.email.toLowerCase(),myEmail.toLowerCase()
        });
        
        if (!isNeedInsert(context, esb, myEmail, receivedTimestamp, isFromSet, operateList)) {
            return;
        }
        try {
            // INSERT INTO TABLE
            ContentValues valuesInsert = new ContentValues();
            // esb.name already holds its friendly form, set by isNeedInsert. Any exception while
            // building the insert is swallowed, and nothing is queued.
            valuesInsert.put("name", esb.name);
            valuesInsert.put("email", esb.email.trim().toLowerCase());
            valuesInsert.put("myemail", myEmail.toLowerCase());
            valuesInsert.put("lastTimestamp", receivedTimestamp);
            valuesInsert.put("timeStamp", receivedTimestamp);
            String fristpinyin = LetterUtil.getHeaderName(esb.name);
            if (fristpinyin == null) {
                fristpinyin = esb.email.trim().substring(0, 1);
            }
            int mColor = LetterUtil.getColorByHeaderName(fristpinyin);
            valuesInsert.put("fristpinyin", fristpinyin);
            valuesInsert.put("color", mColor);
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactProvider.CONTENT_URI);
            builder.withValues(valuesInsert);
            operateList.add(builder.build()); 
        } catch (Exception e) {
        }
    }
    
    /**
     * Queues a rename of the address across all accounts, because the selection matches email
     * only, with a recomputed header letter and colour. The fallback letter is the name's first
     * character, so the trimmed name must not be empty.
     */
    private static void updateContactTable(Context context, String name, String email, ArrayList<android.content.ContentProviderOperation> operateList) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        String fristpinyin = LetterUtil.getHeaderName(name);
        if (fristpinyin == null) {
            fristpinyin = name.trim().substring(0, 1);
        }
        int mColor = LetterUtil.getColorByHeaderName(fristpinyin);
        values.put("fristpinyin", fristpinyin);
        values.put("color", mColor);
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(ContactProvider.CONTENT_URI);
        builder.withSelection("email = ? ", new String[] {
              email.toLowerCase()
        });
        builder.withValues(values);
        operateList.add(builder.build());
    }
    
    /**
     * 根据EmailSmallBean插入
     * @param context
     * @param beanList 联系人集合
     * @param myEmail 当前邮件帐户
     * @param isFromSet 为true时同时增加联系人权重
     */
    private static void insertByEmailSmallBean(Context context, ArrayList<EmailSmallBean> beanList, String myEmail, long receivedTimestamp, boolean isFromSet,
            ArrayList<android.content.ContentProviderOperation> operateList) {
        // Each bean's address is unbracketed and lowercased in place, so the caller's beans are
        // modified. Blank addresses are skipped, as are addresses whose '@' is missing or is the
        // first character.
        if(beanList == null || beanList.size() == 0){
            return;
        }

        for (EmailSmallBean esb : beanList) {
            esb.email = getTrueEmailAddress(esb.email).toLowerCase(); 
            if (esb.email == null||esb.email.trim().equals("")) {
                continue;
            }
            if (esb.email != null && esb.email.indexOf("@") > 0) {
                insertByEmailSmllBeanOnly(context, esb, myEmail, receivedTimestamp, isFromSet, operateList);
            }
        }
    }
    
    public static boolean isValid(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        Rfc822Token[] reverseTokens = null;
        reverseTokens = Rfc822Tokenizer.tokenize(target);
        return reverseTokens.length == 1 && EMAIL_ADDRESS_PATTERN.matcher(reverseTokens[0].getAddress()).matches();
    }
    
    /**
     * Queries the account-scoped contact URI, narrowed to one address when sendEmail is non-empty,
     * and returns column 15 of the first row. Returns 0 when there is no cursor or no row.
     */
    public static int getContactUnreadToTop(Context context, long myAccountId, String sendEmail) {
        Uri uri = ContactProvider.uiUri("contact_account", myAccountId);
        if (!TextUtils.isEmpty(sendEmail)) {
            uri = uri.buildUpon().appendQueryParameter("email", sendEmail).build();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null,null, null);
            if (cursor == null) {
                return 0;
            } else if (!cursor.moveToFirst()) {
                return 0;
            } else {
                return cursor.getInt(15);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
    
    /**
     * Deletes every contact row owned by the account, matched on its lowercased address.
     * accountEmail must be non-null, because only RemoteException and
     * OperationApplicationException are caught.
     */
    public static void deleteAccountAndContacts(Context context, String accountEmail) {
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builderDelete = ContentProviderOperation.newDelete(ContactProvider.CONTENT_URI);
            builderDelete.withSelection("myemail=?", new String[] {
                    accountEmail.toLowerCase()
            });
            ops.add(builderDelete.build());
            if (ops.size() > 0) {
                context.getContentResolver().applyBatch(ContactProvider.AUTHORITY, ops);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes one contact from one account. Any exception, including one caused by a null
     * argument, is printed and ignored.
     */
    public static void deleteContact(Context context, String myEmail, String email) {
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builderDelete = ContentProviderOperation.newDelete(ContactProvider.CONTENT_URI);
            builderDelete.withSelection("myemail=? AND email=?", new String[] {
                    myEmail.toLowerCase(), email.toLowerCase()
            });
            ops.add(builderDelete.build());
            if (ops.size() > 0) {
                context.getContentResolver().applyBatch(ContactProvider.AUTHORITY, ops);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断list1新邮箱中是否存在list2中未出现的新邮箱
     * @param list1
     * @param list2
     * @return
     */
    public static boolean containNewEmail(ArrayList<EmailSmallBean> list1, ArrayList<EmailSmallBean> list2) {
        // Addresses are compared exactly, so the test is case-sensitive. An empty list1 is never
        // new, and a list1 longer than list2 counts as new without any comparison. Otherwise each
        // list1 address is searched in list2. For example, list1 {a, b} against list2 {a, c, d}
        // gives true because b is missing.
        if (list1.size() == 0) {
            return false;
        }
        if (list1.size() > list2.size()) {
            return true;
        }
        for (EmailSmallBean esb1 : list1) {
            boolean isExisted = false;
            for (EmailSmallBean esb2 : list2) {
                if (esb2.email.equals(esb1.email)) {
                    isExisted = true;
                    break;
                }
            }
            if (!isExisted) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 生成把发件人邮件移入垃圾箱或移回收件箱的更新操作
     */
    public static ContentProviderOperation filterBlackMessage(Context context, String mailFrom, String myEmail, int oldFlags, int newFlags) {
        // 不需要设置变更
        if (oldFlags == newFlags && (newFlags & ContactContent.ContactValue.BLACK_FROM) == 0) {
            // For example, old and new flags both 0 return null here. But old and new flags that
            // both carry the black-from bit still go on to build a move into the junk box.
            return null;
        }
        // Resolves the account by address and returns null if there is none. isEas comes from
        // comparing the account protocol with the EAS string. A missing junk mailbox is created
        // through newSystemJunkbox.
        com.android.emailcommon.provider.Account account = com.android.emailcommon.provider.Account.restoreAccountWithAddress(context, myEmail);
        if (account == null) {
            return null;
        } else {
            boolean isEas = context.getString(R.string.protocol_eas).equalsIgnoreCase(account.getProtocol(context));
            Mailbox jkbox = Mailbox.restoreMailboxOfType(context, account.mId, Mailbox.TYPE_JUNK);
            if (jkbox == null) {
                jkbox = Mailbox.newSystemJunkbox(context, account.mId, isEas);
            }
            List<String> messages = new ArrayList<String>();
            Cursor c = null;
            try {
                // 标记全部邮件时查询帐号下指定类型以外的邮箱，否则只查询垃圾箱
                String mailBoxSelection = Long.toString(jkbox.mId);
                // The mailbox list is an inline subquery built from the numeric account id. The
                // sender is compared case-insensitively through a bound argument.
                if ((newFlags & ContactContent.ContactValue.BLACK_FROM) != 0) {
                    mailBoxSelection = "select _id from Mailbox where accountKey=" + account.mId + " and type not in(3,4,6,7,8)";
                }
                String messageSelect = "mailboxKey in(" + mailBoxSelection + ')' + " AND " + "lower(fromAddress)=lower(?)";
                c = context.getContentResolver().query(
                        EmailContent.Message.CONTENT_URI,
                        new String[] {
                                "_id"
                        },
                        messageSelect, new String[] {
                                mailFrom
                        }, null, null);
                // No matching messages gives null rather than an update that touches nothing.
                if (c == null || c.getCount() == 0) {
                    return null;
                }
                while (c.moveToNext()) {
                    messages.add(String.valueOf(c.getLong(0)));
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // The filterBlack and isEas flags travel as query parameters on the message URI to the
            // provider that applies this update.
            Uri providerUri = EmailContent.Message.CONTENT_URI.buildUpon()
                    .appendQueryParameter(URI_PARAM_FILTER_BLACK, Boolean.TRUE.toString())
                    .appendQueryParameter(URI_PARAM_IS_EAS, (isEas ? Boolean.TRUE : Boolean.FALSE).toString()).build();
            
            StringBuilder selection = new StringBuilder();
            // Adds one placeholder per message id, then cuts the trailing comma; three ids give
            // "_id in(?,?,?)". The list cannot be empty here, because an empty result already
            // returned null.
            selection.append("_id").append(" in(");
            for (int i = 0; i < messages.size(); i++) {
                selection.append("?,");
            }
            selection.setLength(selection.length() - 1);
            selection.append(')');
            // A set black-from bit moves the messages to the junk box; a clear bit moves them to
            // the account's mailbox of type 0. The operation is only built here, and the caller
            // applies it.
            long targetMailboxId = ((newFlags & ContactContent.ContactValue.BLACK_FROM) != 0) ? jkbox.mId : Mailbox.restoreMailboxOfType(
                    context, account.mId, 0).mId;
            return ContentProviderOperation.newUpdate(providerUri).withSelection(selection.toString(), messages.toArray(new String[messages.size()])).withValue("mailboxKey", targetMailboxId)
                    .build();
        }

    }
     /**
     * 是否广告邮件
     * 
     * @param address
     * @return
     */
    public static boolean isADInConversation(String address) {
        // Delegates entirely to AdvertisementAddressLoader.isAD.
        boolean result = false;
        if (AdvertisementAddressLoader.isAD(address)) {
            result = true;
        }
        return result;
    }
}
