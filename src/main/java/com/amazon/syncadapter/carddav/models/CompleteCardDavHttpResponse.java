/*
 * Pulls address-book results out of a parsed multi-status reply whose response entries are bound
 * under either the "D:response" or the "d:response" key. Each reader picks the uppercase list when
 * it is non-null, otherwise the lowercase one, then walks response, propstat and prop. findProp
 * looks at one entry only and feeds getPrincipalUrl and getRootCollection. The three list builders
 * scan every propstat of every response and keep only those with status 200. No method changes the
 * two lists, so they can be called in any order after parsing.
 */
package com.amazon.syncadapter.carddav.models;

import com.amazon.syncadapter.carddav.CardDavApi;
import com.amazon.syncadapter.models.CompleteHttpResponse;
import com.amazon.syncadapter.models.Prop;
import com.amazon.syncadapter.models.SingleEntityTag;
import com.amazon.syncadapter.models.TextOnlyTag;
import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;

/**
 * The class is used to hold complete HttpResponse
 */
@SuppressWarnings("UnusedDeclaration")
public class CompleteCardDavHttpResponse extends CompleteHttpResponse {

    /* The response tag can appear with a variation of prefix string */
    @Key("D:response")
    public List<CardDavResponse> mList;

    /**
     * Read only when mList is null, so if both keys were bound, entries here would be ignored.
     */
    @Key("d:response")
    public List<CardDavResponse> mAltList;

    /**
     * Get the unique tag prop data
     *
     * @return                      The unique prop tag
     */
    private CardDavProp findProp() {
        List<CardDavResponse> responseList;
        CardDavProp propRet = null;

        // The uppercase list wins whenever it is non-null, even when it is empty, which would hide
        // a filled mAltList.
        if (mList == null) {
            responseList = mAltList;
        }
        else {
            responseList = mList;
        }

        // Only the first response and its first propstat are examined. If that propstat is not 200
        // the result is null even when a later one succeeds; for example, propstats with statuses
        // [404, 200] give null.
        if (responseList != null && responseList.size() > 0) {
            CardDavResponse response = responseList.get(0);
            List<CardDavPropStat> propStats = response.getPropStats();
            if (propStats != null && propStats.size() > 0) {
                CardDavPropStat propStat = propStats.get(0);
                if (propStat.getStatusCode() == HttpStatus.SC_OK) {
                    propRet = propStat.getProp();
                }
            }
        }

        return propRet;
    }

    /**
     * Get the principal URL path declared in the prop tag
     *
     * @return                      The principal URL path
     */
    public String getPrincipalUrl() {
        // The prop may be null here; handling of that case is left to the inherited overload.
        CardDavProp cardDavProp = findProp();
        return getPrincipalUrl(cardDavProp);
    }

    /**
     * Return the root collection path string stored in the prop tag
     *
     * @return                      The complete collection url path
     */
    public String getRootCollection() {
        String rootCollectionUrl = null;

        // A null at any level (no OK first propstat, no prop, or no home-set tag) makes the result
        // null.
        CardDavProp cardDavProp = findProp();
        if (cardDavProp != null) {
            SingleEntityTag addressBookHomeSetTag = cardDavProp.getAddressBookHomeSetTag();
            if (addressBookHomeSetTag != null) {
                rootCollectionUrl = addressBookHomeSetTag.getHref();
            }
        }

        return rootCollectionUrl;
    }

