// Stand-in for the Kakao SDK, which no registry serves: no Kakao service is reached.
// Signing in is not available here; logout forgets the token the device holds.
package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.TokenManager;
import com.kakao.sdk.auth.model.OAuthToken;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();

    public static UserApiClient getInstance() {
        return instance;
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        callback.invoke(null, new UnsupportedOperationException("이 기기에서는 카카오 로그인을 사용할 수 없습니다."));
    }

    public void logout(Function1<? super Throwable, Unit> callback) {
        if (TokenManager.getInstance().getToken() == null) {
            callback.invoke(new IllegalStateException("token doesn't exist"));
            return;
        }
        TokenManager.getInstance().setToken(null);
        callback.invoke(null);
    }
}
