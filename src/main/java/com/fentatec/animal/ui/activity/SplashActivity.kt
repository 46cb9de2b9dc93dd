/*
 * Shows the splash layout with a transparent status bar, then opens the login screen after one
 * second and finishes itself. initListener starts a one-second RxJava timer delivered on the main
 * thread, and onDestroy disposes it so that leaving early never launches login.
 */
package com.fentatec.animal.ui.activity

import android.os.Bundle
import com.fentatec.animal.R
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.StatusBarUtil
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 启动页
 */
class SplashActivity : BaseActivity() {

    private var timerDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initData() {
    }

    override fun initListener() {
        timerDisposable = io.reactivex.rxjava3.core.Single.timer(1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { aLong: Long? -> navigateToLogin(aLong) }
    }

    override fun initView() {}

    private fun navigateToLogin(aLong: Long?) {
        LoginActivity.start(appContext)
        // finish removes the splash so it is not left behind the login screen.
        finish()
    }

    override fun onDestroy() {
        timerDisposable?.dispose()
        super.onDestroy()
    }

}
