/*
 * Shows an AI answer about one dictionary entry in an alert dialog. onCreateDialog loads the entry
 * by the id in the arguments and builds a dialog that shows a waiting message. It then sends the
 * title and the plain-text description to the activity's AIManager from a coroutine, and replaces
 * the message with the answer or with a reworded error. onStart shows the privacy terms once,
 * guarded by a flag in the default preferences. When compression is on, the description of an
 * unedited, not-added entry is decompressed and converted from DSL before it is sent.
 */
package com.bravolor.mainmodel.screen.ai

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.bravolor.mainmodel.helper.ComponentBox
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.DatabaseHelper
import com.bravolor.mainmodel.helper.DictItem
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.mainmodel.utilities.AIManager
import com.bravolor.model.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ja.lingo.readers.dsl.DslConverter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Asks the AI (the activity's AIManager) about one word, its title and description, and shows the
 * answer, or the error as clarifyErrorMessage words it. The first use shows the privacy terms too.
 */
class AIDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        // A missing entry gives a null item. The dialog then has no title and keeps the waiting
        // message, and no question is sent.
        val item = DatabaseHelper.newInstance(context, null).getItem(requireArguments().getInt(DictItem.ITEM_ID), false, false)
        val dialog = MaterialAlertDialogBuilder(context)
            .setTitle(item?.title)
            .setMessage(R.string.ai_waiting)
            .setPositiveButton(android.R.string.ok, null)
            .create()
        if (item != null) {
            // The description is HTML, and fromHtml drops the markup, so the question is the
            // title, a newline, then plain text.
            val text = item.title + "\n" + Html.fromHtml(item.description(context), Html.FROM_HTML_MODE_COMPACT)
            val manager = (requireActivity() as ComponentBox).getAIManager()
            // lifecycleScope cancels the request when the fragment is destroyed. The
            // CancellationException is rethrown so that cancelling is not shown as an error
            // message.
            lifecycleScope.launch {
                val answer = try {
                    manager.ask(text)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    AIManager.clarifyErrorMessage(context, e.message ?: e.toString())
                }
                dialog.setMessage(answer)
            }
        }
        return dialog
    }

    /** On first use the privacy terms are shown over the dialog. */
    override fun onStart() {
        super.onStart()
        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        if (!preferences.getBoolean(TERMS_SHOWN, false)) {
            // The flag is written before the terms appear, so they are shown once even if the user
            // leaves without reading them.
            preferences.edit().putBoolean(TERMS_SHOWN, true).apply()
            showPrivacyTerms(requireContext())
        }
    }

    companion object {
        private const val TERMS_SHOWN = "ai_privacy_terms_shown"

        fun newInstance(itemId: Int) = AIDialog().apply {
            arguments = Bundle().apply { putInt(DictItem.ITEM_ID, itemId) }
        }
    }
}

private fun DictItem.description(context: Context): String{
    // Only entries that are neither edited nor added are decompressed, and only while compression
    // is on. Edited or added entries keep their body as UTF-8 text.
    return if (Configuration.isUsingCompressing(context) && !this.isEdited && !this.isAdded) {
        val code = try {
            Helper.decompress(body)
        } catch (e: Exception) {
            // A body that fails to decompress is passed to the converter as the text "error", so
            // the question is still sent.
            e.printStackTrace()
            "error"
        }
        val dslConverter = DslConverter(context)
        return dslConverter.convertBody(title, code)
    } else {
        String(body, Charsets.UTF_8)
    }
}

fun AIDialog.Companion.showPrivacyTerms(context: Context) {
    val message = context.getString(R.string.ai_privacy_policy)
        .replace("[email]", context.getString(R.string.contact_developer_email))
    val spannableString = SpannableString(Html.fromHtml(message))
    // Linkify turns the inserted contact address and any URLs into links. The movement method is
    // set after show(), once the message view exists, so that taps reach those links.
    Linkify.addLinks(spannableString, Linkify.ALL)
    val dialog = MaterialAlertDialogBuilder(context)
        .setMessage(spannableString)
        .create()
    dialog.show()
    dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
}

fun AIManager.Companion.clarifyErrorMessage(context: Context, message: String): String {
    // Messages about an invalid token or App Check get their own string. Any other message is
    // placed inside the generic try-again text.
    return if (message.contains("token is invalid") || message.contains("Firebase App Check")) {
        context.getString(R.string.ai_error_message_1)
    } else context.getString(R.string.error_occurred_try_again, message)
}
