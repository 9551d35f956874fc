/*
 * Restores a saved login session with the app's server, retrying on failure and reporting the
 * outcome through a listener. execute first asks the server whether the session is still live
 * (handleCheckLogin). If the server says it is not, doTask picks a re-login path from the stored
 * login type: plain id and password, Facebook, Kakao, Naver or Google. That path gets or refreshes
 * the provider token and sends it to the server. Each provider login reply goes to handleResult
 * and each error to handleFailure, which counts down the shared retry field and restarts the flow
 * from execute until it runs out.
 */
package com.jalrorio.n301.Http;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.kakao.sdk.auth.AuthApiClient;
import com.kakao.sdk.auth.model.OAuthToken;
import com.nhn.android.naverlogin.OAuthLogin;
import com.jalrorio.n301.R;
import com.jalrorio.n301.Util.PanUtil;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class HttpPostCommLoginAsyncTask {


    /**
     * Outcomes of a run: onSuccess once the server confirms a login, onFailure when retries are
     * used up, and notSignedUp when the stored login type is 0.
     */
    public interface OnHttpPostCommLoginAsyncTaskListener {
        void onSuccess();
        void onFailure(String msg);
        void notSignedUp();
    }

    private OnHttpPostCommLoginAsyncTaskListener listener;
    private Context context;
    /**
     * Total attempts left, shared by every path and counted down only in handleFailure; a value of
     * 1 makes the first failure final.
     */
    private int retry;
    /**
     * Kept as a field so handleSignInNaverResult can still read the token after an asynchronous
     * refresh has finished.
     */
    private OAuthLogin mOAuthLoginInstance;

    public HttpPostCommLoginAsyncTask(Context context, int retry, OnHttpPostCommLoginAsyncTaskListener listener) {
        this.context = context;
        this.retry = retry;
        this.listener = listener;
    }

    /**
     * Single-attempt variant: with retry 1, handleFailure's pre-decrement gives 0, so no retry
     * happens.
     */
    public HttpPostCommLoginAsyncTask(Context context, OnHttpPostCommLoginAsyncTaskListener listener) {
        this.context = context;
        this.retry = 1;
        this.listener = listener;
    }

    public void execute() {

        // Login type 0 means no stored login, so the server is not contacted at all.
        if (PanUtil.getLoginType(context) != 0) {
            handleCheckLogin();
        } else {
            listener.notSignedUp();
        }
    }
    public void doTask() {
        // Reached only from handleCheckLogin when the server reports the session is no longer
        // logged in.
        switch (PanUtil.getLoginType(context)) {

            case 1: {
                //일반로그인인 경우 일반로그인 태스크 실행.
                normalLoginTask();
                break;
            }
            case 2: {
                //페이스북로그인인 경우 페이스북 로그인 태스크 실행.
                facebookLoginTask();
                break;
            }
            case 3: {
                //카카오톡 로그인인 경우 카카오톡 태스크 실행.
                kakaoLoginTask();
                break;
            }
            case 4: {
                //네이버로그인인경우 네이버로그인 태스크 실행.
                naverLoginTask();
                break;
            }
            case 5: {
                //구글로그인인 경우 구글로그인 태스크 실행.
                googleLoginTask();
                break;
            }
            case 0: {
                listener.notSignedUp();
                break;
            }
        }
    }

    private void normalLoginTask() {

        // Resends the id and password stored on the device.
        PanUtil.getNormalLogin(context,PanUtil.getId(context), PanUtil.getPassword(context), new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_error(int error_code, String message) {
                handleFailure("일반 로그인 판 서비스 통신중 에러가 발생했습니다.");
            }
            @Override
            public void on_result(String data) {
                handleResult(data);
            }
        });
    }

    private void facebookLoginTask() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null){
            // An expired token is refreshed first, and the server login then uses the token
            // delivered to the refresh callback rather than the stale one.
            if(accessToken.isExpired()) {
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken accessToken) {
                        PanUtil.getFacebookLogin(context, accessToken.getToken(), new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                            @Override
                            public void on_error(int error_code, String message) {
                                handleFailure("페이스북 토큰 갱신후 페이스북 로그인 판 서버 통신중 에러가 발생했습니다.");
                            }
                            @Override
                            public void on_result(String data) {
                                handleResult(data);
                            }
                        });
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        handleFailure("페이스북 로그인 토큰 갱신에 실패했습니다.");
                    }
                });
            } else {
                PanUtil.getFacebookLogin(context, accessToken.getToken(), new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                    @Override
                    public void on_error(int error_code, String message) {
                        handleFailure("페이스북 로그인 판 서버 통신중 에러가 발생했습니다.");
                    }
                    @Override
                    public void on_result(String data) {
                        handleResult(data);
                    }
                });
            }
        } else {
            // No current token at all counts as a failure and so uses up one retry.
            handleFailure("페이스북 로그인 토큰이 없습니다.");
        }
    }

    private void kakaoLoginTask() {
        // Kakao always refreshes its token before the server login, with no expiry check first.
        AuthApiClient.getInstance().refreshAccessToken(new Function2<OAuthToken, Throwable, Unit>() {
            @Override
            public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                // The error is reported here, but the token branch below is still checked on its
                // own.
                if(throwable != null){
                    Log.d("######","카카오톡 토큰 갱신 오류",throwable);
                    handleFailure("카카오톡 토큰 갱신 오류.");
                }
                if(oAuthToken != null){
                    PanUtil.getKakaoLogin(context, oAuthToken.getAccessToken(), new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                        @Override
                        public void on_error(int error_code, String message) {
                            handleFailure("카카오톡 토큰 갱신후 페이스북 로그인 판 서버 통신중 에러가 발생했습니다.");
                        }
                        @Override
                        public void on_result(String data) {
                            handleResult(data);
                        }
                    });
                }
                return null;
            }
        });

    }

    private void naverLoginTask() {
        mOAuthLoginInstance = OAuthLogin.getInstance();
        // The client id, secret and app name come from string resources; getState below depends on
        // this init.
        mOAuthLoginInstance.init(
                context,
                context.getString(R.string.naver_client_id),
                context.getString(R.string.naver_client_secret),
                context.getString(R.string.app_name)
        );
        switch (mOAuthLoginInstance.getState(context)) {

            case NEED_INIT: {
                handleFailure("네이버 sdk가 초기화되지 않았습니다.");
                return;
            }
            case NEED_LOGIN: {
                handleFailure("네이버 로그인이 요구됩니다.");
                return;
            }

            case NEED_REFRESH_TOKEN: {
                // The refresh runs off the main thread. Its onSuccess ignores the passed token
                // because handleSignInNaverResult re-reads the token from mOAuthLoginInstance.
                NaverRefreshAsyncTask naverRefreshAsyncTask = new NaverRefreshAsyncTask(context, mOAuthLoginInstance, new NaverRefreshAsyncTask.OnNaverRefreshAsyncTaskListener() {
                    @Override
                    public void onFailure(String message) {
                        handleFailure(message);
                    }
                    @Override
                    public void onSuccess(String token) {
                        handleSignInNaverResult();
                    }
                });
                naverRefreshAsyncTask.execute();
                return;
            }
            // A valid token goes straight to the server login.
            case OK: {
                handleSignInNaverResult();
            }
        }
    }


    private void handleSignInNaverResult() {


        // The server receives both the access token and its token type.
        PanUtil.getNaverLogin(context, mOAuthLoginInstance.getAccessToken(context), mOAuthLoginInstance.getTokenType(context), new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_error(int error_code, String message) {
                handleFailure("카카오톡 판서버 통신중 에러가 발생했습니다.");
            }
            @Override
            public void on_result(String data) {
                handleResult(data);
            }
        });
    }


    /**
     * Used when the cached Google account has expired. silentSignIn obtains a fresh account
     * without UI, asking for an id token for the server client id, and that id token is then sent
     * to the server.
     */
    private void refreshGoogleLoginTask() {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.google_server_client_id))
                .requestServerAuthCode(context.getString(R.string.google_server_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        // The cast requires context to be an Activity; with this overload the listener is bound to
        // that activity's lifecycle.
        task.addOnCompleteListener((Activity) context, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(final Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    GoogleSignInAccount account = task.getResult();

                    PanUtil.getGoogleLogin(context, account.getIdToken(), new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                        @Override
                        public void on_error(int error_code, String message) {
                            handleFailure("구글 로그인 판 서버 통신중 에러가 발생했습니다.");
                        }
                        @Override
                        public void on_result(String data) {
                            handleResult(data);
                        }
                    });

                } else {
                    handleFailure("구글 계정 갱신중 에러가 발생했습니다.");
                }
            }
        });
    }


    private void googleLoginTask() {
        // Uses the locally cached account; a null result means there is no Google sign-in on the
        // device.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if(account != null) {
            if(account.isExpired()) {
                Log.d("#######", "googleLoginTask: rererere");
                refreshGoogleLoginTask();
            } else {
                PanUtil.getGoogleLogin(context, account.getIdToken(), new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                    @Override
                    public void on_error(int error_code, String message) {
                        handleFailure("구글 로그인 판 서버 통신중 에러가 발생했습니다.");
                    }
                    @Override
                    public void on_result(String data) {
                        handleResult(data);
                    }
                });
            }
        } else {
            handleFailure("구글 로그인 어카운트 취득중 에러가 발생했습니다.");
        }

    }

    /**
     * Expects a reply shaped like {"success":true,"user_info":{"username":"…","is_auth":true}};
     * only "success" decides whether the login counts.
     */
    final void handleResult(String data) {
        boolean is_login = false;
        boolean is_auth = false;
        try {

            JSONObject obj = new JSONObject(data);
            is_login = obj.getBoolean("success");

            //유저 정보로부터 isAuth 값을 확인하고 유저정보를 갱신한다.

            try {
                // The inner try means a missing or malformed user_info leaves is_auth false
                // without failing a login whose success is true.
                JSONObject userObj = obj.getJSONObject("user_info");
                String username = userObj.getString("username");
                is_auth = userObj.getBoolean("is_auth");
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs after parse errors too, e.g. non-JSON data leaves is_login
            // false and ends in handleFailure.
            if (is_login) {
                PanUtil.setIsAuth(context,is_auth);
                listener.onSuccess();
            } else {
                handleFailure("통신후 파싱중 에러가 발생했습니다.");
            }

        }
    }

    final void handleFailure(String message) {
        Log.d("#######", "handleFailure: "+message);
        // Pre-decrement trace: retry 3 gives 2 and then 1, so two restarts happen; the third
        // failure gives 0 and is reported.
        if (--retry > 0) {
            // Restarts from execute, so the server login check is redone, not just the provider
            // step that failed.
            execute();
        } else {
            // User info is cleared only on the final failure, before the listener is told.
            PanUtil.clearUserInfo(context);
            listener.onFailure(message);
        }
    }

    private void handleCheckLogin() {

        // This reply uses the keys isLogin and isAuth, unlike the success/user_info keys read in
        // handleResult.
        PanUtil.getIsLogin(context, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_error(int error_code, String message) {
                handleFailure("로그인 여부 확인중 에러가 발생했습니다.");
            }
            @Override
            public void on_result(String data) {
                Log.d("#######", "on_result: " + data);
                boolean is_login = false;
                boolean is_auth = false;

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A reply without isLogin is a failure rather than "not logged in".
                    if(jsonObject.has("isLogin")){
                        is_login = jsonObject.getBoolean("isLogin");
                        if(jsonObject.has("isAuth")){
                            is_auth = jsonObject.getBoolean("isAuth");
                        } else {
                            //isAuth 가 없다는 건 아직 인증을 받지 않은 것으로 보고 not auth 로 특정한다.
                            is_auth = false;
                        }

                        if(is_login){
                            PanUtil.setIsAuth(context,is_auth);
                            listener.onSuccess();
                        } else {
                            // The server reports a dead session, so the provider-specific re-login
                            // starts.
                            doTask();
                        }
                    } else {
                        handleFailure("로그인 여부 확인 로그인여부 확인중 에러가 발생했습니다.");
                    }
                } catch (Exception e) {
                    // Any JSON exception, including a non-boolean isLogin, costs one retry.
                    handleFailure("json parsing error");
                }
            }
        });
    }

}
