/*
 * Shows each breed string in tv_breeds of the row layout passed in. The item is plain text with no
 * other bound state.
 */
package com.fentatec.animal.ui.adapter

import android.content.Context
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fentatec.animal.R

/**
 * Breed suggestions under the breed field
 */
class BreedsAdapter(context: Context, @LayoutRes layoutResId: Int) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_breeds, item)
    }
}
