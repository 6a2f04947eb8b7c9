/*
 * Posts, lists and removes this app's cards in the Smart Assistant content provider through a
 * single process-wide instance. Every public call first checks the registration flag that
 * ConfigurationManager stores in default shared preferences, and throws
 * CardProviderNotFoundException if the flag is unset. Posting validates the card, deletes any
 * existing row with the same card ID for this package, inserts one card row, and then bulk-inserts
 * one element row per action, text and image. Images are first copied into the provider under the
 * new card's URI, and the returned URI string is stored as the element's data.
 */
package com.samsung.android.sdk.smartassistant.cardprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.smartassistant.cardprovider.card.Card;
import com.samsung.android.sdk.smartassistant.cardprovider.card.CardAction;
import com.samsung.android.sdk.smartassistant.cardprovider.card.CardElement;
import com.samsung.android.sdk.smartassistant.cardprovider.card.CardImage;
import com.samsung.android.sdk.smartassistant.cardprovider.card.CardText;
import com.samsung.android.sdk.smartassistant.util.DataConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 *
 * This class adds or removes a card information in Smart Assistant.
 * If the same card ID is added, it will delete the previous one and save it as a new one (overwrite)
 *
 */
public class CardManager {
    private static final String TAG = CardManager.class.getName();

    /**
     * Holds the single instance, created lazily by getInstance and never replaced.
     */
    private static CardManager mInstance = null;

    private Context mContext = null;
    private ContentResolver mContentResolver = null;
    private String mPackageName = null;

    /**
     * Caches the resolver and package name once; every query and delete is filtered by this
     * package name so that it only touches this app's rows.
     */
    private CardManager(Context context) {
        mContext = context;
        mContentResolver = context.getContentResolver();
        mPackageName = context.getPackageName();
    }

    /**
     * Creates an instance of CardManager.
     *
     * @param context The Context to use for the operation. The must not be null.
     * @return An instance of CardManager. should not be null.
     */
    public static CardManager getInstance(Context context) {
        // Only the first caller's context is kept; the context passed on later calls is ignored.
        if (mInstance == null) {
            mInstance = new CardManager(context);
        }

        return mInstance;
    }

    /**
     * Gets a list of all currently posted cardIds.
     *
     * @return A list of all currently posted cardIds or empty list
     * @throws CardProviderNotFoundException If the card provider is not registered
     */
    public List<String> getAllPostedCards() throws CardProviderNotFoundException {
        // Checked on every call, so registering with ConfigurationManager after the instance
        // exists is enough for later calls to pass.
        if (mContext == null || !isRegistered()) {
            throw new CardProviderNotFoundException("CardProvider is not registered");
        }

        List<String> cardIdList = new ArrayList<String>();

        // Restricts the result to cards posted by this package, not cards from other providers.
        String selection = "card_provider=?";
        String[] selectionArgs = {
                mPackageName
        };

        String[] projection = {
                "card_key"
        };

        Cursor cursor = mContentResolver.query(CardProviderContract.Card.CONTENT_URI, projection,
                selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Index 0 is card_key because the projection asks for that single column.
                String key = cursor.getString(0);

                cardIdList.add(key);
            }
            // A null cursor or a cursor with no rows gives an empty list, not an exception.
            cursor.close();
        }

