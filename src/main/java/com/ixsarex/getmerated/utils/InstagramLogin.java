package com.ixsarex.getmerated.utils;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratanex.util.LogIt;
import com.ixsarex.getmerated.GMRApplication;
import com.ixsarex.getmerated.R;
import com.ixsarex.getmerated.bo.InstagramUser;
import com.ixsarex.getmerated.bo.MemberLoginBean;
import com.ixsarex.getmerated.net.GMRApi;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Finishes an Instagram sign-in. InstagramAuthActivity returns the authorization code as
 * "instagram_request_token"; this class trades it with Instagram for the access token and user,
 * and can then log in to the server with that token. Build it with {@link Builder}.
 */
public class InstagramLogin {

    public static final String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    private static final String INSTAGRAM_CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    /**
     * Instagram redirects here with the code. InstagramAuthActivity catches it, and the token
     * exchange must repeat it.
     */
    public static final String CALLBACK_URL_INSTAGRAM = "x-oauthflow-instagram://instagramlogin";
    /**
     * Filled with the client id and the callback URL. Both paths follow the instagram_api_uri setting.
     */
    public static final String AUTHORIZATION_URL = "oauth/authorize/?client_id=%s&redirect_uri=%s&response_type=code";
    private static final String ACCESS_TOKEN_URL = "oauth/access_token";

    private final String mRequestToken;
    private final Response.Listener<MemberLoginBean> mLoginListener;
    private final Response.Listener<String> mInstagramListener;
    private final Response.ErrorListener mErrorListener;

    private InstagramLogin(Builder builder) {
        mRequestToken = builder.mRequestToken;
        mLoginListener = builder.mLoginListener;
        mInstagramListener = builder.mInstagramListener;
        mErrorListener = builder.mErrorListener;
    }

    /**
     * Trades the code, stores the Instagram access token and user id, then logs in with
     * Instagram/Login. The member goes to the login listener.
     */
    public void doInstagramAuthenticationForLogin() {
        requestAccessToken(response -> {
            InstagramUser instagramUser = new Gson().fromJson(response, InstagramUser.class);
            if (instagramUser == null || TextUtils.isEmpty(instagramUser.getAccessToken())) {
                LogIt.e(InstagramLogin.class, "Instagram returned no access token");
                mErrorListener.onErrorResponse(new VolleyError("Instagram returned no access token"));
                return;
            }
            GMRApplication.getPreferences().setInstagramAccessToken(instagramUser.getAccessToken());
            if (instagramUser.getUser() != null) {
                GMRApplication.getPreferences().setInstagramUserId(Long.parseLong(instagramUser.getUser().getId()));
            }
            GMRApi.getInstance().loginUser(GMRApi.INSTAGRAM_LOGIN, "&token=" + instagramUser.getAccessToken(),
                    mLoginListener, mErrorListener);
        });
    }

    /**
     * Only trades the code. Instagram's JSON reply (access_token and user) goes to the Instagram
     * listener as it came.
     */
    public void doInstagramAuthenticationOnly() {
        requestAccessToken(mInstagramListener);
    }

    private void requestAccessToken(Response.Listener<String> listener) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", INSTAGRAM_CLIENT_ID);
        params.put("client_secret", INSTAGRAM_CLIENT_SECRET);
        params.put("grant_type", "authorization_code");
        params.put("redirect_uri", CALLBACK_URL_INSTAGRAM);
        params.put("code", mRequestToken);
        GMRApi.getInstance().postToServer(GMRApplication.getInstance().getString(R.string.instagram_api_uri) + ACCESS_TOKEN_URL, params, listener, mErrorListener);
    }

    public static class Builder {
        private String mRequestToken;
        private Response.Listener<MemberLoginBean> mLoginListener;
        private Response.Listener<String> mInstagramListener;
        private Response.ErrorListener mErrorListener;

        public Builder() {
        }

        public Builder requestToken(String requestToken) {
            mRequestToken = requestToken;
            return this;
        }

        public Builder loginListener(Response.Listener<MemberLoginBean> loginListener) {
            mLoginListener = loginListener;
            return this;
        }

        public Builder instagramListener(Response.Listener<String> instagramListener) {
            mInstagramListener = instagramListener;
            return this;
        }

        public Builder errorListener(Response.ErrorListener errorListener) {
            mErrorListener = errorListener;
            return this;
        }

        public InstagramLogin Build() {
            return new InstagramLogin(this);
        }
    }
}
