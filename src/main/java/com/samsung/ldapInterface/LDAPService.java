/*
 * Runs LDAP directory work for bound clients. Each request arrives as a Message on
 * IncomingHandler, and each reply goes back to that request's replyTo Messenger through
 * sendMessageToClient. Contact-search and DN requests become an LDAPClientInfo entry in
 * ldapClientInfoList plus an LDAPGetDNTask, whose background step connects with connectToServer
 * and then calls fetchDNListFromServer or performSearch. Certificate requests run on
 * AsyncTask.SERIAL_EXECUTOR with their own short-lived connection. Before a new entry is added,
 * removeClientIfPresent cancels and disconnects any entry for the same client, host and username.
 * The attribute data and the last search result live in shared fields that requests write and the
 * search and reply methods read.
 */
package com.samsung.ldapInterface;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.android.email.Log;
import com.novell.ldap.LDAPConnection;
import com.novell.ldap.LDAPException;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

public class LDAPService extends Service implements Serializable {
    /**
     * Registration does not check for duplicates, so a client that registers twice appears twice,
     * and ArrayList.remove on unregister drops only the first copy. Replies are never sent through
     * this list; they use the Messenger stored in each LDAPClientInfo.
     */
    ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
    /**
     * Holds one entry per active request, and every lookup scans it from the end so the newest
     * entry for a Messenger wins. It is read and written both on the handler's thread and inside
     * background tasks.
     */
    ArrayList<LDAPClientInfo> ldapClientInfoList = new ArrayList<LDAPClientInfo>(); // Keeps track of all clients used for LDAP connection.
    int mValue = 0;
    /**
     * Overwritten by every request whose bundle carries "AttributeObj". performSearch and
     * performSearchforcertificates read it when they run, so they use whatever the most recent
     * request stored, not necessarily the request that started them.
     */
    private LDAPAttributeData ldapAttrData;

    private static final long serialVersionUID = 1L;
    /**
     * Written by performSearch and performMoreSearch and serialized into the reply by
     * sendMessageToClient under "serviceListObj", so a reply carries whichever search assigned it
     * last.
     */
    private ArrayList<LDAPResponseData> LDAPSearchServiceObjList;
    private int curTask;

    /**
     * Static and shared by all connections: connectToServer sets it from each request's settings,
     * and accessRawResource checks it.
     */
    public static boolean isSSLEnabled = false;
    /**
     * Opened by accessRawResource and handed to LDAPConn for SSL connections; a non-SSL connect
     * leaves the previous stream in place.
     */
    private InputStream inputStream;
    /**
     * Each search method resets this to SCOPE_SUB before use, so it is never carried over from an
     * earlier request.
     */
    private int scope = LDAPConnection.SCOPE_SUB;
    private int doWhat;
    private String cnStr, curDNStr;

    /**
     * Static, set by performSearchforcertificates to the value of the last attribute in the
     * request's list and passed to the certificate query.
     */
    public static String emailaddressrecept;

    /**
     * Command to the service to register a client, receiving callbacks
     * from the service.  The Message's replyTo field must be a Messenger of
     * the client where callbacks should be sent.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    /**
     * Command to the service to unregister a client
     */
    static final int MSG_UNREGISTER_CLIENT = 1002;

    //LDAP Service Requests
    static final int MSG_LDAP_SEARCH_CONTACT_REQ = 1006;
    static final int MSG_LDAP_DISCONNECT_REQ = 1007;
    static final int MSG_LDAP_GET_DN_REQ = 1008;
    static final int MSG_LDAP_ADD_ENTRY_REQ = 1009;
    static final int MSG_LDAP_ADD_VALUE_REQ = 1010;
    static final int MSG_LDAP_DELETE_ENTRY_REQ = 1013;
    static final int MSG_LDAP_CONTINUE_CONNECT_REQ = 1015;
    static final int MSG_LDAP_SEARCH_MORE_REQ = 1016;
    static final int MSG_LDAP_SEARCH_CERTIFICATE_REQ = 1213;

    //LDAP Service Responses
    static final int MSG_LDAP_CONNECTION_RESP = 1104;
    static final int MSG_LDAP_SEARCH_CONTACT_RESP = 1106;
    static final int MSG_LDAP_DISCONNECT_RESP = 1107;
    static final int MSG_LDAP_GET_DN_RESP = 1108;
    static final int MSG_LDAP_SEARCH_MORE_RESP = 1115;
    static final int MSG_LDAP_SEARCH_CERTIFICATE_RESP = 1214;

    //Tasks run by LDAPGetDNTask
    static final int TASK_GET_DN = 101;
    /**
     * Task codes stored in LDAPClientInfo.currTask and switched on in
     * LDAPGetDNTask.doInBackground. Entries made by getLdapCertificate carry
     * TASK_SEARCH_CERTIFICATE, but that path connects and searches directly instead of going
     * through doInBackground.
     */
    static final int TASK_SEARCH_CONTACT = 102;
    static final int TASK_DISCONNECT = 106;
    static final int TASK_SEARCH_CERTIFICATE = 107;

    //Error Response Codes
    static final int RESP_DN_FETCH_SUCCESS = 1205;
    static final int RESP_DN_FETCH_FAIL = 1206;
    static final int RESP_CONNECTION_SUCCESS = 1207;
    static final int RESP_CONNECTION_FAIL = 1208;
    /**
     * Unlike the other RESP_ codes, this one is sent as the error code (arg2) of a DN reply, with
     * arg1 set to RESP_DN_FETCH_FAIL, when connecting fails with a certificate error.
     */
    static final int RESP_SSL_FAIL = 1209;
    static final int RESP_DISCONNECT_SUCCESS = 1218;

