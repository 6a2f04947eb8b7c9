package com.velberia.email.email_spam_classify.textclassification;

import android.util.Log;

import com.google.gson.Gson;
import com.velberia.email.email_spam_classify.model.JunkClassifyBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The junk classification served by a model server at a url: a text's tokens are posted to its junk_classify
 * model's predict call, in the background; its answer is logged.
 */
public class RemoteTextClassificationClient {
    private static final String TAG = "RemoteTextClassification";
    private static final MediaType JSON = MediaType.parse("application/json");
    private static RemoteTextClassificationClient sInstance;

    private final String mUrl;
    private final OkHttpClient mClient = new OkHttpClient();

    private RemoteTextClassificationClient(String url) {
        mUrl = url;
    }

    /** The client of the server at this url (a new one when the url changes). */
    public static synchronized RemoteTextClassificationClient getInstance(String url) {
        if (sInstance == null || !sInstance.mUrl.equals(url)) {
            sInstance = new RemoteTextClassificationClient(url);
        }
        return sInstance;
    }

    public void remotePredict(JunkClassifyBean bean) {
        Request request = new Request.Builder().url(mUrl + "/v1/models/junk_classify:predict")
                .post(RequestBody.create(JSON, new Gson().toJson(bean))).build();
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "predict failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    Log.v(TAG, "predict: " + r.code() + " " + (r.body() == null ? "" : r.body().string()));
                }
            }
        });
    }
}
