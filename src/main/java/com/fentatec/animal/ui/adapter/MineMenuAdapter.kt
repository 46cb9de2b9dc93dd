package com.fentatec.animal.ui.adapter

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fentatec.animal.R
import com.fentatec.animal.models.MineMenuItem

/**
 * Menu rows of the mine and about screens: the item's name, highlighted while it is selected.
 */
class MineMenuAdapter(context: Context, layoutResId: Int) :
    BaseQuickAdapter<MineMenuItem, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: MineMenuItem) {
        holder.setText(R.id.tv_menu_name, item.name)
        holder.itemView.isSelected = item.status
    }
}
