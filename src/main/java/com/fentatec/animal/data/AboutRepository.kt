/*
 * Builds the About menu as one shared list of MineMenuItem entries and tracks which entry is
 * selected. getMenuList must run first, because menuSelected only updates entries already in the
 * list. Both methods return the same list instance, so callers see later changes.
 */
package com.fentatec.animal.data

import android.content.Context
import com.fentatec.animal.R
import com.fentatec.animal.models.MineMenuItem

object AboutRepository {
    enum class AboutItem {
        免责声明, 用户协议, 联系我们, 隐私政策, 医师手册,
    }

    private val list = ArrayList<MineMenuItem>()

    fun getMenuList(context: Context): List<MineMenuItem> {
        list.clear()
        list.add(
            MineMenuItem(
                context.getString(R.string.privacy_policy),
                false
            )
        )
        list.add(
            MineMenuItem(
                context.getString(R.string.user_agreement),
                false
            )
        )
        list.add(
            MineMenuItem(
                context.getString(R.string.disclaimer_of_liability),
                false
            )
        )
        list.add(
            MineMenuItem(
                context.getString(R.string.contact_us),
                false
            )
        )
        return list
    }

    /**
     * Marks only the entry at index as selected; an index outside 0..3 leaves every entry
     * unselected.
     */
    fun menuSelected(index: Int): List<MineMenuItem> {
        list.forEachIndexed { i, mineMenuItem ->
            mineMenuItem.status = i == index
        }
        return list
    }

}
