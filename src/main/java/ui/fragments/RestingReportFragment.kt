/*
 * Shows a paged, pull-to-refresh list of stored reports and lets the user open a report's PDF or
 * view an AI explanation of it. loadReports builds a JSON request from the page counter and the
 * filter held in ReportStore, then either replaces the adapter's list or appends to it.
 * searchReports stores a new filter in ReportStore, so later refreshes, load-more calls and
 * resumes keep applying it until a swipe refresh clears it. The AI popup reuses an explanation
 * cached on the PetInfo, and fetches a new one only when nothing is cached.
 */
package ui.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.fentatec.animal.ui.base.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fentatec.animal.R
import com.fentatec.animal.data.ReportRepository
import com.fentatec.animal.data.searchReportList
import com.fentatec.animal.models.PetInfo
import com.fentatec.animal.models.ReportSearch
import com.fentatec.animal.ui.activity.ReportPdfActivity
import com.fentatec.animal.ui.adapter.ReportAdapter
import com.fentatec.animal.ui.base.MyApplication
import com.fentatec.animal.views.CustomListAIPopupView
import org.json.JSONObject
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.fentatec.animal.utils.DensityUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import java.util.Locale
import java.util.concurrent.TimeUnit

class RestingReportFragment : BaseFragment() {
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var reportAdapter: ReportAdapter
    /**
     * The 1-based page index sent to the server. Refreshes and searches reset it to 1, and
     * onLoadMore increments it before each append.
     */
    private var pageNum = 1
    /**
     * Used both as the requested page length and as the threshold for detecting the last page.
     */
    private val pageSize = 10

