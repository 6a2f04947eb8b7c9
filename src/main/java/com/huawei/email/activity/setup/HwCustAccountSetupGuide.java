/*
 * Supplies fixed default answers for an account-setup guide's customization hooks: queries return
 * false, null or true, mutators ignore their arguments, and intents pass through unchanged, so
 * nothing a caller builds is altered by these calls.
 */
package com.huawei.email.activity.setup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class HwCustAccountSetupGuide {

    public HwCustAccountSetupGuide() {
    }

    public HwCustAccountSetupGuide(Context context) {
    }

    /**
     * Returns true for any parser state without reading from the parser.
     */
    public boolean judgeIfAddToItemList(XmlPullParser parser) {
        return true;
    }

    public boolean isParseCustSuccess() {
        return false;
    }

    public boolean getDispalyImage() {
        return false;
    }

    public String getLayoutType() {
        return null;
    }

    public String getImageName() {
        return null;
    }

    public String getAttributeValue() {
        return null;
    }

    public String getAttributeName() {
        return null;
    }

    public void addElement(XmlPullParser parser) {
    }

    public void addNullListItem() {
    }

    /**
     * Returns the same intent object whatever the position.
     */
    public Intent modfiyIntent(Intent intent, int position) {
        return intent;
    }

    public void addItem(ArrayList<Bitmap> bitmapList, ArrayList<String> valueList, ArrayList<String> keyList) {
    }

    /**
     * Leaves all three lists untouched and reports false.
     */
    public boolean addItemFromXml(ArrayList<Bitmap> bitmapList, ArrayList<String> valueList,
            ArrayList<String> keyList) {
        return false;
    }
}
