package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.fentatec.animal.ui.base.BaseFragment
import com.google.android.material.tabs.TabLayout
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupPosition
import com.fentatec.animal.R
import com.fentatec.animal.data.ReportRepository
import com.fentatec.animal.models.ReportSearch
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.DialogV3Util
import com.fentatec.animal.views.CustomSearchDrawerPopup
import ui.fragments.DynamicReportFragment
import ui.fragments.ShortTimeReportFragment
import ui.fragments.RestingReportFragment
import com.blankj.utilcode.util.ScreenUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.Locale

class ReportActivity : BaseActivity() {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager

    private var searchPopup: BasePopupView? = null
    private lateinit var customDrawerPopup: CustomSearchDrawerPopup
    private var statusSubscription: Disposable? = null

    private val reportTitles = mutableListOf<String>()
    private var language = "zh"
    /**
     * Order must match the tab positions 0, 1, 2: submitSearch and refreshCurrentFragment cast by
     * index, so reordering breaks those casts. It is an array so initData can swap in fragments
     * restored by the fragment manager.
     */
    private val reportFragments = arrayOf<BaseFragment>(
        RestingReportFragment(),
        ShortTimeReportFragment(),
        DynamicReportFragment()
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_report
    }

    /**
     * Only the visible page reaches RESUMED; the other pages stay STARTED.
     */
    inner class ReportPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = reportFragments.size

        /**
         * Throws if reportTitles was not filled in initView; its index matches reportFragments.
         */
        override fun getPageTitle(position: Int): CharSequence = reportTitles[position]

