/*
 * Shows one informational dialog for either kind of premium holder. The two public functions pick
 * the title and message strings and pass the caller's callbacks to show, which builds the buttons.
 */
package com.bravolor.mainmodel.utilities

import android.app.Activity
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import com.bravolor.model.R
import com.revenuecat.purchases.Offering

/** Dialogs for users who already hold a premium entitlement, shown instead of the paywall. */
object RevenueCatDialogHelper {

    /** Tells a legacy_pro holder what they have; offers the plans of [offering] (if any) or a refresh. */
    fun showLegacyProDialog(activity: Activity, offering: Offering?, onShowPlans: (Offering) -> Unit, onRefresh: () -> Unit) {
        show(activity, R.string.premium_legacy_pro_title, R.string.premium_legacy_pro_message, offering, onShowPlans, onRefresh)
    }

    /** Tells a pro holder what they have; offers the plans of [offering] (if any) or a refresh. */
    fun showProMemberDialog(activity: Activity, offering: Offering?, onShowPlans: (Offering) -> Unit, onRefresh: () -> Unit) {
        show(activity, R.string.premium_pro_member_title, R.string.premium_pro_member_message, offering, onShowPlans, onRefresh)
    }

    /** "See plans" is left out when there is no offering; "Refresh" reloads the premium state. */
    private fun show(
        activity: Activity, @StringRes title: Int, @StringRes message: Int, offering: Offering?,
        onShowPlans: (Offering) -> Unit, onRefresh: () -> Unit,
    ) {
        // Refresh calls onRefresh and Close only dismisses; AlertDialog dismisses after any of
        // these button clicks.
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setNeutralButton(R.string.premium_refresh) { _, _ -> onRefresh() }
            .setNegativeButton(R.string.premium_close, null)
        if (offering != null) {
            // The non-null offering is captured here, so onShowPlans gets the offering the dialog
            // was shown with.
            builder.setPositiveButton(R.string.premium_see_plans) { _, _ -> onShowPlans(offering) }
        }
        builder.show()
    }
}
