/*
 * Supplies device data: a fixed list of BLE devices, a firmware version check against a remote
 * API, and a download of a firmware patch into the app cache. The two network operations are
 * lambdas stored in properties. Each one first checks connectivity and then reports back only
 * through the callbacks the caller passes in. checkVersion sends the MCU and BLE versions as a
 * JSON array and hands the server result to its callback. downLoadFile relays progress, finish and
 * failure from DownloadUtil.
 */
package com.fentatec.animal.data

import android.bluetooth.BluetoothDevice
import android.content.Context
import api.ApiService
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.clj.fastble.data.BleDevice
import com.fentatec.animal.R
import com.fentatec.animal.models.AppVersion
import com.fentatec.animal.models.VersionResult
import com.fentatec.animal.models.ble.SysVersion
import com.fentatec.animal.utils.DownloadUtil
import com.fentatec.animal.utils.http.RetrofitManager
import com.fentatec.animal.utils.http.RetrofitUtils
import com.fentatec.animal.utils.http.callback.ResponseCallback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File

object DeviceRepository {

    /**
     * 获取设备 列表
     */
    fun getDeiceList(): List<BleDevice> {
        var list = ArrayList<BleDevice>()
        // The list holds this one BleDevice instance four times, and it wraps a null
        // BluetoothDevice.
        var device = BleDevice(null as BluetoothDevice?)
        list.add(device)
        list.add(device)
        list.add(device)
        list.add(device)
        return list
    }

    /**
     *  检查更新
     */
    val checkVersion = { context: Context, deviceType: String, version: SysVersion, method: (Boolean, VersionResult<Array<AppVersion>>?) -> Unit ->

        if (NetworkUtils.isConnected())
            RetrofitUtils.executeAsync(
                Retrofit.Builder().baseUrl(RetrofitManager.url("https://api.vendor.example/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService::class.java).checkVersion(
                        JSONArray().apply {
                            // The array always gets two entries in this order, MCU first and then
                            // BLE. Only the exact string "DEVICE_321" selects the SCI321 types,
                            // and any other value falls to SCI311. For example, "DEVICE_321" gives
                            // [{"type":"SCI321_APOL","version":mcu},{"type":"SCI321_BLE","version":ble}].
                            if (deviceType == "DEVICE_321") {
                                put(JSONObject().apply {
                                    put("type", "SCI321_APOL")
                                    put("version", version.mcuVersion)
                                })
                            } else {
                                put(JSONObject().apply {
                                    put("type", "SCI311_APOL")
                                    put("version", version.mcuVersion)
                                })
                            }

                            if (deviceType == "DEVICE_321") {
                                put(JSONObject().apply {
                                    put("type", "SCI321_BLE")
                                    put("version", version.bleVersion)
                                })
                            } else {
                                put(JSONObject().apply {
                                    put("type", "SCI311_BLE")
                                    put("version", version.bleVersion)
                                })
                            }
                        }.apply { println("-------->params:${this}") }
                            .toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                    ),
                object : ResponseCallback<VersionResult<Array<AppVersion>>> {
                    override fun onSuccess(result: VersionResult<Array<AppVersion>>) {
                        // The flag is true only when the response body's code is 200. The result
                        // is still passed when the flag is false, so the caller can inspect it.
                        method.invoke(result.code == 200, result)
                    }

                    override fun onFailure(t: Throwable) {
                        // A call or parsing failure reports (false, null), the same as the offline
                        // case, so callers cannot tell the two apart.
                        method.invoke(false, null)
                        println(t.message)
                    }
                })
            else
                method.invoke(false, null)
    }


    /**
     * Every call targets the same file name, PatchUpgrate.bin, in the app's cache directory. Only
     * one of onFinish or onFailure is expected per download, with onProgress called in between.
     */
    val downLoadFile = { context: Context, url: String, onProgress: (Int) -> Unit, onFinish: (File?) -> Unit, onFailure: (String) -> Unit ->
        if (NetworkUtils.isConnected())
            DownloadUtil.get().download(
                url,
                context.cacheDir.absolutePath,
                "PatchUpgrate.bin", object : DownloadUtil.OnDownloadListener {

                    override fun onDownloadSuccess(file: File?) {
                        onFinish.invoke(file)
                    }

                    override fun onDownloading(progress: Int) {
                        onProgress.invoke(progress)
                    }

                    override fun onDownloadFailed(e: Exception?) {
                        // A null exception or a null message falls back to the fixed text
                        // "onDownloadFailed".
                        onFailure.invoke(e?.message ?: "onDownloadFailed")
                    }

                })
        else{
            // When offline, the caller gets the localized no-network message and a toast is also
            // shown here, so the caller need not show its own.
            onFailure.invoke(context.getString(R.string.prompt_no_network))
            ToastUtils.showShort(context.getString(R.string.prompt_no_network))
        }

    }
}
