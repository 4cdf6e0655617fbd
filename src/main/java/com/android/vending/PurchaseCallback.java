package com.android.vending;

/**
 * Told by MPurchase when an item is owned, at start for stored purchases and after a purchase or
 * restore, so the screen can drop what the item removes.
 */
public interface PurchaseCallback {
    void updateUI(MPurchase.PurchaseItems item);
}
