/*
 * Shows a home screen with three tiles and the user's organization and staff name, and opens the
 * device scan screen in a mode chosen by the tapped tile. bindViews caches the tiles and labels,
 * and setupListeners sends tile clicks to onClick. initData fills the labels from the
 * application's user. onClick turns the clicked view id into a mode string and passes it to
 * ScanDeviceActivity.start. onCreate reads param1 and param2 from the fragment arguments when they
 * are present.
 */
package ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lihang.ShadowLayout
import com.fentatec.animal.R
import com.fentatec.animal.ui.activity.ScanDeviceActivity
import com.fentatec.animal.ui.base.BaseFragment
import com.fentatec.animal.ui.base.MyApplication
import com.fentatec.animal.utils.MultiClickUtil

class CheckFragment : BaseFragment(), View.OnClickListener {

    override fun bindViews(view: View) {
        slDogArea = view.findViewById(R.id.sl_dog)
        slCatArea = view.findViewById(R.id.sl_cat)
        slRealtime = view.findViewById(R.id.sl_realtime)
        org = view.findViewById(R.id.tv_org)
        doctorName = view.findViewById(R.id.tv_name)
    }

    private lateinit var slDogArea: ShadowLayout
    private lateinit var slCatArea: ShadowLayout
    private lateinit var slRealtime: ShadowLayout
    private lateinit var org: TextView
    private lateinit var doctorName: TextView

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun setupListeners() {
        slDogArea.setOnClickListener(this)
        slCatArea.setOnClickListener(this)
        slRealtime.setOnClickListener(this)
        // mApplication is lateinit and is assigned only in initData, so this read throws unless
        // initData has already run.
        val mUser = mApplication.user
    }

    private var param1: String? = null
    private var param2: String? = null
    private lateinit var mApplication: MyApplication


    override fun onClick(view: View) {
        // Starts as RESTING, so a click from any view other than the three tiles still launches in
        // RESTING mode; for example, the cat tile yields DYNAMIC and the realtime tile yields
        // REALTIME.
        var typeStr = "RESTING"
        when (view.id) {
            R.id.sl_dog -> {
                typeStr = "RESTING"
            }
            R.id.sl_cat -> {
                typeStr = "DYNAMIC"
            }
            R.id.sl_realtime -> {
                typeStr = "REALTIME"
            }
        }
        MultiClickUtil.clickButton {
            startScanActivity(typeStr)
        }
    }

    override fun initData() {
        mApplication = mActivity.application as MyApplication
        // With no user set, both labels keep the text from the layout.
        mApplication.user?.let {
            val license = it.hospName
            val doctor = it.staffName
            org.text = license
            doctorName.text = doctor
        }
    }

    private fun startScanActivity(selectType: String) {
        ScanDeviceActivity.start(mContext, selectType)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are optional; without them both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }


    companion object {

        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

    }
}
