/*
 * Row model for a multi-type list adapter. `layoutType` selects the row layout through `itemType`
 * (TITLE_TYPE, INPUT_TYPE or SELECT_TYPE), while `type`, `attr` and `attrValue` carry the row's
 * data. It parcels its four fields in constructor order.
 */
package com.fentatec.animal.models

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

class PetInfoItem(
    val layoutType: Int,
    type: Int,
    var attr: String,
    var attrValue: String? = "",
) : MultiItemEntity, Parcelable {

    companion object CREATOR : Parcelable.Creator<PetInfoItem> {
        const val TITLE_TYPE = 1
        const val INPUT_TYPE = 2
        const val SELECT_TYPE = 3

        override fun createFromParcel(parcel: Parcel): PetInfoItem {
            return PetInfoItem(parcel)
        }

        override fun newArray(size: Int): Array<PetInfoItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * `type` is a mutable copy of the constructor argument, while `layoutType` stays fixed after
     * construction.
     */
    var type = type

    /**
     * A null `attr` read from the parcel becomes "", while `attrValue` may remain null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(layoutType)
        parcel.writeInt(type)
        parcel.writeString(attr)
        parcel.writeString(attrValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    override val itemType: Int get() {
        return layoutType
    }

}
