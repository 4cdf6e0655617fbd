package com.android.vending;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Buys or restores MPurchase's items through the Play billing service. An item counts as owned
 * only through MPurchase.setProVersion, and only when its purchase data is signed with the app's
 * public key.
 */
public class InAppBilling {

    static final String TAG = "InAppBilling";
    static final int API_VERSION = 3;
    static final int RESPONSE_OK = 0;
    public static final int REQUEST_BUY = 10001;

    MPurchase mPurchase;
    Context context;
    String base64PublicKey;
    IInAppBillingService mService;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    public InAppBilling(MPurchase mPurchase) {
        this.mPurchase = mPurchase;
    }

    /**
     * Binds the billing service; until it is connected (or when it cannot be bound) the buttons
     * only say that billing is not available. The callback is reached through MPurchase.
     */
    public void init(Context context, String base64PublicKey, PurchaseCallback callback) {
        this.context = context;
        this.base64PublicKey = base64PublicKey;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Log.w(TAG, "billing service not found");
        }
    }

    /**
     * purchase true starts buying the item, false restores it from the purchases the store knows.
     */
    public void onUpgradeAppButtonClicked(View view, MPurchase.PurchaseItems item, boolean purchase) {
        if (mService == null) {
            tell("Billing is not available on this device.");
            return;
        }
        try {
            if (purchase) {
                buy(item);
            } else {
                restore(item);
            }
        } catch (Exception e) {
            tell("Billing error: " + e.getMessage());
        }
    }

    void buy(MPurchase.PurchaseItems item) throws Exception {
        Bundle buyBundle = mService.getBuyIntent(API_VERSION, context.getPackageName(), item.name(), "inapp", "");
        int response = buyBundle.getInt("RESPONSE_CODE");
        if (response == RESPONSE_OK && context instanceof Activity) {
            // The store's own screen takes over; the result comes back to the activity.
            PendingIntent pendingIntent = buyBundle.getParcelable("BUY_INTENT");
            ((Activity) context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                    REQUEST_BUY, new Intent(), 0, 0, 0);
        } else {
            tell("The purchase could not be completed.");
        }
    }

    void restore(MPurchase.PurchaseItems item) throws RemoteException {
        Bundle owned = mService.getPurchases(API_VERSION, context.getPackageName(), "inapp", null);
        if (owned.getInt("RESPONSE_CODE") == RESPONSE_OK) {
            ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < skus.size(); i++) {
                if (skus.get(i).equals(item.name()) && verify(data.get(i), signatures.get(i))) {
                    mPurchase.setProVersion(item);
                    tell("Your purchase has been restored.");
                    return;
                }
            }
        }
        tell("No purchase found to restore.");
    }

    /** The purchase data must carry a SHA1withRSA signature made with the app's key. */
    boolean verify(String purchaseData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(purchaseData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "purchase not verified: " + e);
            return false;
        }
    }

    void tell(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
