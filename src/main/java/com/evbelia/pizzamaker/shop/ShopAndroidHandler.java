package com.evbelia.pizzamaker.shop;

import android.content.Context;

import com.android.vending.billing.BillingService;

import java.util.List;

/**
 * Talks to the app store's billing service for the activity in mContext, which MainActivity sets
 * before the shop is built.
 */
public class ShopAndroidHandler {
    /**
     * Read only in the constructor, so it must be set before the handler is built. Changing it
     * later does not affect an existing handler.
     */
    public static Context mContext;
    private final BillingService mBillingService;

    public ShopAndroidHandler() {
        mBillingService = new BillingService(mContext);
    }

    public void queryPrices(List<String> skus, BillingService.PricesListener listener) {
        mBillingService.queryPrices(skus, listener);
    }

    public void purchase(String sku, BillingService.PurchaseListener listener) {
        mBillingService.purchase(sku, listener);
    }
}
