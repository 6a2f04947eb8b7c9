/*
 * Fixes the provider authority and one content URI for each table that the card manager and
 * configuration manager address. Each nested class exposes its table's URI as a static constant
 * and has a private constructor, so it is never instantiated. The column interfaces declare
 * nothing, so column names are written as string literals where the queries are built.
 */
package com.samsung.android.sdk.smartassistant.cardprovider;

import android.net.Uri;

/**
 * This class defines the Smart Assistant ContentProvider URI format.
 *
 */
public final class CardProviderContract {
    /**
     * These column interfaces are empty; each table class implements one only as a type marker.
     */
    protected interface CardColumns {
    }

    protected interface CardElementColumns {
    }

    protected interface CardTypeColumns {
    }

    protected interface ChannelColumns {
    }

    protected interface ProviderColumns {
    }

    protected interface ProvidedCardTypeColumns {
    }

    protected interface SettingColumns {
    }

    /**
     * Every table URI below is this authority plus one path segment.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.samsung.android.smartassistant.cardprovider");

    public static final class Card implements CardColumns {
        /**
         * Card rows hold card_key, card_provider and related columns; an insert returns a URI
         * ending in the numeric row ID.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "card");
        private Card() {
        }
    }

    public static final class CardElement implements CardElementColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "card_element");
        /**
         * Adds an "update_card" segment to the element table URI.
         */
        public static final Uri CONTENT_URI_UPDATE_CARD = Uri.withAppendedPath(CONTENT_URI, "update_card");
        private CardElement() {
        }
    }

    public static final class CardType implements CardTypeColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "card_type");
        private CardType() {
        }
    }

    public static final class Channel implements ChannelColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "channel");
        private Channel() {
        }
    }

    public static final class Provider implements ProviderColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "provider");
        private Provider() {
        }
    }

    public static final class ProvidedCardType implements ProvidedCardTypeColumns {
        /**
         * Rows here link a card name to the package that registered it.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "provided_card_type");
        private ProvidedCardType() {
        }
    }

    public static final class Setting implements SettingColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "setting");
        private Setting() {
        }
    }
}
