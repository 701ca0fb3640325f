package com.bravolor.mainmodel.dialogs

import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * The dialog that adds a word (title, description, language) to the dictionary.
 */
class EditManagerKt : DialogFragment() {
    enum class ACTION_TYPE { ADD }

    private var listener: AddDialogAbstractListener? = null

    fun setListener(listener: AddDialogAbstractListener?) {
        this.listener = listener
    }

    companion object {
        fun newInstance(id: Int, title: String?, description: String?, lang: Int?, actionType: ACTION_TYPE): EditManagerKt {
            val dialog = EditManagerKt()
            dialog.arguments = Bundle().apply {
                putInt("id", id)
                putString("title", title)
                putString("description", description)
                if (lang != null) putInt("lang", lang)
                putString("action_type", actionType.name)
            }
            return dialog
        }
    }
}
