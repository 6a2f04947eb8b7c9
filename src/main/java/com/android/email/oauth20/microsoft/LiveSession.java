/*
 * Holds one OAuth session as nullable strings (access token, refresh token, expiry text and error
 * fields) and converts it to and from JSON. jsonSerialize passes every field to putIfNotNull,
 * while jsonDeserialize reads each key with an empty-string fallback. LiveSessionManager encrypts
 * the serialized string under the lower-cased account name and decrypts and deserializes it on
 * read.
 */
package com.android.email.oauth20.microsoft;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.email.oauth20.JsonParserUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates all of the state values surrounding an active session.  This object is also
 * responsible for serializing and deserializing itself.
 */
public class LiveSession {

    private static final String KEY_ACCESS_TOKEN = "accessToken";

    private static final String KEY_EXPIRES_IN = "expiresIn";

    private static final String KEY_REFRESH_TOKEN = "refreshToken";

    private static final String KEY_ERROR = "error";

    private static final String KEY_ERROR_DESCRIPTION = "errorDescription";

    /**
     * The fallback for every key in jsonDeserialize, so callers test fields with TextUtils.isEmpty
     * rather than for null.
     */
    private static final String EMPTY_STR = "";

    /**
     * Holds an absolute expiry time as Date.toString() text, as written by LiveSessionManager, not
     * a count of seconds; the manager parses it back with a matching pattern.
     */
    @Nullable
    private String mExpiresInStr;

    @Nullable
    private String mAccessToken;

    @Nullable
    private String mRefreshToken;

    @Nullable
    private String mErrorStr;

    @Nullable
    private String mErrorDescription;

    public LiveSession() {
    }

    /**
     * The error fields stay null here; only the refresh result handling in LiveSessionManager sets
     * them.
     */
    public LiveSession(String expiresInStr, String accessToken, String refreshToken) {
        this.mExpiresInStr = expiresInStr;
        this.mAccessToken = accessToken;
        this.mRefreshToken = refreshToken;
    }

    @Nullable
    public String getRefreshToken() {
        return mRefreshToken;
    }

    @Nullable
    public String getAccessToken() {
        return mAccessToken;
    }

    @Nullable
    public String getExpiresInStr() {
        return mExpiresInStr;
    }

    @Nullable
    public String getErrorStr() {
        return mErrorStr;
    }

    @Nullable
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    @Nullable
    public void setExpiresInStr(String expiresInStr) {
        mExpiresInStr = expiresInStr;
    }

    @Nullable
    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    @Nullable
    public void setErrorStr(String errorStr) {
        this.mErrorStr = errorStr;
    }

    @Nullable
    public void setErrorDescription(String errorDescription) {
        mErrorDescription = errorDescription;
    }

    /**
     * Returns a serialized JSON representation of this session
     */
    public JSONObject jsonSerialize() {
        JSONObject json = new JSONObject();

        JsonParserUtils.putIfNotNull(json, KEY_EXPIRES_IN, mExpiresInStr);

        JsonParserUtils.putIfNotNull(json, KEY_ACCESS_TOKEN, mAccessToken);

        JsonParserUtils.putIfNotNull(json, KEY_REFRESH_TOKEN, mRefreshToken);

        JsonParserUtils.putIfNotNull(json, KEY_ERROR, mErrorStr);

        JsonParserUtils.putIfNotNull(json, KEY_ERROR_DESCRIPTION, mErrorDescription);

        return json;
    }

    /**
     * This string form is what LiveSessionManager encrypts and stores.
     */
    public String jsonSerializeString() {
        return jsonSerialize().toString();
    }

    /**
     * Deserializes the session from the given JSON string.
     *
     * @param jsonStr The JSON string containing the state.
     */
    public static LiveSession jsonDeserialize(@NonNull String jsonStr) throws JSONException {
        // new JSONObject throws JSONException on malformed text; LiveSessionManager catches it and
        // returns a fresh empty session instead.
        return jsonDeserialize(new JSONObject(jsonStr));
    }

    public static LiveSession jsonDeserialize(@NonNull JSONObject json) throws JSONException {
        // Fields are assigned directly rather than through setters, which is allowed within the
        // same class.
        LiveSession liveSession = new LiveSession();

        liveSession.mRefreshToken = JsonParserUtils.getValue(json, KEY_REFRESH_TOKEN, EMPTY_STR);

        liveSession.mExpiresInStr = JsonParserUtils.getValue(json, KEY_EXPIRES_IN, EMPTY_STR);

        liveSession.mAccessToken = JsonParserUtils.getValue(json, KEY_ACCESS_TOKEN, EMPTY_STR);

        liveSession.mErrorStr = JsonParserUtils.getValue(json, KEY_ERROR, EMPTY_STR);

        liveSession.mErrorDescription = JsonParserUtils.getValue(
                json, KEY_ERROR_DESCRIPTION, EMPTY_STR);

        return liveSession;
    }
}
