package com.amazon.syncadapter.carddav.models;

import com.amazon.syncadapter.models.Prop;
import com.amazon.syncadapter.models.SingleEntityTag;
import com.amazon.syncadapter.models.TextOnlyTag;
import com.google.api.client.util.Key;

/**
 * Extend the Prop response to cover addressbook data
 */
@SuppressWarnings("UnusedDeclaration")
public class CardDavProp extends Prop {

    /* The tag can appear with a variation of prefix string */
    @Key("D:resourcetype")
    private ResourceTypeTag mResourceTypeTag;

    /**
     * Lower-case prefix variant; getResourceTypeTag() falls back to it only when the "D:" form is
     * absent.
     */
    @Key("d:resourcetype")
    private ResourceTypeTag mAltResourceTypeTag;

    /* Prop can appear with a variation of prefix string */
    @Key("C:addressbook-home-set")
    private SingleEntityTag mAddressBookHomeSet;

    @Key("card:addressbook-home-set")
    private SingleEntityTag mAltAddressBookHomeSet;

    /* vcard can also appear with a variation of namespace */
    @Key("C:address-data")
    private TextOnlyTag mVcard;

    @Key("card:address-data")
    private TextOnlyTag mAltVcard;


    /**
     * Return the complete collection tag
     *
     * @return              The collection structure
     */
    public SingleEntityTag getAddressBookHomeSetTag() {
        // When both prefix forms were parsed, the "C:" form wins. Returns null when neither is
        // present.
        if (mAddressBookHomeSet == null) {
            return mAltAddressBookHomeSet;
        } else {
            return mAddressBookHomeSet;
        }
    }

    /**
     * Get the resource type tag structure
     *
     * @return              The resource type structure holding the address book
     */
    public ResourceTypeTag getResourceTypeTag() {
        if (mResourceTypeTag == null) {
            return mAltResourceTypeTag;
        }
        else {
            return mResourceTypeTag;
        }
    }

    /**
     * Get the vcard tag structure
     *
     * @return                  The vcard structure holding the inner data
     */
    public TextOnlyTag getVCard() {
        if (mVcard == null) {
            return mAltVcard;
        }
        else {
            return mVcard;
        }
    }

    /**
     * Nice to have the toString for debugging
     *
     * @return                  The inner constants values
     */
    @Override
    public String toString() {
        // Parts are appended with no separator, and any part that is null is skipped.
        StringBuilder value = new StringBuilder(super.toString());
        SingleEntityTag singleEntityTag = getAddressBookHomeSetTag();
        if (singleEntityTag != null) {
            value.append(singleEntityTag.toString());
        }

        ResourceTypeTag resourceTypeTag = getResourceTypeTag();
        if (resourceTypeTag != null) {
            value.append(resourceTypeTag.toString());
        }

        TextOnlyTag textOnlyTag = getVCard();
        if (textOnlyTag != null) {
            value.append(textOnlyTag.toString());
        }
        return value.toString();
    }
}
