/*
 * Wraps an in-app billing SkuDetails for a candy point pack and derives display data from its
 * product id. The constructor matches the id against the four skus entries to pick a thumbnail
 * drawable, the candy amount shown with any bonus included, and for the two larger packs a bonus
 * badge and sub-label. The remaining getters read straight from the SkuDetails.
 */
package com.jalrorio.n301.Info;

import com.anjlab.android.iab.v3.SkuDetails;
import com.jalrorio.n301.R;
import com.jalrorio.n301.Static.StaticValue;

import java.util.ArrayList;
import java.util.Arrays;

public class PointChargeInfo {
    /**
     * Order matters because the constructor maps index 0..3 to the 50, 250, 500 and 2500 packs.
     * With code "ABC", index 0 is "com.jalrorio.abc.50p".
     */
    public static final ArrayList<String> skus = new ArrayList<>(Arrays.asList(String.format("com.jalrorio.%s.50p", StaticValue.APP_SERVICE_CODE.toLowerCase())
            , String.format("com.jalrorio.%s.250p", StaticValue.APP_SERVICE_CODE.toLowerCase())
            , String.format("com.jalrorio.%s.500p", StaticValue.APP_SERVICE_CODE.toLowerCase())
            , String.format("com.jalrorio.%s.2500p", StaticValue.APP_SERVICE_CODE.toLowerCase())));
    private SkuDetails skuDetails;
    private int thumbnail;
    private int bonusLabel;
    private String subLabel = "";
    private String thumbValue = "";

    public PointChargeInfo(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;

        // An id matching none of the four leaves thumbValue and subLabel empty and thumbnail and
        // bonusLabel at 0; the 50 and 250 packs also keep bonusLabel at 0.
        if (skuDetails.productId.equals(skus.get(0))) {
            thumbValue = "50";
            thumbnail = R.drawable.candy50;
        } else if (skuDetails.productId.equals(skus.get(1))) {
            thumbValue = "250";
            thumbnail = R.drawable.candy250;
        } else if (skuDetails.productId.equals(skus.get(2))) {
            // Shows 525, which is 500 plus 5%; the 2500 pack likewise shows 2750, which is 2500
            // plus 10%.
            thumbValue = "525";
            thumbnail = R.drawable.candy500;
            bonusLabel = R.drawable.point_bonus_5;
            subLabel = "(캔디 5% 추가 증정)";
        } else if (skuDetails.productId.equals(skus.get(3))) {
            thumbValue = "2750";
            thumbnail = R.drawable.candy2500;
            bonusLabel = R.drawable.point_bonus_10;
            subLabel = "(캔디 10% 추가 증정)";
        }
    }

    public String getTitle() {
        // The greedy regex drops everything from the first '(' to the last ')', so "500 Candy
        // (Shop)" becomes "500 Candy " and keeps the trailing space.
        return skuDetails.title.replaceAll("\\(.*\\)", "");
    }
    public int getThumbnail() {
        return thumbnail;
    }
    public int getBonusLabel() {
        return bonusLabel;
    }
    public String getThumbValue() {
        return thumbValue;
    }
    public String getSublabel() {
        return subLabel;
    }
    public String getPrice() {
        return skuDetails.priceText;
    }
    public String getId() {
        return skuDetails.productId;
    }
}
