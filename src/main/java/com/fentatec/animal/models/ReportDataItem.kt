/*
 * Plain holder for a report's pet and user details, with ids defaulting to -1 and strings to
 * empty.
 */
package com.fentatec.animal.models

class ReportDataItem {
    var petAge: Int = 0
    var petSex: Int = 0
    var petWeight: Int = 0
    var userName: String = ""
    var userId:Int=-1
    var petId: Int = -1
    var petName: String = ""
    var petType: String = ""
    var petCategory: String = ""
}
