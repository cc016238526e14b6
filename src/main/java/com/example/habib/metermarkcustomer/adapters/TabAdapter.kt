/*
 * Feeds a view pager its pages: addFragment appends a page and its tab title at the same index,
 * getItem and getPageTitle read them back by position, and clear empties both lists so a new set
 * can be added.
 */
package com.example.habib.metermarkcustomer.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class TabAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    fun clear() {
        fragments.clear()
        titles.clear()
    }

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    // Pages are replaced after clear(), so every old page is dropped on notifyDataSetChanged
    override fun getItemPosition(`object`: Any): Int = POSITION_NONE
}
