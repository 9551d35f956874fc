/*
 * Refreshes the Naver access token on a background thread and delivers the result on the main
 * thread through a two-method listener.
 */
package com.jalrorio.n301.Http;

import android.content.Context;
import android.os.AsyncTask;

import com.nhn.android.naverlogin.OAuthLogin;

public class NaverRefreshAsyncTask extends AsyncTask<Void,Integer,String > {


    private OnNaverRefreshAsyncTaskListener listener;
    private Context context;
    private OAuthLogin mOAuthLoginInstance;

    public NaverRefreshAsyncTask(Context context,OAuthLogin mOAuthLoginInstance,OnNaverRefreshAsyncTaskListener listener) {
        this.context = context;
        this.mOAuthLoginInstance = mOAuthLoginInstance;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The blocking refresh call runs in doInBackground so it stays off the main thread.
        return mOAuthLoginInstance.refreshAccessToken(context);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // A null token is turned into onFailure; any other value is passed to onSuccess.
        if(s == null){
            listener.onFailure("네이버 토큰 갱신시에 문제가 있습니다.");
        } else {
            listener.onSuccess(s);
        }
    }

    public interface OnNaverRefreshAsyncTaskListener {
        void onSuccess(String token);
        void onFailure(String message);
    }
}
