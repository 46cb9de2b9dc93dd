/*
 * Centralizes the app's pop-up dialogs in one singleton. Most show methods build a library
 * CustomDialog from a custom layout for confirmations, wheel pickers, search, mode choice, pet
 * details or a guide banner; the rest create plain AlertDialogs for a loading tip, a Bluetooth
 * spinner and a video player. init sets the dialog library's global settings. Each show method
 * then wires its buttons to a caller-supplied callback, and each CustomDialog is shown with
 * wrap-content size and cancelable turned off. Four fields keep the dialogs and the animation that
 * must be closed from elsewhere: dialogHide stops and dismisses all of them. isShowLoading reports
 * only on the AlertDialog slot that showLoading, the Context overload of showBtConnecting and
 * showVideo share, and dialogHide cannot reach dialogs that no field holds.
 */
package com.fentatec.animal.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.blankj.utilcode.util.ToastUtils
import com.contrarywind.view.WheelView
import com.kongzue.dialog.util.DialogSettings
import com.kongzue.dialog.v3.CustomDialog
import com.kongzue.dialog.v3.MessageDialog
import com.kongzue.dialog.v3.Notification
import com.fentatec.animal.R
import com.fentatec.animal.models.PetInfoItemViewModel
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.ui.activity.VideoActivity
import com.fentatec.animal.views.CustomViewsInfo
import com.stx.xhb.androidx.XBanner

import com.fentatec.animal.utils.SelectionList

import com.blankj.utilcode.util.StringUtils as StringUtil

/**
 * v3版本的Dialog管理工具类
 *
 */

object DialogV3Util {
    /**
     * Latest dialog from any showConfirm variant; each call overwrites it, so dialogHide reaches
     * only the most recent one.
     */
    private var alertDialog: CustomDialog? = null
    /**
     * Frame animation of the Bluetooth spinner, written by both showBtConnecting overloads and
     * stopped in dialogHide; whichever overload ran last owns it.
     */
    private var anim: AnimationDrawable? = null
    /**
     * AlertDialog slot shared by showLoading, showBtConnecting(Context) and showVideo; the first
     * two return early while it is showing, while showVideo replaces it unconditionally.
     */
    private var loadingBtDialog:Dialog? = null
    /**
     * Library dialog from showBtConnecting(AppCompatActivity, String), kept so dialogHide can
     * close it.
     */
    private var loadingBtCustomDialog:CustomDialog? = null

