// Stand-in for the Naver login SDK, which no registry serves: no Naver service is reached.
package com.nhn.android.naverlogin;

public abstract class OAuthLoginHandler {
    public abstract void run(boolean success);
}