    /**
     * Replaces the newest entry whose Messenger equals the given one. Only the Messenger is
     * compared, not host or user. If no entry matches, the list is left unchanged and nothing is
     * added. Example: for [A1, B, A2] and a new A entry, index 2 (A2) is replaced and A1 is kept.
     */
    public void updateLDAPClientInfoList(LDAPClientInfo lcInfo) {
        LDAPClientInfo tempClientInfo;
        int size = ldapClientInfoList.size();

        // update only the connection for this messenger.
        for (int i = size-1; i >= 0; i--) {
            tempClientInfo = ldapClientInfoList.get(i);
            if (tempClientInfo.getClientMessangerId().equals(lcInfo.getClientMessangerId())) {
                // update only the connection and task
                ldapClientInfoList.set(i, lcInfo);
                break;
            }
        }
    }

    /**
     * Builds the connection for one request. For SSL settings it first opens the raw resource
     * named by GetCertificatePath and gives its stream to LDAPConn, then calls ldap_connect, whose
     * exceptions pass straight to the caller. The caller must store the returned LDAPConn in the
     * client info itself.
     */
    public LDAPConn connectToServer(LDAPClientInfo ldapClientInfo) throws NoSuchAlgorithmException, KeyStoreException,
                                   KeyManagementException, UnsupportedEncodingException, LDAPException, LDAPServiceException,
                                   IllegalArgumentException {
        LDAPSettings lcs = ldapClientInfo.getLDAPSettings();
        System.out.println(lcs.getLdapHost() + " " + lcs.getDN() + " "
                           + lcs.getLdapPort() + " " + lcs.getLdapUsername());

        // Check if SSL is Enabled
        isSSLEnabled = lcs.isSSL();
        LDAPConn lCon = new LDAPConn(ldapClientInfo);
        if (isSSLEnabled) {
            accessRawResource(lcs.GetCertificatePath());
            lCon.setInputStream(inputStream) ;
        }
        // Connect to LDAP Server
        lCon.ldap_connect();
        return lCon;
    }

    /**
     * Flattens every value of every returned entry into one list in server order. Example: entries
     * with values [["a","b"]] and [["c"]] give ["a","b","c"]. Exactly one MSG_LDAP_GET_DN_RESP is
     * sent from finally: success with the full list, or, on LDAPException, failure with the LDAP
     * result code and whatever was collected before the error.
     */
    public void fetchDNListFromServer(LDAPClientInfo lcInfo) {
        ArrayList<String> dnList = new ArrayList<String>();
        ArrayList<LDAPResponseData> lsl = null;
        LDAPResponseData lso;
        ArrayList<String[]> strNew = null;
        int j, k, size2, size3;
        Boolean errRet = false;
        int errCode = 0;
        String errMsg = null;
        try {
            System.out.println("Connection is Successful");
            // Depends on doInBackground having stored the connection in lcInfo before calling this
            // method.
            lsl = lcInfo.getLdapConnection().ldap_getDNList();
            dnList.clear();
            for (int i = 0, size = lsl.size(); i < size; i++) {
                lso = lsl.get(i);
                System.out.println("DN**********************************");
                strNew = lso.getLdapAttributeValue();
                for (j = 0, size2 = strNew.size(); j < size2; j++) {
                    int sizeStrNew = strNew.get(j).length;
                    System.out.println("strNew.get(j).length = " + strNew.get(j).length);
                    for (k = 0, size3 = sizeStrNew; k < size3; k++) {
                        dnList.add(strNew.get(j)[k]);
                    }
                }
                System.out.println("**********************************DN");
            }
        } catch (LDAPException e) {
            errRet = true;
            errCode = e.getResultCode();
            e.printStackTrace();
        } finally {
            // errMsg is never assigned in this method, so both replies carry a null
            // "ErrorMessage".
            if (!errRet) {
                sendMessageToClient(lcInfo, MSG_LDAP_GET_DN_RESP, RESP_DN_FETCH_SUCCESS, 0, dnList, errMsg);
            } else {
                sendMessageToClient(lcInfo, MSG_LDAP_GET_DN_RESP,
                                    RESP_DN_FETCH_FAIL, errCode, dnList, errMsg);
            }
        }
    }

    /**
     * Its binder is what onBind returns, so every bound client talks to the same handler and the
     * same service state. The Handler is built while the service itself is constructed, so it uses
     * that thread's Looper.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    /**
     * Static, and it reaches the service only through a WeakReference, so a pending message does
     * not keep the service alive. Messages arriving after the service has been collected are
     * dropped by the null check below.
     */
    static class IncomingHandler extends Handler {
        WeakReference<LDAPService> viewHelper;

