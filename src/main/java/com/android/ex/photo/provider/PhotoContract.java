package com.android.ex.photo.provider;

/**
 * The contract between the photo provider and applications. Contains definitions
 * for the supported columns.
 */
public final class PhotoContract {

    public interface PhotoViewColumns {
    }

    /**
     * Media type parameters.
     */
    public static final class ContentTypeParameters {
        /**
         * The private constructor keeps this holder of parameter names from being instantiated.
         */
        private ContentTypeParameters() {}
    }

    public interface PhotoQuery {
        /** Mandatory projection used on photo queries */
        static final String[] PROJECTION = {
                "uri",
                "_display_name",
                "contentUri",
                "thumbnailUri",
                "contentType",
        };

        /**
         * Unlike PROJECTION, these columns are not mandatory, so a returned cursor may lack them.
         */
        static final String[] OPTIONAL_COLUMNS = {
                "loadingIndicator",
        };
    }
}
