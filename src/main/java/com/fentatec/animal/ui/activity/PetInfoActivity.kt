/*
 * Collects a pet's and owner's details in a form and posts them to a server as a record. For
 * dynamic and short-time checks it then writes those details to the connected BLE recorder, one
 * command at a time, before opening the next screen. Form fields under llInfo carry view tags that
 * name PetListItem fields, and reflection moves values between those views and a PetListItem in
 * refreshInfoViews, resetInputs and savePetInfo. Notification bytes arrive in onNotifyData, are
 * appended to packBuffer and are drained by the background loop in run. Each reply sets the step
 * counter that sendNextStep acts on, and a 3-second timer resends the current step until its reply
 * arrives.
 */
package com.fentatec.animal.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.fentatec.animal.data.BleRepository
import com.fentatec.animal.data.PetInfoRepository
import com.fentatec.animal.models.ApiResult
import com.fentatec.animal.models.PetBreeds
import com.fentatec.animal.models.PetListItem
import com.fentatec.animal.models.ble.EcgPack
import com.fentatec.animal.models.ble.PExtend
import com.fentatec.animal.models.ble.PHospital
import com.fentatec.animal.models.ble.PMedicine
import com.fentatec.animal.models.ble.PRemark
import com.fentatec.animal.models.ble.PSampleTime
import com.fentatec.animal.models.ble.PStartRecordTime
import com.fentatec.animal.models.ble.Pack
import com.fentatec.animal.models.ble.PCmd
import com.fentatec.animal.models.ble.Pet
import com.fentatec.animal.models.ble.PetOwner
import com.fentatec.animal.models.ble.SysStatus
import com.fentatec.animal.models.dataRecordInEntity
import com.fentatec.animal.ui.adapter.BreedsAdapter
import com.fentatec.animal.ui.base.BaseActivity
import com.fentatec.animal.ui.base.MyApplication
import com.fentatec.animal.utils.DialogV3Util
import com.fentatec.animal.utils.MultiClickUtil
import com.fentatec.animal.R
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import com.fentatec.animal.data.GattStateCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.fentatec.animal.utils.DeviceStatusManager
import com.fentatec.animal.utils.JsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.SizeUtils
import com.fentatec.animal.utils.SelectionList
import com.fentatec.animal.utils.LengthInputFilter
import com.fentatec.animal.utils.DecimalInputWatcher
import com.fentatec.animal.utils.DividerDecoration
import com.fentatec.animal.utils.DensityUtil
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.Collator
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import org.litepal.LitePal

/**
 * Acts as its own GattStateCallback for connection and notify events, as the click listener for
 * the form rows, and as the Runnable started on a plain Thread in initData to poll incoming packs.
 */
class PetInfoActivity : BaseActivity(), GattStateCallback, View.OnClickListener, Runnable {