        public IncomingHandler(LDAPService view) {
            viewHelper = new WeakReference<LDAPService>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            LDAPSettings lcs = null;
            LDAPConn tempConn = null;
            LDAPClientInfo tempClientInfo = null;
            LDAPClientInfo ldapClientInfo = null;
            boolean bCurrentTaskCancelled = false;
            LDAPService instance = null;
            String dnToFind = null;
            if (viewHelper != null) {
                instance = viewHelper.get();
            }

            if (instance == null) {
                return;
            }

            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    System.out.println("MSG_REGISTER_CLIENT");
                    // Registration only records the Messenger. Later requests are tied to clients
                    // by their own msg.replyTo, not by this list.
                    instance.mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    System.out.println("MSG_UNREGISTER_CLIENT");
                    instance.mClients.remove(msg.replyTo);
                    // Disconnects every entry for this Messenger, whatever its host. The scan runs
                    // backward so that removing index i does not shift entries still to be
                    // visited. If ldap_disconnect throws, the remove call is skipped and that
                    // entry stays in the list.
                    for (int i = instance.ldapClientInfoList.size()-1; i >= 0; i--) {
                        tempClientInfo = instance.ldapClientInfoList.get(i);
                        if (tempClientInfo.getClientMessangerId().equals(msg.replyTo)) {
                            try {
                                tempConn = tempClientInfo.getLdapConnection();
                                if (null != tempConn) {
                                    tempConn.ldap_disconnect();
                                }
                                instance.ldapClientInfoList.remove(i);
                            } catch (LDAPException e) {
                                bCurrentTaskCancelled = true;
                                int resultCode = e.getResultCode();
                                e.printStackTrace();
                            }
                        }
                    }

                    break;
                // If reading the bundle throws, lcs stays null. No earlier entry is removed, and
                // the new task's connect then fails with a NullPointerException, which
                // doInBackground reports as a failed contact search.
                case MSG_LDAP_SEARCH_CONTACT_REQ:
                    System.out.println("MSG_LDAP_SEARCH_CONTACT_REQ" + ":" + instance.ldapClientInfoList.size());
                    Bundle b = msg.getData();
                    b.setClassLoader(instance.getApplicationContext().getClassLoader()); //To Resolve ClassNotFound Exception
                    try {
                        instance.ldapAttrData = (LDAPAttributeData) b.getSerializable("AttributeObj");
                        lcs = (LDAPSettings) b.getSerializable("ConnectionSettingObj");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This must run before the add below. Otherwise the new entry, which shares
                    // the same Messenger, host and username, would match and be torn down itself.
                    instance.removeClientIfPresent(msg.replyTo, lcs);

                    // tempConn is still null here; the background task connects and stores the
                    // connection. The task object saved in the entry is what performSearch later
                    // compares to tell whether a newer request has replaced this one.
                    LDAPGetDNTask lDAPConnectTask = instance.new LDAPGetDNTask();
                    ldapClientInfo = new LDAPClientInfo(msg.replyTo, tempConn,
                                                        lDAPConnectTask, TASK_SEARCH_CONTACT, lcs, null);
                    // Add the client info to global list.
                    instance.ldapClientInfoList.add(ldapClientInfo);
                    lDAPConnectTask.execute(ldapClientInfo);
                    break;
                case MSG_LDAP_DISCONNECT_REQ:
                    System.out.println("MSG_LDAP_DISCONNECT_REQ");
                    break;
                // Same shape as the contact search but with TASK_GET_DN. No attribute data is
                // read, and the bundle access is not wrapped in a try, so a bad bundle throws out
                // of handleMessage.
                case MSG_LDAP_GET_DN_REQ:
                    System.out.println("MSG_LDAP_GET_DN_REQ");
                    b = msg.getData();
                    b.setClassLoader(instance.getApplicationContext().getClassLoader());

                    lcs = (LDAPSettings) b.getSerializable("ConnectionSettingObj");
                    instance.removeClientIfPresent(msg.replyTo, lcs);
                    lDAPConnectTask = instance.new LDAPGetDNTask();
                    ldapClientInfo = new LDAPClientInfo(msg.replyTo, tempConn, lDAPConnectTask,
                                                        TASK_GET_DN, lcs, null);
                    // Add the client info to global list.
                    instance.ldapClientInfoList.add(ldapClientInfo);
                    lDAPConnectTask.execute(ldapClientInfo);
                    break;
                case MSG_LDAP_ADD_ENTRY_REQ:
                    System.out.println("MSG_LDAP_ADD_ENTRY_REQ");
                    b = msg.getData();
                    b.setClassLoader(instance.getApplicationContext().getClassLoader());
                    instance.ldapAttrData = (LDAPAttributeData) b.getSerializable("AttributeObj");
                    lcs = (LDAPSettings) b.getSerializable("ConnectionSettingObj");
                    break;
                case MSG_LDAP_ADD_VALUE_REQ:
                case 1011:
                case 1012:
                    System.out.println("MSG_LDAP_ADD_VALUE_REQ");
                    b = msg.getData();
                    b.setClassLoader(instance.getApplicationContext().getClassLoader());
                    instance.ldapAttrData = (LDAPAttributeData) b.getSerializable("AttributeObj");
                    lcs = (LDAPSettings) b.getSerializable("ConnectionSettingObj");
                    break;
                case MSG_LDAP_DELETE_ENTRY_REQ:
                    System.out.println("MSG_LDAP_DELETE_ENTRY_REQ");
                    b = msg.getData();
                    b.setClassLoader(instance.getApplicationContext().getClassLoader());
                    dnToFind = b.getString("currentDN");
                    lcs = (LDAPSettings) b.getSerializable("ConnectionSettingObj");
                    break;
                case MSG_LDAP_CONTINUE_CONNECT_REQ:
                    System.out.println("MSG_LDAP_CONTINUE_CONNECT_REQ");
                    break;
                // Continues paging the newest entry for the same client, host and username. The
                // work runs here on the handler's thread through performMoreSearch, not in a
                // background task. With a null lcs nothing matches, and only a log line is
                // written.
                case MSG_LDAP_SEARCH_MORE_REQ:
                    System.out.println("MSG_LDAP_SEARCH_MORE_REQ");
                    tempClientInfo = null;
                    b = msg.getData();
                    b.setClassLoader(instance.getApplicationContext().getClassLoader());
                    lcs = (LDAPSettings) b.getSerializable("ConnectionSettingObj");
                    instance.ldapAttrData = (LDAPAttributeData) b.getSerializable("AttributeObj");
                    for (int i = instance.ldapClientInfoList.size()-1; i >= 0; i--) {
                        tempClientInfo = instance.ldapClientInfoList.get(i);
                        // There may be a search request to a different server coming from this client.
                        if ((null != tempClientInfo) && tempClientInfo.getClientMessangerId().equals(msg.replyTo) && (null != lcs)
                            && tempClientInfo.getLDAPSettings().getLdapHost().equals(lcs.getLdapHost()) &&
                            tempClientInfo.getLDAPSettings().getLdapUsername().equals(lcs.getLdapUsername())) {
                            break;
                        }
                        // Reset on every miss so that, after the loop, the variable is non-null
                        // only when the break above was taken.
                        tempClientInfo = null;
                    }

                    if (tempClientInfo != null) {
                        instance.performMoreSearch(tempClientInfo);
                    } else {
                        System.out.println("MSG_LDAP_SEARCH_MORE_REQ No Client Info found");
                    }
                    break;
                case MSG_LDAP_SEARCH_CERTIFICATE_REQ:
                    // The bundle is passed unread. LdapCertificateRunnable parses it on the
                    // executor thread, and the serial executor runs queued runnables one at a
                    // time.
                    AsyncTask.SERIAL_EXECUTOR.execute(instance.new LdapCertificateRunnable(msg.getData(), msg.replyTo));
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Tears down entries that share this Messenger, host and username. It cancels each entry's
     * task with interruption. If the entry has a connection, it starts a separate TASK_DISCONNECT
     * task on a new client info that shares that connection. It then removes the entry. Entries
     * for the same client on another host or user are kept. A null lcs removes nothing.
     */
    private void removeClientIfPresent(Messenger iClientId, LDAPSettings lcs) {
        int arraySize = 0;
        int i = 0;
        Boolean bcancelretval = false;
        LDAPClientInfo tempClientInfo;
        LDAPGetDNTask lDAPDisconnectTask;
        try {
            arraySize = ldapClientInfoList.size();
            for (i = arraySize-1; i >= 0; i--) {
                tempClientInfo = ldapClientInfoList.get(i);
                if (tempClientInfo == null) {
                    continue;
                }
                if (tempClientInfo.getClientMessangerId().equals(iClientId)) {
                    if (lcs != null && tempClientInfo.getLDAPSettings().getLdapHost().equals(lcs.getLdapHost())
                            && tempClientInfo.getLDAPSettings().getLdapUsername().equals(lcs.getLdapUsername())) {
                        // already an active connection for this client, then cancel the task and close the connection.
                        if (tempClientInfo.getCurrentAsyncTask() != null) {
                            bcancelretval = tempClientInfo.getCurrentAsyncTask().cancel(true);
                        } else {
                            System.out.println("@@@There is no task");
                        }

                        if (tempClientInfo.getLdapConnection() != null) {
                            curTask = TASK_DISCONNECT;
                            lDAPDisconnectTask = new LDAPGetDNTask();
                            LDAPClientInfo ldapClientInfo = new LDAPClientInfo(iClientId,
                                    tempClientInfo.getLdapConnection(),
                                    lDAPDisconnectTask,
                                    TASK_DISCONNECT, lcs, null);
                            lDAPDisconnectTask.execute(ldapClientInfo);
                            // For SSL entries the caller blocks for up to one second while holding
                            // the service's monitor before the entry is removed. The caller may be
                            // the handler's thread or the certificate executor's thread.
                            if (tempClientInfo.getLDAPSettings().isSSL()) {
                                synchronized (this) {
                                    try {
                                        this.wait(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Now remove this entry from ArrayList
                        ldapClientInfoList.remove(i);
                    }
                }
            }
        } catch (NullPointerException npe) {
            Log.d("LDAP", "removeClientIfPresent one param is NULL");
            if (null != ldapClientInfoList) {
                ldapClientInfoList.remove(i);
            }
            npe.printStackTrace();
        }
    }

    /**
     * Builds an OR filter with one equality term per requested attribute. Example: cn="jo*" and
     * mail="a(b" give "(|(cn=jo*)(mail=a\28b))"; an empty list gives "(|)". The search runs under
     * the settings' base DN. The search object is saved on the client info so
     * MSG_LDAP_SEARCH_MORE_REQ can page further. A reply goes out only if this request has not
     * been replaced.
     */
    public void performSearch(LDAPClientInfo lcInfo) {
        int resultCode = 0;
        String errMsg = null;
        Boolean errRet = false;
        Boolean bTaskCanceled = false;
        LDAPSearchInt ldapSearch = null;
        System.out.println("@@@@performSearch@@@");
        try {
            scope = LDAPConnection.SCOPE_SUB;
            ArrayList<String> attrList = ldapAttrData.getLdapAttributeList();
            StringBuffer filterStr = new StringBuffer("(|");
            for (int i = 0, size = attrList.size(); i < size; i++) {
                String attrName = attrList.get(i);
                attrList.get(0);
                filterStr.append("(");
                filterStr.append(attrName);
                filterStr.append("=");
                // A null attribute value is returned unchanged by escapeFilterValue, and
                // StringBuffer.append then writes the four characters "null" into the filter.
                filterStr.append(escapeFilterValue(ldapAttrData.getLdapAttributeValue(attrName)));
                filterStr.append(")");
                System.out.println("attrName = " + filterStr);
            }
            filterStr.append(")");

            // prepare the search arguments.
            LDAPAttributes ldapAttribute = new LDAPAttributes();
            ldapSearch = new LDAPSearchInt(lcInfo.getLDAPSettings().getDN());
            ldapSearch.setFilter(filterStr.toString());
            ldapSearch.setMaxResults(0);
            ldapSearch.setServerTimeLimit(60);
            ldapSearch.setDereference(0);
            ldapSearch.setTypesOnly(false);
            ldapSearch.setBatchSize(20);
            lcInfo.setLdapSearchInt(ldapSearch);
            // Pushes the client info, now holding its LDAPSearchInt, into the shared list, where
            // the search-more handler looks for it.
            updateLDAPClientInfoList(lcInfo);
            LDAPSearchServiceObjList = ldapSearch.ldap_search(lcInfo.getLdapConnection(), scope, ldapAttribute);
            ldapSearch.resetFilter();
        } catch (LDAPException e) {
            errRet = true;
            resultCode = e.getResultCode();
            e.printStackTrace();
        } finally {
            // check if the task is cancelled meanwhile
            for (int i = ldapClientInfoList.size()-1; i >= 0; i--) {
                LDAPClientInfo tempClientInfo = ldapClientInfoList.get(i);
                if (tempClientInfo.getClientMessangerId().equals(lcInfo.getClientMessangerId())) {
                    if (tempClientInfo.getCurrentAsyncTask() != lcInfo.getCurrentAsyncTask()) {
                        System.out.println("@@@Task Canceled matched");
                        bTaskCanceled = true;
                    }
                    break;
                }
            }
            if (!bTaskCanceled) {
                if (!errRet) {
                    System.out.println("Search performed successfully");
                    resultCode = 0;
                    sendMessageToClient(lcInfo, MSG_LDAP_SEARCH_CONTACT_RESP,
                                        RESP_CONNECTION_SUCCESS, resultCode, null, errMsg);
                } else {
                    System.out.println("Search Operation failed with errcode = " + resultCode);
                    sendMessageToClient(lcInfo, MSG_LDAP_SEARCH_CONTACT_RESP,
                                        RESP_CONNECTION_FAIL, resultCode, null, errMsg);
                }
            }
        }
    }

    // Escapes filter delimiters in an assertion value; '*' is kept for substring matching.
    private static String escapeFilterValue(String value) {
        // Null passes through, so callers append it as text. Example: a(b)\c becomes a\28b\29\5cc,
        // each escape being a backslash plus the character's two-digit hex code as LDAP string
        // filters require.
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\5c");
                    break;
                case '(':
                    sb.append("\\28");
                    break;
                case ')':
                    sb.append("\\29");
                    break;
                case '\0':
                    sb.append("\\00");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds the same OR filter as performSearch and sets it on a context-aware LDAPSearchInt. It
     * then calls ldap_queryforcertificates with the last attribute's value as the address. The
     * reply is MSG_LDAP_SEARCH_CERTIFICATE_RESP, sent under the same rule as performSearch: none
     * when the newest entry for this Messenger holds another task.
     */
    private void performSearchforcertificates(LDAPClientInfo lcInfo) {
        int resultCode = 0;
        String errMsg = null;
        Boolean errRet = false;
        Boolean bTaskCanceled = false;

        try {
            scope = LDAPConnection.SCOPE_SUB;
            ArrayList<String> attrList = ldapAttrData.getLdapAttributeList();
            StringBuffer filterStr = new StringBuffer("(|");

            for (int i = 0, size = attrList.size(); i < size; i++) {
                String attrName = attrList.get(i);
                filterStr.append("(");
                filterStr.append(attrName);
                filterStr.append("=");
                filterStr.append(escapeFilterValue(ldapAttrData.getLdapAttributeValue(attrName)));
                filterStr.append(")");
                Log.i("Ldap Certificate", "attrName = " + filterStr);
            }
            filterStr.append(")");

            // prepare the search arguments.
            LDAPAttributes ldapAttribute = new LDAPAttributes();
            LDAPSearchInt ldapSearch = new LDAPSearchInt(getApplicationContext(), lcInfo.getLDAPSettings().getDN());
            ldapSearch.setFilter(filterStr.toString());
            ldapSearch.setMaxResults(0);
            ldapSearch.setServerTimeLimit(60);
            ldapSearch.setDereference(0);
            ldapSearch.setTypesOnly(false);
            ldapSearch.setBatchSize(20);
            lcInfo.setLdapSearchInt(ldapSearch);
            updateLDAPClientInfoList(lcInfo);

            // After this loop the static field holds the value of the last attribute in the list.
            // Example: for [cn, mail] it is the mail value. An empty list leaves the value from an
            // earlier request.
            for (int i = 0, size = attrList.size(); i < size; i++) {
                String attrName = attrList.get(i);
                String recvadd = attrList.get(0);
                emailaddressrecept = ldapAttrData.getLdapAttributeValue(attrName);
            }

            Log.i("Ldap Certificate", "Email Address " + emailaddressrecept);
            ldapSearch.ldap_queryforcertificates(lcInfo.getLdapConnection(), scope, ldapAttribute, emailaddressrecept);
            ldapSearch.resetFilter();
        } catch (LDAPException e) {
            errRet = true;
            resultCode = e.getResultCode();
            e.printStackTrace();
        } finally {
            // check if the task is cancelled meanwhile
            for (int i = ldapClientInfoList.size()-1; i >= 0; i--) {
                LDAPClientInfo tempClientInfo = ldapClientInfoList.get(i);
                if (tempClientInfo.getClientMessangerId().equals(lcInfo.getClientMessangerId())) {
                    if (tempClientInfo.getCurrentAsyncTask() != lcInfo.getCurrentAsyncTask()) {
                        bTaskCanceled = true;
                        Log.i("Ldap Certificate", "@@@Task Canceled");
                    }

                    break;
                }
            }
            if (!bTaskCanceled) {
                if (!errRet) {
                    Log.i("Ldap Certificate", "Ldap Certificate Search performed successfully");
                    sendMessageToClient(lcInfo, MSG_LDAP_SEARCH_CERTIFICATE_RESP,
                                        RESP_CONNECTION_SUCCESS, 0, null, errMsg);
                } else {
                    Log.i("Ldap Certificate", "Ldap Certificate Search failed with errcode = " + resultCode);
                    sendMessageToClient(lcInfo, MSG_LDAP_SEARCH_CERTIFICATE_RESP,
                                        RESP_CONNECTION_FAIL, resultCode, null, errMsg);
                }
            }
        }
    }

    /**
     * Fetches the next page from the LDAPSearchInt stored by performSearch on the same connection.
     * The result list is cleared first, so a failure or a missing search object leaves it null
     * instead of resending the previous page. Unlike the other searches, this method makes no
     * supersession check and always sends a reply.
     */
    public void performMoreSearch(LDAPClientInfo lcInfo) {
        int resultCode = 0;
        String errMsg = null;
        Boolean errRet = false;
        try {
            LDAPSearchServiceObjList = null;
            if (null != lcInfo.getLdapSearchInt()) {
                LDAPSearchServiceObjList = lcInfo.getLdapSearchInt().ldapSearchMore();
                lcInfo.getLdapSearchInt().resetFilter();
            } else {
                System.out.println("No Serach Interface");
            }
        } catch (LDAPException e) {
            errRet = true;
            resultCode = e.getResultCode();
            e.printStackTrace();
        } catch (NullPointerException npe) {
            errRet = true;
            npe.printStackTrace();
        } finally {
            if (!errRet) {
                if (null != LDAPSearchServiceObjList) {
                    System.out.println("Service:Search More Success" + LDAPSearchServiceObjList.size());
                }
                sendMessageToClient(lcInfo, MSG_LDAP_SEARCH_MORE_RESP, RESP_CONNECTION_SUCCESS, 0, null, errMsg);
            } else {
                System.out.println("Search Operation failed with errcode = " + resultCode);
                sendMessageToClient(lcInfo, MSG_LDAP_SEARCH_MORE_RESP, RESP_CONNECTION_FAIL, resultCode, null, errMsg);
            }
        }
    }

    /**
     * Carries the request bundle and reply Messenger from the handler to the serial executor
     * thread, where run does all the work.
     */
    class LdapCertificateRunnable implements Runnable {
        Bundle bundle;
        Messenger replyTo;

        LdapCertificateRunnable(Bundle b, Messenger replyTo) {
            this.bundle = b;
            this.replyTo = replyTo;
        }
        @Override
        public void run() {
            getLdapCertificate(bundle, replyTo);
        }
    }

    /**
     * Runs on the executor thread. It removes any matching older entry, which may block for a
     * second on SSL, then connects directly and runs the certificate search, which sends its own
     * reply. The connection is always closed in finally. The client info is not added to
     * ldapClientInfoList, and its LDAPGetDNTask only serves as the identity compared in
     * performSearchforcertificates.
     */
    private void getLdapCertificate(Bundle b, Messenger replyTo) {
        String errMsg = null;
        Boolean errRet = false;
        LDAPSettings lcs = null;
        LDAPConn tempConn = null;
        int resultCode = 0;
        b.setClassLoader(getApplicationContext().getClassLoader());

        // Writes the shared ldapAttrData from this executor thread, so it can overwrite data
        // stored by a request the handler is processing.
        ldapAttrData = (LDAPAttributeData) b.getSerializable("AttributeObj");
        lcs = (LDAPSettings) b.getSerializable("ConnectionSettingObj");
        removeClientIfPresent(replyTo, lcs);

        curTask = TASK_SEARCH_CERTIFICATE;
        LDAPGetDNTask lDAPConnectTask = new LDAPGetDNTask();

        // keep the task reference in the client info object
        LDAPClientInfo ldapClientInfo = new LDAPClientInfo(replyTo, tempConn,
                lDAPConnectTask, TASK_SEARCH_CERTIFICATE, lcs, null);
        try {
            tempConn = connectToServer(ldapClientInfo);
            ldapClientInfo.setLdapConnection(tempConn);
            performSearchforcertificates(ldapClientInfo);
        } catch (KeyManagementException e) {
            errRet = true;
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            errRet = true;
            e.printStackTrace();
        } catch (KeyStoreException e) {
            errRet = true;
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            errRet = true;
            e.printStackTrace();
        } catch (LDAPException e) {
            errRet = true;
            resultCode = e.getResultCode();
            e.printStackTrace();
        } catch (LDAPServiceException e) {
            errRet = true;
            e.printStackTrace();
            if (null != e.getMessage()) {
                errMsg = e.getMessage();
            }
            resultCode = e.getResultCode();
        } catch (IllegalArgumentException iae) {
            errRet = true;
            iae.printStackTrace();
            if (null != iae.getMessage()) {
                errMsg = iae.getMessage();
            }
        } catch (java.lang.ArrayIndexOutOfBoundsException aoe) {
            errRet = true;
            aoe.printStackTrace();
        } finally {
            if (null != tempConn) {
                try {
                    tempConn.ldap_disconnect();
                } catch (LDAPException e) {
                    e.printStackTrace();
                }
            }
            // Success sends nothing here because performSearchforcertificates has already replied.
            // Failures caught here, mostly from connecting, are reported as RESP_CONNECTION_FAIL
            // with any LDAP or service result code and message.
            if (!errRet) {
            } else {
                sendMessageToClient(ldapClientInfo, MSG_LDAP_SEARCH_CERTIFICATE_RESP,
                                    RESP_CONNECTION_FAIL, resultCode, null, errMsg);
            }
        }
    }

    // Nested class to hold Messenger and Connection
    public static class LDAPClientInfo implements Serializable {
        /**
         * Chooses the branch in LDAPGetDNTask.doInBackground; it is fixed at construction and has
         * no setter.
         */
        private int currTask;
        /**
         * The key for every lookup in ldapClientInfoList, compared with equals against the
         * requesting Message's replyTo.
         */
        Messenger mClientMessangerId;
        private LDAPConn lConn;
        private LDAPSearchInt ldapSearch;
        /**
         * Compared by reference in the search methods' finally blocks: a different task in the
         * newest entry means this request was superseded.
         */
        protected LDAPGetDNTask lDAPAsyncTask;
        private LDAPSettings ldapSettings;
        /**
         * Added to the DN reply under "serverCertificate" only when non-null.
         */
        private String mCertificate;

        // pass the ldap setting parameters with LDAPConn object
        public LDAPClientInfo(Messenger mClientId, LDAPConn lConnection,
                              LDAPGetDNTask asyncTask, int Task, LDAPSettings lcs, LDAPSearchInt ldapSearchInt) {
            mClientMessangerId = mClientId;
            lConn = lConnection;
            ldapSearch = ldapSearchInt;
            lDAPAsyncTask = asyncTask;
            currTask = Task;
            ldapSettings = lcs;
        }

        public Messenger getClientMessangerId() {
            return mClientMessangerId;
        }

        public void setLdapConnection(LDAPConn lConnection) {
            lConn = lConnection;
        }

        public LDAPConn getLdapConnection() {
            return lConn;
        }

        public LDAPSearchInt getLdapSearchInt() {
            return ldapSearch;
        }

        public void setLdapSearchInt(LDAPSearchInt ldapSearchInt) {
            ldapSearch = ldapSearchInt;
        }

        public int getCurrTask() {
            return currTask;
        }

        public LDAPGetDNTask getCurrentAsyncTask() {
            return lDAPAsyncTask;
        }

        public LDAPSettings getLDAPSettings() {
            return ldapSettings;
        }

        public void setServerCertificate(String certificate) {
            mCertificate = certificate;
        }

        public String getServerCertificate() {
            return mCertificate;
        }
    }

    @Override
    public void onCreate() {
    }

    /**
     * Packs the RESP_ code into arg1 and the error or result code into arg2, for example
     * what=MSG_LDAP_SEARCH_CONTACT_RESP, arg1=RESP_CONNECTION_FAIL, arg2=the LDAP result code.
     * Bundles are added only for contact and more-search successes and for every DN reply. A
     * NullPointerException or RemoteException while building or sending is printed and swallowed,
     * so callers never learn that delivery failed.
     */
    private void sendMessageToClient(LDAPClientInfo lcInfo, int respMsg, int intvaluetosend, int errorCode,
                                     ArrayList<String> searchResults, String errMessage) {
        Message msg = null;
        try {
            switch (respMsg) {
                case MSG_LDAP_SEARCH_CONTACT_RESP:
                    System.out.println("Send MSG_LDAP_SEARCH_CONTACT_RESP" + intvaluetosend + errorCode);
                    msg = Message.obtain(null, respMsg, intvaluetosend, errorCode);
                    if (intvaluetosend == RESP_CONNECTION_SUCCESS) {
                        Bundle b = new Bundle();
                        // Serializes the shared result field at send time, together with the
                        // paging count from the client's LDAPSearchInt, which must be non-null
                        // here.
                        b.putSerializable("serviceListObj", LDAPSearchServiceObjList);
                        b.putString("ErrorMessage", errMessage);
                        b.putInt("MoreSearchResultCount", lcInfo.getLdapSearchInt().getMoreSearchResultCount());
                        msg.setData(b);
                    }
                    lcInfo.getClientMessangerId().send(msg);
                    break;
                case MSG_LDAP_GET_DN_RESP:
                    System.out.println("Send MSG_LDAP_GET_DN_RESP");
                    msg = Message.obtain(null, respMsg, intvaluetosend, errorCode);
                    Bundle b = new Bundle();
                    // Always attached, so a DN failure still returns the request's settings and
                    // any partial or null list.
                    b.putStringArrayList("dnList", searchResults);
                    b.putSerializable("ConnectionSettingObj", lcInfo.getLDAPSettings());
                    b.putString("ErrorMessage", errMessage);
                    if (null != lcInfo.getServerCertificate()) {
                        b.putString("serverCertificate", lcInfo.getServerCertificate());
                    }
                    msg.setData(b);
                    lcInfo.getClientMessangerId().send(msg);
                    break;
                case MSG_LDAP_SEARCH_MORE_RESP:
                    System.out.println("Send MSG_LDAP_SEARCH_MORE_RESP" + intvaluetosend + errorCode);
                    msg = Message.obtain(null, respMsg, intvaluetosend, errorCode);
                    if (intvaluetosend == RESP_CONNECTION_SUCCESS) {
                        Bundle b1 = new Bundle();
                        b1.putSerializable("serviceListObj", LDAPSearchServiceObjList);
                        b1.putString("ErrorMessage", errMessage);
                        b1.putInt("MoreSearchResultCount", lcInfo.getLdapSearchInt().getMoreSearchResultCount());
                        msg.setData(b1);
                    }
                    lcInfo.getClientMessangerId().send(msg);
                    break;
                // Disconnect and connection replies carry only what, arg1 and arg2, with no
                // bundle.
                case MSG_LDAP_DISCONNECT_RESP:
                    System.out.println("Send MSG_LDAP_DISCONNECT_RESP" + intvaluetosend + errorCode);
                    msg = Message.obtain(null, respMsg, intvaluetosend, errorCode);
                    lcInfo.getClientMessangerId().send(msg);
                    break;
                case MSG_LDAP_CONNECTION_RESP:
                    System.out.println("Send MSG_LDAP_CONNECTION_RESP");
                    msg = Message.obtain(null, respMsg, intvaluetosend, errorCode);
                    lcInfo.getClientMessangerId().send(msg);
                    break;
                case MSG_LDAP_SEARCH_CERTIFICATE_RESP:
                    Log.i("Ldap Certificate", "Send MSG_LDAP_SEARCH_CERTIFICATE_RESP" + " " + intvaluetosend + errorCode);
                    msg = Message.obtain(null, respMsg, intvaluetosend, errorCode);
                    lcInfo.getClientMessangerId().send(msg);
                default:
                    break;
            }
        } catch (NullPointerException npe) {
            System.out.println("sendMessageToClient NULL Exception");
            npe.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bound client receives the same Messenger, so all share one handler, one client
        // list and the shared search fields.
        return mMessenger.getBinder();
    }

    /**
     * pemDER is a raw resource id. Nothing is opened when the static SSL flag is false.
     */
    private void accessRawResource(int pemDER) {
        if (isSSLEnabled == true) {
            inputStream = getApplicationContext().getResources().openRawResource(pemDER);
        }
    }

    private void cleanUP() {
    }

    /**
     * Inner class so that it can call the service's connect, search and reply methods directly.
     * Only lcInfo[0] is used. Its error fields belong to each task instance, and an AsyncTask
     * instance can be executed only once.
     */
    public class LDAPGetDNTask extends AsyncTask<LDAPClientInfo, byte[], Boolean> {
        String errMsg = null;
        Boolean errRet = false;
        int resultCode = 0;
        int invaluetosend = 0;
        LDAPConn tempConn = null;

        /** Runs on the UI thread before the task is executed */
        @Override
        protected void onPreExecute() {
            Log.i("AsyncTask", "onPreExecute");
        }

        /** Perform a Task in the Background and Handle exceptions etc*/
        @Override
        protected Boolean doInBackground(LDAPClientInfo... lcInfo) {
            Log.i("AsyncTask", "doInBackground: Creating socket");
            switch (lcInfo[0].getCurrTask()) {
                case TASK_GET_DN:
                    try {
                        // A negative port is rejected before connecting; the failure reply then
                        // carries result code 0 and a null message.
                        if (lcInfo[0].getLDAPSettings().getLdapPort() < 0) {
                            errRet = true;
                        } else {
                            tempConn = connectToServer(lcInfo[0]);
                            // This is the same object the handler added to the list, so storing
                            // the connection here lets later unregister or removeClientIfPresent
                            // calls disconnect it.
                            lcInfo[0].setLdapConnection(tempConn);
                            updateLDAPClientInfoList(lcInfo[0]);
                            fetchDNListFromServer(lcInfo[0]);
                        }
                    } catch (KeyManagementException e) {
                        errRet = true;
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        errRet = true;
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        errRet = true;
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        errRet = true;
                        e.printStackTrace();
                    } catch (LDAPException e) {
                        errRet = true;
                        resultCode = e.getResultCode();
                        e.printStackTrace();
                    } catch (LDAPServiceException e) {
                        // Certificate errors are unwrapped to give the client a readable reason.
                        // Example: a CertificateException caused by a CertPathValidatorException
                        // yields that inner message with code RESP_SSL_FAIL. If there is no
                        // certificate cause and no message, the result code stays 0.
                        errRet = true;
                        Throwable cause = e.getCause();
                        if ((null != cause) && (cause instanceof CertificateException)) {
                            Throwable cause_level1 = cause.getCause();
                            if ((null != cause_level1) && (cause_level1 instanceof CertPathValidatorException)) {
                                errMsg = cause_level1.getMessage();
                                resultCode = RESP_SSL_FAIL;
                            } else {
                                errMsg = cause.getMessage();
                                resultCode = RESP_SSL_FAIL;
                            }
                        } else if (null != e.getMessage()) {
                            errMsg = e.getMessage();
                            resultCode = e.getResultCode();
                        }
                    } catch (IllegalArgumentException iae) {
                        errRet = true;
                        iae.printStackTrace();
                        if (null != iae.getMessage()) {
                            errMsg = iae.getMessage();
                        }
                    } catch (NullPointerException npe) {
                        errRet = true;
                        npe.printStackTrace();
                    } finally {
                        // On success fetchDNListFromServer has already sent the DN reply, so
                        // nothing is sent here.
                        if (!errRet) {
                        } else {
                            sendMessageToClient(lcInfo[0], MSG_LDAP_GET_DN_RESP,
                                                RESP_DN_FETCH_FAIL, resultCode, null, errMsg);
                        }
                    }

                    break;
                // Connects and searches in sequence. Success is reported by performSearch; only
                // failures thrown out of it or out of connecting are reported here, as a failed
                // contact search.
                case TASK_SEARCH_CONTACT:
                    try {
                        tempConn = connectToServer(lcInfo[0]);
                        lcInfo[0].setLdapConnection(tempConn);
                        performSearch(lcInfo[0]);
                    } catch (KeyManagementException e) {
                        errRet = true;
                        e.printStackTrace();
                    } catch (NoSuchAlgorithmException e) {
                        errRet = true;
                        e.printStackTrace();
                    } catch (KeyStoreException e) {
                        errRet = true;
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        errRet = true;
                        e.printStackTrace();
                    } catch (LDAPException e) {
                        errRet = true;
                        resultCode = e.getResultCode();
                        e.printStackTrace();
                    } catch (LDAPServiceException e) {
                        errRet = true;
                        e.printStackTrace();
                        if (null != e.getMessage()) {
                            errMsg = e.getMessage();
                        }
                        resultCode = e.getResultCode();
                    } catch (IllegalArgumentException iae) {
                        errRet = true;
                        iae.printStackTrace();
                        if (null != iae.getMessage()) {
                            errMsg = iae.getMessage();
                        }
                    } catch (NullPointerException npe) {
                        errRet = true;
                        npe.printStackTrace();
                    } catch (java.lang.ArrayIndexOutOfBoundsException aoe) {
                        errRet = true;
                        aoe.printStackTrace();
                    } finally {
                        if (!errRet) {
                        } else {
                            sendMessageToClient(lcInfo[0], MSG_LDAP_SEARCH_CONTACT_RESP,
                                                RESP_CONNECTION_FAIL, resultCode, null, errMsg);
                        }
                    }

                    break;
                // Uses the connection copied from the superseded entry by removeClientIfPresent.
                // Success sends MSG_LDAP_DISCONNECT_RESP with RESP_DISCONNECT_SUCCESS, and a
                // failure sends nothing.
                case TASK_DISCONNECT:
                    try {
                        lcInfo[0].getLdapConnection().ldap_disconnect();
                    } catch (LDAPException e) {
                        errRet = true;
                        resultCode = e.getResultCode();
                        e.printStackTrace();
                    } catch (NullPointerException npe) {
                        errRet = true;
                        npe.printStackTrace();
                    } finally {
                        if (!errRet) {
                            //Server disconnect is successful
                            sendMessageToClient(lcInfo[0], MSG_LDAP_DISCONNECT_RESP, RESP_DISCONNECT_SUCCESS, 0, null, errMsg);
                        }
                    }

                    break;
                default:
                    break;
            }

            // Every path returns false, so onPostExecute logs the "Completed." branch.
            return false;
        }

        /** Invoked by the system on the UI thread in response to a call to publishProgress() */
        @Override
        protected void onProgressUpdate(byte[]... values) {
            // Guards against an empty varargs call before reading values[0].
            if (values.length > 0) {
                Log.i("AsyncTask", "onProgressUpdate: " + values[0].length + " bytes received.");
            }
        }

        /** Invoked when the task is cancelled */
        @Override
        protected void onCancelled() {
            Log.i("AsyncTask", "Cancelled.");
        }

        /** Runs on the UI thread after the task has been completed to post the result */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                Log.i("AsyncTask", "onPostExecute: Completed with an Error.");
            } else {
                Log.i("AsyncTask", "onPostExecute: Completed.");
            }

            cleanUP();
        }
    }
}
