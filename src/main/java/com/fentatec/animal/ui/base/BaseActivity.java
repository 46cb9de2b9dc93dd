/*
 * onCreate caches the header views right after setContentView and only then calls the subclass
 * hooks, so initView, initData and initListener can use the header getters. A layout without one
 * of those ids leaves that getter returning null. The other members are small helpers for toasts,
 * RxJava 2 and 3 disposables and in-app broadcasts.
 */
package com.fentatec.animal.ui.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.ToastUtils;
import com.fentatec.animal.R;

/**
 * Base of the app's screens: sets the layout, finds the common header (layout_header) and runs
 * initView (find views), initData, initListener, in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Context appContext;
    private View headerLayout;
    private ImageView returnIcon;
    private ImageView menuIcon;
    private TextView titleView;
    private TextView menuView;
    private View actionView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * Optional last hook: it runs after initListener and does nothing unless overridden.
     */
    protected void initOther() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until onCreate runs; getAppContext returns it.
        appContext = getApplicationContext();
        setContentView(getLayoutId());
        // These lookups must follow setContentView, because before it findViewById finds nothing.
        headerLayout = findViewById(R.id.rl_header);
        returnIcon = findViewById(R.id.iv_header_left);
        menuIcon = findViewById(R.id.iv_header_right);
        titleView = findViewById(R.id.tv_header_title);
        menuView = findViewById(R.id.tv_menu);
        actionView = findViewById(R.id.iv_header_action);
        initView();
        initData();
        initListener();
        initOther();
    }

    public Context getAppContext() {
        return appContext;
    }

    public Context getMContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    public AppCompatActivity getAppCompatActivity() {
        return this;
    }

    public View getHeaderLayout() {
        return headerLayout;
    }

    public ImageView getReturnIcon() {
        return returnIcon;
    }

    public ImageView getMenuIcon() {
        return menuIcon;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMenuView() {
        return menuView;
    }

    public View getActionView() {
        return actionView;
    }

    /**
     * A null message is dropped without a toast.
     */
    public void showToast(String msg) {
        if (msg != null) {
            ToastUtils.showShort(msg);
        }
    }

    /**
     * A null reference counts as disposed, so a subscription never made reads the same as one that
     * has ended.
     */
    public boolean isDisposed(io.reactivex.rxjava3.disposables.Disposable disposable) {
        return disposable == null || disposable.isDisposed();
    }

    public boolean isDisposed(io.reactivex.disposables.Disposable disposable) {
        return disposable == null || disposable.isDisposed();
    }

    /**
     * Null and already disposed entries are skipped; with no arguments nothing happens.
     */
    public void disposeAll(io.reactivex.rxjava3.disposables.Disposable... disposables) {
        for (io.reactivex.rxjava3.disposables.Disposable d : disposables) {
            if (d != null && !d.isDisposed()) {
                d.dispose();
            }
        }
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered with it in this process, not to
     * system-wide receivers.
     */
    public void sendAppBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
