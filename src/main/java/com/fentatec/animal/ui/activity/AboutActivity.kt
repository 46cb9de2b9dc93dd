/*
 * Shows the About screen: a vertical list of menu rows from AboutRepository plus the app version
 * name, where tapping a row opens WebViewActivity with the matching AboutRepository.AboutItem.
 * BaseActivity supplies the header views, the context and the initView, initData and initListener
 * hooks. initView must run before the other two hooks because it creates the lateinit adapter that
 * they use. The Launcher in the companion object is the way to start the screen.
 */
package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.fentatec.animal.R
import com.fentatec.animal.data.AboutRepository
import com.fentatec.animal.ui.adapter.MineMenuAdapter
import com.fentatec.animal.ui.base.BaseActivity

class AboutActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var mineMenuAdapter: MineMenuAdapter
    private lateinit var tvVersion: TextView

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * Maps the row position straight to an AboutItem, so rows 0 to 3 must come from getMenuList in
     * this same order; any other position does nothing.
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (position) {
            0 -> WebViewActivity.start(activity, AboutRepository.AboutItem.隐私政策)
            1 -> WebViewActivity.start(activity, AboutRepository.AboutItem.用户协议)
            2 -> WebViewActivity.start(activity, AboutRepository.AboutItem.免责声明)
            3 -> WebViewActivity.start(activity, AboutRepository.AboutItem.联系我们)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initData() {
        returnIcon.visibility = View.VISIBLE
        titleView.text = appContext.getString(R.string.about)
        headerLayout.visibility = View.VISIBLE
        mineMenuAdapter.setList(AboutRepository.getMenuList(appContext))

        // Shows the version name with a V prefix.
        tvVersion.text = "V" + AppUtils.getAppVersionName()
    }

    override fun initListener() {
        returnIcon.setOnClickListener(::onBackClick)
        mineMenuAdapter.setOnItemClickListener(::onItemClick)
    }

    override fun initView() {
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(appContext)
        mineMenuAdapter = MineMenuAdapter(appContext, R.layout.item_menu_mine)
        recyclerView.adapter = mineMenuAdapter
        tvVersion = findViewById(R.id.tv_version)
    }

    companion object {
        val LAUNCHER = Launcher()
    }

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK so start also works when it is given a non-Activity context.
     */
    class Launcher {
        fun start(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
