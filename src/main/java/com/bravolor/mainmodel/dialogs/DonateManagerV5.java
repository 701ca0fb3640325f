/*
 * Holds only a callback interface; the class has no fields or methods of its own.
 */
package com.bravolor.mainmodel.dialogs;

/**
 * The legacy remove-ads purchase. Only its Listener is in use: MainActivity takes purchase results
 * through it.
 */
public class DonateManagerV5 {

    /** Told how a remove-ads purchase ended. */
    public interface Listener {
        void onPurchaseSucceed();

        void onPurchaseCanceled();
    }
}
