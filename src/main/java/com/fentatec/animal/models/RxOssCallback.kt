/*
 * Pairs an OSS request with either its result or its upload progress, so one type can carry both
 * completion and progress events.
 */
package com.fentatec.animal.models

import com.alibaba.sdk.android.oss.model.OSSRequest
import com.alibaba.sdk.android.oss.model.OSSResult

class RxOssCallback<T1, T2>(var request:T1,var result:T2? = null) where T1: OSSRequest, T2: OSSResult {
    var totalSize: Long = 0
    var currentSize: Long = 0

    /**
     * Progress form: result stays null, and only the sizes are set.
     */
    constructor(request:T1,currentSize:Long,totalSize:Long):this(request,null){
        this.currentSize = currentSize
        this.totalSize = totalSize
    }
}
