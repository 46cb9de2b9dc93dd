/*
 * Hosts the app's three-tab main screen: a navigation bar that drives a view pager holding check,
 * report and mine fragments. initView finds the bar, or finishes a redundant launcher instance.
 * initData builds the tabs and hooks a page listener that refreshes the report tab. initListener
 * turns report status into a red hint dot and starts periodic status queries. onDestroy releases
 * both subscriptions and disconnects all BLE devices. initData and initListener both use
 * navigationBar, so initView must assign it first.
 */
package com.fentatec.animal.ui.activity

import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.next.easynavigation.view.EasyNavigationBar
import com.fentatec.animal.R
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.data.ReportRepository
import com.fentatec.animal.ui.base.BaseActivity
import io.reactivex.rxjava3.disposables.Disposable
import ui.fragments.CheckFragment
import ui.fragments.MineFragment
import ui.fragments.ReportFragment

class MainActivity : BaseActivity() {
    private lateinit var navigationBar: EasyNavigationBar
    private lateinit var tabText: Array<String>
    /**
     * Index-aligned with tabText and fragments: position 0 is check, 1 is report, 2 is mine.
     */
    private val normalIcons = intArrayOf(
        R.mipmap.icon_check_nor,
        R.mipmap.icon_report_nor,
        R.mipmap.icon_me_nor
    )
    private val selectedIcons = intArrayOf(
        R.mipmap.icon_check,
        R.mipmap.icon_report_sel,
        R.mipmap.icon_me_sel
    )
    private val fragments: MutableList<Fragment> = ArrayList()

    /**
     * Both handles stay null until initListener runs and are kept only so onDestroy can dispose
     * them.
     */
    private var statusSubscription: Disposable? = null
    private var intervalSubscription: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main;
    }

    override fun initData() {
        tabText = arrayOf(
            getString(R.string.check),
            getString(R.string.report),
            getString(R.string.mine)
        )
        fragments.add(CheckFragment())
        // Kept in a local so the page listener can call loadData on the same instance that sits at
        // tab 1.
        val reportFragment = ReportFragment()
        reportFragment.setActivity(appCompatActivity)
        fragments.add(reportFragment)
        fragments.add(MineFragment())


        val builder = navigationBar.titleItems(tabText)
            .normalIconItems(normalIcons)
            .selectIconItems(selectedIcons)
            .fragmentList(fragments)
            .fragmentManager(supportFragmentManager)
            .mode(0)
            .iconSize(30f) // 图标大小
            .tabTextSize(8) // 字体大小
            .normalTextColor(getColor(R.color.normalTextColor)) // 文字默认色

        builder
            .selectTextColor(getColor(R.color.selectTextColor))
            .scaleType(ImageView.ScaleType.CENTER_INSIDE)
            .centerNormalTextColor(Color.parseColor("#ff0000"))
            .centerSelectTextColor(Color.parseColor("#00ff00"))
            .setMsgPointColor(Color.RED)
            .hintPointLeft(-10)
            .hintPointTop(-10)
            .hintPointSize(10f)
            .canScroll(true)
            .centerAlignBottom(true)
            .build()

        // 监听页面切换，控件是否可见
        navigationBar.viewPager.addOnPageChangeListener(
            PageChangeListener(
                reportFragment
            )
        )
    }

    override fun initListener() {
        // Any positive value shows the dot on tab 1 (report); zero or a negative value hides it.
        statusSubscription = ReportRepository.statusObservable.subscribe { integer ->
            // 更新报表红点状态
            if (integer > 0) {
                navigationBar.setHintPoint(1, true)
            } else {
                navigationBar.setHintPoint(1, false)
            }
        }
        // The returned handle keeps the periodic status query alive until onDestroy disposes it.
        intervalSubscription = ReportRepository.setIntervalQueryStatus(1)
    }

    override fun initView() {
        // If other activities already sit below this one and it was started by the launcher's main
        // intent, this duplicate finishes and returns before navigationBar is assigned.
        if (!isTaskRoot) {
            if (intent != null) {
                val action = intent.action
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && Intent.ACTION_MAIN == action
                ) {
                    finish()
                    return
                }
            }
        }
        navigationBar = findViewById(R.id.navigationBar)
    }

    override fun onBackPressed() {
        // Uses a new-task Home intent, so the task moves to the background and its state survives;
        // failures are only printed.
        try { // 模拟Home键的功能，并没有结束Activity
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(home)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        intervalSubscription?.dispose()
        statusSubscription?.dispose()
        // Leaving the main screen drops every BLE connection, so none outlives it.
        BleRepository.disconnectAllDevice()
    }

    private class PageChangeListener(private val reportFragment: ReportFragment) :
        ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // Position 1 must match reportFragment's index in fragments. Reordering the tabs also
            // means updating this check and the setHintPoint index.
            if (position == 1) { // 刷新报表数据
                reportFragment.loadData()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    companion object
}