        override fun getItem(position: Int): Fragment {
            return reportFragments[position]
        }
    }

    override fun initData() {
        DialogV3Util.init(mContext)
        // A recreated screen keeps the pages the fragment manager restored, which the pager shows
        supportFragmentManager.fragments.forEach { f ->
            reportFragments.indexOfFirst { it.javaClass == f.javaClass }.takeIf { it >= 0 }?.let { reportFragments[it] = f as BaseFragment }
        }
        // 设置ViewPager适配器
        viewPager.adapter = ReportPagerAdapter(supportFragmentManager)
        tabLayout.setupWithViewPager(viewPager)

        // Initialize the search drawer
        initSearchPopup()
    }

    override fun initListener() {
        returnIcon.setOnClickListener { onBackClicked(it) }
        // 修改Tab文字颜色（未选中时为灰色，选中时为黄色）
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                var bottomLineTextView: TextView? = null
                // Position 0 gets no highlight here and only greys tabs 1 and 2. Each lookup does
                // nothing when that tab has no custom view.
                when (tab.position) {
                    1 -> {
                        tab.customView?.findViewById<TextView>(R.id.tvTabTitle)
                            ?.setTextColor(mContext.getColor(R.color.color_FF6925))
                        bottomLineTextView = tabLayout.getTabAt(2)?.customView?.findViewById(R.id.tvTabTitle)
                        bottomLineTextView?.setTextColor(mContext.getColor(R.color.color_A2917F))
                    }
                    2 -> {
                        tab.customView?.findViewById<TextView>(R.id.tvTabTitle)
                            ?.setTextColor(mContext.getColor(R.color.color_FF6925))
                        bottomLineTextView = tabLayout.getTabAt(1)?.customView?.findViewById(R.id.tvTabTitle)
                        bottomLineTextView?.setTextColor(mContext.getColor(R.color.color_A2917F))
                    }
                    else -> {
                        bottomLineTextView = tabLayout.getTabAt(1)?.customView?.findViewById(R.id.tvTabTitle)
                        bottomLineTextView?.setTextColor(mContext.getColor(R.color.color_A2917F))
                        bottomLineTextView = tabLayout.getTabAt(2)?.customView?.findViewById(R.id.tvTabTitle)
                        bottomLineTextView?.setTextColor(mContext.getColor(R.color.color_A2917F))
                    }
                }

                // Styles bottomLineTextView, which is the last other tab greyed, not the selected
                // tab.
                if (language == "en") {
                    bottomLineTextView?.apply {
                        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                        paint.isFakeBoldText = true
                    }
                }
                // Every tab selection reloads that page's reports.
                refreshCurrentFragment()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) { }
            override fun onTabReselected(tab: TabLayout.Tab) { }
        })

        // 添加搜索按钮点击事件
        menuIcon.setOnClickListener { onSearchClicked(it) }
        // Delivered on the main thread because updateReportTab changes views; disposed in
        // onDestroy.
        statusSubscription = ReportRepository.statusObservable.observeOn(AndroidSchedulers.mainThread()).subscribe { updateReportTab(it) }
        // The callback is ignored; the status reaches updateReportTab through statusObservable.
        ReportRepository.getReportStatus(1) { _, _ -> }
    }

    override fun initView() {
        // A launcher intent reaching a screen that is not the task root closes it at once, and the
        // return skips all view setup for that instance.
        if (!this.isTaskRoot) {
            val mainIntent = intent
            if (mainIntent != null) {
                val action = mainIntent.action
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                    finish()
                    return
                }
            }
        }
        // 设置标题
        returnIcon.visibility = View.VISIBLE
        headerLayout.visibility = View.VISIBLE
        titleView.text = getString(R.string.pet_report)

        menuIcon.setImageResource(R.mipmap.btn_saicha)
        menuIcon.contentDescription = getString(R.string.views_search)
        menuIcon.visibility = View.VISIBLE
        // 初始化视图
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.viewPager)

        // Data Initialization
        this.language = Locale.getDefault().language
        reportTitles.clear()
        reportTitles.add(mContext.getString(R.string.resting_report))
        reportTitles.add(mContext.getString(R.string.short_time_report))
        reportTitles.add(mContext.getString(R.string.dynamic_report))
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onSearchClicked(view: View) {
        showSearchDrawer()
    }

    /**
     * Initialize Search Drawer
     */
    private fun initSearchPopup() {
        customDrawerPopup = CustomSearchDrawerPopup(activity) { search ->
            submitSearch(search)
        }
    }

    private fun showSearchDrawer() {
        // Clears criteria left from the previous search before the drawer opens.
        customDrawerPopup.reset()

        searchPopup = XPopup.Builder(mContext)
            .popupPosition(PopupPosition.Right)
            .hasShadowBg(true)
            .maxWidth(ScreenUtils.getScreenWidth())//设置DrawerPopupView的最大宽度
            .asCustom(customDrawerPopup)
        searchPopup?.show()
    }

    private fun submitSearch(search: ReportSearch) {
        // Each tab stamps its own reportType on the search before passing it to that page.
        when (tabLayout.selectedTabPosition) {
            0 -> {
                search.reportType = 5
                (reportFragments[0] as RestingReportFragment).searchReports(search)
            }
            1 -> {
                search.reportType = 2
                (reportFragments[1] as ShortTimeReportFragment).applySearch(search)
            }
            else -> {
                search.reportType = 1
                (reportFragments[2] as DynamicReportFragment).applySearch(search)
            }
        }

        // Dismissed only after the search has been passed to the page.
        searchPopup?.dismiss()
    }

    private fun refreshCurrentFragment() {
        when (tabLayout.selectedTabPosition) {
            0 -> (reportFragments[0] as RestingReportFragment).loadReports()
            1 -> (reportFragments[1] as ShortTimeReportFragment).loadReports()
            else -> (reportFragments[2] as DynamicReportFragment).loadReports()
        }
    }

    private fun updateReportTab(status: Int) {
        var bottomLineTextView: TextView? = null

        // Both branches inflate a fresh tab_report view for tab 2. Only the else branch hides
        // tabRed; otherwise the badge keeps the layout's own visibility.
        if (status > 0) {
            tabLayout.getTabAt(2)?.run {
                customView = null
                setCustomView(R.layout.tab_report)
                bottomLineTextView = customView?.findViewById(R.id.tvTabTitle)
                bottomLineTextView?.text = reportTitles[2]
            }
        } else {
            tabLayout.getTabAt(2)?.run {
                customView = null
                setCustomView(R.layout.tab_report)
                bottomLineTextView = customView?.findViewById(R.id.tvTabTitle)
                val tabRed = customView?.findViewById<TextView>(R.id.tabRed)
                tabRed?.visibility = View.GONE
            }
        }
        // Sets the title in both cases, which is the only place the else branch gets one.
        bottomLineTextView?.text = reportTitles[2]

        // 确保选中状态的Tab颜色为黄色
        if (tabLayout.selectedTabPosition == 1) {
            bottomLineTextView = tabLayout.getTabAt(1)?.customView?.findViewById(R.id.tvTabTitle)
            bottomLineTextView?.setTextColor(mContext.getColor(R.color.color_FF6925))
        }
        if (tabLayout.selectedTabPosition == 2) {
            bottomLineTextView = tabLayout.getTabAt(2)?.customView?.findViewById(R.id.tvTabTitle)
            bottomLineTextView?.setTextColor(mContext.getColor(R.color.color_FF6925))
        }

        // Applies to whichever TextView was assigned last, which is the selected tab's title when
        // tab 1 or 2 is selected.
        if (language == "en") {
            bottomLineTextView?.apply {
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                paint.isFakeBoldText = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops tab updates from arriving after the views are gone.
        statusSubscription?.dispose()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ReportActivity::class.java))
        }
    }
}
