/*
 * Process-wide holder for the active report search filter and the application instance.
 */
package ui.fragments

import com.fentatec.animal.models.ReportSearch
import com.fentatec.animal.ui.base.MyApplication

object ReportStore {
    var currentSearch: ReportSearch? = null
    var app: MyApplication? = null
}
