/*
 * One app version record, with its minimum version, forced-upgrade flag, notes, file name and
 * size. `toString` lists every field.
 */
package com.fentatec.animal.models

class AppVersion {
    var id: Int = 0
    var type: String? = null
    var version: String? = null
    var minimumVersion: String? = null
    var pointingType: String? = null
    var mustUpgrade: Boolean = false
    var memo: String? = null
    var fileName: String? = null
    var size: Long = 0
    var pointed: Boolean = false
    override fun toString(): String {
        return "AppVersion(id=$id, type=$type, version=$version, minimumVersion=$minimumVersion, pointingType=$pointingType, mustUpgrade=$mustUpgrade, memo=$memo, fileName=$fileName, size=$size, pointed=$pointed)"
    }

}