    // 物种
    lateinit var tvSpecies: TextView
    // 宠物年龄
    lateinit var tvAge: TextView
    // 宠物性别
    lateinit var tvGender: TextView
    // 宠物体重
    lateinit var etWeight: EditText
    lateinit var tvUserFirstName:TextView
    lateinit var etUserFirstName: EditText
    lateinit var etUserLastName:EditText
    lateinit var viewUserLastname:ConstraintLayout
    /**
     * Replaced in initView by the default locale's language; "en" shows separate first and last
     * name fields, sends 60 Hz and sorts the breed lists.
     */
    var language: String = "zh"
    // 电话
    lateinit var etPhone: EditText
    // 宠物列表页面
    val addPetLauncher: ActivityResultLauncher<Intent> =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Raised so that the breed text written by refreshInfoViews does not open the
                    // suggestion popup; the etBreeds watcher lowers it again on the next text
                    // change.
                    suppressBreedsWatcher = true
                    refreshInfoViews()
                }
            }
    // 物种类型
    lateinit var etBreeds: EditText
    // 医院宠物编号
    lateinit var etPetNo: EditText
    // 科室
    lateinit var etDept: EditText
    // 病床号
    lateinit var etBedNo: EditText
    // 物种
    lateinit var tvPetType: TextView
    // 宠物名字
    lateinit var etPetName: EditText
    // 检测时长
    lateinit var tvSampleTime: TextView
    // 主治医生
    lateinit var etPrimaryPhysician: EditText
    // 清除按钮
    lateinit var tvClear: TextView
    // 保存按钮
    lateinit var tvSave: TextView
    // 物种类型弹窗
    private var breedsPopup: PopupWindow? = null
    /**
     * Created together with breedsPopup on the first call to filterBreeds and reused after that.
     */
    private var breedsAdapter: BreedsAdapter? = null
    // 种类选择
    lateinit var ivBreedsSearch: ImageView
    // 物种分类
    lateinit var clCategory: ConstraintLayout
    // 宠物年龄
    lateinit var clAge: ConstraintLayout
    // 采集时长
    lateinit var clSampleTime: ConstraintLayout
    // 采集时长标签
    lateinit var clSampleTimeTitle: ConstraintLayout
    /**
     * From the "SELECT_TYPE" extra; "DYNAMIC", "SHORTTIME" and "RESTING" choose the sample-time
     * options, the record mode and whether the device upload runs.
     */
    private var selectType: String? = null
    /**
     * From the "TARGET" extra, defaulting to "SCAN_DEVICE"; it picks where the back button leads
     * and whether selectedPet is cleared.
     */
    private var target: String? = null

    // 宠物性别
    lateinit var clSex: ConstraintLayout

    // 宠物信息
    lateinit var llInfo: LinearLayout

    /**
     * Number of the upload step in progress, as listed on sendNextStep, or -1 after a failed
     * reply; written from the polling thread, the server callback and the resend timer.
     */
    private var step = 0

    /**
     * True while a save or an erase waits for the next SYS_STATUS pack to choose where the upload
     * starts; cleared as soon as one status pack is used.
     */
    private var waitingForStatus = false

    /**
     * Pending 3-second resend of the current step; sendNextStep disposes and replaces it each time
     * it sends a step above 1.
     */
    private var resendDisposable: Disposable? = null

    /**
     * Pending 2-second reconnect; the old one is disposed before a new one is set, so only one is
     * pending at a time.
     */
    private var connectDisposable: Disposable? = null

    lateinit var mApplication: MyApplication

    /**
     * Loop condition of run; onDestroy clears it so the polling thread ends.
     */
    private var running = true
    /**
     * Collects notify bytes into Pack objects; onNotifyData appends to it, run removes each pack
     * it handles, and it is cleared on reconnect and on destroy.
     */
    private val packBuffer: Pack.Builder = Pack.Builder()
    private val ecgPackQueue: Queue<EcgPack> = ConcurrentLinkedQueue()
    /**
     * Most recent parsed status pack, handed to DeviceStatusManager when parsed and again when the
     * upload finishes.
     */
    private var sysStatus: SysStatus? = null
    /**
     * Set in initData only when a connected device exists; it serves as the name when the device
     * reports none.
     */
    private lateinit var deviceName: String
    /**
     * "DEVICE_321" makes the record report two leads and sends the start-record reply to step 10
     * instead of 11.
     */
    private var deviceType = "DEVICE_311V"
    private var deviceMac: String? = null
    private var suppressBreedsWatcher = false

    /**
     * categoryValue and categoryText are parallel arrays read at the same index; speciesCategory 1
     * selects the dog breeds, 2 the cat breeds, and 100 marks no category.
     */
    private val categoryValue by lazy { resources.getIntArray(R.array.arr_species_value) }
    private val categoryText by lazy { resources.getStringArray(R.array.arr_species_text) }
    /**
     * sampleTimeText serves "DYNAMIC" and sampleTimeText2 the other types; both are read at
     * sampleTimeIndex - 1.
     */
    private val sampleTimeText by lazy { resources.getStringArray(R.array.arr_sample_time) }
    private val sampleTimeText2 by lazy { resources.getStringArray(R.array.arr_sample_hour) }
    private val genderText by lazy { resources.getStringArray(R.array.arr_gender) }
    private val dogBreedsText by lazy { resources.getStringArray(R.array.arr_dog_breeds) }
    private val catBreedsText by lazy { resources.getStringArray(R.array.arr_cat_breeds) }

    /**
     * Built-in breed names merged with the user-saved ones by loadBreedLists.
     */
    private var dogBreeds: MutableList<String> = mutableListOf()
    private var catBreeds: MutableList<String> = mutableListOf()

    /**
     * Filled in initData with 0 to 99 years and 1 to 11 months for the age picker.
     */
    val ageOptions = arrayListOf<String>()
    val monthOptions = arrayListOf<String>()


    /**
     * Every TextView and EditText under llInfo in tree order; those with a tag are read and
     * written by reflection.
     */
    private var infoViews: List<View> = mutableListOf()

    /**
     * Index into genderText; 2 until the user picks or a saved pet supplies one.
     */
    private var gender = 2
    /**
     * 100 means no category chosen, so breed search and filtering do nothing.
     */
    private var speciesCategory = 100
    /** 采集时长选项序号，从1开始 */
    private var sampleTimeIndex = 1
    /** 年龄 (月份)*/
    private var ageMonths = 0
    /**
     * lastSaveTime limits the finish step to once per 5 seconds, and lastStatusTime limits status
     * handling to once per 3 seconds; both are zeroed before an upload starts so the first pass
     * goes through.
     */
    private var lastSaveTime = 0L
    private var lastStatusTime = 0L


    override fun getLayoutId(): Int = R.layout.activity_pet_info

    /**
     * When isActive is false, shows the connecting dialog under the device name and retries the
     * connection after 2 seconds, replacing any retry still pending.
     */
    override fun onDisconnected(isActive: Boolean, bleDevice: BleDevice) {
        DialogV3Util.dialogHide()
        if (!isActive) {
            DialogV3Util.showBtConnecting(appCompatActivity, bleDevice.name ?: deviceName)
            connectDisposable?.let { it.dispose() }
            connectDisposable = Single.timer(2L, TimeUnit.SECONDS)
                    .subscribe { BleRepository.connect(bleDevice) }
        }
    }

    /**
     * Reads the views bound in initView (llInfo, the sample-time rows), so it depends on those
     * being bound first.
     */
    override fun initData() {
        mApplication = application as MyApplication
        DialogV3Util.init(mContext)
        BleRepository.setGattCallBack(this)
        step = 0

        selectType = intent.getStringExtra("SELECT_TYPE")
        target = intent.getStringExtra("TARGET") ?: "SCAN_DEVICE"

        println("--------------> selectType = $selectType")

        // 100 year entries, 0 through 99.
        for (i in 0..99) {
            ageOptions.add(i.toString())
        }

        for (i in 1..11) {
            monthOptions.add(i.toString())
        }

        // Collected once; later tag lookups and resets walk this list, not the live view tree.
        infoViews = collectInfoViews(llInfo)

        // Coming from the scan screen drops the pet stored in the companion, so the form starts
        // empty.
        if (target == "SCAN_DEVICE") {
            selectedPet = null
        }

        // sampleTimeIndex is still 1 here, so the first option of the matching list is shown.
        when (selectType) {
            "DYNAMIC" -> {
                clSampleTime.visibility = View.VISIBLE
                clSampleTimeTitle.visibility = View.VISIBLE
                tvSampleTime.text = sampleTimeText[sampleTimeIndex - 1]
            }
            "SHORTTIME" -> {
                clSampleTime.visibility = View.VISIBLE
                clSampleTimeTitle.visibility = View.VISIBLE
                tvSampleTime.text = sampleTimeText2[sampleTimeIndex - 1]
            }
            "RESTING" -> {
                clSampleTime.visibility = View.GONE
                clSampleTimeTitle.visibility = View.GONE
            }
        }

        deviceType = BleRepository.getCurrentDeviceType()

        // With no connected device, deviceName and deviceMac stay unset.
        val bleDevice = BleRepository.connectBleDevice
        if (bleDevice != null) {
            deviceName = bleDevice.name ?: BleRepository.lastDeviceName ?: ""
            deviceMac = bleDevice.mac ?: BleRepository.lastDeviceMac ?: ""
        }
        // Breed lists are built before refreshInfoViews so the stored breed can be shown and
        // matched.
        loadBreedLists()
        refreshInfoViews()
        // Starts the polling loop, which runs until onDestroy clears running.
        Thread(this).start()
    }

    /**
     * Binds row clicks to onClick, opens the pet list through addPetLauncher, and attaches input
     * limits and the breed-suggestion watcher.
     */
    override fun initListener() {
        returnIcon.setOnClickListener { onBackPressed() }

        clCategory.setOnClickListener(this)
        clAge.setOnClickListener(this)
        clSex.setOnClickListener(this)
        tvClear.setOnClickListener(this)
        tvSave.setOnClickListener(this)
        clSampleTime.setOnClickListener(this)
        ivBreedsSearch.setOnClickListener(this)
        menuIcon.setOnClickListener {
            val intent = Intent(mContext, PetListActivity::class.java)
            addPetLauncher.launch(intent)
        }
        etWeight.addTextChangedListener(DecimalInputWatcher(etWeight, 7, 2))
        etBreeds.filters = arrayOf(LengthInputFilter(36, 19))
        etPetNo.filters = arrayOf(LengthInputFilter(32, 19))
        etDept.filters = arrayOf(LengthInputFilter(60, 19))
        etBedNo.filters = arrayOf(LengthInputFilter(20, 9))
        etPetName.filters= arrayOf(LengthInputFilter(20, 19))
        etUserFirstName.filters = arrayOf(LengthInputFilter(20, 19))
        etUserLastName.filters = arrayOf(LengthInputFilter(20, 19))
        etPrimaryPhysician.filters= arrayOf(LengthInputFilter(32, 19))

        // Typing a breed filters the suggestion list for the current category; clearing the text
        // hides the popup.
        etBreeds.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Programmatic text changes raise the flag first, so that one change is swallowed
                // and the flag is lowered for the next real edit.
                if(!suppressBreedsWatcher) {
                    if (!StringUtils.isEmpty(editable.toString())) {
                        filterBreeds(editable.toString())
                    } else {
                        breedsPopup?.dismiss()
                    }
                }else{
                    suppressBreedsWatcher = false
                }
            }
        })

    }

    /**
     * Binds header and form views, then switches the owner-name rows by locale: "en" shows the
     * last-name row and a first-name title, other languages hide it and use a single name title.
     */
    override fun initView() {
        returnIcon.visibility = View.VISIBLE
        titleView.text = getString(R.string.information_packaging)
        menuIcon.setImageResource(R.drawable.baseline_format_list_bulleted_24)
        menuIcon.contentDescription = getString(R.string.pet_list)
        menuIcon.visibility = View.VISIBLE
        headerLayout.visibility = View.VISIBLE

        clCategory = findViewById(R.id.cl_category_item)
        clSampleTime = findViewById(R.id.cl_sample_time)
        clSampleTimeTitle = findViewById(R.id.cl_sample_time_title)
        clAge = findViewById(R.id.cl_age_item)
        clSex = findViewById(R.id.cl_sex_item)
        llInfo = findViewById(R.id.ll_info)
        tvClear = findViewById(R.id.tv_clear)
        tvSave = findViewById(R.id.tv_save)
        tvSpecies = findViewById(R.id.tv_species)
        tvAge =  findViewById(R.id.tv_pet_age)
        tvGender = findViewById(R.id.tv_pet_sex)
        etWeight = findViewById(R.id.et_pet_weight)
        etPetName = findViewById(R.id.et_pet_name)
        etPrimaryPhysician = findViewById(R.id.et_primaryPhysician)
        tvUserFirstName = findViewById(R.id.tv_user_firstname)
        etUserFirstName = findViewById(R.id.et_user_firstname)
        etUserLastName = findViewById(R.id.et_user_lastname)
        viewUserLastname = findViewById(R.id.view_user_lastname)

        ivBreedsSearch = findViewById(R.id.iv_type_search)
        language = Locale.getDefault().language
        if(language =="en"){
            viewUserLastname.visibility=View.VISIBLE
            tvUserFirstName.text=mContext.getString(R.string.title_firstname)
        }else{
            viewUserLastname.visibility=View.GONE
            tvUserFirstName.text=mContext.getString(R.string.title_name)
        }
        etPhone = findViewById(R.id.et_phone)
        etBreeds = findViewById(R.id.et_pet_type)
        etPetNo = findViewById(R.id.et_pet_no)
        etDept = findViewById(R.id.et_dept)
        etBedNo = findViewById(R.id.et_bed_no)
        tvPetType = findViewById(R.id.tv_pet_type)
        tvSampleTime = findViewById(R.id.tv_sample_time)

    }
    /**
     * Status 500 is handled as a failed connection and retried after 2 seconds; any other status
     * discards partial packs and asks the repository for the device services.
     */
    override fun onConnectStatus(status: Int, bleDevice: BleDevice) {
        println("------------------> status = [${status}], bleDevice = [${bleDevice.name}]")
        if (status == 500) {
            connectDisposable?.let { it.dispose() }
            connectDisposable = Single.timer(2L, TimeUnit.SECONDS)
                    .subscribe { BleRepository.connect(bleDevice) }

            return
        }

        // Clears bytes left from the previous link so old fragments do not join new packs.
        packBuffer.clear()
        BleRepository.getService(bleDevice)
    }

    /**
     * Checks fields in screen order and stops at the first empty one with its own toast; returns
     * true only when all required fields, including the phone, are filled.
     */
    fun validateForm(): Boolean {
        if (etPetName.text.isEmpty()) {
            showToast(mContext.getString(R.string.petname_isempty))
            return false
        } else if (tvSpecies.text.isEmpty()) {
            showToast(mContext.getString(R.string.species_isempty))
            return false
        } else if (etBreeds.text.isEmpty()) {
            showToast(mContext.getString(R.string.breeds_isempty))
            return false
        } else if (tvAge.text.isEmpty()) {
            showToast(mContext.getString(R.string.age_isempty))
            return false
        } else if (tvGender.text.isEmpty()) {
            showToast(mContext.getString(R.string.gender_isempty))
            return false
        } else if (etWeight.text.isEmpty()) {
            showToast(mContext.getString(R.string.weight_isempty))
            return false
        } else if (language == "en") {
            if (etUserFirstName.text.isEmpty()) {
                showToast(mContext.getString(R.string.firstname_isempty))
                return false
            } else if (etUserLastName.text.isEmpty()){
                showToast(mContext.getString(R.string.lastname_isempty))
                return false
            }
        } else if (etUserFirstName.text.isEmpty()){
            showToast(mContext.getString(R.string.username_isempty))
            return false
        }
        if (etPhone.text.isEmpty()) {
            showToast(mContext.getString(R.string.phone_isempty))
            return false
        }
        return true
    }

    /**
     * Asks before leaving without saving; when the dialog reports true, the scan target simply
     * goes back, while "RESTING" and "DYNAMIC" reopen their measurement screen with selectedPet.
     */
    override fun onBackPressed() {
        DialogV3Util.showConfirm(appCompatActivity, mContext.getString(R.string.message_nosave), mContext.getString(R.string.no), mContext.getString(R.string.yes)) {
            if(it) {
                when (target) {
                    "SCAN_DEVICE" -> {
                        super.onBackPressed()
                    }

                    "RESTING" -> {
                        EcgMeasureActivity.start(mContext, selectedPet!!)
                        finish()
                    }

                    "DYNAMIC" -> {
                        DynamicEcgActivity.start(mContext, selectedPet!!)
                        finish()
                    }

                    else -> super.onBackPressed()
                }
            }
        }
    }

    /**
     * Each row opens a picker; a callback runs its change only when its first argument is true.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.cl_category_item -> {
                DialogV3Util.showProperty(
                        appCompatActivity,
                        mContext.getString(R.string.species1),
                        SelectionList(categoryText.asList()),
                        "",
                        1
                ) { b: Boolean, id: Int ->
                    if (b) {
                        // The same index reads both parallel arrays, e.g. id 0 gives
                        // categoryText[0] and categoryValue[0].
                        tvSpecies.text = categoryText[id]
                        speciesCategory = categoryValue[id]
                        // Clears the breed because breed lists depend on the category; the empty
                        // text makes the watcher dismiss the popup.
                        etBreeds.setText("")
                        LogUtils.i("------------------> ${categoryText[id]}，category:$speciesCategory")
                    }
                }
            }

            R.id.cl_age_item -> {
                DialogV3Util.showPropertys(
                        appCompatActivity, mContext.getString(R.string.age1),
                        SelectionList(ageOptions), SelectionList(monthOptions), mContext.getString(R.string.year), mContext.getString(
                                            R.string.month)
                ) { b, age, month ->
                    if (b) {
                        LogUtils.i("------------------> ${age}${mContext.getString(R.string.year)},${month}${mContext.getString(R.string.month)}")
                        tvAge.text =
                                "${age} ${mContext.getString(R.string.year)} ${month} ${mContext.getString(R.string.month)}"
                        // Stored as whole months, e.g. 2 years and 3 months gives 2 * 12 + 3 = 27.
                        ageMonths = age * 12 + month
                    }
                }
            }

            R.id.cl_sample_time -> {
                var sampleTimeSelectionList: SelectionList<String>
                if (selectType == "DYNAMIC") {
                    sampleTimeSelectionList = SelectionList(sampleTimeText.asList())
                }else{
                    sampleTimeSelectionList = SelectionList(sampleTimeText2.asList())
                }

                // For "DYNAMIC" the options are cut to the user's reportSupportedDuration: 2 drops
                // the third entry, 1 keeps only the first, while 3 (the default with no user) and
                // other values keep the full list.
                if(selectType == "DYNAMIC"){
                var maxSupportedHours = 3
                val userRef = mApplication.user
                if (userRef != null) {
                    maxSupportedHours = userRef.reportSupportedDuration
                }
                when {
                    maxSupportedHours == 2 -> {
                        val dynamicTimeTextList = sampleTimeText.toMutableList()
                        dynamicTimeTextList.removeAt(2)
                        sampleTimeSelectionList = SelectionList(dynamicTimeTextList)
                    }
                    maxSupportedHours == 1 -> {
                        val dynamicTimeTextList = sampleTimeText.toMutableList()
                        dynamicTimeTextList.removeAt(2)
                        dynamicTimeTextList.removeAt(1)
                        sampleTimeSelectionList = SelectionList(dynamicTimeTextList)
                    }
                }
            }

                DialogV3Util.showProperty(
                        appCompatActivity,
                        mContext.getString(R.string.title_record_time),
                        sampleTimeSelectionList
                ) { b, id ->
                    if (b) {
                        // The returned id is used as an index into the full array for the chosen
                        // type.
                        tvSampleTime.text = if (selectType == "DYNAMIC") {
                           sampleTimeText[id]
                        } else {
                            sampleTimeText2[id]
                        }
                        // Stored 1-based; for "DYNAMIC" step 5 sends index * 24 hours, e.g. id 1
                        // gives index 2 and 48 hours, otherwise the index itself is sent as hours.
                        sampleTimeIndex = id + 1
                        LogUtils.i("------------sampleTime:${id}------> ${tvSampleTime.text}")
                    }
                }
            }

            R.id.cl_sex_item -> {
                DialogV3Util.showProperty(
                        appCompatActivity,
                        mContext.getString(R.string.gender1),
                        SelectionList(genderText.asList())
                ) { b, id ->
                    if (b) {
                        LogUtils.i("------------------> ${genderText[id]}")
                        tvGender.text = genderText[id]
                        gender = id
                    }
                }
            }

            // Only dog (1) and cat (2) have breed lists; any other category returns without a
            // dialog.
            R.id.iv_type_search -> {
                val selectionList = when (speciesCategory) {
                    1 -> SelectionList(dogBreeds)
                    2 -> SelectionList(catBreeds)
                    else -> null
                }
                if (selectionList == null) return
                DialogV3Util.showBreedsProperty(
                        appCompatActivity,
                        mContext.getString(R.string.pet_breeds_text),
                        selectionList
                ) { b, id ->
                    if (b) {
                        val list = if (speciesCategory == 1) dogBreeds else catBreeds
                        val breedName = list[id]
                        LogUtils.i("------------------> $breedName ,item:$id")
                        // Keeps the chosen name from reopening the suggestion popup.
                        suppressBreedsWatcher = true
                        etBreeds.setText(breedName)
                    }
                }
            }

            R.id.tv_clear -> {
                DialogV3Util.showConfirm(
                        appCompatActivity,
                        getString(R.string.confirm_clear)
                ) {
                    if (it) {
                        resetInputs()
                    }
                }
            }

            R.id.tv_save -> {
                // A breed typed by hand that is not in the current merged list is saved to LitePal
                // under the category as its type, so loadBreedLists includes it next time.
                MultiClickUtil.clickButton {
                    if (validateForm()) {
                        if (!StringUtils.isEmpty(etBreeds.text.toString())) {
                            if (speciesCategory == 1 && !dogBreeds.contains(etBreeds.text.toString())) {
                                val save = PetBreeds(speciesCategory, etBreeds.text.toString()).save()
                                println("--------------------- dogBreeds.save=$save")
                            } else if (speciesCategory == 2 && !catBreeds.contains(etBreeds.text.toString())) {
                                val save = PetBreeds(speciesCategory, etBreeds.text.toString()).save()
                                println("--------------------- catBreeds.save=$save")
                            }
                        }
                        savePetInfo()
                    }
                }
            }
        }
    }

    /**
     * Disposes both timers and ends the polling loop before the activity goes away.
     */
    override fun onDestroy() {
        resendDisposable?.let { it.dispose() }
        connectDisposable?.let { it.dispose() }
        running = false
        packBuffer.clear()
        ecgPackQueue.clear()
        DialogV3Util.dialogHide()
        super.onDestroy()
    }

    /**
     * Each tagged view except "sampleTime" gets the value of its field on a fresh PetListItem; a
     * "0" default is shown as empty text.
     */
    fun resetInputs() {
        for (view in infoViews) {
            val tag = view.tag
            if (tag != null && tag != "sampleTime") {
                var value = readFieldAsString(view.tag.toString(), PetListItem())
                when (view) {
                    is TextView ->
                        view.text = if (value == "0") {
                            ""
                        } else {
                            value
                        }
                    is EditText ->
                        view.setText(
                                if (value == "0") {
                                    ""
                                } else {
                                    value
                                }
                        )
                }
            }
        }
        // Back to no category, so breed search and filtering stop until a category is picked
        // again.
        speciesCategory = 100
        if (target == "SCAN_DEVICE") {
            selectedPet = null
        }
    }

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context.
         */
        fun start(context: Context, selectType: String, target: String) {
            val intent = Intent(context, PetInfoActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("SELECT_TYPE", selectType)
            intent.putExtra("TARGET", target)
            context.startActivity(intent)
        }

        /**
         * Kept in the companion so it outlives this activity; refreshInfoViews reads it,
         * savePetInfo replaces it after a save, and the upload steps read its fields.
         */
        private var selectedPet: PetListItem? = null

        fun setSelectedPet(item: PetListItem) {
            selectedPet = item
        }
    }

    // 轮询处理设备回传的数据包
    override fun run() {
        // Drains packBuffer when it has packs and otherwise sleeps 20 ms before checking again.
        while (running) {
            if (packBuffer.size() > 0) {
                // Each pack is removed as it is taken, so it is handled only once.
                val iterator = packBuffer.iterator()
                while (iterator.hasNext()) {
                    val pack = iterator.next()
                    iterator.remove()
                    when (pack.cmd) {
                        PCmd.SYS_STATUS -> {
                            // A pack with no content is skipped and the loop moves to the next
                            // one.
                            val content = pack.content ?: continue
                            sysStatus = SysStatus().apply {
                                parse(1, ByteBuffer.wrap(content).order(ByteOrder.nativeOrder()))
                            }
                            println("-----------------> SysStatus = [${sysStatus}]")
                            DeviceStatusManager.updateSysStatus(sysStatus)
                            // A status pack moves the upload forward only while a save or erase
                            // waits for it, never for "RESTING", and at most once per 3 seconds.
                            if (waitingForStatus && selectType != "RESTING") {
                                waitingForStatus = false
                                val now = System.currentTimeMillis()
                                if (now - lastStatusTime > 3000L) {
                                    lastStatusTime = now
                                    // A nonzero dock value stops the upload with a toast asking
                                    // the user to take the device out; waitingForStatus is already
                                    // false, so the upload does not resume by itself.
                                    if (sysStatus!!.dock != 0) {
                                        DialogV3Util.dialogHide()
                                        showToast(mContext.getString(R.string.take_out_box))
                                        continue
                                    }
                                    // Equal storage and remain values skip the erase question and
                                    // go straight to the pet info (step 2); otherwise step 1 asks
                                    // whether to erase.
                                    step = if (sysStatus!!.storage == sysStatus!!.remain) {
                                        2
                                    } else {
                                        1
                                    }
                                    if (!DialogV3Util.isShowLoading()) {
                                        runOnUiThread { DialogV3Util.showLoading(appCompatActivity, mContext.getString(R.string.save_information_packaging)) }
                                    }
                                    sendNextStep(step)
                                }
                            }
                        }

                        // After an erase reply, status is requested again with the debounce
                        // zeroed, so the new status chooses the next step.
                        PCmd.ERASE_STORAGE -> {
                            waitingForStatus = true
                            lastStatusTime = 0L
                            BleRepository.getSysStatus()
                        }

                        // Each write reply sets the step that follows it, e.g. SET_PET_INFO leads
                        // to 3 (contact) and SET_EXTEND to 9 (start time).
                        PCmd.SET_PET_INFO -> {
                            handlePackResponse(pack, 3)
                        }

                        PCmd.SET_CONTACT -> {
                            handlePackResponse(pack, 4)
                        }

                        PCmd.SET_HOSPITAL -> {
                            handlePackResponse(pack, 5)
                        }

                        PCmd.SET_SAMPLE_TIME -> {
                            handlePackResponse(pack, 6)
                        }

                        PCmd.SET_MEDICINE -> {
                            handlePackResponse(pack, 7)
                        }

                        PCmd.SET_REMARK -> {
                            handlePackResponse(pack, 8)
                        }

                        PCmd.SET_EXTEND -> {
                            handlePackResponse(pack, 9)
                        }

                        // "DEVICE_321" goes on to the start-check command at step 10; other
                        // devices go straight to step 11 to finish.
                        PCmd.SET_START_RECORD_TIME -> {
                            if (deviceType == "DEVICE_321") {
                                handlePackResponse(pack, 10)
                            } else {
                                handlePackResponse(pack, 11)
                            }
                        }

                        PCmd.START_DYNAMIC_CHECK -> {
                            handlePackResponse(pack, 11)
                        }
                    }
                }
            } else {
                Thread.sleep(20)
            }

        }
    }

    /**
     * The first content byte is the device's result: 1 sets the given next step, anything else
     * sets -1, hides the dialog and shows a failure toast. Either way sendNextStep runs with that
     * step, so -1 reaches its else branch. E.g. a SET_CONTACT reply starting with 1 sends the
     * hospital info as step 4.
     */
    private fun handlePackResponse(pack: Pack, stepAfterSuccess: Int) {
        val content = pack.content ?: return
        LogUtils.i("--------------------->step：$stepAfterSuccess ,Pack: $pack")
        val result = content[0].toInt()
        step = if(result == 1)stepAfterSuccess else -1
        if (step == -1) {
            DialogV3Util.dialogHide()
            showToast(mContext.getString(R.string.save_packaging_fail))
        }
        sendNextStep(step)
    }
    /**
     * Walks the tree depth first, adding each TextView or EditText before its own children, so the
     * list follows screen order.
     */
    fun collectInfoViews(view: View): List<View> {
        val result = mutableListOf<View>()
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val viewChild = view.getChildAt(i)
                if (viewChild is TextView || viewChild is EditText) {
                    result.add(viewChild)
                }
                result.addAll(collectInfoViews(viewChild))
            }
        }
        return result
    }

    /**
     * Reads a declared field of the object by name; a missing field or any exception leaves "", a
     * null value gives "", a Date is formatted and anything else uses toString.
     */
    fun readFieldAsString(fieldName: String, obj: Any): String {
        var value = ""
        try {
            val field = obj.javaClass.getDeclaredField(fieldName)
            field.isAccessible = true
            if (field[obj] != null) {
                if (field[obj] is Date) {
                    value = formatDate(field[obj] as Date)
                } else {
                    value = field[obj].toString()
                }
            }
        } catch (e: Exception) {

        }
        return value
    }

    /**
     * Minute precision, e.g. a Date at 09:05 on the first of March 2024 gives "2024-03-01 09:05".
     */
    @SuppressLint("SimpleDateFormat")
    fun formatDate(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return sdf.format(date)
    }

    /**
     * Does nothing without a selected pet; otherwise fills each tagged view from the matching
     * field, with species, gender, age and sample time converted from stored numbers to display
     * text.
     */
    fun refreshInfoViews() {
        val selected = selectedPet ?: return
        infoViews.forEach { view ->
            val tag = view.tag ?: return@forEach
            val fieldName = tag.toString()
            val value = readFieldAsString(fieldName, selected)
            when (fieldName) {
                "species" -> {
                    if (value != "") {
                        // A code missing from categoryValue becomes 100 before the lookup, so the
                        // shown text comes from the entry at 100's position.
                        speciesCategory = value.toInt()
                        if (view is TextView) {
                            if (!categoryValue.contains(speciesCategory)) {
                                speciesCategory = 100
                            }
                            view.text = categoryText[categoryValue.indexOf(speciesCategory)]
                        }
                    }
                    return@forEach
                }
                "gender" -> {
                    if (value != "") {
                        gender = value.toInt()
                        if (view is TextView) {
                            // The stored gender is read as an index into genderText.
                            view.text = genderText[gender]
                        }
                    }
                    return@forEach
                }
                "age" -> {
                    if (value != "") {
                        ageMonths = value.toInt()
                        // Shown as years and months, e.g. 27 gives "2 year 3 month"; 0 leaves the
                        // view as it was.
                        if (view is TextView && ageMonths > 0) {
                            view.text =
                                    "${ageMonths / 12} ${mContext.getString(R.string.year)} ${ageMonths % 12} ${mContext.getString(R.string.month)}"
                        }
                    }
                    return@forEach
                }
                "sampleTime" -> {
                    selectType?.let {
                        // Also writes the sample time back onto the pet, e.g. sampleTimeIndex 1
                        // gives 24 hours for "DYNAMIC" and 1 for other types.
                        if (it == "DYNAMIC") {
                            selected.sampleTime = sampleTimeIndex * 24
                            if (view is TextView) {
                                view.text = sampleTimeText[sampleTimeIndex - 1]
                            }
                        } else {
                            selected.sampleTime = sampleTimeIndex
                            if (view is TextView) {
                                view.text = sampleTimeText2[sampleTimeIndex - 1]
                            }
                        }
                    } ?: run {
                        if (view is TextView) {
                            view.text = sampleTimeText[sampleTimeIndex - 1]
                        }
                    }
                    return@forEach
                }
            }
            // Any other tag copies the field's string directly.
            when (view) {
                is TextView -> view.text = value
                is EditText -> view.setText(value)
            }
        }
    }
    /**
     * Builds the popup and adapter on first use, then shows up to five breeds of the current
     * category whose names contain the text; the match is case-sensitive (ignoreCase false).
     */
    private fun filterBreeds(name:String){
        if (breedsPopup == null) {
            val contentView = View.inflate(this, R.layout.custom_breeds_popup, null)
            val recyclerView = contentView.findViewById<RecyclerView>(R.id.recyclerView)
            // 设置分隔线
            val dividerItemDecoration = DividerDecoration()
            dividerItemDecoration.setColor(getColor(R.color.color_F0F0F0)).setHeight(SizeUtils.dp2px(1f))
            recyclerView.addItemDecoration(dividerItemDecoration)
            // 设置布局管理器
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            breedsAdapter = BreedsAdapter(mContext, R.layout.item_breeds)
            recyclerView.adapter = breedsAdapter
            // Raising the flag keeps the chosen name from filtering again once it is set.
            breedsAdapter!!.setOnItemClickListener { adapter, view, position ->
                suppressBreedsWatcher = true
                runOnUiThread{
                    etBreeds.setText(breedsAdapter!!.data[position])
                    breedsPopup?.dismiss()
                }
            }
            // 400 px wide and as tall as its content; touching outside closes it.
            breedsPopup = PopupWindow(contentView, 400, ViewGroup.LayoutParams.WRAP_CONTENT)

            breedsPopup!!.isOutsideTouchable = true
        }
        if (speciesCategory == 1) {
            val filterBreedList = mutableListOf<String>()
            dogBreeds.forEach { str ->
                if (str.contains(name, false)) {
                    filterBreedList.add(str)
                }
            }
            // With no match the popup is hidden and nothing is shown.
            if (filterBreedList.isEmpty() ) {
                breedsPopup?.dismiss()
                return
            }
            breedsAdapter!!.setList(filterBreedList.take(5))

        } else if(speciesCategory==2) {
            val filterBreedList = mutableListOf<String>()
            catBreeds.forEach { str ->
                if (str.contains(name, false)) {
                    filterBreedList.add(str)
                }
            }
            if (filterBreedList.isEmpty()) {
                breedsPopup?.dismiss()
                return
            }
            breedsAdapter!!.setList(filterBreedList.take(5))
        }else{
            // For other categories the list is emptied and the popup is not shown.
            breedsAdapter?.data?.clear()
            breedsAdapter?.notifyDataSetChanged()
            return
        }
        // Offsets x to etBreeds.width minus 140 dp, placing the popup toward the field's right
        // edge, and 10 dp below it.
        breedsPopup!!.showAsDropDown(
                etBreeds,
                etBreeds.width - DensityUtil.dp2px(mContext, 140f).toInt(),
                DensityUtil.dp2px(mContext, 10f).toInt()
        )
    }


    /**
     * Builds a PetListItem from the tagged views, turns it into a record and posts it; the BLE
     * upload starts only after the server accepts it. With no connected device nothing is posted
     * and a toast is shown.
     */
    private fun savePetInfo() {
        DialogV3Util.showLoading(
                appCompatActivity, mContext.getString(R.string.save_information_packaging)
        )

        BleRepository.connectBleDevice?.let {
            val item = PetListItem()
            infoViews.forEach { view ->
                val tag = view.tag ?: return@forEach
                val field = tag.toString()

                when (view) {
                    is TextView -> {
                        // Tags backed by a chosen option take the stored number rather than the
                        // displayed text, e.g. species takes speciesCategory.
                        when (field) {
                            "species" -> setFieldValue(field,item, speciesCategory)
                            "gender" -> setFieldValue(field, item,gender.toString())
                            "age" -> setFieldValue(field,item, ageMonths)
                            "sampleTime" -> setFieldValue(field,item, sampleTimeIndex)
                            else -> setFieldValue(field,item, view.text)
                        }
                    }

                    is EditText -> setFieldValue(field,item, view.text.toString())
                }
            }

            // The JSON round trip copies the fields whose names match into the server record.
            val entity = JsonUtils.fromJson(JsonUtils.toJson(item), dataRecordInEntity::class.java)
            entity.deviceSn = if (it.name == null) deviceName else it.name
            entity.leadsNumber = if (deviceType == "DEVICE_321") 2 else 1

            // Maps the check type to record mode and check type: "DYNAMIC" 1 and 0, "SHORTTIME" 2
            // and 1, "RESTING" 5 and 2; only the first two send wearDuration.
            when (selectType) {
                "DYNAMIC" -> {
                    entity.recordMode = 1
                    entity.wearDuration = sampleTimeIndex
                    item.checkType = 0
                }
                "SHORTTIME" -> {
                    entity.recordMode = 2
                    entity.wearDuration = sampleTimeIndex
                    item.checkType = 1
                }
                "RESTING" -> {
                    entity.recordMode = 5
                    item.checkType = 2
                }
            }
            println(language)
            // "en" sends 60 Hz; other languages send 50 Hz and an empty owner last name.
            if(language == "en") {
                entity.powerFrequency = 60
            }else {
                entity.powerFrequency = 50
                entity.petOwnerLastname = ""
            }

            PetInfoRepository.addPetPack(JsonUtils.toJson(entity)) { b: Boolean, response: ApiResult<Int>? ->
                if (b) {
                    // Resets the upload state and both debounce times so the first status reply is
                    // handled.
                    waitingForStatus = true
                    lastSaveTime = 0L
                    lastStatusTime = 0L
                    step = 0
                    response?.let {
                        // The returned record id is stored on the item, and step 8 later sends it
                        // to the device.
                        item.recordId = it.data!!.toInt()
                        setSelectedPet(item)
                        when (selectType) {

                            "RESTING" -> {
                                DialogV3Util.dialogHide()
                                EcgMeasureActivity.start(
                                        activity,
                                        item
                                )
                                finish()
                            }
                            "SHORTTIME", "DYNAMIC" -> sendNextStep(step)
                            else -> {
                            }
                        }
                    }
                } else {
                    DialogV3Util.dialogHide()
                    showToast(mContext.getString(R.string.save_fail))
                }
            }
        } ?: run {
            DialogV3Util.dialogHide()
            showToast(mContext.getString(R.string.disconnected_device))
        }
    }

    /**
     * 按步骤向设备发送信息：获取系统状态(0) -》确认清除设备数据(1) -》宠物信息(2) -》主人信息(3) -》住院信息(4) -》采集时长(5)
     * -》用药信息(6) -》备注(7) -》保留字段(8) -》开始记录时间(9) -》开启检查(10) -》完成(11)
     **/
    private fun sendNextStep(step: Int) {
        // Only steps above 1 arm the resend. The timer resends this.step, which by then may be the
        // next step set by a reply, and each new send replaces the pending timer. Steps 0 and 1
        // are not resent.
        if (step > 1) {
            resendDisposable?.let { it.dispose() }
            resendDisposable = Single.timer(3L, TimeUnit.SECONDS)
                    .subscribe { aLong, error ->
                        LogUtils.i("--------------------->重发指令：${this.step}")
                        sendNextStep(this.step)
                    }
        }
        when (step) {

            0 -> {
                LogUtils.i("--------------------->获取系统状态")
                BleRepository.getSysStatus()
            }

            // The erase question runs on the UI thread; its answer is handled by
            // EraseConfirmCallback.
            1 -> {
                runOnUiThread {
                    DialogV3Util.dialogHide()
                    DialogV3Util.showConfirm(appCompatActivity, mContext.getString(R.string.whether_clear_device_data), mContext.getString(R.string.cancel_text), mContext.getString(R.string.erase), EraseConfirmCallback(this))
                }

            }

            2 -> {
                LogUtils.i("--------------------->发送宠物信息")
                val pet = Pet()
                // The owner's name goes into pet.name: first and last joined by a space for "en",
                // the first name alone otherwise.
                if(language =="en"){
                    pet.name = selectedPet!!.petOwnerFirstname + " " + selectedPet!!.petOwnerLastname
                }else {
                    pet.name = selectedPet!!.petOwnerFirstname ?: ""
                }
                // Missing gender defaults to 2 and missing weight to 0.
                pet.gender = selectedPet!!.gender?.toInt() ?: 2
                pet.ageY = ageMonths / 12
                pet.ageM = ageMonths % 12
                pet.weight = selectedPet!!.weight?.toFloat() ?: 0f
                pet.idCard = ""
                // Birthday is now minus the age in months, e.g. 27 months before the current date.
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.MONTH, -ageMonths)
                pet.birthday = calendar.timeInMillis
                BleRepository.setPetInfo(pet.toBytes(1))
            }

            3 -> {
                LogUtils.i("--------------------->发送宠物主人信息")
                val owner = PetOwner()
                owner.phone = selectedPet!!.phone ?: ""
                BleRepository.setContact(owner.toBytes(1))
            }

            4 -> {
                LogUtils.i("--------------------->发送住院信息")
                val hospital = PHospital()
                hospital.department = selectedPet!!.department ?: ""
                hospital.sickbedNo = selectedPet!!.bedNo ?: ""
                hospital.patientNo = selectedPet!!.patientId ?: ""
                hospital.staff = ""
                val packItem = hospital.toBytes(1)
                BleRepository.setHospital(packItem)
            }

            5 -> {
                val time = PSampleTime()
                // Hours as a short: "DYNAMIC" multiplies the index by 24, e.g. 2 gives 48; other
                // types send the index.
                time.hours =
                        if (selectType == "DYNAMIC") (sampleTimeIndex * 24).toShort() else sampleTimeIndex.toShort()
                LogUtils.i("--------------------->发送采集时长:${time.hours}小时")
                BleRepository.setSampleTime(time.toBytes(1))
            }

            6 -> {
                LogUtils.i("--------------------->发送用药信息")
                val medicine = PMedicine()
                medicine.info = selectedPet!!.medication ?: ""
                val packItem = medicine.toBytes(1)
                BleRepository.setMedicine(packItem)
            }

            7 -> {
                LogUtils.i("--------------------->发送宠物备注")
                val remark = PRemark()
                val packItem =
                        ("" +
                                "" + "" +
                                "" +
                                "").let {
                            remark.info = it
                            remark.toBytes(1)
                        }
                BleRepository.setRemark(packItem)
            }

            8 -> {
                LogUtils.i("--------------------->发送宠物保留字段")
                val ext = PExtend()
                // Carries the server record id from savePetInfo to the device.
                ext.recordId = "${selectedPet!!.recordId}"
                ext.doctor = ""
                ext.patientId = ""
                ext.firstName = selectedPet!!.name ?: ""
                ext.lastName = ""
                ext.species = selectedPet!!.species
                ext.breeds = selectedPet!!.breeds ?: ""
                ext.type = 1
                ext.postcode = ""

                // Dynamic sets check type 0 and other types 1, and the hours are stored back on
                // the selected pet.
                if (selectType == "DYNAMIC") {
                    ext.checkType = 0
                    selectedPet!!.sampleTime = sampleTimeIndex * 24
                } else {
                    ext.checkType = 1
                    selectedPet!!.sampleTime = sampleTimeIndex
                }
                BleRepository.setExtendInfo(ext.toBytes(1))
            }

            9 -> {
                LogUtils.i("--------------------->设置开始记录时间")
                val sTime = PStartRecordTime()
                sTime.time = System.currentTimeMillis()
                BleRepository.setStartRecordTime(sTime.toBytes(1))
            }

            10-> {
                LogUtils.i("--------------------->设置开启检查")
                BleRepository.startDynamicCheck()
            }

            // Accepts at most one finish per 5 seconds, so a repeated final reply opens the next
            // screen once; it resets the upload state and stops the resend timer first.
            11 -> {
                val now = System.currentTimeMillis()
                if (now - lastSaveTime > 5000L) {
                    lastSaveTime = now
                    LogUtils.i("--------------------->发送完毕")
                    this.step = 0
                    waitingForStatus = false
                    this.resendDisposable?.dispose()
                    sysStatus?.let { DeviceStatusManager.updateSysStatus(it) }
                    DialogV3Util.dialogHide()
                    DynamicEcgActivity.start(activity, selectedPet!!, selectType)
                    finish()
                }
            }
            else -> showToast(mContext.getString(R.string.save_information_packaging_fail))
        }
    }

    /**
     * Chooses the conversion from the field's current value: a field holding an Int receives
     * value.toString().toInt(), and any other field, including one holding null, receives the
     * string. Errors are printed and the object is returned as it was, e.g. "abc" into an Int
     * field.
     */
    fun setFieldValue(fieldName: String, obj: PetListItem, value: Any?): PetListItem {
        try {
            val field = obj.javaClass.getDeclaredField(fieldName)
            field.isAccessible = true
            val fieldType = field[obj]
            if(fieldType is Int) {
                field[obj] = if(null != value) value.toString().toInt() else null
            }else{
                field[obj] = if (null != value) value.toString() else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return obj
    }

    override fun onWriteFailure(exception: BleException) {
        println("------------------> onWriteFailure：${exception.description}")
    }

    override fun onWriteSuccess(data: ByteArray) {
    }

    /**
     * A successful notify setup hides the open dialog.
     */
    override fun onNotifyResult(success: Boolean) {
        if (success) {
            DialogV3Util.dialogHide()
        }
    }

    /**
     * Only appends bytes; parsing and handling take place on the polling thread in run.
     */
    override fun onNotifyData(data: ByteArray) {
        packBuffer.append(data)
    }

    /**
     * Starts each list with the built-in resource names and appends the saved breeds of type 1
     * (dog) or 2 (cat). For "en" both lists are sorted with a Chinese-locale Collator; otherwise
     * they keep resource order followed by saved order.
     */
    private fun loadBreedLists() {
        val comparator = Collator.getInstance(Locale.CHINA)
        val dogBreeds = LitePal.where("type=?", "1").find(PetBreeds::class.java)
        this.dogBreeds = dogBreedsText.toMutableList()
        for (breeds in dogBreeds) {
            this.dogBreeds.add(breeds.name)
        }
        val catBreeds = LitePal.where("type=?", "2").find(PetBreeds::class.java)
        this.catBreeds = catBreedsText.toMutableList()
        for (breeds in catBreeds) {
            this.catBreeds.add(breeds.name)
        }
        if(language == "en") {
            this.dogBreeds = this.dogBreeds.sortedWith { p0, p1 ->
                comparator.compare(p0, p1)
            }.toMutableList()
            this.catBreeds = this.catBreeds.sortedWith { p0, p1 ->
                comparator.compare(p0, p1)
            }.toMutableList()
        }
    }
}
