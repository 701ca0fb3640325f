/*
 * Shows a bottom sheet dialog with an optional HTML-formatted title and description above a list
 * of Item rows. On a tap it hands the item's id or position to the listener and then closes.
 * onCreateView builds the views and an inline adapter whose bind step fills each row from its
 * Item. onResume caps the dialog width on wide landscape screens.
 */
package com.bravolor.mainmodel.components

import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravolor.model.R
import com.bravolor.model.databinding.ModalBottomSheetLayoutBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ModalBottomSheet(
    val title: String? = null, val description: String? = null, val list: List<Item> = emptyList()
) : BottomSheetDialogFragment() {
    interface OnClickListener {
        fun onClick(index: Int)
    }

    /**
     * Rows read this only when tapped, so it can be set after the sheet is shown; if it is null, a
     * tap only dismisses the sheet.
     */
    private var listener: OnClickListener? = null

    fun setListener(listener: OnClickListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Items and listener are not saved, so a sheet the system re-creates closes at once.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = ModalBottomSheetLayoutBinding.inflate(inflater, container, false)

        // Only a non-null title makes this view visible, and Html.fromHtml turns its markup into
        // styled text.
        if (title != null) {
            binding.title.text = Html.fromHtml(title)
            binding.title.visibility = View.VISIBLE
        }

        if (description != null) {
            binding.description.text = Html.fromHtml(description)
            binding.description.visibility = View.VISIBLE
        }

        binding.recyclerView.setHasFixedSize(true)

        val manager: RecyclerView.LayoutManager = LinearLayoutManager(activity)
        binding.recyclerView.layoutManager = manager

        binding.recyclerView.adapter = object : RecyclerView.Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                val v: View =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.modal_bottom_sheet_item, parent, false)
                return ViewHolder(v)
            }

            override fun getItemCount(): Int {
                return list.size
            }

            // Text takes priority over titleResId, and with neither set the view is GONE. Every
            // path sets visibility, so a recycled row never keeps an old state.
            fun TextView.setTitle(item: Item) {
                if (item.title != null) {
                    text = item.title
                    visibility = View.VISIBLE
                    return
                }
                if (item.titleResId != null) {
                    setText(item.titleResId!!)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            fun TextView.setDescription(item: Item) {
                // Unlike the title, an empty description string counts as absent and falls through
                // to descriptionResId.
                if (!item.description.isNullOrEmpty()) {
                    text = item.description
                    visibility = View.VISIBLE
                    return
                }
                if (item.descriptionResId != null) {
                    setText(item.descriptionResId!!)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            fun ImageView.setIcon(item: Item) {
                if (item.icon != null) {
                    setImageDrawable(item.icon)
                    visibility = View.VISIBLE
                    return
                }
                if (item.iconResId != null) {
                    setImageResource(item.iconResId!!)
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }

            // Each bind sets all three views and replaces the click listener, so nothing from a
            // recycled holder carries over.
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = list[position]
                holder.title.setTitle(item)
                holder.description.setDescription(item)
                holder.icon.setIcon(item)

                holder.itemView.setOnClickListener {
                    // An Item with an id reports that id; otherwise it reports its position, so a
                    // third row without an id reports 2.
                    listener?.onClick(item.id ?: position)
                    dismiss()
                }
            }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        val configuration = context?.resources?.configuration
        // The window is resized only in landscape when the screen is wider than 450dp. For
        // example, an 800dp-wide screen gets a 450dp-wide, full-height sheet.
        if (configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val screenWidthDp: Int = configuration.screenWidthDp
            if (screenWidthDp > 450) {
                dialog?.window?.setLayout(dpToPx(450), ViewGroup.LayoutParams.MATCH_PARENT)
            }
        }
    }

    private fun dpToPx(dp: Int): Int {
        // Uses the system density and adds 0.5 to round, so at density 2.625, 450dp gives 1181.25
        // + 0.5 = 1181.75, which becomes 1181px.
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }

    /**
     * Finds the row views once when the holder is created, so binding does not search the layout
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.title)
        val description: TextView = itemView.findViewById(R.id.description)
    }

    /**
     * Each direct value takes priority over its matching resource id when binding. A non-null id
     * replaces the row position that is reported on a tap.
     */
    class Item {
        var icon: Drawable? = null
        var iconResId: Int? = null
        var title: String? = null
        var titleResId: Int? = null
        var description: String? = null
        var descriptionResId: Int? = null
        var id: Int? = null
    }

    companion object {
        const val TAG = "ModalBottomSheet"
    }
}
