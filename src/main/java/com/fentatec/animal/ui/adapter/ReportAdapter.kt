/*
 * Fills a report row from a PetInfo. The same code serves row layouts with and without a result
 * view.
 */
package com.fentatec.animal.ui.adapter

import android.content.Context
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fentatec.animal.R
import com.fentatec.animal.models.PetInfo

/**
 * Report rows (item_report / item_resting_report): pet, owner, phone, species, report time, unread dot and,
 * where the row has them, the result and the AI button.
 */
class ReportAdapter(context: Context, @LayoutRes layoutResId: Int) :
    BaseQuickAdapter<PetInfo, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: PetInfo) {
        // Joins the owner's first and last names, skipping nulls. First "A" with a null last name
        // gives "A", and two nulls give an empty name.
        val owner = listOfNotNull(item.petOwnerFirstname, item.petOwnerLastname).joinToString(" ").trim()
        // The species code's index in arr_species_value picks the label in arr_species_text, so
        // both arrays must list species in the same order. An unknown code gives -1 and shows --.
        val species = context.resources.getIntArray(R.array.arr_species_value).indexOf(item.species)
        // The unread dot is hidden unless isRead is exactly false, so a null isRead counts as
        // read.
        holder.setText(R.id.tv_pet_name, item.petName)
            .setText(R.id.tv_owner, context.getString(R.string.pet_owner_name_text, owner))
            .setText(R.id.tv_phone, context.getString(R.string.pet_owner_phone_text, item.petOwnerPhone ?: ""))
            .setText(R.id.tv_species, context.getString(R.string.pet_species,
                if (species < 0) "--" else context.resources.getStringArray(R.array.arr_species_text)[species]))
            .setText(R.id.tv_time, item.reportGenerationTime)
            .setGone(R.id.tv_unread, item.isRead != false)
        // getViewOrNull is used because only some layouts contain tv_result; other layouts skip
        // this line.
        holder.getViewOrNull<TextView>(R.id.tv_result)?.text = item.result
    }
}
