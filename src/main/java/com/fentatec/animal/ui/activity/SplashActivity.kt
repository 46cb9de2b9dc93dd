package com.fentatec.animal.ui.activity

import android.os.Bundle
import com.fentatec.animal.R
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.StatusBarUtil
import java.util.concurrent.TimeUnit

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView() {
    }

    override fun initData() {
        io.reactivex.rxjava3.core.Single.timer(1.toLong(), TimeUnit.SECONDS)
            .subscribe { aLong: Long? -> navigateToLogin(aLong) }
    }

    override fun initListener() {}

    private fun navigateToLogin(aLong: Long?) {
        LoginActivity.start(appContext)
        finish()
    }

}