    /**
     * Get the address book sub collection entries
     *
     * @return                  The list of collection href and cTag pairs
     */
    public List<BasicNameValuePair> getSubCollection() {
        /* Looks for the list of [CollectionUri]-[cTag] */
        List<BasicNameValuePair> subCollection = new ArrayList<BasicNameValuePair>();
        List<CardDavResponse> responseList;

        // Same list choice as findProp; uppercase wins when non-null.
        if (mList == null) {
            responseList = mAltList;
        } else {
            responseList = mList;
        }

        if (responseList != null) {
            for (CardDavResponse response : responseList) {
                List<CardDavPropStat> propStats = response.getPropStats();

                if (propStats != null && propStats.size() > 0) {
                    for (CardDavPropStat propStat : propStats) {
                        if (propStat.getStatusCode() == HttpStatus.SC_OK) {
                            CardDavProp prop = propStat.getProp();
                            // Only props whose resource type holds an addressbook element count,
                            // so calendar-only or plain collections are skipped.
                            if (prop != null && prop.getResourceTypeTag() != null) {
                                ResourceTypeTag resourceType = prop.getResourceTypeTag();
                                if (resourceType != null && resourceType.getAddressBookTag() != null) {
                                    // The cTag stays null when the prop carries none, so a pair's
                                    // value may be null while its name is the response href.
                                    String cTag = null;
                                    if (prop.getCtag() != null) {
                                        cTag = prop.getCtag().getValue();
                                    }
                                    // A response with two OK propstats that both mark an address
                                    // book adds two pairs with the same href.
                                    BasicNameValuePair pair = new BasicNameValuePair(response.getHref(), cTag);
                                    subCollection.add(pair);
                                }
                            }
                        }
                    }
                }
            }
        }
        return subCollection;
    }

    /**
     * Get the metadata of all contacts
     *
     * @return                      The map of contact href to eTag
     */
    public Map<String, String> getContactsMetaDataList() {
        // The initial capacity only presizes the map; larger replies still grow it normally.
        Map<String, String> dataList = new HashMap<String, String>(CardDavConstants.AVERAGE_ADDRESS_BOOK_SIZE);
        List<CardDavResponse> responseList;

        if (mList == null) {
            responseList = mAltList;
        }
        else {
            responseList = mList;
        }

        if (responseList != null) {
            for (CardDavResponse response : responseList) {
                List<CardDavPropStat> propStats = response.getPropStats();

                if (propStats != null && propStats.size() > 0) {
                    for (CardDavPropStat propStat : propStats) {
                        if (propStat.getStatusCode() == HttpStatus.SC_OK) {
                            // Only the eTag is read, so the base Prop type is enough here.
                            Prop prop = propStat.getProp();
                            if (prop != null) {
                                TextOnlyTag textOnlyTag = prop.getEtag();
                                if (textOnlyTag != null) {
                                    String id = response.getHref();
                                    String value = textOnlyTag.getValue();
                                    // Keyed by href, so if the same href appears in two OK
                                    // propstats the later eTag replaces the earlier one. Entries
                                    // without an eTag are left out.
                                    dataList.put(id, value);
                                }
                            }
                        }
                    }
                }
            }
        }

        return dataList;
    }

    /**
     * Get the list of contacts with their ids, eTags and vCards
     *
     * @return                      The contact data for each id
     */
    public List<CardDavApi.ContactData> getContactDataForIds() {
        /* Looks for the list of [ContactUri]-[VCard] */
        List<CardDavApi.ContactData> contactList = new LinkedList<CardDavApi.ContactData>();
        // A LinkedList keeps contacts in the order the responses arrived.
        List<CardDavResponse> responseList;

        if (mList == null) {
            responseList = mAltList;
        } else {
            responseList = mList;
        }

        if (responseList != null) {
            for (CardDavResponse response : responseList) {
                List<CardDavPropStat> propStats = response.getPropStats();
                if (propStats != null && propStats.size() > 0) {
                    for (CardDavPropStat propStat : propStats) {
                        if (propStat.getStatusCode() == HttpStatus.SC_OK) {
                            CardDavProp prop = propStat.getProp();
                            if (prop != null) {
                                TextOnlyTag textOnlyTag = prop.getEtag();
                                // Unlike getContactsMetaDataList, an entry is kept only when it
                                // has both an eTag and a vCard; an eTag-only entry is dropped.
                                if (textOnlyTag != null) {
                                    TextOnlyTag vCard = prop.getVCard();
                                    if (vCard != null) {
                                        // The arguments are, in order, the response href, the eTag
                                        // value and the raw vCard text.
                                        CardDavApi.ContactData contactData = new CardDavApi.ContactData(response.getHref(), textOnlyTag.getValue(), vCard.getValue());
                                        contactList.add(contactData);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return contactList;
    }
}
