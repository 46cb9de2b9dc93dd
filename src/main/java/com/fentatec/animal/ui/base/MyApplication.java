package com.fentatec.animal.ui.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.clj.fastble.BleManager;
import com.fentatec.animal.models.User;
import com.kongzue.dialog.util.DialogSettings;

import org.litepal.LitePal;

public class MyApplication extends Application {

    public static MyApplication instance;

    // a field: Application.getUser() (a hidden API in the full framework jar) would clash with a getter
    public User user;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        BleManager.getInstance().init(this);
        DialogSettings.init();
        LitePal.initialize(this);
    }

    public void setUser(User user) {
        this.user = user;
    }
}
