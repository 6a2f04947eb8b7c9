package com.android.common.contacts;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.LruCache;

import java.util.List;

/**
 * Default contact helpers for names, lists and scaled dimensions.
 */
public class ContactUtilsImpl {

    public static final String NAME_SEPARATOR = ",";
    public static final String NAME_SENDER_LIST_SEPARATOR = "; ";
    public static final String NAME_SENDER_LIST_ELLIPSIS = "\u2026";

    /**
     * This will return a single instance of {@link ContactUtilsImpl}.
     */
    public static ContactUtilsImpl getInstance() {
        return sInstance;
    }

    protected static final ContactUtilsImpl sInstance = new ContactUtilsImpl();

    /**
     * Keyed by the full name; at most CACHE_SIZE (256) names are kept, the least recently used
     * dropped first.
     */
    protected final LruCache<String, String> mFirstNameCache =
        new LruCache<String, String>(CACHE_SIZE);

    private static final char ASCII_MAX = 0xff;
    private static final int CACHE_SIZE = 256;

    /**
     * Returns the contact full name's initials
     * This method return null if input param is null pointer or empty string
     */
    @SuppressLint("DefaultLocale")
    public String getInitials(String fullName) {
        String initials = null;

        if (!TextUtils.isEmpty(fullName)) {
            char[] cname = fullName.trim().toCharArray();
            boolean reverseNameOrder = false;

            boolean newName = false;
            char firstInit = 0;
            char lastInit = 0;
            int numChars = cname.length;
            for (int curChar = 0; curChar < numChars; curChar++) {
                switch (cname[curChar]) {
                    case ' ':
                        newName = true;
                        break;
                    case ',':
                        reverseNameOrder = true;
                        break;
                    default:
                        // Only letters up to 0xff count; other characters are skipped without
                        // starting a new name.
                        if (cname[curChar] <= ASCII_MAX && Character.isLetter(cname[curChar])) {
                            // The first letter starts firstInit; after each space the next letter
                            // replaces lastInit, so "Ann Marie Lee" gives 'A' and 'L'.
                            if (firstInit == 0) {
                                firstInit = cname[curChar];
                            } else if (newName) {
                                newName = false;
                                lastInit = cname[curChar];
                            }
                        }
                        break;
                }
            }
            // Names formatted as "First Last" are shown as such.
            // Names formatted as "Last, First..." are shown also as "First Last"
            if (firstInit != 0 && lastInit != 0) {
                // A comma anywhere swaps the order: "Lee, Ann" gives firstInit 'L' and lastInit
                // 'A', returned as "AL".
                char[] nameInitials = reverseNameOrder ? new char[] { lastInit, firstInit }
                        : new char[] { firstInit, lastInit };
                initials = String.valueOf(nameInitials);
            } else if (firstInit != 0) {
                initials = Character.toString(firstInit);
            } else if (lastInit != 0) {
                initials = Character.toString(lastInit);
            }
        }

        // Null or empty input, or input with no qualifying letter, returns null.
        return initials == null ? null : initials.toUpperCase();
    }

    /**
     * Returns just the first name, in the simple brute force case for English.
     * Subclasses may handle other languages.
     */
    public String getFirstName(String fullName) {
        String firstName = mFirstNameCache.get(fullName);
        if (firstName == null) {
            final int cnt = fullName.length();
            // The loop does not stop at a space, so the last space decides unless a comma ends the
            // loop: "Ann Marie Lee" gives "Ann Marie", "Lee, Ann" gives "Ann".
            for (int i = 0; i < cnt; i++) {
                switch (fullName.charAt(i)) {
                    case ' ': // assume "first last" format
                        firstName = fullName.substring(0, i).trim();
                        break;
                    case ',': // assume "last, first" format
                        firstName = fullName.substring(i + 1).trim();
                        i = cnt;
                        break;
                }
            }

            if (firstName == null) {
                // no spaces or commas
                firstName = fullName;
            }

            mFirstNameCache.put(fullName, firstName);
        }
        return firstName;
    }

    /**
     * Formats a semicolon separated list of names and returns it as a string.
     *
     * @param listOfSenders
     * @return {@link java.lang.String} with names
     */
    public static String formatList(List<String> listOfSenders) {
      StringBuilder senderList = new StringBuilder();
      int cnt = listOfSenders.size();
      for (int i = 0; i < cnt; i++) {
        String sender = listOfSenders.get(i);
        // A blank sender ends the list with an ellipsis and drops the rest: ["Ann", " ", "Bob"]
        // gives "Ann; …".
        if (TextUtils.isEmpty(sender.trim())) {
          // If we come across an empty sender add ellipsis to
          // signify.
          senderList.append(NAME_SENDER_LIST_ELLIPSIS);
          break;
        }
        senderList.append(listOfSenders.get(i));
        // No separator after the last name: ["Ann", "Bob"] gives "Ann; Bob".
        senderList.append(i != cnt-1 ? NAME_SENDER_LIST_SEPARATOR: "");
      }
      return senderList.toString();
    }

    public static int getScaledPixelSize(Resources resources, int dimensionResId)
            throws Resources.NotFoundException {
        return calculateScaledValue(resources, resources.getDimensionPixelSize(dimensionResId));
    }

    public static int getScaledPixelSize(TypedArray a, int index, int defValue) {
        return calculateScaledValue(a.getResources(), a.getDimensionPixelSize(index, defValue));
    }

    private static int calculateScaledValue(Resources resources, int size) {
        float currentScale = resources.getConfiguration().fontScale;
        // Rounds half up; size 10 at font scale 1.15 gives (int)(11.5 + 0.5) = 12. Scale 1.0
        // returns the size unchanged.
        return (currentScale != 1.0f)? (int)(size*currentScale + 0.5f) : size;
    }

}
