/*
 * Synchronizes one account's device contacts with a CardDAV server in two passes. onPerformSync
 * holds a Wi-Fi lock and an account-update listener around performSync, which resolves and caches
 * the root collection URL and pushes locally dirty raw contacts (new, modified, deleted) to the
 * server. Unless the sync is upload-only, it then pulls every sub-collection whose revision
 * differs from the saved one. A remote pull computes an href delta, deletes vanished contacts
 * locally, fetches vCards in groups of at most 50, and inserts them or merges them field by field
 * into the existing raw contact. Two vCard parser instances are shared by every incoming card, so
 * their interpreters are cleared around each parse.
 */
package com.amazon.syncadapter;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.sync.SyncException;
import com.amazon.pim.sync.utils.BatchOperation;
import com.amazon.syncadapter.carddav.CardDavApi;
import com.android.emailcommon.utility.WifiLockUtil;
import com.android.vcard.VCardComposer;
import com.android.vcard.VCardEntry;
import com.android.vcard.VCardEntryCommitter;
import com.android.vcard.VCardEntryConstructor;
import com.android.vcard.VCardEntryCounter;
import com.android.vcard.VCardParser;
import com.android.vcard.VCardParser_V21;
import com.android.vcard.VCardParser_V30;
import com.android.vcard.VCardSourceDetector;
import com.android.vcard.exception.VCardException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * The sync adapter for CardDav based accounts.
 */
public class CardDavSyncAdapter extends AbstractWebDavSyncAdapter {

    /**
     * Log tag used by every message this class writes.
     */
    private static final String TAG = "WebDavSync";

    /**
     * The maximum number of hrefs that can be specified to the server in a UID Query request
     */
    private static final int MAX_CONTACT_DETAIL_IDS = 50;

    /**
     * Built anew by each successful preSync and null before that; every server request in this
     * class goes through it, and getWebDavApi hands the same instance to the base class.
     */
    private CardDavApi mApi;

    // to parse the input VCard for an estimate of the type for processing.
    private VCardParser mVcardParser2_1;
    /**
     * Both parsers are created once per adapter and reused for every card. Interpreters added
     * during one parse stay attached, so getVCardInfo and getVCardParserBasedOnVersion remove them
     * before the parser is reused.
     */
    private VCardParser mVcardParser3_0;


    /**
     * Only creates the two reusable vCard parsers; the API client is not built until preSync,
     * because it needs the account's base URL and auth headers.
     */
    public CardDavSyncAdapter(Context context) {
        super(context);
        mVcardParser2_1 = new VCardParser_V21();
        mVcardParser3_0 = new VCardParser_V30();
    }

    /**
     * Entry point for one sync run. fromServer is true when the upload extra is absent or false,
     * and false only when the extra is present and true. For example, a bundle holding
     * SYNC_EXTRAS_UPLOAD=true pushes local changes but skips the server-to-device pass.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        // server changes are fetched unless this is an upload-only sync
        final boolean fromServer = (extras.containsKey(ContentResolver.SYNC_EXTRAS_UPLOAD)) ? !extras.getBoolean(ContentResolver.SYNC_EXTRAS_UPLOAD) : true;

        Logging.info(TAG, "CardDav - sync starting for " + account.type);

        if (preSync(account, extras)) {
            Logging.info(TAG, "CardDav - sync started for " + account.type);
            // The current time serves as the key under which the lock is acquired, and the same
            // value must be passed to releaseWifiLock in the finally block.
            final long wifiLockReference = System.currentTimeMillis();
            WifiLockUtil.acquireWifiLock(mContext, wifiLockReference);
            try {
                // register for account updates for the duration of the sync
                mAccountManager.addOnAccountsUpdatedListener(this, null, true);
                // Runs inside try so the account listener is removed and the Wi-Fi lock released
                // even if performSync throws.
                performSync(fromServer);
            } finally {
                //Remove this listener
                mAccountManager.removeOnAccountsUpdatedListener(this);

                WifiLockUtil.releaseWifiLock(wifiLockReference);
            }

            Logging.info(TAG, "CardDav - sync completed for " + account.type);
            // Reached only when performSync returns normally; an exception skips postSync and
            // propagates after the finally block.
            postSync();
        } else {
            Logging.warn(TAG, new String[]{"CardDav - terminating sync as preSync failed for " + account.type});
        }
    }

    /**
     * Adds the CardDAV client to the base-class preparation. If the base preSync fails, mApi keeps
     * its earlier value (null on a first run) and false stops onPerformSync before any server
     * call.
     */
    @Override
    protected boolean preSync(Account account, Bundle extras) {
        boolean success = false;
        if(super.preSync(account, extras)) {
            // The client receives the account's CardDAV base URL, its auth headers, a fixed client
            // name and the account's metric counter.
            mApi = new CardDavApi(mContext,
                                    mWebDavAccount.getCardDavBaseUrl(),
                                    mWebDavAccount.getAuthHeaders(),
                                    "KindleFire",
                                    mWebDavAccount.getMetricChildCounter());
            success = true;
        }
        return success;
    }

    /**
     * Drives one run. Without a root collection URL nothing is sent or fetched. Local changes
     * always go out before any remote changes are applied, and the sub-collection list is fetched
     * at most once per run.
     */
    private void performSync(boolean fromServer) {
        String rootCollectionUrl = getRootCollection();

        if (rootCollectionUrl != null) {
            /**
             * 1. Get new/modified/deleted contact list on device and send to server
             * 2. If fromServer,
             *      a check if any changes on server (via collection ctag)
             *      b if yes, get contact id list from server and get delta (of contact id list)
             *      c apply delta (create and get new contacts, update and get modified contacts, delete)
             */
            Map<Long, ContactManager.DirtyContactsInfo> dirtyContacts = null;
            List<BasicNameValuePair> collectionsFromServer = null;
            // Records whether the sub-collection list was already requested for new-contact
            // placement, so the download pass reuses it rather than asking the server again, even
            // when that first request returned null.
            boolean isCollectionRequestIsDone = false;
            String defaultSubCollectionUrl = null;

            dirtyContacts = ContactManager.getDirtyContactsList(mContext.getContentResolver(), mAccount);
            if (areNewContactsCreatedOnDevice(dirtyContacts)) {
                Logging.info(TAG, "CardDav - new contacts are created on device, getting sub-collection list for " + mAccount.type);
                collectionsFromServer = getSubCollectionList(rootCollectionUrl);
                isCollectionRequestIsDone = true;
                if (collectionsFromServer != null && collectionsFromServer.size() > 0) {
                    // New device contacts are uploaded into the first sub-collection the server
                    // lists. The name of each pair is used as a collection URL and its value as
                    // the collection's revision.
                    defaultSubCollectionUrl = collectionsFromServer.get(0).getName();
                    Logging.info(TAG, "CardDav - default sub-collection name chosen for " + mAccount.type);
                }
            }

            Logging.info(TAG, "CardDav - sending local changes for " + mAccount.type);
            // Runs even when no default sub-collection was found; in that case new contacts are
            // left unsent and stay dirty, while modifications and deletions are still pushed.
            sendLocalChanges(dirtyContacts, defaultSubCollectionUrl);
            Logging.info(TAG, "CardDav - local changes sent for " + mAccount.type);

            if (fromServer) {
                if (!isCollectionRequestIsDone) {
                    // Only reached when no new contacts existed locally, since otherwise the list
                    // was already fetched above.
                    collectionsFromServer = getSubCollectionList(rootCollectionUrl);
                }

                if (collectionsFromServer != null && collectionsFromServer.size() > 0) {
                    applyRemoteChanges(collectionsFromServer);
                } else {
                    Logging.warn(TAG, new String[]{"no subcollections found for " + mAccount.type});
                }
            } else {
                Logging.info(TAG, "CardDav - server to client sync not requested for " + mAccount.type);
            }
        } else {
            Logging.info(TAG, "CardDav - no root collection found for account - " + mAccount.type);
        }
    }

