/*
 * Singleton function object for the JSON login: when connected it encrypts account and password
 * with a per-call random key, sends them in a JSON body through ApiService.login, and lets
 * LoginCallback store the token and notify the caller. Offline, the callback gets false and null
 * and a toast appears.
 */
package com.fentatec.animal.data

import android.content.Context
import api.ApiService
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.fentatec.animal.R
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.User
import com.fentatec.animal.utils.AesUtil
import com.fentatec.animal.utils.KeyUtil
import com.fentatec.animal.utils.RsaUtil
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.RetrofitUtils
import org.json.JSONObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * des 登录
 */
internal object LoginRepositoryLoginClosure : (Context, String, String, (Boolean, ApiResult<User>?) -> Unit) -> Unit {
    override fun invoke(context: Context, account: String, pwd: String, method: (Boolean, ApiResult<User>?) -> Unit) {
        if (NetworkUtils.isConnected()) {
            val api = RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
            // The same random key is used for both fields, and RsaUtil.encrypt of it is sent in
            // the key field beside them.
            val randomKey = KeyUtil.generateRandomKey(16)
            val ecAccount = AesUtil.encrypt(account, randomKey)
            val ecPassword = AesUtil.encrypt(pwd, randomKey)
            val requestMap = JSONObject().apply {
                put("staffCode", ecAccount)
                put("password", ecPassword)
                put("key", RsaUtil.encrypt(randomKey))
            }
            // The JSON is serialised by hand and tagged as UTF-8 JSON, so the body holds just the
            // three string fields.
            val requestBody = requestMap.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaType()
            )
            val call = api.login(requestBody)
            RetrofitUtils.executeAsync(call, LoginCallback(method))
        } else {
            method(false, null)
            ToastUtils.showShort(context.getString(R.string.prompt_no_network))
        }
    }
}
