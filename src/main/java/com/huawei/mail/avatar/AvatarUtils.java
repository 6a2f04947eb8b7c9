/*
 * Produces round avatar bitmaps for mail senders. getAvatarBitmap tries the supplied contact photo
 * bytes first, then a cached contact photo for the address. Failing both, it generates an avatar
 * by hashing the sender's name or address into the Configs drawable table. Generated avatars are
 * circled and kept in a static map keyed by identifier and then by diameter. Diameters are cached
 * per size type the same way, so both maps last for the process.
 */
package com.huawei.mail.avatar;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.mail.photomanager.ContactPhotoManager;
import com.huawei.emailcommon.utility.HwUtils;

import java.util.HashMap;
import java.util.Locale;

public class AvatarUtils {

    private static final SparseIntArray sAvatarDiameter = new SparseIntArray();

    private static final HashMap<String, SparseArray<Bitmap>> sCacheBitmaps = new HashMap<String, SparseArray<Bitmap>>();

    /**
     * An empty identifier gets the default image at model 2, row 0, column 0.
     */
    public static Bitmap getSmallPhoto(Resources res, String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            LogUtils.i("PhotoUtils", "identifier get error.");
            return getDefaultBitmap(res);
        }
        int[] photoConfigs = getPhotoCoordinate(identifier);
        return getSmallBitmap(res, photoConfigs[0], photoConfigs[1], photoConfigs[2]);
    }

    private static Bitmap getDefaultBitmap(Resources res) {
        return getSmallBitmap(res, 2, 0, 0);
    }

    private static Bitmap getSmallBitmap(Resources resources, int model, int row, int column) {
        return BitmapFactory.decodeResource(resources, Configs.getModelValue(model, row, column));
    }

    /**
     * Maps the identifier's hash to a (model, row, column) coordinate of the 3 x 2 x 3 photo table.
     */
    private static int[] getPhotoCoordinate(String identifier) {
        int coordinateNum = 3;
        int[] result = new int[coordinateNum];
        result[0] = result[1] = result[2] = -1;

        // The mask keeps the key in 0..4095 before it is taken modulo 18. Example: key 4000 gives
        // 4000 % 18 = 4, which is model 0, row 1, column 1.
        int mask = 0xfff; // low 12 bits
        int key = identifier.hashCode();

        int finalPhotoNum = 18; // 3 * 6 = 18

        key = Math.abs(key & mask);
        int photoNum = key % finalPhotoNum;

        result[0] = photoNum / 6;
        photoNum = photoNum % 6;

        result[1] = photoNum / 3;
        photoNum = photoNum % 3;

        result[2] = photoNum;

        return result;
    }

    public static Bitmap getConversationAvatar(Resources resources, Address senderAddress, byte[] senderContactPhoto) {
        // Size type 1 selects the photo_icon_size dimension.
        int avatarDiameter = getAvatarDiameter(resources, 1);
        return getAvatarBitmap(resources, senderAddress, senderContactPhoto, avatarDiameter);
    }

    public static Bitmap getAvatarBitmap(Resources resources, Address address, byte[] senderContactPhoto,
        int avatarDiameter) {
        Bitmap photoIcon = null;
        if (senderContactPhoto != null && senderContactPhoto.length > 0) {
            photoIcon = BitmapFactory.decodeByteArray(senderContactPhoto, 0, senderContactPhoto.length);
        }
        // The cached contact photo is looked up only when no bytes were given or they failed to
        // decode.
        if (photoIcon == null && address != null) {
            photoIcon = ContactPhotoManager.loadCachedPhotoBitmap(address.getAddress(), avatarDiameter, avatarDiameter);
        }
        if (photoIcon != null) {
            return HwUtils.getCircleBitmap(photoIcon, avatarDiameter, avatarDiameter, 0, 0);
        }

        // A null address, or one with neither name nor address, yields the empty identifier. All
        // such senders share one cache entry and the default image.
        String identifier = getAddressIdentifier(address);

        SparseArray<Bitmap> bitmapArray = sCacheBitmaps.get(identifier);
        if (bitmapArray == null) {
            bitmapArray = new SparseArray<Bitmap>();
            sCacheBitmaps.put(identifier, bitmapArray);
        }
        // Each identifier keeps one circled bitmap per diameter, so a sender shown at two sizes is
        // generated twice and then reused.
        photoIcon = bitmapArray.get(avatarDiameter);
        if (photoIcon != null) {
            return photoIcon;
        }
        if (photoIcon == null) {
            photoIcon = getSmallPhoto(resources, identifier);
        }

        if (photoIcon != null) {
            Bitmap avatar = HwUtils.getCircleBitmap(photoIcon, avatarDiameter, avatarDiameter, 0, 0);
            bitmapArray.put(avatarDiameter, avatar);
            return avatar;
        }
        return null;
    }

    public static int getAvatarDiameter(Resources res, int sizeType) {
        // A stored 0 counts as not yet looked up. A type other than 1 or 2 uses photo_icon_size
        // but is cached under its own key.
        int avatarDiameter = sAvatarDiameter.get(sizeType, 0);
        if (avatarDiameter == 0) {
            int valueId;
            switch (sizeType) {
                case 1:
                    valueId = R.dimen.photo_icon_size;
                    break;
                case 2:
                    valueId = R.dimen.conversation_scrap_photo_size;
                    break;
                default:
                    valueId = R.dimen.photo_icon_size;
                    break;
            }
            avatarDiameter = res.getDimensionPixelSize(valueId);
            sAvatarDiameter.put(sizeType, avatarDiameter);
        }

        return avatarDiameter;
    }

    /**
     * Prefers the display name over the address and lowercases with Locale.US, so the same name in
     * any case hashes to the same avatar.
     */
    private static String getAddressIdentifier(Address address) {
        if (address == null) {
            return "";
        }

        String identifier = address.getPersonal();
        if (TextUtils.isEmpty(identifier)) {
            identifier = address.getAddress();
        }
        if (TextUtils.isEmpty(identifier)) {
            return "";
        }

        return identifier.toLowerCase(Locale.US);
    }
}
