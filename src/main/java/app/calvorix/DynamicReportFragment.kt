package app.calvorix

/**
 * The "dynamic report" tab: the record-mode-1 list, same screen as [DynamicReportFragment2] (mode 2).
 */
class DynamicReportFragment : DynamicReportFragment2(1)