    /**
     * A dirty contact with no source ID has never been stored on the server, so finding one is
     * enough and the loop stops. A null map yields false.
     */
    private boolean areNewContactsCreatedOnDevice(Map<Long, ContactManager.DirtyContactsInfo> newlyCreatedContactsMap) {
        boolean isNewContactCreated = false;

        if (newlyCreatedContactsMap != null) {
            for (Map.Entry<Long, ContactManager.DirtyContactsInfo> currentMap: newlyCreatedContactsMap.entrySet()) {
                ContactManager.DirtyContactsInfo dirtyContact = currentMap.getValue();

                if (dirtyContact.getSourceId() == null) {
                    isNewContactCreated = true;
                    break;
                }
            }
        }

        return isNewContactCreated;
    }

    /**
     * Asks the server for the sub-collections under the root. Any SyncException, protocol or I/O
     * failure is handled or logged here and turns into a null return, which callers treat as no
     * sub-collections.
     */
    private List<BasicNameValuePair> getSubCollectionList(String rootCollectionUrl) {
        List<BasicNameValuePair> subCollections = null;

        try {
            subCollections = mApi.getSubCollection(rootCollectionUrl);
        } catch (SyncException e) {
            handleSyncException(e);
        } catch (ClientProtocolException e) {
            Logging.exception(TAG, e, "exception while getting the sub-collection");
        } catch (IOException e) {
            Logging.exception(TAG, e, "exception while getting the sub-collection");
        }

        return subCollections;
    }

    /**
     * Resolves the root collection URL in up to three steps, each cached in the account's user
     * data: the stored root URL is used directly; otherwise the stored or freshly discovered
     * principal URL is asked for one. A null return means discovery failed, and any exception on
     * the way is handled or logged rather than thrown.
     */
    private String getRootCollection() {
        String principalUrl = null;
        String rootCollectionUrl = null;

        try {
            rootCollectionUrl = mAccountManager.getUserData(mAccount, "root_collection_url");

            if (rootCollectionUrl == null) {
                Logging.info(TAG, "CardDav - no root collection found for " + mAccount.type + ", getting one");
                principalUrl = mAccountManager.getUserData(mAccount, "principal_url_contacts");

                if (principalUrl == null) {
                    Logging.info(TAG, "CardDav - no principal url for account " + mAccount.type + ", getting one");
                    String serviceUrlSuffix = "";
                    // The service URL is located only when the account asks for it; otherwise the
                    // suffix passed to getPrincipalUrl keeps its initial value.
                    if (mWebDavAccount.shouldLocateCardDavServiceUrl()) {
                        serviceUrlSuffix = mApi.locateCarddavServiceUrl(mWebDavAccount.getUriSuffixToLocateServiceUrl());
                    }
                    principalUrl = mApi.getPrincipalUrl(serviceUrlSuffix);
                    if (principalUrl != null) {
                        Logging.info(TAG, "CardDav - got principal url for account " + mAccount.type);
                        // Cached so later syncs skip principal discovery.
                        mAccountManager.setUserData(mAccount, "principal_url_contacts", principalUrl);
                    } else {
                        Logging.info(TAG, "CardDav - no principal url found for account " + mAccount.type);
                    }
                }

                if (principalUrl != null) {
                    rootCollectionUrl = mApi.getRootCollection(principalUrl);
                    if (rootCollectionUrl != null) {
                        Logging.info(TAG, "CardDav - got root collection for account " + mAccount.type);
                        // Cached under the key read at the top of this method, so the next sync
                        // returns it without any network call.
                        mAccountManager.setUserData(mAccount, "root_collection_url", rootCollectionUrl);
                    }
                }
            }
        } catch (SyncException e) {
            handleSyncException(e);
        } catch (ClientProtocolException e) {
            Logging.exception(TAG, e, "exception while getting the Principal Url/Root Collection");
        } catch (IOException e) {
            Logging.exception(TAG, e, "exception while getting the Principal Url/Root Collection");
        }

        return rootCollectionUrl;
    }

