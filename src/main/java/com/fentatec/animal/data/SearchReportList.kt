package com.fentatec.animal.data

import android.text.TextUtils
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.PetInfo
import com.fentatec.animal.models.ReportSearch
import com.fentatec.animal.utils.JsonUtils
import java.util.Locale

val searchReportList =
    { pageNum: Int, recordMode: Int, search: ReportSearch, callback: (Boolean, ApiResult<MutableList<PetInfo>>?) -> Unit ->
        val query: MutableMap<String, Any> = mutableMapOf(
            "pageNum" to pageNum,             //当前页数
            "length" to 10,                  //每一页显示的条数
            "recordMode" to recordMode,         //档案类型
            "orderColumn" to "packTime",    //排序字段
            "orderType" to "desc"               //排序类型
        )

        if (!TextUtils.isEmpty(search.startTime)) {
            query["generationTimeStart"] = "${search.startTime!!} 00:00:00"  //生成日期：开始
        }
        if (!TextUtils.isEmpty(search.endTime)) {
            query["generationTimeEnd"] = "${search.endTime!!} 23:59:59"  //生成日期：结束
        }

        //是英文
        if (Locale.getDefault().language == "en") {
            if (!TextUtils.isEmpty(search.petOwnerFirstname)) {
                query["petOwnerFirstname"] = search.petOwnerFirstname!!
            }
            if (!TextUtils.isEmpty(search.petOwnerLastname)) {
                query["petOwnerLastname"] = search.petOwnerLastname!!
            }
        } else {
            //不是英文：把 petOwnerLastname 作为 petOwnerFirstname 传递，petOwnerLastname 传空
            if (!TextUtils.isEmpty(search.petOwnerLastname)) {
                query["petOwnerFirstname"] = search.petOwnerLastname!!
                query["petOwnerLastname"] = ""
            }
        }

        if (!TextUtils.isEmpty(search.petName)) {
            query["petName"] = search.petName!!
        }
        if (!TextUtils.isEmpty(search.phone)) {
            query["petOwnerPhone"] = search.phone!!
        }
        if (search.species > 0) {
            query["petSpecies"] = search.species
        }
        ReportRepository.getReportList.invoke(JsonUtils.toJson(query), callback)
    }
