package com.android.vending.billing;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play's in-app billing service (the Play Store app), which is not on this
 * machine: a store where nothing has been bought. It answers unpaid: no purchase is owned, so none
 * waits to be delivered or consumed.
 */
public class InAppBillingService {

    /** The store's connection for the app. */
    public static InAppBillingService bind(Context ctx) {
        return new InAppBillingService();
    }

    /** The purchase data (JSON) of each item of this type that the player owns and has not consumed. */
    public List<String> getPurchases(String packageName, String type) {
        return Collections.emptyList();
    }

    /** Consumes a delivered purchase by its token; true when the store took it. */
    public boolean consumePurchase(String packageName, String purchaseToken) {
        return false;
    }
}
