package ui.fragments

import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.fentatec.animal.R
import com.fentatec.animal.data.ReportRepository
import com.fentatec.animal.ui.base.BaseFragment
import com.fentatec.animal.utils.DialogV3Util
import com.fentatec.animal.views.CustomSearchDrawerPopup
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale

/**
 * Three report tabs, in order resting, short-time and dynamic, each backed by its own fragment.
 * The search drawer and reloads act on the selected tab only.
 */
class ReportFragment : BaseFragment() {

    private var activity: AppCompatActivity? = null

    override fun bindViews(view: View) {
        titleLayout.visibility = View.VISIBLE
        titleText.text = getString(R.string.report)
        rightButton.setImageResource(R.mipmap.btn_saicha)
        rightButton.contentDescription = getString(R.string.views_search)
        rightButton.visibility = View.VISIBLE
        tabLayout = view.findViewById(R.id.tab_layout)
        viewPager = view.findViewById(R.id.viewPager)
    }

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    var popupView: BasePopupView? = null
    private lateinit var customDrawerPopup: CustomSearchDrawerPopup
    private var statusSubscription: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_report
    }

    private var param1: String? = null
    private var param2: String? = null

    override fun initData() {
        DialogV3Util.init(mContext)
        // After recreation the child manager already holds the restored page fragments. Swap them
        // into pages, matched by class, so the casts and loadReports calls reach the instances
        // actually shown.
        childFragmentManager.fragments.forEach { f ->
            pages.indexOfFirst { it.javaClass == f.javaClass }.takeIf { it >= 0 }?.let { pages[it] = f as BaseFragment }
        }
        // Set after the swap above, so the adapter hands out the restored instances.
        viewPager.adapter = ReportPagerAdapter(childFragmentManager)
        tabLayout.setupWithViewPager(viewPager)
        initDrawerPopup()
    }

    override fun setupListeners() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                //更新字体颜色
                var tabText: TextView? = null
                // Tabs 1 and 2 form a pair: 3 - position gives the other one (1→2, 2→1), which is
                // dimmed. Selecting tab 0 dims both.
                if (tab.position == 1 || tab.position == 2) {
                    val tabStart = tab.customView
                    tabText = tabStart?.findViewById(R.id.tvTabTitle)
                    tabText?.setTextColor(mContext.getColor(R.color.color_FF6925))
                    tabLayout.getTabAt(3 - tab.position)?.customView?.findViewById<TextView>(R.id.tvTabTitle)
                        ?.setTextColor(mContext.getColor(R.color.color_A2917F))
                } else {
                    val shortTimeTab = tabLayout.getTabAt(1)?.customView
                    shortTimeTab?.findViewById<TextView>(R.id.tvTabTitle)
                        ?.setTextColor(mContext.getColor(R.color.color_A2917F))
                    val dynamicTab = tabLayout.getTabAt(2)?.customView
                    tabText = dynamicTab?.findViewById(R.id.tvTabTitle)
                    tabText?.setTextColor(mContext.getColor(R.color.color_A2917F))
                }
                if ("en" == language) {
                    tabText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
                    tabText?.getPaint()?.setFakeBoldText(true)
                }
                // Every selection reloads the newly selected page's reports.
                resetCurrentReport()
            }


            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        rightButton.setOnClickListener {
            // activity is set only through setActivity; until then this button does nothing.
            activity?.apply {
                showSearchDrawer()
            }
        }
        // A positive count means unread. Tab 2's custom view is rebuilt from tab_report either
        // way, so its title, colour and size are applied again below. The unread marker is hidden
        // only when the count is 0 or less.
        statusSubscription = ReportRepository.statusObservable.observeOn(AndroidSchedulers.mainThread()).subscribe {
            var tabText: TextView? = null
            if (it > 0) {
                val dynamicTab = tabLayout.getTabAt(2)
                //未读
                dynamicTab?.setCustomView(null)
                dynamicTab?.setCustomView(R.layout.tab_report)
                tabText = dynamicTab?.customView?.findViewById(R.id.tvTabTitle)
            } else {
                //已读
                val dynamicTab = tabLayout.getTabAt(2)
                dynamicTab?.setCustomView(null)
                dynamicTab?.setCustomView(R.layout.tab_report)
                tabText = dynamicTab?.customView?.findViewById(R.id.tvTabTitle)
                dynamicTab?.customView?.findViewById<TextView>(R.id.tabRed)?.visibility = View.GONE
            }
            // The rebuilt view needs its title set again.
            tabText?.text = tabTitles[2]
            // Restore the highlight for whichever of tabs 1 and 2 is selected.
            if (tabLayout.selectedTabPosition == 1) {
                val shortTimeTab = tabLayout.getTabAt(1)?.customView
                tabText = shortTimeTab?.findViewById(R.id.tvTabTitle)
                tabText?.setTextColor(mContext.getColor(R.color.color_FF6925))
            }
            if (tabLayout.selectedTabPosition == 2) {
                val dynamicTab = tabLayout.getTabAt(2)?.customView
                tabText = dynamicTab?.findViewById(R.id.tvTabTitle)
                tabText?.setTextColor(mContext.getColor(R.color.color_FF6925))
            }
            if ("en" == language) {
                tabText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F)
                tabText?.getPaint()?.setFakeBoldText(true)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // Read once per creation. A later locale change is seen only after the fragment is created
        // again.
        language = Locale.getDefault().language
        // Cleared first so a second onCreate does not append duplicates. Order must match pages
        // and the tab positions.
        tabTitles.clear()
        tabTitles.add(mContext.getString(R.string.resting_report))
        tabTitles.add(mContext.getString(R.string.short_time_report))
        tabTitles.add(mContext.getString(R.string.dynamic_report))
    }

    private var tabTitles: MutableList<String> = mutableListOf()
    private var language: String = "zh"

    inner class ReportPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return pages.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return pages[position]
        }


    }

    private fun initDrawerPopup() {
        // reportType is set by the selected tab: 0 gets 5, 1 gets 2, any other position gets 1.
        // The drawer closes after the search is passed on.
        customDrawerPopup = CustomSearchDrawerPopup(mActivity, {
            it.let { _ ->
                if (tabLayout.selectedTabPosition == 0) {
                    it.reportType = 5
                    (pages[0] as RestingReportFragment).searchReports(it)
                } else if (tabLayout.selectedTabPosition == 1) {
                    it.reportType = 2
                    (pages[1] as ShortTimeReportFragment).applySearch(it)
                } else {
                    it.reportType = 1
                    (pages[2] as DynamicReportFragment).applySearch(it)
                }
            }
            popupView?.dismiss()
        })
    }

    /**
     * Index order is fixed. The casts to each page type in this class depend on it.
     */
    private val pages = arrayOf(
        RestingReportFragment(),
        ShortTimeReportFragment(), DynamicReportFragment()
    )

    fun setActivity(compatActivity: AppCompatActivity) {
        this.activity = compatActivity
    }

    fun showSearchDrawer() {
        // 右侧弹出抽屉
        customDrawerPopup.reset()
        popupView = XPopup.Builder(mContext)
            .popupPosition(PopupPosition.Right)
            .hasShadowBg(true)
            .maxWidth(ScreenUtils.getScreenWidth())
            .asCustom(customDrawerPopup)
        popupView?.show()
    }


    override fun loadData() = resetCurrentReport()

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposed with the view because the subscriber touches tabLayout.
        statusSubscription?.dispose()
    }

    fun resetCurrentReport() {
        // Any position other than 0 or 1, including -1 when nothing is selected, reloads the
        // dynamic page.
        when (tabLayout.selectedTabPosition) {
            0 -> {
                (pages[0] as RestingReportFragment).loadReports()
            }
            1 -> {
                (pages[1] as ShortTimeReportFragment).loadReports()
            }
            else -> {
                (pages[2] as DynamicReportFragment).loadReports()
            }
        }
    }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
    }
}