    /**
     * Pushes each dirty raw contact to the server and counts attempts and successes per kind for
     * the summary log. A null map sends nothing. Failures are not retried here; contacts that fail
     * keep their dirty state for a later run.
     */
    private void sendLocalChanges(Map<Long, ContactManager.DirtyContactsInfo> newlyCreatedContactsMap, String defaultSubCollectionUri) {
        if (newlyCreatedContactsMap != null) {
            Logging.info(TAG, "CardDav - " + newlyCreatedContactsMap.size() + " contacts are marked dirty on the device for " + mAccount.type);

            final BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver(), ContactsContract.AUTHORITY);

            int newContactsCount = 0, modContactsCount = 0, delContactsCount = 0;
            int newlyAddedContacts = 0, modifiedContacts = 0, deletedContacts = 0;

            for (Map.Entry<Long, ContactManager.DirtyContactsInfo> currentMap: newlyCreatedContactsMap.entrySet()) {
                long rawContactId = currentMap.getKey();
                ContactManager.DirtyContactsInfo dirtyContact = currentMap.getValue();
                String sourceId = dirtyContact.getSourceId();
                // No source ID means the contact exists only on the device, so it is created on
                // the server; this needs a default sub-collection to place it in.
                if (sourceId == null) {
                    if (defaultSubCollectionUri != null) {
                        newContactsCount++;
                        boolean isSourceIdCreated = addContactToServer(dirtyContact.getRawContacts_ContactId(), rawContactId, defaultSubCollectionUri);
                        if (isSourceIdCreated) {
                            newlyAddedContacts++;
                        }
                    }
                } else {
                    if (dirtyContact.isDeleted()) {
                        delContactsCount++;
                        // The local row is removed only after the server confirms its deletion,
                        // and the batch runs immediately so each deletion is committed on its own.
                        if (deleteContactOnServer(sourceId)) {
                            ContactManager.deleteContact(mContext.getContentResolver(), mAccount, sourceId, batchOperation);
                            batchOperation.execute();
                            deletedContacts++;
                        }
                    } else {
                        modContactsCount++;
                        // A dirty contact that has a source ID and is not deleted is treated as
                        // modified and its full vCard is pushed again.
                        boolean isModSuccessful = updateContactToServer(dirtyContact.getRawContacts_ContactId(), rawContactId, sourceId);

                        if (isModSuccessful) {
                            modifiedContacts++;
                        }
                    }
                }
            }

            // Reports successes against attempts for each kind, e.g. "3 of 4 new" when one of four
            // uploads got no ETag back.
            Logging.info(TAG, "CardDav - " + newlyAddedContacts + " of " + newContactsCount + " new, " + modifiedContacts + " of " + modContactsCount + " modified and " + deletedContacts + " of " + delContactsCount + " deleted on device were successfully sync'd to server for " + mAccount.type);
        }
    }

    /**
     * Downloads server-side changes one sub-collection at a time. A sub-collection is skipped when
     * its revision matches the saved one, and its new revision is saved only after all its changes
     * were applied, so a partial failure is retried on the next sync.
     */
    private void applyRemoteChanges(List<BasicNameValuePair> subCollectionList) {
        /**
         * 1. get contact id list on device - a request
         * 2. for each sub collection list - n requests
         *    Repeat for all sub-collections
         *      1. create a delta
         *          a. delete entry set, new entries set and modified entry set
         *      2. delete contacts and fetch contacts
         *          a. look up and delete contacts from the delete entry set
         *          b. fetch vcards of the new entries set and modified entries set
         *          c. sync the vcards fetched to create new contacts, and modify existing contacts
         */
        Map<String, String> contactIdListClient = null;

        // Built once and shared by every sub-collection's delta; it may be null when the device
        // holds no contacts for the account.
        contactIdListClient = ContactManager.getContactIdListOnClient(mContext.getContentResolver(), mAccount);

        if (contactIdListClient == null) {
            Logging.info(TAG, "CardDav - no contacts found on device for " + mAccount.type);
        } else {
            Logging.info(TAG, "CardDav - " + contactIdListClient.size() + " contacts found on device for " + mAccount.type);
        }
        Logging.info(TAG, "CardDav - " + subCollectionList.size() + " sub-collections found on server for " + mAccount.type);

        int subCollectionNumber = 0;
        for (BasicNameValuePair currentMap: subCollectionList) {
            subCollectionNumber++;
            String name = currentMap.getName();
            String rev = currentMap.getValue();
            String savedRev = AccountManagerUtils.getSyncRevision(mContext, mAccount, name);

            // Compares the server's current revision with the one stored for this collection name
            // after the last fully successful pull.
            if (!savedRev.equals(rev)) {
                Logging.info(TAG, "CardDav - applying remote changes for sub-collection " + subCollectionNumber + " for " + mAccount.type);
                Map<String, String> contactIdListServer = getContactIdListForSubCollection(name);
                boolean isSubCollectionSuccess = false;

                if (contactIdListServer != null) {
                    isSubCollectionSuccess = applySubCollectionRemoteChanges(name, contactIdListServer, contactIdListClient);
                    if (isSubCollectionSuccess) {
                        // Saving the revision only on full success keeps a partly applied
                        // collection eligible for the next sync.
                        AccountManagerUtils.saveSyncRevision(mContext, mAccount, name, rev);
                    }
                }
                Logging.info(TAG, "CardDav -  remote changes applied" + ((isSubCollectionSuccess) ? " successfully" : " partially ") + " for sub-collection " + subCollectionNumber + " for " + mAccount.type);
            } else {
                Logging.info(TAG, "CardDav - no changes found for sub-collection " + subCollectionNumber + " for " + mAccount.type);
            }

            // Checked after each sub-collection so the remaining ones are skipped once the
            // deleted-account flag is set.
            if (mAccountDeleted.get()) {
                // abort sync
                break;
            }
        }
    }

    /**
     * Returns the server's contact listing for one sub-collection, keyed by href, or null when the
     * request failed for any caught reason.
     */
    private Map<String, String> getContactIdListForSubCollection(String subCollectionUri) {
        Map<String, String> contactIdListServer = null;

        try {
            contactIdListServer = mApi.getContactIdList(subCollectionUri);
        } catch (SyncException e) {
            handleSyncException(e);
        } catch (ClientProtocolException e) {
            Logging.exception(TAG, e, "exception while getting the contact id list");
        } catch (IOException e) {
            Logging.exception(TAG, e, "exception while getting the contact id list");
        }

        return contactIdListServer;
    }

    /**
     * Applies one sub-collection's delta: local deletions first, then fetching and applying new
     * and updated contacts in groups of at most MAX_CONTACT_DETAIL_IDS. Returns false if any fetch
     * returned null or a wrong count, or any single add or update failed. The server map is
     * modified in place.
     */
    private boolean applySubCollectionRemoteChanges(String subCollectionName, Map<String, String> contactIdListServer, Map<String, String> contactIdListClient) {
        boolean success = true;

        // Drops the entry keyed by the collection's own name so it is not compared as a contact.
        contactIdListServer.remove(subCollectionName);
        Logging.info(TAG, "CardDav - " + contactIdListServer.size() + " contacts exists on server for sub-collection for " + mAccount.type);

        // Compares server hrefs with the device's source IDs to produce the delete, new and update
        // sets used below.
        ClientServerDelta clientServerDelta = ClientServerDelta.computeClientServerDelta(contactIdListServer, contactIdListClient);
        Set<String> deleteEntriesSet = (clientServerDelta.getDeleteEntriesSet());
        BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver(), ContactsContract.AUTHORITY);

        for (String sourceId: deleteEntriesSet) {
            deleteContactFromServer(sourceId, batchOperation);

            // The batch is flushed whenever it grows past the limit, so a large delete set never
            // builds one unbounded batch.
            if (batchOperation.size() > MAX_CONTACT_DETAIL_IDS) {
                batchOperation.execute();
            }
        }
        // Commits whatever deletions remain below the threshold before fetching anything.
        batchOperation.execute();

        Set<String> newEntriesSet = clientServerDelta.getNewEntriesSet();
        Set<String> updatedEntriesSet = clientServerDelta.getUpdateEntriesSet();
        List<String> contactIdsToSync = new ArrayList<>();

        // New hrefs come first, then updated ones, so the paged fetch below requests both kinds
        // together and each returned entry is routed by membership in newEntriesSet.
        contactIdsToSync.addAll(newEntriesSet);
        contactIdsToSync.addAll(updatedEntriesSet);
        Logging.info(TAG, "CardDav - client/server delta: " + newEntriesSet.size() + " new, " + updatedEntriesSet.size() + " modified and " + deleteEntriesSet.size() + " deleted on server for " + mAccount.type);

        int totalCount = contactIdsToSync.size();
        // Walks the list in steps of MAX_CONTACT_DETAIL_IDS and stops early once the account is
        // flagged as deleted. For 120 ids: i=0 gives end 50, i=50 gives end 100, and i=100 gives
        // end 100+min(50,20)=120.
        for (int i = 0; i < totalCount && !mAccountDeleted.get(); i += MAX_CONTACT_DETAIL_IDS) {
            int end  = i + Math.min(MAX_CONTACT_DETAIL_IDS, (totalCount - i));
            List<String> subList = contactIdsToSync.subList(i, end);
            if (subList.size() > 0) {
                Logging.info(TAG, "CardDav - Sending request to fetch " + subList.size() + " contacts");
                // One server request per group; a null result marks the whole sub-collection as
                // not fully applied but the loop continues with the next group.
                List<CardDavApi.ContactData> contactDataList = getContactData(subCollectionName, subList);

                if (contactDataList == null) {
                    Logging.info(TAG, "CardDav - Server returned null contact data list");
                    success = false;
                } else {
                    // A count mismatch marks failure, but the entries that did arrive are still
                    // walked below.
                    if (contactDataList.size() != subList.size()) {
                        Logging.info(TAG, "CardDav - Server returned with incorrect number of contacts ( " + contactDataList.size() + ")");
                        success = false;
                    }
                    for (CardDavApi.ContactData contactData: contactDataList) {
                        if (newEntriesSet.contains(contactData.getHref())) {
                            // success is tested before the add, so once it is false the remaining
                            // contacts in this pass are not added or updated, and success stays
                            // false.
                            if (success && addContactFromServer(contactData.getHref(), contactData.getEtag(), contactData.getVCard())) {
                                success = true;
                            } else {
                                success = false;
                            }
                        } else {
                            if (success && updateContactFromServer(contactData.getHref(), contactData.getEtag(), contactData.getVCard(), batchOperation)) {
                                success = true;
                            } else {
                                success = false;
                            }
                            // Updates queue their operations in the shared batch, which is flushed
                            // past the threshold to bound its size.
                            if (batchOperation.size() > MAX_CONTACT_DETAIL_IDS) {
                                batchOperation.execute();
                            }
                        }
                    }
                    // Commits each group's queued updates before the next group is fetched.
                    batchOperation.execute();
                }
            }

        }

        return success;
    }

    /**
     * Fetches the vCards and ETags for the given hrefs within one sub-collection; any caught
     * failure yields null, which the caller counts as failure for this group.
     */
    private List<CardDavApi.ContactData> getContactData(String subCollectionName, List<String> ids) {
        List<CardDavApi.ContactData> contactDataList = null;

        try {
            contactDataList = mApi.getContactData(subCollectionName, ids);
        } catch (SyncException e) {
            handleSyncException(e);
        } catch (ClientProtocolException e) {
            Logging.exception(TAG, e, "exception while getting contact details from the server");
        } catch (IOException e) {
            Logging.exception(TAG, e, "exception while getting contact details from the server");
        }

        return contactDataList;
    }

    /**
     * Serializes the device contact with the given contact ID to a vCard, uploads it under a
     * freshly generated href in the target sub-collection, and on success stores the href and
     * returned ETag on the raw contact and clears its dirty flag. Returns false whenever the
     * composer, the export or the upload fails.
     */
    private boolean addContactToServer(long rawContacts_ContactId, long rawContactId, String subCollectionUri) {
        Uri entityUri = ContactsContract.RawContactsEntity.CONTENT_URI
                .buildUpon()
                .appendQueryParameter("for_export_only", "1")
                .build();
        // The composer is limited to the single contact whose _ID matches rawContacts_ContactId
        // and reads its data rows through the export-only entity URI built above.
        final VCardComposer composer = new VCardComposer(mContext, -1073741823, true);
        if (!composer.init(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts._ID + "=?", new String[]{Long.toString(rawContacts_ContactId)}, null, entityUri)) {
            Logging.info(TAG, "initialization of vCard composer failed while adding contact to server: " + composer.getErrorReason());
            return false;
        }

        // No matching row means the contact vanished after the dirty list was read; the composer
        // must still be terminated before returning.
        if (composer.getCount() == 0) {
            Logging.info(TAG, "adding contact to server failed as no such contact is found in the db");
            composer.terminate();
            return false;
        }

        // The composer is terminated right after the one entry is built, so no cursor stays open
        // during the network request.
        String strContactVCard = composer.createOneEntry();
        composer.terminate();
        if (strContactVCard != null) {
            String uid = UUID.randomUUID().toString();
            // The href is the sub-collection URL followed by a random UUID and ".vcf", e.g.
            // "<collection>/<uuid>.vcf" when the collection URL ends with a slash.
            String sourceId = subCollectionUri + uid + ".vcf";
            String eTag = null;
            try {
                eTag = mApi.addContact(sourceId, strContactVCard);
            } catch (SyncException e) {
                handleSyncException(e);
            } catch (ClientProtocolException e) {
                Logging.exception(TAG, e, "exception while adding a contact to the server");
            } catch (IOException e) {
                Logging.exception(TAG, e, "exception while adding a contact to the server");
            }

            // A non-null ETag is the only success signal; any caught exception leaves it null and
            // the contact keeps its dirty flag for a later run.
            if (eTag != null) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.RawContacts.SYNC1, sourceId);
                values.put(ContactsContract.RawContacts.SYNC2, eTag);
                values.put(ContactsContract.RawContacts.DIRTY, 0);
                Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
                mContext.getContentResolver().update(rawContactUri, values, null, null);
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Re-uploads an already synced contact to its existing href. The first request passes true; on
     * a SyncException it retries once with false, which the log calls updating without the
     * If-Match header. On an ETag it stores the new tag and clears DIRTY and DELETED.
     */
    private boolean updateContactToServer(long rawContacts_ContactId, long rawContactId, String sourceId) {
        Uri entityUri = ContactsContract.RawContactsEntity.CONTENT_URI
                .buildUpon()
                .appendQueryParameter("for_export_only", "1")
                .build();
        final VCardComposer composer = new VCardComposer(mContext, -1073741823, true);
        if (!composer.init(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts._ID + "=?", new String[]{Long.toString(rawContacts_ContactId)}, null, entityUri)) {
            Logging.info(TAG, "initialization of vCard composer failed while updating contact to server: " + composer.getErrorReason());
            return false;
        }

        if (composer.getCount() == 0) {
            Logging.info(TAG, "updating contact to server failed as no such contact is found in the db");
            composer.terminate();
            return false;
        }

        String strContactVCard = composer.createOneEntry();
        composer.terminate();
        if (strContactVCard != null) {
            String eTag = null;
            try {
                // Only a SyncException triggers the retry; protocol and I/O failures fall through
                // to the catches below and return false.
                eTag = mApi.updateContact(sourceId, strContactVCard, true);
            } catch (SyncException e) {
                try {
                    Logging.exception(TAG, e, "update contact with If-Match header failed with a sync exception " + e.getStatusLine());
                    Logging.info(TAG, "attempting to update a contact again without the If-Match header");
                    eTag = mApi.updateContact(sourceId, strContactVCard, false);
                } catch (ClientProtocolException ce) {
                    Logging.exception(TAG, ce, "exception while updating a contact to the server");
                } catch (SyncException se) {
                    handleSyncException(se);
                } catch (IOException ce) {
                    Logging.exception(TAG, ce, "exception while updating a contact to the server");
                }
            } catch (ClientProtocolException e) {
                Logging.exception(TAG, e, "exception while updating a contact to the server");
            } catch (IOException e) {
                Logging.exception(TAG, e, "exception while updating a contact to the server");
            }

            // DELETED is also reset so the row is no longer marked deleted after a successful
            // push.
            if (eTag != null) {
                ContentValues values = new ContentValues();
                values.put(ContactsContract.RawContacts.SYNC2, eTag);
                values.put(ContactsContract.RawContacts.DIRTY, 0);
                values.put(ContactsContract.RawContacts.DELETED, 0);
                Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
                mContext.getContentResolver().update(rawContactUri, values, null, null);
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the server's deletion result; any caught failure yields false, leaving the local row
     * in place for the next sync.
     */
    private boolean deleteContactOnServer(String sourceId) {
        boolean deleted = false;
        try {
            deleted = mApi.deleteContact(sourceId);
        } catch (SyncException e) {
            handleSyncException(e);
        } catch (ClientProtocolException e) {
            Logging.exception(TAG, e, "exception while deleting a contact from the the server");
        } catch (IOException e) {
            Logging.exception(TAG, e, "exception while deleting a contact from the the server");
        }

        return deleted;
    }

    /**
     * Inserts a server vCard as a new local contact: detects its version, parses it with the
     * matching shared parser, lets the committer insert the rows, then stores the href and ETag on
     * the first created URI and clears its dirty flag. Returns false for empty input, an
     * undetectable version, or a parse or I/O failure.
     */
    private boolean addContactFromServer(String sourceId, String eTag, String strContactVCard) {
        if(strContactVCard == null || TextUtils.isEmpty(strContactVCard)) {
            return false;
        }

        // find out the version to initialize the parser to
        VCardInfo vInfo = getVCardInfo(strContactVCard);
        // Null means neither the 2.1 nor the 3.0 parser accepted the card.
        if (vInfo == null) {
            return false;
        }

        // get the vcard parser after switching to the right vcard parser
        final VCardParser vc= getVCardParserBasedOnVersion(vInfo.mVersion);
        // Null only for an UNKNOWN version; the returned parser has had its interpreters removed.
        if (vc == null) {
            return false;
        }

        // The card text is read back as UTF-8 bytes through a stream that the finally block
        // closes.
        InputStream is = null;
        Uri contactUri;
        try {
            is = new ByteArrayInputStream(strContactVCard.getBytes("UTF-8"));
            VCardEntryConstructor constructor = new VCardEntryConstructor(vInfo.mEstimatedType,
                    mAccount);
            VCardEntryCommitter committer = new VCardEntryCommitter(mContext.getContentResolver());
            constructor.addEntryHandler(committer);
            // Parsing feeds entries through the constructor to the committer, which inserts them
            // into the contacts provider and records the created URIs.
            vc.addInterpreter(constructor);
            vc.parse(is);
            // Only the first created URI receives the href and ETag, so a card holding several
            // entries links just one of them to the server.
            contactUri = committer.getCreatedUris().get(0);
            if (contactUri != null) {
                // save the source id
                ContentValues values = new ContentValues();
                values.put(ContactsContract.RawContacts.SYNC1, sourceId);
                values.put(ContactsContract.RawContacts.SYNC2, eTag);

                values.put(ContactsContract.RawContacts.DIRTY, 0);
                mContext.getContentResolver().update(contactUri, values, null, null);
            }
            // Returns true once parsing finished, even if no URI was available to tag.
            return true;
        } catch (IOException e) {
            Logging.exception(TAG, e, "IOException while adding a contact from server");
        } catch (VCardException e) {
            Logging.exception(TAG, e, "VCardException while adding a contact from server");
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logging.exception(TAG, e, "IOException while adding a contact from server");
                    // A failing close overrides the pending result, including the true returned
                    // from the try block.
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Merges a server vCard into the existing local raw contact found by its href. Every field
     * update is queued into the caller's batch, while the raw vCard and new ETag are written to
     * the raw contact immediately. Returns false if the contact is not found locally, the version
     * cannot be detected, or parsing fails.
     */
    private boolean updateContactFromServer(String sourceId, String eTag, String strContactVCard, BatchOperation batchOperation) {
        long rawContactId = ContactManager.lookupRawContact(mContext.getContentResolver(), mAccount, sourceId);
        // 0 is the not-found value from the lookup; a contact that exists on the server but not on
        // the device cannot be updated here.
        if (rawContactId == 0) {
            return false;
        }

        // find out the version to initialize the parser to
        VCardInfo vInfo = getVCardInfo(strContactVCard);
        if (vInfo == null) {
            return false;
        }

        // get the vcard parser after switching to the right vcard parser
        final VCardParser vc= getVCardParserBasedOnVersion(vInfo.mVersion);
        if (vc == null) {
            return false;
        }

        InputStream is = null;
        VCardEntry serverVCard;
        try {
            is = new ByteArrayInputStream(strContactVCard.getBytes("UTF-8"));

            VCardEntryConstructor constructor = new VCardEntryConstructor(vInfo.mEstimatedType, mAccount);
            // Collects the parsed entry in memory instead of committing it, so the merge below can
            // compare it with the device data.
            VCardEntryGetter entryObject = new VCardEntryGetter();

            constructor.addEntryHandler(entryObject);
            vc.addInterpreter(constructor);
            vc.parse(is);
            serverVCard = entryObject.getVCardEntry();
        } catch (IOException e) {
            Logging.exception(TAG, e, "IOException while updating a contact from server");
            return false;
        } catch (VCardException e) {
            Logging.exception(TAG, e, "VCardException while updating a contact from server");
            return false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logging.exception(TAG, e, "IOException while updating a contact from server");
                    return false;
                }
            }
        }

        if (serverVCard != null) {
            // The device snapshot is read before any of the queued operations run, so every field
            // comparison sees the pre-merge state.
            RawContact clientRawContact = ContactManager.getRawContact(mContext.getContentResolver(), rawContactId);
            // Operations built here land in batchOperation, which the caller executes.
            ContactOperations contactOp = ContactOperations.updateExistingContact(mContext, rawContactId, true, batchOperation);

            updateName(contactOp, serverVCard, clientRawContact);
            updateNickname(contactOp, serverVCard, clientRawContact);
            updateEmail(contactOp, serverVCard, clientRawContact);
            updateIm(contactOp, serverVCard, clientRawContact);
            updatePhone(contactOp, serverVCard, clientRawContact);
            updateOrganization(contactOp, serverVCard, clientRawContact);
            updateAddress(contactOp, serverVCard, clientRawContact);
            updateWebsite(contactOp, serverVCard, clientRawContact);
            updateBirthday(contactOp, serverVCard, clientRawContact);
            updateAnniversary(contactOp, serverVCard, clientRawContact);
            updateNotes(contactOp, serverVCard, clientRawContact);
            updatePhoto(contactOp, serverVCard, clientRawContact);

            Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawContactId);
            ContentValues values = new ContentValues();
            // SYNC4 keeps the server's raw vCard text and SYNC2 the ETag; this write happens now,
            // before the queued field changes are executed.
            values.put(ContactsContract.RawContacts.SYNC4, serverVCard.getRawVCardData());
            values.put(ContactsContract.RawContacts.SYNC2, eTag);
            mContext.getContentResolver().update(rawContactUri, values, null, null);

            return true;
        }

        return false;
    }

    /**
     * Parses the whole card once with the given parser, only to feed the entry counter and source
     * detector. Returns true only when parsing finishes without an I/O or vCard error; null or
     * empty input or a null helper returns false without parsing.
     */
    private boolean initVCardParser(VCardParser parser,
                                    VCardSourceDetector uriFinder,
                                    VCardEntryCounter counter,
                                    String vCardInput) {
        if( vCardInput == null ||
            TextUtils.isEmpty(vCardInput) ||
            uriFinder == null ||
            counter == null ||
            parser == null) {
            return false;
        }

        InputStream is = null;
        try {
            is = new ByteArrayInputStream(vCardInput.getBytes("UTF-8"));
            // These interpreters stay attached to the shared parser after this call, so callers
            // must clear them before reusing the parser.
            parser.addInterpreter(counter);
            parser.addInterpreter(uriFinder);
            parser.parse(is);
            return true;
        } catch (IOException ie) {
            // the input could not be read; report failure
        } catch (VCardException ve) {
            // the input is not parseable with this parser version; report failure
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ie) {
                    Logging.exception(TAG, ie, "IOException while initializing the vcard parser");
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Detaches every interpreter from both shared parsers so a previous parse cannot feed its
     * handlers again.
     */
    private void clearParserInterpreters() {
        mVcardParser2_1.removeAllInterpreters();
        mVcardParser3_0.removeAllInterpreters();
    }

    /**
     * Detects a card's version by trial: it parses with the 2.1 parser first and, if that fails,
     * with the 3.0 parser using fresh helpers. The winning version and the detector's estimated
     * type come back together; null means both parsers rejected the card. Both parsers are cleared
     * before returning.
     */
    private VCardInfo getVCardInfo(String strContactVCard) {
        VCardVersion vsn;
        // to get vcard version and other info about the vcard, force the parser
        // to use the default 2.1 version initially
        VCardParser parser = mVcardParser2_1;
        VCardSourceDetector uriFinder = new VCardSourceDetector();
        VCardEntryCounter counter = new VCardEntryCounter();

        clearParserInterpreters(); // clear out any interpreters that was set before trying again
        vsn = VCardVersion.V21;
        // A failed 2.1 parse leaves its interpreters on the 2.1 parser, which the clear below
        // removes.
        if (!initVCardParser(parser, uriFinder, counter, strContactVCard)) {

            // if fail to parse as 2.1, then try parsing out again as 3.0
            parser = mVcardParser3_0;
            uriFinder = new VCardSourceDetector();
            counter = new VCardEntryCounter();
            vsn = VCardVersion.V30;
            if (!initVCardParser(parser, uriFinder, counter, strContactVCard)) {
                return null;
            }
        }

        // if above parse is successful, then we are sure of the version of the vcard
        // check the source type
        clearParserInterpreters(); // clear out any interpreters
        // The estimated type comes from the detector used by the successful parse, which is why it
        // is recreated before the 3.0 attempt.
        return new VCardInfo(vsn, uriFinder.getEstimatedType());
    }

    /**
     * Maps a version to its shared parser and strips its interpreters so the caller attaches only
     * its own; UNKNOWN yields null.
     */
    private VCardParser getVCardParserBasedOnVersion(VCardVersion vsn) {
        VCardParser vc = null;
        switch (vsn) {
            case V21:
                vc = mVcardParser2_1;
                break;

            case V30:
                vc = mVcardParser3_0;
                break;

            case UNKNOWN:
                break;
        }

        if (vc != null) {
            vc.removeAllInterpreters();
        }
        return vc;
    }

    /**
     * Adds, updates or deletes the single name row: with no local name row a server name is added;
     * with one, a missing server name deletes it and a present one updates it.
     */
    private void updateName(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        VCardEntry.NameData newName = serverVCard.getNameData();
        Uri nameUri = clientRawContact.getNameUri();

        if (nameUri == null) {
            if (newName != null) {
                contactOp.addName(newName);
            }
        } else {
            if (newName == null) {
                contactOp.addDeleteOp(nameUri, true, true);
            } else {
                contactOp.updateName(clientRawContact, newName);
            }
        }
    }

    /**
     * Only the first server nickname is used. With no local nickname row it is added if present;
     * otherwise the row is deleted when the server has none and updated when it does.
     */
    private void updateNickname(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        Uri nicknameUri = clientRawContact.getNicknameUri();

        if (nicknameUri == null) {
            List<VCardEntry.NicknameData> nicknameList = serverVCard.getNickNameList();
            if (nicknameList != null && nicknameList.size() > 0) {
                contactOp.addNickname(nicknameList.get(0).getNickname());
            }
        } else {
            String newNickname = null;
            List<VCardEntry.NicknameData> nicknameList = serverVCard.getNickNameList();
            if (nicknameList != null && nicknameList.size() > 0) {
                newNickname = nicknameList.get(0).getNickname();
            }

            if (newNickname == null) {
                contactOp.addDeleteOp(nicknameUri, true, true);
            } else {
                contactOp.updateNickname(nicknameUri, newNickname, clientRawContact.getNickname());
            }
        }
     }

    /**
     * Pairs device and server emails by position: matched pairs are updated, leftover device rows
     * are deleted, and leftover server entries are added. For example, 3 device emails against 2
     * server emails update the first two and delete the third. A null list on one side deletes all
     * or adds all; both null changes nothing.
     */
    private void updateEmail(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        List<VCardEntry.EmailData> emailListServer = serverVCard.getEmailList();
        List<RawContact.EmailInfo> emailListClient = clientRawContact.getEmailList();

        if (emailListServer == null && emailListClient != null) {
            for (RawContact.EmailInfo emailInfo : emailListClient) {
                contactOp.addDeleteOp(emailInfo.getUri(), true, true);
            }
        } else if (emailListClient == null && emailListServer != null) {
            for(VCardEntry.EmailData emailData: emailListServer) {
                contactOp.addEmail(emailData.getAddress(), emailData.getType());
            }
        } else if (emailListServer != null && emailListClient != null) {
            Iterator<RawContact.EmailInfo> clientIter = emailListClient.iterator();
            Iterator<VCardEntry.EmailData> serverIter = emailListServer.iterator();
            while (clientIter.hasNext() && serverIter.hasNext()) {
                RawContact.EmailInfo clientEmail = clientIter.next();
                VCardEntry.EmailData serverEmail = serverIter.next();
                contactOp.updateEmail(clientEmail.getUri(), serverEmail.getAddress(), serverEmail.getType(), clientEmail.getAddress(), clientEmail.getType());
            }

            while (clientIter.hasNext()) {
                RawContact.EmailInfo clientEmail = clientIter.next();
                contactOp.addDeleteOp(clientEmail.getUri(), true, true);
            }

            while (serverIter.hasNext()) {
                VCardEntry.EmailData serverEmail = serverIter.next();
                contactOp.addEmail(serverEmail.getAddress(), serverEmail.getType());
            }
        }
    }

    /**
     * Same positional pairing as updateEmail, applied to IM entries; each pair is updated as whole
     * objects.
     */
    private void updateIm(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        List<VCardEntry.ImData> imListServer = serverVCard.getImList();
        List<RawContact.ImInfo> imListClient = clientRawContact.getImList();

        if (imListServer == null && imListClient != null) {
            for(RawContact.ImInfo imInfo: imListClient) {
                contactOp.addDeleteOp(imInfo.getUri(), true, true);
            }
        } else if (imListClient == null && imListServer != null) {
            for(VCardEntry.ImData im: imListServer) {
                contactOp.addIm(im);
            }
        } else if (imListServer != null && imListClient != null) {
            Iterator<RawContact.ImInfo> clientIter = imListClient.iterator();
            Iterator<VCardEntry.ImData> serverIter = imListServer.iterator();
            while (clientIter.hasNext() && serverIter.hasNext()) {
                RawContact.ImInfo clientIm = clientIter.next();
                VCardEntry.ImData serverIm = serverIter.next();

                contactOp.updateIm(clientIm, serverIm);
            }

            while (clientIter.hasNext()) {
                RawContact.ImInfo clientIm = clientIter.next();
                contactOp.addDeleteOp(clientIm.getUri(), true, true);
            }

            while (serverIter.hasNext()) {
                VCardEntry.ImData serverIm = serverIter.next();
                contactOp.addIm(serverIm);
            }
        }
    }

    /**
     * Same positional pairing as updateEmail, for phone numbers; each pair updates number and
     * type. For example, 1 device number against 3 server numbers updates one and adds two.
     */
    private void updatePhone(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        List<VCardEntry.PhoneData> phoneListServer = serverVCard.getPhoneList();
        List<RawContact.PhoneInfo> phoneListClient = clientRawContact.getPhoneList();

        if (phoneListServer == null && phoneListClient != null) {
            for (RawContact.PhoneInfo phoneInfo : phoneListClient) {
                contactOp.addDeleteOp(phoneInfo.getUri(), true, true);
            }
        } else if (phoneListClient == null && phoneListServer != null) {
            for (VCardEntry.PhoneData phoneData : phoneListServer) {
                contactOp.addPhone(phoneData.getNumber(), phoneData.getType());
            }
        } else if (phoneListServer != null && phoneListClient != null) {
            Iterator<RawContact.PhoneInfo> clientIter = phoneListClient.iterator();
            Iterator<VCardEntry.PhoneData> serverIter = phoneListServer.iterator();
            while (clientIter.hasNext() && serverIter.hasNext()) {
                RawContact.PhoneInfo clientPhone = clientIter.next();
                VCardEntry.PhoneData serverPhone = serverIter.next();
                contactOp.updatePhone(clientPhone.getUri(), serverPhone.getNumber(), serverPhone.getType(), clientPhone.getNumber(), clientPhone.getType());
            }

            while (clientIter.hasNext()) {
                RawContact.PhoneInfo clientPhone = clientIter.next();
                contactOp.addDeleteOp(clientPhone.getUri(), true, true);
            }

            while (serverIter.hasNext()) {
                VCardEntry.PhoneData serverPhone = serverIter.next();
                contactOp.addPhone(serverPhone.getNumber(), serverPhone.getType());
            }
        }
    }

    /**
     * Only the first server organization is used. The local row is deleted only when both title
     * and organization name are null; otherwise both parts are updated against the device's job
     * and employer.
     */
    private void updateOrganization(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        Uri organizationUri = clientRawContact.getOrganizationUri();

        if (organizationUri == null) {
            List<VCardEntry.OrganizationData> organizationList = serverVCard.getOrganizationList();
            if (organizationList != null && organizationList.size() > 0) {
                contactOp.addOrganization(organizationList.get(0).getTitle(), organizationList.get(0).getOrganizationName());
            }
        } else {
            String newJob = null;
            String newEmployer = null;
            List<VCardEntry.OrganizationData> organizationList = serverVCard.getOrganizationList();
            if (organizationList != null && organizationList.size() > 0) {
                newJob = organizationList.get(0).getTitle();
                newEmployer = organizationList.get(0).getOrganizationName();
            }

            if (newJob == null && newEmployer == null) {
                contactOp.addDeleteOp(organizationUri, true, true);
            } else {
                contactOp.updateOrganization(organizationUri, newJob, clientRawContact.getJob(), newEmployer, clientRawContact.getEmployer());
            }
        }
    }

    /**
     * Same positional pairing as updateEmail, for postal addresses; each pair is updated with the
     * whole server address and its type.
     */
    private void updateAddress(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        List<VCardEntry.PostalData> adressListServer = serverVCard.getPostalList();
        List<RawContact.AddressInfo> addressListClient = clientRawContact.getAddressList();

        if (adressListServer == null && addressListClient != null) {
            for(RawContact.AddressInfo addr: addressListClient) {
                contactOp.addDeleteOp(addr.getUri(), true, true);
            }
        } else if (addressListClient == null && adressListServer != null) {
            for(VCardEntry.PostalData addr: adressListServer) {
                contactOp.addAddress(addr);
            }
        } else if (adressListServer != null && addressListClient != null) {
            Iterator<RawContact.AddressInfo> clientIter = addressListClient.iterator();
            Iterator<VCardEntry.PostalData> serverIter = adressListServer.iterator();
            while (clientIter.hasNext() && serverIter.hasNext()) {
                RawContact.AddressInfo clientAddressInfo = clientIter.next();
                RawContact.Address clientAddress = clientAddressInfo.getAddress();
                VCardEntry.PostalData serverAddress = serverIter.next();
                contactOp.updateAddress(clientAddressInfo.getUri(), serverAddress, serverAddress.getType(), clientAddress, clientAddressInfo.getType());
            }

            while (clientIter.hasNext()) {
                RawContact.AddressInfo clientAddressInfo = clientIter.next();
                contactOp.addDeleteOp(clientAddressInfo.getUri(), true, true);
            }

            while (serverIter.hasNext()) {
                VCardEntry.PostalData serverAddress = serverIter.next();
                contactOp.addAddress(serverAddress);
            }
        }
    }

    /**
     * Same positional pairing as updateEmail, for websites; each pair updates URL, type and label.
     */
    private void updateWebsite(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        List<VCardEntry.WebsiteData> websiteListServer = serverVCard.getWebsiteList();
        List<RawContact.WebsiteInfo> websiteListClient = clientRawContact.getWebsiteList();

        if (websiteListServer == null && websiteListClient != null) {
            for(RawContact.WebsiteInfo website : websiteListClient) {
                contactOp.addDeleteOp(website.getUri(), true, true);
            }
        } else if (websiteListClient == null && websiteListServer != null) {
            for(VCardEntry.WebsiteData w: websiteListServer) {
                contactOp.addWebsite(w.getWebsite(), w.getType(), w.getLabel());
            }
        } else if (websiteListServer != null && websiteListClient != null) {
            Iterator<RawContact.WebsiteInfo> clientIter = websiteListClient.iterator();
            Iterator<VCardEntry.WebsiteData> serverIter = websiteListServer.iterator();
            while (clientIter.hasNext() && serverIter.hasNext()) {
                RawContact.WebsiteInfo clientWebsite = clientIter.next();
                VCardEntry.WebsiteData serverWebsite = serverIter.next();
                contactOp.updateWebsite(clientWebsite.getUri(), serverWebsite.getWebsite(), serverWebsite.getType(), serverWebsite.getLabel(),
                                        clientWebsite.getWebsite(), clientWebsite.getType(), clientWebsite.getLabel());
            }

            while(clientIter.hasNext()) {
                RawContact.WebsiteInfo clientWebsite = clientIter.next();
                contactOp.addDeleteOp(clientWebsite.getUri(), true, true);
            }

            while (serverIter.hasNext()) {
                VCardEntry.WebsiteData serverWebsite = serverIter.next();
                contactOp.addWebsite(serverWebsite.getWebsite(), serverWebsite.getType(), serverWebsite.getLabel());
            }
        }
    }

    /**
     * Birthday is single-valued: added when only the server has one, deleted when only the device
     * has one, otherwise updated against the device's value.
     */
    private void updateBirthday(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        Uri birthdayUri = clientRawContact.getBirthdayUri();

        if (birthdayUri == null) {
            if (serverVCard.getBirthday() != null) {
                contactOp.addEvent(serverVCard.getBirthday(), ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
            }
        } else if(serverVCard.getBirthday() == null) {
            contactOp.addDeleteOp(birthdayUri, true, true);
        } else {
            contactOp.updateEvent(birthdayUri, serverVCard.getBirthday(), clientRawContact.getBirthday());
        }
    }

    /**
     * Same rule as updateBirthday, using the anniversary event type.
     */
    private void updateAnniversary(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        Uri anniversaryUri = clientRawContact.getAnniversaryUri();

        if (anniversaryUri == null) {
            if (serverVCard.getAnniversary() != null) {
                contactOp.addEvent(serverVCard.getAnniversary(), ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY);
            }
        } else if(serverVCard.getAnniversary() == null) {
            contactOp.addDeleteOp(anniversaryUri, true, true);
        } else {
            contactOp.updateEvent(anniversaryUri, serverVCard.getAnniversary(), clientRawContact.getAnniversary());
        }
    }

    /**
     * Only the first server note is used; the local notes row is added, deleted or updated on the
     * same rule as the nickname.
     */
    private void updateNotes(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        Uri notesUri = clientRawContact.getNotesUri();

        if (notesUri == null) {
            List<VCardEntry.NoteData> notesList = serverVCard.getNotes();
            if (notesList != null && notesList.size() > 0) {
                contactOp.addNotes(notesList.get(0).getNote());
            }
        } else {
            String newNotes = null;
            List<VCardEntry.NoteData> notesList = serverVCard.getNotes();
            if (notesList != null && notesList.size() > 0) {
                newNotes = notesList.get(0).getNote();
            }

            if (newNotes == null) {
                contactOp.addDeleteOp(notesUri, true, true);
            } else {
                contactOp.updateNotes(notesUri, newNotes, clientRawContact.getNotes());
            }
        }
    }

    /**
     * At most one photo is kept: the first server photo is added or replaces the local one, and
     * the local photo is deleted when the server card has none.
     */
    private void updatePhoto(ContactOperations contactOp, VCardEntry serverVCard, RawContact clientRawContact) {
        Uri photoUri = clientRawContact.getPhotoUri();

        if (photoUri == null) {
            List<VCardEntry.PhotoData> photoList = serverVCard.getPhotoList();
            if (photoList != null && photoList.size() > 0) {
                // we currently should have only 1 photo and hence getting the first one
                contactOp.addPhoto(photoList.get(0));
            }
        } else {
            List<VCardEntry.PhotoData> photoList = serverVCard.getPhotoList();
            if (photoList != null && photoList.size() > 0) {
                contactOp.updatePhoto(photoUri, photoList.get(0));
            } else {
                contactOp.addDeleteOp(photoUri, true, true);
            }
        }
    }

    /**
     * Only queues deletion of the local contact with this source ID into the given batch; no
     * server request is made, and a null ID queues nothing.
     */
    private void deleteContactFromServer(String sourceId, BatchOperation bo) {
        if(sourceId != null) {
            ContactManager.deleteContact(mContext.getContentResolver(), mAccount, sourceId, bo);
        }
    }

    /**
     * Sync authority used by the base class for this adapter.
     */
    @Override
    protected String getAuthority() {
        return ContactsContract.AUTHORITY;
    }

    /**
     * Content URI of the raw contacts this adapter syncs, given to the base class.
     */
    @Override
    protected Uri getAccountUri() {
        return ContactsContract.RawContacts.CONTENT_URI;
    }

    /**
     * Returns null until a successful preSync has built the client.
     */
    @Override
    protected WebDavApi getWebDavApi() {
        return mApi;
    }

    /**
     * Class to just wrap in and out information for vcard version and type parsing while
     * parsing the incoming vcard string for processing further
     */
    private static class VCardInfo {
        /**
         * The defaults stand only until the constructor overwrites both fields.
         */
        public VCardVersion mVersion = VCardVersion.UNKNOWN;
        public int mEstimatedType = 0;

        VCardInfo(VCardVersion version, int estimatedType){
            mVersion = version;
            mEstimatedType = estimatedType;
        }
    }

    /**
     * Enum defining the vcard versions currently addressed
     */
    private enum VCardVersion {
        V21,
        V30,
        /**
         * UNKNOWN maps to no parser, so cards with this version are rejected.
         */
        UNKNOWN
    }
}
