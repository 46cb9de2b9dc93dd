/*
 * Shows the back arrow and the mine title in the header that BaseActivity looked up, then puts a
 * MineFragment into fl_container; the back arrow acts like the system back key.
 */
package com.fentatec.animal.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.fentatec.animal.R
import com.fentatec.animal.ui.base.BaseActivity
import ui.fragments.MineFragment

/**
 * The mine screen (settings tile of the home screen): hosts [MineFragment].
 */
class MineActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_mine

    override fun initView() {}

    override fun initData() {
        returnIcon.visibility = View.VISIBLE
        titleView.text = getString(R.string.mine)
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, MineFragment()).commit()
    }

    override fun initListener() {
        returnIcon.setOnClickListener { onBackPressed() }
    }

    companion object {
        fun start(context: Context) {
            // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context, such as the
            // application context.
            context.startActivity(Intent(context, MineActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
