/*
 * Lists Play Store point products and charges points on the server after a purchase. onCreate
 * initializes the BillingProcessor, and its onBillingInitialized callback fetches the SKU details,
 * sorts them by price and hands them to the adapter, which also receives bp. After a completed
 * purchase, a background thread sends the receipt through PanUtil.chargePoint. Only a successful
 * server response consumes the purchase and finishes with RESULT_OK. Purchase flow results reach
 * the billing library only because onActivityResult forwards them to bp.
 */
package com.jalrorio.n301;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.jalrorio.n301.Adapter.PointChargeRecyclerViewAdapter;
import com.jalrorio.n301.Http.HttpPostCommAsyncTask;
import com.jalrorio.n301.Info.PointChargeInfo;
import com.jalrorio.n301.Util.PanUtil;
import com.jalrorio.n301.Util.StackActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointChargeActivity extends StackActivity implements BillingProcessor.IBillingHandler {
    private BillingProcessor bp;

    private RecyclerView pointRecycleView;
    private RecyclerView.LayoutManager layoutManager;
    private PointChargeRecyclerViewAdapter adapter;

    /**
     * Built in onBillingInitialized; it stays null until billing has initialized.
     */
    private ArrayList<PointChargeInfo> products;

    /**
     * Shown while a purchase is being charged; it is dismissed on server success, server error or
     * when the activity is destroyed.
     */
    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_charge);

        bp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        bp.initialize();

        pointRecycleView = findViewById(R.id.point_recycler);
        layoutManager = new LinearLayoutManager(this);
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        pointRecycleView.setLayoutManager(layoutManager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
        return true;
    }

    @Override
    public void onBillingInitialized() {
        
        // 플레이스토어에서 구매 가능한 아이템들을 가져온다.
        List<SkuDetails> detailsList = bp.getPurchaseListingDetails(PointChargeInfo.skus);

        // 받은 아이템들을 가격순으로 정렬한다.
        Collections.sort(detailsList, new Comparator<SkuDetails>() {
            // Sorts in ascending order by priceLong. For example, products at 3300 and 1100
            // compare as 1, so the 1100 product is listed first. Equal prices return 0.
            @Override
            public int compare(SkuDetails lhs, SkuDetails rhs) {
                if (lhs.priceLong > rhs.priceLong) {
                    return 1;
                }
                else if (lhs.priceLong < rhs.priceLong) {
                    return -1;
                }

                return 0;
            }
        });

        // detailList가 정렬 된 상태이므로 조작하지 않고 arraylist로 옮긴다.
        products = new ArrayList<>();
        for (final SkuDetails s : detailsList) {
            // Each SkuDetails is wrapped in order, so the list position follows the sorted price
            // order.
            PointChargeInfo item = new PointChargeInfo(s);
            products.add(item);
        }

        adapter = new PointChargeRecyclerViewAdapter(products, bp);
        pointRecycleView.setAdapter(adapter);
    }

    @Override
    public void onProductPurchased(final String productId, final TransactionDetails details) {

        // The progress dialog is shown on the calling thread before the work moves to a new
        // thread.
        dialog = ProgressDialog.show(PointChargeActivity.this, "", "잠시만 기다려주세요...", true);
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // Looper.prepare gives this background thread a message queue, and
                        // Looper.loop then processes it. Code inside chargePoint that needs a
                        // Looper on its calling thread can therefore run here.
                        Looper.prepare();

                        // 서버에 charge 처리 요청.
                        chargePoint(details);

                        Looper.loop();
                    }
                }
        ).start();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

        // A user cancellation is ignored silently. Any other error code is shown in a short toast,
        // for example "(6)".
        if(errorCode != Constants.BILLING_RESPONSE_RESULT_USER_CANCELED){
            Toast.makeText(PointChargeActivity.this, "구매 오류 ("+errorCode+")", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {}

    /**
     * Dismisses the dialog before the window goes away and releases the billing connection before
     * the superclass teardown.
     */
    @Override
    public void onDestroy() {
        if(dialog != null)
            dialog.dismiss();

        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // bp gets the first chance at the result. Only results it does not handle fall through to
        // the superclass.
        if(!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    private static final int CHARGE_THREAD_STOP_MESSAGE = 1;

    private void chargePoint(final TransactionDetails details){

        // The server receives the Play signature, order id, purchase token, product id and raw
        // response data from the transaction.
        Map<String, String> params = new HashMap<>(10);
        params.put("receipt", details.purchaseInfo.signature);
        params.put("transaction_id", details.purchaseInfo.purchaseData.orderId);
        params.put("purchase_token", details.purchaseInfo.purchaseData.purchaseToken);
        params.put("product_id", details.purchaseInfo.purchaseData.productId);
        params.put("data", details.purchaseInfo.responseData);
        params.put("os_type", "android");
        params.put("device_id", "android_id");

        PanUtil.chargePoint(this, params, new HttpPostCommAsyncTask.OnHttpPostCommAsyncTaskListener() {

            // On a server error only the dialog closes; the purchase stays unconsumed and the
            // screen stays open.
            @Override
            public void on_error(int code, String message) {

                if(dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void on_result(String data) {

                // 정상적으로 구매 완료 처리 후 상점에 다시 접근하기 위해 consume 처리를 함.
                String productId = details.purchaseInfo.purchaseData.productId;

                // Consumption is attempted only when bp still reports the product as owned.
                if (bp.isPurchased(productId))
                    bp.consumePurchase(productId);

                if(dialog != null)
                    dialog.dismiss();

                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
