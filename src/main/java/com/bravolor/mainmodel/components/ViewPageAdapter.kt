/*
 * Feeds ViewPager2 pages from an in-memory list of Tab entries, each pairing a page id with a
 * ready-made fragment, a title and an icon resource. Lookups by position return an empty title or
 * -1 when out of range, and getPosition maps a page id back to its index.
 */
package com.bravolor.mainmodel.components

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPageAdapter(
    fragmentManager: FragmentManager, lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private val mTabs: MutableList<Tab> = mutableListOf()

    override fun getItemCount(): Int {
        return mTabs.size
    }

    fun getCount(): Int {
        return mTabs.size
    }

    override fun createFragment(position: Int): Fragment {
        return mTabs[position].fragment
    }

    /**
     * This changes only the list; no change notification is sent to the pager from here.
     */
    fun addTab(tab: Tab) {
        mTabs.add(tab)
    }

    fun setTabs(tabs: List<Tab>) {
        mTabs.clear()
        mTabs.addAll(tabs)
    }

    fun getFragment(position: Int): Fragment? {
        return mTabs.getOrNull(position)?.fragment
    }

    fun getPageTitle(position: Int): String {
        return mTabs.getOrNull(position)?.title ?: ""
    }

    fun getIcon(position: Int): Int {
        return mTabs.getOrNull(position)?.icon ?: -1
    }

    fun getPosition(pageId: Int): Int {
        // Returns the first index whose id matches, or -1 if none does.
        mTabs.forEachIndexed { index, tab ->
            if (tab.id == pageId) {
                return index
            }
        }
        return -1
    }

    fun getPageId(position: Int): Int {
        return mTabs.getOrNull(position)?.id ?: -1
    }

    data class Tab @JvmOverloads constructor(
        val id: Int,
        val fragment: Fragment,
        val title: String,
        val icon: Int,
        var orderId: Int = -1
    ) {

        /**
         * Equality and hash use only id, so two Tabs with the same id but different fragments or
         * titles compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Tab

            return id == other.id
        }

        override fun hashCode(): Int {
            return id
        }
    }
}
