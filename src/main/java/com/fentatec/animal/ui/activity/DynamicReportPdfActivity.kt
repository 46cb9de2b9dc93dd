/*
 * Full-screen viewer for a pet's report PDF, built on a plain Activity rather than BaseActivity.
 * It reads the PetInfo passed under "PET_INFO", downloads the file named by fileOssName through
 * RxOssClient, saves it in the cache directory and renders it in PDFView on the main thread. A
 * loading dialog opened before the download is closed by showToast, loadComplete or onDestroy. The
 * saved file is kept in reportFile for the share button, and the subscription is kept in
 * disposable so that it can be cancelled.
 */
package com.fentatec.animal.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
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
import com.blankj.utilcode.util.ToastUtils
import com.github.barteksc.pdfviewer.PDFView
import com.fentatec.animal.R
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.data.RxOssClient
import com.fentatec.animal.models.PetInfo
import com.fentatec.animal.utils.DialogV3Util
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import java.io.File

class DynamicReportPdfActivity: Activity(), OnPageChangeListener, OnLoadCompleteListener {

    private lateinit var pdfView: PDFView
    private lateinit var cvBack: CardView
    private lateinit var cvShare: CardView

    private var petInfo: PetInfo? = null
    private var reportFile: File? = null
    /**
     * Set in onSubscribe and disposed on error and in onDestroy.
     */
    var disposable: Disposable? = null
    /**
     * Never changed, so the PDF always opens on its first page.
     */
    private var defaultPage = 0

    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        setContentView(R.layout.activity_report_pdf)

        mContext = this

        // Both card views must be bound before setListeners attaches handlers to them.
        initBackView()
        initViews()
        setListeners()

