// Stand-in for the Kakao SDK, which no registry serves: no Kakao service is reached.
// A refresh answers with an error while the device holds no token, else with a new access token.
package com.kakao.sdk.auth;

import com.kakao.sdk.auth.model.OAuthToken;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class AuthApiClient {
    private static final AuthApiClient instance = new AuthApiClient();

    public static AuthApiClient getInstance() {
        return instance;
    }

    public void refreshAccessToken(Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        OAuthToken token = TokenManager.getInstance().getToken();
        if (token == null || token.getRefreshToken() == null) {
            callback.invoke(null, new IllegalStateException("refresh token doesn't exist"));
            return;
        }
        OAuthToken refreshed = new OAuthToken(UUID.randomUUID().toString(), token.getRefreshToken());
        TokenManager.getInstance().setToken(refreshed);
        callback.invoke(refreshed, null);
    }
}
