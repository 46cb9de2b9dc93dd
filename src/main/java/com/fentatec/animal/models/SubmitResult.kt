/*
 * Carries one ECG analysis result as a Parcelable: the measured values and axes, the averaged
 * waveform, the diagnostic statements, and the pet and hospital details sent with it.
 * writeToParcel and the Parcel constructor must list fields in the same order, because reads are
 * matched to writes only by position. The two list fields are nullable, and each keeps null
 * through a round trip. CREATOR rebuilds instances, and the no-arg constructor lets the Parcel
 * constructor start from the defaults.
 */
package com.fentatec.animal.models

import android.os.Parcel
import android.os.Parcelable

class SubmitResult: Parcelable {
    var hr: Int = 0//心率
    var prInterval: Int = 0//pr间期
    var qrsInterval:Int = 0//qrs间期
    var qtInterval:Int =0//qt间期
    var qtc: Int = 0//qtc间期
    var pAxis:Int = 0//p电轴
    var qrsAxis: Int = 0//qrs电轴
    var tAxis: Int =0//t电轴
    var averageData: MutableList<Int>? = null//平均波形数据
    var statements: MutableList<String>?= null//诊断结论
    var result: String? = null//异常结果
    var hospCode: String? = null//信息发送时用到的宠物的信息
    var hospName: String? = null
    var staffCode: String? = null
    var innerSequence: String? = null
    var petName: String? = null
    var petAge: String? = null
    var gender: String? = null
    var weight: String? = null
    var petOwnerName: String? = null
    var phone: String? = null
    var species: String? = null
    var breeds: String? = null
    var recordStartTime: String? = null

    var nStartPicked: Int = 0 //采集波形起点

    override fun toString(): String {
        return "SubmitResult(hr=$hr, prInterval=$prInterval, qrsInterval=$qrsInterval, qtInterval=$qtInterval, qtc=$qtc, pAxis=$pAxis, qrsAxis=$qrsAxis, tAxis=$tAxis, averageData=$averageData, statements=$statements, result=$result, hospCode=$hospCode, hospName=$hospName, staffCode=$staffCode, innerSequence=$innerSequence, petName=$petName, petAge=$petAge, gender=$gender, weight=$weight, petOwnerName=$petOwnerName, phone=$phone, species=$species, breeds=$breeds, recordStartTime=$recordStartTime, nStartPicked=$nStartPicked)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeInt(hr)
            writeInt(prInterval)
            writeInt(qrsInterval)
            writeInt(qtInterval)
            writeInt(qtc)
            writeInt(pAxis)
            writeInt(qrsAxis)
            writeInt(tAxis)
            // A null list gives a null array, which Parcel writes as length -1. createIntArray
            // then returns null for that, so null survives the trip. A non-empty list, for example
            // [1, 2, 3], is unboxed into an IntArray for writing.
            writeIntArray(averageData?.toIntArray())
            // writeStringList also records null as length -1, which createStringArrayList turns
            // back into null.
            writeStringList(statements)
            writeString(result)
            writeString(hospCode)
            writeString(hospName)
            writeString(staffCode)
            writeString(innerSequence)
            writeString(petName)
            writeString(petAge)
            writeString(gender)
            writeString(weight)
            writeString(petOwnerName)
            writeString(phone)
            writeString(species)
            writeString(breeds)
            writeString(recordStartTime)
            // This is the last field written; anything added after it must also be read after
            // nStartPicked.
            writeInt(nStartPicked)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The class has no primary constructor, so this empty one is the only way to create an
     * instance directly, and it is also the target of this() below.
     */
    constructor()
    constructor(parcel: Parcel) : this() {
        hr = parcel.readInt()
        prInterval = parcel.readInt()
        qrsInterval = parcel.readInt()
        qtInterval = parcel.readInt()
        qtc = parcel.readInt()
        pAxis = parcel.readInt()
        qrsAxis = parcel.readInt()
        tAxis = parcel.readInt()
        // The array read back is converted into a new mutable list. The caller receives a fresh
        // list, not the instance that was written.
        averageData = parcel.createIntArray()?.toMutableList()
        // Returns an ArrayList, which satisfies MutableList, or null if null was written.
        statements = parcel.createStringArrayList()
        result = parcel.readString()
        hospCode = parcel.readString()
        hospName = parcel.readString()
        staffCode = parcel.readString()
        innerSequence = parcel.readString()
        petName = parcel.readString()
        petAge = parcel.readString()
        gender = parcel.readString()
        weight = parcel.readString()
        petOwnerName = parcel.readString()
        phone = parcel.readString()
        species = parcel.readString()
        breeds = parcel.readString()
        recordStartTime = parcel.readString()
        nStartPicked = parcel.readInt()
    }

    /**
     * The framework looks up the creator under the name CREATOR to rebuild SubmitResult instances
     * from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<SubmitResult> {
        override fun createFromParcel(parcel: Parcel): SubmitResult {
            return SubmitResult(parcel)
        }

        override fun newArray(size: Int): Array<SubmitResult?> {
            return arrayOfNulls(size)
        }
    }


}
