package com.fentatec.animal.data

import io.reactivex.rxjava3.core.Observable
import com.fentatec.animal.utils.JsonUtils
import java.util.concurrent.TimeUnit

// 延迟1秒后每10秒查询一次未读档案，并通过 statusEmitter 发出数量
val setIntervalQueryStatus = { recordMode: Int ->
    Observable.interval(1, 10L, TimeUnit.SECONDS).subscribe {
        val query = mapOf(
            "pageNum" to 1,             //当前页数
            "length" to 10,                  //每一页显示的条数
            "isRead" to false,
            "recordMode" to recordMode,         //档案类型
        )
        ReportRepository.getReportList.invoke(JsonUtils.toJson(query)) { status, data ->
            if (status) {
                if (data?.data == null) {
                    ReportRepository.statusEmitter?.onNext(0)
                } else {
                    if (data.data!!.isNotEmpty()) {
                        ReportRepository.statusEmitter?.onNext(data.data!!.size)
                    } else {
                        ReportRepository.statusEmitter?.onNext(0)
                    }
                }
            } else {
                ReportRepository.statusEmitter?.onNext(0)
            }
        }
    }
}
