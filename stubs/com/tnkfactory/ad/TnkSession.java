// Stand-in for the Tnk offerwall SDK, which no registry serves: it has no offers to show.
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class TnkSession {
    private static String userName;

    public static void setUserName(Context context, String name) {
        userName = name;
    }

    public static void showAdList(Activity activity) {
        Toast.makeText(activity, "지금 참여할 수 있는 광고가 없습니다.", Toast.LENGTH_SHORT).show();
    }
}
