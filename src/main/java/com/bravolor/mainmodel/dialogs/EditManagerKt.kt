/*
 * The arguments choose the mode. An action of ADD opens an empty form with a language choice, and
 * anything else loads the word by id from DatabaseHelper and locks its title. The save button's
 * handler is set in an on-show listener so that it can refuse an empty title without closing the
 * dialog. The neutral button is chosen from the item's isAdded and isEdited flags, and each
 * database change reports to the listener only when it succeeds. rawBody supplies the stored body
 * text for prefilling.
 */
package com.bravolor.mainmodel.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.fragment.app.DialogFragment
import com.bravolor.mainmodel.helper.Configuration
import com.bravolor.mainmodel.helper.DatabaseHelper
import com.bravolor.mainmodel.helper.DictItem
import com.bravolor.mainmodel.helper.Helper
import com.bravolor.model.R

/**
 * Adds a word of the user's own (title, DSL body, language) or edits a word's body. Editing
 * offers "restore" for a changed dictionary word and "delete" for a word the user added. The
 * listener hears what was done.
 */
class EditManagerKt : DialogFragment() {

    enum class ACTION_TYPE { ADD, EDIT }

    private var listener: AddDialogAbstractListener? = null

    fun setListener(listener: AddDialogAbstractListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val itemId = args.getInt(ITEM_ID, -1)
        // A missing or different action string means editing.
        val isAdding = args.getString(ACTION) == ACTION_TYPE.ADD.name
        val db = DatabaseHelper.newInstance(requireContext(), null)
        // A null item leaves the fields to the arguments and shows no neutral button.
        val item = if (isAdding) null else db.getItem(itemId, false, false)

        val view = layoutInflater.inflate(R.layout.edit_manager_layout, null)
        val titleView = view.findViewById<EditText>(R.id.title_edit_text)
        val bodyView = view.findViewById<EditText>(R.id.description_edit_text)
        val languages = view.findViewById<RadioGroup>(R.id.language_group)
        // Text passed in the arguments wins over the stored title and body.
        titleView.setText(args.getString(TITLE) ?: item?.title)
        titleView.isEnabled = isAdding
        bodyView.setText(args.getString(DESCRIPTION) ?: item?.let { rawBody(requireContext(), it) })
        view.findViewById<RadioButton>(R.id.first_language).text = Configuration.getFirstLanguageTitle(requireContext())
        view.findViewById<RadioButton>(R.id.second_language).text = Configuration.getSecondLanguageTitle(requireContext())
        // A LANG of 1 selects the second language; every other value, including the default 0,
        // selects the first.
        languages.check(if (args.getInt(LANG) == 1) R.id.second_language else R.id.first_language)
        languages.visibility =
            if (isAdding && Configuration.isTwoLanguageSupport(requireContext())) View.VISIBLE else View.GONE

        val builder = AlertDialog.Builder(requireContext())
            .setTitle(if (isAdding) R.string.edit_manager_add_title else R.string.edit_manager_edit_title)
            .setView(view)
            .setPositiveButton(R.string.edit_manager_save, null)
            .setNegativeButton(android.R.string.cancel, null)
        // isAdded is checked first, so a word that is both added and edited gets delete; a word
        // with neither flag gets no neutral button.
        if (item != null && item.isAdded) {
            builder.setNeutralButton(R.string.edit_manager_delete) { _, _ ->
                if (db.removeAddedItem(itemId)) listener?.itemDeleted(itemId)
            }
        } else if (item != null && item.isEdited) {
            builder.setNeutralButton(R.string.edit_manager_restore) { _, _ ->
                if (db.restoreItemBody(itemId)) listener?.itemRestored(db.getItem(itemId, false, false))
            }
        }
        val dialog = builder.create()
        // Set after showing, so an empty title keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // The title is trimmed first, so a title of only spaces counts as empty.
                val title = titleView.text.toString().trim()
                if (title.isEmpty()) {
                    titleView.error = getString(R.string.edit_manager_title_required)
                    return@setOnClickListener
                }
                val body = bodyView.text.toString()
                if (isAdding) {
                    val lang = if (languages.checkedRadioButtonId == R.id.second_language) 1 else 0
                    val id = db.addItem(title, body, lang)
                    // An id of -1 or lower means the insert failed, and the listener gets null.
                    listener?.itemAdded(if (id > -1) db.getItem(id, false, false) else null)
                } else if (db.updateItemBody(itemId, body)) {
                    listener?.itemEdited(db.getItem(itemId, false, false))
                }
                dismiss()
            }
        }
        return dialog
    }

    companion object {
        private const val ITEM_ID = "item_id"
        private const val TITLE = "title"
        private const val DESCRIPTION = "description"
        private const val LANG = "lang"
        private const val ACTION = "action_type"

        /** itemId is -1 when adding; a null description edits the word's stored body. */
        fun newInstance(itemId: Int, title: String?, description: String?, lang: Int?, actionType: ACTION_TYPE): EditManagerKt {
            val fragment = EditManagerKt()
            fragment.arguments = Bundle().apply {
                putInt(ITEM_ID, itemId)
                putString(TITLE, title)
                putString(DESCRIPTION, description)
                putInt(LANG, lang ?: 0)
                // Stored by name, which onCreateDialog compares with ADD.name.
                putString(ACTION, actionType.name)
            }
            return fragment
        }

        /** The body as stored, DSL markup unconverted; unzipped the way DictItem.getBody does. */
        fun rawBody(context: Context, item: DictItem): String {
            val body = item.body ?: return ""
            return try {
                // Only words that are neither edited nor added are decompressed, and only when
                // compressing is on. A failure in either branch gives an empty string.
                if (Configuration.isUsingCompressing(context) && !item.isEdited && !item.isAdded) Helper.decompress(body)
                else String(body)
            } catch (e: Exception) {
                ""
            }
        }
    }
}
