/*
 * Holds only a callback interface; the class itself has no fields or methods.
 */
package com.bravolor.mainmodel.dialogs;

/**
 * The older remove-ads purchase. Only its Listener is in use: MainActivityKt takes purchase results
 * through it.
 */
public class DonateManager {

    /** Told how a remove-ads purchase ended. */
    public interface Listener {
        void onPurchaseSucceed();

        void onPurchaseCanceled();
    }
}
