package ui.fragments

/**
 * The "dynamic report" tab: the record-mode-1 list, same screen as [ShortTimeReportFragment] (mode 2).
 */
class DynamicReportFragment : ShortTimeReportFragment(1)
