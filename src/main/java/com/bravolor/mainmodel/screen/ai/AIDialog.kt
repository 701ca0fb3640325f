package com.bravolor.mainmodel.screen.ai

import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.text.util.Linkify

import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.DictItem
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.mainmodel.utilities.AIManager
import com.bravolor.model.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import ja.lingo.readers.dsl.DslConverter

/**
 * Compressed bodies are decompressed and rendered through DslConverter only when compression is on
 * and the item is neither edited nor added. Edited or added bodies are read as plain UTF-8.
 */
private fun DictItem.description(context: Context): String{
    return if (Configuration.isUsingCompressing(context) && !this.isEdited && !this.isAdded) {
        val code = try {
            Helper.decompress(body)
        } catch (e: Exception) {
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
    val spannableString = SpannableString(message)
    Linkify.addLinks(spannableString, 15)
    val dialog = MaterialAlertDialogBuilder(context)
        .setMessage(Html.fromHtml(message))
        .create()
    dialog.show()
}

fun AIManager.Companion.clarifyErrorMessage(context: Context, message: String): String {
    // Token or App Check failures get a fixed message. Any other message is embedded in the
    // generic retry text.
    return if (message.contains("token is invalid") || message.contains("Firebase App Check")) {
        context.getString(R.string.ai_error_message_1)
    } else context.getString(R.string.error_occurred_try_again, message)
}
