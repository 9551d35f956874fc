/*
 * Every login path ends in a PanUtil request whose reply LoginListener reads: the id and password
 * form, sign-up, and the token from each of four social SDKs. The listener carries the login type
 * and, for the form paths only, the typed id and password. A social login therefore stores the
 * server's username instead and no password. Facebook and Google results come back through
 * onActivityResult, which handles the Google request code itself and passes every other code to
 * the Facebook CallbackManager. Kakao and Naver answer through their own callbacks.
 */
package com.jalrorio.n301;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;
import com.kakao.sdk.user.UserApiClient;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Logs in by id and password, signs up, or logs in through Facebook, KakaoTalk, Naver or Google.
 * On the server's success it stores what HttpPostCommLoginAsyncTask reads back (login type 1 id
 * and password, 2 Facebook, 3 Kakao, 4 Naver, 5 Google) and answers RESULT_OK.
 */
public class LoginActivity extends StackActivity {
    /**
     * Marks the Google sign-in result in onActivityResult.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;

    private EditText idEditText, passwordEditText, nicknameEditText, emailEditText;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setUpToolbar("로그인");

        idEditText = findViewById(R.id.login_id);
        passwordEditText = findViewById(R.id.login_password);
        nicknameEditText = findViewById(R.id.signup_nickname);
        emailEditText = findViewById(R.id.signup_email);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is trimmed, but the password is sent exactly as typed, spaces included.
                final String id = idEditText.getText().toString().trim();
                final String password = passwordEditText.getText().toString();
                if (id.isEmpty() || password.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "아이디와 비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                PanUtil.getNormalLogin(LoginActivity.this, id, password, new LoginListener(1, id, password));
            }
        });

        findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = idEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString();
                String nickname = nicknameEditText.getText().toString().trim();
                String email = emailEditText.getText().toString().trim();
                if (id.isEmpty() || password.isEmpty() || nickname.isEmpty() || email.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "아이디, 비밀번호, 닉네임, 이메일을 모두 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    Toast.makeText(LoginActivity.this, "이메일 형식이 올바르지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sign-up uses the same type 1 listener, so a successful sign-up stores the id and
                // password and logs in at once. The empty argument is passed as given.
                PanUtil.getSignUp(LoginActivity.this, id, nickname, email, password, "", new LoginListener(1, id, password));
            }
        });

        // Created before any login so the registered callback can receive the results that
        // onActivityResult forwards.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                PanUtil.getFacebookLogin(LoginActivity.this, loginResult.getAccessToken().getToken(), new LoginListener(2, null, null));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(LoginActivity.this, "페이스북 로그인에 실패했습니다.", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.login_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the public profile and email; the outcome arrives in the callback
                // registered above.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
            }
        });

        findViewById(R.id.login_kakao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Kakao SDK callback returns Kotlin Unit, so the Java lambda returns null. A
                // null token means failure, and the error's message is shown.
                UserApiClient.getInstance().loginWithKakaoAccount(LoginActivity.this, (token, error) -> {
                    if (token != null) {
                        PanUtil.getKakaoLogin(LoginActivity.this, token.getAccessToken(), new LoginListener(3, null, null));
                    } else {
                        Toast.makeText(LoginActivity.this, "카카오톡 로그인에 실패했습니다. " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    return null;
                });
            }
        });

        findViewById(R.id.login_naver).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final OAuthLogin oAuthLogin = OAuthLogin.getInstance();
                // The client id, secret and app name come from string resources; init runs on each
                // tap, before the login screen opens.
                oAuthLogin.init(LoginActivity.this, getString(R.string.naver_client_id), getString(R.string.naver_client_secret), getString(R.string.app_name));
                oAuthLogin.startOauthLoginActivity(LoginActivity.this, new OAuthLoginHandler() {
                    @Override
                    public void run(boolean success) {
                        if (success) {
                            // Sends both the access token and its type to the server.
                            PanUtil.getNaverLogin(LoginActivity.this, oAuthLogin.getAccessToken(LoginActivity.this),
                                    oAuthLogin.getTokenType(LoginActivity.this), new LoginListener(4, null, null));
                        } else {
                            Toast.makeText(LoginActivity.this, "네이버 로그인에 실패했습니다.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        findViewById(R.id.login_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests an ID token for the server's client id; that token is what is sent to
                // the server on success.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.google_server_client_id))
                        .requestServerAuthCode(getString(R.string.google_server_client_id))
                        .requestEmail()
                        .requestProfile()
                        .build();
                startActivityForResult(GoogleSignIn.getClient(LoginActivity.this, gso).getSignInIntent(), RC_GOOGLE_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            try {
                // Throws ApiException when sign-in failed or was cancelled, which leads to the
                // failure message.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                PanUtil.getGoogleLogin(this, account.getIdToken(), new LoginListener(5, null, null));
            } catch (ApiException e) {
                Toast.makeText(this, "구글 로그인에 실패했습니다.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Facebook's login screen reports through this activity's results, and the
            // CallbackManager needs them to call the registered callback.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the server's answer to a login or sign-up. Only a success stores anything.
     */
    private class LoginListener implements HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener {
        private int loginType;
        private String id, password;

        LoginListener(int loginType, String id, String password) {
            this.loginType = loginType;
            this.id = id;
            this.password = password;
        }

        @Override
        public void on_result(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                // The server reports a failure in the body with success set to false, not by
                // status; its message is shown when present.
                if (!obj.getBoolean("success")) {
                    Toast.makeText(LoginActivity.this, obj.optString("message", "로그인에 실패했습니다."), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject userObj = obj.getJSONObject("user_info");
                PanUtil.setLoginType(LoginActivity.this, loginType);
                // Form logins keep what was typed; social logins take the username the server
                // returned.
                PanUtil.setId(LoginActivity.this, id != null ? id : userObj.getString("username"));
                // Only the form paths have a password; a social login leaves any stored one as it
                // is.
                if (password != null) {
                    PanUtil.setPassword(LoginActivity.this, password);
                }
                // A missing is_auth counts as false.
                PanUtil.setIsAuth(LoginActivity.this, userObj.optBoolean("is_auth", false));
                // RESULT_OK tells the caller that login succeeded; every earlier return leaves
                // this screen open.
                setResult(RESULT_OK);
                finish();
            } catch (Exception e) {
                // A body that is not JSON, or that lacks success or user_info, ends here with a
                // generic message.
                Toast.makeText(LoginActivity.this, "로그인에 실패했습니다.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void on_error(int error_code, String message) {
            // Shows the HTTP status, or ERROR_IO (-1) when no answer came.
            Toast.makeText(LoginActivity.this, "서버와 통신하지 못했습니다. (" + error_code + ")", Toast.LENGTH_SHORT).show();
        }
    }
}
