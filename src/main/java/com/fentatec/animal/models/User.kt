/*
 * Holds the logged-in staff member's session: the token, staff and hospital details, and a report
 * duration setting that defaults to 3.
 */
package com.fentatec.animal.models

/**
 * 用户信息
 */
class User {
    /**
     * Reading token before it is assigned throws UninitializedPropertyAccessException. toString
     * leaves it out.
     */
    lateinit var token: String
    var staffId: Int ?= 0
    var staffCode: String ? = null
    var staffName: String ? = null
    var state: Int ? = 0
    var hospCode: String ? = null
    var hospName: String ? = null
    var reportSupportedDuration: Int =3
    override fun toString(): String {
        return "User(staffId=$staffId, staffCode=$staffCode, staffName=$staffName, state=$state, hospCode=$hospCode, hospName=$hospName, reportSupportedDuration=$reportSupportedDuration)"
    }
}
