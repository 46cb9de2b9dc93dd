/*
 * Pet and report record that can be passed as a Parcelable. The parcel constructor reads fields in
 * exactly the order that `writeToParcel` writes them, so any new field needs a read and a write at
 * the same position in both.
 */
package com.fentatec.animal.models

import android.os.Parcel
import android.os.Parcelable

class PetInfo() : Parcelable {
    var dataId = 0
    var recordId = 0
    var petName: String? = null
    var petOwnerFirstname: String? = null
    var petOwnerLastname: String? = null
    var petOwnerPhone: String? = null
    var reportGenerationTime: String? = null
    var petAge = 0
    var gender: String? = null
    var weight: String? = null
    var species = 0
    var breeds: String? = null
    var fileOssName: String? = null
    var reportType = 0
    var isRead: Boolean? = null
    var aiRequest: Boolean = false
    var aiExplain: String? = null
    var result: String? = null

    /**
     * These defaults ("1", "10", "25") apply to new instances and also replace a null read from a
     * parcel.
     */
    var languageCode: String = "1"
    var gain: String = "10"
    var speed: String = "25"

    /**
     * Each read here matches the write at the same position in `writeToParcel`. Reordering either
     * side shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        dataId = parcel.readInt()
        recordId = parcel.readInt()
        petName = parcel.readString()
        petOwnerFirstname = parcel.readString()
        petOwnerLastname = parcel.readString()
        petOwnerPhone = parcel.readString()
        reportGenerationTime = parcel.readString()
        petAge = parcel.readInt()
        gender = parcel.readString()
        weight = parcel.readString()
        species = parcel.readInt()
        breeds = parcel.readString()
        fileOssName = parcel.readString()
        reportType = parcel.readInt()
        // `readValue` restores a written null, so `isRead` keeps its three states. The next line
        // casts to non-null Boolean, which holds because `aiRequest` is always written as a
        // non-null value.
        isRead = parcel.readValue(Boolean::class.java.classLoader) as Boolean?
        aiRequest = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        aiExplain = parcel.readString()
        result = parcel.readString()
        // `writeToParcel` writes these three as non-null strings, so the fallbacks only apply to a
        // parcel from another writer.
        languageCode = parcel.readString() ?: "1"
        gain = parcel.readString() ?: "10"
        speed = parcel.readString() ?: "25"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dataId)
        parcel.writeInt(recordId)
        parcel.writeString(petName)
        parcel.writeString(petOwnerFirstname)
        parcel.writeString(petOwnerLastname)
        parcel.writeString(petOwnerPhone)
        parcel.writeString(reportGenerationTime)
        parcel.writeInt(petAge)
        parcel.writeString(gender)
        parcel.writeString(weight)
        parcel.writeInt(species)
        parcel.writeString(breeds)
        parcel.writeString(fileOssName)
        parcel.writeInt(reportType)
        // `writeValue` stores a type tag with the value, which lets a null `isRead` come back as
        // null.
        parcel.writeValue(isRead)
        parcel.writeValue(aiRequest)
        parcel.writeString(aiExplain)
        parcel.writeString(result)
        parcel.writeString(languageCode)
        parcel.writeString(gain)
        parcel.writeString(speed)
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes the static field that Android looks up to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<PetInfo> {
        override fun createFromParcel(parcel: Parcel): PetInfo {
            return PetInfo(parcel)
        }

        override fun newArray(size: Int): Array<PetInfo?> {
            return arrayOfNulls(size)
        }
    }
}
