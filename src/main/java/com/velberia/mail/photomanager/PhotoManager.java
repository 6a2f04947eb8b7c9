package com.velberia.mail.photomanager;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.email.photomanager.LetterTileProvider;
import com.android.email.ui.ImageCanvas;

import com.velberia.mail.ui.DividedImageCanvas;

/**
 * Shows the senders' pictures of conversation rows in their DividedImageCanvas: each sender's
 * division gets the tile of its contact key, which the canvas draws.
 */
public class PhotoManager {

    private static PhotoManager sInstance;

    /** One sender of a row: its name and address, the row's senders and its division. */
    public static class ContactInfo {
        public final String name;
        public final String email;
        public final String senders;
        public final int index;
        public final String sortKey;

        public ContactInfo(String name, String email, String senders, int index, String sortKey) {
            this.name = name;
            this.email = email;
            this.senders = senders;
            this.index = index;
            this.sortKey = sortKey;
        }

        public static ContactInfo of(String name, String email) {
            return new ContactInfo(name, email, null, 0, null);
        }

        /** The key the contact's picture is known by: its name and address. */
        public String getKey() {
            return name + " <" + email + ">";
        }
    }

    /** A division of a canvas to show a contact's picture in. */
    public static class Request {
        final DividedImageCanvas canvas;
        final int index;
        final ContactInfo contact;

        Request(DividedImageCanvas canvas, int index, ContactInfo contact) {
            this.canvas = canvas;
            this.index = index;
            this.contact = contact;
        }
    }

    public static synchronized PhotoManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoManager();
        }
        return sInstance;
    }

    /** The key a division's picture is known by: the canvas, the division and the contact's key. */
    public static String generateHash(DividedImageCanvas canvas, int index, String key) {
        return System.identityHashCode(canvas) + "-" + index + "-" + key;
    }

    /**
     * Drops the picture known by the hash. The tiles are drawn from their keys and nothing is
     * cached, so there is nothing to drop.
     */
    public void removePhoto(String hash) {
    }

    public static Request createRequest(DividedImageCanvas canvas, int index, ContactInfo contact) {
        return new Request(canvas, index, contact);
    }

    public void loadPhoto(ContactInfo contact, DividedImageCanvas canvas) {
        submitRequest(createRequest(canvas, contact.index, contact));
    }

    /** Shows the contact's tile in the request's division of its canvas. */
    public void submitRequest(Request request) {
        request.canvas.setDivision(request.index, request.contact.getKey());
    }

    /** A contact's avatar, width by height: its letter tile (name, else address) in the colour of its address. */
    public static Bitmap createAvatarBitmap(String name, String email, int width, int height) {
        return getIconFromContact(com.android.email.EmailApplication.getContext(), name, email, email, width, height);
    }

    /**
     * The picture of a contact list's row, width by height: the letter tile of the contact's name
     * (or address), in the colour of its address.
     */
    public static Bitmap getIconFromContact(Context context, String name, String key, String email,
            int width, int height) {
        return new LetterTileProvider(context.getResources())
                .getLetterTile(new ImageCanvas.Dimensions(width, height, 0.5f), name, email);
    }

    /**
     * A contact card's picture, at the dimensions given: the letter tile of the contact's name (or
     * address), in the colour of its address, as the contact list's rows have it.
     */
    public static Bitmap getContactPhoto(com.velberia.mail.ui.ImageCanvas.Dimens dimens, String name, String email) {
        return getIconFromContact(com.android.email.EmailApplication.getContext(), name, email, email,
                dimens.width, dimens.height);
    }

    /** A sender's picture at the dimensions given: the letter tile of the name (or address). */
    public static Bitmap getIconFromContact(ImageCanvas.Dimensions dimensions, String name, String email) {
        return new LetterTileProvider(com.android.email.EmailApplication.getContext().getResources())
                .getLetterTile(dimensions, name, email);
    }

    /**
     * A sender's picture at the dimensions given; with isClear the caller wants no placeholder either, but as the
     * device's contact photos are not read here, both are the letter tile.
     */
    public static Bitmap getIconFromContact(ImageCanvas.Dimensions dimensions, String name, String email,
            boolean isClear) {
        return getIconFromContact(dimensions, name, email);
    }
}
