/*
 * Keeps one shared menu list: getMenuList refills it with three items, and the selection methods
 * change status on those same objects, so before it runs they return an empty list.
 */
package com.fentatec.animal.data

import android.content.Context
import com.fentatec.animal.R
import com.fentatec.animal.models.MineMenuItem

object MineRepository {
    private val list = java.util.ArrayList<MineMenuItem>()
    fun getMenuList(context: Context): List<MineMenuItem> {
        list.clear()
        list.add(MineMenuItem(context.getString(R.string.the_tutorial),false))
        list.add(MineMenuItem(context.getString(R.string.about),false))
        list.add(MineMenuItem(context.getString(R.string.account_manage),false))
        return list
    }

    fun menuSelected(select:Int): List<MineMenuItem> {
        // Only the item at select ends true; an index like 5 clears all three.
        list.forEachIndexed { index, mineMenuItem ->
            mineMenuItem.status = index == select
        }
        return list
    }

    fun menuSelectedOut(): List<MineMenuItem> {
        list.forEachIndexed { _, mineMenuItem ->
            mineMenuItem.status = false
        }
        return list
    }


}
