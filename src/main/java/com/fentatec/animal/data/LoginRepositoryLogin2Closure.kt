/*
 * Singleton function object for the map-based login: when connected it encrypts the credentials,
 * posts them to login/staffAppLogin2 and lets Login2Callback parse the raw reply; offline it
 * reports false and null at once.
 */
package com.fentatec.animal.data

import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.fentatec.animal.R
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.User
import com.fentatec.animal.utils.AesUtil
import com.fentatec.animal.utils.KeyUtil
import com.fentatec.animal.utils.RsaUtil
import com.fentatec.animal.utils.http.RetrofitUtils

/**
 * des 登录
 */
internal object LoginRepositoryLogin2Closure : (String, String, (Boolean, ApiResult<User>?) -> Unit) -> Unit {
    override fun invoke(
        account: String,
        pwd: String,
        method: (success: Boolean, result: ApiResult<User>?) -> Unit
    ) {
        if (NetworkUtils.isConnected()) {
            // A fresh key per attempt encrypts both fields with AesUtil; the same key, passed
            // through RsaUtil.encrypt, travels alongside them in the key entry.
            val randomKey = KeyUtil.generateRandomKey(16)
            val ecAccount = AesUtil.encrypt(account, randomKey)
            val ecPassword = AesUtil.encrypt(pwd, randomKey)
            val map: HashMap<String, String> = HashMap()
            map["staffCode"] = ecAccount
            map["password"] = ecPassword
            map["key"] = RsaUtil.encrypt(randomKey)
            RetrofitUtils.post("login/staffAppLogin2", map, Login2Callback(method))
        } else {
            method(false, null)
            ToastUtils.showShort(R.string.prompt_no_network)
        }
    }
}
