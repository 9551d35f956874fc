// Stand-in for the Kakao SDK, which no registry serves: no Kakao service is reached.
// Holds the token this device has; only a test's own call gives it one (setToken).
package com.kakao.sdk.auth;

import com.kakao.sdk.auth.model.OAuthToken;

public class TokenManager {
    private static final TokenManager instance = new TokenManager();
    private OAuthToken token;

    public static TokenManager getInstance() {
        return instance;
    }

    public OAuthToken getToken() {
        return token;
    }

    public void setToken(OAuthToken token) {
        this.token = token;
    }
}
