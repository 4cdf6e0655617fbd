/*
 * Keeps a per-package purchase flag in shared preferences for each item in PurchaseItems, and
 * queries the billing service for item details. The constructor sets up InAppBilling, opens the
 * "SHRD_SETTINGS" preferences, and calls updateUI on the callback for every item whose flag is
 * already stored. setProVersion stores a flag and then notifies the callback. getDetails asks
 * getSkuDetails about removead and notifies the callback when the response code is 0.
 */
package com.android.vending;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class MPurchase {

    public static final String SHRD_SETTINGS = "SHRD_SETTINGS";

    static String IS_PRO_VERSION = "is_pro_version";
    public InAppBilling inAppBilling;
    String pckgName;
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    Context context;
    SharedPreferences shrd;
    SharedPreferences.Editor editor;

    PurchaseCallback callback;

    public MPurchase(Context context, PurchaseCallback callback) {
        this.callback = callback;
        this.context = context;
        pckgName = context.getPackageName();
        inAppBilling = new InAppBilling(this);
        inAppBilling.init(context, base64EncodedPublicKey, callback);
        shrd = context.getSharedPreferences(SHRD_SETTINGS, 0);
        editor = shrd.edit();

        // Restores UI state at startup: each enum constant whose stored flag is true triggers
        // updateUI, and with only removead defined that is at most one call.
        for (PurchaseItems items : PurchaseItems.values()) {
            if (getProVersion(items.name()))
                callback.updateUI(items);
        }
    }

    public boolean getProVersion(String proVersion) {
        // The key joins the package name and the item name with no separator, so package a.b with
        // item removead reads key "a.bremovead"; a missing key reads as false.
        boolean pro = (shrd.getBoolean(pckgName + proVersion, false));
        return pro;
    }

    public void setProVersion(PurchaseItems items) {
        // commit() writes synchronously before updateUI runs, so the callback can rely on the flag
        // already being stored.
        editor.putBoolean(pckgName + items.name(), true).commit();
        callback.updateUI(items);
    }

    /**
     * Constant names serve both as product ids sent to billing and as preference key suffixes, so
     * renaming one changes both.
     */
    public enum PurchaseItems {
        removead
    }

    public void getDetails(final IInAppBillingService mService) {
        final ArrayList<String> skuList = new ArrayList<>();
        final String item = PurchaseItems.removead.name();
        skuList.add(item);
        final Bundle querySkus = new Bundle();
        // getSkuDetails reads the product ids from the "ITEM_ID_LIST" bundle key; the call below
        // uses billing API version 3 and the "inapp" item type.
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Bundle ownedItems = mService.getSkuDetails(3, context.getPackageName(), "inapp", querySkus);
                    int response = ownedItems.getInt("RESPONSE_CODE");
                    Log.d("MPurchase", "Response " + response);
                    // 0 is the billing "OK" response code
                    if (response == 0) {
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList =
                                ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList =
                                ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                        Log.d("MPurchase", "ownedskus " + ownedItems +
                                "   p " + purchaseDataList + "   s " + signatureList);
                        // On any OK response this notifies for removead; the purchase and
                        // signature lists read above are only logged.
                        callback.updateUI(PurchaseItems.valueOf(item));
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }).run();

    }

}