    /**
     * 关闭全部弹窗
     */
    fun dialogHide(){
        // All four closes share one try block, so an exception from an earlier call skips the
        // later ones. The fields keep their references after dismissal. The animation is stopped
        // before its dialog goes away.
        try{
            anim?.stop()
            loadingBtCustomDialog?.doDismiss()
            loadingBtDialog?.dismiss()
            alertDialog?.doDismiss()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Looks only at loadingBtDialog; dialogs held in alertDialog and loadingBtCustomDialog are not
     * counted. A null slot, before anything was shown, gives false.
     */
    fun isShowLoading():Boolean = loadingBtDialog?.isShowing?:false

    /**
     * 初始化: Android v3
     *
     * @param context
     */
    fun init(context: Context) {
        // A failure at any step is printed and skips the remaining assignments, leaving the
        // earlier settings in place.
        try {
            DialogSettings.init()
            DialogSettings.checkRenderscriptSupport(context)
            DialogSettings.DEBUGMODE = false //设置是否输出调试信息
            DialogSettings.isUseBlur = true //设置弹窗是否使用模糊效果
            DialogSettings.autoShowInputKeyboard = true //是否自动显示输入框的输入法
            DialogSettings.cancelable = true //设置是否可以点击外部关闭弹窗（全局生效）
            Notification.mode = Notification.Mode.FLOATING_WINDOW //设置Notification以悬浮窗方式显示
            //设置弹窗的风格和主题
            DialogSettings.style = DialogSettings.STYLE.STYLE_IOS
            DialogSettings.theme = DialogSettings.THEME.LIGHT
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Delegates to the library's MessageDialog with its default button. The returned dialog is
     * dropped, so callers cannot configure or close it, and dialogHide does not track it.
     */
    fun show(activity: AppCompatActivity, title: String, content: String) {
        //返回的 messageDialog 对象是用来配置该对话窗的
        MessageDialog.show(
            activity,
            title,
            content
        )
    }

    /**
     * Same as the three-argument overload, with btn as the button text.
     */
    fun show(
        activity: AppCompatActivity,
        title: String,
        content: String,
        btn: String
    ) {
        //返回的 messageDialog 对象是用来配置该对话窗的
        MessageDialog.show(
            activity,
            title,
            content,
            btn
        )
    }

    /**
     * 品种属性，确认和取消
     *
     */
    fun showBreedsProperty(
        activity: AppCompatActivity,
        title: String,
        adapter: SelectionList<String>,
        unit: String = "",
        selectionPosition: Int = 0,
        confirm: (Boolean, Int) -> Unit
    ) {
        // Wheel picker on dialog_breeds_property; the lambda receives the dialog and its inflated
        // view. Confirm reports the wheel's index, not its text: for items [a, b, c] stopped on c
        // the callback gets (true, 2). Cancel reports (false, 0), and 0 is also a valid index, so
        // callers must check the flag first.
        val customDialog: CustomDialog = CustomDialog.build(
            activity,
            R.layout.dialog_breeds_property
        ) { dialog, v ->
            val wheelView: WheelView = v.findViewById(R.id.wheelView)
            // Non-cyclic with five rows visible; selectionPosition is applied before the adapter
            // is attached.
            wheelView.setCyclic(false)
            wheelView.setItemsVisibleCount(5)
            wheelView.setCurrentItem(selectionPosition)
            wheelView.setAdapter(adapter)
            val tvTitle: TextView = v.findViewById(R.id.tv_title)
            tvTitle.text = title
            val tvUnit: TextView = v.findViewById(R.id.tv_unit)
            tvUnit.text = unit
            val confirmBtn: TextView = v.findViewById(R.id.tv_confirm)
            confirmBtn.setOnClickListener {
                // The callback runs before doDismiss, so it sees the dialog still open.
                confirm(
                    true,
                    wheelView.getCurrentItem()
                )
                dialog.doDismiss()
            }
            val cancel: TextView = v.findViewById(R.id.tv_cancel)
            cancel.setOnClickListener {
                confirm(false, 0)
                dialog.doDismiss()
            }
        }
        // Wrap-content params size the dialog to its layout rather than to the window.
        customDialog.setCustomLayoutParams(
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        )
        // Not cancelable, unlike the global default set in init. This instance lives only in a
        // local, so dialogHide cannot close it.
        customDialog.setCancelable(false)
        customDialog.show()
    }

    /**
     * 蓝牙连接提示
     * @param activity 上下文参数
     * @param deviceName 设备信息(设备名/设备mac地址)
     */
    fun showBtConnecting(activity: AppCompatActivity,deviceName: String){
        // Stored so dialogHide can close it. Each call builds a new dialog and replaces the
        // previous reference without closing that dialog.
        loadingBtCustomDialog = CustomDialog.build(
            activity,
            R.layout.dialog_loading_bt
        ) { _, v ->
            val imgLoading: ImageView = v.findViewById(R.id.iv_loading_bt)
            // The ImageView background must be an AnimationDrawable, or the cast throws
            // ClassCastException inside the layout callback; the spin starts as soon as the view
            // is bound.
            anim = imgLoading.background as AnimationDrawable
            anim?.start()
            val tvDeviceName: TextView = v.findViewById(R.id.tv_device_name)
            tvDeviceName.text = deviceName
        }
        loadingBtCustomDialog?.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ))
        loadingBtCustomDialog?.setCancelable(false)
        // show() runs only when isShow reports false; the elvis default of true means a null field
        // shows nothing.
        if(!(loadingBtCustomDialog?.isShow?:true)){
            loadingBtCustomDialog?.show()
        }
    }

    /**
     * 提示信息，确认和取消
     * @param activity 上下文参数
     * @param msg Message内容
     * @param cancelMessage
     * @param okMessage
     * @param confirm 点击按钮后的回调(确定:true 取消:false)
     */
    fun showConfirm(
        activity: AppCompatActivity,
        msg: String,
        cancelMessage: String ?= null,
        okMessage:String ?=null,
        confirm: (Boolean) -> Unit
    ) {
        // Two-button confirm: each button reports its choice through confirm and then dismisses.
        // The dialog replaces alertDialog, so a later confirm variant or dialogHide acts on the
        // newest one.
        alertDialog = CustomDialog.build(
            activity,
            R.layout.dialog_confirm
        ) { dialog, v ->
            val tvMsg: TextView = v.findViewById(R.id.tv_msg)
            tvMsg.text = msg
            val confirmBtn: TextView = v.findViewById(R.id.tv_confirm)
            confirmBtn.setOnClickListener {
                confirm(true)
                dialog.doDismiss()
            }
            val cancel: TextView = v.findViewById(R.id.tv_cancel)
            cancel.setOnClickListener {
                confirm(false)
                dialog.doDismiss()
            }
            // Labels are overridden only when texts are given; null keeps the layout's own labels.
            // Setting text after the listeners does not affect them.
            if(okMessage != null){
                confirmBtn.text = okMessage
            }
            if(cancelMessage != null){
                cancel.text = cancelMessage
            }
        }
        alertDialog?.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ))
        alertDialog?.setCancelable(false)
        if(!(alertDialog?.isShow?:true)){
            alertDialog?.show()
        }
    }

