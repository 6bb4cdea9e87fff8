package com.evbelia.pizzamaker.shop;

import android.content.Intent;

import com.android.vending.billing.BillingService;
import com.evbelia.pizzamaker.utils.Const;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The shop as MainActivity uses it: prices from the store, purchases through it, and what was
 * bought from the PurchaseDatabase. Unlock-all owns the toppings and decorations as well.
 */
public class ShopActionResolverAndroid {
    /**
     * By buyItem index: 0 unlock-all, 1 more toppings, 2 more decorations.
     */
    private static final List<String> SKUS = Arrays.asList(
            Const.SKU_UNLOCK_ALL, Const.SKU_UNLOCK_TOPPINGS, Const.SKU_UNLOCK_DECORATIONS);

    private final PurchaseDatabase mPurchaseDatabase;
    private ShopAndroidHandler mShopAndroidHandler;
    private final Map<String, String> mPrices = new HashMap<String, String>();
    private final Set<String> mPurchased = new HashSet<String>();

    public ShopActionResolverAndroid(PurchaseDatabase purchaseDatabase) {
        mPurchaseDatabase = purchaseDatabase;
    }

    public void initShop() {
        mShopAndroidHandler = new ShopAndroidHandler();
        // Purchases are read from the database before prices are asked for, so ownership is known
        // before the store answers.
        mPurchased.addAll(mPurchaseDatabase.getPurchases());
        mShopAndroidHandler.queryPrices(SKUS, new BillingService.PricesListener() {
            @Override
            public void onPrices(Map<String, String> prices) {
                // Prices come later through the listener. A repeated answer overwrites the same
                // SKU.
                mPrices.putAll(prices);
            }
        });
    }

    public void onStart() {
    }

    public void onResume() {
        // Only adds; nothing removed from the database leaves this set while the object lives.
        mPurchased.addAll(mPurchaseDatabase.getPurchases());
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /**
     * The store answers purchases through a listener, so no activity result is the shop's.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }

    public void buyItem(int item) {
        // item must be 0, 1 or 2, or SKUS.get throws IndexOutOfBoundsException. initShop must have
        // run first.
        mShopAndroidHandler.purchase(SKUS.get(item), new BillingService.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, boolean paid) {
                // An unpaid answer records nothing. A paid one is written to the database before
                // the in-memory set, so it outlives the process.
                if (paid) {
                    mPurchaseDatabase.addPurchase(sku);
                    mPurchased.add(sku);
                }
            }
        });
    }

    /**
     * Null until the store has answered.
     */
    public String getSkuPrice(String sku) {
        return mPrices.get(sku);
    }

    public boolean getUnlockAll() {
        return mPurchased.contains(Const.SKU_UNLOCK_ALL);
    }

    public boolean getMoreToppings() {
        // Unlock-all counts as owning toppings, and decorations below.
        return getUnlockAll() || mPurchased.contains(Const.SKU_UNLOCK_TOPPINGS);
    }

    public boolean getMoreDecorations() {
        return getUnlockAll() || mPurchased.contains(Const.SKU_UNLOCK_DECORATIONS);
    }
}
