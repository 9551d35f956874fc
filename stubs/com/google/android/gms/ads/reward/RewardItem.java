// Stand-in for the Google Mobile Ads SDK (AdMob), which no registry serves: no ad is ever loaded.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