        System.out.println("---------------> Build.MANUFACTURER=${Build.MANUFACTURER},MODEL=${Build.MODEL}")
    }

    private fun initViews() {
        pdfView = findViewById(R.id.pdfView)
        cvShare = findViewById(R.id.cv_share)
        // May be null if the extra is missing, in which case downloadReport only shows the
        // report_info_empty toast.
        petInfo = intent.getParcelableExtra("PET_INFO")

        // Must come before downloadReport, which shows the loading dialog straight away.
        DialogV3Util.init(this)

        downloadReport(petInfo)
    }

    private fun initBackView() {
        cvBack = findViewById(R.id.cv_back)
    }

    private fun setListeners() {
        cvBack.setOnClickListener(::onBackClick)
        cvShare.setOnClickListener(::onShareClick)
    }

    /**
     * Three outcomes: a missing PetInfo or no network only shows a toast; otherwise fileOssName
     * must be non-null and the download starts.
     */
    private fun downloadReport(petInfo: PetInfo?) {
        petInfo?.let { prop ->

            LogUtils.i("---------------------> folderPrefix：${RxOssClient.ossToken.folderPrefix} ， ${prop.fileOssName}")
            if (NetworkUtils.isConnected()) {
                DialogV3Util.showLoading(mContext, mContext.getString(R.string.report_loading))

                var fileName = getString(R.string.ecg_report)
                this.petInfo?.let {
                    // Uses the first ten characters of reportGenerationTime, so a non-null time
                    // must be at least ten characters long; petName Max gives Max, a space, then
                    // that prefix.
                    fileName = it.petName + " " + it.reportGenerationTime?.substring(0, 10)
                }

                // saveReportFile runs inside map, so a failed write surfaces as an error and
                // reaches onError instead of onSuccess.
                RxOssClient.instance.download(prop.fileOssName!!)
                    .map { result ->
                        saveReportFile(prop, fileName, result)
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object: SingleObserver<File> {
                        override fun onError(e: Throwable) {
                            e.printStackTrace()
                            showToast(mContext.getString(R.string.report_load_fail))

                            disposable?.dispose()
                        }

                        override fun onSuccess(file: File) {
                            showPdf(file)
                        }

                        override fun onSubscribe(d: Disposable) {
                            this@DynamicReportPdfActivity.disposable = d
                        }
                    })
            } else {
                showToast(mContext.getString(R.string.prompt_no_network))
            }
        } ?: run {
            showToast(mContext.getString(R.string.report_info_empty))
        }
    }

    /**
     * Hides the loading dialog before showing the centred toast, so every error path also ends the
     * spinner.
     */
    private fun showToast(message: String) {
        DialogV3Util.dialogHide()
        ToastUtils
            .make()
            .setGravity(
                Gravity.CENTER,
                0, 0)
            .show(message)
    }

    private fun showPdf(file: File) {
        pdfView.fromFile(file)
            .defaultPage(defaultPage)
            .onPageChange(this)
            .enableAnnotationRendering(true)
            .onLoad(this)
            .password(null)
            .spacing(10)
            .load()
        pdfView.zoomTo(1f)
    }

    /**
     * Writes the downloaded stream to cacheDir/report/<recordId>/<fileName>.pdf, for example
     * recordId 7 with name Max gives report/7/Max.pdf. It stores that file in reportFile for
     * sharing, and a false write result becomes an IllegalArgumentException.
     */
    private fun saveReportFile(prop: PetInfo, fileName: String, result: GetObjectResult): File {
        reportFile = File(mContext.cacheDir, "/report/" + prop.recordId + "/" + fileName + ".pdf")

        if (!FileIOUtils.writeFileFromIS(reportFile!!, result.objectContent))
            throw IllegalArgumentException("Save file error")

        return reportFile!!
    }

    /**
     * Disposing here keeps a late download result from rendering into a destroyed activity.
     */
    override fun onDestroy() {
        DialogV3Util.dialogHide()

        disposable?.dispose()
        super.onDestroy()
    }

    /**
     * Sends the file with ACTION_SEND, taking the MIME type from the file extension. Every app
     * that can take the intent gets read and write grants for the file Uri. The attached stream is
     * a FileProvider content Uri whose authority must match a provider declared in the manifest.
     */
    private fun shareFile(
        activity: Activity, authority: String, file: File, title: String
    ) {
        val shareIt = Intent(Intent.ACTION_SEND)
        val fileUri = Uri.fromFile(file)
        val fileExtension: String =
            MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
        val mimeType = MimeTypeMap.getSingleton()
            .getMimeTypeFromExtension(fileExtension)
        shareIt.type = mimeType

        val resInfoList: List<ResolveInfo> =
            activity.packageManager
                .queryIntentActivities(shareIt, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            activity.grantUriPermission(
                packageName, fileUri,
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        }

        // 对目标应用临时授权该Uri所代表的文件
        val uri = FileProvider.getUriForFile(activity, authority, file)
        shareIt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIt.putExtra(Intent.EXTRA_STREAM, uri)
        shareIt.addCategory(Intent.CATEGORY_DEFAULT)
        var shareIntent: Intent? = null
        // One manufacturer value gets the bare send intent; all others get a system chooser titled
        // with the report name.
        shareIntent = if (android.os.Build.MANUFACTURER == "Xiaomi") {
            shareIt
        } else {
            Intent.createChooser(shareIt, title)
        }
        //分享文件
        activity.startActivity(shareIntent)
    }

    /**
     * Called by PDFView once the document has loaded; this is where the success path closes the
     * loading dialog.
     */
    override fun loadComplete(page: Int) {
        DialogV3Util.dialogHide()
    }

    override fun onPageChanged(page: Int, pageCount: Int) {}

    private fun onBackClick(view: View) {
        BleRepository.disconnectAllDevice()
        onBackPressed()
    }

    /**
     * Does nothing until a download has saved reportFile; the share title is built the same way as
     * the saved file name.
     */
    private fun onShareClick(v: View) {
        var fileName = getString(R.string.ecg_report)
        petInfo?.let {
            fileName = it.petName + " " + it.reportGenerationTime?.substring(0, 10)
        }

        reportFile?.let { shareFile(this@DynamicReportPdfActivity,
            "com.fentatec.animal.fileprovider", it, fileName) }
    }

    companion object {
        val LAUNCHER = Launcher()
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the viewer; the PetInfo goes in as
     * a parcelable extra under the key that initViews reads.
     */
    class Launcher {
        fun start(context: Context, info: PetInfo) {
            val intent = Intent(context, DynamicReportPdfActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("PET_INFO", info)
            context.startActivity(intent)
        }
    }
}
