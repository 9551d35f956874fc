// Stand-in for the Naver login SDK, which no registry serves: no Naver service is reached.
// Its state follows this device: NEED_INIT before init, then NEED_LOGIN until a token is held;
// only a test's own call (setToken) gives the device a token. Signing in reports failure.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class OAuthLogin {
    public enum OAuthLoginState { NEED_INIT, NEED_LOGIN, NEED_REFRESH_TOKEN, OK }

    private static final OAuthLogin instance = new OAuthLogin();
    private boolean initialized;
    private String accessToken, refreshToken, tokenType;
    private long expiresAt;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        initialized = true;
    }

    public OAuthLoginState getState(Context context) {
        if (!initialized) return OAuthLoginState.NEED_INIT;
        if (refreshToken == null) return OAuthLoginState.NEED_LOGIN;
        if (accessToken == null || System.currentTimeMillis() >= expiresAt) return OAuthLoginState.NEED_REFRESH_TOKEN;
        return OAuthLoginState.OK;
    }

    public void setToken(String accessToken, String refreshToken, String tokenType, long expiresAt) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.tokenType = tokenType;
        this.expiresAt = expiresAt;
    }

    public String refreshAccessToken(Context context) {
        if (refreshToken == null) return null;
        accessToken = UUID.randomUUID().toString();
        expiresAt = System.currentTimeMillis() + 3600 * 1000L;
        return accessToken;
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getTokenType(Context context) {
        return tokenType;
    }

    public void logout(Context context) {
        setToken(null, null, null, 0);
    }

    public void startOauthLoginActivity(final Activity activity, final OAuthLoginHandler handler) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler.run(false);
            }
        });
    }
}
