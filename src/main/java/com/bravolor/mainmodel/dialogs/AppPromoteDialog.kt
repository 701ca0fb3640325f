package com.bravolor.mainmodel.dialogs

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * Promotes the developer's other apps at start or exit (the promo type).
 */
class AppPromoteDialog : DialogFragment() {
    companion object {
        /** Whether a promotion of this type is due; none is configured in this build. */
        fun shouldShow(context: Context, promoType: Int): Boolean = false

        fun newInstance(promoType: Int): AppPromoteDialog {
            val dialog = AppPromoteDialog()
            dialog.arguments = Bundle().apply { putInt("promo_type", promoType) }
            return dialog
        }
    }
}
