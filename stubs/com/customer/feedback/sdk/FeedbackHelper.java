// Stand-in for the customer feedback SDK's FeedbackHelper (served by no registry): keeps the feedback id, consent
// flags and look; opening feedback reports to the request listener the personal data a feedback request would carry
// (id, brand, model, OS). Nothing is sent anywhere and no feedback page is shown.
package com.customer.feedback.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.customer.feedback.sdk.model.RequestData;

import java.util.ArrayList;
import java.util.List;

public class FeedbackHelper {
    public interface RequestMadeCallback {
        void onRequestMade(List<RequestData> list);
    }

    private static String id;
    private static boolean networkUserAgree;
    private static int dataSavedCountry;
    private static boolean userAgree;
    private static boolean behaviorAgree;
    private static int themeColor;
    private static RequestMadeCallback requestMadeCallback;

    private final Context context;
    private int orientation;

    private FeedbackHelper(Context context) {
        this.context = context;
    }

    public static FeedbackHelper getInstance(Context context) {
        return new FeedbackHelper(context.getApplicationContext());
    }

    public static String getId() {
        return id;
    }

    public static void setId(String value) {
        id = value;
    }

    public static void setNetworkUserAgree(boolean agree) {
        networkUserAgree = agree;
    }

    public static void setDataSavedCountry(int country) {
        dataSavedCountry = country;
    }

    public static void setUserPrivacyBehaviorAgree(boolean user, boolean behavior) {
        userAgree = user;
        behaviorAgree = behavior;
    }

    public static void setThemeColor(int color) {
        themeColor = color;
    }

    public static void setRequestMadeListener(RequestMadeCallback callback) {
        requestMadeCallback = callback;
    }

    public void setLargeScreenOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setCommonOrientationType(int orientation) {
        this.orientation = orientation;
    }

    public void openFeedback(Activity activity) {
        if (!networkUserAgree || requestMadeCallback == null) return;
        List<RequestData> list = new ArrayList<>();
        if (id != null) list.add(new RequestData.OpenId(id));
        list.add(new RequestData.Brand(Build.BRAND));
        list.add(new RequestData.Model(Build.MODEL));
        list.add(new RequestData.Os(Build.VERSION.RELEASE));
        requestMadeCallback.onRequestMade(list);
    }
}
