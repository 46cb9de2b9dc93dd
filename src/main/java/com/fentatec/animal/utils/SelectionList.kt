/*
 * Adapts a list to a wheel picker; an index outside the list gives null rather than throwing.
 */
package com.fentatec.animal.utils

import com.contrarywind.adapter.WheelAdapter

/** The items of a WheelView. */
class SelectionList<T>(private val items: List<T>) : WheelAdapter<T> {

    override fun getItemsCount(): Int = items.size

    override fun getItem(index: Int): T? = items.getOrNull(index)
}
