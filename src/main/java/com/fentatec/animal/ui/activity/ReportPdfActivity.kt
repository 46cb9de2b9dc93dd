/*
 * Downloads a pet's report PDF from OSS, saves it in the app cache and shows it in a PDFView, with
 * buttons to go back, share the saved file or open an AI interpretation popup. onCreate binds the
 * views, reads the PetInfo extra and starts the download before the click listeners are attached.
 * The saved File is kept in reportFile, and sharing reads it, so Share does nothing until a
 * download succeeds. The loading dialog shown when the download starts is hidden when the PDF
 * finishes loading, on every error toast, and in onDestroy, which also disposes the download
 * subscription.
 */
package com.fentatec.animal.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import com.fentatec.animal.R
import com.fentatec.animal.data.ReportRepository
import com.fentatec.animal.data.RxOssClient
import com.fentatec.animal.models.PetInfo
import com.fentatec.animal.utils.DensityUtil
import com.fentatec.animal.utils.DialogV3Util
import com.fentatec.animal.views.CustomListAIPopupView
import org.json.JSONObject
import java.io.File
import java.util.Locale

class ReportPdfActivity : Activity(), OnPageChangeListener, OnLoadCompleteListener {

    private lateinit var pdfView: PDFView
    private lateinit var cvBack: CardView
    private lateinit var cvShare: CardView
    private lateinit var cvAI:CardView
    private lateinit var mContext: Context
    /**
     * Page index the viewer opens at; nothing here changes it, so the report opens on its first
     * page.
     */
    private var defaultPage = 0
    private var petInfo: PetInfo? = null
    /**
     * Set in onSubscribe of the download chain so onDestroy and onError can dispose it.
     */
    var disposable: Disposable? = null
    /**
     * Stays null until saveDownloadedReport writes the PDF; onShareClick shares only once it is
     * set.
     */
    private var reportFile: File? =null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_report_pdf)
        mContext = this

        bindViews()
        loadPetInfo()
        bindClickListeners()
    }

    override fun onDestroy() {
        // Disposing an unfinished download means its onSuccess or onError is never called after
        // the screen is gone.
        DialogV3Util.dialogHide()
        disposable?.dispose()
        super.onDestroy()
    }

    private fun bindViews() {
        cvBack = findViewById(R.id.cv_back)
        pdfView = findViewById<PDFView>(R.id.pdfView)
        cvShare = findViewById(R.id.cv_share)
        cvAI=findViewById(R.id.cv_ai)
        // language is the bare ISO code, so regional variants such as a zh-TW or en-GB device also
        // show the AI button.
        val language = Locale.getDefault().language
        if(language== "zh" || language=="en"){
            cvAI.visibility=View.VISIBLE
        }else{
            cvAI.visibility=View.GONE
        }
    }

    private fun loadPetInfo() {
        // Same key that Launcher.start writes; the result is null if the activity is started
        // without it, and downloadReport handles that case.
        petInfo = intent.getParcelableExtra("PET_INFO")
        // Must run before downloadReport, which shows its loading dialog through DialogV3Util.
        DialogV3Util.init(this)
        downloadReport(petInfo)
    }

    private fun bindClickListeners() {
        cvBack.setOnClickListener(::onBackClick)
        cvShare.setOnClickListener(::onShareClick)
        cvAI.setOnClickListener(::onAiClick)
    }

    private fun onBackClick(v: View) {
        onBackPressed()
    }

    private fun onShareClick(v: View) {
        var reportName = getString(R.string.ecg_report)
        // The name is the pet name plus the first 10 characters of the generation time; it falls
        // back to the ecg_report string only when petInfo is null.
        petInfo?.run { reportName = "$petName ${reportGenerationTime?.substring(0, 10)}" }
        // 移除文件名中的特殊符号
        reportName = reportName.replace(":", "").replace("~", "").replace("\\", "")
        // Does nothing until a download has saved reportFile.
        reportFile?.let {
            //设置分享属性
            shareFile(this, "com.fentatec.animal.fileprovider", it, reportName)
        }
    }

    private fun onAiClick(view: View?){
        showAiPopup(petInfo)
    }

    @JvmOverloads
    fun shareFile(
        activity: Activity,
        authority: String, file: File, title: String,
    ) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        val fileUri = Uri.fromFile(file)
        // The MIME type comes from the file extension, so a .pdf file gives application/pdf; an
        // unknown extension gives null.
        val type: String? =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()))
        shareIntent.type = type
        // Every app able to take the typed send intent is granted read and write access to the
        // file URI before the intent is sent.
        val resInfoList = activity.packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            activity.grantUriPermission(
                resolveInfo.activityInfo.packageName,
                fileUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }
        // Receivers get this content URI, readable through the flag added on the intent.
        val contentUri = FileProvider.getUriForFile(activity, authority, file)
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
        shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
        // 小米设备不使用选择器
        val activitySend =
            if (android.os.Build.MANUFACTURER == "Xiaomi") shareIntent else Intent.createChooser(shareIntent, title)
        activity.startActivity(activitySend)
    }

    /**
     * Needed by OnPageChangeListener; page changes need no handling here.
     */
    override fun onPageChanged(page: Int, pageCount: Int) {
    }

    /**
     * PDFView calls this once the document has loaded; it hides the loading dialog that
     * downloadReport showed.
     */
    override fun loadComplete(t: Int) {
        DialogV3Util.dialogHide()
    }

    /**
     * Passed to the popup as its dismiss callback, this restores the colour that showAiPopup
     * greyed out on both buttons.
     */
    private fun restoreCardColors(view: View?){
        cvShare.setCardBackgroundColor(getColor(R.color.color_FF6925))
        cvAI.setCardBackgroundColor(getColor(R.color.color_FF6925))
    }

    private fun showAiPopup(petInfo: PetInfo?) {
        cvShare.setCardBackgroundColor(Color.parseColor("#AAAAAA"))
        cvAI.setCardBackgroundColor(Color.parseColor("#AAAAAA"))
        // ai解读
        var customPopupView: CustomListAIPopupView = CustomListAIPopupView(mContext) { restoreCardColors(it) }
        // The popup is 88% of the screen width and offsetX centres it; a 1000 px screen gives popW
        // 880 and offsetX 60.
        var popW = (ScreenUtils.getAppScreenWidth() * 0.88f).toInt()
        XPopup.Builder(mContext)
            .hasShadowBg(true)
            .shadowBgColor(Color.argb(0.15f, 0f, 0f, 0f))
            .isRequestFocus(true)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .dismissOnBackPressed(false)
            .dismissOnTouchOutside(false)
            .isClickThrough(false)
            .popupAnimation(PopupAnimation.ScaleAlphaFromCenter)
            .popupWidth(popW)
            .popupHeight(ScreenUtils.getAppScreenHeight() - DensityUtil.dp2px(mContext, 130f).toInt())
            .offsetY(DensityUtil.dp2px(mContext, 115f).toInt())
            .offsetX((ScreenUtils.getAppScreenWidth() - popW) / 2)
            .asCustom(customPopupView)?.show()
        // An answer saved by an earlier finished request is shown at once; otherwise the popup
        // starts empty and a new request is made.
        if (petInfo!!.aiRequest) {
            customPopupView.setContentFocusUp(petInfo.aiExplain)
        } else {
            customPopupView.setContent("")
            // Every popup update from this callback is posted with ThreadUtils.runOnUiThread; a
            // failed request or a reply that is not JSON is shown as raw text.
            ReportRepository.requestAI(petInfo) { success, result ->
                if (success) {
                    try {
                        val jsonRes = JSONObject(result)
                        ThreadUtils.runOnUiThread {applyAiResponse(customPopupView,jsonRes,petInfo)}
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ThreadUtils.runOnUiThread { customPopupView.setContent(result) }
                    }
                } else ThreadUtils.runOnUiThread { customPopupView.setContent(result) }
            }
        }
    }

    /**
     * The text is always shown, but it is saved on petInfo only when finishReason is "stop", so
     * the next popup skips the request; any other reason leaves aiRequest unchanged.
     */
    private fun applyAiResponse(customPopupView: CustomListAIPopupView, json:JSONObject, petInfo: PetInfo) {
        customPopupView.setContent(json.getString("text"))
        if (json.getString("finishReason") == "stop") petInfo.run {
            aiRequest = true
            aiExplain=json.getString("text")
        }
    }

    /**
     * Runs inside the Rx map, so a failed write becomes an error that reaches onError; the path is
     * cacheDir/report/<recordId>/<title>.pdf, so recordId 42 and title "Max" give
     * report/42/Max.pdf, and it also sets reportFile for sharing.
     */
    private fun saveDownloadedReport(petInfo:PetInfo, title:String, resultGetObjectResult: GetObjectResult?) : File{
        reportFile= File(mContext.cacheDir,"/report/${petInfo.recordId}/$title.pdf")
        FileIOUtils.writeFileFromIS(reportFile!!, resultGetObjectResult!!.objectContent).let {
            if (!it) throw IllegalArgumentException("Save file error".toString())
        }
        return reportFile!!
    }

    private fun showPdf(file:File){
        // This activity receives page-change and load-complete callbacks, and pages are drawn 10
        // apart.
        pdfView.fromFile(file)
            .defaultPage(defaultPage)
            .onPageChange(this)
            .enableAnnotationRendering(true)
            .onLoad(this)
            .password(null)
            .spacing(10)
            .load()
        // Starting zoom depends on reportType: 20 opens at 2.7x and every other type at 1.34x.
        if (petInfo?.reportType == 20) {
            pdfView.zoomTo(2.7f)
        } else {
            pdfView.zoomTo(1.34f)
        }
    }

    private fun downloadReport(petInfo: PetInfo?){
        // With no PetInfo there is nothing to fetch; showErrorToast also hides any dialog.
        if (petInfo == null) {
            val error = mContext.getString(R.string.report_info_empty)
            showErrorToast(error)
            return
        }
        LogUtils.i("---------------------> folderPrefix：" + RxOssClient.ossToken.folderPrefix + " ， " + petInfo.fileOssName)
        // The connection is checked before the loading dialog appears, so being offline only shows
        // a toast.
        if (NetworkUtils.isConnected()) {
            DialogV3Util.showLoading(this.mContext, this.mContext.getString(R.string.report_loading))
            //文件名称
            var reportName = getString(R.string.ecg_report)
            // Same naming rule as onShareClick, and here the result becomes the cached PDF's file
            // name.
            this.petInfo?.run { reportName = "$petName ${reportGenerationTime?.substring(0, 10)}" }
            // 移除文件名中的特殊符号
            reportName = reportName.replace(":", "").replace("~", "").replace("\\", "")
            // map comes before observeOn, so the disk write runs on the thread that delivers the
            // download result; only onSuccess and onError run on the main thread.
            RxOssClient.instance.download(petInfo.fileOssName!!)
                .map { resultGetObjectResult -> saveDownloadedReport(petInfo,reportName,resultGetObjectResult) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : SingleObserver<File> {
                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        showErrorToast(mContext.getString(R.string.report_load_fail))
                        disposable?.dispose()
                    }

                    override fun onSuccess(t: File) {
                        showPdf(t)
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Stored so onDestroy can cancel a download that is still running.
                        this@ReportPdfActivity.disposable = d
                    }
                })


        } else {
            //没有网络，请检查网络后重试
            val noNet = mContext.getString(R.string.prompt_no_network)
            showErrorToast(noNet)
        }
    }

    private fun showErrorToast(errMsg:String) {
        // Every error path ends the loading state, so the dialog is hidden before the centred
        // toast.
        DialogV3Util.dialogHide()
        ToastUtils.make()
            .setGravity(Gravity.CENTER, 0, 0)
            .show(errMsg)
    }

    companion object Launcher {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a Context that is not an Activity start this screen; PetInfo
         * goes under the key that loadPetInfo reads.
         */
        fun start(context: Context, petInfo: PetInfo) {
            val intent = Intent(context, ReportPdfActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("PET_INFO", petInfo)
            context.startActivity(intent)
        }

    }

}
