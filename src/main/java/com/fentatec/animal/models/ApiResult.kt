/*
 * Generic server response envelope: a success flag, code, message, optional payload of type T, and
 * a total count.
 */
package com.fentatec.animal.models

class ApiResult<T> {
    var success: Boolean = false

    var code: String = ""

    var message: String = ""

    var data: T? = null

    var totalCount: Int = 0

    override fun toString(): String {
        return "ApiResult(success=$success, code='$code', message='$message', data=$data, totalCount=$totalCount)"
    }


}
