/*
 * Implements an IMAP mail store on top of ImapStore that routes every folder name other than Trash
 * to one shared cached folder, and adds server-side search, extended search, annotation-aware
 * fetching and IDLE monitoring. Folders come from getFolder and are kept in mFolderCache under a
 * lock on that map. getAllFolders and getPersonalNamespaces borrow a pooled connection, run LIST,
 * and hand the connection back in their finally blocks unless authentication failed. SncImapFolder
 * builds IMAP command strings from caller input, runs them on its own connection after checkOpen,
 * and turns SEARCH results into ImapMessage objects that carry only a UID until fetch fills them
 * in. ImapFolderIdle keeps one connection in IDLE and reports untagged EXISTS, EXPUNGE and FETCH
 * responses to a listener until the server's tagged reply ends the loop.
 */
package com.android.email.mail.store;

import android.content.Context;
import android.text.TextUtils;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.EmailSearchAdapter;
import com.android.email.Log;
import com.android.email.mail.Store;
import com.android.email.mail.store.imap.ImapConstants;
import com.android.email.mail.store.imap.ImapList;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapString;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class SncImapStore extends ImapStore {
    /*
        mFolderCache caches the SncImapFolder objects of this store,
        keyed by name.
    */
    protected HashMap<String, SncImapFolder> mFolderCache = new HashMap<String, SncImapFolder>();

    private HashMap<String, ImapFolderIdle> mFolderIdleCache = new HashMap<String, ImapFolderIdle>();
    
    /**
     * Protected so that stores are built through newInstance; all connection settings are parsed
     * from the URI by the ImapStore constructor.
     */
    protected SncImapStore(Context context, String uri) throws MessagingException {
        super(context, uri);
    }

    /**
     * Factory entry point; each call logs and builds a new store, so nothing is shared between two
     * calls with the same URI at this level.
     */
    public static Store newInstance(String uri, Context context,
            PersistentDataCallbacks callbacks) throws MessagingException {
        Log.i("Email","SncImapStore::newInstance: ");
        return new SncImapStore(context, uri);
    }
    
    /**
     * Returns the capability response text held by the base ImapStore as is, without parsing;
     * startIdling reads the same field for its log line.
     */
    public String getStoreCapability() throws MessagingException {
        return mCapabilityResponse;
    }

    /**
     * Escapes text for use inside an IMAP quoted string: backslashes and double
     * quotes are escaped, and CR/LF (not allowed in quoted strings) become spaces.
     */
    private static String escapeQuotedString(String s) {
        // String.valueOf turns a null argument into the four letters "null", so a null search text
        // is sent as that word rather than throwing.
        String value = String.valueOf(s);
        StringBuilder sb = new StringBuilder(value.length());
        // Example: the text He said "hi"\ becomes He said \"hi\"\\, and a CR LF pair becomes two
        // spaces, so the result can be placed between double quotes in a SEARCH command without
        // ending the string early.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\r' || c == '\n') {
                sb.append(' ');
            } else {
                if (c == '"' || c == '\\') {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public Folder getFolder(String name) throws MessagingException {
    	// The name is compared without regard to case; getAllFolders and getPersonalNamespaces
    	// also call this method, so their per-name results pass through the same mapping.
    	Log.v("SncImapStore","getFolder:"+name);
    	synchronized(mFolderCache){
	    	// Every name except Trash is rewritten to UnifiedInbox before the lookup, so INBOX,
	    	// Sent or any other name all return the same cached object; only Trash gets an entry
	    	// of its own.
	    	if (!name.equalsIgnoreCase("Trash"))
	    	{
	    		name="UnifiedInbox";
	    	}
	    	SncImapFolder folder = mFolderCache.get(name);
	    	// Lookup and insert happen under one lock, so two threads asking for the same name at
	    	// the same time receive one shared folder object instead of two.
	    	if (folder == null) {

	    			folder = new SncImapFolder(this, name);
	            	mFolderCache.put(name, folder);

	    	}
	    	return folder;
    	}    	    	
    }

    @Override
    public Folder getFolder(String name, boolean isIdleConn) throws MessagingException {
        // Unlike the one-argument getFolder, the name is used unchanged and a fresh ImapFolderIdle
        // is built on every call, so an IDLE folder shares no connection or state with the cached
        // folders.
        synchronized (mFolderIdleCache) {          

            ImapFolderIdle folder = new ImapFolderIdle(this, name);

            return folder;
        }
    }

    @Override
    public void renameFolder(String orgName, String newName) {
        // Only the cache key changes: the same folder object is re-filed under newName, replacing
        // any object already stored there, and no command is sent to the server. A name that is
        // not in the cache is ignored.
        synchronized(mFolderCache){
        	SncImapFolder folder = mFolderCache.get(orgName);
        	if (folder != null)
        	{
        		mFolderCache.put(newName, folder);
        		mFolderCache.remove(orgName);
        	}
        }
    }
    
    @Override
    public void removeFolder(String folderName) {
    	// Only drops the cache entry; the folder itself is not closed here
    	synchronized (mFolderCache) {    		
        	SncImapFolder folder = null;
    		if ((folder=mFolderCache.get(folderName))!=null)
    		{
    			mFolderCache.remove(folderName);
    		}
        }
    }

    @Override
    public Folder[] getAllFolders() throws MessagingException {
        // The connection is borrowed from the base store's pool and must be given back through
        // poolConnection, which the finally block does.
        ImapConnection connection = getConnection();
        try {
            ArrayList<Folder> folders = new ArrayList<Folder>();
            List<ImapResponse> responses;
            // The NOOP replies are thrown away when responses is reassigned below; only the LIST
            // output is scanned.
            responses = connection.executeSimpleCommand("NOOP");

            String imapCommand = "LIST \"\" \"*\"";
            // With a prefix such as INBOX. the command becomes LIST "" "INBOX.*", so only
            // mailboxes under that prefix are listed.
            if (mPathPrefix != null) {
                imapCommand = "LIST \"\" \"" + mPathPrefix + "*\"";
            }

            responses = connection.executeSimpleCommand(imapCommand);

            for (ImapResponse response : responses) {
                // In an untagged LIST reply, index 1 holds the attribute list, index 2 the
                // hierarchy delimiter and index 3 the mailbox name.
                if (response.isDataResponse(0, "LIST")) {
                    ImapString tmpDelimiter = response.getStringOrEmpty(2);
                    if (Email.DEBUG) {
                        Email.logd("SncImapStore", "delimiter = ["
                            + tmpDelimiter.getString() + "]");
                    }
                    ImapString encodedFolder = response.getStringOrEmpty(3);
                    if (!encodedFolder.isEmpty()) {
                        String decodedFolderName = decodeFolderName(
                            encodedFolder.getString(), mPathPrefix);

                        // INBOX is skipped here so that it is added exactly once after the loop.
                        if ("INBOX".equalsIgnoreCase(decodedFolderName)) {
                            continue;
                        }
                        // Because getFolder maps every name but Trash to the one cached
                        // UnifiedInbox folder, the select and delimiter settings below land on
                        // that shared object, and the array can hold it more than once.
                        Folder folder = getFolder(decodedFolderName);
                        // A mailbox carrying the \NOSELECT attribute gets setSelect(true) and
                        // every other one gets false, so the value is rewritten on each LIST pass.
                        if (response.getListOrEmpty(1).contains("\\NOSELECT")) {
                            folder.setSelect(true);
                        } else {
                            folder.setSelect(false);
                        }
                        // When the server sends no delimiter (NIL or empty), '/' is used;
                        // otherwise only the first character of the delimiter string is kept.
                        if (tmpDelimiter != null && !TextUtils.isEmpty(tmpDelimiter.getString())) {
                            folder.setDelimiter(tmpDelimiter.getString().charAt(0));
                        } else {
                            folder.setDelimiter("/".charAt(0));
                        }
                        folders.add(folder);
                    }
                }
            }

            // The inbox is always added, whether or not the LIST response contained it
            Folder inbox = getFolder("INBOX");
            // The inbox is always marked with setSelect(false), whatever attributes the server
            // listed for it.
            inbox.setSelect(false);
            folders.add(inbox);
            return folders.toArray(new Folder[0]);
        } catch (IOException ioe) {
            // The connection is closed so the broken socket is not reused, and the IOException is
            // wrapped in a MessagingException for the caller.
            connection.close();
            throw new MessagingException("Unable to get folder list.", ioe);
        } catch (final AuthenticationFailedException afe) {
            // Setting connection to null keeps the finally block from destroying its responses
            // again and from returning it to the pool after an authentication failure.
            connection.destroyResponses();
            connection = null;
            throw afe;
        } finally {
            // On the normal path the parsed responses are released and the connection goes back to
            // the pool for the next command.
            if (connection != null) {
                connection.destroyResponses();
                poolConnection(connection);
            }
        }
    }
    
    public Folder[] getPersonalNamespaces() throws MessagingException {

        ImapConnection connection = getConnection();
        try {
            ArrayList<Folder> folders = new ArrayList<Folder>();

            List<ImapResponse> responses =
                connection.executeSimpleCommand(String.format(Locale.US, "LIST \"\" \"%s*\"",
                        mPathPrefix == null ? "" : mPathPrefix));

            for (ImapResponse response : responses) {
                if (response.isDataResponse(0, "LIST")) {
                    boolean includeFolder = true;

                    ImapString encodedFolder = response.getStringOrEmpty(3);
                    if (!encodedFolder.isEmpty()) {
                        String decodedFolderName = decodeFolderName(
                            encodedFolder.getString(), mPathPrefix);

                        if ("INBOX".equalsIgnoreCase(decodedFolderName)) {
                            // skip the INBOX as it is added at the end
                        } else {
                            // Unlike getAllFolders, a mailbox with \NOSELECT is left out of the
                            // result entirely rather than flagged.
                            if (response.getListOrEmpty(1).contains("\\NOSELECT")) {
                                includeFolder = false;
                            }
                            if (includeFolder) {
                                folders.add(getFolder(decodedFolderName));
                            }
                        }
                    }
                }
            }
            // INBOX is appended last whether or not the LIST output contained it.
            folders.add(getFolder("INBOX"));

            return folders.toArray(new Folder[0]);
        } catch (IOException ioe) {
            connection.close();
            // decodeIOException turns the IOException into the exception type code carried by the
            // MessagingException, so callers can tell failure kinds apart.
            throw new MessagingException(
                    MessagingException.decodeIOException(ioe),
                    "Unable to get folder list");
        } catch (final AuthenticationFailedException afe) {
            connection.destroyResponses();
            connection = null;
            throw afe;
        } finally {
            if (connection != null) {
                connection.destroyResponses();
                poolConnection(connection);
            }
        }
    }

    @Override
    ImapConnection getConnection() throws MessagingException {
        // Delegates to the base store unchanged; the override keeps the method reachable from the
        // nested folder classes in this file.
        return super.getConnection();
    }

    /**
     * A non-static inner class, so it can reach the enclosing store's capability text and
     * connection pool through SncImapStore.this.
     */
    class ImapFolderIdle extends SncImapFolder {
        public ImapFolderIdle(SncImapStore store, String name) {
            super(store, name);
        }

        // Acting on server untagged responses.
        public void startIdling(final IdleMessageUpdateListener listener) throws MessagingException {
            // The store's capability text must list IDLE; otherwise a MessagingException with type
            // 24 is thrown before any command is sent.
            Log.d("SncImapStore", "startIdling | Cap : " + SncImapStore.this.mCapabilityResponse);
            if (!SncImapStore.this.isCapabilitySupported("IDLE")) {
                Log.e("SncImapStore", "IDLE not supported but required");
                throw new MessagingException(24,
                        "IDLE not supported but required");
            }
            try {
                // An existing connection on this folder is reused; otherwise one is borrowed from
                // the store's pool.
                if (mConnection == null) {
                    mConnection = SncImapStore.this.getConnection();
                }
                if (mConnection.mTransport != null) {
                    // 15 minutes
                    mConnection.mTransport.setSoTimeout(900000);
                }
                // After IDLE the server answers with a continuation request and then streams
                // untagged updates; the loop below blocks in readResponse until the next one
                // arrives or the socket timeout fires.
                mConnection.sendCommand("IDLE", false);
                boolean expungeReceived = false;
                ImapResponse response;
                do {
                	// Responses are read straight from the connection's parser, one at a time, so
                	// each listener callback runs as soon as its line has been parsed.
                	response = mConnection.mParser.readResponse();
                    if (!response.isTagged()) {
                        // Index 1 is checked because an untagged update puts the message number
                        // first, as in * 4 EXPUNGE or * 12 EXISTS.
                        if (response.isDataResponse(1, "EXPUNGE")) {
                        	Log.e("SncImapStore", "Got EXPUNGE");
                            expungeReceived = true;
                        }
                        else if (response.isDataResponse(1, "EXISTS")) {
                        	// An EXISTS that follows an EXPUNGE is reported as a deletion and
                        	// clears the flag; an EXISTS on its own is reported as a new message.
                        	// Example: * 4 EXPUNGE then * 11 EXISTS gives one messageDeleted(0)
                        	// call and no messageReceived call.
                        	if (expungeReceived) {
                        		expungeReceived = false;
                        		Log.e("SncImapStore", "Got EXISTS after EXPUNGE ");
                        		// The expunged message number is not passed on; the listener
                        		// always receives 0 here.
                        		listener.messageDeleted(0);
                        	} else {
                        		Log.e("SncImapStore", "Got EXISTS");
                        		listener.messageReceived();
                        	}
                        }
                        else if (response.isDataResponse(1, "FETCH")) {
                        	Log.e("SncImapStore", "Got FETCH");
                        	// Any untagged FETCH during IDLE is treated as a flag change, and no
                        	// message is identified to the listener.
                        	listener.messageFlagChanged(null);
                        }
                        else if (response.isContinuationRequest()) {
                            Log.e("SncImapStore", "Got continuation request");
                        } else {
                        	Log.e("SncImapStore", "TODO - Unexpected response - " + response.getStatusResponseTextOrEmpty().getString());

                        }
                    } else {
                        // A tagged reply marks the end of the IDLE command; if its status is not
                        // OK the folder's pending responses are discarded before returning.
                        if (!response.isOk()) {
                            //something wrong in idle check
                            destroyResponses();
                        }
                        // Returning here still runs the finally block below, so responses are
                        // released on this path too.
                        return;
                    }
                } while (response.isContinuationRequest() || !response.isTagged());

            } catch (SocketTimeoutException ste) {
                // SocketTimeoutException is caught before IOException because it is a subclass; it
                // fires when no response arrives within the socket timeout set above, and it is
                // rethrown with type 85 only when a connection exists.
                Log.e("SncImapStore", "IO Exception occured - " + ste.getMessage());
                ste.printStackTrace();
                if (mConnection != null) {
                    throw connectionExceptionHandler(mConnection,
                            85, ste);
                }
            } catch (IOException ioe) {
                // Other I/O failures go through ioExceptionHandler, which produces the exception
                // thrown to the caller.
                Log.e("SncImapStore", "IO Exception occured - " + ioe.getMessage());
                ioe.printStackTrace();
                throw ioExceptionHandler(mConnection, ioe);
            } catch (Exception e) {
                // Any other exception is rethrown with type 38 when a connection exists; with no
                // connection the method falls through to the final log line and returns normally.
                Log.e("SncImapStore", "Exception occured - " + e.getMessage());
                e.printStackTrace();
                if (mConnection != null) {
                    throw connectionExceptionHandler(mConnection,
                            38, e);
                }

            } finally {
                // Runs on every exit, including the early return after a tagged reply and each
                // exception path.
                destroyResponses();
            }
            Log.e("SncImapStore", "Got response for IDLE");
        }

        /**
         * Ends IDLE from the client side: the server answers DONE with the tagged reply that
         * startIdling waits for, so this is the call that lets that loop finish.
         */
        public void stopIdling() throws MessagingException {
            try {

                if (mConnection != null) {
                    // DONE is sent as a continuation line, not as a new tagged command, as IDLE
                    // requires; with no connection nothing is sent.
                    mConnection.sendContinuationCommand("DONE", false);
                }
            } catch (IOException ioe) {
                Log.e("SncImapStore", "IO Exception occured - " + ioe.getMessage());
                ioe.printStackTrace();
                throw ioExceptionHandler(mConnection, ioe);
            } catch (Exception e) {
                // Exceptions other than IOException are only logged here and are not passed to the
                // caller.
                Log.e("SncImapStore", "Exception occured - " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Static nested folder type used both for cached folders and as the base of ImapFolderIdle;
     * every command method calls checkOpen before touching mConnection.
     */
    static class SncImapFolder extends ImapFolder{
		public SncImapFolder(SncImapStore store, String name) {
			super(store, name);
			// Starts without a connection, so command methods depend on checkOpen to have an open
			// folder before mConnection is used.
			mConnection = null;
		}

    	@Override
        public void copyMessages(Message[] messages, Folder folder,
                MessageUpdateCallbacks callbacks) throws MessagingException {
            checkOpen();
            try {
                // Example: copying UIDs to folder Trash sends UID COPY <uids> "Trash", with the
                // destination name encoded against the store's path prefix before it is quoted.
                List<ImapResponse> responses = mConnection.executeSimpleCommand(String.format(
                        Locale.US,
                        "UID COPY %s \"%s\"",
                        ImapStore.joinMessageUids(messages),
                        ImapStore.encodeFolderName(folder.getName(), mStore.mPathPrefix)));
                if (callbacks != null) {
                    for (ImapResponse response : responses) {
                        String newUid = null;
                        // A server with UIDPLUS puts [COPYUID uidvalidity source-uids dest-uids]
                        // in its tagged OK, so index 3 of that list is the destination UID set;
                        // for OK [COPYUID 38 3 101] the new UID is 101. Only messages[0] is
                        // reported to the callback.
                        if (response.isTagged()) {
                            ImapList copyList = response.getListOrEmpty(1);
                            if (copyList.size() >= 4 && copyList.is(0, "COPYUID")) {
                                newUid = copyList.getStringOrEmpty(3).getString();
                                if (!TextUtils.isEmpty(newUid)) {
                                    callbacks.onMessageUidChange(messages[0], newUid);
                                }
                            }
                        }
                        if (newUid == null || TextUtils.isEmpty(newUid)) {
                            callbacks.onMessageUidChange(messages[0], newUid);
                        }
                    }
                }
            } catch (IOException ioe) {
                throw ioExceptionHandler(mConnection, ioe);
            } finally {
                // Parsed responses are released whether the copy succeeded or threw.
                destroyResponses();
            }
        }
    	@Override
        public boolean delete(boolean recurse) throws MessagingException {
            // Always reports failure without sending any command, so folders of this store cannot
            // be deleted through it.
            return false;
        }

    	@Override
    	public Message[] getMessages(int start,String searchText,Folder.MessageRetrievalListener listener) throws MessagingException {
            Log.v("Email","getMessages");
            // IMAP message sequence numbers start at 1, so a start below 1 cannot form a valid
            // start:* range.
            if (start < 1) {
                throw new MessagingException(String.format("Invalid message set %d %s",
                 start,searchText));
            }
            checkOpen();
            ArrayList<Message> messages = new ArrayList<Message>();
            try {
            	ArrayList<String> uids = new ArrayList<String>();
            	List<ImapResponse> responses = null;
            	// searchText is appended directly after the range, so it must begin with a space;
            	// for start 5 and text  SUBJECT "hi" the command is UID SEARCH 5:* SUBJECT "hi".
            	// The range counts message sequence numbers, while the reply lists UIDs.
            	responses = mConnection.executeSimpleCommand(String.format(Locale.US,"UID SEARCH %d:*%s",
            	                 start,searchText));
            	for (ImapResponse response : responses) {                                               
                    ImapString test = response.getStringOrEmpty(0);                                   
                    // An untagged reply such as * SEARCH 4 9 12 carries the SEARCH keyword at
                    // index 0 and one UID at each later index; an empty result adds nothing.
                    if (test.getString().equals("SEARCH")) {                                         
                        int count = response.size();                                                  
                        for (int i = 1; i < count; i++) {                                             
                            uids.add(response.getStringOrEmpty(i).getString());                       
                        }                                                                             
                    }                                                                                 
                }
                
                int count = uids.size();
                for (int i = 0; i < count; i++) {
                    // Each message is created with only its UID and this folder; headers, flags
                    // and bodies stay empty until fetch is called for it.
                    ImapMessage message = new ImapMessage(uids.get(i), this);
                    messages.add(message);
                    if (listener != null) {
                        listener.messageRetrieved(message);
                    }
                }
            } catch (IOException ioe) {
                throw ioExceptionHandler(mConnection, ioe);
            }
            return messages.toArray(new Message[0]);    		
    	}
    	
    	@Override
    	public Message[] getMessages(int start,Object searchinfoObj,Folder.MessageRetrievalListener listener) throws MessagingException {
            Log.v("Email"," getMessages ");
            
        	// Only an EmailSearchAdapter is accepted; any other object, including null, is
        	// rejected before the connection is used.
        	if (!(searchinfoObj instanceof EmailSearchAdapter))
        	{
        		throw new MessagingException(String.format("Invalid parameters of getMessages() %d ",start));
        	}
        	EmailSearchAdapter emailsearchinfo = (EmailSearchAdapter)searchinfoObj;
        	
            if (start < 1) {
                throw new MessagingException(String.format("Invalid message set %d %s",start,emailsearchinfo.getSearchText()));
            }
            // The raw text is escaped first because it is placed inside double quotes in the
            // search criteria below.
            String searchText = escapeQuotedString(emailsearchinfo.getSearchText());
            // Search type 1 searches the subject, type 4 the sender, and any other value the
            // subject or the sender. Example: type 4 with text bob and start 5 yields UID SEARCH
            // 5:* FROM "bob".
            if (emailsearchinfo.getSearchType() == 1)
            {
                //Subject Search
            	searchText = " SUBJECT " + "\"" +searchText +"\"";
            }else if (emailsearchinfo.getSearchType() == 4)
            {
                //Sender Search
            	searchText = " FROM " + "\"" +searchText +"\"";
            }else
            {
            	//Default search, sender name and subject name
            	searchText = " OR SUBJECT " + "\"" +searchText +"\"" + " FROM " + "\"" +searchText +"\"";

            }

            // The folder must be open before the command is built into mConnection, so checkOpen
            // comes after the argument checks and before the try block.
            checkOpen();
            ArrayList<Message> messages = new ArrayList<Message>();
            try {
            	ArrayList<String> uids = new ArrayList<String>();
            	List<ImapResponse> responses = null;
            	responses = mConnection.executeSimpleCommand(String.format(Locale.US,"UID SEARCH %d:*%s",
            	                 start,searchText));
            	for (ImapResponse response : responses) {                                               
                    ImapString test = response.getStringOrEmpty(0);                                   
                    if (test.getString().equals("SEARCH")) {                                         
                        int count = response.size();                                                  
                        for (int i = 1; i < count; i++) {                                             
                            uids.add(response.getStringOrEmpty(i).getString());                       
                        }                                                                             
                    }                                                                                 
                }
             
                int count = uids.size();
                for (int i = 0; i < count; i++) {
                    ImapMessage message = new ImapMessage(uids.get(i), this);
                    messages.add(message);
                    if (listener != null) {
                        listener.messageRetrieved(message);
                    }
                }
            } catch (IOException ioe) {
                throw ioExceptionHandler(mConnection, ioe);
            }
            return messages.toArray(new Message[0]);    		
    	}

    	@Override
        public Message[] getMessages(Object searchinfoObj,String sinceDate,
                String folderName, String addressName,                                                     
                Folder.MessageRetrievalListener listener)                                                                                         
                throws MessagingException {      
            Log.v("Email"," getMessages ");
            // The same type check as the paged overload, but no start position is needed because
            // this search is bounded by date and folder instead.
            if (!(searchinfoObj instanceof EmailSearchAdapter))
            {
            	throw new MessagingException("Invalid parameters of getMessages() ");
            }
            EmailSearchAdapter  emailsearchinfo = (EmailSearchAdapter)searchinfoObj;
            String searchText = escapeQuotedString(emailsearchinfo.getSearchText());
            
            // The type-to-criteria mapping matches the paged overload, and each result begins with
            // a space as the string overload below requires.
            if (emailsearchinfo.getSearchType() == 1)
            {
                //Subject Search
            	searchText = " SUBJECT " + "\"" +searchText +"\"";
            }else if (emailsearchinfo.getSearchType() == 4)
            {
                //Sender Search
            	searchText = " FROM " + "\"" +searchText +"\"";
            }else
            {
            	//Default search, sender name and subject name
            	searchText = " OR SUBJECT " + "\"" +searchText +"\"" + " FROM " + "\"" +searchText +"\"" ;
            }

            // Hands the prebuilt criteria to the string overload, which adds the folder, address
            // and date conditions.
            return getMessages(searchText,sinceDate,folderName,addressName, listener);
        }

        @Override
    	  public Message[] getMessages(String searchText,String sinceDate,                                        
                String folderName, String addressName,                                                     
    	                Folder.MessageRetrievalListener listener)                                                                                         
    	                throws MessagingException {      
        	// Null values are reported as missing criteria, and empty strings as invalid ones,
        	// before any command is built.
        	if ( sinceDate == null || folderName == null ||addressName == null) {                                    
                      throw new MessagingException(String.format("Missing search criteria")); 
                  }
                  if ( sinceDate.length()==0 || folderName.length()==0 ||addressName.length()==0) {                                    
                      throw new MessagingException(String.format("Invalid search criteria"));        
            }

            Log.v("SncImapStore","getMessagesSentSince from "+folderName + " where " +addressName + " sentSince "+sinceDate);
            // Every search matches the source-user header against the escaped address, so only
            // messages tagged for that address are returned.
            String searchCriteria = "header X-VZW-SOURCE-USER \""+ escapeQuotedString(addressName) + "\"";

        	// The folder name is lowercased and checked for "sent" before "draft", so a folder
        	// called Sent Drafts takes the sent branch. Sent and draft folders are matched by the
        	// vSent and vDraft keywords, each excluding the other.
        	if (folderName.toLowerCase().contains("sent"))
        	{
        		searchCriteria = searchCriteria + " (keyword vSent) not (keyword vDraft)";
        	}
        	else if (folderName.toLowerCase().contains("draft"))
        	{
        		searchCriteria = searchCriteria + " (keyword vDraft) not (keyword vSent)";
        	}
        	else
        	{
        		// Any other folder is matched by the source-folder header holding the escaped
        		// folder name, and messages with either keyword are excluded.
        		searchCriteria = searchCriteria + " header X-VZW-SOURCE-MESSAGE-FOLDER \"" + escapeQuotedString(folderName) + "\"" + " not (keyword vSent) not (keyword vDraft)";
        	}

        	// The date bounds the search with SENTBEFORE, so only messages sent before that date
        	// match, and deleted messages are left out.
        	searchCriteria = searchCriteria + " sentbefore " +sinceDate+" NOT DELETED";

            // The command format has no space after SEARCH, so searchText must start with one.
            // Example: text  FROM "bob", address a@b, folder Inbox and date 1-Jan-2020 give UID
            // SEARCH FROM "bob" header ... "a@b" header ... "Inbox" not (keyword vSent) not
            // (keyword vDraft) sentbefore 1-Jan-2020 NOT DELETED.
            String combinedString = searchText + " " + searchCriteria;
        
    	    Log.v("SncImapStore","searchQuery "+combinedString);
        
        	checkOpen();
            ArrayList<Message> messages = new ArrayList<Message>();
            try {
            	ArrayList<String> uids = new ArrayList<String>();
            	List<ImapResponse> responses = null;
            	responses = mConnection.executeSimpleCommand(String.format(Locale.US,"UID SEARCH%s",combinedString));
            	for (ImapResponse response : responses) {                                               
                    ImapString test = response.getStringOrEmpty(0);                                   
                    if (test.getString().equals("SEARCH")) {                                         
                        int count = response.size();                                                  
                        for (int i = 1; i < count; i++) {                                             
                            uids.add(response.getStringOrEmpty(i).getString());                       
                        }                                                                             
                    }                                                                                 
                }
                
                int count = uids.size();
                for (int i = 0; i < count; i++) {
                    ImapMessage message = new ImapMessage(uids.get(i), this);
                    messages.add(message);
                    if (listener != null) {
                        listener.messageRetrieved(message);
                    }
                }
            } catch (IOException ioe) {
                throw ioExceptionHandler(mConnection, ioe);
            }
            return messages.toArray(new Message[0]);    		
    	}
    	
    	/**
    	 * Returns a two-element array holding the ALL UID set at index 0 and the COUNT value at
    	 * index 1, each "0" unless the server's ESEARCH reply sets it. When the command fails with
    	 * ImapException, Utility.EMPTY_STRINGS is returned instead, so callers must check the
    	 * length before indexing.
    	 */
    	String[] eSearchForUids(String searchKeys, boolean sendIdSort) throws MessagingException {
    	        checkOpen();
    	        String[] eSearchResp = new String[]{new String("0"),new String("0")};
    	        try {
    	            List<ImapResponse> responses = null;
    	            try {
    	                // With sendIdSort the server sorts the matches newest first by date, using
    	                // UTF-8 as the charset for the search keys; otherwise a plain extended
    	                // SEARCH is sent with the same RETURN options.
    	                if(sendIdSort)
    	                    responses = mConnection
    	                            .executeSimpleCommand("UID SORT return (ALL COUNT)" + " (REVERSE DATE) " + "UTF-8 " + searchKeys);
    	                else
    	                    responses = mConnection
    	                            .executeSimpleCommand("UID SEARCH return (ALL COUNT) " + searchKeys);
    	            } catch (ImapException e) {
    	                return Utility.EMPTY_STRINGS;
    	            } catch (IOException ioe) {
    	                throw ioExceptionHandler(mConnection, ioe);
    	            }
    	            for(ImapResponse response : responses) {
    	                if (response.isDataResponse(0, "ESEARCH")) {
    	                    int mResponseSize = response.size();
    	                    // An ESEARCH reply to a UID command starts with the ESEARCH keyword,
    	                    // the tag list and the UID marker, so the result items begin at index
    	                    // 3.
    	                    for(int i = 3; i < mResponseSize; i++) {
    	                        ImapString result = response.getStringOrEmpty(i);
    	                        // Each keyword's value sits at the next index. Example: * ESEARCH
    	                        // (TAG "A1") UID ALL 1:3,7 COUNT 4 yields {"1:3,7", "4"}.
    	                        if(result.isString() && result.getString().equals("ALL"))
    	                            eSearchResp[0] = response.getStringOrEmpty(i+1).getString();
    	                        else if(result.isString() && result.getString().equals("COUNT"))
    	                            eSearchResp[1] = response.getStringOrEmpty(i+1).getString();
    	                    }
    	                }
    	            }
    	            Log.i("SncImapStore", "Esearch response " + eSearchResp.length + " " +
    	                    Arrays.toString(eSearchResp));
    	        } finally {
    	            // Parsed responses are released on every path, including the early return for
    	            // ImapException.
    	            destroyResponses();
    	        }
    	        return eSearchResp;
    	}

        @Override
        public Message[] getMessages(Folder.MessageRetrievalListener listener) throws MessagingException {
            // A null UID array makes the overload below search for all messages.
            return getMessages(null, listener);
        }

        @Override
        public Message[] getMessages(String[] uids, Folder.MessageRetrievalListener listener)
                throws MessagingException {
            if (uids == null) {
                // With no UIDs given, every message not marked deleted is listed by a server
                // search before messages are built.
                uids = searchForUids("1:* NOT DELETED");
            }
            return getMessagesInternal(uids, listener);
        }

        @Override
        public void fetch(Message[] messages, FetchProfile fp,
                MessageRetrievalListener listener) throws MessagingException {
            // Runtime failures while parsing are logged together with the connection's recent
            // command traffic, then rethrown unchanged.
            try {
                fetchInternal(messages, fp, listener);
            } catch (RuntimeException e) {
                Log.w("Email", "Exception detected: " + e.getMessage());
                if (mConnection != null) {
                    mConnection.logLastDiscourse();
                }
                throw e;
            }
        }

         @Override
         public void fetchWithRetrieveSize(Message[] messages,
         FetchProfile fp, MessageRetrievalListener listener,
                 long retrieveSize)
         throws MessagingException {
        	 // Only logs; no command is sent and the messages are left as they were.
        	 Email.loge("Email","fetchWithRetrieveSize function in SncImapStore : Do nothing.");
         }

        public void fetchInternal (Message[] messages, FetchProfile fp,
            MessageRetrievalListener listener) throws MessagingException {
            // An empty array returns before checkOpen, so no connection is opened for it.
            if (messages.length == 0) return;
            checkOpen();
            // Replies are matched back to messages by UID; if two messages share a UID, the later
            // one in the array wins.
            HashMap<String, Message> messageMap = new HashMap<String, Message>();
            for (Message m : messages) {
                messageMap.put(m.getUid(), m);
            }

            /*
             * Compile a list of header parts needed, then request those
             * headers for each message specified.
             */
            LinkedHashSet<String> fetchFields = new LinkedHashSet<String>();

            //always add UID to FETCH
            fetchFields.add("UID");

            if (fp.contains(FetchProfile.Item.FLAGS)) {
                fetchFields.add("FLAGS");
            }

            if (fp.contains(FetchProfile.Item.ANNOTATION)) {
                    // Requests the private values of the annotation entries under the tag path;
                    // the reply is parsed in the response loop below.
                    fetchFields.add("ANNOTATION (/vendor/vzw/tag/* value.priv)");
            }
            
            if (fp.contains(FetchProfile.Item.ENVELOPE)) {
                fetchFields.add("INTERNALDATE");
                fetchFields.add("RFC822.SIZE");
                // Only the listed header fields are fetched, and PEEK leaves the \Seen flag
                // unchanged.
                fetchFields.add("BODY.PEEK[HEADER.FIELDS (date subject from content-type to cc message-id x-priority importance X-VZW-SOURCE-USER X-VZW-SOURCE-MESSAGE-FOLDER)]");
            }

            if (fp.contains(FetchProfile.Item.STRUCTURE)) {
                fetchFields.add("BODYSTRUCTURE");
            }

            // When the profile names a part, its stored part id selects a single body section
            // instead of the whole message.
            Part fetchPart = fp.getFirstPart();
            if (fetchPart != null) {
                String[] partIds = fetchPart.getHeader("X-Android-Attachment-StoreData");
                StringBuffer sbuf = new StringBuffer();
                if (partIds != null) {
                    sbuf.append("BODY.PEEK").
                        append('[').append(partIds[0]).append(']');
                }
                // A known size limits the fetch to a partial range. Example: part id 1.2 with size
                // 2048 gives BODY.PEEK[1.2]<0.2048>; a size of 0 appends the sane-fetch suffix
                // instead.
                if (fp.contains(FetchProfile.Item.BODY_SANE)) {
                    if (fetchPart.getSize() == 0) {
                        // Grab just the header from the first part if
                        // we know nothing else about it
                            sbuf.append(ImapConstants.FETCH_FIELD_PART_SANE);
                    } else {
                        sbuf.append(
                               String.format(Locale.US, "<0.%d>",
                              fetchPart.getSize()));
                    }
                }
                fetchFields.add(sbuf.toString());
            } else {     
                // Without a part, BODY_SANE takes precedence over BODY, so at most one whole-body
                // field is added.
                if (fp.contains(FetchProfile.Item.BODY_SANE)) {
                    fetchFields.add(ImapConstants.FETCH_FIELD_BODY_PEEK_SANE);
                }
                else if (fp.contains(FetchProfile.Item.BODY)) {
                    fetchFields.add("BODY.PEEK[]");
                }                
            }

            try {
            	
                    // The field list is joined with spaces inside parentheses, for example UID
                    // FETCH <uids> (UID FLAGS BODYSTRUCTURE).
                    mConnection.sendCommand(String.format(Locale.US, "UID FETCH %s (%s)",ImapStore.joinMessageUids(messages),
                    Utility.combine(fetchFields.toArray(new String[fetchFields.size()]), ' ')),
                    false);

                ImapResponse response;
                do {
                    try {
                        // A feature switch chooses whether the listener is given to readResponse
                        // during reading.
                        if (EmailFeature.IsUseNewDownloadProgress()) {
                            response = mConnection.readResponse(listener);
                        } else {
                            response = mConnection.readResponse();
                        }
                        // A continue inside this do-while jumps to the loop condition, so untagged
                        // replies that are not FETCH are skipped while the tagged completion still
                        // ends the loop.
                        if (!response.isDataResponse(1, "FETCH")) {
                            continue; // Ignore
                        }
                        ImapList fetchList = response.getListOrEmpty(2);
                        String uid = fetchList.getKeyedStringOrEmpty("UID").getString();
                        // Replies without a UID, or for a UID not in the request map, are ignored.
                        if (TextUtils.isEmpty(uid)) continue;

                        ImapMessage message = (ImapMessage) messageMap.get(uid);
                        if (message == null) continue;
                        
                        if(fp.contains(FetchProfile.Item.ANNOTATION)) {
                        	EmailLog.i("SncImapStore", "fetchList for Annotation"+fetchList.getStringOrEmpty(8).toString());
                        	EmailLog.i("SncImapStore","fetchList2 for Annotation"+fetchList.getListOrEmpty(9).toString());
                        	// The annotation data is read from a fixed position, index 9 of the
                        	// FETCH list, and each non-empty entry name is used as a key into it.
                        	ImapList parsedList = fetchList.getListOrEmpty(9);
                        	if (parsedList != null)
                        	{
                        		EmailLog.i("SncImapStore","annotationList list size be "+parsedList.size());
                        		int count = parsedList.size();
                        		for (int i=0;i<count;i++){
                        			String keyVal = parsedList.getStringOrEmpty(i).getString();
                        			if ((keyVal != null)&& (keyVal.length()>0)){
	                        			EmailLog.i("SncImapStore","AnnotationList["+i+"]"+ keyVal+" "+keyVal.length());  
	                        			ImapList nParsedList =fetchList.getListOrEmpty(9).getKeyedListOrEmpty(keyVal);
	                        			if (nParsedList!= null){
		                        			EmailLog.i("SncImapStore","TagValue be "+ nParsedList.toString()+" size "+nParsedList.size());
		                        			int count1 = nParsedList.size();
		                        			for (int ii=0;ii<count1;ii++){
		                        				String tagVal = nParsedList.getStringOrEmpty(ii).getString();
		                        				// Values containing value.priv are skipped because
		                        				// that string is the attribute name, not a value;
		                        				// every other non-empty string becomes a tag.
		                        				if (tagVal.length()>0 && !tagVal.contains("value.priv")){
		                        					EmailLog.i("SncImapStore","AnnotationTag["+ii+"]"+ tagVal+" "+tagVal.length());
		                        					// The tag name is the entry name with the requested
		                        					// annotation path prefix removed.
		                        					String keyValTrim = keyVal.substring("/vendor/vzw/tag/".length());
		                        					EmailLog.i("SncImapStore","Storing Message Tags "+ keyValTrim+" "+tagVal);                           	                                 
                                                    if( tagVal.contains("/") )
                                                    {
                                                        // A value containing a slash is split on slashes and
                                                        // only its second segment is stored. Example: a/b
                                                        // stores b.
                                                        String[] val = tagVal.split("/");
                                                        message.setTag(keyValTrim, val[1]);
                                                    }
                                                    else
                                                    	message.setTag(keyValTrim, tagVal);
		                        				}
		                        			}
	                        			}
                        				
                        			}
                        		}
 
                        	}
                        	HashMap<String, String> tagMap = message.getTagsMap();
                        	EmailLog.i("SncImapStore","Message Tags for uid: "+ message.getUid()+" "+tagMap.size());
                        }
                        // Flags are only ever set to true here, never cleared, so a flag the
                        // server has dropped keeps its earlier value on a reused message object.
                        if (fp.contains(FetchProfile.Item.FLAGS)) {
                            ImapList flags =
                                fetchList.getKeyedListOrEmpty("FLAGS");
                            int count = flags.size();
                            for (int i = 0; i < count; i++) {
                                ImapString flag = flags.getStringOrEmpty(i);                                
                                // Each system flag maps to its Flag constant, and the keywords
                                // vSent and vDraft map to SENT and DRAFT; any other flag is
                                // ignored.
                                if (flag.is("\\DELETED")) {
                                    message.setFlagInternal(Flag.DELETED, true);
                                } else if (flag.is("\\ANSWERED")) {
                                    message.setFlagInternal(Flag.ANSWERED, true);
                                } else if (flag.is("\\SEEN")) {
                                    message.setFlagInternal(Flag.SEEN, true);
                                } else if (flag.is("\\FLAGGED")) {
                                    message.setFlagInternal(Flag.FLAGGED, true);
                                } else if (flag.is("vSent")) {
                                    message.setFlagInternal(Flag.SENT, true);
                                } else if (flag.is("vDraft")) {
                                    message.setFlagInternal(Flag.DRAFT, true);
                                }
                            }
                        }
                        // Parse the ENVELOPE data.
                        if (fp.contains(FetchProfile.Item.ENVELOPE)) {
                            // A missing INTERNALDATE gives a null date and a missing RFC822.SIZE
                            // gives size 0.
                            Date internalDate = fetchList.getKeyedStringOrEmpty(
                                "INTERNALDATE").getDateOrNull();
                            int size = fetchList.getKeyedStringOrEmpty(
                                "RFC822.SIZE").getNumberOrZero();
                            // The key is only the start of the returned item name, which is
                            // BODY[HEADER.FIELDS (...)] as requested above.
                            String header = fetchList.getKeyedStringOrEmpty(
                                "BODY[HEADER", true).getString();
                            message.setInternalDate(internalDate);
                            message.setSize(size);

                            // The header block is parsed as ASCII, which fills in the message's
                            // subject, sender, recipients and date.
                            message.parse(Utility.streamFromAsciiString(header));
                        }
                        if (fp.contains(FetchProfile.Item.STRUCTURE)) {
                            ImapList bs = fetchList.getKeyedListOrEmpty(
                                    "BODYSTRUCTURE");
                            // A body structure that fails to parse leaves the message with a null
                            // body instead of failing the whole fetch.
                            if (!bs.isEmpty()) {
                               try { 
                            	   parseBodyStructure(bs, message, "TEXT");  
                               } catch (MessagingException e ) {
                            	   if(Email.LOGD) {
                            			Log.v("Email", "Error handling message", e);
                            	   }
                            	   message.setBody(null);
                               }
                            }
                        }
                        // The whole body is parsed when BODY was requested, or when BODY_SANE was
                        // requested without a specific part.
                        if (fp.contains(FetchProfile.Item.BODY)
                                || ((fetchPart == null) && fp.contains(FetchProfile.Item.BODY_SANE))) {
                                ImapString body = fetchList.getKeyedStringOrEmpty("BODY[",true);
                                InputStream bodyStream = body.getAsStream();
                                message.parse(bodyStream);
                        }

                        // A part with a known size gets its section decoded with the first
                        // Content-Transfer-Encoding header value, or none if the header is absent.
                        if ((fetchPart != null) 
                            && (fetchPart.getSize() > 0)) {
                            InputStream bodyStream = fetchList
                                    .getKeyedStringOrEmpty("BODY[",true)
                                    .getAsStream();
                            try {
                                String[] encodings = fetchPart.getHeader(
                                    "Content-Transfer-Encoding");
                                fetchPart.setBody(decodeBody(bodyStream,
                                        encodings != null ? encodings[0] : null,
                                        fetchPart.getSize(), listener));
                            } catch (Exception e) {
                                // This would be reached if the body cannot be decoded
                                if (Email.LOGD) {
                                    Log.v("Email", "Error handling fetchPart", e);
                                }
                                // Any decoding failure leaves the part with a null body and the
                                // fetch continues with the next reply.
                                fetchPart.setBody(null);
                            }

                        }
                        // The listener is called once per matched message, after all requested
                        // data has been applied to it.
                        if (listener != null) {
                            listener.messageRetrieved(message);
                        }
                    } finally {
                        // Each reply is released after it is handled, so memory held by large
                        // bodies does not build up across the loop.
                        destroyResponses();
                    }
                } while (!response.isTagged());
            } catch (IOException ioe) {
                // I/O failures go through ioExceptionHandler, which builds the exception thrown to
                // the caller.
                throw ioExceptionHandler(mConnection, ioe);
            }
        }

        @Override
        protected MessagingException connectionExceptionHandler(ImapConnection connection,
                int exception_type, Exception exception) throws MessagingException {
            // The stack trace is logged only in debug builds.
            if (Email.DEBUG) {
                Log.d("Email", "Connection Exception detected: ", exception);
            }
            // Responses are cleared and the connection closed before the exception is built, so
            // the connection is not used again.
            connection.destroyResponses();
            connection.close();
            // When the failed connection is this folder's own, the folder is closed as well.
            if (connection == mConnection) {
                close(false, true);
            }
            // The returned exception carries the given type code and the original message and
            // cause.
            return new MessagingException(exception_type, exception.getMessage(), exception);
        }

    	@Override
        public boolean equals(Object o) {
            // Two SncImapFolder instances are equal when their names match exactly, with case
            // significant; other objects fall back to the base comparison.
            if (o instanceof SncImapFolder) {
                return ((SncImapFolder)o).mName.equals(mName);
            }
            return super.equals(o);
        }

        @Override
        public boolean rename(String name) throws MessagingException {
            // Always reports failure without sending any command, so folders of this store cannot
            // be renamed through this method.
            return false;       
         }
    }
    
}
