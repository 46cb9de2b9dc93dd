/*
 * Generic response envelope: a numeric code, a message and an optional typed data payload.
 */
package com.fentatec.animal.models

class VersionResult<T> {
    var code = 0
    var msg = ""
    var data: T? = null

    override fun toString(): String {
        return "VersionResult(code='$code', msg='$msg', data=$data)"
    }
}