        return cardIdList;
    }

    /**
     * Posts a caard.
     * If the Card with same cardID is already posted, it will be overwritten.
     *
     * @param card The Card you want to post.
     * @throws CardProviderNotFoundException If the card provider is not registered
     */
    public void postCard(Card card) throws CardProviderNotFoundException {
        if (mContext == null || !isRegistered()) {
            throw new CardProviderNotFoundException("CardProvider is not registered");
        }

        // An invalid card is only logged; no exception is thrown, and any existing card with the
        // same ID is left in place.
        if (isValidCard(card)) {
            // Deleting first makes a post with an existing ID an overwrite; because the expiration
            // check comes later, an already-expired replacement still removes the old card.
            removeCardInner(card.getCardId());
            postCardInner(card, null);
        }
    }

    /**
     * Removes a coard from the list.
     * This won't delete all cards posted to Smart Assistant but only the matching cardID.
     * To get a list of currently posted cardIds, you can use 'getAllPostedCards()'.
     *
     * @param cardId The ID of the Card you want to remove.
     * @throws CardProviderNotFoundException If the card provider is not registered
     */
    public void removeCard(String cardId) throws CardProviderNotFoundException {
        if (mContext == null || !isRegistered()) {
            throw new CardProviderNotFoundException("CardProvider is not registered");
        }

        if (TextUtils.isEmpty(cardId)) {
            Log.d(TAG, "Failed to remove a card. cardId is empty.");
        } else {
            int deleted = removeCardInner(cardId);
            if (deleted <= 0) {
                Log.d(TAG, "Failed to remove card.");
            }
        }
    }

    /**
     * Writes the image under imageDirectoryUri/<element key>/ and returns the provider URI string;
     * a non-empty path is used before the bitmap, and null is returned when neither is set or the
     * copy fails.
     */
    private String getImageUri(Uri imageDirectoryUri, CardImage cardImage) {
        String imageFileName = cardImage.getKey();
        Uri imageFileUri = Uri.withAppendedPath(imageDirectoryUri, imageFileName);

        String imageUri = null;
        String imagePath = cardImage.getImagePath();
        if (!TextUtils.isEmpty(imagePath)) {
            imageUri = sendImageToSmartAssistant(imagePath, imageFileUri);
        } else {
            Bitmap bitmap = cardImage.getImage();
            if (bitmap != null) {
                imageUri = sendImageToSmartAssistant(bitmap, imageFileUri);
            }
        }

        return imageUri;
    }

    /**
     * Relies on the inserted card URI ending in a numeric row ID, for example ".../card/42" gives
     * card_id 42; a non-numeric segment makes parseInt throw NumberFormatException.
     */
    private void insertCardElements(Uri cardUri, Card card) {
        int cardId = Integer.parseInt(cardUri.getLastPathSegment());

        ArrayList<ContentValues> elementContentValuesList = new ArrayList<ContentValues>();

        // Each card-level action becomes its own row of type "action", keyed by its action key and
        // linked to the card by card_id.
        Set<String> cardActionKeySet = card.getCardActionKeys();
        for (String cardActionKey : cardActionKeySet) {
            CardAction cardAction = card.getCardAction(cardActionKey);

            ContentValues contentValues = new ContentValues();
            contentValues.put("card_id", cardId);
            contentValues.put("key", cardActionKey);
            contentValues.put("type", "action");

            contentValues.put("action_type", cardAction.getActionType());
            contentValues.put("action_label", cardAction.getLabel());

            // The serialized Intent is stored only when the conversion gives a non-empty array, so
            // a null or empty result leaves action_data unset.
            byte[] serializedIntent = DataConverter.getBytesFromIntent(cardAction.getData());
            if (serializedIntent != null && serializedIntent.length > 0) {
                contentValues.put("action_data", serializedIntent);
            }

            Map<String, String> attrs = cardAction.getAttributes();
            if (attrs != null && !attrs.isEmpty()) {
                contentValues.put("attributes", DataConverter.getBytesFromMap(attrs));
            }

            elementContentValuesList.add(contentValues);
        }

        // Image files for this card go under the card's own URI, for example
        // ".../card/42/image/<key>/...".
        Uri imageUri = Uri.withAppendedPath(cardUri, "image");
        Collection<CardElement> cardElementList = card.getCardElements();
        for (CardElement cardElement : cardElementList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("card_id", cardId);
            contentValues.put("key", cardElement.getKey());

            if (cardElement instanceof CardText) {
                contentValues.put("type", "text");

                String text = ((CardText) cardElement).getText();
                // A text element with null or empty text is skipped entirely, so it creates no row
                // and the card is still posted.
                if (TextUtils.isEmpty(text)) {
                    Log.d(TAG, "CAN NOT insert a card element. Text of CardText is empty. (key: "
                            + cardElement.getKey() + ")");
                    continue;
                }

                contentValues.put("data1", text);
            } else if (cardElement instanceof CardImage) {
                contentValues.put("type", "image");

                String imageUriString = getImageUri(imageUri, (CardImage) cardElement);
                if (TextUtils.isEmpty(imageUriString)) {
                    Log.d(TAG, "CAN NOT insert a card element. image of CardImage is invalid. (key: "
                            + cardElement.getKey() + ")");
                    continue;
                }
                contentValues.put("data1", imageUriString);
            } else {
                // Element subclasses other than CardText and CardImage are silently dropped.
                continue;
            }

            // An element's optional action is stored in the same row as the element, unlike
            // card-level actions, which get separate rows.
            CardAction cardAction = cardElement.getAction();
            if (cardAction != null) {
                contentValues.put("action_type", cardAction.getActionType());
                contentValues.put("action_label", cardAction.getLabel());

                byte[] serializedIntent = DataConverter.getBytesFromIntent(cardAction.getData());
                if (serializedIntent != null && serializedIntent.length > 0) {
                    contentValues.put("action_data", serializedIntent);
                }
            }

            Map<String, String> attrs = cardElement.getAttributes();
            if (attrs != null && !attrs.isEmpty()) {
                contentValues.put("attributes", DataConverter.getBytesFromMap(attrs));
            }

            elementContentValuesList.add(contentValues);
        }

        // The bulk insert is skipped when every element was dropped, so the card row can exist
        // with no element rows.
        if (elementContentValuesList.size() > 0) {
            mContentResolver.bulkInsert(CardProviderContract.CardElement.CONTENT_URI,
                    elementContentValuesList.toArray(new ContentValues[elementContentValuesList.size()]));
        }
    }

    /**
     * Checks run in a fixed order (ID, name, template, contents), and only the first failure is
     * logged.
     */
    private boolean isValidCard(Card card) {
        boolean result = false;
        if (TextUtils.isEmpty(card.getCardId())) {
            Log.d(TAG, "Failed to post card. Card id is empty.");
        } else if (TextUtils.isEmpty(card.getCardName())) {
            Log.d(TAG, "Failed to post card. Card name is empty.");
        } else if (TextUtils.isEmpty(card.getTemplate())) {
            Log.d(TAG, "Failed to post card. Card template is empty.");
        } else if (card.isEmpty()) {
            Log.d(TAG, "Failed to post card. Card has no elements and actions.");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The card_channel column is written only when channelKey is non-empty; postCard passes null.
     */
    private void postCardInner(Card card, String channelKey) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("card_key", card.getCardId());
        contentValues.put("card_type", card.getCardName());
        contentValues.put("template_type", card.getTemplate());
        contentValues.put("card_provider", mPackageName);
        if (!TextUtils.isEmpty(channelKey)) {
            contentValues.put("card_channel", channelKey);
        }

        Map<String, String> attrs = card.getAttributes();

        if (attrs != null && !attrs.isEmpty()) {
            contentValues.put("attributes", DataConverter.getBytesFromMap(attrs));
        }

        // An expiration time of zero or less means no expiration; for example, expirationTime 5000
        // with currentTime 6000 returns before any insert.
        long currentTime = System.currentTimeMillis();
        long expirationTime = card.getExpirationTime();
        if (expirationTime > 0) {
            if (currentTime >= expirationTime) {
                // Already expired
                Log.d(TAG, "ExpirationTime is invalid.");
                return;
            }

            contentValues.put("expiration_time", expirationTime);
        }

        // The same current time is also used as the card's time_stamp.
        contentValues.put("time_stamp", currentTime);
        Uri cardUri = mContentResolver.insert(CardProviderContract.Card.CONTENT_URI, contentValues);
        if (cardUri == null) {
            Log.d(TAG, "Failed to insert card.");
        } else {
            // Elements are inserted only after the card row exists, because they need its row ID
            // from the returned URI.
            insertCardElements(cardUri, card);
        }
    }

    /**
     * Matches both key and package, so a card with the same key from another provider is never
     * deleted; returns the number of rows removed.
     */
    private int removeCardInner(String cardId) {
        String selection = "card_key=? AND card_provider=?";
        String[] selectionArgs = {
                cardId, mPackageName
        };

        return mContentResolver.delete(CardProviderContract.Card.CONTENT_URI, selection, selectionArgs);
    }

    private String sendImageToSmartAssistant(Bitmap bitmap, Uri imageFileUri) {
        // Names the file with the current time in milliseconds plus ".png"; PNG is lossless, so
        // the quality value of 100 has no effect.
        String fileName = String.valueOf(System.currentTimeMillis()) + ".png";
        Uri uri = Uri.withAppendedPath(imageFileUri, fileName);

        OutputStream outputStream = null;
        try {
            outputStream = mContentResolver.openOutputStream(uri);
            // If the provider returns no stream, nothing is written, but the URI string is still
            // returned.
            if (outputStream != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A null URI signals failure, so the caller skips this image element.
            uri = null;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // Do nothing.
            }
        }

        return (uri == null) ? null : uri.toString();
    }

    private String sendImageToSmartAssistant(String imagePath, Uri imageFileUri) {
        if (imagePath != null && !imagePath.toLowerCase(Locale.getDefault()).startsWith("content://")) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            Uri uri = null;

            // An empty path leaves uri null and returns null.
            if (!imagePath.equals("")) {
                // Keeps the text after the last "/", so "/sdcard/pics/a.jpg" gives "a.jpg"; with
                // no "/", lastIndexOf gives -1, and the whole path is used.
                String fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());

                uri = Uri.withAppendedPath(imageFileUri, fileName);

                File imageFile = new File(imagePath);

                try {
                    outputStream = mContext.getContentResolver().openOutputStream(uri);
                    inputStream = new FileInputStream(imageFile);

                    // Copies the file in chunks of up to 131072 bytes until read returns -1.
                    byte[] buffer = new byte[128 * 1024];

                    while (true) {
                        int readCount = inputStream.read(buffer);

                        if (readCount == -1) {
                            break;
                        }

                        outputStream.write(buffer, 0, readCount);
                    }
                    outputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // A missing file or an I/O error returns null, so the image element is
                    // dropped.
                    uri = null;
                } catch (IOException e) {
                    e.printStackTrace();
                    uri = null;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                        // Do nothing.
                    }
                }
            }

            return (uri == null) ? null : uri.toString();
        } else {
            return imagePath;
        }
    }

    /**
     * Reads the flag that ConfigurationManager.registerCardProvider writes; it defaults to false
     * until registration succeeds.
     */
    private boolean isRegistered() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getBoolean("SmartAssistantCardProviderRegistered", false);
    }
}
