// Stand-in for the Kakao SDK, which no registry serves: no Kakao service is reached.
package com.kakao.sdk.auth.model;

public class OAuthToken {
    private final String accessToken;
    private final String refreshToken;

    public OAuthToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
