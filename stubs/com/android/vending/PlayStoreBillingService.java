// Stand-in for the Play Store's in-app billing service (com.android.vending.billing.InAppBillingService.BIND),
// which can't be had here. It lists the app's four point products from its own table, answers that
// nothing is purchased, gives a buy intent and consumes. Whoever plays the host registers it for that
// intent (Robolectric: shadowOf(application).setComponentNameAndServiceForBindServiceForIntent).
package com.android.vending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";

    private static final int RESULT_OK = 0, RESULT_BILLING_UNAVAILABLE = 3, RESULT_ITEM_UNAVAILABLE = 4;

    // product id, title, price in won
    private static final String[][] PRODUCTS = {
            {"com.jalrorio.n301.500p", "캔디 500개 (N301)", "5500"},
            {"com.jalrorio.n301.50p", "캔디 50개 (N301)", "1100"},
            {"com.jalrorio.n301.2500p", "캔디 2500개 (N301)", "27500"},
            {"com.jalrorio.n301.250p", "캔디 250개 (N301)", "3300"},
    };

    private final Context context;

    public PlayStoreBillingService(Context context) {
        this.context = context;
    }

    private static String[] find(String productId) {
        for (String[] product : PRODUCTS) {
            if (product[0].equals(productId)) return product;
        }
        return null;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        List<String> ids = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (String id : ids) {
            String[] product = find(id);
            if (product == null) continue;
            try {
                long price = Long.parseLong(product[2]);
                details.add(new JSONObject().put("productId", id).put("type", "inapp").put("title", product[1])
                        .put("description", product[1]).put("price", String.format("₩%,d", price))
                        .put("price_amount_micros", price * 1000000L).put("price_currency_code", "KRW").toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (find(sku) == null) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * This stub always reports that nothing is owned, whereas the Play billing service lists the
     * items the user has bought.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return result;
    }

    /**
     * This stub returns OK for any token, whereas the Play billing service rejects a token for an
     * item the user does not own.
     */
    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_OK;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return RESULT_BILLING_UNAVAILABLE;
    }

    /**
     * This stub returns null, whereas the Play billing service answers with a Bundle that carries
     * a response code.
     */
    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return null;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }
}
