package com.jalrorio.n301;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorio.n301.Fragment.MainPanFragment;
import com.jalrorio.n301.Fragment.PanFragment;
import com.jalrorio.n301.Fragment.PostFragment;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Http.HttpPostCommLoginAsyncTask;
import com.jalrorio.n301.Info.PopUpInfo;
import com.jalrorio.n301.Info.UserInfo;
import com.jalrorio.n301.Static.StaticValue;
import com.jalrorio.n301.Util.PanFirebaseMessagingService;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;
import com.jalrorio.n301.View.NoticePopupDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class MainActivity extends StackActivity {

    // google signin
    private GoogleApiClient mGoogleApiClient;

    AdmobPopupDialog admobPopupDialog;
    private ViewPagerAdapter adapter;
    private ViewPager viewPager = null;
    Fragment[] fragments = new Fragment[5];

    private InterstitialAd mInterstitialAd;
    private AdView adView;
    private Toast toast;
    private long backKeyPressedTime = 0;

    private ImageView titleImageView;
    private TextView titleTextView, countTextView;

    public int alertCount = 0;
    private int previousTab = 0;
    private boolean shouldShowInterstitialAd = false;

    /**
     * Shows the message badge on the message tab. A count of 0 hides it, 1 to 99 shows the number,
     * and anything above 99 shows "N" so the text stays short. It does nothing while countTextView
     * is null, which is the case until setUpViews has run.
     */
    private void setupBadge() {

        if (countTextView != null) {
            if (alertCount == 0) {
                if (countTextView.getVisibility() != View.GONE) {
                    countTextView.setVisibility(View.GONE);
                }
            } else if (alertCount > 99) {
                countTextView.setText("N");

                if (countTextView.getVisibility() != View.VISIBLE) {
                    countTextView.setVisibility(View.VISIBLE);
                }
            } else {
                countTextView.setText(String.valueOf(alertCount));

                if (countTextView.getVisibility() != View.VISIBLE) {
                    countTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Each tab view's tag is its index, 0 to 4, set in setUpViews, so the cast to int depends on
     * that setTag call.
     */
    private View.OnClickListener tabBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int clickedTab = (int) v.getTag();

            // Tabs 2 and 3 need a login. Login type 1 also needs identity authentication before
            // the page opens.
            if (clickedTab == 2) {
                if (PanUtil.getIsLogin(MainActivity.this)) {
                    if (PanUtil.getLoginType(MainActivity.this) == 1) {
                        if(PanUtil.getIsAuth(MainActivity.this) == false) {
                            authAlert(true, 0);
                        }
                        else {
                            viewPager.setCurrentItem(2);
                        }
                    } else {
                        viewPager.setCurrentItem(2);
                    }
                } else {
                    loginAlert(true, 0);
                }
            } else if (clickedTab == 3) {
                if (PanUtil.getIsLogin(MainActivity.this)) {
                    if (PanUtil.getLoginType(MainActivity.this) == 1) {
                        if(PanUtil.getIsAuth(MainActivity.this) == false) {
                            authAlert(true, 0);
                        }
                        else {
                            // The cast holds because the adapter always puts a PanFragment at
                            // index 3. The web view is refreshed before the pager switches to the
                            // page.
                            PanFragment fragment = (PanFragment) fragments[3];
                            fragment.refreshWebView();

                            viewPager.setCurrentItem(3);
                        }
                    } else {
                        PanFragment fragment = (PanFragment) fragments[3];
                        fragment.refreshWebView();

                        viewPager.setCurrentItem(3);
                    }
                } else {
                    loginAlert(true, 0);
                }
            } else {
                // Tapping the tab that is already showing scrolls a PanFragment back to the top
                // instead of switching pages.
                if (viewPager.getCurrentItem() == clickedTab) {
                    if ((fragments != null && fragments[clickedTab] != null) && fragments[clickedTab] instanceof PanFragment) {
                        PanFragment fragment = (PanFragment) fragments[clickedTab];
                        fragment.scrollUp();
                    }
                } else {
                    viewPager.setCurrentItem(clickedTab);
                }
            }

            // This runs whatever happened above, so tapping tab 3 hides the badge and calls
            // messageSetView even when the login or auth alert was shown instead.
            if (clickedTab == 0) {
                // check unread notification count
                notificationCheckCount();

            } else if (clickedTab == 3) {
                // hide the message badge
                if (countTextView != null) {
                    if (countTextView.getVisibility() != View.GONE) {
                        countTextView.setVisibility(View.GONE);
                    }
                }

                messageSetView();
            }

        }
    };

    /**
     * Fetches the profile on every start. A nickname found in NON_RECO_NICKNAMES sends the user to
     * ProfileEditActivity. Parse failures are only printed.
     */
    @Override
    protected void onStart() {
        super.onStart();

        PanUtil.getProfileInfo(this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String result) {
                try {
                    Gson gson = new Gson();
                    UserInfo userInfo = gson.fromJson(result, UserInfo.class);

                    if (userInfo != null) {
                        String nickname = userInfo.getNickname();
                        if (StaticValue.NON_RECO_NICKNAMES.contains(nickname)) {
                            Intent intent = new Intent(MainActivity.this, ProfileEditActivity.class);
                            startActivity(intent);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void on_error(int error, String error_string) {
            }
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Re-runs the login task with type 5 on every restart. All three outcomes are only logged.
        new HttpPostCommLoginAsyncTask(MainActivity.this, 5, new HttpPostCommLoginAsyncTask.OnHttpPostCommLoginAsyncTaskListener() {
            @Override
            public void notSignedUp() {
                Log.d("login log", "not Signed Up");
            }

            @Override
            public void onFailure(String error_string) {
                Log.d("login log", error_string);
            }

            @Override
            public void onSuccess() {
                Log.d("login log", "Success!!");
            }
        }).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adView is created by setUpAdmobs in onCreate, so it is non-null here. Opening the app
        // clears the launcher badge and then refreshes the unread counts.
        adView.resume();

        PanUtil.setBadge(0, MainActivity.this);

        notificationCheckCount();
    } // onResume end

    @Override
    public void onPause() {
        // The banner is paused before super.onPause and destroyed before super.onDestroy.
        adView.pause();
        super.onPause();
    } // onPause end

    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    } // onDestroy end

    /**
     * Only one dialog is ever built and then reused. Its onCreate adds adView to a layout, and a
     * view can have only one parent.
     */
    public void showGuide() {
        if (admobPopupDialog == null) {
            admobPopupDialog = new AdmobPopupDialog(MainActivity.this, adView);
        }

        admobPopupDialog.show();
    }

    /**
     * A full-width translucent dialog that hosts the shared banner. Cancel closes it; OK leaves
     * the app.
     */
    class AdmobPopupDialog extends Dialog {
        private Context context;
        private Button okButton, cancelButton;
        private Toast toast;
        private long backKeyPressedTime = 0;
        private AdView adView;

        public AdmobPopupDialog(Context context, AdView adView) {
            super(context, android.R.style.Theme_Translucent_NoTitleBar);

            this.context = context;
            this.adView = adView;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.admob_native_dialog);

            LinearLayout adLayout = findViewById(R.id.adLayout);
            adLayout.addView(adView);

            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(lp);

            cancelButton = findViewById(R.id.cancel_button);
            okButton = findViewById(R.id.ok_button);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On Lollipop and later the task is only moved to the back. Older versions
                    // finish the whole task affinity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        dismiss();
                        MainActivity.this.moveTaskToBack(true);
                    } else {
                        MainActivity.this.finishAffinity();
                        MainActivity.this.finish();
                    }
                }
            });
        }

        public void showGuide() {
            toast = Toast.makeText(context, "뒤로 버튼을 한 번 더 누르시면 앱이 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();
        }

        /**
         * Back only closes the dialog. It does not reach MainActivity.onBackPressed.
         */
        @Override
        public void onBackPressed() {
            dismiss();
        }
    }

    /**
     * The confirm button starts LoginActivity with request code 1000, and onActivityResult handles
     * the result. previousTab is the page to return to when the dialog is cancelled in the
     * non-cancelable variant.
     */
    public void loginAlert(boolean isCancelable, int previousTab) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
        alert_confirm.setTitle("로그인");
        alert_confirm.setMessage("로그인이 필요합니다. 로그인 하시겠습니까?").setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 1000);
                    }
                });

        if (isCancelable) {
            alert_confirm.setCancelable(true)
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else {
            // dialog.cancel() fires OnCancelListener, so both "취소" and a back-press go through the
            // listener below. It returns to previousTab, or to tab 1 when that was tab 2, so the
            // user is not left on the login-gated page.
            alert_confirm.setCancelable(true)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (viewPager != null) {
                                if (previousTab != 2) {
                                    viewPager.setCurrentItem(previousTab);
                                } else {
                                    viewPager.setCurrentItem(1);
                                }
                            }
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Same structure as loginAlert, but confirming opens PanActivity with TYPE 28 and does not
     * wait for a result.
     */
    public void authAlert(boolean isCancelable, int previousTab) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
        alert_confirm.setTitle("본인인증");
        alert_confirm.setMessage("본인인증이 필요합니다. 인증페이지로 이동하시겠습니까?").setPositiveButton("확인",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), PanActivity.class);
                        intent.putExtra("TYPE", 28);
                        startActivity(intent);
                    }
                });

        if (isCancelable) {
            alert_confirm.setCancelable(true)
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        } else {
            alert_confirm.setCancelable(true)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (viewPager != null) {
                                if (previousTab != 2) {
                                    viewPager.setCurrentItem(previousTab);
                                } else {
                                    viewPager.setCurrentItem(1);
                                }
                            }
                        }
                    })
                    .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
        }

        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * Records the time of the back-press and opens the ad dialog. No interstitial is shown from
     * here.
     */
    public void showInterstitial() {

        backKeyPressedTime = System.currentTimeMillis();

        showGuide();
    }

    /**
     * From any other tab, back goes to the home tab first. Only on the home tab does it open the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            showInterstitial();
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Sends the request and ignores both the response and any error.
     */
    public void messageSetView() {
        PanUtil.getMessageSetView(this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String result) {
            }

            @Override
            public void on_error(int error, String error_string) {
            }
        });
    }

    /**
     * context must be an Activity because of the cast below. The token comes from its root view.
     */
    public void hideKeyboard(Context context) {

        InputMethodManager inputMethodManager = (InputMethodManager)context.getSystemService(INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(((Activity) context).findViewById(android.R.id.content).getRootView().getWindowToken(), 0);
    }

    /**
     * Each count is applied only if its key is present. "notification_cnt" goes to the home
     * fragment's badge and "message_cnt" goes to this activity's message-tab badge. A response
     * that is not a JSON object throws, and the exception is caught and printed.
     */
    public void notificationCheckCount() {
        PanUtil.getNotificationCheckCount(this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String result) {
                if (result != null) {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonElement element = jsonParser.parse(result);

                        if (element.getAsJsonObject().get("notification_cnt") != null) {
                            int notificationCnt = element.getAsJsonObject().get("notification_cnt").getAsInt();

                            if ((fragments != null && fragments[0] != null) && fragments[0] instanceof MainPanFragment) {
                                MainPanFragment fragment = (MainPanFragment) fragments[0];
                                fragment.alertCount = notificationCnt;

                                fragment.setupBadge();
                            }
                        }

                        if (element.getAsJsonObject().get("message_cnt") != null) {
                            int messageCnt = element.getAsJsonObject().get("message_cnt").getAsInt();

                            alertCount = messageCnt;
                            setupBadge();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void on_error(int error, String error_string) {
            }
        });
    }

    /**
     * Must run before setUpViews and onResume, which both rely on adView. The interstitial is
     * loaded here and again after each close, so one is normally ready when crossPopupCheck wants
     * it.
     */
    private void setUpAdmobs() {
        mInterstitialAd = new InterstitialAd(MainActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_institial_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("3B4EF9B642576D10632309F30EC8D581").build();
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();

                AdRequest adRequest = new AdRequest.Builder().addTestDevice("3B4EF9B642576D10632309F30EC8D581").build();
                adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);

            } // onAdClosed end

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // crossPopupCheck sets this flag when the interstitial was not yet loaded. The
                // flag is cleared before showing so a later load does not show the ad a second
                // time.
                if (shouldShowInterstitialAd) {
                    shouldShowInterstitialAd = false;

                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            }
        });

        // A medium-rectangle banner, shown inside AdmobPopupDialog rather than on the main layout.
        adView = new AdView(MainActivity.this);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(getString(R.string.admob_banner_ad_unit_id));
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice("3B4EF9B642576D10632309F30EC8D581").build();
        adView.loadAd(adRequest2);
    }

    private void setUpViews() {


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        TabLayout tabLayout = findViewById(R.id.tab_layout);
        final String[] tabName = {"홈", "구독", "글쓰기", "메시지", "더보기"};
        final int[] iconInt = {R.drawable.selector_home, R.drawable.selector_subscribe, R.drawable.selector_edit, R.drawable.selector_message, R.drawable.selector_more};

        // config custom tab

        View customView = null;
        // The five tabs must stay in the same order as tabName, iconInt and the adapter's
        // fragments. Each view's tag is its index for tabBarClickListener.
        for (int i = 0; i < 5; i++) {

            customView = getLayoutInflater().inflate(R.layout.custom_tab, null);

            ImageView myImageView = customView.findViewById(R.id.icon);
            myImageView.setImageResource(iconInt[i]);

            TextView myTextView = customView.findViewById(R.id.tab);
            myTextView.setText(tabName[i]);

            customView.setTag(i);
            customView.setOnClickListener(tabBarClickListener);

            // Only the message tab, index 3, carries the badge view.
            if (i == 3) {
                countTextView = customView.findViewById(R.id.cart_badge);
            }

            tabLayout.addTab(tabLayout.newTab().setCustomView(customView));
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPureWhite)));

        titleTextView = findViewById(R.id.title_text);
        titleImageView = findViewById(R.id.title_image);

        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ico_search);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = findViewById(R.id.viewPager);
        // A limit of 5 covers all five pages, so none is torn down when switching tabs.
        viewPager.setOffscreenPageLimit(5);
        adapter = new MainActivity.ViewPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        // Keeps the tab strip in step with swipes. The listener below drives the pager from tab
        // selections.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);

                // The home tab shows the logo image on a white bar with the search up-indicator.
                // Other tabs show their name on the primary color.
                if (position == 0) {
                    titleTextView.setText("");
                    titleImageView.setVisibility(View.VISIBLE);

                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPureWhite)));

                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                } else {
                    titleTextView.setText(tabName[position]);
                    titleImageView.setVisibility(View.GONE);

                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary)));

                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                }

                if (position == 2) {
                    if (PanUtil.getIsLogin(MainActivity.this)) {
                        if (PanUtil.getLoginType(MainActivity.this) == 1 && !PanUtil.getIsAuth(MainActivity.this)) {
                            authAlert(false, previousTab);
                        } else if ((fragments != null && fragments[2] != null) && fragments[2] instanceof PostFragment) {
                            PostFragment fragment = (PostFragment) fragments[2];
                            fragment.showKeyBoard();
                        }

                    } else {
                        // previousTab still holds the tab before this one at this point, because
                        // it is updated only afterwards. Cancelling the alert sends the user back
                        // there.
                        loginAlert(false, previousTab);
                    }
                } else {
                    hideKeyboard(MainActivity.this);
                    // A swipe to the message tab asks for the same login and identity auth as a
                    // tap on it.
                    if (position == 3 && !PanUtil.getIsLogin(MainActivity.this)) {
                        loginAlert(false, previousTab);
                    } else if (position == 3 && PanUtil.getLoginType(MainActivity.this) == 1 && !PanUtil.getIsAuth(MainActivity.this)) {
                        authAlert(false, previousTab);
                    }
                }

                previousTab = tab.getPosition();

                // Only the selected page's fragment contributes menu items.
                invalidateOptionsMenu(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Current Fragment OptionMenu
        invalidateOptionsMenu(0);

    } // setupViews end

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The ad objects must exist before setUpViews and onResume use adView.
        setUpAdmobs();

        PanUtil.setGuid(this, "");

        // savedUrl carries a link to open at launch. It is blanked in the intent after use,
        // because onActivityResult restarts this activity with the same getIntent() and the link
        // would otherwise open again.
        String saved_url = getIntent().getStringExtra("savedUrl");

        if (saved_url != null && !saved_url.equals("")) {
            Intent intent = PanFirebaseMessagingService.parse(this, saved_url);

            getIntent().putExtra("savedUrl", "");
            startActivity(intent);
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.google_server_client_id))
                .requestServerAuthCode(getString(R.string.google_server_client_id))
                .requestEmail()
                .requestProfile()
                .build();
        // Auto-managed by this activity with no connection-failure listener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, null)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        setUpViews();
        updateCheck();

        // A true notice_tutorial_show_time flag in the "baseball_data" preferences also counts as
        // the tutorial having been seen.
        if (getSharedPreferences("baseball_data", MODE_PRIVATE).getBoolean("notice_tutorial_show_time", false)) {
            PanUtil.setNoticeTutorialShowTime(MainActivity.this, true);
        }

        // On a run where the tutorial is shown, crossPopupCheck is skipped.
        if (PanUtil.getNoticeTutorialShowTime(MainActivity.this) == false) {
            PanUtil.setNoticeTutorialShowTime(MainActivity.this, false);
            Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
            startActivity(intent);
        } else {
            crossPopupCheck();
        }
    }

    /**
     * StaticValue.showPopup is static, so this runs at most once per process. Each run bumps a
     * counter. On every fifth run (counter 5, 10, 15...) with ads enabled, the interstitial is
     * shown instead of the notice popup. Otherwise the popup is fetched only when today's date
     * differs from the day it was last closed.
     */
    public void crossPopupCheck() {

        if(StaticValue.showPopup) {
            return;
        }

        StaticValue.showPopup = true;

        Calendar preDate = Calendar.getInstance(Locale.KOREA);
        preDate.setTimeInMillis(PanUtil.getNoticePopupCloseTime(MainActivity.this));

        int count = PanUtil.getNoticePopupShowTime(MainActivity.this);

        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        calendar.setTimeInMillis(System.currentTimeMillis());

        PanUtil.setNoticePopupShowTime(MainActivity.this, count + 1);

        if ((count + 1) % 5 == 0 && PanUtil.getAttachAds(this)) {
            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                // The ad is shown from onAdLoaded once it arrives.
                shouldShowInterstitialAd = true;
            }
        } else if (calendar.get(Calendar.YEAR) != preDate.get(Calendar.YEAR) || calendar.get(Calendar.MONTH) != preDate.get(Calendar.MONTH) || calendar.get(Calendar.DATE) != preDate.get(Calendar.DATE)) {
            PanUtil.getCrossPopupCheck(MainActivity.this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
                @Override
                public void on_result(String result) {
                    if (result != null) {
                        try {
                            JsonParser jsonParser = new JsonParser();
                            JsonElement element = jsonParser.parse(result);

                            int status = element.getAsJsonObject().get("status").getAsInt();

                            // Only status 1 with a non-null PopUpList shows anything. A missing
                            // ImageURL, LinkURL or PopUpIndex in any entry throws, and then no
                            // popup is shown at all.
                            if (status == 1 && !(element.getAsJsonObject().get("PopUpList").isJsonNull())) {

                                JsonArray arr = element.getAsJsonObject().get("PopUpList").getAsJsonArray();

                                if (arr != null && arr.size() > 0) {
                                    ArrayList<PopUpInfo> popUpList = new ArrayList<>();

                                    String imageURL = "";
                                    String linkURL = "";
                                    int popUpIndex = 0;
                                    for (JsonElement arrayElement : arr) {

                                        imageURL = arrayElement.getAsJsonObject().get("ImageURL").getAsString();
                                        linkURL = arrayElement.getAsJsonObject().get("LinkURL").getAsString();
                                        popUpIndex = arrayElement.getAsJsonObject().get("PopUpIndex").getAsInt();

                                        PopUpInfo popUpInfo = new PopUpInfo(popUpIndex, imageURL, linkURL);
                                        popUpList.add(popUpInfo);
                                    }

                                    // Every entry is parsed, but only the first one is displayed.
                                    new NoticePopupDialog(MainActivity.this, popUpList.get(0).getImageURL(), popUpList.get(0).getLinkURL()).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void on_error(int error, String error_string) {

                }
            });
        }
    }

    /**
     * Stores the server's ad flags before comparing versions, so the flags are kept even if
     * version parsing fails. A newer server version forces the update dialog.
     */
    public void updateCheck() {
        PanUtil.getUpdateCheck(this, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {
            @Override
            public void on_result(String result) {
                if (result != null) {
                    try {
                        JsonParser jsonParser = new JsonParser();
                        JsonElement element = jsonParser.parse(result);

                        Boolean resultStatus = element.getAsJsonObject().get("result").getAsBoolean();

                        if (resultStatus) {
                            JsonObject object = element.getAsJsonObject().get("data").getAsJsonObject();

                            String currentVersion = object.getAsJsonObject().get("CurrentVersion").getAsString();
                            Boolean attachAds = object.getAsJsonObject().get("AttachAds").getAsBoolean();
                            Boolean attachDownloadAds = object.getAsJsonObject().get("AttachDownloadAds").getAsBoolean();

                            PanUtil.setAttachAds(MainActivity.this, attachAds);
                            PanUtil.setAttachDownloadAds(MainActivity.this, attachDownloadAds);

                            // versions compared part by part as numbers, so "2.10.0" is newer than
                            // "2.9.0". A part that is not a digit makes parseInt throw, and then
                            // no update prompt appears.
                            if (PanUtil.isNewerVersion(currentVersion, StaticValue.getVersionName(MainActivity.this))) {
                                forcedUpdate();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void on_error(int error, String error_string) {

            }
        });

    }

    /**
     * Cannot be dismissed. Both buttons finish the activity; the confirm button first opens the
     * update URL.
     */
    public void forcedUpdate() {

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(MainActivity.this);
        alert_confirm.setTitle("업데이트 알림");
        alert_confirm.setMessage("업데이트를 해야 " + getString(R.string.app_name) + "을 계속 이용하실 수 있습니다.").setCancelable(false)
                .setPositiveButton("업데이트 확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StaticValue.HTTP_URL.UPDATE));
                        startActivity(intent);

                        finish();
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the activity is
        // finished and relaunched with the same intent so every tab is rebuilt in the logged-in
        // state.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                finish();

                Intent intent = getIntent();
                startActivity(intent);
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled login moves the user off the post or message tab to home.
                if (viewPager != null) {
                    if (viewPager.getCurrentItem() == 2 || viewPager.getCurrentItem() == 3) {
                        viewPager.setCurrentItem(0);
                    }
                }
            }
        }

        if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                finish();

                Intent intent = getIntent();
                startActivity(intent);
            }
        }

        if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                finish();

                Intent intent = getIntent();
                startActivity(intent);
            }
        }

        // Result code 1000 from request 1017 refreshes the message web view.
        if (requestCode == 1017) {
            if (resultCode == 1000) {
                if ((fragments != null && fragments[3] != null) && fragments[3] instanceof PanFragment) {
                    PanFragment fragment = (PanFragment) fragments[3];
                    fragment.refreshWebView();
                }
            }
        }
    }

    /**
     * Must be called after the adapter is set, because it iterates over the adapter's fragments.
     */
    private void invalidateOptionsMenu(int current_tab) {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.getItem(i).setHasOptionsMenu(i == current_tab);
        }
        invalidateOptionsMenu();
    }

    /**
     * The constructor fills the outer fragments array, and getItem always returns those same
     * instances. After a recreation the pager restores its old fragments instead of calling
     * getItem, so instantiateItem puts those back into the array. Index 0 is a MainPanFragment,
     * index 2 a PostFragment without arguments, and the rest are PanFragments. Their TYPE values
     * are 1, 2 and 3 for indices 1, 3 and 4.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

            int[] type = {0, 1, -1, 2, 3};
            String[] argument = {null, null, null, null, null};

            Bundle[] bundle = new Bundle[5];
            for (int i = 0; i < fragments.length; i++) {

                if (i == 0) {
                    fragments[0] = new MainPanFragment();

                    bundle[0] = new Bundle();
                    bundle[0].putInt("TYPE", type[i]);
                    bundle[0].putString("ARGUMENT", argument[i]);

                    fragments[0].setArguments(bundle[0]);
                } else if (i == 2) {
                    fragments[2] = new PostFragment();
                } else {
                    fragments[i] = new PanFragment();

                    bundle[i] = new Bundle();
                    bundle[i].putInt("TYPE", type[i]);
                    bundle[i].putString("ARGUMENT", argument[i]);

                    fragments[i].setArguments(bundle[i]);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        /**
         * These titles must match tabName in setUpViews.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            String title = "";
            switch (position) {
                case 0:
                    title = "홈";
                    break;
                case 1:
                    title = "구독";
                    break;
                case 2:
                    title = "글쓰기";
                    break;
                case 3:
                    title = "메시지";
                    break;
                case 4:
                    title = "더보기";
                    break;
            }
            return title;
        }
    }
}
