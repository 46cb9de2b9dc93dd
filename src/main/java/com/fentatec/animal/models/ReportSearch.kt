/*
 * Carries report search filters. The string filters default to null, species defaults to -1, and
 * reportType defaults to 5, which is the combined query in its comment.
 */
package com.fentatec.animal.models

class ReportSearch {
    var petOwnerFirstname:String ?= null
    var petOwnerLastname:String? = null
    var petName: String? = null
    var phone:String ?= null
    var species:Int = -1
    var startTime:String ?= null
    var endTime:String ?= null
    var reportType:Int = 5//1.待审核列表 2.待审核列且结果已完成状态 3.审核列且结果已完成状态 4.检测结果已完成状态 或者综合查询 5表示综合查询
    override fun toString(): String {
        return "ReportSearch(petOwnerFirstname=$petOwnerFirstname,petOwnerLastname=$petOwnerLastname,petName=$petName, phone=$phone, species=$species, startTime=$startTime, endTime=$endTime, reportType=$reportType)"
    }


}
