/*
 * Hosts a ZXing camera view that decodes only QR codes and hands the first decoded text back to
 * the caller as the "QR_SCAN" extra with RESULT_OK. initView binds the views; initData then
 * registers this activity as the scan delegate and asks for CAMERA, starting the scan only once it
 * is granted. The camera follows the lifecycle: started in onResume, stopped in onPause, released
 * in onDestroy.
 */
package com.fentatec.animal.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import cn.bingoogolapple.qrcode.core.BarcodeType
import com.blankj.utilcode.util.ToastUtils
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.fentatec.animal.R
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.utils.StatusBarUtil
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.PermissionX

class QrScanActivity : BaseActivity(), QRCodeView.Delegate {
    /**
     * Assigned in initView; reading it earlier throws UninitializedPropertyAccessException, so
     * initView must run before initData and the lifecycle overrides.
     */
    lateinit var scanView: ZXingView
    lateinit var ivBack: ImageView
    override fun getLayoutId(): Int {
        return R.layout.activity_qr_scan
    }

    override fun initData() {
        ivBack.setOnClickListener { onBackPressed() }
        // Limits decoding to QR codes; null passes no decode hint map.
        scanView.setType(BarcodeType.ONLY_QR_CODE, null)
        scanView.setDelegate(this)
        // 申请相机权限，授权后开始扫描
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.CAMERA)
        requestCameraPermission(permissions)
    }

    override fun initListener() {
        returnIcon.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initOther() {
    }

    override fun initView() {
        StatusBarUtil.setColor(activity, Color.TRANSPARENT)
        StatusBarUtil.setDarkMode(activity)
        scanView = findViewById<View>(R.id.scan_view) as ZXingView
        ivBack = findViewById(R.id.iv_back)
    }

    /**
     * @param permissions 要检查的权限
     */
    fun requestCameraPermission(permissions: ArrayList<String>) {
        // explainReasonBeforeRequest makes PermissionX show the reason dialog before the system
        // prompt; the request callback then either starts scanning or closes the screen.
        PermissionX.init(this)
            .permissions(permissions)
            .explainReasonBeforeRequest()
            .onExplainRequestReason { scope: ExplainScope, deniedList: List<String>, never: Boolean ->
                scope.showRequestReasonDialog(
                    deniedList, mContext.getString(R.string.permissions_ensure_normal2),
                    mContext.getString(R.string.i_see)
                )
            }
            .request { allGranted: Boolean, grantedList: List<String>, deniedList: List<String> ->
                if (allGranted) {
                    scanView!!.startScan()
                } else {
                    // The activity finishes without calling setResult, so the caller receives the
                    // default cancelled result.
                    ToastUtils.showShort(mContext.getString(R.string.permissions_camera_manually))
                    finish()
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        scanView!!.stopScan()
        scanView!!.closeCamera()
        scanView!!.release()
    }

    override fun onPause() {
        super.onPause()
        scanView!!.stopCamera()
    }

    override fun onResume() {
        super.onResume()
        scanView!!.startCamera()
    }


    /**
     * A null result is ignored and the activity stays open; the first non-null text is returned
     * and ends the activity.
     */
    override fun onScanResult(result: String?) {
        result?.let {
            val intent = Intent()
            intent.putExtra("QR_SCAN", result)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * When large is true the tip becomes the flashlight prompt, otherwise the scan prompt;
     * comparing first means the text is only reassigned when it differs.
     */
    override fun onLightChanged(large: Boolean) {
        val tipText = scanView!!.getScanBoxView().tipText
        if (large) {
            if (tipText != getString(R.string.prompt_open_flash)) {
                scanView!!.getScanBoxView().tipText = getString(R.string.prompt_open_flash)
            }
        } else {
            if (tipText != getString(R.string.prompt_qr_code_scan)) {
                scanView!!.getScanBoxView().tipText = getString(R.string.prompt_qr_code_scan)
            }
        }
    }

    companion object
}
