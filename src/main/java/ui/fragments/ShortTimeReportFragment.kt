/*
 * Shows a paged, pull-to-refresh list of reports for one record mode, and opens a report's PDF
 * when a row with a stored file is tapped. bindViews must run before setupListeners and any load,
 * because both use the lateinit views and adapter. loadReports turns pageNum, pageSize, recordMode
 * and the optional stored search into a JSON query, then either replaces the list or appends a
 * page. Refresh and markAsRead both reload page one, while applySearch stores the filters that
 * later loads reuse.
 */
package ui.fragments

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentatec.animal.ui.base.BaseFragment
import com.fentatec.animal.R
import com.fentatec.animal.data.ReportRepository
import com.fentatec.animal.data.searchReportList
import com.fentatec.animal.models.PetInfo
import com.fentatec.animal.models.ReportSearch
import com.fentatec.animal.ui.activity.DynamicReportPdfActivity
import com.fentatec.animal.ui.adapter.ReportAdapter
import com.fentatec.animal.utils.JsonUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

/**
 * Bundle keys that onCreate reads into param1 and param2.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 */
open class ShortTimeReportFragment(private val recordMode: Int = 2) : BaseFragment() {
    private var param1: String? = null
    private var param2: String? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var reportAdapter: ReportAdapter
    private var pageNum = 1
    private val pageSize = 10
    private var search: ReportSearch? = null

    //开启搜索
    fun applySearch(search: ReportSearch) {
        // Stores the filters so later load-more and mark-as-read reloads keep them; this first
        // fetch goes through searchReportList rather than loadReports and replaces the list only
        // on success.
        pageNum = 1
        this.search = search


        searchReportList.invoke(pageNum, recordMode, search) { success, result ->
            if (success && result != null) {
                result.data?.let { reportAdapter.setList(it) }
            }
        }

    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_dynamic_report
    }

    override fun loadData() {
        loadReports()

    }

    override fun setupListeners() {
        swipeRefreshLayout.setOnRefreshListener {
            pageNum = 1
            // Drops the stored filters, so pull-to-refresh returns the unfiltered first page.
            search = null
            loadReports()
            // Stop the refresh indicator after one second
            Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // The indicator hides after a fixed second, whether or not the load has
                    // finished.
                    swipeRefreshLayout.isRefreshing = false
                }
        }

        reportAdapter.setOnItemClickListener { adapter, _, position ->
            val record = adapter.getItem(position) as PetInfo

            val fileName = record.fileOssName
            if (!fileName.isNullOrEmpty()) {
                // Only a record whose flag is exactly false triggers the server update before the
                // PDF opens.
                if (record.isRead == false) {
                    markAsRead(record.recordId)
                }
                DynamicReportPdfActivity.LAUNCHER.start(getMContext(), record)
            } else {
                showMessage(getMContext().getString(R.string.report_not_found))

            }
        }

        reportAdapter.loadMoreModule.setOnLoadMoreListener {
            // pageNum advances before the request, so after the first ten rows loadReports asks
            // for page 2.
            pageNum++
            loadReports(isRefresh = false)
        }
    }


    override fun bindViews(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(getMContext())
        reportAdapter = ReportAdapter(getMContext(), R.layout.item_report)
        reportAdapter.isUseEmpty = true
        recyclerView.adapter = reportAdapter
        reportAdapter.setEmptyView(R.layout.layout_no_record)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }


    fun loadReports(isRefresh: Boolean = true) {
        // A refresh always restarts at page one, whatever pageNum was.
        if (isRefresh) pageNum = 1

        val params = mutableMapOf<String, Any>(
            "pageNum" to pageNum,
            "length" to pageSize,
            "recordMode" to recordMode,
            "orderColumn" to "packTime",
            "orderType" to "desc"
        )

        // Empty filters are left out; dates widen to whole days by appending 00:00:00 to the start
        // and 23:59:59 to the end, and species is sent only when positive.
        search?.let { s ->
            if (!s.startTime.isNullOrEmpty()) params["generationTimeStart"] = s.startTime!! + " 00:00:00"
            if (!s.endTime.isNullOrEmpty()) params["generationTimeEnd"] = s.endTime!! + " 23:59:59"
            if (!s.petOwnerFirstname.isNullOrEmpty()) params["petOwnerFirstname"] = s.petOwnerFirstname!!
            if (!s.petOwnerLastname.isNullOrEmpty()) params["petOwnerLastname"] = s.petOwnerLastname!!
            if (!s.petName.isNullOrEmpty()) params["petName"] = s.petName!!
            if (!s.phone.isNullOrEmpty()) params["petOwnerPhone"] = s.phone!!
            if (s.species > 0) params["petSpecies"] = s.species
        }

        ReportRepository.getReportList.invoke(JsonUtils.toJson(params)) { success, result ->
            if (success) {
                result?.data?.let {
                    if (isRefresh) {
                        // Only the refresh path checks that the adapter exists; the append path
                        // assumes bindViews has already run.
                        if (this::reportAdapter.isInitialized) {
                            reportAdapter.setList(it)
                        }
                    } else {
                        reportAdapter.addData(it)
                        // A short page, e.g. 7 rows against a pageSize of 10, means no more pages,
                        // so load-more ends; a full page of 10 keeps it active.
                        if (it.size < pageSize) {
                            reportAdapter.loadMoreModule.loadMoreEnd()
                        } else {
                            reportAdapter.loadMoreModule.loadMoreComplete()
                        }
                    }
                }
            } else {
                // On failure the load-more state is completed, so the footer is not left loading.
                reportAdapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    private fun markAsRead(recordId: Int) {
        // After the server confirms, page one is reloaded with the current filters so the new read
        // state shows; the getReportStatus callback ignores its result.
        ReportRepository.updateReadState.invoke(recordId) { success, _ ->
            if (success) {
                ReportRepository.getReportStatus.invoke(1) { _, _ ->
                }
                loadReports()
            }
        }
    }

    companion object

}
