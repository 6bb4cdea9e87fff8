package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service. It holds a price for each of the app's
 * three products and owns nothing. A purchase ends unpaid, unless a test has first called
 * setPaidForTest for that product; nothing in the program calls it. Answers come on the main
 * thread, as the store's do.
 */
public class BillingService {
    public interface PricesListener {
        void onPrices(Map<String, String> prices);
    }

    public interface PurchaseListener {
        void onPurchaseFinished(String sku, boolean paid);
    }

    private static final Map<String, String> CATALOGUE = new HashMap<String, String>();
    private static final Set<String> paidForTest = new HashSet<String>();

    static {
        CATALOGUE.put("com.tapblaze.mypizzashop.unlockall", "$2.49");
        CATALOGUE.put("com.tapblaze.mypizzashop.unlocktoppings", "$0.99");
        CATALOGUE.put("com.tapblaze.mypizzashop.unlockdecorations", "$1.49");
    }

    /**
     * For tests only: the next purchase of this product ends paid.
     */
    public static void setPaidForTest(String sku) {
        paidForTest.add(sku);
    }

    public BillingService(Context context) {
    }

    public void queryPrices(final List<String> skus, final PricesListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> prices = new HashMap<String, String>();
                for (String sku : skus) {
                    if (CATALOGUE.containsKey(sku)) {
                        prices.put(sku, CATALOGUE.get(sku));
                    }
                }
                listener.onPrices(prices);
            }
        });
    }

    public void purchase(final String sku, final PurchaseListener listener) {
        if (!CATALOGUE.containsKey(sku)) {
            throw new IllegalArgumentException("Unknown product " + sku);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseFinished(sku, paidForTest.remove(sku));
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