    private var paramOne: String? = null
    private var paramTwo: String? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_resting_report
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            paramOne = it.getString("param1")
            paramTwo = it.getString("param2")
        }

    }

    override fun bindViews(view: View) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mContext)

        reportAdapter = ReportAdapter(mContext, R.layout.item_resting_report)
        recyclerView.adapter = reportAdapter
        reportAdapter.setEmptyView(R.layout.layout_no_record)
        // Item animations are not limited to an item's first appearance.
        reportAdapter.isAnimationFirstOnly = false
    }

    private fun showAiPopup(pet: PetInfo) {
        println("-----------------> showAIPopup: languageCode= ${pet.languageCode}")
        val customPopupView = CustomListAIPopupView(requireActivity()) { onPopupClick(it) }
        // The popup takes 90% of the screen width, so a 1080 px screen gives 972 px.
        val width = (ScreenUtils.getScreenWidth() * 0.9).toInt()

        // The popup height is the app screen height minus 140 dp converted to pixels. It cannot be
        // dismissed by a back press or an outside touch.
        com.lxj.xpopup.XPopup.Builder(mContext)
            .hasShadowBg(true)
            .isRequestFocus(true)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .isClickThrough(false)
            .popupAnimation(com.lxj.xpopup.enums.PopupAnimation.ScaleAlphaFromCenter) // 缩放自中心点
            .isCenterHorizontal(true)
            .popupWidth(width)
            .popupHeight(ScreenUtils.getAppScreenHeight() - DensityUtil.dp2px(mContext, 140f).toInt())
            .asCustom(customPopupView)
            .show()

        customPopupView.setResult(pet.result)

        // aiRequest is set only after a response finished with "stop", so a cached aiExplain is
        // complete. Otherwise the content is cleared and a new request is made.
        if (pet.aiRequest) {
            customPopupView.setContentFocusUp(pet.aiExplain)
        } else {
            customPopupView.setContent("")

            ReportRepository.requestAI(pet, AiExplainCallback(customPopupView, pet))
        }
    }

    /**
     * This is passed to requestAI as a (Boolean, String) -> Unit function. It keeps the popup and
     * the pet so the response can update the view and cache the text on the pet.
     */
    class AiExplainCallback(
        private val customPopupView: CustomListAIPopupView,
        private val pet: PetInfo
    ): (Boolean, String) -> Unit {
        override fun invoke(success: Boolean, res: String) {
            onAiResponse(success, res)
        }

        /**
         * Every view update is posted through ThreadUtils.runOnUiThread, so it runs on the main
         * thread whichever thread the repository calls back on.
         */
        private fun onAiResponse(success: Boolean, res: String) {
            if (success) {
                try {
                    // If the body is not JSON or has no "text" field, the exception path shows the
                    // raw response instead. Failed requests also show res as it is.
                    val jsonObject = JSONObject(res)
                    val text = jsonObject.getString("text")

                    ThreadUtils.runOnUiThread { updateAiContent(customPopupView, text, jsonObject, pet) }

                } catch (e: Exception){
                    e.printStackTrace()
                    ThreadUtils.runOnUiThread { customPopupView.setContent(res) }
                }
            } else ThreadUtils.runOnUiThread { customPopupView.setContent(res) }
        }

        private fun updateAiContent(
            customPopupView: CustomListAIPopupView,
            text: String,
            jsonObject: JSONObject,
            pet: PetInfo
        ) {
            customPopupView.setContent(text)

            val finishReason = jsonObject.getString("finishReason")

            // Only a "stop" finish reason caches the text. Any other reason leaves aiRequest
            // false, so the next tap requests the explanation again.
            if (finishReason == "stop") {
                pet.aiRequest = true
                pet.aiExplain = jsonObject.getString("text")
            }
        }
    }

    private fun onPopupClick(view: View?) {
    }

    override fun initData() {
        // This shares the application through ReportStore for code that reads it there.
        ReportStore.app = mActivity.application as MyApplication
    }

    override fun setupListeners() {
        swipeRefreshLayout.setOnRefreshListener { onSwipeRefresh() }
        reportAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(
                adapter,
                view,
                position
            )
        }
        reportAdapter.loadMoreModule.setOnLoadMoreListener { onLoadMore() }
        // Clicks on tv_ai reach setOnItemChildClickListener only after the id is registered here.
        reportAdapter.addChildClickViewIds(R.id.tv_ai)
        reportAdapter.setOnItemChildClickListener { adapter, view, position ->
            onItemChildClick(
                adapter,
                view,
                position
            )
        }
    }

    private fun onRefreshDone(l: Long?) {
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * The search filter is cleared, so a swipe always reloads the unfiltered first page. The
     * spinner is hidden by a fixed one-second timer, not by the request completing.
     */
    private fun onSwipeRefresh() {
        pageNum = 1
        ReportStore.currentSearch = null
        loadReports(true)

        Observable.timer(1L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onRefreshDone)
    }

    /**
     * Reports without a fileOssName show a "not found" message instead of opening the PDF screen.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val pet = adapter.getItem(position) as PetInfo
        if (pet.fileOssName.isNullOrEmpty()) {
            showMessage(mContext.getString(R.string.report_not_found))
            return
        }

        ReportPdfActivity.start(mContext, pet)
    }

    /**
     * The page is advanced first, so loadReports(false) requests the next page and appends it.
     */
    private fun onLoadMore() {
        pageNum += 1
        loadReports(false)
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.tv_ai) {
            val pet = adapter.getItem(position) as PetInfo
            showAiPopup(pet)

            // This marks the clicked AI view as pressed after the popup opens.
            view.isPressed = true
        }
    }

    /**
     * The request asks for recordMode 5, sorted by packTime in descending order. The search filter
     * from ReportStore is added when present.
     */
    fun loadReports(isRefresh: Boolean = true) {
        if (isRefresh) {
            pageNum = 1
        }
        val params = mutableMapOf<String, Any>(
            "pageNum" to pageNum,
            "length" to pageSize,
            "recordMode" to 5,
            "orderColumn" to "packTime",
            "orderType" to "desc"
        )

        // 搜索参数
        val currentSearch = ReportStore.currentSearch
        if (currentSearch != null) {
            if (!TextUtils.isEmpty(currentSearch.startTime)) {
                // The dates are widened to whole days: the start gets " 00:00:00" and the end gets
                // " 23:59:59".
                params["generationTimeStart"] = currentSearch.startTime + " 00:00:00"
            }
            if (!TextUtils.isEmpty(currentSearch.endTime)) {
                params["generationTimeEnd"] = currentSearch.endTime + " 23:59:59"
            }
            if (Locale.getDefault().language == "en") {
                if (!TextUtils.isEmpty(currentSearch.petOwnerFirstname)) {
                    params["petOwnerFirstname"] = currentSearch.petOwnerFirstname!!
                }
                if (!TextUtils.isEmpty(currentSearch.petOwnerLastname)) {
                    params["petOwnerLastname"] = currentSearch.petOwnerLastname!!
                }
            } else {
                // Outside English locales, first and last name are joined with no separator, so
                // "A" and "B" become "AB". This key is always sent, even as an empty string when
                // both parts are null.
                params["petOwnerFirstname"] = currentSearch.petOwnerFirstname.orEmpty() + currentSearch.petOwnerLastname.orEmpty()
            }

            if (!TextUtils.isEmpty(currentSearch.petName)) {
                params["petName"] = currentSearch.petName!!
            }
            if (!TextUtils.isEmpty(currentSearch.phone)) {
                params["petOwnerPhone"] = currentSearch.phone!!
            }
            // A species of 0 or less means no species filter.
            if (currentSearch.species > 0) {
                params["petSpecies"] = currentSearch.species
            }
        }
        println("-----------------> params = [${params}]")
        val body = GsonUtils.toJson(params)

        ReportRepository.getReportList(body) { success, res ->
            if (success) {
                res?.let {
                    it.data?.let {
                        // A refresh replaces the list and does not change the load-more end state.
                        if (isRefresh) {
                            reportAdapter.setList(it)
                        } else {
                            reportAdapter.addData(it)
                            // With pageSize 10, an appended page of 7 items marks the end of the
                            // list. A page of 10 items lets load-more trigger again.
                            if (it.size < pageSize) {
                                reportAdapter.loadMoreModule.loadMoreEnd(false)
                            } else {
                                reportAdapter.loadMoreModule.loadMoreComplete()
                            }
                        }
                    }
                }
            } else {
                // On failure, the load-more footer is completed so another load can be attempted.
                reportAdapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    /**
     * The filter is stored before the request, so later load-more calls and resumes reuse it. A
     * failed search, or one that returns no data, leaves the current list unchanged.
     */
    fun searchReports(search: ReportSearch) {
        pageNum = 1

        ReportStore.currentSearch = search

        searchReportList(
            pageNum,
            5,
            search
        ) { success, reportList ->
            if (success) {
                reportList?.let {
                    it.data?.let {
                        reportAdapter.setList(it)
                    }
                }
            }
        }
    }


    companion object {}

    /**
     * Each resume reloads page 1 with whatever filter ReportStore holds.
     */
    override fun onResume() {
        super.onResume()
        println("-----------------> onResume")
        loadReports(true)
    }
}