    /**
     * 提示信息，确认(单个按钮)
     * @param activity 上下文参数
     * @param msg Message内容
     * @param okMessage
     * @param confirm 点击“确定”后的回调
     */
    fun showConfirm2(
        activity: AppCompatActivity,
        msg: String,
        okMessage:String?=null,
        confirm: (Boolean) -> Unit
    ) {
        // Single-button variant on dialog_confirm2: there is no cancel path, so confirm is only
        // ever called with true.
        alertDialog = CustomDialog.build(
            activity,
            R.layout.dialog_confirm2
        ) { dialog, v ->
            val tvMsg: TextView = v.findViewById(R.id.tv_msg)
            tvMsg.text = msg
            val confirmBtn: TextView = v.findViewById(R.id.tv_confirm)
            confirmBtn.setOnClickListener {
                confirm(true)
                dialog.doDismiss()
            }
            if(okMessage != null){
                confirmBtn.text = okMessage
            }
        }
        alertDialog?.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ))
        alertDialog?.setCancelable(false)
        if(!(alertDialog?.isShow?:true)){
            alertDialog?.show()
        }
    }

    /**
     * 提示信息，确认和取消
     * @param activity 上下文参数
     * @param msg Message内容
     * @param cancelMessage
     * @param okMessage
     * @param confirm 点击按钮后的回调(确定:true 取消:false)
     */
    fun showConfirm3(
        activity: AppCompatActivity,
        msg: String,
        cancelMessage:String?=null,
        okMessage:String?=null,
        confirm: (Boolean) -> Unit
    ) {
        // Same flow as showConfirm but on dialog_confirm3, which must contain tv_msg, tv_confirm
        // and tv_cancel, or the non-null TextView assignments fail.
        alertDialog = CustomDialog.build(
            activity,
            R.layout.dialog_confirm3
        ) { dialog, v ->
            val tvMsg: TextView = v.findViewById(R.id.tv_msg)
            tvMsg.text = msg
            val confirmBtn: TextView = v.findViewById(R.id.tv_confirm)
            confirmBtn.setOnClickListener {
                confirm(true)
                dialog.doDismiss()
            }
            val cancel: TextView = v.findViewById(R.id.tv_cancel)
            cancel.setOnClickListener {
                confirm(false)
                dialog.doDismiss()
            }
            if(okMessage != null){
                confirmBtn.text = okMessage
            }
            if(cancelMessage!=null){
                cancel.text = cancelMessage
            }
        }
        alertDialog?.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ))
        alertDialog?.setCancelable(false)
        if(!(alertDialog?.isShow?:true)){
            alertDialog?.show()
        }
    }

    /**
     * 提示信息，确认(单个按钮)
     * @param activity 上下文
     * @param msg 提示内容
     * @param okMessage
     * @param confirm 按钮的回调
     */
    fun showConfirm4(
        activity: AppCompatActivity,
        msg: String,
        okMessage:String?=null,
        confirm: (Boolean) -> Unit
    ) {
        // Single-button flow like showConfirm2 on dialog_confirm4; confirm receives only true.
        alertDialog = CustomDialog.build(
            activity,
            R.layout.dialog_confirm4
        ) { dialog, v ->
            val tvMsg: TextView = v.findViewById(R.id.tv_msg)
            tvMsg.text = msg
            val confirmBtn: TextView = v.findViewById(R.id.tv_confirm)
            confirmBtn.setOnClickListener {
                confirm(true)
                dialog.doDismiss()
            }
            if(okMessage != null){
                confirmBtn.text = okMessage
            }
        }
        alertDialog?.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ))
        alertDialog?.setCancelable(false)
        if(!(alertDialog?.isShow?:true)){
            alertDialog?.show()
        }
    }

    /**
     * Adds a title: dialog_confirm5 needs tv_title as well as tv_msg and tv_confirm. Shares the
     * alertDialog slot and the show-if-not-shown check with the other confirm variants.
     */
    fun showConfirm5(
        activity: AppCompatActivity,
        title: String,
        msg: String,
        okMessage: String ?= null,
        confirm: (Boolean) -> Unit
    ) {
        alertDialog = CustomDialog.build(
            activity,
            R.layout.dialog_confirm5
        ) { dialog, v ->
            val tvTitle: TextView = v.findViewById(R.id.tv_title)
            tvTitle.text = title
            val tvMsg: TextView = v.findViewById(R.id.tv_msg)
            tvMsg.text = msg
            val confirmBtn: TextView = v.findViewById(R.id.tv_confirm)
            confirmBtn.setOnClickListener {
                confirm(true)
                dialog.doDismiss()
            }
            if(okMessage != null){
                confirmBtn.text = okMessage
            }
        }
        alertDialog?.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ))
        alertDialog?.setCancelable(false)
        if(!(alertDialog?.isShow?:true)){
            alertDialog?.show()
        }
    }

    fun showGuide(activity: AppCompatActivity,
                  confirm: (Boolean) -> Unit){
        // Three-page guide carousel. The dialog is not stored, so only its own views close it.
        CustomDialog.build(activity, R.layout.dialog_guide){ dialog, v ->
            val xBanner:XBanner = v.findViewById(R.id.guide_banner)
            val localModels = ArrayList<CustomViewsInfo>()
            // List order fixes the page positions: step1 is 0, step2 is 1 and step3 is 2, which
            // the position check below relies on.
            localModels.add(CustomViewsInfo(activity.getString(R.string.help_step1), R.mipmap.img_guide_01))
            localModels.add(CustomViewsInfo(activity.getString(R.string.help_step2), R.mipmap.img_guide_02))
            localModels.add(CustomViewsInfo(activity.getString(R.string.help_step3), R.mipmap.img_guide_03))
            xBanner.setBannerData(R.layout.dialog_guide_item, localModels)
            // The banner calls this for each page it binds. model is cast back to CustomViewsInfo,
            // so the banner data may hold only that type.
            xBanner.loadImage { _, model, view, position ->
                val imgItem:ImageView = view.findViewById(R.id.iv_image)
                val item:CustomViewsInfo = model as CustomViewsInfo

                imgItem.setImageResource(item.xBannerUrl)

                val tvText:TextView = view.findViewById(R.id.tv_guide_text)
                tvText.text = item.xBannerTitle

                // Only the third page (position 2) wires the play view: dismiss, report true, then
                // start VideoActivity from the same activity. The view's visibility is then set to
                // GONE.
                if(position == 2){
                    val btnPlay:LinearLayout = view.findViewById(R.id.ll_play)
                    btnPlay.setOnClickListener{
                        dialog.doDismiss()
                        confirm(true)
                        VideoActivity.start(activity)
                    }
                    btnPlay.visibility = View.GONE
                }
            }
            // Cancel reports false before dismissing.
            val cancel: TextView = v.findViewById(R.id.tv_cancel)
            cancel.setOnClickListener {
                confirm(false)
                dialog.doDismiss()
            }
        }.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )).setCancelable(false)
            .show()
    }

    /**
     * 语言选项，确认和取消
     *
     */
    fun showLanguageProperty(
        activity: AppCompatActivity,
        title: String,
        adapter: SelectionList<String>,
        unit: String = "",
        selectionPosition: Int = 0,
        confirm: (Boolean, Int) -> Unit
    ) {
        // Same picker and layout as showBreedsProperty, with identical reporting: confirm gives
        // (true, current index) and cancel gives (false, 0).
        CustomDialog.build(activity, R.layout.dialog_breeds_property) { dialog, v ->
            val wheelView: WheelView = v.findViewById(R.id.wheelView)
            wheelView.setCyclic(false)
            wheelView.setItemsVisibleCount(5)
            wheelView.setCurrentItem(selectionPosition)
            wheelView.setAdapter(adapter)
            val tvTitle: TextView = v.findViewById(R.id.tv_title)
            tvTitle.text = title
            val tvUnit: TextView = v.findViewById(R.id.tv_unit)
            tvUnit.text = unit
            val confirmBtn: TextView = v.findViewById(R.id.tv_confirm)
            confirmBtn.setOnClickListener {
                confirm(
                    true,
                    wheelView.getCurrentItem()
                )
                dialog.doDismiss()
            }
            val cancel: TextView = v.findViewById(R.id.tv_cancel)
            cancel.setOnClickListener {
                confirm(false, 0)
                dialog.doDismiss()
            }
        }.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )).setCancelable(false)
            .show()
    }

    /**
     * 显示进度指示
     * @param context 上下文
     */
    fun showLoading(context: Context, tip:String ?=null){
        // Returns early while the shared slot is showing, so a second call neither replaces the
        // dialog on screen nor updates its tip.
        if (loadingBtDialog?.isShowing == true) return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_generate_tip,null)
        // 如果有传入提示信息，那么更新信息显示
        tip?.apply { view.findViewById<TextView>(R.id.tv_tip).text = tip }
        // Replaces the shared slot, which isShowLoading and dialogHide then read.
        loadingBtDialog = AlertDialog.Builder(context, R.style.CustomAlertDialogBackground)
                            .setView(view).create()
        // show() runs only when isShowing is false; a null slot yields null and skips it.
        if(loadingBtDialog?.isShowing == false) loadingBtDialog?.show()
    }

    /**
     * 显示加载动画：蓝牙连接
     *
     * @param context
     */
    fun showBtConnecting(context: Context) {
        // Same early return as showLoading, so an open loading tip or video dialog blocks the
        // spinner.
        if (loadingBtDialog?.isShowing == true) return
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_bt, null)
        val imgLoading: ImageView = view.findViewById(R.id.iv_loading_bt)
        // The cast needs an AnimationDrawable background. This overwrites anim, so dialogHide no
        // longer stops a spinner started by the other overload.
        anim = imgLoading.background as AnimationDrawable
        loadingBtDialog = AlertDialog.Builder(context, R.style.CustomAlertDialogBackground)
            .setView(view)
            .create()
        // The animation starts only when the dialog is about to show, so a skipped show leaves it
        // stopped.
        if (loadingBtDialog?.isShowing == false) {
            anim?.start()
            loadingBtDialog?.show()
        }
    }

    /**
     * 宠物详情：非编辑
     * @param petInfo 宠物数据实体
     */
    fun showPetDetail(activity: AppCompatActivity,petInfo:PetListItem,onClose:(Boolean) -> Unit){
        // Read-only pet card; every shown value comes from a PetInfoItemViewModel display method.
        CustomDialog.build(activity, R.layout.dialog_pet_propertys) { customDialog, v ->
            val viewModel = PetInfoItemViewModel(activity, petInfo)
            val tvPetName: TextView = v.findViewById(R.id.tv_pet_name)
            tvPetName.text = viewModel.displayName()
            val tvAge: TextView = v.findViewById(R.id.tv_pet_age)
            tvAge.text = viewModel.displayAge()
            val tvWeight: TextView = v.findViewById(R.id.tv_pet_weight)
            tvWeight.text = viewModel.displayWeight()
            val tvSex: TextView = v.findViewById(R.id.tv_pet_sex)
            tvSex.text = viewModel.displayGender()
            val tvOwner:TextView = v.findViewById(R.id.tv_owner_name)
            tvOwner.text = viewModel.displayOwnerName()
            val tvPhone: TextView = v.findViewById(R.id.tv_phone)
            tvPhone.text = viewModel.displayPhone()
            // Writes the resolved species back into the caller's petInfo, so the change outlives
            // the dialog.
            petInfo.species = viewModel.speciesOrDefault
            val tvCategory: TextView = v.findViewById(R.id.tv_category)
            tvCategory.text = viewModel.displaySpecies()
            val tvBreeds: TextView =v.findViewById(R.id.tv_breeds)
            tvBreeds.text = viewModel.displayBreeds()

            // 关闭按钮
            v.findViewById<ImageView>(R.id.iv_close).run {
                // Dismisses first, then reports true; the close icon is the only place onClose is
                // called.
                setOnClickListener {
                    customDialog.doDismiss()
                    onClose(true)
                }
            }

        }.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )).setCancelable(false)
            .show()
    }

    /**
     * 属性，确认和取消
     *
     */
    fun showProperty(
        activity: AppCompatActivity,
        title: String,
        adapter: SelectionList<String>,
        unit: String = "",
        selectionPosition: Int = 0,
        confirm: (Boolean, Int) -> Unit
    ) {
        // Single wheel picker on dialog_property, otherwise the same as showBreedsProperty: the
        // index on confirm, (false, 0) on cancel.
        CustomDialog.build(activity, R.layout.dialog_property) {dialog, v ->
            val wheelView: WheelView = v.findViewById(R.id.wheelView)
            wheelView.setCyclic(false)
            wheelView.setItemsVisibleCount(5)
            wheelView.setCurrentItem(selectionPosition)
            wheelView.setAdapter(adapter)
            val tvTitle: TextView = v.findViewById(R.id.tv_title)
            tvTitle.text = title
            val tvUnit: TextView = v.findViewById(R.id.tv_unit)
            tvUnit.text = unit
            val confirmBtn: TextView = v.findViewById(R.id.tv_confirm)
            confirmBtn.setOnClickListener {
                confirm(
                    true,
                    wheelView.getCurrentItem()
                )
                dialog.doDismiss()
            }
            val cancel: TextView = v.findViewById(R.id.tv_cancel)
            cancel.setOnClickListener {
                confirm(false, 0)
                dialog.doDismiss()
            }
        }.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )).setCancelable(false)
            .show()
    }

    /**
     * 两个属性，确认和取消
     *
     */
    fun showPropertys(
        activity: AppCompatActivity,
        title: String,
        adapter1: SelectionList<String>,
        adapter2: SelectionList<String>,
        unit1: String = "",
        unit2: String = "",
        selectionPosition1: Int = 0,
        selectionPosition2: Int = 0,
        confirm: (Boolean, Int, Int) -> Unit
    ) {
        // Two linked wheels. Unlike the single pickers, confirm reports the parsed item texts, not
        // indexes, so both adapters must hold decimal integer strings or parseInt throws
        // NumberFormatException.
        CustomDialog.build(activity, R.layout.dialog_propertys) { dialog, v ->
            val wheelView: WheelView = v.findViewById(R.id.wheelView)
            wheelView.setCyclic(false)
            wheelView.setItemsVisibleCount(5)
            wheelView.setCurrentItem(selectionPosition1)
            wheelView.setAdapter(adapter1)
            val wheelView2: WheelView = v.findViewById(R.id.wheelView2)
            wheelView2.setCyclic(false)
            wheelView2.setItemsVisibleCount(5)
            wheelView2.setCurrentItem(selectionPosition2)
            wheelView2.setAdapter(adapter2)
            // Each change of the first wheel rebuilds the second: index 0 gives 1..11 (11 items),
            // any other index gives 0..11 (12 items). adapter2 and selectionPosition2 therefore
            // hold only until the first change. Moving wheel one from index 1 to 0 swaps 0..11 for
            // 1..11, so the value at a given index rises by one.
            wheelView.setOnItemSelectedListener { selected ->
                println(
                    "------------------>wheelView: " + wheelView.getAdapter().getItem(selected)
                        .toString() + ",selected:" + selected
                )
                val data2 = java.util.ArrayList<String>()
                if (wheelView.getCurrentItem() == 0) {
                    for (i in 1..11) {
                        data2.add(i.toString())
                    }
                    wheelView2.setAdapter(SelectionList(data2))
                } else {
                    for (i in 0..11) {
                        data2.add(i.toString())
                    }
                    wheelView2.setAdapter(SelectionList(data2))
                }
            }
            val tvTitle: TextView = v.findViewById(R.id.tv_title)
            tvTitle.text = title
            val tvUnit: TextView = v.findViewById(R.id.tv_unit)
            tvUnit.text = unit1
            val tvUnit2: TextView = v.findViewById(R.id.tv_unit2)
            tvUnit2.text = unit2
            val confirmBtn: TextView = v.findViewById(R.id.tv_confirm)
            // With the first wheel on "2" and the second on "5", the callback gets (true, 2, 5).
            confirmBtn.setOnClickListener {
                confirm(
                    true,
                    Integer.parseInt(
                        wheelView.getAdapter().getItem(wheelView.getCurrentItem()).toString()
                    ),
                    Integer.parseInt(
                        wheelView2.getAdapter().getItem(wheelView2.getCurrentItem()).toString()
                    )
                )
                dialog.doDismiss()
            }
            val cancel: TextView = v.findViewById(R.id.tv_cancel)
            cancel.setOnClickListener {
                // Cancel reports (false, 0, 0), which matches a real selection whenever both
                // wheels show 0, so only the flag tells them apart.
                confirm(false, 0, 0)
                dialog.doDismiss()
            }
        }.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )).setCancelable(false)
            .show()
    }

    /**
     * 搜索
     * @param activity 上下文参数
     * @param title 搜索目标提示
     * @param cancelMsg 取消按钮内容
     * @param okMsg 确定按钮内容
     * @param confirm 点击确定后的回调(确定:true取消:false,搜索内容)
     */
    fun showSearch(
        activity: AppCompatActivity,
        title:String,
        cancelMsg:String ?=null,
        okMsg:String?=null,
        confirm:(Boolean, String) -> Unit
    ){
        // Text input dialog; confirm passes the typed text only once it is non-empty.
        CustomDialog.build(activity,R.layout.dialog_search){
            customDialog,v->
            val tvTitle: TextView = v.findViewById(R.id.tv_title)
            tvTitle.text = title
            val etContent: EditText = v.findViewById(R.id.et_content)
            val confirmTv = v.findViewById<TextView>(R.id.tv_confirm)
            confirmTv.setOnClickListener {
                // Empty input shows a toast and returns from the listener, leaving the dialog open
                // with no callback.
                if (StringUtil.isEmpty(etContent.text.toString())) {
                    ToastUtils.showShort(activity.getString(R.string.search_content_empty))
                    return@setOnClickListener
                }
                confirm(true,etContent.text.toString())
                customDialog.doDismiss()
            }

            val cancelTv = v.findViewById<TextView>(R.id.tv_cancel)
            cancelTv.setOnClickListener {
                // Cancel passes the cancel_text string resource as the second argument, not the
                // typed text.
                confirm(false,activity.getString(R.string.cancel_text))
                customDialog.doDismiss()
            }
            if(okMsg != null){
                confirmTv.text = okMsg
            }
            if(cancelMsg != null){
                cancelTv.text = cancelMsg
            }
        }.setCustomLayoutParams(RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        ).setCancelable(false).show()
    }

    /**
     * 选择模式
     */
    fun showSelectMode(
        activity: AppCompatActivity,
        deviceType:String = "",
        onSelected:(String) -> Unit,
        onClose:() -> Unit
    ) {
        // Mode chooser: each tile reports a fixed mode string and then dismisses, while the close
        // icon calls onClose instead.
        CustomDialog.build(activity, R.layout.dialog_select_mode) { dialog, v ->
            // 模式1
            val mode1: ConstraintLayout = v.findViewById(R.id.cl_mode1)
            // 设备信息
            val deviceInfo: String
            // 模式1 只对 DEVICE_321 显示
            when (deviceType) {
                "DEVICE_311V" -> {
                    // DEVICE_311V and any unmatched type, including the empty default, hide mode 1
                    // and label the device 311V; only DEVICE_321 shows mode 1, with the 321V
                    // label.
                    mode1.visibility = View.GONE
                    deviceInfo = String.format(activity.getString(R.string.device), "311V")
                }
                "DEVICE_321" -> {
                    mode1.visibility = View.VISIBLE
                    deviceInfo = String.format(activity.getString(R.string.device), "321V")
                }
                else -> {
                    mode1.visibility = View.GONE
                    deviceInfo = String.format(activity.getString(R.string.device), "311V")
                }
            }
            // String.format fills R.string.device with the model label chosen above.
            v.findViewById<TextView>(R.id.tv_device).text = deviceInfo

            // 关闭按钮
            v.findViewById<ImageView>(R.id.iv_close).run {
                // onClose runs before the dialog is dismissed.
                setOnClickListener {
                    onClose()
                    dialog.doDismiss()
                }
            }

            // Mode 1 reports RESTING; its listener is attached even when the tile is GONE.
            mode1.setOnClickListener {
                onSelected("RESTING")
                dialog.doDismiss()
            }
            // 模式2
            v.findViewById<ConstraintLayout>(R.id.cl_mode2).run {
                setOnClickListener {
                    onSelected("SHORTTIME")
                    dialog.doDismiss()
                }
            }
            // 模式3
            v.findViewById<ConstraintLayout>(R.id.cl_mode3).run {
                setOnClickListener {
                    onSelected("DYNAMIC")
                    dialog.doDismiss()
                }
            }
        }.setCustomLayoutParams(
            RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
        ).setCancelable(false).show()
    }

    /**
     * 播放视频
     */
    fun showVideo(context: Activity,videoUrl:String,onClose:(Boolean) -> Unit){
        // Video player in a plain AlertDialog held in the shared loadingBtDialog slot. Unlike
        // showLoading there is no early return: any dialog already in the slot is replaced without
        // being dismissed, and from then on dialogHide and the close icon act only on this one.
        val view = LayoutInflater.from(context).inflate(R.layout.popup_layout_video, null)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)
        val videoView = view.findViewById<VideoView>(R.id.v_video)
        val mediaController = MediaController(context)
        mediaController.setAnchorView(videoView)
        videoView.setMediaController(mediaController)
        videoView.setVideoURI(Uri.parse(videoUrl))
        videoView.requestFocus()
        // Playback starts before the dialog is shown; the MediaController is anchored to the
        // VideoView for its controls.
        videoView.start()
        // The listener reads loadingBtDialog when tapped, so it dismisses whatever the slot holds
        // at that moment; stopPlayback runs first, then onClose(true).
        ivClose.setOnClickListener {
                            videoView.stopPlayback()
                            loadingBtDialog?.dismiss()
                            onClose(true)
                        }
        // Not cancelable, so back presses and outside taps leave it open and the close icon is the
        // way out.
        loadingBtDialog = AlertDialog.Builder(context, R.style.CustomAlertDialogBackground2)
            .setCancelable(false)
            .setView(view).create()

        // Shows only when isShowing is false; for a null slot the chain gives null rather than
        // true, so show is skipped.
        if(loadingBtDialog?.isShowing?.not() == true) loadingBtDialog?.show()
    }
}
