/*
 * Wraps three pet-related backend calls as function-typed properties that each take a string
 * request body and a callback receiving a success flag and the parsed result. Each one builds an
 * ApiService from the shared Retrofit instance, converts the string with toRequestBody and runs
 * the call asynchronously through RetrofitUtils. Failures reach the callback as (false, null).
 * addPetPack and getPetList check connectivity first and show a toast when offline, and getPetList
 * turns a "401" response into navigation back to the login screen.
 */
package com.fentatec.animal.data

import api.ApiService
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.ui.activity.LoginActivity
import com.fentatec.animal.ui.activity.MainActivity
import com.fentatec.animal.ui.activity.PetInfoActivity
import com.fentatec.animal.ui.activity.PetListActivity
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.RetrofitUtils
import com.fentatec.animal.utils.http.callback.ResponseCallback
import okhttp3.RequestBody.Companion.toRequestBody

object PetInfoRepository {

    /**
     * The callback gets result.success together with the full result, so a response the server
     * marks unsuccessful still hands its body to the caller.
     */
    val addPetPack: (String ,(Boolean,ApiResult<Int>?)-> Unit) -> Unit = { entity, method->
        if (NetworkUtils.isConnected()) {
            RetrofitUtils.executeAsync(RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
                    .addPetPack(entity.toRequestBody()), object : ResponseCallback<ApiResult<Int>> {
                override fun onFailure(t: Throwable) {
                    // A transport failure yields a null result, so callers must null-check the
                    // second argument before reading it.
                    method.invoke(false,null)
                    LogUtils.e("---------------> onFailure: ${t.message}")
                }

                override fun onSuccess(result: ApiResult<Int>) {
                    method.invoke(result.success,result)
                }
            })
        } else {
            // When offline, no request is built at all; the callback fires with (false, null)
            // before the toast is shown.
            method.invoke(false, null)
            ToastUtils.showShort(com.fentatec.animal.R.string.prompt_no_network)
        }
    }
    /**
     * This property has no NetworkUtils check, so it sends the request whatever the connection
     * state and never shows the offline toast.
     */
    val getPackList: (String ,(Boolean,ApiResult<List<PetListItem>>?)-> Unit) -> Unit = { entity, method->
            RetrofitUtils.executeAsync(RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
                    .getPackList(entity.toRequestBody()), object : ResponseCallback<ApiResult<List<PetListItem>>> {
                override fun onFailure(t: Throwable) {
                    method.invoke(false,null)
                    LogUtils.e("---------------> onFailure: ${t.message}")
                }

                override fun onSuccess(result: ApiResult<List<PetListItem>>) {
                    method.invoke(result.success,result)
                }
            })
    }
    val getPetList: (String ,(Boolean,ApiResult<List<PetListItem>>?)-> Unit) -> Unit = { entity, method->
        if (NetworkUtils.isConnected()) {
            RetrofitUtils.executeAsync(RetrofitManager.getInstance().retrofit.create(ApiService::class.java)
                    .getPetList(entity.toRequestBody()), object : ResponseCallback<ApiResult<List<PetListItem>>> {
                override fun onFailure(t: Throwable) {
                    method.invoke(false,null)
                    LogUtils.e("---------------> onFailure: ${t.message}")
                }

                override fun onSuccess(result: ApiResult<List<PetListItem>>) {
                    if (!result.success) {
                        // The code is compared as a string, so only the exact text "401" takes
                        // this branch, and in that branch the callback is never invoked.
                        if (result.code == "401"){
                            // Not authorized: close the pet screens and go back to login
                            try {
                                ActivityUtils.finishActivity(PetListActivity::class.java)
                                ActivityUtils.finishActivity(PetInfoActivity::class.java)
                                ActivityUtils.finishActivity(PetInfoActivity::class.java)
                                ActivityUtils.finishActivity(MainActivity::class.java)
                                ActivityUtils.startActivity(LoginActivity::class.java)
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                        }else{
                            // Unlike addPetPack, other unsuccessful responses pass null instead of
                            // the result, so the caller cannot read the server's code.
                            method.invoke(false,null)
                        }
                    } else {
                        method.invoke(true,result)
                    }
                }
            })
        } else {
            method.invoke(false, null)
            ToastUtils.showShort(com.fentatec.animal.R.string.prompt_no_network)
        }
    }
}
