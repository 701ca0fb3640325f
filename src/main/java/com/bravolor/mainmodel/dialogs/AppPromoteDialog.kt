/*
 * Builds a list dialog of the featured entries from AdController's app feed, each row with a
 * localized title, description and icon and an install button. Callers ask shouldShow(context,
 * promoType) first and then show newInstance(promoType), and the promo type travels in the
 * fragment arguments. Building the dialog writes a per-type flag to the "app_promote" preferences.
 * shouldShow reads that same flag, so the two share the store and its key format.
 */
package com.bravolor.mainmodel.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravolor.mainmodel.appads.AdController
import com.bravolor.mainmodel.helper.admanagment.AppObject
import com.bravolor.model.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.squareup.picasso.Picasso
import java.util.Locale

/**
 * Promotes the maker's other apps at start or exit (the promo type): the featured apps of
 * AdController's stored feed, each with an install button that opens its store page. Each promo
 * type is shown once.
 */
class AppPromoteDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val apps = featuredApps(context)
        // Language code of the device locale, such as "en", used to pick each app's localized
        // title, description and icon path.
        val language = Locale.getDefault().language
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun getItemCount() = apps.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.app_promote_item, parent, false))

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val app = apps[position]
                // Falls back to the package id when the app has no title or getText gives null for
                // this language.
                holder.title.text = app.title?.getText(language) ?: app.packageId
                holder.description.text = app.description?.getText(language) ?: ""
                // The icon path is used as a format pattern with the package id filled in, so a
                // path such as "icons/%s.png" for package "a.b" loads "icons/a.b.png".
                app.icon?.let { Picasso.get().load(String.format(it.getPath(language), app.packageId)).into(holder.icon) }
                holder.installButton.setOnClickListener { open(app) }
            }
        }
        // The flag is written as soon as the dialog is built, whichever button is pressed later;
        // with promo type 1 the key is "app_promote_shown_1".
        prefs(context).edit().putBoolean(KEY_SHOWN + requireArguments().getInt(PROMO_TYPE), true).apply()
        return MaterialAlertDialogBuilder(context)
            .setTitle(R.string.app_promote_title)
            .setView(list)
            .setNegativeButton(R.string.not_now_button_text, null)
            .create()
    }

    /** Opens the app's url, or else its store page. */
    private fun open(app: AppObject) {
        val url = app.url ?: "https://play.google.com/store/apps/details?id=${app.packageId}"
        try {
            // When no app can open the link, the exception is swallowed and nothing happens.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
    }

    companion object {
        private const val PROMO_TYPE = "promo_type"
        private const val KEY_SHOWN = "app_promote_shown_"

        /** True when the feed has featured apps and this promo type hasn't been shown yet. */
        fun shouldShow(context: Context, promoType: Int): Boolean =
            !prefs(context).getBoolean(KEY_SHOWN + promoType, false) && featuredApps(context).isNotEmpty()

        fun newInstance(promoType: Int): AppPromoteDialog {
            val dialog = AppPromoteDialog()
            dialog.arguments = Bundle().apply { putInt(PROMO_TYPE, promoType) }
            return dialog
        }

        /**
         * isFeatured is compared with true, so a null flag counts as not featured.
         */
        private fun featuredApps(context: Context): List<AppObject> =
            AdController.getInstance(context).appObjects.filter { it.isFeatured == true }

        private fun prefs(context: Context) = context.getSharedPreferences("app_promote", Context.MODE_PRIVATE)
    }
}
