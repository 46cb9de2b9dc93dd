/*
 * Holds one pet's record, with owner details, clinical notes and acquisition settings, and passes
 * it between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * sequence, and the Parcel constructor reads them back in exactly that sequence. CREATOR is what
 * the framework calls to rebuild an instance from a parcel. The two sequences are matched only by
 * position, so a new field needs its write and its read at the same place in both lists.
 */
package com.fentatec.animal.models

import android.os.Parcel
import android.os.Parcelable

class PetListItem() : Parcelable{
    var petId: Int = 0
    var recordId:Int = 0
    var hospCode: String? = null
    var name: String? = null
    var species: Int = 0
    var breeds: String? = null
    var age: Int = 0
    var gender: String? = null
    var weight: String? = null
    var patientId: String? = null
    var department: String? = null
    var bedNo: String? = null
    var primaryPhysician: String? = null
    var historyOfPresentIllness: String? = null
    var medication: String? = null
    var petOwnerFirstname: String? = null
    var petOwnerLastname: String? = null
    var phone: String? = null
    var powerFrequency: Int=50//工频滤波频率 50或60 默认50
    var sampleTime=1//采样时长 min
    var checkType:Int=2//检测类型 1.急诊检查 2.常规检查  默认为2

    /**
     * Returns 0 because no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order differs from the declaration order: powerFrequency sits between
        // petOwnerLastname and phone. The constructor below reads in this same order.
        parcel.run {
            writeInt(petId)
            writeInt(recordId)
            writeString(hospCode)
            writeString(name)
            writeInt(species)
            writeString(breeds)
            writeInt(age)
            writeString(gender)
            writeString(weight)
            writeString(patientId)
            writeString(department)
            writeString(bedNo)
            writeString(primaryPhysician)
            writeString(historyOfPresentIllness)
            writeString(medication)
            writeString(petOwnerFirstname)
            writeString(petOwnerLastname)
            // Moving this write without moving the readInt in the constructor would shift every
            // later field, so phone, sampleTime and checkType would come back wrong.
            writeInt(powerFrequency)
            writeString(phone)
            writeInt(sampleTime)
            writeInt(checkType)
        }
    }

    /**
     * Delegating to this() first applies the field defaults, and each read then overwrites them. A
     * null string that was written comes back as null from readString.
     */
    constructor(parcel: Parcel) : this() {
        petId = parcel.readInt()
        recordId = parcel.readInt()
        hospCode = parcel.readString()
        name = parcel.readString()
        species = parcel.readInt()
        breeds = parcel.readString()
        age = parcel.readInt()
        gender = parcel.readString()
        weight = parcel.readString()
        patientId = parcel.readString()
        department = parcel.readString()
        bedNo = parcel.readString()
        primaryPhysician = parcel.readString()
        historyOfPresentIllness = parcel.readString()
        medication = parcel.readString()
        petOwnerFirstname = parcel.readString()
        petOwnerLastname = parcel.readString()
        powerFrequency = parcel.readInt()
        phone = parcel.readString()
        sampleTime = parcel.readInt()
        checkType = parcel.readInt()
    }

    /**
     * Named CREATOR because Parcelable requires a static creator with that name to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<PetListItem> {
        override fun createFromParcel(parcel: Parcel): PetListItem {
            return PetListItem(parcel)
        }

        /**
         * Returns an array of the requested length filled with nulls, for the framework to
         * populate.
         */
        override fun newArray(size: Int): Array<PetListItem?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Prints every field except in declaration order, with powerFrequency placed before phone as
     * in the parcel.
     */
    override fun toString(): String {
        return "PetListItem(petId=$petId, recordId=$recordId, hospCode=$hospCode, name=$name, species=$species, breeds=$breeds, age=$age, gender=$gender, weight=$weight, patientId=$patientId, department=$department, bedNo=$bedNo, primaryPhysician=$primaryPhysician, historyOfPresentIllness=$historyOfPresentIllness, medication=$medication, petOwnerFirstname=$petOwnerFirstname, petOwnerLastname=$petOwnerLastname, powerFrequency=$powerFrequency, phone=$phone, sampleTime=$sampleTime, checkType=$checkType)"
    }


}
