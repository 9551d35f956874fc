/*
 * Hosts a single PanFragment and configures the screen around it from the launching Intent's
 * extras. onCreate copies those extras onto the fragment and picks a toolbar title. Back presses
 * go to the fragment first. Returning from certain child activities restarts this screen with the
 * same Intent. Each restart runs a background login check whose result is only logged.
 */
package com.jalrorio.n301;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.jalrorio.n301.Fragment.PanFragment;
import com.jalrorio.n301.Http.HttpPostCommLoginAsyncTask;
import com.jalrorio.n301.Static.StaticValue;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

public class PanActivity extends StackActivity {

    /**
     * Copied from the launching Intent in onCreate; each stays null (or 0 for TYPE) until then.
     */
    protected String ARGUMENT, ARGUMENT_SUB, REF;
    protected int TYPE;
    protected TextView titleTextView;
    /**
     * Exposes TYPE and ARGUMENT to code that holds a reference to this activity.
     */
    public int getType() {return TYPE;}
    public String getArgument() {return ARGUMENT;}

    private PanFragment panFragment;

    private String QUERY;

    /**
     * The fragment gets the first chance to consume Back; only when its onBack returns false does
     * the default behaviour (normally finishing) run.
     */
    @Override
    public void onBackPressed() {
        if(panFragment != null) {
            if(panFragment.onBack() == false) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs each time the activity returns from the stopped state, not on first launch. The login
     * task's outcomes are only logged, so the screen does not react to them.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        new HttpPostCommLoginAsyncTask(this,
                5, new HttpPostCommLoginAsyncTask.OnHttpPostCommLoginAsyncTaskListener() {
            @Override
            public void onSuccess() {
                Log.d("login log","Success!!");
            }

            @Override
            public void notSignedUp() {
                Log.d("login log","not Signed Up");
            }

            @Override
            public void onFailure(String msg) {
                Log.d("login log",msg);
            }
        }).execute();
    }

    /**
     * Passes 0 to PanUtil.setBadge every time the screen comes to the foreground.
     */
    @Override
    public void onResume(){
        super.onResume();
        PanUtil.setBadge(0,this);
    }

    /**
     * Recreating by finish plus startActivity(getIntent()) relaunches with the same extras, so
     * onCreate rebuilds the fragment with the same arguments. Request codes 1000, 1005 and 1006
     * trigger this only on RESULT_OK, while 1007 triggers it for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1000 && resultCode == RESULT_OK){
            finish();
            startActivity(getIntent());
        }
        if(requestCode == 1005 && resultCode == RESULT_OK){
            finish();
            startActivity(getIntent());
        }
        if(requestCode == 1006 && resultCode == RESULT_OK){
            finish();
            startActivity(getIntent());
        }

        if(requestCode == 1007){
            finish();
            startActivity(getIntent());
        }
    }

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        setContentView(R.layout.activity_pan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        titleTextView = findViewById(R.id.title_text);

        // The same server client id string is used for both the ID token request and the server
        // auth code request.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_server_client_id))
                .requestServerAuthCode(getString(R.string.google_server_client_id))
                .requestEmail()
                .requestProfile()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // The transaction is committed only after the fragment's arguments are set, so the
        // fragment sees them when it is created.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        panFragment = new PanFragment();

        //panActivity 생성시!!
        Intent intent = getIntent();
        // getExtras() must be non-null here; a launch without extras throws NullPointerException
        // on this line.
        ARGUMENT = intent.getExtras().getString("ARGUMENT");
        ARGUMENT_SUB = intent.getExtras().getString("ARGUMENT_SUB");
        TYPE = intent.getExtras().getInt("TYPE");
        REF = intent.getExtras().getString("REF");
        QUERY = intent.getExtras().getString("QUERY");

        // CHECK_LOGIN is not kept on the activity and only travels to the fragment through the
        // Bundle below.
        boolean CHECK_LOGIN = intent.getExtras().getBoolean("CHECK_LOGIN");

        Bundle extras = new Bundle();
        extras.putString("ARGUMENT",ARGUMENT);
        extras.putInt("TYPE",TYPE);
        extras.putString("REF",REF);
        extras.putString("ARGUMENT_SUB",ARGUMENT_SUB);
        extras.putString("QUERY",QUERY);
        extras.putBoolean("CHECK_LOGIN",CHECK_LOGIN);
        panFragment.setArguments(extras);

        ft.add(R.id.frame,panFragment,"panfragment");
        ft.commit();

        //type에 따른 제목 달기
        String userID  = PanUtil.getId(this);
        // For TYPE 7 the title depends on whether ARGUMENT equals the stored user id, which
        // requires ARGUMENT to be non-null. Every other TYPE takes its title from
        // StaticValue.TYPE_TO_TITLE.
        if(TYPE == 7){
            if(ARGUMENT.equals(userID)){
                titleTextView.setText("마이 페이지");
            } else {
                titleTextView.setText("다른사람 페이지");
            }
        } else {
            titleTextView.setText(StaticValue.TYPE_TO_TITLE(TYPE));
        }

    }

    /**
     * The Up arrow closes the screen with RESULT_CANCELED. Returning true for every item marks all
     * menu selections as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            setResult(RESULT_CANCELED,new Intent());
            finish();
        }

        return true;
    }
}
